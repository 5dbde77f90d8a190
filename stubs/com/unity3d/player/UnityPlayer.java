// Stand-in for the Unity engine's UnityPlayer: the engine is not rebuilt here.
// UnitySendMessage only logs each message that would reach the game's scripts.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	public static final String TAG = "UnitySendMessage";

	/**
	 * Unity instead calls this method on the named GameObject.
	 */
	public static void UnitySendMessage(String object, String method, String message) {
		Log.i(TAG, object + "." + method + "(" + message + ")");
	}
}
