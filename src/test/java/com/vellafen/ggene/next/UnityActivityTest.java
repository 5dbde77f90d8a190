/*
 * Covers UnityActivity's device-facing queries under Robolectric: manifest and resources,
 * advertising id, root check, Wi-Fi, other installed apps, accounts and device info. Each test
 * sets the needed state through Robolectric shadows or system settings before calling the
 * activity. sent() rebuilds the game's messages from ShadowLog entries tagged UnityPlayer.TAG, and
 * the other test classes import it for their own checks.
 */
package com.vellafen.ggene.next;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UnityActivityTest {

	// What reached the game through UnityPlayer.UnitySendMessage, oldest first
	static List<String> sent() {
		// The list is rebuilt from ShadowLog on each call, so it holds every message logged in the
		// current test. Robolectric clears the log between tests, so each test starts from zero.
		List<String> msgs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) msgs.add(item.msg);
		return msgs;
	}

	@Test
	public void startsWithManifestAndResources() {
		UnityActivity activity = Robolectric.setupActivity(UnityActivity.class);
		assertEquals("com.vellafen.ggene.next", activity.getPackageName());
		assertEquals("Game", activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
		// push_icon must exist, since the alarm notification path uses it.
		assertNotEquals(0, activity.getResources().getIdentifier("push_icon", "drawable", activity.getPackageName()));
	}

	@Test
	public void advertisingIdIsEmptyWithoutPlayServices() throws Exception {
		UnityActivity activity = Robolectric.setupActivity(UnityActivity.class);
		activity.getAdId();
		// getAdId answers from another thread, so this polls up to 100 times, 100 ms apart, for
		// about 10 seconds, until the first message arrives.
		for (int i = 0; i < 100 && sent().isEmpty(); i++) Thread.sleep(100);
		assertEquals("[Main_script.callGetAdid()]", sent().toString());

		// Idling runs what the background work posted to the main looper, and getAdId2 then sends
		// the same call-back a second time.
		shadowOf(Looper.getMainLooper()).idle();
		activity.getAdId2();
		assertEquals("Main_script.callGetAdid()", sent().get(1));
	}

	@Test
	public void rootCheckFollowsWhetherSuCanStart() {
		boolean suOnPath = false;
		// Works out the expected value from the host machine: true only if some PATH directory
		// holds an executable su. So the test holds whether or not su is present.
		for (String dir : System.getenv("PATH").split(File.pathSeparator)) suOnPath |= new File(dir, "su").canExecute();
		assertEquals(suOnPath, Robolectric.setupActivity(UnityActivity.class).terminalState(""));
	}

	@Test
	public void wifiStateAndMac() {
		UnityActivity activity = Robolectric.setupActivity(UnityActivity.class);
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		// Robolectric's WifiManager keeps the enabled flag, so isWifiState must follow each
		// toggle.
		wifi.setWifiEnabled(false);
		assertFalse(activity.isWifiState());
		wifi.setWifiEnabled(true);
		assertTrue(activity.isWifiState());

		// The MAC is read from the connection info, so a WifiInfo with a known address is
		// installed first.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("0a:1b:2c:3d:4e:5f");
		shadowOf(wifi).setConnectionInfo(info);
		assertEquals("0a:1b:2c:3d:4e:5f", activity.getWifiMac());
	}

	@Test
	public void otherAppsAreFoundAndOpened() {
		UnityActivity activity = Robolectric.setupActivity(UnityActivity.class);
		PackageInfo other = new PackageInfo();
		other.packageName = "org.example.other";
		// The package is both installed and given a MAIN/LAUNCHER activity, so it can be found and
		// opened; org.example.missing has neither.
		shadowOf(activity.getPackageManager()).installPackage(other);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "org.example.other";
		launcher.activityInfo.name = "org.example.other.Main";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("org.example.other"), launcher);

		assertTrue(activity.isApplcation("org.example.other"));
		assertFalse(activity.isApplcation("org.example.missing"));
		assertTrue(activity.openApplacation("org.example.other"));
		assertEquals("org.example.other.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(activity.openApplacation("org.example.missing"));
	}

	@Test
	public void accountIsFoundOnceAdded() {
		UnityActivity activity = Robolectric.setupActivity(UnityActivity.class);
		// A fresh Robolectric AccountManager has no accounts, so the check starts false.
		assertFalse(activity.isAccount());
		shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.org", "org.example"));
		assertTrue(activity.isAccount());
	}

	@Test
	public void deviceInfo() {
		UnityActivity activity = Robolectric.setupActivity(UnityActivity.class);
		// These are set after the activity has started, so the getters must read them on each call
		// rather than keep values from creation.
		ShadowBuild.setModel("Model X");
		ShadowBuild.setDevice("devx");
		Locale.setDefault(Locale.JAPAN);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("Model X", activity.getTerminalModel());
		assertEquals("devx", activity.getTerminalDeviceName());
		// Country and currency follow the default locale: Locale.JAPAN gives JP, and that
		// country's currency gives JPY.
		assertEquals("JP", activity.getCountryCode());
		assertEquals("JPY", activity.getCurrencyCode());
		assertEquals("a1b2c3", activity.getAndroidID());
		// Compared with Build.SERIAL itself, whatever value Robolectric gives it.
		assertEquals(Build.SERIAL, activity.getSerialCode());
	}
}
