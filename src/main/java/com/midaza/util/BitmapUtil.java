/*
 * Scales the bitmap to a sizePx square and paints it through a clamped shader as a filled circle
 * on a new ARGB_8888 bitmap, so the corners stay transparent.
 */
package com.midaza.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

public class BitmapUtil {
	/**
	 * 缩放成sizePx见方后裁成圆形
	 */
	public static Bitmap circleBitmap(Bitmap bitmap, int sizePx) {
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, sizePx, sizePx, true);
		Bitmap output = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// For sizePx 80 the circle is centred at (40, 40) with radius 40 and touches all four
		// edges.
		float radius = sizePx / 2f;
		new Canvas(output).drawCircle(radius, radius, radius, paint);
		return output;
	}
}
