package eu.dalmeto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class ImageUtils {

	/**
	 * Shows the new bitmap at once and fades it in, so the change is animated.
	 */
	public static void ImageViewAnimatedChange(Context context, ImageView imageView, Bitmap newImage) {
		imageView.setImageBitmap(newImage);
		// fade_in is the platform's stock animation, so the app needs no resource of its own for
		// it.
		imageView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
	}

	public static Bitmap getBitmapFromResource(int resId, Context context) {
		// BitmapFactory returns null when the resource can't be decoded as an image.
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
