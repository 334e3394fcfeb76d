package eu.dalmeto.fmg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.backendless.push.BackendlessBroadcastReceiver;

import eu.dalmeto.utils.Notifications;

import java.util.Set;

public class PushReceiver extends BackendlessBroadcastReceiver {
	
	@Override
	public boolean onMessage( Context context, Intent intent ) {
	
		Message message = new Message();
		// A push without a "message" extra counts as an empty message.
		message.obj = intent.hasExtra( "message" ) ? intent.getStringExtra( "message" ) : "";
		String senderName = intent.getStringExtra( "senderName" );	
		
		String msgBody = message.obj.toString();
		Log.i("Backendless", "" + msgBody);
		Log.i("senderName", "" + senderName);
		
		// The handler is non-null only while a MessagesActivity is open; it is cleared when that
		// activity is destroyed.
		if (MessagesActivity.handler != null) {		
			
			// getExtras() is not null here: the Backendless receiver has put its message id in them.
			Set<String> keys = intent.getExtras().keySet();
			Log.i("=======", "============");
			for (String key : keys) {
			    Log.i("IntentKey -> " + key, ""+intent.getStringExtra(key));
			}
			Log.i("=======", "============");
	
			
			MessagesActivity.handler.sendMessage( message );
			Log.i("PushReceiver", "Message received");
		
		}			
		
		Notifications notifications = new Notifications();		
		Bundle data = new Bundle();
		// The sender name is passed as the "buddy" extra that MessagesActivity reads in onCreate.
		data.putString("buddy", senderName);
		notifications.showNotification(context, "Find my girl", ""+msgBody, MessagesActivity.class, data, true, true);
		
		// Returning false tells BackendlessBroadcastReceiver the message was handled here, so it
		// should not show its own notification; ours is posted above.
		return false;
	}
	
	@Override
	public void onError( Context context, String messageError ) {
		Log.e("PushReceiver - BackendlessDemo", "" + messageError );
	}	
}
