/*
 * Builds and posts a notification that opens the given activity with the given extras when tapped
 * and clears itself after the tap. Sound uses the default notification ringtone and vibration is a
 * short double pulse; each can be turned off.
 */
package eu.dalmeto.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import eu.dalmeto.fmg.R;

import java.util.Random;

public class Notifications {

	public void showNotification(Context cnx, CharSequence subject,
			CharSequence body, Class<?> activityClass, Bundle extras,
			boolean playSound, boolean playVibe) {

		// The "" + concatenation turns a null subject or body into the text "null" instead of
		// passing null to the builder.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				cnx).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("" + subject).setContentText("" + body);
		if (playSound) {
			mBuilder.setSound(getSoundUri());
		}
		if (playVibe) {

			// The vibration runs at once through the Vibrator service, not through the
			// notification, so it starts before the notification is posted.
			vibrate(cnx);
		}

		Intent resultIntent = new Intent(cnx, activityClass);
		if (extras != null) {
			resultIntent.putExtras(extras);
		}
		// A random request code gives each notification a PendingIntent of its own, so
		// FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier one.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(cnx, new Random().nextInt(),
				resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		mBuilder.setAutoCancel(true);

		NotificationManager mNotifyMgr = (NotificationManager) cnx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A random id makes each call post a new notification instead of replacing an earlier one;
		// two calls share a slot only if their random ids happen to match.
		mNotifyMgr.notify(new Random().nextInt(), mBuilder.build());

	}

	/**
	 * Returns the device's current default notification sound.
	 */
	public Uri getSoundUri() {
		return RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
	}

	public void vibrate(Context cnx) {

		Vibrator v = (Vibrator) cnx.getSystemService(Context.VIBRATOR_SERVICE);
		// Two 100 ms pulses separated by a 100 ms pause, no repeat
		v.vibrate(new long[] { 0, 100, 100, 100 }, -1);

	}

}
