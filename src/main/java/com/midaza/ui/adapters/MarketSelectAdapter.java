/*
 * Backs a selectable list of market rows: type 1 rows show a name, a bracketed item type and a
 * selection image, while type 3 rows show only an index label. The adapter keeps one MarketBean
 * list, changed by setItemList, mergeItem, insert and delete, and each change is followed by
 * notifyDataSetChanged. getView inflates a layout chosen by the bean's type, getHolder attaches a
 * MarketItemViewHolder to it, and bindView fills it. Tapping a type 1 row flips that bean's
 * selected flag and redraws, and getSelectedBeans later collects the flagged beans.
 */
package com.midaza.ui.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midaza.data.ItemBean.MarketBean;
import com.midaza.data.net.LoadManager;
import com.synovo.android.R;

import java.util.ArrayList;

public class MarketSelectAdapter extends BaseListAdapter {
	/**
	 * Only initItemCount sets this, and only mergeItem calls it, so setItemList, insert and delete
	 * leave it at the count from the last merge.
	 */
	private int itemCount = 0;
	ArrayList<MarketBean> contentList = new ArrayList<MarketBean>();

	public MarketSelectAdapter(Activity activity, LoadManager loadManager) {
		super(activity, loadManager);
	}

	public void setItemList(ArrayList<MarketBean> list) {
		// Keeps the caller's list object itself, so later inserts, deletes and mode 4 merges
		// change that same list.
		this.contentList = list;
		notifyDataSetChanged();
	}

	@Override
	public ArrayList<MarketBean> getItemList() {
		return contentList;
	}

	public ArrayList<MarketBean> getSelectedBeans() {
		ArrayList<MarketBean> selectedArrayList = new ArrayList<MarketBean>();
		// Walks the list in order, so selected beans come back in display order; an empty list or
		// no selection gives an empty result.
		for (int i = 0; i < contentList.size(); i++) {
			MarketBean nowBean = contentList.get(i);
			if (nowBean.selected)
				selectedArrayList.add(nowBean);
		}
		return selectedArrayList;
	}

	// mode 3 replaces the list, mode 4 appends to it
	public void mergeItem(int mode, ArrayList<MarketBean> itemBeans) {
		// Mode 3 adopts the given list object, and mode 4 adds each bean to the end. Any other
		// mode leaves the list alone but still recounts and redraws.
		switch (mode) {
		case 3:
			contentList = itemBeans;
			break;
		case 4:
			if (itemBeans != null) {
				for (int i = 0; i < itemBeans.size(); i++) {
					contentList.add(itemBeans.get(i));
				}
			}
			break;
		default:
			break;
		}
		initItemCount();
		notifyDataSetChanged();
	}

	public MarketBean getBeanAt(int index) {
		// Out-of-range indexes, including negative ones, return null instead of throwing.
		if (index >= 0 && index < contentList.size()) {
			return contentList.get(index);
		} else
			return null;

	}

	public void insert(MarketBean nowBean, int index) {
		// ArrayList.add(index, ...) accepts 0 to size inclusive, so index equal to size appends,
		// and any other index throws IndexOutOfBoundsException.
		contentList.add(index, nowBean);
		notifyDataSetChanged();
	}

	public void delete(MarketBean nowBean) {
		contentList.remove(nowBean);
		notifyDataSetChanged();
	}

	public void delete(int index) {
		// Out-of-range indexes are ignored with no redraw.
		if (index >= 0 && index < contentList.size()) {
			contentList.remove(index);
			notifyDataSetChanged();
		}

	}

	public int getItemCount() {
		return itemCount;
	}

	private void initItemCount() {
		itemCount = contentList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call and convertView is not read, so getHolder always
		// receives an untagged view here and builds a new holder.
		View v = newView(position, parent);
		bindView(v, position);
		return v;
	}

	@Override
	public View newView(int position, ViewGroup parent) {
		View convertView = null;
		MarketBean nowBean = getItemList().get(position);
		int type = nowBean.getType();
		// Only types 1 and 3 have layouts; any other type returns null.
		switch (type) {
		case 1:
			convertView = mInflater.inflate(
					R.layout.market_select_list_item_layout, parent, false);
			break;
		case 3:
			convertView = mInflater.inflate(
					R.layout.market_select_index_item_layout, parent, false);
			break;
		default:
			break;
		}
		return convertView;
	}

	@Override
	public void bindView(final View view, final int position) {
		MarketItemViewHolder holder = getHolder(view, position);

		final MarketBean nowBean = getItemList().get(position);
		switch (nowBean.getType()) {
		case 1:
			holder.parentView.setVisibility(View.VISIBLE);
			// The listener reads the bean again by position at tap time. The redraw then rebinds
			// the selection image from the flipped flag.
			holder.parentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						MarketBean nowBean = getItemList().get(position);
						if (nowBean.selected)
							nowBean.selected = false;
						else
							nowBean.selected = true;
						notifyDataSetChanged();
					} catch (Exception ex) {
					}
				}
			});
			try {
				holder.stockCodeTV.setText(nowBean.getCNName());
				holder.coinTypeTV.setText("(" + nowBean.getItemType() + ")");
				holder.selectImageView.setSelected(nowBean.selected);
			} catch (Exception ex) {
				Log.e("fuck bind", position + "|" + nowBean + "|" + holder
						+ "|" + holder.stockCodeTV);
			}

			break;
		case 3:
			holder.parentView.setVisibility(View.VISIBLE);
			holder.indexTV.setText(nowBean.getItemType());
			break;
		default:
			break;
		}

	}

	@Override
	public MarketItemViewHolder getHolder(View view, int position) {
		MarketItemViewHolder articleItemViewHolder;
		// A tagged view keeps the holder whose fields were found for the type it was built with;
		// only its position is updated.
		if (view.getTag() != null) {
			articleItemViewHolder = (MarketItemViewHolder) view.getTag();
			articleItemViewHolder.setPosition(position);
		} else {
			articleItemViewHolder = new MarketItemViewHolder(view, position);
			articleItemViewHolder.setPosition(position);
			view.setTag(articleItemViewHolder);
		}
		return articleItemViewHolder;
	}

	@Override
	public void loadItemData(BaseItemViewHolder baseItemViewHolder, int index) {

	}

	public class MarketItemViewHolder extends BaseItemViewHolder {

		private View parentView;
		private TextView stockCodeTV;
		private TextView coinTypeTV;
		private ImageView selectImageView;
		private TextView indexTV;
		public boolean contentImgLoaded = false;

		public MarketItemViewHolder(View parentView, int position) {
			super(parentView, position);
			this.parentView = parentView;
			MarketBean nowBean = getItemList().get(position);
			// Only the fields for this row's type are looked up and the rest stay null, so
			// bindView must touch only those matching the bean's type.
			switch (nowBean.getType()) {
			case 1:

				stockCodeTV = (TextView) parentView
						.findViewById(R.id.market_select_item_text_stock_code);
				coinTypeTV = (TextView) parentView
						.findViewById(R.id.market_select_item_text_coin_type);
				selectImageView = (ImageView) parentView
						.findViewById(R.id.market_select_item_img_select);
				break;
			case 3:
				indexTV = (TextView) parentView
						.findViewById(R.id.market_select_index_text_coin_type);
				break;
			default:
				break;
			}
		}
	}

}
