/*
 * Gives the Unity game static entry points to schedule and cancel local notifications, vibrate the
 * device, and drive a Google Play Games connection, while the activity itself owns the Play Games
 * client. A notification is built up front, packed into a broadcast PendingIntent keyed by an
 * index, and handed to AlarmManager; cancelling looks up that same PendingIntent by index. The
 * Play Games client sits in a static field created in onCreate, so the static Play Games calls
 * expect onCreate to have run first. Connection outcomes go back to a Unity object named
 * "GamePlayServices" through UnitySendMessage, and three static flags decide whether a failed
 * connection launches the sign-in resolution flow.
 */
package com.prinenor.pizzaninjastory;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

public class UnityBridge extends UnityPlayerNativeActivity
		implements
			GoogleApiClient.ConnectionCallbacks,
			GoogleApiClient.OnConnectionFailedListener
{
	private static GoogleApiClient mGoogleApiClient;
	/**
	 * Request code that onActivityResult matches to recognise the result of the sign-in resolution
	 * activity.
	 */
	private static int RC_SIGN_IN = 9001;
	private static int RC_ACHIEVEMENTS = 9002;
	/**
	 * True while a resolution activity is on screen; onConnectionFailed returns early while it is
	 * set, and onActivityResult clears it.
	 */
	private static boolean mResolvingConnectionFailure = false;
	/**
	 * Lets the first connection failure start sign-in without a click; onConnectionFailed clears
	 * it, so later failures need an explicit connect.
	 */
	private static boolean mAutoStartSignInflow = true;
	private static boolean mSignInClicked = false;
	/**
	 * NotificationReciever gets the id and the prebuilt Notification as extras when the alarm
	 * fires. The request code idx keeps pending intents apart, and reusing an idx with
	 * FLAG_UPDATE_CURRENT replaces the earlier extras.
	 */
	public static void createNotification(int idx, String title, String desc, int timeInSeconds)
	{
		Log.e("notify", "notifi index "+idx);
		Activity activity = UnityPlayer.currentActivity;
        Notification notification = initNotification(title, desc);
        Intent notificationIntent = new Intent(activity, NotificationReciever.class);
        notificationIntent.putExtra(NotificationReciever.NOTIFICATION_ID, idx);
        notificationIntent.putExtra(NotificationReciever.NOTIFICATION, notification);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, idx, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Elapsed realtime with ELAPSED_REALTIME_WAKEUP ignores wall-clock changes and counts time
        // in deep sleep; 3600 seconds gives now plus 3,600,000 ms. The multiply is done in int, so
        // values above about 2,147,483 seconds overflow.
        long futureInMillis = SystemClock.elapsedRealtime() + timeInSeconds*1000;
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Removes any alarm already set for the same idx before the new one is set.
        alarmManager.cancel(pendingIntent);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);  
	}

	private static Notification initNotification(String title, String desc)
	{
		int color = 0xFF00419C;
		
		Resources res = UnityPlayer.currentActivity.getResources();
		// The icon is looked up by resource name at runtime; getIdentifier returns 0 when no such
		// drawable exists.
		int smallIcon = res.getIdentifier("notify_icon", "drawable", UnityPlayer.currentActivity.getPackageName());
		
		Notification.Builder mBuilder = new Notification.Builder(UnityPlayer.currentActivity)
		        .setSmallIcon(smallIcon)
		        .setContentTitle(title)
		        .setContentText(desc);
		// setColor exists only from API 21, so older devices get no accent colour.
		if(Build.VERSION.SDK_INT >= 21)
			mBuilder.setColor(color);

        Intent resultIntent = new Intent(UnityPlayer.currentActivity, UnityBridge.class);
        // Request code 0 is used for every notification, so all of them share one content intent
        // that opens this activity.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(UnityPlayer.currentActivity, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        Notification notification = mBuilder.build();		
		
	    // Clears the builder's defaults, then enables only lights and vibration; auto-cancel
	    // removes the notification once tapped.
	    notification.defaults = 0;
	    notification.defaults |= Notification.DEFAULT_LIGHTS;
	    notification.defaults |= Notification.DEFAULT_VIBRATE;
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    
	    return notification;
	}
	
	public static void destroyNotificaion(int idx)
	{
		Activity act = UnityPlayer.currentActivity;

	    Intent i = new Intent(act, NotificationReciever.class);

	    // FLAG_NO_CREATE returns null instead of creating an intent, so only an alarm already
	    // scheduled for idx is cancelled. Matching uses the component and request code, not the
	    // extras.
	    PendingIntent pi =
	            PendingIntent.getBroadcast(act, idx, i,
	                    PendingIntent.FLAG_NO_CREATE);

	    if (pi != null)
	    {
	        AlarmManager amgr = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
	        amgr.cancel(pi);
	    }
		NotificationManager mNM = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app is showing, not only the one for idx.
		mNM.cancelAll();
	}
	
	public static void destroyAllNotifications()
	{
		Activity act = UnityPlayer.currentActivity;

	    Intent i = new Intent(act, NotificationReciever.class);
	    // Only indices 0 through 4 are checked; alarms scheduled with other indices stay set.
	    for(int idx=0;idx<5;idx++)
		{
		    PendingIntent pi =
		            PendingIntent.getBroadcast(act, idx, i,
		                    PendingIntent.FLAG_NO_CREATE);

		    if (pi != null)
		    {
		        AlarmManager amgr = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
		        amgr.cancel(pi);
		    }
		}
		NotificationManager mNM = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
		mNM.cancelAll();
	}
	
	public static void vibrate(long length_milliseconds)
	{
		Vibrator v = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
		// Devices without a vibrator do nothing.
		if(v.hasVibrator())
			v.vibrate(length_milliseconds);
	}
	
	public static void vibratePattern(long[] pattern)
	{
		Vibrator v = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
		// Play the pattern once, without repeating
		if(v.hasVibrator())
			v.vibrate(pattern, -1);
	}
	
	
	// Google Play Services
	public static void GooglePlayServices_Connect()
	{
		Log.d("UnityBridge", "GooglePlayServices_Connect");
		// connect is asynchronous, so the outcome arrives later in onConnected or
		// onConnectionFailed. Setting the click flag makes a failure launch the sign-in flow.
		mGoogleApiClient.connect();
		mSignInClicked = true;
	}
	
	public static boolean GooglePlayServices_Connected()
	{
		// Returns false if onCreate has not yet built the client.
		if(mGoogleApiClient == null)
			return false;
		return mGoogleApiClient.isConnected();
	}
	
	public static void GooglePlayServices_SignOut()
	{
		Log.d("UnityBridge", "GooglePlayServices_SignOut");
		// Clearing the click flag keeps a later failure from reopening sign-in because of an old
		// click.
		mSignInClicked = false;
		if(mGoogleApiClient != null && mGoogleApiClient.isConnected())
		{
			// Sign-out needs a connected client, so it runs before disconnect.
			Games.signOut(mGoogleApiClient);
			mGoogleApiClient.disconnect();
		}
	}
	
	public static void GooglePlayServices_AchievementUnlock(String achievement_id)
	{
		Log.d("UnityBridge", "GooglePlayServices_AchievementUnlock");
		// When not connected, the unlock is dropped without notice; the increment below behaves
		// the same.
		if(mGoogleApiClient != null && mGoogleApiClient.isConnected())
			Games.Achievements.unlock(mGoogleApiClient, achievement_id);
	}
	
	public static void GooglePlayServices_AchievementIncrement(String achievement_id, int steps)
	{
		Log.d("UnityBridge", "GooglePlayServices_AchievementUnlock");
		if(mGoogleApiClient != null && mGoogleApiClient.isConnected())
			Games.Achievements.increment(mGoogleApiClient, achievement_id, steps);
	}
	
	public static void GooglePlayServices_DisplayAchievements()
	{
		// The achievements screen's result comes back to onActivityResult under RC_ACHIEVEMENTS.
		if(mGoogleApiClient != null && mGoogleApiClient.isConnected())
			UnityPlayer.currentActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), RC_ACHIEVEMENTS);
	}
	
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        // The client is stored statically, so a recreated activity replaces the one that all
	        // the static methods use.
	        super.onCreate(savedInstanceState);
	        // Create the Google API Client with access to Games
	        mGoogleApiClient = new GoogleApiClient.Builder(UnityPlayer.currentActivity)
	                .addConnectionCallbacks(this)
	                .addOnConnectionFailedListener(this)
	                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
	                .build();
	        Log.d("Unity", "Created");
        }
	
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	        super.onActivityResult(requestCode, resultCode, intent);

	        if (requestCode == RC_SIGN_IN) {
	        	// Both flags are cleared whatever the outcome; only RESULT_OK retries the
	        	// connection.
	        	mSignInClicked = false;
	            mResolvingConnectionFailure = false;
	            if (resultCode == RESULT_OK) {
	                mGoogleApiClient.connect();
	            } else {
	                // Bring up an error dialog to alert the user that sign-in
	                // failed.
	                BaseGameUtils.showActivityResultError(UnityPlayer.currentActivity,
	                        requestCode, resultCode, "There was an issue with sign-in, please try again later.");
	            }
	        }
	        
	        if (requestCode == RC_ACHIEVEMENTS) {
	        	// The user signed out from the achievements screen
	        	if(resultCode == 10001)
	        	{
	        		mSignInClicked = false;
		            mResolvingConnectionFailure = false;
	        		// After disconnecting, onConnectionSuspended is called directly so Unity gets
	        		// the same message as a real suspension; the code passed in is not read.
	        		mGoogleApiClient.disconnect();
	        		onConnectionSuspended(resultCode);
	        	}
	        }
	    }
    
	    @Override
	    public void onConnectionFailed(ConnectionResult connectionResult) {
	        Log.d("Unity", "onConnectionFailed");
	        // Unity hears of every failure, including those that go on to a sign-in resolution.
	        UnityPlayer.UnitySendMessage("GamePlayServices", "onConnectionFailed", "");
	        if (mResolvingConnectionFailure) {
	            // BaseGameUtils is attempting to resolve the failure. Abort.
	            return;
	        }
	        // Launch the sign-in flow if the button was clicked or if auto sign-in
	        // failed
	        if (mSignInClicked || mAutoStartSignInflow) {
	            // Both triggers are cleared and the resolving flag is set before resolution
	            // starts, so failures reported meanwhile return early instead of starting a second
	            // flow.
	            mAutoStartSignInflow = false;
	            mSignInClicked = false;
	            mResolvingConnectionFailure = true;
	            if (!BaseGameUtils.resolveConnectionFailure(this,
	                mGoogleApiClient, connectionResult,
	                RC_SIGN_IN,
	                "There was an issue with sign-in, please try again later.")) {
	                // When the helper reports that no resolution activity is under way, the flag
	                // is reset so a later failure can try again.
	                mResolvingConnectionFailure = false;
	            }
	        }
	    }
	    @Override
	    public void onConnected(Bundle bundle) {
	        Log.d("Unity", "onConnected");
            // Tells the Unity object the client is connected, so the static Play Games calls will
            // now act.
            UnityPlayer.UnitySendMessage("GamePlayServices", "onConnected", "");
	    }
	
	    @Override
	    public void onConnectionSuspended(int i) {
	        Log.d("Unity", "onConnectionSuspended");
            UnityPlayer.UnitySendMessage("GamePlayServices", "onConnectionSuspended", "");
	    }
	    
}
