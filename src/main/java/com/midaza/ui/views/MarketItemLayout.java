/*
 * Binds one market quote to a row. Once inflation finishes it finds its text views and the swipe
 * scroll view, writes a bean's code, price, change, percent change and currency pair into them,
 * and turns taps on the scroll view into a selection callback. A bean may be set before or after
 * inflation; whichever comes second fills the views. Open and close requests and the
 * RightActionListener are passed through to MarketItemHScrollView.
 */
package com.midaza.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midaza.data.ItemBean.MarketBean;
import com.midaza.ui.fragments.MarketMainFragment;
import com.midaza.util.Util;
import com.synovo.android.R;

public class MarketItemLayout extends LinearLayout
{
	private MarketItemHScrollView marketItemHScrollView;
	
	private boolean childInited = false; 
	
	/**
	 * Position given by setListeners.
	 */
	private int index ; 
	private MarketMainFragment.ItemSelectListener mItemSelectListener ; 
	private MarketBean nowBean ;
	private MarketListView.ItemLongClickListener mItemLongClickListener; 
	private RightActionListener mRightActionListener ; 
	
	private TextView stockCodeTV  ;
	private TextView priceTV ;
	private TextView diffTV ; 
	private TextView diffPercentTV ; 
	private TextView coinTypeTV;
	
	public MarketItemLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle) ;
	}

	public MarketItemLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs) ;
		
	}

	public MarketItemLayout(Context context)
	{
		super(context) ;
		
	}
	
	public MarketBean getMarketBean()
	{
		return nowBean ; 
	}
	
	/**
	 * Repaints from the bean already held, for when its values changed in place; before inflation
	 * finishes it does nothing.
	 */
	public void updateData()
	{
		if(childInited == false)
		{
			return ; 
		}
		Log.e("update data", "update");
		stockCodeTV.setText(nowBean.getStockCode());
		// The price text is the suffix from Util.getMarketTail for the price currency, followed by
		// the last price.
		priceTV.setText(Util.getMarketTail(nowBean.getPriceCurrentcy()) + nowBean.getLast()) ;
		diffTV.setText(nowBean.getDiff() + "");
		diffPercentTV.setText(nowBean.getDiffPercent() + "%"); 
		coinTypeTV.setText(nowBean.getItemType() + "/" + nowBean.getPriceCurrentcy()); 
		
		// Reads nowBean and mItemSelectListener when the tap happens, so the latest bean is
		// reported; setListeners must have run by then.
		marketItemHScrollView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(nowBean != null)
					mItemSelectListener.onSelect(nowBean);
			}
		});
	
	}
	/**
	 * Stores the bean even before inflation finishes, so initChild can show it later.
	 */
	public void setMarketBean(MarketBean bean)
	{
		nowBean = bean ; 	
		
		
		if(childInited == false)
			return ; 
		Log.e("set market data", "update");
		stockCodeTV.setText(bean.getStockCode()); 
		priceTV.setText(Util.getMarketTail(bean.getPriceCurrentcy()) + bean.getLast()); 
		diffTV.setText(bean.getDiff() + ""); 
		diffPercentTV.setText(bean.getDiffPercent() + "%"); 
		coinTypeTV.setText(bean.getItemType() + "/" + bean.getPriceCurrentcy()); 
		
		marketItemHScrollView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(nowBean != null)
					mItemSelectListener.onSelect(nowBean);
			}
		});
	}
	/**
	 * Called by MarketListLayout on each bind; the right-action listener also goes to the scroll
	 * view, where openRight and closeRight invoke it.
	 */
	public void setListeners(MarketMainFragment.ItemSelectListener listener, MarketListView.ItemLongClickListener longListener, RightActionListener rightActionListener, int index)
	{
		this.index = index ; 
		mItemSelectListener = listener ; 
		mItemLongClickListener = longListener ;
		mRightActionListener = rightActionListener ; 
		marketItemHScrollView.setRightActionListener(rightActionListener);
	}
	
	@Override
	public void onFinishInflate()
	{
		super.onFinishInflate(); 
		if(childInited == false)
		{
			initChild(); 
			childInited = true; 
		}
		
	}
	
	private void initChild()
	{
		// These ids must exist in the row's layout, and the scroll view's must be a
		// MarketItemHScrollView, or the cast fails.
		marketItemHScrollView = (MarketItemHScrollView) findViewById(R.id.market_item_layout_scroll) ;
		
		stockCodeTV = (TextView) findViewById(R.id.market_item_text_stock_code) ;
		priceTV = (TextView) findViewById(R.id.market_item_text_price) ;
		diffTV = (TextView) findViewById(R.id.market_item_text_diff) ; 
		diffPercentTV = (TextView) findViewById(R.id.market_item_text_diff_percent) ;
		coinTypeTV = (TextView) findViewById(R.id.market_item_text_coin_type) ;  
		
		// Covers a bean set through setMarketBean before inflation finished.
		if(nowBean != null)
		{
			Log.e("init child", "set");
			stockCodeTV.setText(nowBean.getStockCode());
			priceTV.setText(Util.getMarketTail(nowBean.getPriceCurrentcy()) + nowBean.getLast()) ;
			diffTV.setText(nowBean.getDiff() + "");
			diffPercentTV.setText(nowBean.getDiffPercent() + "%"); 
			coinTypeTV.setText(nowBean.getItemType() + "/" + nowBean.getPriceCurrentcy()); 
			
			marketItemHScrollView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.e("item", "click");
					if(nowBean != null)
						mItemSelectListener.onSelect(nowBean);
				}
			});
		}
		
	}
	
	/**
	 * Notified by MarketItemHScrollView each time its openRight or closeRight runs.
	 */
	public static interface RightActionListener
	{
		public void onOpen(); 
		public void onClose(); 
	}
	
	/**
	 * Requires initChild to have run, since it dereferences the scroll view.
	 */
	public void setRightActionListener(RightActionListener listener)
	{
		mRightActionListener = listener ; 
		marketItemHScrollView.setRightActionListener(listener);
	}
	
	/**
	 * Reports the state from the last openRight or closeRight call.
	 */
	public boolean getRightOpen()
	{
		return marketItemHScrollView.getRightOpen(); 
	}
	
	public void closeRight()
	{
		marketItemHScrollView.closeRight(); 
	}
	public void openRight()
	{
		marketItemHScrollView.openRight(); 
	}
}
