package com.midaza.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.midaza.data.ItemBean.BaseItemBean;
import com.midaza.data.net.LoadManager;

import java.util.ArrayList;

/**
 * Base of the list adapters. Rows are built by newView and filled by bindView; the view type is
 * the bean's type. As the list's scroll listener it sets mBusy while flinging, and when the list
 * comes to rest it calls loadItemData for every visible row.
 */
public abstract class BaseListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	protected Activity mActivity;
	protected LayoutInflater mInflater;
	protected LoadManager mLoadManager;
	/**
	 * True while the list flings; subclasses skip image loading then.
	 */
	protected boolean mBusy = false;

	public BaseListAdapter(Activity activity, LoadManager loadManager) {
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
		mLoadManager = loadManager;
	}

	public abstract ArrayList<? extends BaseItemBean> getItemList();

	public abstract View newView(int position, ViewGroup parent);

	public abstract void bindView(View view, int position);

	public abstract void loadItemData(BaseItemViewHolder baseItemViewHolder, int index);

	public abstract BaseItemViewHolder getHolder(View view, int position);

	@Override
	public int getCount() {
		return getItemList().size();
	}

	@Override
	public Object getItem(int position) {
		return getItemList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The bean's type, or 0 when it is not below getViewTypeCount (MarketSelectAdapter keeps the
	 * default count of 1 and builds a new view on every getView).
	 */
	@Override
	public int getItemViewType(int position) {
		int type = getItemList().get(position).getType();
		return type < getViewTypeCount() ? type : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : newView(position, parent);
		bindView(view, position);
		return view;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_FLING:
			mBusy = true;
			break;
		case SCROLL_STATE_IDLE:
			mBusy = false;
			// Child i shows list position first + i; header views (e.g. PTRListview's) come first.
			int first = view.getFirstVisiblePosition();
			if (view instanceof ListView) {
				first -= ((ListView) view).getHeaderViewsCount();
			}
			for (int i = 0; i < view.getChildCount(); i++) {
				int position = first + i;
				if (position >= 0 && position < getCount()) {
					loadItemData(getHolder(view.getChildAt(i), position), position);
				}
			}
			break;
		default:
			mBusy = false;
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
