// Stand-in for the Umeng update SDK: receives the result of UmengUpdateAgent.update.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int status, UpdateResponse updateInfo);
}
