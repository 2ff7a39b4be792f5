/*
 * Stores the given list reference without copying, so later changes made by the sender are visible
 * to subscribers.
 */
package com.midaza.data.event;

import com.midaza.data.ItemBean.MarketBean;

import java.util.ArrayList;

/**
 * EventBus事件: 要插入到行情列表顶部的市场
 */
public class ListInsertEvent {
	private ArrayList<MarketBean> mInsertList;

	public ListInsertEvent(ArrayList<MarketBean> insertList) {
		mInsertList = insertList;
	}

	public ArrayList<MarketBean> getInsertList() {
		return mInsertList;
	}
}
