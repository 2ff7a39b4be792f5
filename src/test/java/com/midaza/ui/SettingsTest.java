/*
 * Checks the settings tab of MainActivity: its three switches, the warning toasts shown when a
 * switch is turned off, and that switch states survive closing and reopening the activity. It also
 * covers the update check against the stub server and the about link. openSettings starts
 * MainActivity with the "tab" extra set to 3 and waits until the settings views exist.
 */
package com.midaza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.midaza.AppTestSupport;
import com.midaza.ui.activities.MainActivity;
import com.synovo.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The settings tab (SettingFragment) inside MainActivity, opened with the "tab" extra. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static ActivityController<MainActivity> openSettings() throws Exception {
		AppTestSupport.setUpApp();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", 3);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// Polls until the version text exists, because the settings fragment's views are not
		// assumed to be attached straight after setup.
		AppTestSupport.waitFor(() -> controller.get().findViewById(R.id.setting_text_version) != null);
		return controller;
	}

	private static boolean checked(MainActivity activity, int id) {
		return ((CheckBox) activity.findViewById(id)).isChecked();
	}

	@Test
	public void switchesFlipPersistAndWarnWhenTurnedOff() throws Exception {
		ActivityController<MainActivity> controller = openSettings();
		MainActivity activity = controller.get();
		// Defaults: push on, both widget refreshes off.
		assertTrue(checked(activity, R.id.setting_check_background_notify));
		assertFalse(checked(activity, R.id.setting_check_news_widget));
		// Each row click flips its checkbox. Turning push off shows a warning toast, and the count
		// taken next shows that turning the two widget switches on adds none.
		activity.findViewById(R.id.setting_layout_background).performClick();
		assertEquals("关闭后将无法在退出应用时进行数据更新和价格提醒", ShadowToast.getTextOfLatestToast());
		int toasts = ShadowToast.shownToastCount();
		activity.findViewById(R.id.setting_layout_refresh_news).performClick();
		activity.findViewById(R.id.setting_layout_refresh_market).performClick();
		assertEquals("turning on is silent", toasts, ShadowToast.shownToastCount());
		controller.pause().stop().destroy();

		// A new activity reads the switches back, so they must have been stored: push off and both
		// widgets on.
		controller = openSettings();
		activity = controller.get();
		assertFalse(checked(activity, R.id.setting_check_background_notify));
		assertTrue(checked(activity, R.id.setting_check_news_widget));
		assertTrue(checked(activity, R.id.setting_check_market_widget));
		activity.findViewById(R.id.setting_layout_refresh_market).performClick();
		assertFalse(checked(activity, R.id.setting_check_market_widget));
		assertEquals("关闭后将无法自动更新桌面控件的行情数据", ShadowToast.getTextOfLatestToast());
		controller.pause().stop().destroy();
	}

	@Test
	public void updateCheckAboutAndVersion() throws Exception {
		ActivityController<MainActivity> controller = openSettings();
		MainActivity activity = controller.get();
		assertEquals("V 1.0", ((TextView) activity.findViewById(R.id.setting_text_version)).getText().toString());

		activity.findViewById(R.id.setting_layout_check_update).performClick();
		assertEquals("正在检查更新", ShadowToast.getTextOfLatestToast());
		// The answer comes from the stub server, so the test polls for that toast instead of
		// reading the latest one.
		AppTestSupport.waitFor(() -> ShadowToast.showedToast("没有新版本"));

		activity.findViewById(R.id.setting_layout_about_us).performClick();
		Intent about = shadowOf(activity).getNextStartedActivity();
		// About opens a VIEW intent on a web page rather than another screen of the app.
		assertEquals(Intent.ACTION_VIEW, about.getAction());
		assertEquals("http://app-site.example/about.php", about.getDataString());
		controller.pause().stop().destroy();
	}
}
