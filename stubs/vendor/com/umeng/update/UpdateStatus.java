// Stand-in for the Umeng update SDK: status codes passed to UmengUpdateListener.
package com.umeng.update;

public class UpdateStatus {
	public static final int YES = 0;
	public static final int NO = 1;
	public static final int TIMEOUT = 3;
}
