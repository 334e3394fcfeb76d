package eu.dalmeto.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Bitmap helpers for profile photos. A null bitmap, as a failed decode gives, comes back null.
 */
public class BitmapUtils {

	/**
	 * Longest side, in pixels, that a picked photo keeps before it is uploaded.
	 */
	private static final int MAX_PHOTO_SIZE = 800;

	/**
	 * Cuts the largest centred circle out of the bitmap; outside it the result is transparent.
	 */
	public static Bitmap getCircularBitmap(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		// The circle's diameter is the shorter side, so a 600x400 photo gives a 400x400 result.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// CLAMP would repeat edge pixels, but the circle never reaches past the source, so none
		// show.
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// shift the source so its centre lies under the circle's centre
		canvas.translate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		// The circle is drawn in source coordinates. For 600x400 the shift is -100,0, so centre
		// 300,200 lands at 200,200.
		canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, size / 2f, paint);
		return output;
	}

	/**
	 * Shrinks the bitmap so its longest side is at most MAX_PHOTO_SIZE, keeping its proportions;
	 * a smaller bitmap is returned as it is.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		// A bitmap exactly at the limit also counts as small, and the same object comes back.
		if (longest <= MAX_PHOTO_SIZE)
			return bitmap;
		// Example: 1600x1200 gives ratio 0.5 and a 800x600 result.
		float ratio = (float) MAX_PHOTO_SIZE / longest;
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
				Math.round(bitmap.getHeight() * ratio), true);
	}
}
