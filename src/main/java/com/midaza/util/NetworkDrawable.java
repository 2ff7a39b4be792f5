/*
 * Draws the bitmap, then the public drawable field over it on the same canvas when set; each draw
 * is logged at error level.
 */
package com.midaza.util;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class NetworkDrawable extends BitmapDrawable {

    public Drawable drawable;// 用于动态的更换，要显示的图片

    @Override
    public void draw(Canvas canvas) {
        Log.e("network drawable", "draw" + drawable);
        super.draw(canvas);
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

}
