/*
 * Plays one session through UnityBridge the way the game's scripts would: it schedules and fires a
 * notification, vibrates, connects through the sign-in screen and unlocks an achievement, then
 * prints what each step left behind. ShadowLog streams to standard output, so the UnitySendMessage
 * lines appear alongside the printed summary.
 */
package com.prinenor.pizzaninjastory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The game's scripts calling UnityBridge, for the README's start command: prints what came back, asserts nothing. */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
	@Test
	public void play() throws Exception {
		ShadowLog.stream = System.out; // shows what Unity is told
		UnityBridge bridge = Robolectric.buildActivity(UnityBridge.class).setup().get();
		UnityBridge.createNotification(0, "Pizza Ninja", "Your pizza is ready!", 60);
		// The alarm is fired at once instead of after 60 s. Its broadcast is handled during the
		// idle() calls below, so the notification exists by the time it is read.
		shadowOf((AlarmManager) bridge.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		UnityBridge.vibrate(300);
		// The player starts signed out, so this connect fails and, once idle() runs, the sign-in
		// screen is started.
		UnityBridge.GooglePlayServices_Connect();
		shadowOf(Looper.getMainLooper()).idle();
		GoogleApiClient.signedIn = true; // the player signs in on the sign-in screen
		// 9001 is the sign-in request code that the tests see the bridge start with. The OK result
		// makes the bridge connect again, and this time it succeeds.
		bridge.onActivityResult(9001, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		UnityBridge.GooglePlayServices_AchievementUnlock("first_pizza");

		Notification n = shadowOf((NotificationManager) bridge.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		System.out.println("Notification: " + n.extras.getString(Notification.EXTRA_TITLE) + " - " + n.extras.getString(Notification.EXTRA_TEXT));
		System.out.println("Vibrated " + shadowOf((Vibrator) bridge.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() + " ms");
		System.out.println("Connected: " + UnityBridge.GooglePlayServices_Connected() + ", unlocked: " + Games.Achievements.unlocked);
	}
}
