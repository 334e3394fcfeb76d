package eu.dalmeto.FindMyGirlAPI;

import android.graphics.Bitmap;

import java.util.ArrayList;

public interface PublicProfileCallback {
	/**
	 * Delivers one profile's data in a single call; the receiver decides which thread to update
	 * views on.
	 */
	public void onPublicProfileDataReady(String username,Integer age,Double[] girlLocation,ArrayList<Bitmap> photos);
}
