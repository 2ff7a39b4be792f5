package com.midaza.util;

import android.app.Activity;

public class Shared {
	// hash code of the last activity passed to setForeground
	private static Integer sLastActivity = 0;

	public static void setForeground(Activity activity) {
		synchronized (sLastActivity) {
			sLastActivity = activity.hashCode();
		}
	}

	/**
	 * Returns true when the activity's hash code equals the last one recorded by setForeground.
	 */
	public static boolean isComingFromBackround(Activity activity) {
		synchronized (sLastActivity) {
			return activity.hashCode() == sLastActivity;
		}
	}

}
