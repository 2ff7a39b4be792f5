/*
 * Backs a list of ArticleBean rows: mergeItem replaces or appends the rows and redraws, and
 * newView inflates a row for ARTICLE_TYPE_NORMAL beans. bindView fills in the title and relative
 * time and sets two click targets, and loadItemData fetches each row's picture and crops it to a
 * circle. Each view keeps an ArticleItemViewHolder in its tag, and the position stored on it at
 * bind time lets a late image result be discarded if the view now shows another row. Tapping the
 * row opens ArticleActivity, and tapping the image opens AuthorArticleActivity for the row's uid.
 */
package com.midaza.ui.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midaza.data.ItemBean.ArticleBean;
import com.midaza.data.net.LoadManager;
import com.midaza.ui.activities.ArticleActivity;
import com.midaza.ui.activities.AuthorArticleActivity;
import com.midaza.util.BitmapUtil;
import com.midaza.util.Constants;
import com.midaza.util.ImgHolder;
import com.midaza.util.Util;
import com.synovo.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ArticleListAdapter extends BaseListAdapter {

	private int itemCount = 0;
	/**
	 * Held by reference; a type-3 merge replaces it with the caller's own list.
	 */
	ArrayList<ArticleBean> contentList;

	public ArticleListAdapter(Activity activity, LoadManager loadManager) {
		super(activity, loadManager);
		contentList = new ArrayList<ArticleBean>();
	}

	@Override
	public ArrayList<ArticleBean> getItemList() {
		return contentList;
	}

	public void mergeItem(int type, final ArrayList<ArticleBean> itemBeans) {

		// Type 3 swaps in the given list, type 4 appends a non-null batch in order, and other
		// types only recount and redraw. Example: 20 rows plus a type-4 batch of 10 leaves
		// itemCount at 30.
		switch (type) {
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

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	/**
	 * Returns the count cached at the last merge, not the list's live size.
	 */
	public int getItemCount() {
		return itemCount;
	}

	private void initItemCount() {
		itemCount = contentList.size();
	}

	@Override
	public View newView(int position, ViewGroup parent) {

		View convertView = null;

		ArticleBean articleBean = getItemList().get(position);
		int type = articleBean.getType();
		// Only ARTICLE_TYPE_NORMAL inflates a layout; other types return null.
		switch (type) {
		case ArticleBean.ARTICLE_TYPE_NORMAL:
			convertView = mInflater.inflate(R.layout.articlt_item_layout,
					parent, false);
			break;
		default:

			break;
		}

		return convertView;
	}

	@Override
	public void bindView(View view, final int position) {
		// getHolder records this position on the holder, and the image callback later checks it.
		ArticleItemViewHolder holder = getHolder(view, position);
		final ArticleBean nowBean = getItemList().get(position);

		switch (nowBean.getType()) {
		case ArticleBean.ARTICLE_TYPE_NORMAL:
			holder.titleTV.setText(nowBean.getTitle());
			// dateline holds seconds; ages within the last hour show minutes, within 12 hours show
			// hours, and older ones show MM.dd HH:mm. Example: an age of 1,800,000 ms gives
			// 1,800,000 / 1000 / 60 = 30 minutes.
			long time = Long.parseLong(nowBean.getDateline()) * 1000L;
			String timeString = "";
			if (System.currentTimeMillis() - time < 12 * 3600 * 1000) {
				if (System.currentTimeMillis() - time < 1 * 3600 * 1000) {
					// The age is cast to int before dividing, which fits because it is below 12
					// hours in this branch.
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
				SimpleDateFormat format = new SimpleDateFormat("MM.dd HH:mm ");
				timeString += format.format(date);
			}
			holder.timeTV.setText(timeString);
			// The default image shows until loadItemData puts this article's avatar in.
			holder.contentIV.setImageResource(R.drawable.img_default_new);

			holder.parentView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent jumbIntent = new Intent();
					jumbIntent.setClass(mActivity, ArticleActivity.class);
					jumbIntent.putExtra("article", (Parcelable) getItemList().get(position));
					// The picture path is placed in the shared Constants.pic before the activity
					// starts, alongside the Parcelable bean extra.
					Constants.pic = getItemList().get(position).getPic();
                    String url = getItemList().get(position).getUrl();
					mActivity.startActivity(jumbIntent);
				}
			});

            holder.contentIV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent jumbIntent = new Intent();
                    jumbIntent.setClass(mActivity, AuthorArticleActivity.class);
                    // Title and uid are passed as strings; the concatenation turns a null into the
                    // text "null".
                    jumbIntent.putExtra("name", ""+getItemList().get(position).getTitle());
                    jumbIntent.putExtra("uid", ""+getItemList().get(position).getUid());
                    mActivity.startActivity(jumbIntent);
                }
            });

			break;
		default:
			break;
		}

		// While mBusy is true, the avatar is not requested here.
		if (!mBusy) {
			loadItemData(holder, position);
		}
	}

	@Override
	public void loadItemData(final BaseItemViewHolder baseItemViewHolder,
			final int index) {
		String uid = getItemList().get(index).getUid();
		String imgUrl = getItemList().get(index).getPic();
		// Only a non-empty pic is fetched, as given and with no type check, so a row with no
		// picture keeps the default image.
		if (!("".equals(imgUrl))) {
			mLoadManager.getImage(imgUrl,
					new LoadManager.OnActionSuccessListener<ImgHolder>() {
						@Override
						public void onFinish(ImgHolder imgHolder) {
							Bitmap bitmap = imgHolder.getContentBitmap();
							ArticleItemViewHolder holder = (ArticleItemViewHolder) baseItemViewHolder;
							// A holder rebound to another row meanwhile is skipped.
							if (bitmap != null && holder.getPosition() == index) {
								// The bitmap is cropped to a circle sized at 80 dp, converted to
								// pixels for the current screen density.
								Bitmap circleBitmap = BitmapUtil.circleBitmap(bitmap, (int)Util.dipToPx(80, mActivity.getResources()));
								holder.contentIV.setImageBitmap(circleBitmap);
							}
						}
					},
					new LoadManager.OnActionErrorListener() {
						// Load failures are ignored, and the default image stays.
						@Override
						public void onError(int status) {

						}
					});
		}

	}

	@Override
	public ArticleItemViewHolder getHolder(View view, int position) {
		ArticleItemViewHolder articleItemViewHolder;
		// A recycled view reuses its holder and only gets the new position; the views found at
		// construction are kept.
		if (view.getTag() != null) {
			articleItemViewHolder = (ArticleItemViewHolder) view.getTag();
			articleItemViewHolder.setPosition(position);
		} else {
			articleItemViewHolder = new ArticleItemViewHolder(view, position);
			articleItemViewHolder.setPosition(position);
			view.setTag(articleItemViewHolder);
		}

		return articleItemViewHolder;
	}

	/**
	 * Caches a row's views, which are looked up only when the bean at construction time is
	 * ARTICLE_TYPE_NORMAL and otherwise stay null.
	 */
	public class ArticleItemViewHolder extends BaseItemViewHolder {

		private View parentView;
		private TextView titleTV, timeTV;
		private ImageView contentIV;

		public ArticleItemViewHolder(View parentView, int position) {
			super(parentView, position);
			this.parentView = parentView;

			ArticleBean contentBean = getItemList().get(position);

			switch (contentBean.getType()) {
			case ArticleBean.ARTICLE_TYPE_NORMAL:
				titleTV = (TextView) parentView
						.findViewById(R.id.article_item_text_title);
				timeTV = (TextView) parentView
						.findViewById(R.id.article_item_text_time);
				contentIV = (ImageView) parentView
						.findViewById(R.id.article_item_img_content);

				break;
			default:

				break;
			}

		}
	}

}
