// Stand-in for ShareSDK's OnekeyShare panel: show() hands title, text and url to the platform's
// share chooser (ACTION_SEND, text/plain).
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
	private String mTitle;
	private String mText;
	private String mUrl;

	/** SSO logins belong to the vendor's platforms; the chooser has none. */
	public void disableSSOWhenAuthorize() {
	}

	/** The vendor's notification after a share; the chooser shows none. */
	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setText(String text) {
		mText = text;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	/** Plain text shares carry no image. */
	public void setImageUrl(String imageUrl) {
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
		send.putExtra(Intent.EXTRA_TEXT, mText + " " + mUrl);
		Intent chooser = Intent.createChooser(send, mTitle);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
