/*
 * Stand-in for the Unity engine's UnityPlayer. Unity would deliver a message to the game's C#
 * object; this one logs what the game was told.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("UnityPlayer", gameObject + "." + methodName + "(" + message + ")");
	}
}
