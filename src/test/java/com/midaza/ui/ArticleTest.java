/*
 * Drives the article screens under Robolectric against the stub server. It covers the main
 * activity's article list with paging, avatars and row clicks, and row recycling in
 * ArticleListAdapter with images answered by hand. It also covers ArticleActivity's filled
 * template, outside links, sharing and a second intent, AuthorArticleActivity's filtering and its
 * toast for a short uid, and LoadManager's image cache on a repeated request. InfoTabTest supplies
 * the helpers that start the main activity, drag a list to its end and read beans and web page
 * text.
 */
package com.midaza.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.google.gson.Gson;
import com.midaza.AppTestSupport;
import com.midaza.data.ItemBean.ArticleBean;
import com.midaza.data.net.LoadManager;
import com.midaza.ui.activities.*;
import com.midaza.ui.adapters.ArticleListAdapter;
import com.midaza.util.ImgHolder;
import com.synovo.android.R;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

/** Articles: list, page, one author's list; the image cache. */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {
	static final String URL = "http://www.coinnews.example/blog-1187-3099.html";
	static final String OTHER_URL = "http://www.coinnews.example/blog-1021-3100.html";

	@Test
	public void articleListLoadsMoreAndOpensArticleAndAuthor() throws Exception {
		var controller = InfoTabTest.startMain();
		MainActivity activity = controller.get();
		activity.findViewById(R.id.info_layout_index_middle).performClick();
		ListView list = (ListView) activity.findViewById(R.id.article_list);
		// The count includes the header and footer rows, so 12 means ten articles.
		AppTestSupport.waitFor(() -> list.getCount() == 12 && list.getChildCount() > 2);
		// The avatar comes cut to an 80 dp circle.
		ImageView avatar = (ImageView) list.getChildAt(1).findViewById(R.id.article_item_img_content);
		// At Robolectric's default density one dp is one pixel, so an 80 dp avatar bitmap is 80
		// pixels wide.
		AppTestSupport.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 80);

		list.getChildAt(1).performClick();
		// getNextStartedActivity returns started intents in order: first the row click's article,
		// then the avatar click's author uid.
		assertEquals("我的第一台矿机", ((ArticleBean) shadowOf(activity).getNextStartedActivity().getParcelableExtra("article")).getTitle());
		avatar.performClick();
		assertEquals("1021", shadowOf(activity).getNextStartedActivity().getStringExtra("uid"));

		// From offset 10 the last 5 come; 15 is no full page, so the footer goes.
		InfoTabTest.dragToEnd(list);
		AppTestSupport.waitFor(() -> list.getCount() == 17);
		assertEquals("算力增长的影响", ((ArticleBean) InfoTabTest.bean(list, 12)).getTitle());
		assertTrue(ShadowToast.showedToast("加载了5篇文章"));
		// Position 16 is the footer; a bar height of 0 shows that loading more was turned off once
		// the page came back short.
		assertEquals(0, ((ViewGroup) list.getAdapter().getView(16, null, list)).getChildAt(0).getLayoutParams().height);
		controller.pause().stop().destroy();
	}

	@Test
	public void recycledRowShowsOnlyItsOwnAvatar() throws Exception {
		AppTestSupport.setUpApp();
		// A bare Activity is enough here, since the adapter is driven directly.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView parent = new ListView(activity);
		Gson gson = new Gson();
		InfoTabTest.HeldImages images = new InfoTabTest.HeldImages(activity);
		ArticleListAdapter adapter = new ArticleListAdapter(activity, images);
		adapter.mergeItem(3, new ArrayList<ArticleBean>(List.of(
				gson.fromJson("{\"subject\":\"a\",\"type\":1,\"dateline\":\"0\",\"pic\":\"http://coinnews.example/data/attachment/avatar/1021.png\"}", ArticleBean.class),
				gson.fromJson("{\"subject\":\"b\",\"type\":1,\"dateline\":\"0\",\"pic\":\"\"}", ArticleBean.class))));
		// An avatar that comes after its row went to an article without one stays off; one that came before goes.
		View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
		images.answer(0);
		// getCreatedFromResId shows the row still holds the default placeholder resource.
		assertEquals(R.drawable.img_default_new, shadowOf(((ImageView) row.findViewById(R.id.article_item_img_content)).getDrawable()).getCreatedFromResId());
		// Second case: "a" is bound again and answer(1) runs before the row is rebound to "b", and
		// the placeholder must come back.
		adapter.getView(0, row, parent);
		images.answer(1);
		adapter.getView(1, row, parent);
		assertEquals(R.drawable.img_default_new, shadowOf(((ImageView) row.findViewById(R.id.article_item_img_content)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void articlePageFillsTemplateOpensLinksAndShares() throws Exception {
		AppTestSupport.setUpApp();
		ArticleBean article = new Gson().fromJson("{\"blogid\":\"3099\",\"uid\":\"1187\",\"username\":\"矿工小李\",\"subject\":\"谈谈冷钱包的使用\","
				+ "\"dateline\":\"1400000000\",\"url\":\"" + URL + "\"}", ArticleBean.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("article", article);
		var controller = Robolectric.buildActivity(ArticleActivity.class, intent).setup();
		ArticleActivity activity = controller.get();
		WebView web = (WebView) activity.findViewById(R.id.news_web_view);
		// The body text appears only after the article content has loaded and been put into the
		// template.
		AppTestSupport.waitFor(() -> InfoTabTest.page(web).contains("分享一些个人看法"));
		String page = InfoTabTest.page(web);
		assertTrue(page.contains("<h1 class=\"title\">谈谈冷钱包的使用</h1>"));
		assertTrue(page.contains("<span>矿工小李</span>"));
		assertTrue(page.contains("href=\"" + URL + "\""));
		// No "fill_" marker may be left in the page once the template is filled.
		assertFalse(page.contains("fill_"));

		// Outside links go to the browser.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, URL));
		Intent view = shadowOf(activity).getNextStartedActivity();
		// Action and data are compared as one joined string.
		assertEquals(Intent.ACTION_VIEW + URL, view.getAction() + view.getDataString());

		activity.findViewById(R.id.actionbar_news_layout_share).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The shared text holds the title followed directly by the URL.
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("谈谈冷钱包的使用" + URL));

		// Opened again on top with another article: that one shows and is shared.
		ArticleBean other = new Gson().fromJson("{\"blogid\":\"3100\",\"uid\":\"1021\",\"username\":\"币圈老王\",\"subject\":\"我的第一台矿机\","
				+ "\"dateline\":\"1400000000\",\"url\":\"" + OTHER_URL + "\"}", ArticleBean.class);
		// newIntent reaches the running activity, so the same web view must switch to the other
		// article and the share must follow it.
		controller.newIntent(new Intent(intent).putExtra("article", other));
		AppTestSupport.waitFor(() -> InfoTabTest.page(web).contains("<h1 class=\"title\">我的第一台矿机</h1>"));
		activity.findViewById(R.id.actionbar_news_layout_share).performClick();
		chooser = shadowOf(activity).getNextStartedActivity();
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("我的第一台矿机" + OTHER_URL));
		controller.pause().stop().destroy();
	}

	@Test
	public void authorArticlesListOneAuthorAndShortUidShowsToast() throws Exception {
		AppTestSupport.setUpApp();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthorArticleActivity.class).putExtra("uid", "1187");
		var controller = Robolectric.buildActivity(AuthorArticleActivity.class, intent).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.author_article_list);
		// Only the author's 5 (of 15) come.
		AppTestSupport.waitFor(() -> list.getCount() == 7);
		assertEquals("1187", ((ArticleBean) InfoTabTest.bean(list, 4)).getUid());
		controller.pause().stop().destroy();

		// putExtra changes the same intent object; with uid "1" the toast is already up by the end
		// of setup.
		controller = Robolectric.buildActivity(AuthorArticleActivity.class, intent.putExtra("uid", "1")).setup();
		assertEquals("数据不完整，加载失败，请返回重试", ShadowToast.getTextOfLatestToast());
		controller.pause().stop().destroy();
	}

	@Test
	public void secondImageRequestComesFromCache() throws Exception {
		AppTestSupport.setUpApp();
		LoadManager loadManager = LoadManager.getInstance(RuntimeEnvironment.getApplication());
		String url = "http://coinnews.example/data/attachment/avatar/1350.png?cache-test";
		List<ImgHolder> got = new ArrayList<ImgHolder>();
		// Errors are ignored here, so a failed download would show up only as a waitFor timeout.
		loadManager.getImage(url, got::add, code -> { });
		AppTestSupport.waitFor(() -> got.size() == 1);
		loadManager.getImage(url, got::add, code -> { });
		// The second call is checked without running the looper, so a cache hit must call back
		// before getImage returns.
		assertEquals(2, got.size());
		assertFalse(got.get(0).isLocal());
		assertTrue(got.get(1).isLocal());
	}
}
