/*
 * Turns an incoming push broadcast into a notification. It parses the JSON in the "com.parse.Data"
 * extra, uses its "alert" text as the body, and posts it through Notifications with sound and
 * vibration on; tapping it opens MessagesActivity.
 */
package eu.dalmeto.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import eu.dalmeto.fmg.MessagesActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Notifications mNotifications = new Notifications();

		String rawJSONMessage = intent.getExtras().getString("com.parse.Data");

		Log.i("CustomBroadcastReceiver", "received push notification");

		Bundle extras = new Bundle();

		try {
			// If the payload is not valid JSON or lacks "alert" or "sender", the stack trace is
			// printed and no notification is shown.
			JSONObject jsonMessage = new JSONObject(rawJSONMessage);
			String alert = jsonMessage.getString("alert");
			// The sender goes on as the "buddy" extra, so the opened chat is the one with them.
			extras.putString("buddy", jsonMessage.getString("sender"));

			mNotifications.showNotification(context, "Girl finder", alert,
					MessagesActivity.class, extras, true, true);

		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

}
