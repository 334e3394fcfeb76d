package eu.dalmeto.fmg;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.backendless.Backendless;
import com.backendless.BackendlessUser;
import com.backendless.messaging.DeliveryOptions;
import com.backendless.messaging.PublishOptions;

import eu.dalmeto.FindMyGirlAPI.Conversation;
import eu.dalmeto.FindMyGirlAPI.ConversationCallback;
import eu.dalmeto.FindMyGirlAPI.FindMyGirlAPI;
import eu.dalmeto.chat.ChatAdapter;
import eu.dalmeto.utils.Backendless.BackendlessUtils;
import eu.dalmeto.utils.Backendless.Callbacks.BackendlessDeviceIDCallback;
import eu.dalmeto.utils.Backendless.Callbacks.BackendlessUserReadyCallback;
import eu.dalmeto.utils.Backendless.Callbacks.MessageSentCallback;
import eu.dalmeto.utils.Backendless.Callbacks.MessagesListCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class MessagesActivity extends FragmentActivity {

	/**
	 * Set in onCreate and cleared when that activity is destroyed; PushReceiver checks it for null
	 * before posting, so pushes reach only an open chat.
	 */
	public static Handler handler;
	/**
	 * Assigned only when the "buddy" extra is read without an exception, so getInstance() stays
	 * null if onCreate failed first.
	 */
	public static MessagesActivity instance;

	public static final MessagesActivity getInstance() {
		return instance;
    }

	ListView chatMessagesList;
	ArrayList<Conversation> values;
	Context context;
	ChatAdapter adapter;
	Button btnSendMessage;
	EditText etMessageBody;

	String buddy;
	
	Date lastMsgDate;
	
	/**
	 * Chooses a full reload until a fetch has stored a last message date, and an incremental fetch
	 * after that.
	 */
	public void reloadTable() {
		if (lastMsgDate == null)
			getAllMessages();
		else
			getLastMessages();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages);

		try {
			// getExtras() returns null when the intent has no extras, which throws here; the catch
			// below then skips init(), so the views are never bound.
			buddy = getIntent().getExtras().getString("buddy");
			Log.d("MessagesActivity", "Buddy: " + buddy);
			instance = this;

			init();
			getAllMessages();

		} catch (Exception exc) {
			exc.printStackTrace();
			Log.e("MessagesActivity", "" + exc);
		}

		// Created after init(), so it exists even when init() threw. Every message it gets
		// triggers a full reload, and the message content itself is not read.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);				
				
				// if message is received reload all messages from the server				
				getAllMessages();				
			}
		};

	}	

	/**
	 * Must run after setContentView, because every findViewById here depends on the inflated
	 * layout.
	 */
	public void init() {
		chatMessagesList = (ListView) findViewById(R.id.chatList);
		
		// Keep my listView focused above keyboard
		chatMessagesList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

		context = this;
		values = new ArrayList<Conversation>();
		adapter = new ChatAdapter(values, context);

		btnSendMessage = (Button) findViewById(R.id.btnSendMessage);
		etMessageBody = (EditText) findViewById(R.id.etNewMessage);

		btnSendMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The text is read once, here on the UI thread; the push below carries the same.
				final String text = etMessageBody.getText().toString();
				// The message is shown at once as SENDING; onSent makes it SENT. This is the
				// same status that loaded messages from this user get.
				final Conversation conversation = new Conversation();
				conversation.setSender(Backendless.UserService.CurrentUser()
						.getProperty("name").toString());
				conversation.setRecipient(buddy);
				conversation.setMessage(""
						+ text);
				conversation.setStatus(Conversation.SENDING);

				// Added locally before the server confirms it. A later getAllMessages starts values
				// anew and replaces this entry with the server copy.
				values.add(conversation);
				
				refreshAdapter();

				BackendlessUtils.sendMessage(Backendless.UserService.CurrentUser()
						.getProperty("name").toString(), buddy, text, new MessageSentCallback() {

					@Override
					public void onSent() {
						
						conversation.setStatus(Conversation.SENT);
						
						refreshAdapter();						

						BackendlessUtils.getDeviceIDOfUser(buddy,
								new BackendlessDeviceIDCallback() {

									@Override
									public void onDeviceIDLoaded(String deviceID) {

										final String senderName = Backendless.UserService.CurrentUser()
												.getProperty("name").toString();

										final String tickerText = "Find my girl";
										final String contentTitle = "New message from "
												+ Backendless.UserService.CurrentUser()
														.getProperty("name")
														.toString();
										final String contentText = "You received new message";

										final PublishOptions publishOptions = new PublishOptions();
										publishOptions.putHeader(
												"android-ticker-text",
												tickerText);
										publishOptions.putHeader(
												"android-content-title",
												contentTitle);
										publishOptions.putHeader(
												"android-content-text",
												contentText);
										publishOptions.putHeader("senderName",
												senderName);

										final DeliveryOptions deliveryOptions = new DeliveryOptions();
										deliveryOptions.addPushSinglecast(deviceID);
										
										// Runs on its own thread because
										// Backendless.Messaging.publish is a blocking call. The
										// text is the one captured at click time, so anything
										// typed after sending stays out of the push.
										sendPush(publishOptions,
												deliveryOptions, text);

										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												// The field is cleared only after the push is
												// queued, so if the send or the device ID lookup
												// fails, the typed text stays in the box.
												etMessageBody.setText("");
											}
										});
									}

									@Override
									public void onError(Object error) {
										Log.e("sendMessage", "" + error);
									}
								});

					}

					@Override
					public void onFault(Object error) {
						showToast("Error sending message: " + error, Toast.LENGTH_LONG);
					}
				});
				
				hideKeyboard();
			}
		});
	}
	
	/**
	 * Starts a new thread for each call. An exception from publish is only logged, so the caller
	 * never learns of a failed push.
	 */
	public void sendPush(final PublishOptions publishOptions,
			final DeliveryOptions deliveryOptions, final Object message) {

		Thread sendingThread = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					Backendless.Messaging.publish(message, publishOptions,
							deliveryOptions);
				} catch (Exception exc) {
					Log.w("Strange error", "" + exc);
				}
			}
		});

		sendingThread.start();

	}
	
	protected void hideKeyboard() {
	    InputMethodManager inputManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
	    inputManager.hideSoftInputFromWindow(etMessageBody.getWindowToken(), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Attaches the adapter only while the list shows no rows. Once refreshAdapter has set an
		// adapter that has rows, resuming does not replace it.
		if (chatMessagesList != null && chatMessagesList.getCount() == 0) {
			showMessages();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer chat may already have replaced both; only this activity's own are released.
		if (instance == this) {
			instance = null;
			handler = null;
		}
	}

	/**
	 * Starts a new values list at once, before the asynchronous fetch fills it, so the list can
	 * show empty for a moment if it is redrawn in between. Each fetch fills only its own list, so
	 * an earlier fetch that returns late adds nothing to what is shown.
	 */
	protected void getAllMessages() {

		try {

			values = new ArrayList<Conversation>();
			final ArrayList<Conversation> loaded = values;

			BackendlessUtils.instantiateCurrentUser(new BackendlessUserReadyCallback() {

				@Override
				public void isReady(BackendlessUser user) {

					BackendlessUtils.getMyAllMessages(buddy, Backendless.UserService.CurrentUser()
							.getProperty("name").toString(),
							new MessagesListCallback() {

								@Override
								public void onListReady(
										ArrayList<Map<String, Object>> msgList,
										Date lastDate) {
									
									
									// INCOMING marks messages from the buddy and SENT our own.
									// A missing sender, recipient or msgBody key throws a
									// NullPointerException.
									for (Map<String, Object> rawData : msgList) {

										String sender = rawData.get("sender")
												.toString();
										String recipient = rawData.get(
												"recipient").toString();
										String message = rawData.get("msgBody")
												.toString();
										Date createdAt = (Date) rawData
												.get("createdAt");

										Conversation conversation = new Conversation();
										conversation.setSender(sender);
										conversation.setRecipient(recipient);
										conversation.setDate(createdAt);
										conversation.setMessage(message);

										if (sender.equals(buddy))
											conversation.setStatus(Conversation.INCOMING);
										else
											conversation.setStatus(Conversation.SENT);
										
										// The same lastDate is stored on every pass, so an empty
										// list leaves lastMsgDate unchanged and reloadTable keeps
										// doing full loads.
										lastMsgDate = lastDate;

										loaded.add(conversation);

									}
									
									refreshAdapter();
								}

								@Override
								public void onError(Object errorMessage) {
									showToast("Error loading messages: " + errorMessage, Toast.LENGTH_LONG);
								}
							});
				}

				@Override
				public void onError(String message) {
					showToast("Error loading messages: " + message, Toast.LENGTH_LONG);
				}
			});

		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}
	
	protected void getLastMessages() {		
		FindMyGirlAPI.getMyLastMessages(lastMsgDate, buddy,
				new ConversationCallback() {

					@Override
					public void OnAllMessagesLoaded(ArrayList<Conversation> conversationList) {

					}

					@Override
					public void OnLastMessagesLoaded(ArrayList<Conversation> conversationList) {
						
						// The bound is inclusive, so rows not newer than lastMsgDate are already
						// shown; the newer ones are added.
						for (Conversation conversation : conversationList) {
							if (conversation.msgDate.after(lastMsgDate))
								values.add(conversation);
						}
						// The last row's date as the server orders them, or null when none came.
						lastMsgDate = conversationList.isEmpty() ? null
								: conversationList.get(conversationList.size() - 1).msgDate;
						refreshAdapter();
					}

					@Override
					public void OnError(String errorMessage) {

					}
				});
	}

	protected void showMessages() {

		chatMessagesList.setAdapter(adapter);

	}

	public void addMessageToList(Conversation conversation) {

		if (conversation.sender.equals(buddy)) {
			chatMessagesList.setAdapter(adapter);
		}

	}

	/**
	 * A new adapter is built on the UI thread each time, so callbacks on other threads can call
	 * this safely. setSelection scrolls to the last row; an empty list gives -1.
	 */
	private void refreshAdapter() {		
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {						

				adapter = new ChatAdapter(values, context);
				chatMessagesList.setAdapter(adapter);
				
				try {
					
					chatMessagesList.setSelection(chatMessagesList.getCount()-1);
					
				} catch(Exception exc) {
					Log.e("refreshAdapter - setSelection", ""+exc);
				}
								
			}
		});
		
	}

	private void showToast(final String text, final int duration) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(MessagesActivity.this, text, duration).show();
			}
		});
	}
}
