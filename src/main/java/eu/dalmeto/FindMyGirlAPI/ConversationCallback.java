/*
 * Callback for chat history: a full load, an incremental load, or an error text.
 */
package eu.dalmeto.FindMyGirlAPI;

import java.util.ArrayList;

public interface ConversationCallback {
	public void OnAllMessagesLoaded (ArrayList<Conversation> conversationList);
	public void OnLastMessagesLoaded (ArrayList<Conversation> conversationList);
	public void OnError (String errorMessage);
}
