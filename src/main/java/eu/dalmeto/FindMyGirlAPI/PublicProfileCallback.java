package eu.dalmeto.FindMyGirlAPI;

import android.graphics.Bitmap;

import java.util.ArrayList;

public interface PublicProfileCallback {
	/**
	 * Delivers one profile's data in a single call; the receiver decides which thread to update
	 * views on. girlLocation is null when the profile has no stored location.
	 */
	public void onPublicProfileDataReady(String username,Integer age,Double[] girlLocation,ArrayList<Bitmap> photos);
	/**
	 * Called instead when the profile could not be loaded.
	 */
	public void onFail(String message);
}
