/*
 * A pass-through activity that takes the action and data of the intent that launched it. It hands
 * them to UnityActivity shortly afterwards, then finishes itself. onResume and the handler share
 * state only through the static fields.
 */
package com.vellafen.ggene.next;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class UrlReceiveActivity extends Activity {

	private static WeakReference<Activity> mThisActivity;
	private static String keep_action = "";
	private static Uri keep_url = null;

	/**
	 * Runs once per onResume. It starts UnityActivity with the saved action and URL, then closes
	 * this screen.
	 */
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

		Intent intent = getIntent();

		// 起動Intentから情報を取得.
		keep_action  = intent.getAction();
		keep_url = intent.getData();

		mThisActivity = new WeakReference<Activity>(this);
        // Posts the hand-off to run 10 ms later, after onResume has returned.
        mMoveActivityHandler.sendEmptyMessageDelayed(0,10);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so the following onResume reads the new link rather than the
		// first one.
		setIntent(intent);
	}

	/**
	 * Back is ignored, so this screen only closes through the handler's finish.
	 */
	@Override
	public void onBackPressed() {
		// 何もしない
	}
}
