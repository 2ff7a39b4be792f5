/*
 * Builds a settings screen from the activity_setting layout. Three rows each flip one boolean flag
 * kept by SharedPreferenceManager, one row asks the Umeng update agent for a newer build, and one
 * row opens an about page in a browser. Every toggle handler writes the negated flag and then
 * calls setChecked, which reloads all three checkboxes from storage, so the boxes mirror what was
 * saved rather than their own tapped state. The installed version name, read from the
 * PackageManager, is shown as well.
 */
package com.midaza.ui.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midaza.data.net.LoadManager;
import com.midaza.util.SharedPreferenceManager;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.synovo.android.R;

import java.lang.reflect.Field;

public class SettingFragment extends BaseFragment {

	private LinearLayout aboutLayout; // 关于我们布局
	private RelativeLayout backgroundLayout; // 后台启动设置布局
	private RelativeLayout refreshNewsLayout; // 桌面触发刷新新闻
	private RelativeLayout refreshMarketLayout; // 桌面触发刷新行情
	private RelativeLayout checkUpdateLayout;
	/**
	 * The boxes carry no click listeners of their own; the rows handle taps, and setChecked
	 * rewrites these boxes from the stored flags.
	 */
	private CheckBox backgroundNofityBox; // 后台启动复选框
	private CheckBox newsWidgetBox; // 桌面触发刷新新闻复选框
	private CheckBox marketWidgetBox; // 桌面触发刷新行情复选框
	private Animation circleAnimation;

	private TextView versionTextView;

	private View mView;

	private LoadManager mLoadManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.d("Setting", "#main " + "set onCreateView ok!");
		mLoadManager = LoadManager.getInstance(getActivity());

		initListener();

		// Inflated with a null parent, so the root's layout params are not resolved against a
		// container; initWidgets below depends on mView being set here.
		mView = inflater.inflate(R.layout.activity_setting, null);

		initWidgets();

		return mView;
	}

	private void initWidgets() {
		circleAnimation = AnimationUtils
				.loadAnimation(getActivity(), R.anim.circle_anim);
		backgroundLayout = (RelativeLayout) mView
				.findViewById(R.id.setting_layout_background);
		refreshMarketLayout = (RelativeLayout) mView
				.findViewById(R.id.setting_layout_refresh_market);
		refreshNewsLayout = (RelativeLayout) mView
				.findViewById(R.id.setting_layout_refresh_news);
		checkUpdateLayout = (RelativeLayout) mView
				.findViewById(R.id.setting_layout_check_update);
		backgroundNofityBox = (CheckBox) mView
				.findViewById(R.id.setting_check_background_notify);
		newsWidgetBox = (CheckBox) mView
				.findViewById(R.id.setting_check_news_widget);
		marketWidgetBox = (CheckBox) mView
				.findViewById(R.id.setting_check_market_widget);
		aboutLayout = (LinearLayout) mView
				.findViewById(R.id.setting_layout_about_us);
		versionTextView = (TextView) mView
				.findViewById(R.id.setting_text_version);

		// Reads the stored push flag and writes its inverse, warning by toast only when the flag
		// is being switched off; the two widget rows below follow the same read, negate, write,
		// resync steps.
		backgroundLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean enable;
				if (SharedPreferenceManager.getPushEnable(getActivity()))
					enable = false;
				else
					enable = true;
				if (!enable)
					Toast.makeText(getActivity(), "关闭后将无法在退出应用时进行数据更新和价格提醒",
							Toast.LENGTH_LONG).show();
				SharedPreferenceManager.putPushEnable(getActivity(), enable);
				// Rebuilds all three boxes from storage instead of toggling this one box, so
				// display and stored value cannot drift apart.
				setChecked();
			}
		});

		refreshMarketLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				boolean enable;
				if (SharedPreferenceManager.getWidgetMarketEnable(getActivity()))
					enable = false;
				else
					enable = true;
				if (!enable)
					Toast.makeText(getActivity(), "关闭后将无法自动更新桌面控件的行情数据",
							Toast.LENGTH_LONG).show();
				SharedPreferenceManager.putWidgetMarketEnable(getActivity(), enable);
				setChecked();

			}
		});

		refreshNewsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean enable;
				if (SharedPreferenceManager.getWidgetNewsEnable(getActivity()))
					enable = false;
				else
					enable = true;
				if (!enable)
					Toast.makeText(getActivity(), "关闭后将无法自动更新桌面控件的行情数据",
							Toast.LENGTH_LONG).show();
				SharedPreferenceManager.putWidgetNewsEnable(getActivity(), enable);
				setChecked();
			}
		});

		checkUpdateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				checkUpdate();

			}

		});

		aboutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String url = "http://app-site.example/about.php";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		// First sync of the boxes with the stored flags, possible only now that the views have
		// been looked up.
		setChecked();

		setVerison();
	}

	private void initListener() {

	}

	private void checkUpdate() {

		// Shown at once, before the asynchronous check reports back through the listener.
		Toast.makeText(getActivity(), "正在检查更新", Toast.LENGTH_SHORT).show();

		// The listener is installed through a static call on the agent and has to be in place
		// before update() starts the check, or the result reaches no one.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// Only statuses 0, 1 and 3 get a response; any other status ends the check without
				// feedback.
				switch (updateStatus) {
				case 0: // has update
					// The agent presents its own dialog built from the returned update details.
					UmengUpdateAgent.showUpdateDialog(getActivity(),
							updateInfo);

					break;
				case 1: // has no update
					Toast.makeText(getActivity(), "没有新版本", Toast.LENGTH_LONG)
							.show();
					break;
				case 3: // time out
					Toast.makeText(getActivity(), "网络超时", Toast.LENGTH_LONG)
							.show();
					break;
				}
			}
		});
		UmengUpdateAgent.update(getActivity());

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onResume() {
		Log.e("###", "Setting onResume!");

		super.onResume();
	}

	@Override
	public void onDetach() {
		Log.e("###", "Setting onDetach!");
		super.onDetach();
		// After the normal detach, clears the support Fragment's private mChildFragmentManager by
		// reflection, so this fragment keeps no child manager built for the activity it just left.
		// A missing field or refused access is rethrown unchecked, which makes the detach itself
		// fail.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager"); // 寻找Fragment类里面是否存在这名字的变量
			childFragmentManager.setAccessible(true); // 把这个属性设成可访问的
			childFragmentManager.set(this, null); // 把这个fragment的该属性置为null
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onStart() {
		Log.e("###", "Setting onStart!");
		super.onStart();
	}

	private void setChecked() {
		backgroundNofityBox.setChecked(SharedPreferenceManager
				.getPushEnable(getActivity()));
		newsWidgetBox.setChecked(SharedPreferenceManager
				.getWidgetNewsEnable(getActivity()));
		marketWidgetBox.setChecked(SharedPreferenceManager
				.getWidgetMarketEnable(getActivity()));
	}

	/**
	 * Any failure while reading the version, such as a NameNotFoundException from the package
	 * lookup, is swallowed and leaves the text view with its layout value.
	 */
	private void setVerison() {
		try {
			String versionString = getVersionName();
			versionTextView.setText("V " + versionString);
		} catch (Exception e) {

		}
	}

	/**
	 * Throws instead of handling errors, leaving that to setVerison; a versionName of 1.2 ends up
	 * displayed as "V 1.2".
	 */
	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getActivity().getPackageManager();
		// getPackageName()是应用的包名，0表示不获取额外信息
		PackageInfo packInfo = packageManager.getPackageInfo(getActivity()
				.getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}
}
