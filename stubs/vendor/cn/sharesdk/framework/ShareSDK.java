// Stand-in for ShareSDK: nothing to set up, since OnekeyShare hands the text to the platform's
// share chooser instead of the vendor's platforms.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
