/*
 * Checks that each link-handling activity is the one the manifest resolves for its scheme. Each
 * must finish itself and relaunch UnityActivity with the same VIEW action and URL. For web links
 * it also checks what is kept in the game's shared preferences and sent to the game.
 */
package com.vellafen.ggene.next;

import static com.vellafen.ggene.next.UnityActivityTest.sent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LinkActivitiesTest {

	// Starts the activity that the manifest gives the link to, and checks what it relaunched
	static void follow(String url, Class<? extends Activity> receiver) {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
		Activity activity = Robolectric.buildActivity(receiver, link).setup().get();
		// resolveActivity goes through the manifest's intent filters, so this proves the BROWSABLE
		// filter for the URL's scheme names receiver.
		assertEquals(receiver.getName(), link.resolveActivity(activity.getPackageManager()).getClassName());
		// Advances the main looper by 10 ms, so work the receiver posted, or delayed by up to that
		// long, runs before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertTrue(activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(UnityActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals(url, next.getDataString());
	}

	@Test
	public void appLinkRelaunchesUnityActivity() {
		follow("appurl://open?stage=3", UrlReceiveActivity.class);
	}

	@Test
	public void webLinkIsStoredAndSentToTheGame() {
		// Started before the link arrives, and used afterwards to read the game's preferences.
		Activity app = Robolectric.setupActivity(UnityActivity.class);
		follow("weburl://inherit?code=ab12", WebUrlReceiveActivity.class);
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences prefs = app.getSharedPreferences("com.vellafen.ggene.next.v2.playerprefs", 0);
		// 1 marks that a web link arrived; the 0 default here is what an absent key would read as.
		assertEquals(1, prefs.getInt("weburl", 0));
		assertEquals("weburl://inherit?code=ab12", prefs.getString("weburl_inheritanceUrl", null));
		assertEquals("[Webview_script.SchemeURL_android(weburl://inherit?code=ab12)]", sent().toString());
	}
}
