/*
 * Callback delivering the current user as a plain Object.
 */
package eu.dalmeto.FindMyGirlAPI;

public interface OnCurrentUserReadyCallback {
	public void onReady(Object user);
}
