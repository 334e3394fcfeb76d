/*
 * Callback for the outcome of a login.
 */
package eu.dalmeto.FindMyGirlAPI;

public interface LoginCallback {
	public void onSuccess();
	public void onFail(String message);
}
