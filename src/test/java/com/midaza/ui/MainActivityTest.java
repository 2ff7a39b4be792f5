/*
 * Robolectric tests for how MainActivity reacts to its launch intent and to lifecycle events, plus
 * the share button of ArticleActivity. The "tab", LAUNCH_MODE and LAUNCH_EXTRA extras are sent
 * both at creation and through newIntent. The checks are on the selected bottom tab and on the
 * next activity started. Other tests cover the broadcast that starts push, which the push
 * preference controls, the fragments left after recreation, and the two-press back exit.
 */
package com.midaza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.midaza.AppTestSupport;
import com.midaza.data.ItemBean.ArticleBean;
import com.midaza.data.ItemBean.NewsBean;
import com.midaza.ui.activities.ArticleActivity;
import com.midaza.ui.activities.MainActivity;
import com.midaza.ui.activities.NewsActivity;
import com.midaza.ui.fragments.InfoFragment;
import com.midaza.util.SharedPreferenceManager;
import com.synovo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's extras (tab, launch_mode, back key, start-push broadcast) and the article share button. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Action of the broadcast that the activity sends when push is enabled; compared against every
	 * broadcast the shadow application recorded.
	 */
	private static final String START_PUSH = "com.midaza.synovo.action.startPush";

	private static ArticleBean article() {
		// The blogid and URL are checked later: 3100 in the launch test, and the URL in the share
		// text.
		return new Gson().fromJson("{\"blogid\":\"3100\",\"uid\":\"1021\",\"username\":\"王\",\"subject\":\"矿机\","
				+ "\"dateline\":\"1400000000\",\"url\":\"http://www.coinnews.example/blog-1021-3100.html\"}", ArticleBean.class);
	}

	private static boolean startPushSent() {
		// Looks at every broadcast sent so far in this test's sandbox, not only the latest one.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> START_PUSH.equals(i.getAction()));
	}

	@Test
	public void extrasSelectTabAndOpenNewsOrArticle() throws Exception {
		AppTestSupport.setUpApp();
		NewsBean news = new Gson().fromJson("{\"aid\":\"7\",\"title\":\"比特币\"}", NewsBean.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("tab", 2).putExtra(MainActivity.LAUNCH_MODE, MainActivity.LAUNCH_MODE_NEWS)
				.putExtra(MainActivity.LAUNCH_EXTRA, news);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		MainActivity activity = controller.get();
		// Tab extras count from zero: "tab" 2 selects the third tab, and 3 later selects the
		// fourth.
		assertTrue(activity.findViewById(R.id.main_layout_tab_third).isSelected());
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("比特币", ((NewsBean) opened.getParcelableExtra("news")).getTitle());
		assertTrue("push is on by default", startPushSent());

		// A new intent to the running (singleTask) instance is handled the same way.
		controller.newIntent(new Intent().putExtra("tab", 3)
				.putExtra(MainActivity.LAUNCH_MODE, MainActivity.LAUNCH_MODE_ARTICLE)
				.putExtra(MainActivity.LAUNCH_EXTRA, article()));
		assertTrue(activity.findViewById(R.id.main_layout_tab_forth).isSelected());
		opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("3100", ((ArticleBean) opened.getParcelableExtra("article")).getBlogid());
		controller.pause().stop().destroy();
	}

	@Test
	public void recreationReusesTheRestoredTabFragments() throws Exception {
		AppTestSupport.setUpApp();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().findViewById(R.id.main_layout_tab_second).performClick();
		// Lets the pending fragment transaction for the tab switch commit before the state is
		// saved.
		shadowOf(Looper.getMainLooper()).idle();
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		MainActivity activity = controller.get();
		int tabs = 0;
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment != null) {
				tabs++;
				// Only the InfoFragment may be visible, and every other fragment must be hidden,
				// even though the second tab was picked before recreation.
				assertEquals(fragment instanceof InfoFragment, !fragment.isHidden());
			}
		}
		// Exactly two non-null fragments show that restored fragments were reused rather than
		// added again.
		assertEquals("info and market, each once", 2, tabs);
		assertTrue(activity.findViewById(R.id.main_layout_tab_first).isSelected());
		controller.pause().stop().destroy();
	}

	@Test
	public void backTwiceFinishesAndNoPushBroadcastWhenOff() throws Exception {
		AppTestSupport.setUpApp();
		// The preference is cleared before the activity is built, since the broadcast decision is
		// made at startup.
		SharedPreferenceManager.putPushEnable(RuntimeEnvironment.getApplication(), false);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		assertFalse(startPushSent());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed and only shows the hint toast. A second press made
		// without advancing the clock then finishes the activity.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次返回键退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
	}

	@Test
	public void shareOpensChooserWithArticleTitleAndUrl() throws Exception {
		AppTestSupport.setUpApp();
		ArticleBean bean = article();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("article", bean);
		ActivityController<ArticleActivity> controller = Robolectric.buildActivity(ArticleActivity.class, intent).setup();
		ArticleActivity activity = controller.get();
		activity.findViewById(R.id.actionbar_news_layout_share).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an ACTION_SEND intent; the subject and URL are checked in its text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("矿机") && text.contains(bean.getUrl()));
		controller.pause().stop().destroy();
	}
}
