/*
 * A bare Service with no lifecycle work; onBind returns null, so clients cannot bind to it.
 */
package com.midaza.data.launch;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 悬浮窗服务(目前没有地方启动它)
 */
public class FloatWindowService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
