/*
 * Pairs a bitmap with a local flag, both set in the constructor and only read back through
 * getters.
 */
package com.midaza.util;

import android.graphics.Bitmap;

public class ImgHolder {

	private Bitmap contentBitmap;
	private boolean local = false;

	public ImgHolder(Bitmap newContent, boolean isLocal) {
		contentBitmap = newContent;
		local = isLocal;
	}

	public Bitmap getContentBitmap() {
		return contentBitmap;
	}

	public boolean isLocal() {
		return local;
	}
}
