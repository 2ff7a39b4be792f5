// Stand-in for the Umeng analytics SDK: the app only reports page resumes and pauses.
// Analytics is a vendor service that is not rebuilt here, so both calls do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
