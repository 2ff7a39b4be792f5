package com.midaza.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.midaza.data.ItemBean.AnalyseBean;
import com.midaza.data.ItemBean.AnalyseContentBean;
import com.midaza.data.net.DataLoader;
import com.midaza.data.net.LoadManager;
import com.midaza.util.Constants;
import com.synovo.android.R;

/**
 * 行情分析详情: like NewsActivity, for the AnalyseBean in extra "analyse", with the body from
 * LoadManager.getAnalyseContent.
 */
public class AnalyseActivity extends ArticleActivity {

	private AnalyseBean analyseBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		analyseBean = getIntent().getParcelableExtra("analyse");
		// ArticleActivity reads its bean from extra "article" and its picture from Constants.pic.
		getIntent().putExtra("article", NewsActivity.toArticleBean(analyseBean.getAid(),
				analyseBean.getTitle(), analyseBean.getDateline(), analyseBean.getUrl()));
		Constants.pic = LoadManager.parseUrl(analyseBean.getPic(), false);
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.actionbar_news_title)).setText("分析");
	}

	@Override
	protected void loadContent() {
		LoadManager.getInstance(this).getAnalyseContent(analyseBean.getAid(),
				new LoadManager.OnActionSuccessListener<DataLoader.ResultHolder>() {
					@Override
					public void onFinish(DataLoader.ResultHolder resultHolder) {
						// An unknown aid gives no result and leaves the loading page.
						if (resultHolder.getResult() != null) {
							AnalyseContentBean contentBean = (AnalyseContentBean) resultHolder.getResult();
							showContent(contentBean.getContent(), contentBean.getTitle(), "");
						}
					}
				}, new LoadManager.OnActionErrorListener() {
					@Override
					public void onError(int code) {
					}
				});
	}
}
