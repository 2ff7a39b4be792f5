/*
 * Backs a list of AnalyseBean rows: mergeItem replaces or appends the rows, recounts them and asks
 * the list to redraw. After that, newView inflates a row layout, bindView fills in the title,
 * relative time, picture placeholder and click target, and loadItemData fetches the picture. Each
 * view keeps a NewsItemViewHolder in its tag, and the holder's position is updated on every bind
 * so an image callback can tell whether the row still shows the same item. Only beans of type
 * ANALYSE_TYPE_NORMAL get a layout, views and data; other types fall through every switch.
 * Clicking a row opens AnalyseActivity with the bean passed as a Parcelable extra.
 */
package com.midaza.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midaza.data.ItemBean.AnalyseBean;
import com.midaza.data.net.LoadManager;
import com.midaza.ui.activities.AnalyseActivity;
import com.midaza.ui.views.SViewPager;
import com.midaza.util.ImgHolder;
import com.viewpagerindicator.CirclePageIndicator;
import com.synovo.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AnalyseListAdapter extends BaseListAdapter {

	FragmentManager childFragmentManager;
	/**
	 * Cached row count, refreshed only when mergeItem runs, so direct changes to contentList are
	 * not reflected until the next merge.
	 */
	private int itemCount = 0;
	/**
	 * Held by reference: a type-3 merge swaps in the caller's list, so later changes the caller
	 * makes to that list show up here.
	 */
	ArrayList<AnalyseBean> contentList;

	public AnalyseListAdapter(Activity activity, LoadManager loadManager,
			FragmentManager childFragmentManager) {
		super(activity, loadManager);
		this.childFragmentManager = childFragmentManager;
		contentList = new ArrayList<AnalyseBean>();
	}

	@Override
	public ArrayList<AnalyseBean> getItemList() {
		// Returns the live list rather than a copy, so callers see the adapter's rows and can
		// change them.
		return contentList;
	}

	/**
	 * 
	 * @param type
	 * @param itemBeans
	 *            fix显示数据 add添加到list尾部
	 */
	public void mergeItem(int type, final ArrayList<AnalyseBean> itemBeans) {

		// Type 3 replaces the whole list and type 4 appends in order; any other type leaves the
		// rows alone but still recounts and redraws. Example: 10 rows plus a type-4 merge of 5
		// gives itemCount 15.
		switch (type) {
		case 3:
			contentList = itemBeans;
			break;

		case 4:
			// A null batch is ignored for appends, leaving the existing rows as they were.
			if (itemBeans != null) {
				for (int i = 0; i < itemBeans.size(); i++) {
					contentList.add(itemBeans.get(i));
				}
			}
			break;

		default:
			break;
		}
		// The count is refreshed before notifyDataSetChanged so the redraw sees the new size.
		initItemCount();
		notifyDataSetChanged();
	}

	public int getItemCount() {
		return itemCount;
	}

	private void initItemCount() {
		itemCount = contentList.size();
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	@Override
	public View newView(int position, ViewGroup parent) {

		View convertView = null;

		AnalyseBean analyseBean = getItemList().get(position);
		int type = analyseBean.getType();
		// Only ANALYSE_TYPE_NORMAL inflates a layout; any other type returns null.
		switch (type) {
		case AnalyseBean.ANALYSE_TYPE_NORMAL:
			convertView = mInflater.inflate(R.layout.analyse_normal_item_layout,
					parent, false);
			break;
		default:

			break;
		}

		return convertView;
	}

	@Override
	public void bindView(View view, final int position) {
		// getHolder first stores this position on the reused holder, and the image callback later
		// compares against it.
		NewsItemViewHolder holder = getHolder(view, position);
		final AnalyseBean nowBean = getItemList().get(position);

		switch (nowBean.getType()) {
		case AnalyseBean.ANALYSE_TYPE_NORMAL:
			holder.titleTV.setText(nowBean.getTitle());
			// dateline holds seconds, so it is scaled to milliseconds; a non-numeric value throws
			// NumberFormatException.
			long time = Long.parseLong(nowBean.getDateline()) * 1000L;
			String timeString = "";
			// Under 12 hours the age is shown as minutes or hours ago, otherwise as a month.day
			// hour:minute date. Example: an age of 5,400,000 ms fails the one-hour test and gives
			// 5,400,000 / 1000 / 3600 = 1 hour.
			if (System.currentTimeMillis() - time < 12 * 3600 * 1000) {
				if (System.currentTimeMillis() - time < 1 * 3600 * 1000) {
					// The cast happens before the divisions, and it fits in an int because the age
					// here is below 43,200,000 ms.
					int minute = (int) (System.currentTimeMillis() - time)
							/ 1000 / 60;
					timeString = String
							.valueOf(minute)
							+ "分钟前";
				} else {
					int hour = (int) (System.currentTimeMillis() - time) / 1000
							/ 3600;
					timeString = String.valueOf(hour) + "小时前";
				}
			} else {
				Date date = new Date(time);
				// Formats in the device's default time zone and locale; the pattern ends with a
				// space.
				SimpleDateFormat format = new SimpleDateFormat("MM.dd HH:mm ");
				timeString += format.format(date);
			}
			holder.timeTV.setText(timeString);

			String pic = nowBean.getPic();
			// A pic shorter than two characters hides the image view; otherwise the view is shown
			// with the default picture until loadItemData replaces it.
			if ((pic.length() < 2) && (holder.contentIV.getVisibility() != View.GONE)) {
				holder.contentIV.setVisibility(View.GONE);
			} else {
				holder.contentIV.setVisibility(pic.length() < 2 ? View.GONE : View.VISIBLE);
				holder.contentIV.setImageResource(R.drawable.img_default_new);
			}

			holder.parentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent jumbIntent = new Intent();
					jumbIntent.setClass(mActivity, AnalyseActivity.class);
					// Reads the list at click time, so the click uses whatever bean sits at this
					// position when it is tapped.
					jumbIntent.putExtra("analyse", (Parcelable) getItemList().get(position));
					mActivity.startActivity(jumbIntent);
				}
			});

			break;
		default:
			break;
		}

		// While mBusy is true, the picture is not requested here.
		if (!mBusy) {
			loadItemData(holder, position);
		}

	}

	@Override
	public void loadItemData(final BaseItemViewHolder baseItemViewHolder,
			final int index) {
		final NewsItemViewHolder newsHolder = (NewsItemViewHolder) baseItemViewHolder;

		final AnalyseBean contentBean = getItemList().get(index);
		switch (contentBean.getType()) {
		case AnalyseBean.ANALYSE_TYPE_NORMAL:
			String pic = contentBean.getPic();
			// The stored path goes through LoadManager.parseUrl before it is fetched.
			if (pic.length() > 2){
				pic = LoadManager.parseUrl(pic, true);
				mLoadManager.getImage(pic,
						new LoadManager.OnActionSuccessListener<ImgHolder>() {
	
							@Override
							public void onFinish(ImgHolder imgHolder) {
								Bitmap bitmap = imgHolder.getContentBitmap();
								// A null bitmap is dropped, leaving the placeholder in place.
								if (bitmap != null) {
									NewsItemViewHolder holder = (NewsItemViewHolder) baseItemViewHolder;
	
									// Only type-2 holders have contentIV looked up, so other
									// holders are skipped, and so is a holder rebound to another row.
									if (holder.getType() == AnalyseBean.ANALYSE_TYPE_NORMAL && holder.getPosition() == index) {
										holder.contentIV.setImageBitmap(bitmap);
									}
									return;
								}
							}
						},
						new LoadManager.OnActionErrorListener() {
							// Load failures are ignored, so the placeholder stays.
							@Override
							public void onError(int status) {
	
							}
						});
			}

			break;

		default:

			break;
		}

	}

	@Override
	public NewsItemViewHolder getHolder(View view, int position) {
		NewsItemViewHolder analyseItemViewHolder;
		// A recycled view keeps its holder in the tag and only its position changes, so its type
		// stays the one read when it was built.
		if (view.getTag() != null) {
			analyseItemViewHolder = (NewsItemViewHolder) view.getTag();
			analyseItemViewHolder.setPosition(position);
		} else {
			analyseItemViewHolder = new NewsItemViewHolder(view, position);
			analyseItemViewHolder.setPosition(position);
			view.setTag(analyseItemViewHolder);
		}

		return analyseItemViewHolder;
	}

	/**
	 * Caches a row's views and the bean type it was built for; getType lets the image callback
	 * confirm that contentIV was looked up.
	 */
	public class NewsItemViewHolder extends BaseItemViewHolder {

		private TextView titleTV, timeTV;
		private ImageView contentIV;
		private SViewPager contentPager;
		private CirclePageIndicator indicator;

		private NewsHeaderPagerAdapter headerPagerAdapter;
		private ArrayList<LinearLayout> headerItemLayouts;
		private ArrayList<ImageView> headerItemImg;
		private ArrayList<TextView> headerItemText;
		private ArrayList<Boolean> headerImgloaded;
		private View parentView;

		/**
		 * Stays -1 until the constructor reads the bean's type.
		 */
		private int type = -1;

		private Handler scrollHandler;
		private Runnable scrollRunnable;
		private boolean scrolling = false;

		public NewsItemViewHolder(View parentView, int position) {
			super(parentView, position);
			this.parentView = parentView;

			AnalyseBean contentBean = getItemList()
					.get(position);
			type = contentBean.getType();

			switch (contentBean.getType()) {
			case AnalyseBean.ANALYSE_TYPE_NORMAL:
				titleTV = (TextView) parentView.findViewById(R.id.analyse_item_text_title);
				timeTV = (TextView) parentView.findViewById(R.id.analyse_item_text_time);
				contentIV = (ImageView) parentView
						.findViewById(R.id.analyse_item_img_content);

				break;

			default:

				break;
			}

		}

		/**
		 * Advances the pager by one and goes back to 0 when the current index equals the child
		 * count. When goOn is true, it reschedules itself after 5000 ms.
		 */
		public void autoScroll(boolean goOn) {
			int nowIndex = contentPager.getCurrentItem();
			int willIndex = nowIndex + 1;
			if (nowIndex == contentPager.getChildCount()) {
				willIndex = 0;
			}
			contentPager.setCurrentItem(willIndex);
			if (goOn) {
				scrollHandler.postDelayed(scrollRunnable, 5000);
			}
		}

		public void startScroll() {
			// Removing pending posts first keeps only one scroll chain queued, so repeated calls
			// don't stack up extra page advances.
			scrollHandler.removeCallbacks(scrollRunnable);
			autoScroll(true);
		}

		public int getType() {
			return type;
		}
	}

}
