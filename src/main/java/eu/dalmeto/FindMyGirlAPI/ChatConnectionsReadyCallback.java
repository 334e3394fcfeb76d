/*
 * Callback that receives the list of chat connections or an error text.
 */
package eu.dalmeto.FindMyGirlAPI;

import java.util.ArrayList;

public interface ChatConnectionsReadyCallback {
	public void OnConnectionsListReady (ArrayList<String>connectionsList);
	public void onError(String errorMessage);
}
