package eu.dalmeto.FindMyGirlAPI;

/**
* Interface-Deklaration der callback-interface für backendless photo upload
* 
*/
public interface OnPhotosSaveCallback {
	/**
	 * Called once for each saved photo, not once per savePhotos call.
	 */
	public void onSuccess ();
	public void onFail (String message);
}
