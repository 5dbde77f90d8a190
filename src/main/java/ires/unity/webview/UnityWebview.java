/*
 * Embeds an Android WebView in the Unity activity and exposes it through calls made from outside
 * the UI thread. setInstance builds the layer layouts for the current Activity, openURL creates
 * and loads the WebView into them, and cloceURL destroys it again. Each public call posts its view
 * work to the UI thread with runOnUiThread, so the caller's thread only changes plain fields. Page
 * scripts push strings into a shared queue that the caller drains with getPollWebViewMessage. Load
 * state lives in the client's volatile flags, which isLoadEnd and isWebViewError read.
 */
package ires.unity.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.concurrent.LinkedBlockingQueue;

public class UnityWebview {

	/**
	 * Name under which m_queue is exposed to page JavaScript, so a page calls
	 * UnityInterface.pushMessage(...).
	 */
	public static String javaScriptInterface = "UnityInterface";
	// Queue
	MyQueueManager m_queue = new MyQueueManager();
	Activity m_activity;
	// GUI
	ProgressBar m_progressbar = null;
	// Client
	MyWebViewClient m_client = new MyWebViewClient();

	// GUI
	WebView m_webview = null;
	public FrameLayout m_frameLayout = null;
	public FrameLayout m_progressLayout = null;
	/**
	 * Offset and size from the last openURL; setInstance reuses them when it moves a live WebView
	 * into a new Activity's layout.
	 */
	int posx;
	int posy = 0;
	int width;
	int height;
	/**
	 * Start at -1 so the first setInstance call compares against them and rebuilds the views for
	 * the Activity it is given.
	 */
	int currentActivityHashCode = -1;
	int currentActivityTaskID = -1;
	//戻るボタン
	Button m_button = null;
	/**
	 * True only while the return button is attached to m_frameLayout; cloceURL and hideView use it
	 * to decide whether to touch the button.
	 */
	boolean button_flag = false;
	
	/**
	 * Chooses the background isLoadEnd applies once loading ends: opaque white when true, white
	 * with alpha 0x64 (100 of 255) when false.
	 */
	boolean m_white_out_flag = false;
	// Activityが変わったらViewを作り直す
	public void setInstance(Object instance, Activity activity){
		final Activity a = activity;
		m_activity = a;
		// The ID check and update use the instance passed in, while the views rebuilt below are
		// this object's fields.
		final UnityWebview temp_instance = (UnityWebview)instance;
		if( temp_instance.currentActivityHashCode != a.hashCode() ||
				temp_instance.currentActivityTaskID != a.getTaskId() ){
			temp_instance.currentActivityHashCode = a.hashCode();
			temp_instance.currentActivityTaskID = a.getTaskId();
			a.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if ( m_frameLayout != null && m_webview != null ){
						m_frameLayout.removeView(m_webview); 
					}
					if ( m_progressLayout != null && m_progressbar != null ){
						m_progressLayout.removeView(m_progressbar);
					}
					m_frameLayout = null;
					m_progressLayout = null;
					// Old layouts are dropped rather than reused because they belong to the
					// previous Activity's content view.
					m_progressbar = null;
					
					//Webview描画
					if (m_frameLayout == null) {
						// Viewを作成
						m_frameLayout = new FrameLayout(a);
		                a.addContentView(m_frameLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		                m_frameLayout.setFocusable(true);
		                m_frameLayout.setFocusableInTouchMode(true);
		                m_frameLayout.requestFocus();						
		            }
					//プログレス描画
					if (m_progressLayout == null) {
						m_progressLayout = new FrameLayout(a);
		                a.addContentView(m_progressLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		                m_progressLayout.setVisibility(View.VISIBLE);
		            }
					if (m_progressbar == null) {
						m_progressbar = new ProgressBar(a, null, android.R.attr.progressBarStyleLarge);
		                m_progressbar.setVisibility(View.INVISIBLE);
		                m_progressLayout.addView(m_progressbar);
		            }
					if ( m_button == null ){
						m_button = new Button(a);
						// Buttonのイメージを変える
						int id = a.getResources().getIdentifier("return_button", "drawable",
								a.getPackageName());
						// getIdentifier returns 0 when the app has no "return_button" drawable.
						m_button.setBackgroundResource(id);
						// 戻るボタンを押したとき
						m_button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The button only queues "closeWebView"; closing happens when the
								// caller polls that message and calls cloceURL.
								m_queue.pushMessage("closeWebView");
							}
						});
					}
					
					// A WebView that survived the Activity change is re-attached here with the
					// margins stored by openURL.
					if (m_webview != null) {
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
						m_frameLayout.addView(m_webview, params);
						params.setMargins(posx, posy, width, height);
						m_webview.setFocusable(true);
						m_webview.setFocusableInTouchMode(true);
						m_webview.requestFocus();
						m_webview.requestFocusFromTouch();
						
						FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
						params2.setMargins(posx, posy, width, height);
						m_progressLayout.setLayoutParams(params2);
						m_progressbar.setVisibility(android.view.View.GONE);
					}
				}
			});
		}
	}
	// viewを作る
	static public UnityWebview createObject(){
		UnityWebview temp = new UnityWebview();
		temp.m_webview = null;
		return temp;
	}
	// Clientを作る
	public void createClient(){
		// Call before openURL; a WebView already open keeps the client it was given, while
		// isLoadEnd and isWebViewError read the new one.
		m_client = new MyWebViewClient();
	}

	// キューをポールする
	public String getPollWebViewMessage() {
		// Returns null when no message is waiting; poll never blocks.
		return m_queue.m_messageQueue.poll();
	}
	// URLをオープンする
	public void openURL(final String url,final int offsetx,final int offsety, final int width, final int height,boolean button, boolean whiteOut,Activity activity)
	{
		// openURL needs setInstance to have run first, since it adds to m_frameLayout and changes
		// m_progressLayout and m_progressbar.
		if(m_webview == null){
			this.width = width;
			this.height = height;
			posx = offsetx;
			posy = offsety;
			m_client.m_isEnd = false;
			m_client.m_isError = false;
			
			//ホワイトアウト有無
			m_white_out_flag = whiteOut;
			
			final Activity a = activity;
			a.runOnUiThread(new Runnable()
			{
				@Override public void run(){
					// Checked again on the UI thread because the outer check runs earlier on the
					// caller's thread, and two queued openURL calls would otherwise each create a
					// WebView.
					if( m_webview != null )
						return;
					m_webview = new WebView(a);
					m_webview.getSettings().setLoadsImagesAutomatically(true);
					m_webview.getSettings().setJavaScriptEnabled(true);
					m_webview.getSettings().setBuiltInZoomControls(false);
					m_webview.getSettings().setSupportZoom(false);
					
					m_webview.getSettings().setDomStorageEnabled(true);
					m_webview.getSettings().setAppCacheEnabled(true);
					m_webview.getSettings().setAllowFileAccess(true);
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
						m_webview.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
					}

					m_webview.setVisibility(android.view.View.VISIBLE);
					m_webview.setVerticalScrollbarOverlay(true);
					m_webview.setWebViewClient(m_client);
					m_webview.addJavascriptInterface(m_queue, javaScriptInterface);
					
					m_webview.loadUrl(url);
					m_webview.setBackgroundColor(Color.TRANSPARENT);
					

					
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
					m_frameLayout.addView(m_webview, params);
					// The width and height arguments go in as the right and bottom margin values
					// of the MATCH_PARENT layout.
					params.setMargins(offsetx, offsety, width, height);
					m_webview.setFocusable(true);
					m_webview.setFocusableInTouchMode(true);
					m_webview.requestFocus();
					m_webview.requestFocusFromTouch();
					
					FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
					params2.setMargins(offsetx, offsety, width, height);
					m_progressLayout.setLayoutParams(params2);
					m_progressbar.setVisibility(android.view.View.GONE);
					
					if( button ) {
						button_flag = true;
						// Button geometry is laid out on a 720x480 grid and scaled to the given
						// size. With width 1440 and height 960, the button is 178x76 and sits at
						// offsetx+1240, offsety+24.
						final float WIDTH = 89.0f  * (width   / 720.0f);
						final float HEIGHT = 38.0f * (height  / 480.0f);
						final float POS_X = 620.0f * (width   / 720.0f);
						final float POS_Y  = 12.0f * (height  / 480.0f);
						//戻るボタン配置
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int)WIDTH,(int)HEIGHT);
						lp.leftMargin = offsetx + (int)POS_X;
						lp.topMargin = offsety  + (int)POS_Y;
						m_frameLayout.addView(m_button,lp);
						m_button.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
	
	//戻るボタンタップ
	public void cloceURL(Activity activity){
		// Does nothing when no WebView is open. The inner null check covers a second close queued
		// before the first one runs.
		if(m_webview!=null){
			final Activity a = activity;
			a.runOnUiThread(new Runnable()
			{
				@Override public void run(){
					if( m_webview == null )
						return;
					// ナビゲーションバーを隠す
					m_webview.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
					m_frameLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
					
					m_frameLayout.removeView(m_webview); 
					m_webview.clearFormData();
					m_webview.clearHistory();
					m_webview.clearCache(true);
					// destroy() comes after removeView, and the field is nulled so later calls see
					// no open view and openURL can build a new one.
					m_webview.destroy();
					m_webview = null;
					
					m_white_out_flag = false;
					if ( button_flag ) {
						m_frameLayout.removeView(m_button);
						button_flag = false;
					}
					m_progressbar.setVisibility(android.view.View.INVISIBLE);
					// m_button is kept and only hidden, so setInstance does not recreate it for
					// the next openURL.
					m_button.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	// URLをオープンする2
	public void openURL2(final String url,boolean whiteOut, Activity activity)
	{
		// Only reloads an open WebView; with none open the call is ignored, unlike openURL.
		if(m_webview!=null){
			m_white_out_flag = whiteOut;
			
			final Activity a = activity;
			a.runOnUiThread(new Runnable()
			{
				@Override public void run(){
					m_webview.loadUrl(url);
					m_webview.setBackgroundColor(Color.TRANSPARENT);
				}
			});
		}
	}

	// ローディングが完了したか否かを返す
	public boolean isLoadEnd(){

		// Polled from the caller's thread. Each call that finds loading ended also posts a
		// background color change.
		if( m_client == null ){
			return true;
		}
		else{
			if( m_white_out_flag && m_client.m_isEnd ){
				setBackgroundColor(Color.WHITE);
			}
			else if( !m_white_out_flag && m_client.m_isEnd ){
				setBackgroundColor(Color.argb(0x64, 0xff, 0xff, 0xff));
			}
			return m_client.m_isEnd;
		}
	}
	// WebViewの背景色をUIスレッドで変える
	void setBackgroundColor(final int color){
		// m_activity is the Activity last passed to setInstance.
		m_activity.runOnUiThread(new Runnable()
		{
			@Override public void run(){
				if( m_webview != null )
					m_webview.setBackgroundColor(color);
			}
		});
	}
	// ローディングでエラーが発生したかを返す
	public boolean isWebViewError(){

		if( m_client == null ){
			return false;
		}
		else{
			return m_client.m_isError;
		}
	}

	// WebViewを隠す
	public void hideView(final boolean flag,Activity a)
	{
		// Hiding sets the frame, WebView, progress bar and button to GONE. Showing restores the
		// frame and WebView, and the button only when button_flag is set, so the progress bar
		// stays hidden.
		if(m_webview!=null){
			a.runOnUiThread(new Runnable()
			{
				@Override public void run(){

					if( m_webview == null )
						return;

					try{
						if (flag) {
							if (m_frameLayout != null) {
								m_frameLayout.setVisibility(android.view.View.GONE);
							}
							m_webview.setVisibility(android.view.View.GONE);
							m_progressbar.setVisibility(android.view.View.GONE);
							m_button.setVisibility(View.GONE);
							
						} else {
							if (m_frameLayout != null) {
								m_frameLayout.setVisibility(android.view.View.VISIBLE);
								m_frameLayout.requestFocus();
							}
							m_webview.setVisibility(android.view.View.VISIBLE);
							m_webview.requestFocus();
							if( button_flag ) {
								m_button.setVisibility(View.VISIBLE);
							}
						}
					}catch(Exception e){

					}
				}
			});
		}
	}

	//キャッシュのクリア
	public void clearWebViewCache(Activity a){
		//Cacheをクリアする
		a.runOnUiThread(new Runnable()
		{
			@Override public void run()
			{
				try{
					if(m_webview!=null){
						// clearCache(true) also removes the cached files on disk, not just the
						// in-memory cache.
						m_webview.clearCache(true);
					}
				}catch(Exception e){

				}
			}
		});
	}
	
	// 表示位置を設定する
	public void setOffset (final int x, final int y,Activity a)
	{
		// Compared against the offset from openURL; posx and posy are never updated here, so
		// repeated calls with the same new offset post again. Negative right and bottom padding
		// mirror the left and top shift.
		if(m_webview!=null && (posx!=x || posy!=y)){
			a.runOnUiThread(new Runnable()
			{
				@Override public void run() { m_frameLayout.setPadding(x, y, -x, -y); }
			});
		}
	}
	
	// ロードするURLを変更する
	public void loadURL(String str){

		// WebView methods have to be called on the UI thread, and this one calls the view directly
		// instead of posting, so it relies on its caller being there.
		if(	m_webview != null )
			m_webview.loadUrl(str);
	}

	public void keyUpdate( final int code, final boolean shift, Activity a)
	{
		a.runOnUiThread(new Runnable()
		{
			@Override public void run() {
				try
				{
					if ( m_webview != null ) {
						// Both branches dispatch only an ACTION_DOWN event; no matching key-up is
						// ever sent.
						if ( shift )
						{
							// 1.現在時刻を取得
							final long time = android.os.SystemClock.uptimeMillis();

							// 2.キーイベントオブジェクトを作成
							final android.view.KeyEvent event = new android.view.KeyEvent(
									// Eventの発生した時刻（down,upの時刻）
									time,
									// Event発生時刻
									time,
									// actionCode. down, up をサポートしている
									android.view.KeyEvent.ACTION_DOWN,
									// キーコード
									code,
									// キー出力回数
									1,
									// シフトキー状態
									android.view.KeyEvent.META_SHIFT_ON | android.view.KeyEvent.META_SHIFT_LEFT_ON
									);

							// 3.キーイベント送信
							m_webview.dispatchKeyEvent(event);
						}
						else
						{
							m_webview.dispatchKeyEvent(
									new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code)
									);
						}
					}
				}
				catch( Exception e )
				{

				}
			}
		});
		return;
	}

	public void keyUpdateString( final String code, final boolean shift, Activity a)
	{
		a.runOnUiThread(new Runnable()
		{
			@Override public void run() {
				try
				{
					if ( m_webview != null )
					{
						// This KeyEvent constructor builds an ACTION_MULTIPLE event carrying the
						// whole string as its characters, so text can be delivered without a
						// per-key code.
						m_webview.dispatchKeyEvent(
								new android.view.KeyEvent( System.currentTimeMillis(),
										code,
										0,
										0 )
								);
					}

				}
				catch( Exception e )
				{

				}
			}
		});
		return;
	}

	//戻るボタンのセット
	public void backView(Activity a)
	{
		a.runOnUiThread(new Runnable()
		{
			@Override public void run() {
				try
				{
					if ( m_webview != null )
					{
						// Runs the page's own backView() function; navigation is left to the page
						// script.
						m_webview.loadUrl("javascript:backView();");
					}
				}
				catch( Exception e )
				{

				}
			}
		});
		return;
	}
	
	// jsからの通信を受け取るためのクラス
	public class MyQueueManager {
		MyQueueManager() {
		}
		public LinkedBlockingQueue<String> m_messageQueue = new LinkedBlockingQueue<String>();
		@JavascriptInterface
		public void pushMessage(String message) {
			try {
				new String(message.getBytes("UTF-16"));
				m_messageQueue.put(message);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Written on the UI thread and read from the caller's thread, which is why both flags are
	 * volatile.
	 */
	public final class MyWebViewClient extends WebViewClient {
		public volatile boolean m_isEnd = false;
		public volatile boolean m_isError = false;

		public MyWebViewClient() {
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Only m_isEnd is reset here; m_isError stays set until openURL clears it for a new
			// view.
			m_isEnd = false;
		}
		// ページのロードが終了した時の処理
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (m_progressbar != null) {
				m_progressbar.setVisibility(android.view.View.INVISIBLE);
			}

			if( url != null && view != null ){
				// A page titled "404 Not Found" still counts as finished, but it is flagged as an
				// error.
				if ( view.getTitle() != null && view.getTitle().equals("404 Not Found") )
					m_isError = true;
				m_isEnd = true;
			}
			else{
				m_isEnd = true;
				m_isError = true;
			}
		}

		// ローディングエラー発生時の処理
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// ERROR_FILE_NOT_FOUND (ファイル未検出) をエラーとする
			if ( errorCode == ERROR_FILE_NOT_FOUND )
			{
				m_isError = true;
			}

			// Any error reported through this callback ends up setting both flags, whatever the
			// errorCode.
			super.onReceivedError(view, errorCode, description, failingUrl);
			m_isEnd = true;
			m_isError = true;
		}
		
		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
			// Every path out of this dialog calls handler.cancel(), so a page with a certificate
			// error is never loaded.
			AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
			builder.setMessage("ssl証明書が正しくないため、このページは開けません");
			builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
				}
			});
			builder.setNegativeButton("no", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
				}
			});
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean isCancel = false;
					// Acting only on ACTION_UP handles one back press once; returning false for
					// other keys lets the dialog treat them normally.
					if (event.getAction() == KeyEvent.ACTION_UP) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							handler.cancel();
							dialog.dismiss();
							isCancel = true;
						}
					}
					return isCancel;
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
	        // mailto: links go to a mail app through ACTION_SENDTO, and when no app handles them
	        // the link is silently dropped.
	        if(url.startsWith("mailto:")){
	            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
	            try {
	                m_activity.startActivity(intent);
	            } catch (ActivityNotFoundException e) {
	            }
	        }else{
	            view.loadUrl(url);
	        }
	        // Returning true stops WebView from loading the URL itself, since other URLs were
	        // already loaded into the same view above.
	        return true;
	    }
	}
	
	public class SslAlertDialog {
		private SslErrorHandler handler = null;
		private AlertDialog dialog = null;
		
		public SslAlertDialog(SslErrorHandler errorHandler, Activity activity){
			//ハンドラがヌルの場合は未初期化のオブジェクトを返す
			if (errorHandler == null || activity == null) {
				// With a null argument, handler and dialog stay null, so show() will then throw a
				// NullPointerException.
				return;
			}
			handler = errorHandler;
			//アラートダイアログの生成
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage("ssl証明書が正しくないため、このページは開けません");
			builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
				}
			});
			builder.setNegativeButton("no", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
				}
			});
			dialog = builder.create();
		}
		
		public void show() {
			dialog.show();
		}
	}
}
