/*
 * Starts MainActivity with no extras and checks that it opens on the first tab with the "info"
 * fragment and loads the first news page into the list. It then checks that fragments are swapped
 * by tag when the fourth tab and then the first tab are clicked.
 */
package com.midaza.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.midaza.AppTestSupport;
import com.midaza.data.ItemBean.NewsBean;
import com.synovo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsOnInfoTabWithNewsAndSwitchesTabs() throws Exception {
		AppTestSupport.setUpApp();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		Fragment info = activity.getSupportFragmentManager().findFragmentByTag("info");
		assertTrue(info.isVisible());
		assertTrue(activity.findViewById(R.id.main_layout_tab_first).isSelected());

		final ListView news = (ListView) activity.findViewById(R.id.news_list);
		// Waits for the server page to fill the adapter; more than three items shows that the rows
		// have arrived.
		AppTestSupport.waitFor(() -> news.getAdapter().getCount() > 3);
		// The first page from the server: a carousel bean made of items 0 to 5, then the rest as rows.
		NewsBean header = (NewsBean) news.getAdapter().getItem(news.getHeaderViewsCount());
		assertEquals(3, header.getType());

		activity.findViewById(R.id.main_layout_tab_forth).performClick();
		// The "setting" fragment is created on the first click, so the test waits for its tag
		// before checking visibility.
		AppTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("setting") != null);
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("setting").isVisible());
		assertFalse(info.isVisible());
		assertTrue(activity.findViewById(R.id.main_layout_tab_forth).isSelected());
		assertFalse(activity.findViewById(R.id.main_layout_tab_first).isSelected());

		// Back to the first tab: the fragment added once is shown again.
		activity.findViewById(R.id.main_layout_tab_first).performClick();
		// The same info instance is checked again, so it must have been hidden and shown rather
		// than replaced.
		AppTestSupport.waitFor(() -> info.isVisible());
		assertTrue(activity.findViewById(R.id.main_layout_tab_first).isSelected());
		controller.pause().stop().destroy();
	}
}
