/*
 * Feeds a news list in which normal rows show a title, an age and a thumbnail, and header rows
 * hold a paging carousel of child news items that advances every 5000 ms. mergeItem replaces or
 * extends the NewsBean list and recounts items. bindView fills a NewsItemViewHolder and, unless
 * mBusy is set, calls loadItemData, which requests images through the LoadManager. Each view's tag
 * carries a holder that records the row type and position, and image callbacks compare these with
 * the current row before drawing. Tapping a row or a carousel page opens NewsActivity with that
 * bean.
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

import com.midaza.data.ItemBean.NewsBean;
import com.midaza.data.net.LoadManager;
import com.midaza.ui.activities.NewsActivity;
import com.midaza.ui.views.SViewPager;
import com.midaza.util.ImgHolder;
import com.viewpagerindicator.CirclePageIndicator;
import com.synovo.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NewsListAdapter extends BaseListAdapter {
	/**
	 * Counts news items rather than rows, since a header adds its child count; only mergeItem
	 * updates it.
	 */
	private int itemCount = 0;
	ArrayList<NewsBean> contentList;
	FragmentManager childFragmentManager;

	public NewsListAdapter(Activity activity, LoadManager loadManager,
			FragmentManager childFragmentManager) {
		super(activity, loadManager);
		this.childFragmentManager = childFragmentManager;
		contentList = new ArrayList<NewsBean>();
	}

	@Override
	public ArrayList<NewsBean> getItemList() {
		return contentList;
	}

	// mode 3 replaces the list, mode 4 appends to it
	public void mergeItem(int mode, ArrayList<NewsBean> itemBeans) {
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

	public int getItemCount() {
		return itemCount;
	}

	// Counts news items, so a type 3 header stands for the items folded into it.
	private void initItemCount() {
		// Example: a header with 3 children followed by 2 normal rows gives 3 + 1 + 1 = 5.
		itemCount = 0;
		for (NewsBean bean : contentList)
			itemCount += bean.getType() == NewsBean.NEWS_TYPE_HEADER ? bean.getChildBeans().size() : 1;
	}

	@Override
	public int getViewTypeCount() {
		// The list reuses views per type, so this count must stay fixed and exceed every value the
		// item view type can take.
		return 5;
	}

	@Override
	public View newView(int position, ViewGroup parent) {
		View convertView = null;
		NewsBean newsBean = getItemList().get(position);
		int type = newsBean.getType();
		switch (type) {
		case NewsBean.NEWS_TYPE_NORMAL:
			convertView = mInflater.inflate(R.layout.news_normal_item_layout,
					parent, false);
			break;
		case NewsBean.NEWS_TYPE_HEADER:
			convertView = mInflater
					.inflate(R.layout.news_head_holder_layout, parent, false);
			break;
		default:
			break;
		}
		return convertView;
	}

	@Override
	public void bindView(final View view, final int position) {
		NewsItemViewHolder holder = getHolder(view, position);
		NewsBean nowBean = getItemList().get(position);
		switch (nowBean.getType()) {
		case NewsBean.NEWS_TYPE_NORMAL:
			holder.titleTV.setText(nowBean.getTitle());
			// The dateline is parsed as seconds and converted to milliseconds; a non-numeric value
			// throws NumberFormatException here.
			long time = Long.parseLong(nowBean.getDateline()) * 1000;
			String timeString = "";
			// relative time within 12 hours, absolute date otherwise
			if ((System.currentTimeMillis() - time) < 3600 * 1000 * 12) {
				if ((System.currentTimeMillis() - time) < 3600 * 1000) {
					// Inside this branch the difference is under 43,200,000 ms, so the int cast
					// cannot overflow.
					int minute = (int) (System.currentTimeMillis() - time)
							/ 1000 / 60;
					timeString = minute + "\u5206\u949f\u524d";
				} else {
					// Example: 90 minutes ago is 5,400,000 ms, which skips the one-hour branch and
					// gives 5,400,000 / 1000 / 3600 = 1 hour.
					int hour = (int) (System.currentTimeMillis() - time)
							/ 1000 / 3600;
					timeString = hour + "\u5c0f\u65f6\u524d";
				}

			} else {
				Date date = new Date(time);
				// Older items show month.day and 24-hour time with a trailing space, in the
				// default locale and time zone.
				SimpleDateFormat format = new SimpleDateFormat("MM.dd HH:mm ");
				timeString += format.format(date);
			}
			holder.timeTV.setText(timeString);

			String pic = nowBean.getPic();
			// A pic shorter than two characters hides the image. Otherwise the placeholder shows
			// until the bitmap from loadItemData's request is drawn over it.
			if(pic.length()<2&&holder.contentIV.getVisibility()!=View.GONE){
				holder.contentIV.setVisibility(View.GONE);
			}else{
				holder.contentIV.setVisibility(pic.length() < 2 ? View.GONE : View.VISIBLE);
				holder.contentIV.setImageResource(R.drawable.img_default_new);
			}

			holder.parentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent jumbIntent = new Intent();
					jumbIntent.setClass(mActivity, NewsActivity.class);
					// The bean is looked up by position at tap time and cast so the Parcelable
					// overload of putExtra is used.
					jumbIntent.putExtra("news", (Parcelable) getItemList().get(position));
					mActivity.startActivity(jumbIntent);
				}
			});

			break;
		case NewsBean.NEWS_TYPE_HEADER:
			// Every bind builds new page layouts and resets all loaded flags to false, so each
			// rebind requests every child image again.
			holder.headerItemLayouts = new ArrayList<LinearLayout>();
			holder.headerItemImg = new ArrayList<ImageView>();
			holder.headerItemText = new ArrayList<TextView>();
			holder.headerImgloaded = new ArrayList<Boolean>();
			for (int i = 0; i < nowBean.getChildBeans().size(); i++) {
				LinearLayout currentLayout = (LinearLayout) mInflater.inflate(
						R.layout.news_head_item_layout, null, false);
				ImageView currentImageView = (ImageView) currentLayout
						.findViewById(R.id.news_head_img_content);

				TextView currentTextView = (TextView) currentLayout
						.findViewById(R.id.news_head_item_text_title);
				currentTextView.setText(nowBean.getChildBeans().get(i)
						.getTitle());

				holder.headerItemLayouts.add(currentLayout);
				holder.headerItemImg.add(currentImageView);
				holder.headerItemText.add(currentTextView);
				// initHeaderItem reads the layout by index, so it must be added to
				// headerItemLayouts before this call.
				initHeaderItem(holder, position, i);
				holder.headerImgloaded.add(false);
			}
			holder.headerPagerAdapter = new NewsHeaderPagerAdapter(
					holder.headerItemLayouts);

			holder.contentPager.setAdapter(holder.headerPagerAdapter);
			holder.indicator.setViewPager(holder.contentPager);
			// Starts paging at once: the first page change happens during bind, not after the
			// first delay.
			holder.startScroll();
			break;
		default:
			break;
		}

		if (!mBusy) {
			loadItemData(holder, position);
		}

	}

	private void initHeaderItem(final NewsItemViewHolder holder,
			final int parentIndex, final int index) {
		holder.headerItemLayouts.get(index)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The child is resolved at tap time through parentIndex and index, so the
						// tap follows the beans the list holds at that moment.
						NewsBean contentBean = getItemList().get(
								parentIndex);
						clickItem(contentBean.getChildBeans().get(
								index));
					}
				});
	}

	private void clickItem(NewsBean nowBean) {
		Intent jumbIntent = new Intent();
		jumbIntent.setClass(mActivity, NewsActivity.class);
		jumbIntent.putExtra("news", nowBean);
		mActivity.startActivity(jumbIntent);
	}

	private void loadHeaderImg(final BaseItemViewHolder baseItemViewHolder,
			final int parentIndex, final int index) {
		final NewsItemViewHolder holder = (NewsItemViewHolder) baseItemViewHolder;
		NewsBean contentBean = getItemList().get(parentIndex);
		String pic = contentBean.getChildBeans().get(index).getPic();
		if (pic.length() > 2) {
			String imgUrl = LoadManager.parseUrl(pic, false);
			mLoadManager.getImage(imgUrl,
					new LoadManager.OnActionSuccessListener<ImgHolder>() {
						@Override
						public void onFinish(ImgHolder imgHolder) {
							Bitmap bitmap = imgHolder.getContentBitmap();
							if (bitmap != null) {
								NewsItemViewHolder holder = (NewsItemViewHolder) baseItemViewHolder;
								// The bitmap is drawn only while the holder still has the type of
								// row parentIndex. Setting the flag then keeps later loadItemData
								// calls from requesting it again.
								if (holder.getType() == getItemList()
										.get(parentIndex).getType()) {
									holder.headerItemImg.get(index)
											.setImageBitmap(bitmap);
									holder.headerImgloaded.set(index, true);
								}
							}
						}
					}, new LoadManager.OnActionErrorListener() {
						@Override
						public void onError(int errorStatus) {
						}
					});
		}
	}

	@Override
	public void loadItemData(final BaseItemViewHolder baseItemViewHolder,
			final int index) {
		final NewsItemViewHolder holder = (NewsItemViewHolder) baseItemViewHolder;
		final NewsBean contentBean = getItemList().get(index);
		switch (contentBean.getType()) {
		case NewsBean.NEWS_TYPE_NORMAL:
			
			String pic = contentBean.getPic();
			if (pic.length() > 2) {
				pic = LoadManager.parseUrl(pic, true);
				mLoadManager.getImage(pic,
						new LoadManager.OnActionSuccessListener<ImgHolder>() {
							@Override
							public void onFinish(ImgHolder imgHolder) {
								Bitmap bitmap = imgHolder.getContentBitmap();
								if (bitmap != null) {
									NewsItemViewHolder holder = (NewsItemViewHolder) baseItemViewHolder;
									// Only type 2 holders have contentIV set, and a holder rebound to
									// another row meanwhile is left to that row's own request.
									if (holder.getType() == NewsBean.NEWS_TYPE_NORMAL && holder.getPosition() == index) {
										holder.contentIV.setImageBitmap(bitmap);
									}
								}
							}
						}, new LoadManager.OnActionErrorListener() {
							@Override
							public void onError(int errorStatus) {
							}
						});
			}

			break;
		case NewsBean.NEWS_TYPE_HEADER:
			// Only children whose flag is still false are requested, so a failed or dropped load
			// is tried again on the next loadItemData call.
			for (int i = 0; i < holder.headerImgloaded.size(); i++) {
				if (!holder.headerImgloaded.get(i))
					loadHeaderImg(baseItemViewHolder, index, i);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public NewsItemViewHolder getHolder(View view, int position) {
		NewsItemViewHolder newsItemViewHolder;
		if (view.getTag() != null) {
			newsItemViewHolder = (NewsItemViewHolder) view.getTag();
			// The position is refreshed so the thumbnail callback can tell whether this view still
			// shows the row it asked for.
			newsItemViewHolder.setPosition(position);
		} else {
			newsItemViewHolder = new NewsItemViewHolder(view, position);
			newsItemViewHolder.setPosition(position);
			view.setTag(newsItemViewHolder);
		}
		return newsItemViewHolder;
	}

	public class NewsItemViewHolder extends BaseItemViewHolder {

		private TextView titleTV;
		private TextView timeTV;
		private ImageView contentIV;
		private SViewPager contentPager;
		private CirclePageIndicator indicator;
		private View parentView;
		private int type;

		public NewsItemViewHolder(View parentView, int position) {
			super(parentView, position);
			this.parentView = parentView;
			NewsBean contentBean = getItemList().get(position);
			// The type is fixed at construction, so a holder keeps only the views of the type it
			// was built for.
			type = contentBean.getType();
			switch (contentBean.getType()) {
			case NewsBean.NEWS_TYPE_NORMAL:
				titleTV = (TextView) parentView
						.findViewById(R.id.news_item_text_title);
				timeTV = (TextView) parentView
						.findViewById(R.id.news_item_text_time);
				contentIV = (ImageView) parentView
						.findViewById(R.id.news_item_img_content);
				break;
			case NewsBean.NEWS_TYPE_HEADER:
				contentPager = (SViewPager) parentView
						.findViewById(R.id.news_head_pager);
				indicator = (CirclePageIndicator) parentView
						.findViewById(R.id.news_head_indecator);
				
				// The Handler binds to the constructing thread's looper, so each scheduled page
				// step runs on that thread.
				scrollHandler = new Handler();
				scrollRunnable = new Runnable() {
					@Override
					public void run() {
						// Once the activity is closed the chain ends, and the views are let go.
						if (mActivity != null && !mActivity.isFinishing()) {
							try {
								// If autoScroll throws before reaching postDelayed, the exception
								// is swallowed and no further step is scheduled.
								autoScroll(true);
							} catch (Exception ex) {
							}
						}
					}
				};
				break;
			default:
				break;
			}
		}

		public int getType() {
			return type;
		}

		private ArrayList<LinearLayout> headerItemLayouts;
		private ArrayList<ImageView> headerItemImg;
		private ArrayList<TextView> headerItemText;
		private ArrayList<Boolean> headerImgloaded;
		private NewsHeaderPagerAdapter headerPagerAdapter;

		private Handler scrollHandler;
		private boolean scrolling = false;
		private Runnable scrollRunnable;

		/**
		 * Advances one page, from the last page back to 0. With goOn set, it schedules the next step
		 * 5000 ms later.
		 */
		public void autoScroll(final boolean goOn) {
			int nowIndex = contentPager.getCurrentItem();
			int willIndex = nowIndex + 1;
			// Example: with 4 pages, index 3 wraps to 0; with one page, index 0 is the last page
			// and stays 0.
			if (nowIndex == headerPagerAdapter.getCount() - 1)
				willIndex = 0;
			contentPager.setCurrentItem(willIndex);
			if (goOn)
				scrollHandler.postDelayed(scrollRunnable, 5000L);
		}

		public void startScroll() {
			// Removing any pending step first keeps repeated binds from starting a second timer
			// chain on the same handler.
			scrollHandler.removeCallbacks(scrollRunnable);
			autoScroll(true);
		}

	}

}
