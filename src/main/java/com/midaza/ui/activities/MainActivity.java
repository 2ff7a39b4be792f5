/*
 * Hosts four tab screens (info, market, mining, setting) in one container and switches between
 * them by showing and hiding fragments rather than replacing them. onCreate wires the tab buttons,
 * builds or reuses the fragments, optionally starts push by broadcast, schedules an update check,
 * and then reads intent extras that can choose a tab or open a news or article screen. setTabIndex
 * is the one path for tab changes, and it keeps nowTabIndex and currentFragment in step. Pressing
 * back twice within three seconds closes the activity.
 */
package com.midaza.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.midaza.data.ItemBean.ArticleBean;
import com.midaza.data.ItemBean.NewsBean;
import com.midaza.data.launch.FloatWindowService;
import com.midaza.ui.fragments.InfoFragment;
import com.midaza.ui.fragments.MarketFragment;
import com.midaza.ui.fragments.MiningFragment;
import com.midaza.ui.fragments.SettingFragment;
import com.midaza.util.SharedPreferenceManager;
import com.midaza.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;
import com.synovo.android.R;

public class MainActivity extends FragmentActivity {

	/**
	 * An intent int under LAUNCH_MODE chooses the screen that parseIntent opens, and LAUNCH_EXTRA
	 * carries the Parcelable bean for that screen.
	 */
	public final static String LAUNCH_MODE = "launch_mode";
	public final static String LAUNCH_EXTRA = "launch_extra";
	public final static int LAUNCH_MODE_NEWS = 2;
	public final static int LAUNCH_MODE_ARTICLE = 3;
	/**
	 * These tags are given when a fragment is added in setTabIndex and looked up in initFragments,
	 * so both places must use the same strings.
	 */
	private final static String FRAGMENT_INDEX_INFO = "info";
	private final static String FRAGMENT_INDEX_MARKET = "market";
	private final static String FRAGMENT_INDEX_MINING = "mining";
	private final static String FRAGMENT_INDEX_SETTING = "setting";

	private static String PREFS_NAME = "PREFS_NAME";
	
	/**
	 * Starts at -1 so the first setTabIndex(0) call is not skipped by its equality check.
	 */
	private int nowTabIndex = -1;
	private boolean bFirstCreate = true;
	InfoFragment infoFragment;
	MarketFragment marketFragment;
	MiningFragment miningFragment;
	SettingFragment settingFragment;
	Fragment currentFragment;
	SlidingMenu mSlidingMenu;
	/**
	 * Zero means the first back press is always far more than 3000 ms after it, so it only shows
	 * the toast.
	 */
	private long lastBackKeyTouchTime = 0;

	private RelativeLayout mInfoTabLayout;
	private RelativeLayout mMarketTabLayout;
	private RelativeLayout mMiningTabLayout;
	private RelativeLayout mSettingTabLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_main);

		// initWidgets must run before initFragments, because the setTabIndex(0) call inside
		// initFragments marks a tab layout as selected and needs the layouts found.
		initWidgets();
		initFragments();
		initService();
		initUmeng();
		
		// Runs after initFragments so that a "tab" extra can switch to fragments that already
		// exist.
		if (getIntent() != null) {
			parseIntent(getIntent());
		}
	}
	
	private void initFloatWindow()
	{
		Intent intent = new Intent(this, FloatWindowService.class);
		startService(intent);
	}

	/**
	 * @Title: initSlidingMenu
	 * @Description: 初始化侧滑栏
	 */
	private void initSlidingMenu() {
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setSlidingEnabled(false);

		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		t.replace(R.id.content_layout, infoFragment);
		t.commit();
	}

	private void initWidgets() {
		mInfoTabLayout = (RelativeLayout) findViewById(R.id.main_layout_tab_first);
		mMarketTabLayout = (RelativeLayout) findViewById(R.id.main_layout_tab_second);
		mMiningTabLayout = (RelativeLayout) findViewById(R.id.main_layout_tab_third);
		mSettingTabLayout = (RelativeLayout) findViewById(R.id.main_layout_tab_forth);


		mInfoTabLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setTabIndex(0);
			}
		});
		mMarketTabLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setTabIndex(1);
			}
		});
		mMiningTabLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setTabIndex(2);
			}
		});


		mSettingTabLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setTabIndex(3);
			}
		});
	}

	@Override
	public void onStart() {
		Log.e("main", "#main onStart");
		super.onStart();
	}
	
	@Override
	public void onPause() {
		Log.e("main", "#main onPause");
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		Log.e("main", "#main onStop");
		saveState();
		super.onStop();
	}
	
	/**
	 * Stores this instance's hashCode as a string under "hasDestroy" from both onResume and
	 * onStop; initFragments reads the value back only to log it.
	 */
	private void saveState() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = prefs.edit();   		
	    editor.putString("hasDestroy", Integer.toString(this.hashCode()));
	    editor.commit();
	}
	
	
	@Override
	public void onResume() {
		Log.e("main", "#main onResume");
		saveState();
		super.onResume();
		
		//初始化友盟统计
		MobclickAgent.onResume(this);
	}
	

	@Override
	public void onDestroy() {
		Log.e("main", "#main onDestroy");

		super.onDestroy();
	} 
	
	private void initFragments() {
		// Mode 0 is Context.MODE_PRIVATE, the same file and mode that saveState writes.
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);

		String lastInstanceHash = prefs.getString("hasDestroy", "");
		Log.e("main", "#main initFragments" + lastInstanceHash + ",resume:"
				+ lastInstanceHash);
		// After a recreation the fragment manager has restored the tab fragments: reuse them, and
		// take the one left visible as current, so the switch to tab 0 hides it.
		FragmentManager fm = getSupportFragmentManager();
		infoFragment = (InfoFragment) fm.findFragmentByTag(FRAGMENT_INDEX_INFO);
		marketFragment = (MarketFragment) fm.findFragmentByTag(FRAGMENT_INDEX_MARKET);
		miningFragment = (MiningFragment) fm.findFragmentByTag(FRAGMENT_INDEX_MINING);
		settingFragment = (SettingFragment) fm.findFragmentByTag(FRAGMENT_INDEX_SETTING);
		// A new fragment is built only for a tag the fragment manager did not restore.
		infoFragment = infoFragment != null ? infoFragment : new InfoFragment();
		marketFragment = marketFragment != null ? marketFragment : new MarketFragment();
		miningFragment = miningFragment != null ? miningFragment : new MiningFragment();
		settingFragment = settingFragment != null ? settingFragment : new SettingFragment();
		// If more than one restored fragment is visible, the last one in this order becomes
		// current. For example, if the market fragment was visible before recreation,
		// setTabIndex(0) hides it and shows info; because nowTabIndex is still -1, the call is not
		// skipped.
		for (Fragment restored : new Fragment[] { infoFragment, marketFragment, miningFragment, settingFragment }) {
			if (restored.isAdded() && !restored.isHidden()) {
				currentFragment = restored;
			}
		}
		
		this.setTabIndex(0);
		bFirstCreate = false;
	}

	/**
	 * @Title: initService
	 * @Description: 开启服务
	 */
	private void initService() {
		// Push is started only when the saved setting allows it. Whether the alarm service is
		// running is checked by its class name, and if it is not running the service is started
		// indirectly, through a broadcast action that a receiver handles.
		boolean enablePush = SharedPreferenceManager.getPushEnable(this);
		if (enablePush) {			
			String alarmServicePath = "com.midaza.data.push.AlarmSysService";
			boolean alarmServiceRunning = Util.isServiceRunning(this,
					alarmServicePath);
			if (alarmServiceRunning == false) {
				Intent startServiceIntent = new Intent();
				startServiceIntent.setAction("com.midaza.synovo.action.startPush");
				sendBroadcast(startServiceIntent);
			}
		}
	}

	/**
	 * Each block catches its own exceptions and ignores them, so a bad "tab" extra does not stop
	 * launch-mode handling. A missing "tab" extra defaults to -1 and changes nothing.
	 */
	private void parseIntent(Intent intent) {
		try {
			int tab = intent.getIntExtra("tab", -1);
			if (tab != -1) {
				setTabIndex(tab);
			}
		} catch (Exception e) {

		}

		try {
			// Mode 2 opens NewsActivity with the bean under "news", and mode 3 opens
			// ArticleActivity with it under "article". Any other mode, or a missing bean, opens
			// nothing.
			int launchMode = intent.getIntExtra(LAUNCH_MODE, -1);

			switch (launchMode) {
			case LAUNCH_MODE_NEWS:
				NewsBean nowBean = (NewsBean) intent
						.getParcelableExtra(LAUNCH_EXTRA);
				if (nowBean != null) {
					Intent jumbIntent = new Intent();
					jumbIntent.putExtra("news", nowBean);
					jumbIntent.setClass(this, NewsActivity.class);
					this.startActivity(jumbIntent);
				}
				break;
			case LAUNCH_MODE_ARTICLE:
				ArticleBean nowArticleBean = (ArticleBean) intent
						.getParcelableExtra(LAUNCH_EXTRA);
				if (nowArticleBean != null) {
					Intent jumbIntent = new Intent();
					jumbIntent.putExtra("article", nowArticleBean);
					jumbIntent.setClass(this, ArticleActivity.class);
					this.startActivity(jumbIntent);
				}
				break;
			default:
				break;
			}
		} catch (Exception e2) {
		}

	}
	
	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		parseIntent(intent);
	}

	/**
	 * 
	 * @Title: setTabIndex @Description: 设置主导航 @param index
	 */
	public void setTabIndex(int index) {
		if (nowTabIndex != index) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();

			// Every tab is cleared first so that only the case below leaves one selected.
			unSelectAllTab();
			switch (index) {
			case 0:
				if (!infoFragment.isAdded()) {
					fragmentTransaction.add(R.id.main_content, infoFragment,
							FRAGMENT_INDEX_INFO);
				}
				if (currentFragment != null) {
					fragmentTransaction.hide(currentFragment);
				}
				fragmentTransaction.show(infoFragment);
				currentFragment = infoFragment;
				mInfoTabLayout.setSelected(true);
				break;
			case 1:
				if (!marketFragment.isAdded()) {
					fragmentTransaction.add(R.id.main_content,
							marketFragment, FRAGMENT_INDEX_MARKET);
				}
				if (currentFragment != null) {
					fragmentTransaction.hide(currentFragment);
				}
				fragmentTransaction.show(marketFragment);
				currentFragment = marketFragment;
				mMarketTabLayout.setSelected(true);
				break;
				
			case 2:
				if (!miningFragment.isAdded()) {
					fragmentTransaction.add(R.id.main_content, miningFragment,
							FRAGMENT_INDEX_MINING);
				}
				if (currentFragment != null) {
					fragmentTransaction.hide(currentFragment);
				}
				fragmentTransaction.show(miningFragment);
				currentFragment = miningFragment;
				mMiningTabLayout.setSelected(true);
				break;
			case 3:
				if (!settingFragment.isAdded()) {
					fragmentTransaction.add(R.id.main_content,
							settingFragment, FRAGMENT_INDEX_SETTING);
				}
				if (currentFragment != null) {
					fragmentTransaction.hide(currentFragment);
				}
				fragmentTransaction.show(settingFragment);
				currentFragment = settingFragment;
				mSettingTabLayout.setSelected(true);
				break;
			default:
				// Any index outside 0 to 3 replaces the container's fragments with the info
				// fragment. It leaves currentFragment unchanged and selects no tab, but
				// nowTabIndex still takes the index.
				fragmentTransaction.replace(R.id.main_content, infoFragment);
				break;

			}

			fragmentTransaction.commit();
			nowTabIndex = index;
		}
	}

	@SuppressLint("ShowToast")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second press less than 3000 ms after the first finishes the activity; otherwise
			// the press shows the toast and restarts the window. Example: presses at t and t+2000
			// exit, but presses at t and t+4000 only toast again.
			if ((System.currentTimeMillis() - lastBackKeyTouchTime) < 3000) {
				this.finish();
			} else {
				Toast.makeText(getApplicationContext(), "再按一次返回键退出应用",
						Toast.LENGTH_SHORT).show();
				lastBackKeyTouchTime = System.currentTimeMillis();
			}
			// Back is reported as handled, so the default back behaviour never runs.
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void initUmeng() {

		// The Handler posts to the thread that creates it, here the UI thread, so the update check
		// runs 500 ms after creation. Auto popup is turned off, so a dialog appears only when the
		// listener gets UpdateStatus.YES.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				//umeng upgrade
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus,
							UpdateResponse updateInfo) {
						switch (updateStatus) {
						case UpdateStatus.YES: // has update
							UmengUpdateAgent.showUpdateDialog(MainActivity.this, updateInfo);
							break;
						default:
							break;
						}
					}
				});
				UmengUpdateAgent.update(MainActivity.this);
			}
			
		}, 500);
		
	}
	
	
	private void unSelectAllTab(){
		mInfoTabLayout.setSelected(false);
		mMarketTabLayout.setSelected(false);
		mMiningTabLayout.setSelected(false);
		mSettingTabLayout.setSelected(false);
	}

	
}
