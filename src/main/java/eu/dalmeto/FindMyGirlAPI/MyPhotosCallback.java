/*
 * Callback delivering the user's photos, or an error object.
 */
package eu.dalmeto.FindMyGirlAPI;

import android.graphics.Bitmap;

import java.util.ArrayList;

public interface MyPhotosCallback {
	public void onPhotosReady(ArrayList<Bitmap> photos);
	public void onError(Object error);
}
