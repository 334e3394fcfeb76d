/*
 * Callback delivering the girls list as Object arrays, or a failure reason.
 */
package eu.dalmeto.FindMyGirlAPI;

import java.util.ArrayList;

public interface OnGirlsCallback {
	public void OnGirlsListReady(ArrayList<Object[]> girls);
	public void OnFail (String reason);
}
