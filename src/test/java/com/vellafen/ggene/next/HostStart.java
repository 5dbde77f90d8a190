/*
 * Launches the game's activity once under Robolectric and prints device info, billing, advertising
 * id and web view results rather than asserting them. The calls come in the game's order: the
 * purchase-end target first, then setup, start and a price request, then the two advertising id
 * calls, then a web view opened and closed.
 */
package com.vellafen.ggene.next;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import ires.unity.webview.UnityWebview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The start: does the host's part (Android launching the game, the game's scripts
// calling the plug-in) and prints what comes back. Run it with: mvn -q test -Dtest=HostStart
@RunWith(RobolectricTestRunner.class)
public class HostStart {

	@Test
	public void start() throws Exception {
		// The intent is resolved through the package manager, so the launch goes through the
		// launcher activity that the manifest declares.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.vellafen.ggene.next");
		UnityActivity activity = Robolectric.buildActivity(UnityActivity.class, launch).setup().get();
		System.out.println("launched " + activity.getLocalClassName() + " of " + activity.getPackageName());
		System.out.println("model " + activity.getTerminalModel() + ", country " + activity.getCountryCode()
				+ ", currency " + activity.getCurrencyCode() + ", wifi on " + activity.isWifiState()
				+ ", account " + activity.isAccount());

		activity.setPurchaseEndCallToUnityMethod("PurchaserManager", "purchaseEnd");
		activity.purchaseSystemSetup();
		activity.purchaseSystemStart();
		activity.getStorePriceDataNative("bnei0303_ggene_ggold_1");
		activity.getAdId();
		// getAdId answers from another thread, as UnityActivityTest's polling shows. The sleep
		// gives that thread time, and idling runs whatever it posted to the main looper before
		// getAdId2.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		activity.getAdId2();

		UnityWebview web = UnityWebview.createObject();
		web.setInstance(web, activity);
		// Robolectric's WebView fetches nothing, so the printed load and error flags show that no
		// page event has happened.
		web.openURL("https://example.org/", 0, 0, 720, 480, true, false, activity);
		System.out.println("web view open, loaded " + web.isLoadEnd() + ", error " + web.isWebViewError());
		web.cloceURL(activity);

		System.out.println("messages that reached the game:");
		for (String message : UnityActivityTest.sent()) System.out.println("  " + message);
	}
}
