// Stand-in for the Unity engine's UnityPlayerActivity: a plain Activity that
// takes the place of the engine's game screen.
package com.unity3d.player;

import android.app.Activity;

/**
 * Unity's version builds and shows the game view; this one adds nothing.
 */
public class UnityPlayerActivity extends Activity {
}
