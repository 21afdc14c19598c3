/*
 * Robolectric tests that call UnityBridge's static entry points the way the game's scripts do.
 * They check the effects through shadows of the alarm, notification and vibrator services and the
 * activity, and through lines logged under the "UnityPlayer" tag. The static
 * GoogleApiClient.signedIn flag decides whether a connect succeeds. Connect answers are posted to
 * the main looper, so tests must call idle() before reading the result.
 */
package com.prinenor.pizzaninjastory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
	private UnityBridge bridge;
	private ShadowActivity screens;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager shown;

	@Before
	public void launch() {
		// The flag is static and outlives each test, so it is reset here to keep one test's
		// sign-in from leaking into the next.
		GoogleApiClient.signedIn = false;
		// setup() takes the activity through create, start and resume, so onCreate has run before
		// any test calls the bridge.
		bridge = Robolectric.buildActivity(UnityBridge.class).setup().get();
		screens = shadowOf(bridge);
		alarms = shadowOf((AlarmManager) bridge.getSystemService(Context.ALARM_SERVICE));
		shown = shadowOf((NotificationManager) bridge.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Runs the tasks queued on the main looper, such as a posted connect answer or a delivered
	 * broadcast; without it those callbacks never fire.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each alarm's PendingIntent request code is the idx passed to createNotification, as the
	 * tests assert. Sorting with sort(null) puts the codes in natural order, so comparisons don't
	 * depend on scheduling order.
	 */
	private List<Integer> scheduledIdx() {
		List<Integer> idx = new ArrayList<>();
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
			idx.add(shadowOf(alarm.operation).getRequestCode());
		idx.sort(null);
		return idx;
	}

	/** What the game's scripts were told, in order. */
	private static List<String> unityHeard() {
		// Each entry is formatted by UnityPlayer.UnitySendMessage as object.method(message), for
		// example "GamePlayServices.onConnected()".
		List<String> heard = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer"))
			heard.add(item.msg);
		return heard;
	}

	/**
	 * The flag is set before connecting so that the posted answer takes the success branch; idle()
	 * lets that answer run.
	 */
	private void connectSignedIn() {
		GoogleApiClient.signedIn = true;
		UnityBridge.GooglePlayServices_Connect();
		idle();
		assertTrue(UnityBridge.GooglePlayServices_Connected());
	}

	@Test
	public void androidLaunchesUnityBridgeFullScreen() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(bridge.getPackageName());
		assertEquals(UnityBridge.class.getName(), bridge.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
		assertSame(bridge, UnityPlayer.currentActivity);
		// No action bar is part of what the test name calls full screen.
		assertNull(bridge.getActionBar());
	}

	@Test
	public void createNotificationPostsItWhenTheAlarmFiresAndSameIdxReplacesIt() throws Exception {
		// Both calls use idx 3, so the 60 s alarm replaces the 30 s one and only one entry for 3
		// stays scheduled.
		UnityBridge.createNotification(3, "Old", "old text", 30);
		long now = SystemClock.elapsedRealtime();
		UnityBridge.createNotification(3, "Pizza", "Come back", 60);
		assertEquals(List.of(3), scheduledIdx());
		ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		// The delay is in seconds on the elapsed-realtime clock, so 60 becomes now + 60000 ms. The
		// clock stands still here, so now equals the scheduling time.
		assertEquals(now + 60000, alarm.triggerAtTime);

		// Firing the PendingIntent delivers the broadcast, and idle() lets the receiver post the
		// notification under id 3.
		alarm.operation.send();
		idle();
		Notification n = shown.getNotification(3);
		assertEquals("Pizza", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(0xFF00419C, n.color);
		assertEquals(bridge.getResources().getIdentifier("notify_icon", "drawable", bridge.getPackageName()), n.getSmallIcon().getResId());
		assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE, n.defaults);
		// The mask checks only the auto-cancel bit, so other flags may also be set.
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals(UnityBridge.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void destroyNotificationsCancelTheirAlarmsAndClearShownOnes() throws Exception {
		for (int idx : new int[] {0, 1, 4, 5})
			UnityBridge.createNotification(idx, "Pizza", "ready", 10);
		// Idx 7 fires at 5 s, sooner than the others at 10 s. getNextScheduledAlarm therefore
		// takes 7 off the schedule, and sending it shows one notification.
		UnityBridge.createNotification(7, "Pizza", "ready", 5);
		alarms.getNextScheduledAlarm().operation.send();
		idle();
		assertEquals(1, shown.size());

		UnityBridge.destroyNotificaion(1);
		UnityBridge.destroyNotificaion(2);
		assertEquals(List.of(0, 4, 5), scheduledIdx());
		// Shown count drops to 0 even though neither destroyed idx is 7, so destroying clears
		// shown notifications beyond its own idx. Destroying idx 2, which has no alarm, changes
		// nothing.
		assertEquals(0, shown.size());

		UnityBridge.destroyAllNotifications();
		// Of the remaining alarms 0, 4 and 5, only 5 survives destroyAllNotifications.
		assertEquals(List.of(5), scheduledIdx());
	}

	@Test
	public void vibrateUsesTheVibratorOnceAndSkipsWhereThereIsNone() {
		Vibrator vibrator = (Vibrator) bridge.getSystemService(Context.VIBRATOR_SERVICE);
		UnityBridge.vibrate(250);
		assertEquals(250, shadowOf(vibrator).getMilliseconds());
		long[] pattern = {0, 100, 50, 100};
		UnityBridge.vibratePattern(pattern);
		assertArrayEquals(pattern, shadowOf(vibrator).getPattern());
		// A repeat of -1 means the pattern plays once.
		assertEquals(-1, shadowOf(vibrator).getRepeat());

		// Cancelling first makes isVibrating reflect only the calls made after the vibrator is
		// reported absent.
		vibrator.cancel();
		shadowOf(vibrator).setHasVibrator(false);
		UnityBridge.vibrate(250);
		UnityBridge.vibratePattern(pattern);
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void connectGoesThroughTheSignInScreen() {
		UnityBridge.GooglePlayServices_Connect();
		idle();
		// While signed out, connect fails with a resolution, and the bridge starts the sign-in
		// screen with request code 9001.
		assertEquals(9001, screens.getLastIntentSenderRequest().requestCode);
		// A cancelled sign-in shows the error dialog and leaves the bridge disconnected.
		bridge.onActivityResult(9001, Activity.RESULT_CANCELED, null);
		assertEquals("There was an issue with sign-in, please try again later.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(UnityBridge.GooglePlayServices_Connected());

		UnityBridge.GooglePlayServices_Connect();
		idle();
		// The second connect fails again and logs a second failure. Setting the flag before the OK
		// result lets the bridge's reconnect succeed.
		GoogleApiClient.signedIn = true;
		bridge.onActivityResult(9001, Activity.RESULT_OK, null);
		idle();
		assertTrue(UnityBridge.GooglePlayServices_Connected());
		assertEquals(List.of("GamePlayServices.onConnectionFailed()", "GamePlayServices.onConnectionFailed()",
				"GamePlayServices.onConnected()"), unityHeard());
	}

	@Test
	public void signOutSignsOutAndDisconnects() {
		connectSignedIn();
		UnityBridge.GooglePlayServices_SignOut();
		assertFalse(UnityBridge.GooglePlayServices_Connected());
		assertFalse(GoogleApiClient.signedIn);
	}

	@Test
	public void achievementsReachTheServiceOnlyWhileConnected() {
		UnityBridge.GooglePlayServices_AchievementUnlock("early");
		UnityBridge.GooglePlayServices_AchievementIncrement("early", 2);
		assertFalse(Games.Achievements.unlocked.contains("early"));
		// Calls made before connecting never reach Games, so neither the id nor its steps are
		// recorded.
		assertNull(Games.Achievements.steps.get("early"));

		connectSignedIn();
		UnityBridge.GooglePlayServices_AchievementUnlock("first_pizza");
		UnityBridge.GooglePlayServices_AchievementIncrement("hundred_pizzas", 3);
		assertTrue(Games.Achievements.unlocked.contains("first_pizza"));
		// Steps are summed per id, and this id starts absent, so one increment of 3 reads back as
		// 3.
		assertEquals(Integer.valueOf(3), Games.Achievements.steps.get("hundred_pizzas"));
	}

	@Test
	public void signingOutOnTheAchievementsScreenDisconnects() {
		UnityBridge.GooglePlayServices_DisplayAchievements();
		// While disconnected, nothing is started.
		assertNull(screens.getNextStartedActivityForResult());
		connectSignedIn();
		UnityBridge.GooglePlayServices_DisplayAchievements();
		ShadowActivity.IntentForResult screen = screens.getNextStartedActivityForResult();
		assertEquals(9002, screen.requestCode);
		screens.receiveResult(screen.intent, Activity.RESULT_OK, null);
		assertTrue(UnityBridge.GooglePlayServices_Connected());

		UnityBridge.GooglePlayServices_DisplayAchievements();
		// Result code 10001 from the achievements screen disconnects the bridge and sends
		// onConnectionSuspended, while RESULT_OK above kept it connected.
		screens.receiveResult(screens.getNextStartedActivityForResult().intent, 10001, null);
		assertFalse(UnityBridge.GooglePlayServices_Connected());
		assertEquals("GamePlayServices.onConnectionSuspended()", unityHeard().get(unityHeard().size() - 1));
	}
}
