/*
 * Posts the Notification carried in a broadcast Intent: onReceive reads it and its id from the two
 * extras keyed by these constants and hands both to the system NotificationManager.
 */
package com.prinenor.pizzaninjastory;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm that UnityBridge.createNotification schedules and posts its notification.
 */
public class NotificationReciever extends BroadcastReceiver {
	public static final String NOTIFICATION_ID = "notification-id";
	public static final String NOTIFICATION = "notification";

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A missing id extra falls back to 0, and posting again under an id that is already
		// showing replaces that notification.
		mNM.notify(intent.getIntExtra(NOTIFICATION_ID, 0), intent.getParcelableExtra(NOTIFICATION));
	}
}
