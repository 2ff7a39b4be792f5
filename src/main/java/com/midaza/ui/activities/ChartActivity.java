/*
 * Shows a chart for a stock code passed in the launching intent as "stockCode". onCreate reads the
 * code, binds the ChartView and gets the application's GlobalContext and the LoadManager; every
 * onResume hands the code and LoadManager to the ChartView, or shows a load-failure toast when the
 * code is too short.
 */
package com.midaza.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Menu;
import android.view.Window;
import android.widget.Toast;

import com.midaza.data.net.LoadManager;
import com.midaza.ui.views.ChartView;
import com.midaza.util.GlobalContext;
import com.umeng.analytics.MobclickAgent;
import com.synovo.android.R;

public class ChartActivity extends FragmentActivity {

	
	/**
	 * The empty default makes a missing extra fail the length check in onResume.
	 */
	private String stockCode = "";

    GlobalContext mGlobalContext;
    LoadManager mLoadManager;
    ChartView mChartView;
    FragmentManager mFragmentManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_chart);

		initIntents();
		initWidgets();
		initData();
		initFragments();
	}

	private void initIntents() {
		Intent intent = getIntent();
		if (intent != null) {
			String code = intent.getStringExtra("stockCode");
			Log.e("get stock", ""+code);
			if (code != null) {
				stockCode = code;
			}
		}
	}

	private void initWidgets() {
		mChartView = (ChartView) findViewById(R.id.chart_view);
	}

	private void initData() {
		// The application object must be a GlobalContext, or this cast throws ClassCastException.
		mGlobalContext = (GlobalContext) getApplicationContext();
		mLoadManager = LoadManager.getInstance(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Codes of one character are rejected too; setData is called again on every resume.
		if (stockCode.length() > 1) {
			mChartView.setData(stockCode, mLoadManager);
		} else {
			Toast.makeText(this, "数据不完整，加载失败", Toast.LENGTH_LONG).show();
		}
		
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
	private void initFragments() {
		mFragmentManager =  this.getSupportFragmentManager();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
