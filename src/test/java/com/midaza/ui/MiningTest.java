/*
 * Drives the mining tab of MainActivity and the mining calculator screens under Robolectric, with
 * AppTestSupport.setUpApp preparing the app and its stub server first. The tab tests click the
 * third tab, idle the main looper and then poll with AppTestSupport.waitFor until the two data
 * sets arrive or fail; type 3 is shown as BTC and type 4 as LTC. The calculator tests load one set
 * through the LoadManager singleton and pass it to MineCalActivity in the "mine" extra. They then
 * fill the six inputs, pick dates through the dialog, build CalResultActivity from the intent it
 * started and compare its texts with sums computed in the test. The fill, pick, result, text and
 * num helpers carry those shared steps.
 */
package com.midaza.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.midaza.AppTestSupport;
import com.midaza.data.ItemBean.MineBean;
import com.midaza.data.net.DataLoader;
import com.midaza.data.net.LoadManager;
import com.midaza.ui.activities.CalResultActivity;
import com.midaza.ui.activities.MainActivity;
import com.midaza.ui.activities.MineCalActivity;
import com.synovo.android.R;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mining tab and the mining calculator, against the stub server's mine.json. */
@RunWith(RobolectricTestRunner.class)
public class MiningTest {

	/**
	 * Happy path: the data texts fill asynchronously, so the assertions wait for the completion
	 * toast first. A second refresh restarts the animation, and the test waits for it to clear
	 * before clicking the LTC card, which must start MineCalActivity with the LTC set (type 4,
	 * price 62.5) in the "mine" extra.
	 */
	@Test
	public void miningTabShowsBothSetsAndOpensCalculator() throws Exception {
		AppTestSupport.setUpApp();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Activity a = c.get();
		a.findViewById(R.id.main_layout_tab_third).performClick();
		// Runs the work posted by the tab click before the mining views are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		View refresh = a.findViewById(R.id.mining_layout_refresh);
		AppTestSupport.waitFor(() -> ShadowToast.showedToast("数据加载完成"));
		// Once loading has ended, the refresh view carries no animation.
		assertNull(refresh.getAnimation());
		assertTrue(text(a, R.id.mining_text_btc_update_time).startsWith("数据更新时间"));
		assertEquals("45690000000", text(a, R.id.mining_text_btc_total_amount));
		assertEquals("306420", text(a, R.id.mining_text_btc_block_amount));
		assertEquals("112PH/s", text(a, R.id.mining_text_btc_cal_ability));
		assertEquals("9分24秒", text(a, R.id.mining_text_btc_block_time));
		assertEquals("11756551916", text(a, R.id.mining_text_btc_difficulty));
		assertEquals("(12850000000)", text(a, R.id.mining_text_btc_next_diff_block));
		assertEquals("9.30%", text(a, R.id.mining_text_btc_next_diff_percent));
		assertTrue(text(a, R.id.mining_text_ltc_update_time).startsWith("数据更新时间"));
		assertEquals("340GH/s", text(a, R.id.mining_text_ltc_cal_ability));
		assertEquals("(5230)", text(a, R.id.mining_text_ltc_next_diff_block));

		// The click sets the spinning animation at once, and it is cleared again when loading
		// ends.
		refresh.performClick();
		assertNotNull(refresh.getAnimation());
		AppTestSupport.waitFor(() -> refresh.getAnimation() == null);
		a.findViewById(R.id.mining_layout_cal_LTC).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MineCalActivity.class.getName(), next.getComponent().getClassName());
		MineBean bean = next.getParcelableExtra("mine");
		assertEquals(4, bean.getType());
		assertEquals(62.5f, bean.getPrice(), 0f);
		c.pause().stop().destroy();
	}

	/** Both requests fail (proxy pointed at a closed port): the spinner stops, the calculator buttons toast. */
	@Test
	public void failedSetsStopSpinnerAndCalculatorToasts() throws Exception {
		AppTestSupport.setUpApp();
		// Keeps the original proxy port so the finally block can restore it, because system
		// properties last for the whole JVM and would affect later tests.
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 gets a free port from the OS, and closing the socket at once leaves that
		// port with no listener, so every request sent through the proxy at that port fails to
		// connect.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
			Activity a = c.get();
			a.findViewById(R.id.main_layout_tab_third).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			View refresh = a.findViewById(R.id.mining_layout_refresh);
			// With both loads failed, the cleared refresh animation is the only sign that loading
			// has ended.
			AppTestSupport.waitFor(() -> refresh.getAnimation() == null);
			// No set was stored, so each calculator card shows a toast instead of starting
			// MineCalActivity, which the null next-started activity below confirms.
			a.findViewById(R.id.mining_layout_cal_BTC).performClick();
			assertEquals("BTC数据加载失败", ShadowToast.getTextOfLatestToast());
			a.findViewById(R.id.mining_layout_cal_LTC).performClick();
			assertEquals("LTC数据加载失败", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(a).getNextStartedActivity());
			// The BTC update time keeps its placeholder because no data was ever bound to it.
			assertEquals("Loading...", text(a, R.id.mining_text_btc_update_time));
			c.pause().stop().destroy();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** One set fails after the other arrived: the spinner stops and the toast names the set that arrived. */
	@Test
	public void setFailingAfterTheOtherEndsRefresh() throws Exception {
		AppTestSupport.setUpApp();
		// One-element arrays let the anonymous LoadManager read a failing type that changes later
		// and hand its captured error listener back, since captured locals must be effectively
		// final.
		final int[] failing = { 4 };
		final LoadManager.OnActionErrorListener[] held = new LoadManager.OnActionErrorListener[1];
		// Swaps the private static mLoadManager field for the subclass below by reflection; the
		// test relies on the mining tab loading through this replacement.
		Field instance = LoadManager.class.getDeclaredField("mLoadManager");
		instance.setAccessible(true);
		instance.set(null, new LoadManager(RuntimeEnvironment.getApplication()) {
			@Override
			public void getMineData(int type, OnActionSuccessListener<DataLoader.ResultHolder> success,
					OnActionErrorListener error) {
				// The failing type's request is never sent. Its error listener is kept instead, so
				// the test decides when that set fails, after the other set has already arrived.
				if (type == failing[0]) {
					held[0] = error;
				} else {
					super.getMineData(type, success, error);
				}
			}
		});
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Activity a = c.get();
		a.findViewById(R.id.main_layout_tab_third).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View refresh = a.findViewById(R.id.mining_layout_refresh);
		// The BTC update time shows that the type 3 set arrived while type 4 is still pending.
		AppTestSupport.waitFor(() -> text(a, R.id.mining_text_btc_update_time).startsWith("数据更新时间"));
		// Clears earlier toasts so the latest toast can only come from the error callback.
		ShadowToast.reset();
		// Fires the held LTC error with code 404; the refresh must stop and the toast must name
		// BTC, the set that did load.
		held[0].onError(404);
		assertNull(refresh.getAnimation());
		assertEquals("BTC加载成功", ShadowToast.getTextOfLatestToast());

		// Swaps roles for the next refresh: type 3 (BTC) is now held and the LTC set loads, and
		// the refresh click overwrites held[0] with the new listener.
		failing[0] = 3;
		refresh.performClick();
		AppTestSupport.waitFor(() -> text(a, R.id.mining_text_ltc_update_time).startsWith("数据更新时间"));
		held[0].onError(404);
		assertNull(refresh.getAnimation());
		assertEquals("LTC数据加载成功", ShadowToast.getTextOfLatestToast());
		c.pause().stop().destroy();
	}

	/** BTC, CNY, 1000 GH/s, 10000 device, 1000 W at 0.5/kWh, growth 0, 30 days, against a hand computation. */
	@Test
	public void calculatorResultMatchesHandComputation() throws Exception {
		// Pins the default zone to UTC for the date and result texts, and restores it in finally
		// because the default zone is shared by every test in the JVM.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			// Type 3 is the BTC set. The screen opens with GH/s and CNY selected and with the
			// set's price, difficulty cycle and percent already filled in.
			ActivityController<MineCalActivity> c = calculator(3);
			MineCalActivity a = c.get();
			assertTrue(a.findViewById(R.id.mine_cal_text_cal_speed_g).isSelected());
			assertTrue(a.findViewById(R.id.mine_cal_text_cost_cny).isSelected());
			assertEquals("1BTC = 3520.0", text(a, R.id.cal_text_currency));
			assertEquals("11.0", text(a, R.id.cal_text_diff_cycle));
			assertEquals("9.30", text(a, R.id.cal_text_diff_percent));
			// Inputs are 1000 GH/s, a device cost of 10000, 1000 W, 0.5 per kWh, a cycle of 11 and
			// growth of 0.
			fill(a, "1000", "10000", "1000", "0.5", "11", "0");
			pickEnd(a, 30);
			a.findViewById(R.id.cal_but_cal).performClick();
			ActivityController<CalResultActivity> rc = result(a);
			Activity r = rc.get();
			// blocks of 25 coins; one block takes difficulty * 2^32 / (1000 * 10^9) seconds
			double coins = 25 * 86400 / (11756551916.0 * 4294967296.0 / 1e12);
			// Worked numbers: difficulty × 2^32 / 10^12 ≈ 5.0494e7 seconds per block, so coins ≈
			// 2,160,000 / 5.0494e7 ≈ 0.04278 BTC a day, worth about 150.6 at 3520. Running 1000 W
			// for 24 hours uses 24 kWh, which costs 12 at 0.5, so net ≈ 138.6.
			double net = coins * 3520 - 0.5 * 1 * 24;
			assertEquals(coins, num(text(r, R.id.cal_result_text_coin_per_day), "BTC"), 1e-6);
			assertEquals(net, num(text(r, R.id.cal_result_text_income_per_day), "￥"), 0.01);
			// end picked 30 days ahead, counted a moment later from now and truncated: 29 whole days
			assertEquals(29 * net, num(text(r, R.id.cal_result_text_end_income), "￥"), 0.01);
			// The per-G figures divide by the 1000 GH/s: 10000 / 1000 gives 10.000, and the
			// electricity text matches 1000 × 0.5 / 1000 = 0.5.
			assertEquals("￥10.000/G", text(r, R.id.cal_result_text_calcu_cost));
			assertEquals("￥0.500000/G", text(r, R.id.cal_result_text_elec_cost));
			// Payback is the number of days, rounded up, that net income needs to cover the device
			// cost: ceil(10000 / 138.6) = ceil(72.2) = 73 days at zero growth.
			assertEquals((int) Math.ceil(10000 / net) + "天", text(r, R.id.cal_result_text_payback));
			assertTrue(text(r, R.id.cal_result_text_time).contains(" ~ "));
			rc.pause().stop().destroy();
			c.pause().stop().destroy();
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void inputChecksToast() throws Exception {
		ActivityController<MineCalActivity> c = calculator(3);
		MineCalActivity a = c.get();
		View cal = a.findViewById(R.id.cal_but_cal);
		// With no end date picked, the calculation is refused with the start-before-end toast, and
		// an end two days in the past is refused the same way.
		cal.performClick();
		assertEquals("起始时间必须早于截止时间", ShadowToast.getTextOfLatestToast());
		pickEnd(a, -2);
		ShadowToast.reset();
		cal.performClick();
		assertEquals("起始时间必须早于截止时间", ShadowToast.getTextOfLatestToast());
		pickEnd(a, 10);
		String[] inputs = { "100", "2000", "800", "0.6", "11", "5" };
		String[] toasts = { "请输入正确的算力", "请输入正确的设备价格", "请输入正确的设备功率", "请输入正确的电价", "请输入正确的周期",
				"请输入正确的难度增长" };
		// Round i fills only the first i fields and leaves the rest empty, so the toast must name
		// field i. This fixes the order of the checks: hash rate, device price, power, electricity
		// price, cycle, growth.
		for (int i = 0; i < inputs.length; i++) {
			String[] given = { "", "", "", "", "", "" };
			System.arraycopy(inputs, 0, given, 0, i);
			fill(a, given);
			cal.performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		// a zero hash rate or cycle, or a growth of -100%, would divide by zero on the result screen
		fill(a, "0", "2000", "800", "0.6", "11", "5");
		cal.performClick();
		assertEquals(toasts[0], ShadowToast.getTextOfLatestToast());
		fill(a, "100", "2000", "800", "0.6", "0", "5");
		cal.performClick();
		assertEquals(toasts[4], ShadowToast.getTextOfLatestToast());
		fill(a, "100", "2000", "800", "0.6", "11", "-100");
		cal.performClick();
		assertEquals(toasts[5], ShadowToast.getTextOfLatestToast());
		// None of the refused clicks may start the result screen.
		assertNull(shadowOf(a).getNextStartedActivity());
		c.pause().stop().destroy();
	}

	/** A picker confirmed unmoved keeps today; picking the start date keeps the chosen end date. */
	@Test
	public void datePickersKeepConfirmedDates() throws Exception {
		ActivityController<MineCalActivity> c = calculator(3);
		MineCalActivity a = c.get();
		pickEnd(a, 10);
		// Reopening the end picker and confirming without moving it sets the end back to today,
		// the same text as the start date, so the earlier pick is not kept.
		a.findViewById(R.id.cal_text_end).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_but_ok).performClick();
		assertEquals(text(a, R.id.cal_text_arrival), text(a, R.id.cal_text_end));
		pickEnd(a, 10);
		// Start 3 days ahead and end 10 days ahead must give 7 days. The millisecond span is
		// divided by 86,400,000 and rounded, so a part-day difference between the two stored times
		// does not change the count.
		pick(a, R.id.cal_text_arrival, 3);
		fill(a, "1000", "10000", "1000", "0.5", "11", "0");
		a.findViewById(R.id.cal_but_cal).performClick();
		MineBean bean = shadowOf(a).getNextStartedActivity().getParcelableExtra("mine");
		assertEquals(7, Math.round((bean.getEndTime() - bean.getStartTime()) / 86400000.0));
		c.pause().stop().destroy();
	}

	/**
	 * Payback days with the BTC set (next change in 5 days), cycle 5, R the first day's coin income:
	 * doubling difficulty with 1% of R electricity a day peaks at about 9.6 R around day 35 and falls
	 * to about 0 R by day 999, so a cost of 8 R pays back on day 13; without electricity a cost of
	 * 9.95 R pays back on day 39, beyond four times its first-day estimate of 9; difficulty falling
	 * 20% a cycle pays a cost of 20.5 R back on day 16, before that estimate of 20.
	 */
	@Test
	public void paybackIsSearchedUpToDay999() throws Exception {
		ActivityController<MineCalActivity> c = calculator(3);
		MineCalActivity a = c.get();
		pickEnd(a, 30);
		// r is the first day's coin income in CNY, about 0.04278 × 3520 ≈ 150.6, and all three
		// cases are scaled by it.
		double r = 25 * 86400 / (11756551916.0 * 4294967296.0 / 1e12) * 3520;
		// Each row holds the device cost in units of r, the power in W, the electricity price per
		// kWh, the growth percent per cycle and the expected payback day. In the first row, 1000 W
		// for 24 hours at 0.01 r / 24 per kWh costs 0.01 r a day.
		double[][] cases = { { 8, 1000, 0.01 * r / 24, 100, 13 }, { 9.95, 0, 0, 100, 39 }, { 20.5, 0, 0, -20, 16 } };
		for (double[] k : cases) {
			// A 1000 GH/s hash rate makes the first day's coin income exactly r.
			fill(a, "1000", String.valueOf(k[0] * r), String.valueOf(k[1]), String.valueOf(k[2]), "5", String.valueOf(k[3]));
			a.findViewById(R.id.cal_but_cal).performClick();
			ActivityController<CalResultActivity> rc = result(a);
			assertEquals((int) k[4] + "天", text(rc.get(), R.id.cal_result_text_payback));
			rc.pause().stop().destroy();
		}
		c.pause().stop().destroy();
	}

	@Test
	public void mhInputIsDividedBy1000() throws Exception {
		ActivityController<MineCalActivity> c = calculator(4);
		MineCalActivity a = c.get();
		// Type 4 (LTC) opens with MH/s selected, so "500" is sent in the bean as 0.5. After
		// switching to GH/s, the same text is sent as 500.
		assertTrue(a.findViewById(R.id.mine_cal_text_cal_speed_m).isSelected());
		assertEquals("1LTC = 62.5", text(a, R.id.cal_text_currency));
		fill(a, "500", "100", "100", "0.5", "2.5", "7.37");
		pickEnd(a, 10);
		a.findViewById(R.id.cal_but_cal).performClick();
		assertEquals(0.5f, ((MineBean) shadowOf(a).getNextStartedActivity().getParcelableExtra("mine")).getCalability(), 0f);
		a.findViewById(R.id.mine_cal_text_cal_speed_g).performClick();
		assertTrue(a.findViewById(R.id.mine_cal_text_cal_speed_g).isSelected());
		a.findViewById(R.id.cal_but_cal).performClick();
		assertEquals(500f, ((MineBean) shadowOf(a).getNextStartedActivity().getParcelableExtra("mine")).getCalability(), 0f);
		c.pause().stop().destroy();
	}

	@Test
	public void usdUnitDividesPriceByCurrencyRate() throws Exception {
		ActivityController<MineCalActivity> c = calculator(3);
		MineCalActivity a = c.get();
		// Clicking the USD currency also selects the USD cost unit, clears CNY and changes the
		// electricity unit label. The coin price shown becomes 3520 / 6.15 ≈ 572.36.
		a.findViewById(R.id.mine_cal_text_currency_usd).performClick();
		assertTrue(a.findViewById(R.id.mine_cal_text_cost_usd).isSelected());
		assertTrue(!a.findViewById(R.id.mine_cal_text_currency_cny).isSelected());
		assertEquals("美元/度", text(a, R.id.cal_text_elec_unit));
		assertEquals(3520 / 6.15, num(text(a, R.id.cal_text_currency), "1BTC = "), 0.01);
		fill(a, "1000", "10000", "1000", "0.1", "11", "0");
		pickEnd(a, 30);
		a.findViewById(R.id.cal_but_cal).performClick();
		ActivityController<CalResultActivity> rc = result(a);
		Activity r = rc.get();
		double coins = 25 * 86400 / (11756551916.0 * 4294967296.0 / 1e12);
		// Daily income in dollars uses the converted price: about 0.04278 × 572.36 − 0.1 × 24 ≈
		// 24.48 − 2.4 ≈ 22.08.
		assertEquals(coins * 3520 / 6.15 - 0.1 * 24, num(text(r, R.id.cal_result_text_income_per_day), "$"), 0.01);
		rc.pause().stop().destroy();
		c.pause().stop().destroy();
	}

	/** Loads the data set from the server as MiningFragment does and opens the calculator with it. */
	private static ActivityController<MineCalActivity> calculator(int type) throws Exception {
		AppTestSupport.setUpApp();
		final MineBean[] bean = new MineBean[1];
		// The error listener ignores failures, so only a successful load ends the wait below.
		LoadManager.getInstance(RuntimeEnvironment.getApplication()).getMineData(type,
				t -> bean[0] = (MineBean) t.getResult(), code -> {
				});
		AppTestSupport.waitFor(() -> bean[0] != null);
		// The bean is passed in the "mine" extra, the same key the mining tab's card click uses.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineCalActivity.class).putExtra("mine", bean[0]);
		return Robolectric.buildActivity(MineCalActivity.class, intent).setup();
	}

	/** Hash rate, device cost, power, electricity price, cycle, growth percent. */
	private static void fill(Activity a, String... values) {
		// Needs at least six values, in the order of these ids. The cycle and growth views are
		// prefilled from the data set, and an empty string clears a field.
		int[] ids = { R.id.cal_edit_calability, R.id.cal_edit_device_cost, R.id.cal_edit_power,
				R.id.cal_edit_elec_cost, R.id.cal_text_diff_cycle, R.id.cal_text_diff_percent };
		for (int i = 0; i < ids.length; i++) {
			((TextView) a.findViewById(ids[i])).setText(values[i]);
		}
	}

	/** Opens the end date picker, moves it by the given days from today and confirms. */
	private static void pickEnd(Activity a, int days) {
		pick(a, R.id.cal_text_end, days);
	}

	/** Opens the date picker of the given view, moves it by the given days from today and confirms. */
	private static void pick(Activity a, int id, int days) {
		a.findViewById(id).performClick();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		// The target date is counted from now in the default zone. DatePicker takes the same
		// zero-based month that Calendar returns, so no conversion is needed.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		((DatePicker) d.findViewById(R.id.dialog_date_picker)).updateDate(day.get(Calendar.YEAR),
				day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		// The date is only applied to the screen when the dialog's OK button is clicked.
		d.findViewById(R.id.dialog_but_ok).performClick();
	}

	private static ActivityController<CalResultActivity> result(Activity a) {
		// Takes the intent the calculator started, checks that it targets CalResultActivity and
		// builds that screen from the same intent, so the result screen sees the bean exactly as
		// it was sent.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CalResultActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(CalResultActivity.class, next).setup();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Removes every occurrence of the unit and parses what is left; for example "0.04278BTC" with
	 * "BTC" gives 0.04278. Any other leftover characters make parseDouble throw.
	 */
	private static double num(String text, String unit) {
		return Double.parseDouble(text.replace(unit, ""));
	}
}
