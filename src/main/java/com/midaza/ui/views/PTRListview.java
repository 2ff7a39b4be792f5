package com.midaza.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synovo.android.R;

/**
 * ListView with pull-to-refresh (header) and load-more (footer). Pulling the header down past
 * its bar height while the list is at the top and releasing calls onRefresh once; scrolling to
 * the last row calls onLoad once until onLoadComplete. Refresh and load never overlap.
 */
public class PTRListview extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	private TextView mHeaderView, mFooterView;
	private int mBarHeight;
	private boolean mRefreshEnable = false, mLoadEnable = false;
	private boolean mRefreshing = false, mLoading = false;
	private OnRefreshListener mOnRefreshListener;
	private OnLoadListener mOnLoadListener;
	private OnScrollListener mOnScrollListener;
	// y where the current pull started, -1 when not pulling
	private float mStartY = -1;

	public PTRListview(Context context) {
		super(context);
		init(context);
	}

	public PTRListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mBarHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		mHeaderView = newBar(context, "下拉刷新", Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		mFooterView = newBar(context, "加载更多", Gravity.CENTER);
		addHeaderView((View) mHeaderView.getParent(), null, false);
		addFooterView((View) mFooterView.getParent(), null, false);
		setHeaderDividersEnabled(false);
		setFooterDividersEnabled(false);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
					startLoad();
				}
				if (mOnScrollListener != null)
					mOnScrollListener.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mOnScrollListener != null)
					mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}

	private TextView newBar(Context context, String text, int gravity) {
		TextView bar = new TextView(context);
		bar.setText(text);
		bar.setGravity(gravity);
		// A list measures a row of height 0 to its content, so the bar sits in a holder that keeps it.
		new LinearLayout(context).addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		return bar;
	}

	private void setBarHeight(TextView bar, int height) {
		ViewGroup.LayoutParams params = bar.getLayoutParams();
		params.height = height;
		bar.setLayoutParams(params);
	}

	/**
	 * Keeps the given listener; the list's own listener forwards every scroll event to it.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	public void setonRefreshListener(OnRefreshListener l) {
		mOnRefreshListener = l;
	}

	public void setOnLoadListener(OnLoadListener l) {
		mOnLoadListener = l;
	}

	public void setRefreshEnable(boolean enable) {
		mRefreshEnable = enable;
	}

	/**
	 * The footer shows only while loading more is enabled.
	 */
	public void setLoadEnable(boolean enable) {
		mLoadEnable = enable;
		setBarHeight(mFooterView, enable ? mBarHeight : 0);
	}

	/**
	 * Shows the refreshing header. It does not call onRefresh: callers that refresh by code call it
	 * themselves.
	 */
	public void onRefreshStart() {
		mRefreshing = true;
		mStartY = -1;
		mHeaderView.setText("正在刷新...");
		mHeaderView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ptr_circle, 0, 0, 0);
		setBarHeight(mHeaderView, mBarHeight);
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderView.setText("下拉刷新");
		mHeaderView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		setBarHeight(mHeaderView, 0);
	}

	public void onLoadComplete() {
		mLoading = false;
		mFooterView.setText("加载更多");
	}

	private void startLoad() {
		if (mLoadEnable && !mLoading && !mRefreshing && mOnLoadListener != null) {
			mLoading = true;
			mFooterView.setText("正在加载...");
			mOnLoadListener.onLoad();
		}
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	/**
	 * Tracks the pull here, before the children and the list's own scrolling see the event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mRefreshEnable && !mRefreshing && !mLoading) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mStartY = isAtTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A pull may also begin when a drag reaches the top.
				if (mStartY < 0 && isAtTop())
					mStartY = ev.getY();
				if (mStartY >= 0) {
					int pull = (int) Math.max(0, (ev.getY() - mStartY) / 2);
					mHeaderView.setText(pull > mBarHeight ? "松开刷新" : "下拉刷新");
					setBarHeight(mHeaderView, pull);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mStartY >= 0) {
					mStartY = -1;
					if (ev.getAction() == MotionEvent.ACTION_UP && mHeaderView.getLayoutParams().height > mBarHeight
							&& mOnRefreshListener != null) {
						onRefreshStart();
						mOnRefreshListener.onRefresh();
					} else {
						setBarHeight(mHeaderView, 0);
					}
				}
				break;
			default:
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
