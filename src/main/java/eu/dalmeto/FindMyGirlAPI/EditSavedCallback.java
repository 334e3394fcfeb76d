/*
 * Callback for the outcome of saving edited profile data.
 */
package eu.dalmeto.FindMyGirlAPI;

public interface EditSavedCallback {
	public void onSuccess();
	public void onError(String message);
}
