/*
 * Robolectric tests for the info tab of MainActivity and for the news and analysis detail screens,
 * run against the app set up by AppTestSupport. The helpers at the top do the shared work: drag
 * and dragToEnd feed slow touch sequences into views, idle advances the paused main looper, and
 * page reads the HTML last handed to a WebView. HeldImages replaces LoadManager's image download
 * with a queue that the test answers by hand. Tests that build MainActivity start with startMain
 * and end by pausing, stopping and destroying the controller.
 */
package com.midaza.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.google.gson.Gson;
import com.midaza.AppTestSupport;
import com.midaza.data.ItemBean.*;
import com.midaza.data.net.LoadManager;
import com.midaza.ui.activities.*;
import com.midaza.ui.adapters.*;
import com.midaza.util.ImgHolder;
import com.midaza.util.SharedPreferenceManager;
import com.synovo.android.R;

import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

/** Info tab: header tabs, news list and detail, analyses list and detail. */
@RunWith(RobolectricTestRunner.class)
public class InfoTabTest {

	/** A slow finger (no fling) from (x0, y0) to (x1, y1) on the view. */
	static void drag(View v, float x0, float y0, float x1, float y1) {
		// The gesture starts at the current uptime, and each later event is stamped 200 ms after
		// the one before. Ten moves over 2000 ms keep the finger speed low enough that no fling is
		// detected.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			t += 200;
			// Positions are interpolated linearly between the two points. For example, x0 = 300
			// and x1 = 20 give 300 - 280 * 5 / 10 = 160 at the fifth step.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
		// Lets work posted by the gesture (scroll settling, load requests) run before the caller
		// asserts.
		idle(100);
	}

	/** Scrolls the list up by finger until its present last row (the footer) shows. */
	static void dragToEnd(ListView list) {
		// The target row is fixed before dragging starts. Rows appended by a load-more that this
		// drag triggers do not push the target further away.
		int end = list.getCount() - 1;
		do {
			// Each pass moves the finger 280 px up the list, which scrolls the content toward its
			// end.
			drag(list, 100, 300, 100, 20);
		} while (list.getLastVisiblePosition() < end);
	}

	static <T> T bean(ListView list, int row) {
		// The header view count is added so that row 0 is the first data row. The cast is
		// unchecked, so a wrong T only fails where the caller uses the result.
		return (T) list.getAdapter().getItem(list.getHeaderViewsCount() + row);
	}

	static ActivityController<MainActivity> startMain() throws Exception {
		// App setup has to run before the activity is built. setup() then takes the activity
		// through create, start, resume and visible.
		AppTestSupport.setUpApp();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	static void idle(long ms) {
		// Advances the paused main looper's clock by ms and runs every task that falls due in that
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String page(WebView web) {
		// Only sees content passed to loadDataWithBaseURL, not URLs loaded with loadUrl.
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** Holds the image requests until the test answers them. */
	static class HeldImages extends LoadManager {
		/**
		 * Success callbacks in request order; the index of an entry is the request number that
		 * answer takes.
		 */
		final List<OnActionSuccessListener<ImgHolder>> held = new ArrayList<OnActionSuccessListener<ImgHolder>>();

		HeldImages(Context context) {
			super(context);
		}

		@Override
		public void getImage(String url, OnActionSuccessListener<ImgHolder> success, OnActionErrorListener error) {
			// The error listener is dropped, so a held request can only ever end in success.
			held.add(success);
		}

		Bitmap answer(int request) {
			// Each answer builds a new 32 x 32 bitmap. The caller gets that same instance back, so
			// it can check by identity whether this bitmap reached a view.
			Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
			held.get(request).onFinish(new ImgHolder(bitmap, false));
			return bitmap;
		}
	}

	static Bitmap shown(View row, int image) {
		// Throws if the ImageView holds a drawable that is not a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) row.findViewById(image)).getDrawable()).getBitmap();
	}

	@Test
	public void headerTabsAndSwipesKeepPagerAndTabInStep() throws Exception {
		var controller = startMain();
		MainActivity activity = controller.get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.info_pager);
		View left = activity.findViewById(R.id.info_layout_index_left), middle = activity.findViewById(R.id.info_layout_index_middle),
				right = activity.findViewById(R.id.info_layout_index_right);
		// The drag coordinates depend on the pager's width, so the test waits for the first
		// layout.
		AppTestSupport.waitFor(() -> pager.getWidth() > 0);
		// A right-to-left swipe goes forward one page. The header indicator must follow the swipe,
		// just as the pager must follow a click on an indicator.
		drag(pager, pager.getWidth() - 20, 100, 20, 100);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(middle.isSelected() && !left.isSelected() && !right.isSelected());
		right.performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(right.isSelected() && !middle.isSelected());
		controller.pause().stop().destroy();
	}

	@Test
	public void newsListShowsCacheThenRefreshWithCarouselAndOpensNews() throws Exception {
		NewsBean old = new Gson().fromJson("{\"title\":\"旧新闻\",\"dateline\":\"0\",\"pic\":\"\",\"type\":2}", NewsBean.class);
		// The cached list is written before the activity starts, so the fragment can read it at
		// creation.
		SharedPreferenceManager.saveNewsList(RuntimeEnvironment.getApplication(), new ArrayList<NewsBean>(List.of(old)));
		var controller = startMain();
		MainActivity activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.news_list);
		// Task by task: the cached page shows before the server's answer can run.
		while (list.getCount() == 2) {
			// Stepping one task at a time stops at the first change in the row count. The
			// assertion below therefore sees the first data the list shows, before any later task
			// can replace it.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals("旧新闻", ((NewsBean) bean(list, 0)).getTitle());

		// First page of 10: items 0-5 in the carousel, 6-9 as rows.
		AppTestSupport.waitFor(() -> list.getCount() == 7 && list.getChildCount() > 2);
		assertEquals("数字货币钱包安全指南", ((NewsBean) bean(list, 1)).getTitle());
		// The row's thumbnail (pic's .thumb.jpg) replaces the default image.
		ImageView thumb = (ImageView) list.getChildAt(2).findViewById(R.id.news_item_img_content);
		// The default image is not 32 px wide, so a width of 32 means the loaded thumbnail has
		// been set.
		AppTestSupport.waitFor(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 32);

		// The carousel moves on every 5 s, through all six pages and around.
		ViewPager carousel = (ViewPager) list.getChildAt(1).findViewById(R.id.news_head_pager);
		Set<Integer> shown = new HashSet<Integer>();
		for (int i = 0; i < 6; i++) {
			// Each wait is one full carousel period, and the current page is sampled after it. Six
			// distinct pages in six samples means no page was skipped or repeated.
			idle(5000);
			shown.add(carousel.getCurrentItem());
		}
		assertEquals(6, shown.size());
		ViewGroup item = (ViewGroup) carousel.getChildAt(0);
		item.performClick();
		// The clicked carousel page must open a detail screen for the news item whose title that
		// page shows.
		assertEquals(((TextView) item.findViewById(R.id.news_head_item_text_title)).getText(),
				((NewsBean) shadowOf(activity).getNextStartedActivity().getParcelableExtra("news")).getTitle());
		// Once the activity is closed the carousel stands still.
		activity.finish();
		controller.pause().stop().destroy();
		int page = carousel.getCurrentItem();
		// Three carousel periods pass after destroy; the unchanged page shows no timer is still
		// advancing it.
		idle(15000);
		assertEquals(page, carousel.getCurrentItem());
	}

	@Test
	public void newsLoadMoreByOffsetAndPullToRefresh() throws Exception {
		var controller = startMain();
		ListView list = (ListView) controller.get().findViewById(R.id.news_list);
		AppTestSupport.waitFor(() -> list.getCount() == 7 && list.getChildCount() > 2);
		// At rest the pull header takes no room.
		assertEquals(0, list.getChildAt(0).getHeight());
		TextView header = (TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
		// Position 6 is the last of the seven rows, so the adapter hands back the list's own
		// footer view. Later checks on its height and text are checks on the live footer.
		TextView footer = (TextView) ((ViewGroup) list.getAdapter().getView(6, null, list)).getChildAt(0);

		dragToEnd(list);
		// The second page adds 10 news items: 7 + 10 = 17.
		AppTestSupport.waitFor(() -> list.getCount() == 17);
		// From offset 10, past the items folded into the carousel.
		assertEquals("海外交易所推出新币种", ((NewsBean) bean(list, 5)).getTitle());
		// Lets the rows rebind after the new data before their images are checked.
		idle(100);
		checkImages(list);
		dragToEnd(list);
		// The third request returns only 5 items (22 = 17 + 5), making a total of 25.
		AppTestSupport.waitFor(() -> list.getCount() == 22);
		// 25 is no multiple of 10: load-more off, footer hidden, the end asks for nothing.
		assertEquals(0, footer.getLayoutParams().height);
		dragToEnd(list);
		// The footer still shows its initial text, so the extra drag to the end did not start
		// another load.
		assertEquals("加载更多", footer.getText());
		checkImages(list);

		list.setSelection(0);
		idle(100);
		// The list is first put back at its top; a 280 px downward drag there pulls the header out
		// and triggers a refresh.
		drag(list, 100, 20, 100, 300);
		// The refresh replaces all 25 items with a fresh first page, so the count falls back to
		// the initial 7 rows.
		AppTestSupport.waitFor(() -> list.getCount() == 7);
		assertEquals(0, header.getLayoutParams().height);
		// A full first page of 10 items turns load-more back on, so the footer takes room again.
		assertTrue(footer.getLayoutParams().height > 0);
		controller.pause().stop().destroy();
	}

	/** Rebound and recycled rows show the image only for news with a pic. */
	static void checkImages(ListView list) {
		// The last visible child is not checked. Each other child is matched with the bean at its
		// adapter position: the image must be GONE exactly when the bean's pic is empty.
		for (int i = 0; i < list.getChildCount() - 1; i++) {
			NewsBean news = (NewsBean) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
			assertEquals(news.getPic().isEmpty(), list.getChildAt(i).findViewById(R.id.news_item_img_content).getVisibility() == View.GONE);
		}
	}

	@Test
	public void thumbnailArrivingAfterItsRowIsRecycledStaysOff() throws Exception {
		AppTestSupport.setUpApp();
		// A bare Activity supplies the context and a parent ListView, so the adapters can be
		// tested without MainActivity.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView parent = new ListView(activity);
		String item = "{\"title\":\"t\",\"dateline\":\"0\",\"pic\":\"portal/201405/20/btc.png\",\"type\":2}";
		Gson gson = new Gson();

		HeldImages images = new HeldImages(activity);
		NewsListAdapter news = new NewsListAdapter(activity, images, null);
		// Both beans carry the same pic, so each getView issues its own image request to
		// HeldImages.
		news.mergeItem(3, new ArrayList<NewsBean>(List.of(gson.fromJson(item, NewsBean.class), gson.fromJson(item, NewsBean.class))));
		// Row 0 is created, which issues request 0. Its view is then passed back as convertView
		// for item 1, which issues request 1.
		View row = news.getView(1, news.getView(0, null, parent), parent);
		// Request 0 is answered after the view was rebound. Its bitmap must not appear in a row
		// that now shows item 1.
		assertNotSame(images.answer(0), shown(row, R.id.news_item_img_content));

		// A fresh HeldImages makes request numbering start again at 0 for the analysis adapter.
		images = new HeldImages(activity);
		AnalyseListAdapter analyses = new AnalyseListAdapter(activity, images, null);
		analyses.mergeItem(3, new ArrayList<AnalyseBean>(List.of(gson.fromJson(item, AnalyseBean.class), gson.fromJson(item, AnalyseBean.class))));
		row = analyses.getView(1, analyses.getView(0, null, parent), parent);
		assertNotSame(images.answer(0), shown(row, R.id.analyse_item_img_content));
	}

	@Test
	public void newsDetailShowsTitleAndContent() throws Exception {
		AppTestSupport.setUpApp();
		NewsBean news = new Gson().fromJson("{\"aid\":\"1099\",\"title\":\"莱特币全网算力创新高\",\"dateline\":\"1400000000\","
				+ "\"pic\":\"\",\"url\":\"http://www.coinnews.example/article-1099-1.html\"}", NewsBean.class);
		var controller = Robolectric.buildActivity(NewsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class).putExtra("news", news)).setup();
		NewsActivity activity = controller.get();
		assertEquals("新闻", ((TextView) activity.findViewById(R.id.actionbar_news_title)).getText());
		WebView web = (WebView) activity.findViewById(R.id.news_web_view);
		// The fixed phrase is in the page only once the server's article body has been merged in.
		// The title check that follows cannot pass on a half-built page.
		AppTestSupport.waitFor(() -> page(web).contains("详细报道"));
		assertTrue(page(web).contains("<h1 class=\"title\">莱特币全网算力创新高</h1>"));
		activity.findViewById(R.id.actionbar_news_layout_share).performClick();
		// The share button starts a chooser; the actual send intent travels inside it as
		// EXTRA_INTENT.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text must contain the title immediately followed by the URL.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("莱特币全网算力创新高" + news.getUrl()));
		activity.findViewById(R.id.actionbar_news_layout_back).performClick();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
	}

	@Test
	public void analysesListOpensAnalysis() throws Exception {
		var controller = startMain();
		MainActivity activity = controller.get();
		activity.findViewById(R.id.info_layout_index_right).performClick();
		ListView list = (ListView) activity.findViewById(R.id.analyse_list);
		// Waits until 12 rows exist and more than two children are laid out, so child 1 has been
		// bound to an analysis.
		AppTestSupport.waitFor(() -> list.getCount() == 12 && list.getChildCount() > 2);
		ImageView thumb = (ImageView) list.getChildAt(1).findViewById(R.id.analyse_item_img_content);
		AppTestSupport.waitFor(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 32);
		list.getChildAt(1).performClick();
		// The intent the list click started is used to build the detail activity, so its extras
		// come from the tapped row.
		var detail = Robolectric.buildActivity(AnalyseActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		assertEquals("分析", ((TextView) detail.get().findViewById(R.id.actionbar_news_title)).getText());
		WebView web = (WebView) detail.get().findViewById(R.id.news_web_view);
		AppTestSupport.waitFor(() -> page(web).contains("<p>BTC日线分析：支撑位3400元，仅供参考"));
		detail.pause().stop().destroy();
		controller.pause().stop().destroy();
	}
}
