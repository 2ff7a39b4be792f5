package com.midaza.ui.activities;

import android.os.Bundle;
import android.os.Parcel;
import android.widget.TextView;

import com.midaza.data.ItemBean.ArticleBean;
import com.midaza.data.ItemBean.NewsBean;
import com.midaza.data.ItemBean.NewsContentBean;
import com.midaza.data.net.DataLoader;
import com.midaza.data.net.LoadManager;
import com.midaza.util.Constants;
import com.synovo.android.R;

/**
 * 新闻详情: ArticleActivity's page (template, back, share) for the NewsBean in extra "news", with
 * the body from LoadManager.getNewContent.
 */
public class NewsActivity extends ArticleActivity {

	private NewsBean newsBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		newsBean = getIntent().getParcelableExtra("news");
		// ArticleActivity reads its bean from extra "article" and its picture from Constants.pic.
		getIntent().putExtra("article", toArticleBean(newsBean.getAid(), newsBean.getTitle(),
				newsBean.getDateline(), newsBean.getUrl()));
		Constants.pic = LoadManager.parseUrl(newsBean.getPic(), false);
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.actionbar_news_title)).setText("新闻");
	}

	@Override
	protected void loadContent() {
		LoadManager.getInstance(this).getNewContent(newsBean.getAid(),
				new LoadManager.OnActionSuccessListener<DataLoader.ResultHolder>() {
					@Override
					public void onFinish(DataLoader.ResultHolder resultHolder) {
						// An unknown aid gives no result and leaves the loading page.
						if (resultHolder.getResult() != null) {
							NewsContentBean contentBean = (NewsContentBean) resultHolder.getResult();
							showContent(contentBean.getContent(), contentBean.getTitle(), "");
						}
					}
				}, new LoadManager.OnActionErrorListener() {
					@Override
					public void onError(int code) {
					}
				});
	}

	/**
	 * An ArticleBean (built through its parcel constructor, the only one it has) carrying the
	 * id, title, dateline and url that ArticleActivity shows and shares; no author.
	 */
	static ArticleBean toArticleBean(String aid, String title, String dateline, String url) {
		Parcel parcel = Parcel.obtain();
		parcel.writeString(url);
		parcel.writeString(aid); // blogid
		parcel.writeString(""); // intro
		parcel.writeInt(ArticleBean.ARTICLE_TYPE_NORMAL);
		parcel.writeString(title); // subject
		parcel.writeString(dateline);
		parcel.writeString(""); // classid
		parcel.writeInt(0); // viewnum
		parcel.writeInt(0); // replynum
		parcel.writeString(""); // uid
		parcel.writeString(""); // username
		parcel.writeString(""); // pic
		parcel.setDataPosition(0);
		ArticleBean articleBean = ArticleBean.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return articleBean;
	}
}
