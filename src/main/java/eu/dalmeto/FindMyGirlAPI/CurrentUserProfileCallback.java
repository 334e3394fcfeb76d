/*
 * Callback for the logged-in user's profile fields, or a failure object.
 */
package eu.dalmeto.FindMyGirlAPI;

public interface CurrentUserProfileCallback {
	public void onDataReady(String name, Integer age, String email, boolean seller, Double[]location);
	public void onFail(Object error);
}
