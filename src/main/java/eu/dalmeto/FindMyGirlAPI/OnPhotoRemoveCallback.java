/*
 * Callback for the outcome of removing photos on the server.
 */
package eu.dalmeto.FindMyGirlAPI;

public interface OnPhotoRemoveCallback {
	public void onSuccess();
	public void onFail(String reason);
}
