/*
 * Handles an incoming scheme link. It records the scheme and the full URL in Unity's PlayerPrefs
 * file, sends the URL to a Unity object, and then forwards the intent to UnityActivity the same
 * way the plain URL receiver does. The static fields carry the action and URL from onResume to the
 * delayed handler.
 */
package com.vellafen.ggene.next;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;

public class WebUrlReceiveActivity extends Activity {

	private static WeakReference<Activity> mThisActivity;
	private static String keep_action = "";
	private static Uri keep_url = null;

	private static Handler mMoveActivityHandler = new Handler(){
		public void handleMessage(Message message)
		{
			if ( mThisActivity.get() != null )
			{
				Intent intent = new Intent(mThisActivity.get().getApplication(),UnityActivity.class);
				intent.setData(keep_url);
				intent.setAction(keep_action);
				mThisActivity.get().startActivity(intent);

				mThisActivity.get().finish();
				mThisActivity=null;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// context
		Context context = this.getApplicationContext();
		
		// SharedPreferences(間借り)
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		Intent intent = getIntent();

		// プロトコル保存
		editor.putInt(intent.getScheme(), 1);
		// URL保存(継承用)
		String strUrl = intent.getData().toString();
		editor.putString(intent.getScheme() + "_inheritanceUrl", strUrl);

		// commit writes synchronously, so the keys are saved before Unity is notified.
		editor.commit();


		// スキームURLをUnityへ通知
		UnityPlayer.UnitySendMessage("Webview_script" , "SchemeURL_android" , intent.getDataString());

		// 起動Intentから情報を取得.
		keep_action  = intent.getAction();
		keep_url = intent.getData();

		mThisActivity = new WeakReference<Activity>(this);
        // Delays the switch to UnityActivity by 10 ms so onResume finishes first.
        mMoveActivityHandler.sendEmptyMessageDelayed(0,10);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Keeps the newest link so the next onResume records and forwards it.
		setIntent(intent);
	}

	/**
	 * Back press does nothing, so the screen closes only through the handler.
	 */
	@Override
	public void onBackPressed() {

	}
}
