/*
 * Checks UnityWebview, the web view overlay that the game opens over UnityActivity. Each test
 * opens it through open(), then drives the WebViewClient callbacks, the page's UnityInterface
 * bridge, the back button and the navigation, hide, offset, cache and key calls. Results are read
 * through its fields m_webview, m_frameLayout, m_button and m_queue and through its poll and state
 * getters. Robolectric's WebView loads nothing, so page events are raised by calling the client
 * directly.
 */
package ires.unity.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellafen.ggene.next.UnityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityWebviewTest {

	static final String URL = "https://example.org/news";

	UnityActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(UnityActivity.class);
	}

	// As the game does: createObject, setInstance, openURL
	UnityWebview open(boolean button, boolean whiteOut) {
		UnityWebview web = UnityWebview.createObject();
		web.setInstance(web, activity);
		web.openURL(URL, 0, 0, 720, 480, button, whiteOut, activity);
		// Idles the main looper, so any view work openURL posted to the UI thread has run before a
		// test reads the fields.
		shadowOf(Looper.getMainLooper()).idle();
		return web;
	}

	@Test
	public void openShowsWebViewAndBackButtonThenCloseRemovesIt() {
		UnityWebview web = open(true, false);
		WebView view = web.m_webview;
		// The WebView sits in the object's own FrameLayout, which holds the back button as well.
		assertSame(web.m_frameLayout, view.getParent());
		assertEquals(URL, shadowOf(view).getLastLoadedUrl());
		assertTrue(view.getSettings().getJavaScriptEnabled());
		// The page's UnityInterface bridge is the same m_queue object, so page messages land in
		// the queue the game polls.
		assertSame(web.m_queue, shadowOf(view).getJavascriptInterface("UnityInterface"));
		assertSame(web.m_frameLayout, web.m_button.getParent());
		assertEquals(View.VISIBLE, web.m_button.getVisibility());
		assertEquals(activity.getResources().getIdentifier("return_button", "drawable", activity.getPackageName()),
				shadowOf(web.m_button.getBackground()).getCreatedFromResId());
		// A click only queues closeWebView for the game's next poll; closing is left to the game.
		web.m_button.performClick();
		assertEquals("closeWebView", web.getPollWebViewMessage());

		// Closing detaches and destroys the WebView and nulls m_webview. The button object is
		// kept, only detached and made INVISIBLE.
		web.cloceURL(activity);
		assertNull(view.getParent());
		assertTrue(shadowOf(view).wasDestroyCalled());
		assertNull(web.m_webview);
		assertNull(web.m_button.getParent());
		assertEquals(View.INVISIBLE, web.m_button.getVisibility());
	}

	@Test
	public void loadStateFollowsPageEvents() {
		UnityWebview web = open(false, true);
		WebView view = web.m_webview;
		WebViewClient client = shadowOf(view).getWebViewClient();
		// isLoadEnd stays false from open until onPageFinished, and onPageStarted sets it back to
		// false.
		assertFalse(web.isLoadEnd());
		client.onPageFinished(view, URL);
		assertTrue(web.isLoadEnd());
		assertFalse(web.isWebViewError());
		// whiteOut true gives an opaque white background once the page finishes.
		assertEquals(Color.WHITE, shadowOf(view).getBackgroundColor());
		client.onPageStarted(view, URL, null);
		assertFalse(web.isLoadEnd());
		// A finished page whose title reads 404 Not Found still counts as an error. The anonymous
		// WebView supplies that title.
		client.onPageFinished(new WebView(activity) {
			@Override public String getTitle() { return "404 Not Found"; }
		}, URL);
		assertTrue(web.isWebViewError());
		web.cloceURL(activity);
		// cloceURL leaves the load flag true.
		assertTrue(web.isLoadEnd());

		UnityWebview translucent = open(false, false);
		client = shadowOf(translucent.m_webview).getWebViewClient();
		// A load error ends loading too, so both flags turn true.
		client.onReceivedError(translucent.m_webview, -2, "host lookup", URL);
		assertTrue(translucent.isLoadEnd());
		assertTrue(translucent.isWebViewError());
		// This view was opened with whiteOut false, so its background is white at alpha 0x64,
		// which is 100 of 255.
		assertEquals(Color.argb(0x64, 0xff, 0xff, 0xff), shadowOf(translucent.m_webview).getBackgroundColor());
	}

	@Test
	public void pageMessagesReachThePoll() throws Exception {
		UnityWebview web = open(false, false);
		// The bridge is fetched from the WebView as the page would see it, not from m_queue.
		final UnityWebview.MyQueueManager page = (UnityWebview.MyQueueManager) shadowOf(web.m_webview).getJavascriptInterface("UnityInterface");
		// The page's bridge thread sends two messages before the game polls
		Thread bridge = new Thread(() -> { page.pushMessage("buy:gold_1"); page.pushMessage("close"); });
		bridge.start();
		// join waits up to 5 s, and the isAlive check fails the test if pushMessage blocked.
		bridge.join(5000);
		assertFalse(bridge.isAlive());
		// Messages come out oldest first, one per poll, and an empty queue polls as null.
		assertEquals("buy:gold_1", web.getPollWebViewMessage());
		assertEquals("close", web.getPollWebViewMessage());
		assertNull(web.getPollWebViewMessage());
	}

	@Test
	public void navigationLoadsWhatItSays() {
		UnityWebview web = open(false, false);
		// openURL2 and loadURL both load into the same m_webview that the test reads.
		web.openURL2("https://example.org/2", true, activity);
		assertEquals("https://example.org/2", shadowOf(web.m_webview).getLastLoadedUrl());
		web.loadURL("https://example.org/3");
		assertEquals("https://example.org/3", shadowOf(web.m_webview).getLastLoadedUrl());
		web.backView(activity);
		// backView does not walk WebView history; it runs the page's own backView() script through
		// a javascript: URL.
		assertEquals("javascript:backView();", shadowOf(web.m_webview).getLastLoadedUrl());
	}

	@Test
	public void hideOffsetCacheAndKeys() {
		UnityWebview web = open(true, false);
		// hideView(true) sets all three views, frame, WebView and button, to GONE, and false makes
		// all three VISIBLE again.
		web.hideView(true, activity);
		assertEquals(View.GONE, web.m_frameLayout.getVisibility());
		assertEquals(View.GONE, web.m_webview.getVisibility());
		assertEquals(View.GONE, web.m_button.getVisibility());
		web.hideView(false, activity);
		assertEquals(View.VISIBLE, web.m_frameLayout.getVisibility());
		assertEquals(View.VISIBLE, web.m_webview.getVisibility());
		assertEquals(View.VISIBLE, web.m_button.getVisibility());

		// setOffset applies x and y as the frame's left and top padding, so (10, 20) moves the
		// content 10 px right and 20 px down.
		web.setOffset(10, 20, activity);
		assertEquals(10, web.m_frameLayout.getPaddingLeft());
		assertEquals(20, web.m_frameLayout.getPaddingTop());
		web.clearWebViewCache(activity);
		assertTrue(shadowOf(web.m_webview).wasClearCacheCalled());

		final List<KeyEvent> keys = new ArrayList<KeyEvent>();
		// Robolectric has no browser engine to take key events: this WebView records them
		web.m_webview = new WebView(activity) {
			@Override public boolean dispatchKeyEvent(KeyEvent event) { return keys.add(event); }
		};
		// keyUpdate dispatches one event per call with the given key code, and its boolean sets
		// shift, so B arrives shifted. keyUpdateString sends its whole text as one event whose
		// getCharacters is the string.
		web.keyUpdate(KeyEvent.KEYCODE_A, false, activity);
		web.keyUpdate(KeyEvent.KEYCODE_B, true, activity);
		web.keyUpdateString("ok", false, activity);
		assertEquals(3, keys.size());
		assertEquals(KeyEvent.KEYCODE_A, keys.get(0).getKeyCode());
		assertFalse(keys.get(0).isShiftPressed());
		assertEquals(KeyEvent.KEYCODE_B, keys.get(1).getKeyCode());
		assertTrue(keys.get(1).isShiftPressed());
		assertEquals("ok", keys.get(2).getCharacters());
	}

	@Test
	public void mailLinksOpenMailOthersLoadAndSslErrorsCancel() {
		UnityWebview web = open(false, false);
		WebView view = web.m_webview;
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Every URL is overridden with true. mailto opens an ACTION_SENDTO intent, and any other
		// URL is loaded into the same WebView by the client itself.
		assertTrue(client.shouldOverrideUrlLoading(view, "mailto:help@example.org"));
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:help@example.org", mail.getDataString());
		assertTrue(client.shouldOverrideUrlLoading(view, "https://example.org/next"));
		assertEquals("https://example.org/next", shadowOf(view).getLastLoadedUrl());
		// With checkActivities(true), startActivity throws when nothing resolves the intent. The
		// override must still return true, so the failure is handled inside it.
		shadowOf(activity.getApplication()).checkActivities(true); // no mail app
		assertTrue(client.shouldOverrideUrlLoading(view, "mailto:help@example.org"));

		final List<String> answers = new ArrayList<String>();
		// The handler only records its answers. A null SslError is passed, and the positive and
		// the negative button must both end in cancel.
		SslErrorHandler handler = new SslErrorHandler() {
			@Override public void proceed() { answers.add("proceed"); }
			@Override public void cancel() { answers.add("cancel"); }
		};
		client.onReceivedSslError(view, handler, null);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		client.onReceivedSslError(view, handler, null);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[cancel, cancel]", answers.toString());
	}

	@Test
	public void newActivityTakesTheOpenWebView() {
		UnityWebview web = open(true, false);
		WebView view = web.m_webview;
		Activity next = Robolectric.setupActivity(UnityActivity.class);
		// setInstance with another activity moves the frame, with the WebView still inside it,
		// into the new activity's content view, so an open page carries over.
		web.setInstance(web, next);
		assertSame(web.m_frameLayout, view.getParent());
		assertSame(next.findViewById(android.R.id.content), web.m_frameLayout.getParent());
	}
}
