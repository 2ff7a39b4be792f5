/*
 * Mining-calculator input screen: it takes a MineBean from the "mine" intent extra and shows that
 * coin's price, difficulty, difficulty-change cycle and growth percent. The user picks a hash-rate
 * unit (G or M), a currency (CNY or USD) and start and end dates from a date-picker dialog, and
 * types the hash rate, device cost, power and electricity price. The listeners share state through
 * nowSpeedType, nowUnitType and two pairs of time fields: the pending pair follows the picker, and
 * the selected pair holds confirmed dates. The calculate button runs checkInput, which parses and
 * validates every field, writes the values into the same bean and starts CalResultActivity with
 * the bean and the unit type.
 */
package com.midaza.ui.activities;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midaza.data.ItemBean.MineBean;
import com.midaza.data.net.LoadManager;
import com.midaza.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.synovo.android.R;

import java.util.Calendar;

public class MineCalActivity extends FragmentActivity {

	/**
	 * Comes from the "mine" extra in initIntent or onNewIntent and is later filled in by
	 * checkInput; setUnit and checkInput read it without a null check, so both need the extra to
	 * be present.
	 */
	private MineBean nowBean;

	/**
	 * Public values that are also sent as the "unit" extra, so the result screen receives one of
	 * these two numbers.
	 */
	public static final int UNIT_TYPE_CNY = 2;
	public static final int UNIT_TYPE_USD = 3;
	/**
	 * Speed types only pick which toggle is selected and whether checkInput divides the hash rate
	 * by 1000; GHz is the default.
	 */
	private static final int SPEED_TYPE_MHZ = 4;
	private static final int SPEED_TYPE_GHZ = 5;

	private ActionBar actionBar;

	private TextView titleTextView;

	private RelativeLayout backLayout;

	private LoadManager mLoadManager;

	private EditText calAbilityEditText;

	private EditText deviceCostEditText;
	private TextView currencyTextView;
	private EditText devicePowerEditText;
	private EditText elecCostEditText;
	private TextView startTimeEditText;
	private TextView endTimeEditText;
	private TextView difficultyTextView;

	private TextView calSpeedGTextView;
	private TextView calSpeedMTextView;

	private TextView deviceCostCNYTextView;
	private TextView deviceCostUSDTextView;
	private TextView currencyCNYTextView;
	private TextView currencyUSDTextView;

	private TextView elecCostUnitTextView;//电价单位

	private Dialog mDatePickerDialog;


	private EditText diffCycleEditText;//难度算法



	private Button calButton;

	private EditText diffPercentEditText;

	/**
	 * Pending picker dates: selectDate resets both to the moment the dialog opens, onDateChanged
	 * overwrites the one being edited, and confirming copies it into the matching selected field.
	 */
	private long nowStartTime = 0;
	private long nowEndTime = 0;


	/**
	 * Confirmed dates in milliseconds, where 0 means not chosen: setTimeText then shows today's
	 * date and checkInput refuses to continue.
	 */
	private long selectedStartTime = 0;
	private long selectedEndTime = 0;

	private int nowUnitType = UNIT_TYPE_CNY;
	private int nowSpeedType = SPEED_TYPE_GHZ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mine_cal);
		// Order matters: nowBean must be set before initWidgets reads its coin type, and loadData
		// writes into views that initWidgets looks up.
		initIntent();
		initData();
		initIntent();
		initWidgets();
		// Runs after setUnit(UNIT_TYPE_CNY) in initWidgets, so the price line it sets replaces the
		// one setUnit wrote; for CNY both give the same text.
		loadData();
	}

	/**
	 * Fills the read-only fields from the bean; a coin type other than BTC or LTC shows "1BTC = "
	 * with no price.
	 */
	private void loadData(){
		if(nowBean != null){
			String currencyText = "1BTC = ";
			switch (nowBean.getType()) {
			case MineBean.COIN_TYPE_BTC:
				currencyText = "1BTC = " + nowBean.getPrice();
				break;
			case MineBean.COIN_TYPE_LTC:
				currencyText = "1LTC = " + nowBean.getPrice();
				break;
			}
			currencyTextView.setText(currencyText);
			difficultyTextView.setText(nowBean.getDifficulty() + "");

			diffCycleEditText.setText(nowBean.getDiffChangeCycle() + "");

			String diffPercentString = nowBean.getDiffGrowPercent();
			// The growth percent arrives as text with a percent sign, which is stripped so the
			// field parses as a number later: "5%" becomes "5".
			diffPercentString = diffPercentString.replaceAll("%", "");
			diffPercentEditText.setText(diffPercentString);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			nowBean = intent.getParcelableExtra("mine");
		}
	}

	private void initIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			nowBean = intent.getParcelableExtra("mine");
		}
	}

	private void initData() {
		mLoadManager = LoadManager.getInstance(this);
	}

	private void initWidgets() {
		titleTextView = (TextView) findViewById(R.id.actionbar_mine_cal_title);
		titleTextView.setText("挖矿计算器");

		backLayout = (RelativeLayout) findViewById(R.id.actionbar_mine_cal_layout_back);
		backLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// ///////////
		// 算力访问
		// ////////

		calSpeedGTextView = (TextView) findViewById(R.id.mine_cal_text_cal_speed_g);
		calSpeedMTextView = (TextView) findViewById(R.id.mine_cal_text_cal_speed_m);
		// The G and M toggles only change nowSpeedType and their selected state; the number typed
		// by the user is converted later, in checkInput.
		calSpeedGTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				nowSpeedType = SPEED_TYPE_GHZ;
				setSpeedType();
			}
		});
		calSpeedMTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				nowSpeedType = SPEED_TYPE_MHZ;
				setSpeedType();
			}
		});

		calAbilityEditText = (EditText) findViewById(R.id.cal_edit_calability);
		deviceCostEditText = (EditText) findViewById(R.id.cal_edit_device_cost);
		devicePowerEditText = (EditText) findViewById(R.id.cal_edit_power);
		currencyTextView = (TextView) findViewById(R.id.cal_text_currency);

		// 设备价格

		deviceCostCNYTextView = (TextView) findViewById(R.id.mine_cal_text_cost_cny);
		deviceCostUSDTextView = (TextView) findViewById(R.id.mine_cal_text_cost_usd);
		// 此处的货币单位和右侧的挖矿收入的单位是一致的

		deviceCostCNYTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setUnit(UNIT_TYPE_CNY);
			}
		});

		deviceCostUSDTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setUnit(UNIT_TYPE_USD);
			}
		});

		currencyCNYTextView = (TextView) findViewById(R.id.mine_cal_text_currency_cny);
		currencyUSDTextView = (TextView) findViewById(R.id.mine_cal_text_currency_usd);
		currencyCNYTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setUnit(UNIT_TYPE_CNY);
			}
		});

		currencyUSDTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setUnit(UNIT_TYPE_USD);
			}
		});

		elecCostEditText = (EditText) findViewById(R.id.cal_edit_elec_cost);
		elecCostUnitTextView = (TextView) findViewById(R.id.cal_text_elec_unit);
		// 初始化时间

		startTimeEditText = (TextView) findViewById(R.id.cal_text_arrival);
		endTimeEditText = (TextView) findViewById(R.id.cal_text_end);

		startTimeEditText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectDate(true);
			}
		});

		endTimeEditText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectDate(false);
			}
		});

		difficultyTextView = (TextView) findViewById(R.id.cal_text_difficulty);
		diffCycleEditText = (EditText) findViewById(R.id.cal_text_diff_cycle);
		diffPercentEditText = (EditText) findViewById(R.id.cal_text_diff_percent);

		// 跳转到下一层
		calButton = (Button) findViewById(R.id.cal_but_cal);
		calButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkInput();
			}
		});

		// Every numeric field gets the same leading-decimal-point fix.
		setInputWatcher(calAbilityEditText);
		setInputWatcher(deviceCostEditText);
		setInputWatcher(devicePowerEditText);
		setInputWatcher(elecCostEditText);
		setInputWatcher(diffCycleEditText);
		setInputWatcher(diffPercentEditText);
		
		// BTC starts with GHz and LTC with MHz; with no bean the field initialiser's GHz stays and
		// setSpeedType is not called.
		if (nowBean != null) {
			switch (nowBean.getType()){
			case MineBean.COIN_TYPE_BTC:
				nowSpeedType = SPEED_TYPE_GHZ;
				break;
			case MineBean.COIN_TYPE_LTC:
				nowSpeedType = SPEED_TYPE_MHZ;
				break;
				default:
					nowSpeedType = SPEED_TYPE_GHZ;	
			}
			setSpeedType();
		}
		// Both selected times are still 0 at this point, so the date fields start on today's date.
		setUnit(UNIT_TYPE_CNY);
		setTimeText(true);
		setTimeText(false);
	}



	/**
	 * Stores the unit, marks the matching toggles and rebuilds the price line. CNY shows the bean
	 * price as it is; USD divides it by the bean's currency value, e.g. price 3000 with currency 6
	 * gives "1BTC = 500.0".
	 */
	private void setUnit(int type) {
		// 修改当前的货币数据
		nowUnitType = type;
		float currency = nowBean.getCurrency();
		String currencyText = "1BTC = ";
		switch (nowBean.getType()) {
		case MineBean.COIN_TYPE_BTC:
			currencyText = "1BTC = ";
			break;
		case MineBean.COIN_TYPE_LTC:
			currencyText = "1LTC = ";
			break;
		}
		// A type outside the two constants is still stored, but no toggle or electricity-unit
		// label changes.
		switch (type) {
		case UNIT_TYPE_CNY:
			deviceCostCNYTextView.setSelected(true);
			deviceCostUSDTextView.setSelected(false);
			currencyCNYTextView.setSelected(true);
			currencyUSDTextView.setSelected(false);
			elecCostUnitTextView.setText("元/度");
			// 货币
			currencyText += nowBean.getPrice();
			break;
		case UNIT_TYPE_USD:
			deviceCostCNYTextView.setSelected(false);
			deviceCostUSDTextView.setSelected(true);
			currencyCNYTextView.setSelected(false);
			currencyUSDTextView.setSelected(true);
			elecCostUnitTextView.setText("美元/度");

			// A zero currency value leaves just "1BTC = " or "1LTC = " with no figure, which
			// avoids dividing by zero.
			if (currency != 0) {
				float usdPrice = nowBean.getPrice() / currency;
				currencyText += usdPrice;
			}
			break;
		}
		currencyTextView.setText(currencyText);
	}// end setUnit()

	/**
	 * Makes the selected state of the two speed toggles match nowSpeedType; any other value leaves
	 * them unchanged.
	 */
	private void setSpeedType() {
		switch (nowSpeedType) {
		case SPEED_TYPE_MHZ:
			calSpeedGTextView.setSelected(false);
			calSpeedMTextView.setSelected(true);
			break;
		case SPEED_TYPE_GHZ:
			calSpeedGTextView.setSelected(true);
			calSpeedMTextView.setSelected(false);
			break;
		}
	}

	/**
	 * Builds a new dialog on each call and keeps it in mDatePickerDialog so the button listeners
	 * can dismiss it; start says which of the two dates is being edited.
	 */
	private void selectDate(final boolean start) {
		String title = "选择起始时间";
		if (!start) {
			title = "选择截止时间";
		}

		mDatePickerDialog = Util.createDatePickerDialog(this, title,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Confirm copies the date last reported by onDateChanged, or the moment
						// the picker opened at if it was not moved.
						if (start) {
							selectedStartTime = nowStartTime;
						} else {
							selectedEndTime = nowEndTime;
						}
						setTimeText(start);
						mDatePickerDialog.dismiss();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (start) {
							// Cancelling clears the date to 0: the field shows today again, but
							// checkInput will refuse until a date is confirmed.
							selectedStartTime = 0;
						} else {
							selectedEndTime = 0;
						}
						setTimeText(start);
						mDatePickerDialog.dismiss();
					}
				});

		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTimeInMillis(System.currentTimeMillis());
		DatePicker datePicker = (DatePicker) mDatePickerDialog
				.findViewById(R.id.dialog_date_picker);

		// The picker opens at the current moment, which confirming it unmoved keeps. A date not
		// chosen yet is set to that moment too, so after any dialog has been shown the zero check
		// in checkInput passes for both dates until one is cancelled; a chosen date is kept.
		long now = nowCalendar.getTimeInMillis();
		nowStartTime = now;
		nowEndTime = now;
		if (selectedStartTime == 0) {
			selectedStartTime = now;
		}
		if (selectedEndTime == 0) {
			selectedEndTime = now;
		}

		datePicker.init(nowCalendar.get(Calendar.YEAR),
				nowCalendar.get(Calendar.MONTH),
				nowCalendar.get(Calendar.DATE),
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// getInstance starts from the current clock, and set replaces only the
						// date, so the stored millis keep the current time of day; monthOfYear is
						// zero-based, as Calendar expects.
						Calendar selectedCalendar = Calendar.getInstance();
						selectedCalendar.set(year, monthOfYear, dayOfMonth);
						if (start) {
							nowStartTime = selectedCalendar.getTimeInMillis();
						} else {
							nowEndTime = selectedCalendar.getTimeInMillis();
						}
					}
				});
		mDatePickerDialog.show();
	}// end selectDate()

	/**
	 * Pads on the left with zeros up to length and leaves longer values as they are: (5, 2) gives
	 * "05", and (12, 2) stays "12".
	 */
	private String numberToString(int number, int length) {
		String result = number + "";
		while (result.length() < length) {
			result = "0" + result;
		}
		return result;
	}

	/**
	 * Shows the confirmed date, or today when it is 0, as year, two-digit month and two-digit day
	 * joined by " - ".
	 */
	private void setTimeText(boolean start) {
		if (start) {
			// 修改起始时间的显示
			long time = System.currentTimeMillis();
			if (selectedStartTime != 0) {
				// 有新时间被选定
				time = selectedStartTime;
			}
			// 删除老的时间，显示现在的时间
			Calendar selectCalendar = Calendar.getInstance();
			selectCalendar.setTimeInMillis(time);
			int year = selectCalendar.get(Calendar.YEAR);// 年
			// Calendar.MONTH counts from 0, so adding 1 gives the calendar month.
			int month = selectCalendar.get(Calendar.MONTH) + 1;// 月
			int day = selectCalendar.get(Calendar.DAY_OF_MONTH);// 日
			String timeString = year + " - " + numberToString(month, 2) + " - "
					+ numberToString(day, 2);
			startTimeEditText.setText(timeString);// 显示

		} else {
			// 修改截止时间的显示
			long time = System.currentTimeMillis();
			if (selectedEndTime != 0) {
				// 有新时间被选定
				time = selectedEndTime;
			}
			// 删除老的时间，显示现在的时间
			Calendar selectCalendar = Calendar.getInstance();
			selectCalendar.setTimeInMillis(time);
			int year = selectCalendar.get(Calendar.YEAR);// 年
			int month = selectCalendar.get(Calendar.MONTH) + 1;// 月
			int day = selectCalendar.get(Calendar.DAY_OF_MONTH);// 日
			String timeString = year + " - " + numberToString(month, 2) + " - "
					+ numberToString(day, 2);
			endTimeEditText.setText(timeString);// 显示
		}// end if
	}// end setTimeText()

	/**
	 * A leading "." is turned into "0.", with the cursor put at the end. The setText call fires
	 * this watcher again, but the new text begins with "0", so it does not repeat: ".5" becomes
	 * "0.5" with the cursor at 3.
	 */
	private void setInputWatcher(final EditText nowEditText) {
		nowEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				String input = arg0.toString();
				if (input.startsWith(".")) {
					// 首位不能为小数点
					nowEditText.setText("0" + input);
					nowEditText.setSelection(input.length() + 1);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure with a toast, so only one
	 * message shows at a time; only once everything passes is the bean updated and the next screen
	 * started.
	 */
	private void checkInput() {

		if (selectedStartTime == 0 || selectedEndTime == 0) {
			Toast.makeText(this, "起始时间必须早于截止时间", Toast.LENGTH_SHORT).show();
			return;
		}

		Calendar selectCalendar = Calendar.getInstance();
		selectCalendar.setTimeInMillis(selectedStartTime);
		int sYear = selectCalendar.get(Calendar.YEAR);// 年
		int sMonth = selectCalendar.get(Calendar.MONTH) + 1;// 月
		int sDay = selectCalendar.get(Calendar.DAY_OF_MONTH);// 日
		selectCalendar.setTimeInMillis(selectedEndTime);
		int eYear = selectCalendar.get(Calendar.YEAR);// 年
		int eMonth = selectCalendar.get(Calendar.MONTH) + 1;// 月
		int eDay = selectCalendar.get(Calendar.DAY_OF_MONTH);// 日

		// Compares raw millis, so equal dates pass and only an end before the start is rejected.
		if(selectedStartTime > selectedEndTime){
			Toast.makeText(this, "起始时间必须早于截止时间", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// -1 stays when the text is empty or does not parse, and the <= 0 check below rejects it.
		// Dividing -1 by 1000 still gives a negative number.
		float calAbility = -1;
		try {
			calAbility = Float.parseFloat(calAbilityEditText.getText()
					.toString());
		} catch (Exception e) {

		}
		// MHz input becomes GH/s: 500 MH/s turns into 0.5.
		switch (nowSpeedType) {
		case SPEED_TYPE_MHZ:
			// 算力的单位默认是GH/S，如果输入单位是MH/S要化成GH/S
			calAbility = calAbility / 1000;
			break;
		}
		// A zero hash rate divides by zero on the result screen.
		if (calAbility <= 0) {
			Toast.makeText(this, "请输入正确的算力", Toast.LENGTH_SHORT).show();
			return;
		}

		float deviceCost = -1;
		float devicePower = -1;
		float elecPrice = -1;
		try {
			deviceCost = Float.parseFloat(deviceCostEditText.getText()
					.toString());
		} catch (Exception e) {
		}

		try {
			devicePower = Float.parseFloat(devicePowerEditText.getText()
					.toString());
		} catch (Exception e) {
		}

		try {
			elecPrice = Float
					.parseFloat(elecCostEditText.getText().toString());
		} catch (Exception e) {

		}

		// Zero is accepted for cost, power and electricity price; only a negative value or a field
		// that failed to parse is rejected, checked in this order.
		if (deviceCost < 0) {
			Toast.makeText(this, "请输入正确的设备价格", Toast.LENGTH_SHORT).show();
			return;
		} else if (devicePower < 0) {
			Toast.makeText(this, "请输入正确的设备功率", Toast.LENGTH_SHORT).show();
			return;
		} else if (elecPrice < 0) {
			Toast.makeText(this, "请输入正确的电价", Toast.LENGTH_SHORT).show();
			return;
		}

		// Sentinels that the checks below reject when parsing fails.
		float diffCycle = -1;
		float diffGrowPercent = -100;

		try {
			diffCycle = Float.parseFloat(diffCycleEditText.getText()
					.toString());
		} catch (Exception e) {
		}

		try {
			diffGrowPercent = Float.parseFloat(diffPercentEditText.getText()
					.toString());
		} catch (Exception e) {

		}

		// A zero cycle divides by zero on the result screen, and so does a growth of -100%; a growth
		// percent that failed to parse is still -100.
		if (diffCycle <= 0) {
			Toast.makeText(this, "请输入正确的周期", Toast.LENGTH_SHORT).show();
			return;
		} else if (diffGrowPercent <= -100) {
			Toast.makeText(this, "请输入正确的难度增长", Toast.LENGTH_SHORT).show();
			return;
		}

		// Overwrites the fields of the same bean object that is then put into the intent for the
		// result screen.
		nowBean.setCalAbility(calAbility);
		nowBean.setDeviceCost(deviceCost);
		nowBean.setDevicePower(devicePower);
		nowBean.setElecPrice(elecPrice);
		nowBean.setStartTime(selectedStartTime);
		nowBean.setEndTime(selectedEndTime);
		nowBean.setDiffChangeCycle(diffCycle);
		nowBean.setDiffGrowPercent(diffGrowPercent);

		// 输入检查通过，跳转到下一个Activity
		jumbToNextActivity();

	}

	/**
	 * Sends the filled-in bean as "mine" and the currency type as "unit". This screen is not
	 * finished, so going back returns to the entered values.
	 */
	private void jumbToNextActivity() {
		Intent jumbIntent = new Intent();
		jumbIntent.setClass(this, CalResultActivity.class);
		jumbIntent.putExtra("mine", nowBean);
		jumbIntent.putExtra("unit", nowUnitType);
		startActivity(jumbIntent);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPause to report when the screen is shown and hidden to the analytics agent.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}// end class
