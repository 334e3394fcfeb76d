/*
 * Callback for the outcome of a logout.
 */
package eu.dalmeto.FindMyGirlAPI;

public interface LogoutCallback {
	public void onSuccess();
	public void onFail(String message);
}
