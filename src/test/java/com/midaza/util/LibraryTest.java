/*
 * Robolectric tests for app helpers that no screen calls yet. The first test covers the preference
 * getters and putters and the foreground tracking in Shared. The second covers LoadManager:
 * building URLs, fetching images through the cache, reporting a 404 and cancelling requests by
 * tag. The third covers MarketListLayout, which builds and trims its rows from the saved stock
 * list. The beans helper builds the MarketBean lists that the first and third tests save.
 */
package com.midaza.util;

import static com.midaza.util.SharedPreferenceManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.midaza.AppTestSupport;
import com.midaza.data.ItemBean.MarketBean;
import com.midaza.data.cache.ImageCacheManager;
import com.midaza.data.net.LoadManager;
import com.midaza.ui.views.MarketItemLayout;
import com.midaza.ui.views.MarketListLayout;
import com.midaza.ui.views.MarketListScroll;
import com.synovo.android.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Library calls that nothing in the app calls yet. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	@Test
	public void preferencePairsRoundTripAndShared() {
		Context c = RuntimeEnvironment.getApplication();
		// The asserted defaults are true, false, false, 1 and 0 for these five keys, and they hold
		// only while nothing in this test has written those keys yet.
		assertTrue(getFirstTime(c));
		// putFirstTime is the only putter here whose return value is checked, and it is expected
		// to report true.
		assertTrue(putFirstTime(c, false));
		assertFalse(getFirstTime(c));
		assertFalse(getActivityRunning(c));
		putActivityRunning(c, true);
		assertTrue(getActivityRunning(c));
		assertFalse(getPushNofityAlong(c));
		putPushNofityAlong(c, true);
		assertTrue(getPushNofityAlong(c));
		assertEquals(1, getPushFrequent(c));
		putPushFrequent(c, 5);
		assertEquals(5, getPushFrequent(c));
		assertEquals(0, getPushLastTime(c));
		putPushLastTime(c, 11L);
		putWidgetNewsRefreshLastTime(c, 22L);
		putWidgetMarketRefreshLastTime(c, 33L);
		assertEquals(11L, getPushLastTime(c));
		assertEquals(22L, getWidgetNewsRefreshLastTime(c));
		assertEquals(33L, getWidgetMarketRefreshLastTime(c));
		// The widget's "market" key and the "market" file of the stock list stay apart.
		saveStockList(c, beans("BTCCNY"));
		assertEquals(33L, getWidgetMarketRefreshLastTime(c));
		// Reads back the list saved just above, and the first bean keeps its stock code through
		// the save.
		assertEquals("BTCCNY", getStockList(c, false).get(0).getStockCode());

		Activity first = Robolectric.buildActivity(Activity.class).get();
		Activity second = Robolectric.buildActivity(Activity.class).get();
		// After this call only the activity that was passed in reports coming from the background,
		// and another activity does not.
		Shared.setForeground(first);
		assertTrue(Shared.isComingFromBackround(first));
		assertFalse(Shared.isComingFromBackround(second));
	}

	@Test
	public void imagesUrlsAndCancelledRequests() throws Exception {
		AppTestSupport.setUpApp();
		// The cache manager is held in a static field, so it is set to null by reflection; without
		// this a bitmap from an earlier test could make the first fetch below report isLocal.
		Field cache = ImageCacheManager.class.getDeclaredField("mImageCacheManager");
		cache.setAccessible(true);
		cache.set(null, null); // no bitmap kept from an earlier test
		String head = "http://coinnews.example/data/attachment/";
		// A relative path gets the attachment head, and true also adds ".thumb.jpg":
		// "avatar/1021.png" becomes head + "avatar/1021.png.thumb.jpg". A full http URL and
		// "ab.png" come back unchanged even with true.
		assertEquals(head + "portal/201405/20/btc.png", LoadManager.parseUrl("portal/201405/20/btc.png", false));
		assertEquals(head + "avatar/1021.png.thumb.jpg", LoadManager.parseUrl("avatar/1021.png", true));
		assertEquals("http://x.example/a.png", LoadManager.parseUrl("http://x.example/a.png", true));
		assertEquals("ab.png", LoadManager.parseUrl("ab.png", true));

		LoadManager loadManager = LoadManager.getInstance(RuntimeEnvironment.getApplication());
		String url = LoadManager.parseUrl("portal/201405/21/mine.png", false);
		// The listeners are lambdas and can only capture effectively final locals, so their
		// results go into these one-element arrays.
		ImgHolder[] got = new ImgHolder[2];
		int[] error = {0};
		loadManager.getImage(url, r -> got[0] = r, e -> error[0] = e);
		// The first fetch completes on another thread, so the test waits until the listener has
		// filled got[0].
		AppTestSupport.waitFor(() -> got[0] != null);
		assertNotNull(got[0].getContentBitmap());
		assertFalse(got[0].isLocal());
		loadManager.getImage(url, r -> got[1] = r, e -> error[0] = e);
		// There is no waitFor here, so got[1] must already be set by the time getImage returns.
		assertTrue("second call served at once from the cache", got[1].isLocal());
		// The error listener receives the HTTP status, which must be 404 for a path the server
		// does not have.
		loadManager.getImage(LoadManager.parseUrl("portal/none.png", false), r -> got[0] = null, e -> error[0] = e);
		AppTestSupport.waitFor(() -> error[0] != 0);
		assertEquals(404, error[0]);

		// The listeners are null because these requests are only queued and then cancelled.
		StringRequest tagged = new StringRequest(url, null, null);
		StringRequest untagged = new StringRequest(url, null, null);
		loadManager.addToRequestQueue(tagged, "news");
		loadManager.addToRequestQueue(untagged, "");
		loadManager.cancelPendingRequests("news");
		assertTrue(tagged.isCanceled());
		assertFalse(untagged.isCanceled());
		// The request added with an empty tag is cancelled under "TAG_CHART", as the next assert
		// shows.
		loadManager.cancelPendingRequests("TAG_CHART");
		assertTrue(untagged.isCanceled());
	}

	@Test
	public void marketListLayoutInScrollLoadsSavedRows() {
		// setup() drives the activity to the resumed state so that the views get a live activity
		// context.
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		Activity activity = controller.get();
		MarketListScroll scroll = new MarketListScroll(activity);
		MarketListLayout list = new MarketListLayout(activity);
		scroll.addView(list);
		saveStockList(activity, beans("A", "B", "C"));
		list.loadData(); // no rows yet: one is inflated per saved bean
		assertEquals(3, list.getChildCount());
		// Rows follow the order of the saved list, so index 2 holds the third bean, "C".
		MarketItemLayout row = (MarketItemLayout) list.getChildAt(2);
		assertEquals("C", row.getMarketBean().getStockCode());
		// The row shows the bean's code in its stock-code text view as well as holding the bean.
		assertEquals("C", ((TextView) row.findViewById(R.id.market_item_text_stock_code)).getText().toString());

		saveStockList(activity, beans("D", "E"));
		list.loadData(); // one row too many: removed from the front
		assertEquals(2, list.getChildCount());
		// Three rows held A, B and C. After one row is removed, the two rows left show D and E, so
		// they are bound again to the new beans.
		assertEquals("E", ((MarketItemLayout) list.getChildAt(1)).getMarketBean().getStockCode());
		// Takes the activity through the rest of its lifecycle so the views are torn down with it.
		controller.pause().stop().destroy();
	}

	/**
	 * Each bean is of the normal type and has only its stock code set.
	 */
	private static ArrayList<MarketBean> beans(String... codes) {
		ArrayList<MarketBean> list = new ArrayList<>();
		for (String code : codes) {
			MarketBean bean = new MarketBean(MarketBean.MARKET_BEAN_TYPE_NORMAL);
			bean.setStockcode(code);
			list.add(bean);
		}
		return list;
	}
}
