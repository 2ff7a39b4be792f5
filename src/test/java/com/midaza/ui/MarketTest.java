/*
 * Robolectric tests for the market tab (MainActivity opened with "tab" 1 on an 800 dp tall screen)
 * and its custom row, list and width views. setUp clears static state that would otherwise carry
 * over between tests in one sandbox, then builds the activity; tearDown destroys it. Most tests
 * wait through firstDisplay for the 16 default markets before they act on the list. After that
 * they check the detail panel, price alerts, deleting and adding markets through
 * MarketSelectActivity, polling across stop and start, and recreation. The last few build
 * MarketListLayout, MarketListScroll and WidthLayout directly and feed them synthetic touches.
 */
package com.midaza.ui;

import static com.midaza.AppTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.midaza.AppTestSupport;
import com.midaza.data.ItemBean.MarketBean;
import com.midaza.ui.activities.ChartActivity;
import com.midaza.ui.activities.MainActivity;
import com.midaza.ui.activities.MarketSelectActivity;
import com.midaza.ui.adapters.MarketListAdapter;
import com.midaza.ui.fragments.MarketFragment;
import com.midaza.ui.fragments.MarketMainFragment;
import com.midaza.ui.views.MarketItemHScrollView;
import com.midaza.ui.views.MarketItemLayout;
import com.midaza.ui.views.MarketListLayout;
import com.midaza.ui.views.MarketListScroll;
import com.midaza.ui.views.WidthLayout;
import com.midaza.util.SharedPreferenceManager;
import com.midaza.util.Util;
import com.synovo.android.R;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The market tab and adding markets (MainActivity, "tab" 1) against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class MarketTest {
	/**
	 * Shared by setUp, the tests and tearDown; tearDown always destroys whatever this controller
	 * holds.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ListView list;
	private View root;

	@Before
	public void setUp() throws Exception {
		// The static fields are reset after app setup but before the activity is built, so the new
		// screen cannot see markets, scroll state or a bus left by an earlier test.
		AppTestSupport.setUpApp();
		// statics that outlive a test in the sandbox
		ReflectionHelpers.setStaticField(MarketMainFragment.class, "localBeans", null);
		ReflectionHelpers.setStaticField(MarketItemHScrollView.class, "isScrolling", false);
		// With the field null, the next EventBus.getDefault() call creates a fresh bus, so no
		// subscriber from an earlier activity is still registered.
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		controller = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("tab", 1)).setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.market_list);
		root = activity.getWindow().getDecorView();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	private MarketListAdapter adapter() {
		return (MarketListAdapter) list.getAdapter();
	}

	private View rowView(int row, int id) {
		return list.getChildAt(row).findViewById(id);
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private int background(View view) {
		// Compares by the resource id the background was inflated from, so tests can check against
		// R.drawable values.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private List<MarketBean> saved() {
		return SharedPreferenceManager.getStockList(activity, false);
	}

	private void firstDisplay() {
		// 16 beans in the adapter and more than three laid-out children mean rows 0 to 3 exist for
		// rowView.
		waitFor(() -> adapter().getCount() == 16 && list.getChildCount() > 3);
	}

	@Test
	public void firstDisplayInFixedOrderThenRefreshChangesDiffAndArrow() {
		firstDisplay();
		// The default markets in their fixed order. The adapter and the saved list must both
		// follow it, position by position.
		String[] codes = ("OKSPBTCCNY HBSPBTCCNY BCBTCCNY BEBTCUSD BSBTCUSD OKSPLTCCNY HBSPLTCCNY BCSPLTCCNY"
				+ " BELTCUSD BELTCBTC B3SPDOGCNY BRDOGECNY B3SPBTSXCNY B3SPBTSXBTC 51STSFSBTC M7STASICMINER").split(" ");
		for (int i = 0; i < codes.length; i++) {
			assertEquals(codes[i], adapter().getBeanAt(i).getStockCode());
			assertEquals(codes[i], saved().get(i).getStockCode());
		}
		View row = list.getChildAt(0);
		// Before any refresh, each row shows a zero diff and the middle arrow.
		assertEquals("0.0", text(row, R.id.market_item_text_diff));
		assertEquals(R.drawable.price_middle, background(row.findViewById(R.id.market_item_img_index)));
		assertEquals("BTC/CNY", text(row, R.id.market_item_text_coin_type));

		// The wait needs a changed diff and an arrow that is no longer ptr_circle. Only then has a
		// refresh reached row 0.
		waitFor(() -> !text(list.getChildAt(0), R.id.market_item_text_diff).equals("0.0")
				&& background(rowView(0, R.id.market_item_img_index)) != R.drawable.ptr_circle);
		row = list.getChildAt(0);
		// A zero or negative diff counts as down, so it expects price_down and the decrease
		// colour.
		boolean up = adapter().getBeanAt(0).getDiff().signum() > 0;
		assertEquals(up ? R.drawable.price_up : R.drawable.price_down,
				background(row.findViewById(R.id.market_item_img_index)));
		assertEquals(activity.getResources().getColor(up ? R.color.market_increase_text_color
				: R.color.market_decrease_text_color),
				((TextView) row.findViewById(R.id.market_item_text_diff)).getCurrentTextColor());
	}

	@Test
	public void detailPanelOfSelectedRowAndGraphOpensChart() {
		firstDisplay();
		assertEquals("OKCoin现货", text(root, R.id.market_main_text_stock_code));
		View chart = activity.findViewById(R.id.market_main_layout_chart);
		// A full chart for the selected market has 24 points.
		waitFor(() -> points(chart) == 24);
		rowView(3, R.id.market_item_layout_folder).performClick();
		// Selecting another row replaces the chart's series at once, leaving a single point until
		// that market's history arrives.
		assertEquals(1, points(chart));
		MarketBean bean = adapter().getBeanAt(3);
		assertEquals("BTC-e", text(root, R.id.market_main_text_stock_code));
		assertEquals("BTC", text(root, R.id.market_main_text_coin_type));
		assertEquals(Util.getPriceString(bean, 7), text(root, R.id.market_main_text_price));
		assertEquals(bean.getVol(), text(root, R.id.market_main_text_depth));
		// Row 3 is a USD market, so its values carry a "$" prefix.
		assertEquals("$" + bean.getLow(), text(root, R.id.market_main_text_low));
		// a refresh brings a diff: the arrow follows its sign
		waitFor(() -> !text(root, R.id.market_main_text_diff).equals("$0.0"));
		// A negative diff is written with "$-", so any other prefix counts as up.
		boolean up = !text(root, R.id.market_main_text_diff).startsWith("$-");
		assertEquals(up ? R.drawable.price_up : R.drawable.price_down,
				background(activity.findViewById(R.id.market_main_img_index)));
		waitFor(() -> points(chart) == 24);
		((ViewGroup) chart).getChildAt(0).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChartActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("BEBTCUSD", next.getStringExtra("stockCode"));
	}

	private static int points(View chart) {
		// Reads the graph's private series list by reflection. The result is the length of the
		// first series' values array, or 0 when no series is set.
		View graph = ((ViewGroup) chart).getChildAt(0);
		List<?> all = ReflectionHelpers.getField(graph, "mSeries");
		return all.isEmpty() ? 0 : ((Object[]) ReflectionHelpers.getField(all.get(0), "values")).length;
	}

	@Test
	public void aboveAlertSetThenCancelledThroughIcon() {
		firstDisplay();
		MarketItemHScrollView scroll = (MarketItemHScrollView) rowView(0, R.id.market_item_layout_scroll);
		// Nine events with x = 250, 225, ..., 50, stamped 20 ms apart: DOWN at 250, seven MOVEs,
		// UP at 50. The 200 px leftward swipe should open the row's right-hand panel.
		for (int x = 250, i = 0; x >= 50; x -= 25, i++) {
			scroll.dispatchTouchEvent(MotionEvent.obtain(0, i * 20,
					x == 250 ? MotionEvent.ACTION_DOWN : x == 50 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, 20, 0));
		}
		assertTrue(scroll.getRightOpen());
		rowView(0, R.id.market_item_layout_above).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Row 0 is a CNY market, so the alert dialog shows the yuan sign.
		assertEquals("￥", text(dialog.getWindow().getDecorView(), R.id.dialog_text_currency));
		dialog.findViewById(R.id.dialog_but_ok).performClick();
		// Confirming with an empty field shows a toast and keeps the dialog open; the alert is
		// saved only once a value is entered.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.dialog_input_edit_content)).setText("4000");
		dialog.findViewById(R.id.dialog_but_ok).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(saved().get(0).getAbove());
		assertEquals(4000f, saved().get(0).getAbovePrice(), 0f);
		// The notify icon appears once the list rebinds with the saved alert.
		waitFor(() -> rowView(0, R.id.market_item_img_nofity).getVisibility() == View.VISIBLE);

		// Tapping the icon asks to cancel the alert for that market; OK clears the saved flag and
		// hides the icon again.
		rowView(0, R.id.market_item_img_nofity).performClick();
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(text(dialog.getWindow().getDecorView(), R.id.dialog_text_content).contains("OKCoin现货"));
		dialog.findViewById(R.id.dialog_but_ok).performClick();
		assertFalse(saved().get(0).getAbove());
		waitFor(() -> rowView(0, R.id.market_item_img_nofity).getVisibility() == View.GONE);
	}

	@Test
	public void deleteRemovesRowSavesAndSelectsNewHead() {
		firstDisplay();
		// Deleting the head row shrinks both the adapter and the saved list to 15, and the panel
		// moves to the new first market.
		rowView(0, R.id.market_item_but_delete).performClick();
		assertEquals(15, adapter().getCount());
		assertEquals(15, saved().size());
		assertEquals("HBSPBTCCNY", saved().get(0).getStockCode());
		assertEquals("火币现货", text(root, R.id.market_main_text_stock_code));
	}

	@Test
	public void addMarketsThroughFilterAndOk() {
		activity.findViewById(R.id.market_layout_index_add).performClick();
		// Before the market data has loaded, the add button only shows a toast and starts nothing.
		assertEquals("数据尚未加载完成，请稍后重试", ShadowToast.getTextOfLatestToast());
		firstDisplay();
		activity.findViewById(R.id.market_layout_index_add).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The main screen is paused and stopped while the select screen runs, and started again
		// only after it finishes. This order is what makes the new markets get picked up on
		// return.
		controller.pause().stop();
		ActivityController<MarketSelectActivity> select = Robolectric.buildActivity(MarketSelectActivity.class,
				intent).setup();
		ListView choices = (ListView) select.get().findViewById(R.id.market_list);
		EditText filter = (EditText) select.get().findViewById(R.id.filter_edit);
		// 8 markets not in the list, each of its own coin type, under a header row
		assertEquals(16, choices.getAdapter().getCount() - 2);
		filter.requestFocus();
		filter.setText("xpm");
		// The filter "xpm" leaves 2 rows, one market with its coin-type header.
		assertEquals(2, choices.getAdapter().getCount() - 2);
		filter.setText("bite"); // pinyin of 比特儿
		assertEquals(10, choices.getAdapter().getCount() - 2);
		waitFor(() -> choices.getChildCount() > 4);
		assertEquals("MEC", text(choices.getChildAt(1), R.id.market_select_index_text_coin_type));
		// Child 1 is the MEC header, so children 2 and 4 are market rows; both become selected.
		choices.getChildAt(2).performClick();
		choices.getChildAt(4).performClick();
		// a tap on the clear button empties the filter
		assertNotNull(filter.getCompoundDrawables()[2]);
		// The touch lands one pixel inside the right padding, on the clear icon drawn at the end
		// of the field.
		float x = filter.getWidth() - filter.getPaddingRight() - 1;
		filter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
		filter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
		assertEquals("", filter.getText().toString());
		assertEquals(16, choices.getAdapter().getCount() - 2);
		select.get().findViewById(R.id.market_select_layout_ok).performClick();
		assertTrue(select.get().isFinishing());
		select.pause().stop().destroy();
		controller.start().resume();

		assertEquals(18, adapter().getCount());
		// The two added markets go to the top, NXT first, ahead of the 16 existing ones.
		assertEquals("B3SPNXTCNY", adapter().getBeanAt(0).getStockCode());
		assertEquals("B3SPMECCNY", adapter().getBeanAt(1).getStockCode());
		waitFor(() -> saved().size() == 18 && saved().get(0).getStockCode().equals("B3SPNXTCNY"));
		// later refreshes still update every row, the last included
		String last = adapter().getBeanAt(17).getLast();
		// Row 17, the last one, must still receive new prices. This shows the refresh covers every
		// index after the list grew.
		waitFor(() -> !adapter().getBeanAt(17).getLast().equals(last));
	}

	/** The market children held by every market tab fragment of the screen. */
	private List<Fragment> marketChildren() {
		List<Fragment> children = new ArrayList<Fragment>();
		// Null entries in either fragment manager are skipped.
		for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
			if (tab instanceof MarketFragment) {
				for (Fragment child : tab.getChildFragmentManager().getFragments()) {
					if (child != null) {
						children.add(child);
					}
				}
			}
		}
		return children;
	}

	@Test
	public void recreatedScreenKeepsOneChildPerMarketTab() {
		firstDisplay();
		controller.recreate();
		activity = controller.get();
		int tabs = 0;
		for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
			if (tab instanceof MarketFragment) {
				tabs++;
			}
		}
		assertNotEquals(0, tabs);
		// One child per market tab means recreation reused each restored child instead of adding a
		// second one.
		assertEquals(tabs, marketChildren().size());
	}

	@Test
	public void stopWithinHalfASecondLeavesPollingOffUntilStartedAgain() {
		// No firstDisplay here: the child is taken straight after setup, so the stop lands within
		// the first half second.
		Fragment main = marketChildren().get(0);
		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Reads the fragment's private run flag: after a second of idle time, polling must still
		// be off.
		assertFalse(ReflectionHelpers.<Boolean>getField(main, "run"));
		controller.start().resume();
		waitFor(() -> ReflectionHelpers.<Boolean>getField(main, "run"));
	}

	@Test
	public void smallDiffShowsAsPlainDecimal() {
		firstDisplay();
		// Row 9's price is very small, so its diff becomes a value with many decimal places.
		MarketBean ltc = adapter().getBeanAt(9); // BELTCBTC, at about 0.0176
		ltc.setDiff(new BigDecimal("0.0001"));
		ltc.setDiffPercent(new BigDecimal("0.5600"));
		// A null convertView makes the adapter build a new row from the changed bean.
		assertEquals("0.00010", text(adapter().getView(9, null, list), R.id.market_item_text_diff));
	}

	@Test
	public void listLayoutRowShowsCurrencyReportsTapAndPanel() {
		firstDisplay();
		MarketListLayout rows = new MarketListLayout(activity);
		rows.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < 2; i++)
			rows.addView(LayoutInflater.from(activity).inflate(R.layout.market_list_item_layout, rows, false));
		List<MarketBean> selected = new ArrayList<>();
		rows.setItemSelectListener(selected::add);
		List<MarketBean> beans = Arrays.asList(adapter().getBeanAt(0), adapter().getBeanAt(1));
		// Binds markets 0 and 1 to the two inflated rows; each row's bean comes from the same
		// index.
		rows.setListData(new ArrayList<>(beans), new HashMap<>());
		layOut(rows, 200);
		MarketItemLayout row = (MarketItemLayout) rows.getChildAt(1);
		assertEquals("BTC/CNY", text(row, R.id.market_item_text_coin_type));
		View scroll = row.findViewById(R.id.market_item_layout_scroll);
		// From 100 to 100 the finger never moves, so the gesture is a tap on row 1. Afterwards the
		// listener must hold both beans, in row order.
		swipe(scroll, 100, 100); // a tap
		assertEquals(beans, selected);

		List<String> panel = new ArrayList<>();
		row.setRightActionListener(new MarketItemLayout.RightActionListener() {
			public void onOpen() { panel.add("open"); }
			public void onClose() { panel.add("close"); }
		});
		// A 200 px leftward swipe must open the panel exactly once and must not report a close.
		swipe(scroll, 250, 50);
		assertEquals(Arrays.asList("open"), panel);
		// The velocity tracker is released once the gesture ends.
		assertNull(ReflectionHelpers.getField(scroll, "mVelocityTracker"));
	}

	@Test
	public void draggedRowDropsAtLastSlotReachedWhenReleasedBelowTheRows() {
		MarketListScroll scroll = new MarketListScroll(activity);
		MarketListLayout rows = new MarketListLayout(activity);
		rows.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(rows);
		View[] row = new View[3];
		for (int i = 0; i < 3; i++)
			rows.addView(row[i] = LayoutInflater.from(activity).inflate(R.layout.market_list_item_layout, rows, false));
		// With three rows laid out from y = 0, row i spans i * h to (i + 1) * h, and y = 4h lies
		// below all of them.
		layOut(scroll, 400);
		int h = row[0].getHeight();
		// The press lands in the middle of row 1 (y = 1.5h). startDrag then stands in for the long
		// press that would begin a drag.
		touch(scroll, MotionEvent.ACTION_DOWN, h + h / 2);
		scroll.startDrag(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), h + h / 2); // long press
		touch(scroll, MotionEvent.ACTION_MOVE, h + h / 2);
		touch(scroll, MotionEvent.ACTION_MOVE, h / 2);
		// A second layout pass applies the reordering triggered by moving into row 0's slot.
		layOut(scroll, 400);
		touch(scroll, MotionEvent.ACTION_MOVE, 4 * h);
		// The row is released below every row. It stays in slot 0, the last slot it reached, so
		// rows 0 and 1 swap and row 2 is untouched.
		touch(scroll, MotionEvent.ACTION_UP, 4 * h);
		assertEquals(3, rows.getChildCount());
		assertSame(row[1], rows.getChildAt(0));
		assertSame(row[0], rows.getChildAt(1));
		assertSame(row[2], rows.getChildAt(2));
	}

	@Test
	public void widthLayoutTakesItsShareOfTheScreen() {
		WidthLayout folder = new WidthLayout(activity);
		folder.setScreenPercent(0.5f);
		folder.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY));
		// The measured width is half the screen width, whatever the 100 px EXACTLY spec passed in.
		assertEquals(Util.getScreenWidth(activity.getResources()) / 2, folder.getMeasuredWidth());
	}

	private void layOut(View view, int height) {
		int width = Util.getScreenWidth(activity.getResources());
		// The measured width is always the screen width; only the height varies.
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		// The view is placed at the origin, so touch y values are in the view's own coordinates.
		view.layout(0, 0, width, height);
	}

	private static void touch(View view, int action, int y) {
		// Every event uses x = 100 and time 0; only the action and y change.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
	}

	private static void swipe(View view, int fromX, int toX) {
		for (int i = 0; i <= 8; i++) {
			// Nine events stamped 20 ms apart, with x stepping linearly from fromX to toX. For 250
			// to 50 that means steps of 25.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 8 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, fromX + (toX - fromX) * i / 8, 20, 0));
		}
	}
}
