// Stand-in for the Umeng update SDK: there is no update server, so every check answers
// UpdateStatus.NO ("no newer version") to the listener, on the main thread like the SDK.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener mListener;

	/**
	 * The SDK pops its own dialog when this is on; no update is ever found here, so there is
	 * nothing to pop up either way.
	 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		mListener = listener;
	}

	public static void update(Context context) {
		final UmengUpdateListener listener = mListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(UpdateStatus.NO, null);
				}
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 " + response.version)
				.setMessage(response.updateLog)
				.setPositiveButton("确定", null)
				.show();
	}
}
