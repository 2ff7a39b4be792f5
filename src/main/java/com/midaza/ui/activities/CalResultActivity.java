/*
 * Computes and shows mining profitability for the MineBean passed in the launching intent, with a
 * unit code that picks the currency symbol. onCreate reads the intent and binds the text views,
 * then calculateParam derives block time, daily coin output, unit costs and daily electricity cost
 * from the bean and fills every view. Cumulative net income over a span of days comes from
 * getPureIncome, which prices the coin total from getTotalIncome and subtracts electricity; both
 * the period total and the payback-day search call it. nowBean and the views must be set before
 * calculateParam runs, because it dereferences them directly.
 */
package com.midaza.ui.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midaza.data.ItemBean.MineBean;
import com.midaza.data.net.LoadManager;
import com.midaza.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.synovo.android.R;

import java.math.BigDecimal;
import java.util.Calendar;

public class CalResultActivity extends FragmentActivity {
	/**
	 * Every division below truncates toward zero at this many decimals, so derived values can be
	 * slightly low but never rounded up.
	 */
	public static final int DECIMAL_SCALE = 15;// 乘除法默认小数位

	private TextView timeTextView;
	private TextView paybackTextView;
	private TextView endIncomeTextView;
	private TextView calCostTextView;
	private TextView elecCostTextView;
	private TextView incomePerDayTextView;
	private TextView coinPerDayTextView;

	private LoadManager mLoadManager;

	private TextView titleTextView;
	private RelativeLayout backLayout;

	private ActionBar actionBar;

	/**
	 * Stays -1 when the intent has no "unit" extra; then no currency symbol is shown and no USD
	 * conversion happens.
	 */
	private int unit = -1;

	/**
	 * onNewIntent replaces this without rerunning calculateParam, so the shown figures keep coming
	 * from the bean read in onCreate.
	 */
	private MineBean nowBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cal_result);

		// Must come before initWidgets and loadData, which read nowBean.
		initIntent();
		initData();
		initIntent();
		initWidgets();
		loadData();
	}

	private void loadData() {
		Log.e("difficylty", "" + nowBean.getDifficulty());
		Log.e("next diff time", "" + nowBean.getNextDifficultyTime());
		Log.e("start time", "" + nowBean.getStartTime());
		Log.e("end time", "" + nowBean.getEndTime());
		Log.e("diff cycle", "" + nowBean.getDiffChangeCycle());
		Log.e("diff grow percent", "" + nowBean.getDiffGrowPercent());
		calculateParam();
	}

	private void calculateParam() {
		float price = nowBean.getPrice();
		float elecPriceFloat = nowBean.getElecPrice();
		float deviceCostFloat = nowBean.getDeviceCost();
		float currency = nowBean.getCurrency();

		// The price is in CNY; the USD unit converts it. A zero currency leaves the price
		// unconverted instead of dividing by zero.
		if (currency != 0 && unit == MineCalActivity.UNIT_TYPE_USD) {
			price = nowBean.getPrice() / currency;
		}

		String unitString = "";
		switch (unit) {
		case MineCalActivity.UNIT_TYPE_CNY:
			unitString = "￥";
			break;
		case MineCalActivity.UNIT_TYPE_USD:
			unitString = "$";
			break;

		default:
			break;
		}

		// 设定参数
		BigDecimal difficulty = new BigDecimal(nowBean.getDifficulty());
		// Equals 10^9, so the bean's calability is taken in G units of hash rate.
		BigDecimal hashScale = (new BigDecimal(1000)).pow(3);
		BigDecimal twoPow32 = new BigDecimal("4294967296");

		BigDecimal coinPrice = new BigDecimal(price);// 币价
		BigDecimal calAbility = new BigDecimal(nowBean.getCalability());// 算力
		// Block time in seconds is difficulty × 2^32 / (calability × 10^9); e.g. difficulty 1 and
		// calability 1 give 4294967296 / 10^9 ≈ 4.29 s. A zero calability throws
		// ArithmeticException here.
		BigDecimal blockTimeSecond = difficulty.multiply(twoPow32).divide(
				calAbility.multiply(hashScale),
				CalResultActivity.DECIMAL_SCALE, BigDecimal.ROUND_DOWN);// 区块时间s
		BigDecimal blockTimeHour = blockTimeSecond.divide(new BigDecimal(3600),
				CalResultActivity.DECIMAL_SCALE, BigDecimal.ROUND_DOWN);// 区块时间h

		BigDecimal deviceCost = new BigDecimal(deviceCostFloat);
		BigDecimal elecPrice = new BigDecimal(elecPriceFloat);

		BigDecimal devicePower = new BigDecimal(nowBean.getDevicePower());// 功耗
		BigDecimal devicePowerInKw = devicePower.divide(new BigDecimal(1000),
				CalResultActivity.DECIMAL_SCALE, BigDecimal.ROUND_DOWN);// 千瓦
		BigDecimal deviceCostPerG = deviceCost.divide(calAbility,
				CalResultActivity.DECIMAL_SCALE, BigDecimal.ROUND_DOWN);// 单G机器成本
		// Uses the raw devicePower, whereas elecCostPerDay below uses the value converted to kW.
		BigDecimal elecCostPerG = devicePower.multiply(elecPrice).divide(
				calAbility, CalResultActivity.DECIMAL_SCALE,
				BigDecimal.ROUND_DOWN);// 单G电费

		// Coins per day are 600 / blockTimeHour; e.g. a 2-hour block time gives 300. A zero
		// difficulty makes blockTimeHour zero and this divide throws.
		BigDecimal coinPerDay = new BigDecimal(25).multiply(new BigDecimal(24))
				.divide(blockTimeHour,
						CalResultActivity.DECIMAL_SCALE,
						BigDecimal.ROUND_DOWN);// 日产币
		BigDecimal moneyPerDay = coinPerDay.multiply(coinPrice);// 折合金额

		Log.e("difficulty", "" + difficulty);
		Log.e("device cost per G", "" + deviceCostPerG);
		Log.e("elec cost per G", "" + elecCostPerG);
		Log.e("coin per day", "" + coinPerDay);
		Log.e("money per day", "" + moneyPerDay);

		BigDecimal diffChangeCycle = new BigDecimal(nowBean
				.getDiffChangeCycle());
		BigDecimal diffGrowPercent = new BigDecimal(nowBean
				.getDiffGrowPercent());
		// The bean holds this as a string of seconds, cut to whole days; e.g. "200000" becomes 2.
		// A non-numeric string throws NumberFormatException.
		long nextDiffTimeInDay = Long.parseLong(nowBean
				.getNextDifficultyTime()) / 3600 / 24;
		BigDecimal nextDiffTime = new BigDecimal(nextDiffTimeInDay);
		// Start and end times are epoch milliseconds; the day counts truncate toward zero and turn
		// negative for times already past.
		long startDayFromNow = (nowBean.getStartTime() - System
				.currentTimeMillis()) / 1000 / 3600 / 24;
		long endDayFromNow = (nowBean.getEndTime() - System.currentTimeMillis()) / 1000 / 3600 / 24;
		Log.e("start day", "" + startDayFromNow);
		Log.e("end day", "" + endDayFromNow);
		// Daily cost is price × kW × 24; e.g. price 0.5 and 1000 W give 0.5 × 1 × 24 = 12.
		BigDecimal elecCostPerDay = elecPrice.multiply(devicePowerInKw)
				.multiply(new BigDecimal(24));// 电费
		BigDecimal startPureIncome = this.getPureIncome(elecCostPerDay,
				coinPrice, nextDiffTime, new BigDecimal(startDayFromNow),
				diffChangeCycle, diffGrowPercent, coinPerDay);
		BigDecimal endPureIncome = this.getPureIncome(elecCostPerDay,
				coinPrice, nextDiffTime, new BigDecimal(endDayFromNow),
				diffChangeCycle, diffGrowPercent, coinPerDay);
		// Income over the chosen period is cumulative income from now to the end day minus that
		// from now to the start day.
		BigDecimal pureIncomePrice = endPureIncome.add(startPureIncome.negate());

		// 时间
		Calendar selectCalendar = Calendar.getInstance();
		selectCalendar.setTimeInMillis(nowBean.getStartTime());
		int startYear = selectCalendar.get(Calendar.YEAR);
		// Calendar months are zero-based, hence the +1; months and days are printed without zero
		// padding.
		int startMonth = selectCalendar.get(Calendar.MONTH) + 1;
		int startDay = selectCalendar.get(Calendar.DAY_OF_MONTH);
		selectCalendar.setTimeInMillis(nowBean.getEndTime());
		int endYear = selectCalendar.get(Calendar.YEAR);
		int endMonth = selectCalendar.get(Calendar.MONTH) + 1;
		int endDay = selectCalendar.get(Calendar.DAY_OF_MONTH);
		String startString = "" + startYear + "-" + startMonth + "-" + startDay;
		String endString = "" + endYear + "-" + endMonth + "-" + endDay;
		String timeString = startString + " ~ " + endString;
		timeTextView.setText(timeString);

		// 单位成本
		String calCostString = unitString
				+ Util.getClipped(deviceCostPerG.toString(), 6, 5) + "/G";
		calCostTextView.setText(calCostString);
		String elecCostString = unitString
				+ Util.getClipped(elecCostPerG.toString(), 8, 7) + "/G";
		elecCostTextView.setText(elecCostString);

		// 收益
		String incomePerdayString = unitString
				+ Util.getClipped(
						(coinPerDay.multiply(coinPrice).add(
								elecCostPerDay.negate())).toString(), 6, 5);
		incomePerDayTextView.setText(incomePerdayString);
		String totalIncomeString = unitString
				+ Util.getClipped(pureIncomePrice.toString(), 8, 7);
		endIncomeTextView.setText(totalIncomeString);
		String coinPerdayString = Util.getClipped(coinPerDay.toString(), 8, 7);
		// Coin types other than the two listed show the number with no suffix.
		switch (nowBean.getType()) {
		case MineBean.COIN_TYPE_BTC:
			coinPerdayString += "BTC";
			break;
		case MineBean.COIN_TYPE_LTC:
			coinPerdayString += "LTC";
			break;
		default:
			break;
		}
		coinPerDayTextView.setText(coinPerdayString);

		BigDecimal pureIncomeFirstDay = coinPerDay.multiply(coinPrice).add(
				elecCostPerDay.negate());

		// 回本周期
		BigDecimal maxPureIncome = this.getPureIncome(elecCostPerDay, coinPrice, nextDiffTime, new BigDecimal(999),
				diffChangeCycle, diffGrowPercent, coinPerDay);
		Log.e("max pure incom", "" + maxPureIncome);
		// Income at day 999 is the maximum only while daily net income does not fall. Growing
		// difficulty can push daily coin income below the electricity cost, so cumulative income
		// peaks earlier; a positive first day is therefore always searched.
		if (deviceCost.compareTo(maxPureIncome) <= 0 || pureIncomeFirstDay.signum() > 0) {
			// Device cost over first-day net income is the payback day if difficulty never grew;
			// e.g. 3000 / 30 gives 100. A zero first-day income makes this divide throw, and a
			// negative one gives a negative fastestDay that fails the loop's i > 0 test.
			BigDecimal fastestPayBackTime = deviceCost.divide(pureIncomeFirstDay, CalResultActivity.DECIMAL_SCALE,
					BigDecimal.ROUND_DOWN);
			BigDecimal payBackDay = null;
			int fastestDay = fastestPayBackTime.intValue();
			// Days from fastestDay up to 999 are scanned for the first day whose cumulative net
			// income exceeds the device cost; falling difficulty (a negative growth percent) can
			// pay back sooner, so the scan then starts at day 1. A fastestDay of 0 skips the scan.
			for (int i = diffGrowPercent.signum() < 0 ? 1 : fastestDay; i > 0 && i <= 999; i++) {
				BigDecimal nowPureIncome = this.getPureIncome(elecCostPerDay, coinPrice, nextDiffTime, new BigDecimal(i),
						diffChangeCycle, diffGrowPercent, coinPerDay);
				if (nowPureIncome.compareTo(deviceCost) > 0) {
					payBackDay = new BigDecimal(i);
					break;
				}
			}
			Log.e("pay back", "" + payBackDay);
			// Outcomes: a found day is shown; no day found with a nonzero fastestDay keeps
			// "999+天"; a fastestDay of 0, meaning the cost is under one day's net income, shows
			// "0天".
			String payBackString = "999+天";
			if (payBackDay != null) {
				payBackString = Util.getClipped(payBackDay.toString(), 8, 1) + "天";
			}else if (fastestDay != 0){
				Log.e("more than range", "haha");
			} else {
				payBackString = "0天";
			}
			paybackTextView.setText(payBackString);
		} else {
			// Reached when the device cost exceeds net income at day 999 and the first day earns
			// nothing or loses.
			paybackTextView.setText("999+天");
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			nowBean = intent.getParcelableExtra("mine");
		}
	}

	/**
	 * Missing extras leave nowBean null and unit at -1.
	 */
	private void initIntent() {
		Intent intent = this.getIntent();
		if (intent != null) {
			nowBean = intent.getParcelableExtra("mine");
			unit = intent.getIntExtra("unit", -1);
		}
	}

	private void initData() {
		mLoadManager = LoadManager.getInstance(this);
	}

	private void initWidgets() {
		titleTextView = (TextView) findViewById(R.id.actionbar_cal_result_title);
		titleTextView.setText("计算结果");
		backLayout = (RelativeLayout) findViewById(R.id.actionbar_cal_result_layout_back);
		// The back area in the custom action bar closes the activity.
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		timeTextView = (TextView) findViewById(R.id.cal_result_text_time);
		paybackTextView = (TextView) findViewById(R.id.cal_result_text_payback);
		endIncomeTextView = (TextView) findViewById(R.id.cal_result_text_end_income);
		calCostTextView = (TextView) findViewById(R.id.cal_result_text_calcu_cost);
		elecCostTextView = (TextView) findViewById(R.id.cal_result_text_elec_cost);
		incomePerDayTextView = (TextView) findViewById(R.id.cal_result_text_income_per_day);
		coinPerDayTextView = (TextView) findViewById(R.id.cal_result_text_coin_per_day);
	}

	private void calculate() {
	}

	/**
	 * - 返回一段时间内考虑难度变化后的总挖币量
	 * 
	 * @param nextDiffDistance
	 *            距离下次难度上升天数
	 * @param timeDistance
	 *            距离需要计算的日期间隔天数
	 * @param diffChangeCycle
	 *            难度变化周期
	 * @param diffGrowPercent
	 *            周期内难度上升百分比
	 * @param coinPerDay
	 *            初始日挖币量
	 * @return
	 */
	private BigDecimal getTotalIncome(BigDecimal nextDiffDistance,
			BigDecimal timeDistance, BigDecimal diffChangeCycle,
			BigDecimal diffGrowPercent, BigDecimal coinPerDay) {

		// Growth factor is 1 + percent / 100; e.g. 10 gives 1.1, and each difficulty cycle divides
		// the daily coin output by it.
		BigDecimal diffGrowScale = diffGrowPercent.divide(new BigDecimal(100),
				CalResultActivity.DECIMAL_SCALE, BigDecimal.ROUND_DOWN).add(
				BigDecimal.ONE);
		BigDecimal income = new BigDecimal(0);
		// Past the next change: the first nextDiffDistance days earn full coinPerDay, then each
		// whole cycle earns at a further reduced rate, then the leftover days at one more
		// reduction. E.g. next 5, time 25, cycle 7, 10 coins/day, 10%: 50 + 9.09×7 + 8.26×7 + 6
		// days × 7.51 ≈ 216.6.
		if (timeDistance.compareTo(nextDiffDistance) > 0) {
			BigDecimal thisCycleIncome = (nextDiffDistance.multiply(coinPerDay));
			income = income.add(thisCycleIncome);

			// A zero diffChangeCycle throws here; intValue then keeps only whole cycles, e.g. 20 /
			// 7 gives 2.
			BigDecimal cycleAmount = timeDistance
					.add(nextDiffDistance.negate()).divide(diffChangeCycle, 10,
							BigDecimal.ROUND_DOWN);
			// - 完整难度变化周期数
			int cycleCount = cycleAmount.intValue();

			BigDecimal nowDayIncome = coinPerDay;
			for (int i = 0; i < cycleCount; i++) {
				nowDayIncome = nowDayIncome.divide(diffGrowScale,
						CalResultActivity.DECIMAL_SCALE,
						BigDecimal.ROUND_DOWN);
				BigDecimal roundIncome = (nowDayIncome
						.multiply(diffChangeCycle));
				// Stops once a cycle earns nothing, e.g. with zero coinPerDay; nowDayIncome keeps
				// its last value for the tail.
				if (roundIncome.compareTo(BigDecimal.ZERO) <= 0) {
					break;
				}
				income = income.add(roundIncome);
			}

			// 计算残尾
			BigDecimal tailDay = (timeDistance.add(nextDiffDistance.negate()))
					.add(diffChangeCycle.multiply(new BigDecimal(cycleCount))
							.negate());
			BigDecimal tailDayIncome = nowDayIncome.divide(diffGrowScale,
					CalResultActivity.DECIMAL_SCALE, BigDecimal.ROUND_DOWN);
			BigDecimal tailIncome = tailDay.multiply(tailDayIncome);
			income = income.add(tailIncome);
			return income;
		} else {
			// At or before the next change, output is linear; a negative timeDistance gives a
			// negative total, which lets a past start day subtract correctly.
			income = (timeDistance.multiply(coinPerDay));
			return income;
		}
	}

	/**
	 * - 返回一段时间内折合金额减去电费后的净收益
	 * 
	 * @param elecCostPerDay
	 *            每日电费
	 * @param coinPrice
	 *            币价
	 * @param nextDiffDistance
	 *            距离下次难度上升天数
	 * @param timeDistance
	 *            距离需要计算的日期间隔天数
	 * @param diffChangeCycle
	 *            难度变化周期
	 * @param diffGrowPercent
	 *            周期内难度上升百分比
	 * @param coinPerDay
	 *            初始日挖币量
	 * @return
	 */
	private BigDecimal getPureIncome(BigDecimal elecCostPerDay,
			BigDecimal coinPrice, BigDecimal nextDiffDistance,
			BigDecimal timeDistance, BigDecimal diffChangeCycle,
			BigDecimal diffGrowPercent, BigDecimal coinPerDay) {
		// Net income is coin total × price minus daily electricity × days; electricity grows
		// linearly while coin output falls per cycle.
		BigDecimal coinIncome = getTotalIncome(nextDiffDistance, timeDistance,
				diffChangeCycle, diffGrowPercent, coinPerDay);
		BigDecimal elecCost = elecCostPerDay.multiply(timeDistance);

		BigDecimal priceIncome = coinIncome.multiply(coinPrice).add(
				elecCost.negate());
		return priceIncome;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The Umeng analytics resume and pause calls are kept in pairs for session tracking.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
