/*
 * Extends the Unity player activity with methods that Unity scripts call to run in-app billing,
 * read device and locale facts, fetch the advertising ID and schedule notifications. Billing goes
 * through IabHelper: purchaseSystemSetup must create and start the helper before any price query,
 * purchase, consume or inventory call, since those use mHelper directly. Inventory and purchase
 * callbacks fill two FIFO vectors that Unity drains one item at a time. Results go back through
 * UnitySendMessage, mostly to the object and method stored by setPurchaseEndCallToUnityMethod.
 * Alarm PendingIntents live in a static list that is always accessed inside a block synchronized
 * on that list.
 */
package com.vellafen.ggene.next;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.example.android.trivialdrivesample.util.SkuDetails;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONException;

public class UnityActivity extends UnityPlayerActivity {

	static final String TAG = "TrivialDrive";	// Debug tag, for logging
	/**
	 * Passed to launchPurchaseFlow; onActivityResult gives every result to the helper, which
	 * claims only the results it started with this code.
	 */
	static final int RC_REQUEST					= 10001;	// (arbitrary) request code for the purchase flow

	IabHelper mHelper								= null;

	/**
	 * Receiver of most billing messages, shared by all instances because it is static; it stays
	 * empty until setPurchaseEndCallToUnityMethod runs.
	 */
	static String m_unityObjectName					= "";
	static String m_unityCallName					= "";
	/**
	 * Set by onPurchase and read by onActivityResult after a successful purchase to look up that
	 * product's price details.
	 */
	static String m_now_productId					= "";

	/**
	 * Filled by sendNotificationLocalAlarm and emptied by canselNotificationLocalAll. Being static
	 * and in memory, it starts empty in each new process.
	 */
	static ArrayList<PendingIntent> PendingIntentList = new ArrayList<PendingIntent>();

	/**
	 * FIFO queues fed by the inventory listener and the purchase paths; getPurchaseData and
	 * getSkuDetails always remove from index 0.
	 */
	Vector<Purchase> m_tempPurchase					= new Vector<Purchase>();
	Vector<SkuDetails> m_tempSkuDetails				= new Vector<SkuDetails>();

	/**
	 * Cached advertising ID written by AdIdTask.onPostExecute; stays empty until that task
	 * finishes, or for good if the lookup fails.
	 */
	String strAdId = "";

	//デバッグログ非表示
	public static void TempLogi(String a, String b){
	}
	/**
	 * Like TempLogi, these have empty bodies, so every TempLog call here discards its message,
	 * though the argument strings are still built.
	 */
	public static void TempLogw(String a, String b){
	}
	public static void TempLoge(String a, String b){
	}
	public static void TempLogd(String a, String b){
	}

	public Activity getActivity(){
		return this;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		TempLogd(TAG ,"onCreate Activity.");

		// Starts the advertising ID lookup at creation, off the UI thread, so getAdId2 can later
		// return the cached value without blocking.
		AsyncTask<Void, Void, String> adIdTask = new AdIdTask(this);
		adIdTask.execute();
    }

	// Checks whether the "su" command can be started
	public boolean terminalState(String string)
	{
		Process process = null;
		try {
			// The process is destroyed at once; the result reflects only whether the command could
			// be started, and any IOException gives false.
			process = Runtime.getRuntime().exec("su");
			process.destroy();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public String getWifiMac() {
		WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		return info.getMacAddress();
	}

	public boolean isWifiState() {
			WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
			boolean isEnabled;
			// Only WIFI_STATE_ENABLED counts as on; enabling, disabling, disabled and unknown all
			// give false.
			switch (wifiManager.getWifiState()) {
			case WifiManager.WIFI_STATE_ENABLED:
				isEnabled = true;
				break;
			default:
				isEnabled = false;
				break;
			}
		return isEnabled;
	}

	public void getPurchaseInventory(){
		// Results go to the inventory listener, which queues owned purchases; mHelper must already
		// be set up, or this throws.
		mHelper.queryInventoryAsync(createQueryInventoryFinishedListener());
	}

	public void purchaseSystemSetup(){

		// An existing helper counts as set up, so Unity gets "1" at once and no second helper is
		// created.
		if (mHelper != null){
            UnityPlayer.UnitySendMessage("PurchaserManager","setupFinish",  "1");
        }else{
			TempLogd(TAG ,"Creating IAB helper.");
			mHelper = new IabHelper(this, "nodata");
			mHelper.enableDebugLogging(true);
			TempLogd(TAG ,"Starting setup.");
			// The listener never inspects result, so Unity receives "1" on every completion.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					TempLogd(TAG, "Setup finished.");
            		UnityPlayer.UnitySendMessage("PurchaserManager","setupFinish",  "1");
				}
			});
		}
	}


	/**
	 * Sends prices in input order, each followed by '#'. Example: ids "a,b,c" where the store
	 * returns b at "$1" and a at "$2" gives "$2#$1#", and c is skipped. A null bundle, an empty
	 * details list or a missing helper all send an empty string.
	 */
	public void getStorePriceDataNative(String product_ids) throws RemoteException, JSONException{


		if (mHelper != null){

			// A limit of 0 drops trailing empty strings, so "a,b," yields two ids.
			String temp[] = product_ids.split(",", 0);
			ArrayList<String> request_id_list = new ArrayList<String>();

			for (int i = 0; i < temp.length; i++){
				request_id_list.add(temp[i]);
			}

			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", request_id_list);

			Bundle skuDetails = getStoreSkuDetails(querySkus);

			if (skuDetails == null ) {
				TempLogd(TAG ,"Error.");
        		UnityPlayer.UnitySendMessage("PurchaserManager","priceNameData",  "");
				return;
			}

			// Slots are indexed like temp, so the output follows the input order whatever order
			// the store uses; an id repeated in the input gets its price in each slot.
			String sort_list[] = new String[temp.length];

			ArrayList<String> response_list = skuDetails.getStringArrayList("DETAILS_LIST");

			if ((response_list == null)||(response_list.size() == 0)) {

				TempLogd(TAG ,"Error2.");
        		UnityPlayer.UnitySendMessage("PurchaserManager","priceNameData",  "");
				return ;

			}
			for (String thisResponse : response_list) {
				SkuDetails d = new SkuDetails(thisResponse);
				for (int j = 0; j < temp.length; j++){
					String c = d.getSku();
					if(c.equals(temp[j]) ){
						sort_list[j] = d.getPrice();
					}
				}

			}

			String ret = "";
			for (int i = 0; i < sort_list.length; i++){
				if (sort_list[i] != null) {
					ret += sort_list[i];
					ret += "#";
				}
			}

			UnityPlayer.UnitySendMessage("PurchaserManager","priceNameData",  ret);
			return ;
		}else{
			TempLogd(TAG ,"Error. no mHelper");
       		UnityPlayer.UnitySendMessage("PurchaserManager","priceNameData",  "");
			return ;
		}


	}


	public void purchaseSystemStart(){

		// IAB セットアップ完了
        if (mHelper != null){
        	TempLogd(TAG ,"Setup successful. Querying inventory.");
			// Does nothing when the helper is null; Unity gets no message in that case.
			mHelper.queryInventoryAsync(createQueryInventoryFinishedListener());
        }
	}

	public boolean isApplcation(String application_name) {

		boolean isInstalled = false;

	    PackageManager packageManager = getApplicationContext().getPackageManager();
	    try {
	        // NameNotFoundException is the only path that returns false; any package the manager
	        // knows counts as installed.
	        packageManager.getPackageInfo(application_name, PackageManager.GET_ACTIVITIES);
	        isInstalled = true;
	    } catch (PackageManager.NameNotFoundException e) {
	        isInstalled = false;
	    }

	    return isInstalled;

	}

	public boolean openApplacation(String application_name) {

		boolean ret = false;
		try {
			PackageManager pm = getPackageManager();
			// Any exception, including one caused by a package with no launch intent, is swallowed
			// and gives false.
			Intent i = pm.getLaunchIntentForPackage(application_name);
			startActivity(i);
			ret = true;
		} catch (Exception e) {
		}
		return ret;

	}


	public boolean isAccount() {

		// True when the device holds at least one account of any type; names and types go only to
		// the no-op logger.
		boolean ret = false;
		AccountManager manager = AccountManager.get(this);
		Account[] accounts = manager.getAccounts();
		//ログインしてない場合、0になる
		if (accounts == null || accounts.length == 0){

		}else{
			for (int i = 0; i < accounts.length; i++) {
				String name = accounts[i].name;
				String type = accounts[i].type;
				TempLogi("Accounts",name + " : " + type);
			}
				ret = true;
		}
	    return ret;

	}

	public void exitSystem() {


			// Disposes the helper and empties both queues, so the next purchaseSystemSetup builds
			// a fresh helper.
			if (mHelper != null)
				mHelper.dispose();
			mHelper = null;

			m_tempPurchase.clear();
			m_tempSkuDetails.clear();
	}

	public boolean isPurchaseDataEmpty(){

	    TempLogi(TAG,"size : "+ m_tempPurchase.size() + " isEmpty " + m_tempPurchase.isEmpty());
	    return m_tempPurchase.isEmpty();
	}

	public boolean isSkuDetailsDataEmpty(){

	    TempLogi(TAG,"size : "+ m_tempSkuDetails.size() + " isEmpty " + m_tempSkuDetails.isEmpty());
	    return m_tempSkuDetails.isEmpty();
	}

	/**
	 * Returns and removes the head, or null when empty, so Unity loops until null. The Object type
	 * lets Unity hold the value and pass it back to getters such as getPurchaseJSON, which cast
	 * it.
	 */
	public Object getPurchaseData(){//リストの中身がなくなったら終了
		TempLogi(TAG,"size : "+ m_tempPurchase.size() + " isEmpty " + m_tempPurchase.isEmpty());
	    Purchase purchase = null;

	    if (!(m_tempPurchase.isEmpty()))
	    {
	    	purchase = m_tempPurchase.get(0);	//先頭のデータ
	    	m_tempPurchase.remove(0);			//先頭のデータ削除
	    }
	    return purchase;
	}

	/**
	 * Same head-removal rule as getPurchaseData, over the SkuDetails queue.
	 */
	public Object getSkuDetails(){
		TempLogi(TAG,"size : "+ m_tempSkuDetails.size() + " isEmpty " + m_tempSkuDetails.isEmpty());
	    SkuDetails skuDetails = null;

	    if (!(m_tempSkuDetails.isEmpty()))
	    {
	    	skuDetails = m_tempSkuDetails.get(0);	//先頭のデータ
	    	m_tempSkuDetails.remove(0);				//先頭のデータ削除

	    }
	    return skuDetails;
	}

	public void setPurchaseEndCallToUnityMethod(String m_unityObject , String m_unityCall){
		// 課金が終わった時点でコールするUnityの関数
		m_unityObjectName = m_unityObject;
		// Must be called before any purchase or inventory query; otherwise those messages go to
		// empty object and method names.
		m_unityCallName = m_unityCall;
	}


	public void onPurchase(String productID, String dev){

        TempLogi( TAG, productID );
        TempLogi( TAG, dev );
    	// launch the purchase UI flow.

            m_now_productId = productID;

            // The flow reports twice: the helper's purchase-finished listener, and
            // onActivityResult once the helper claims the request code.
            mHelper.launchPurchaseFlow(this, productID, RC_REQUEST, createOnIabPurchaseFinishedListener(), dev);
    }



	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		TempLogd(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		try {
			TempLogd(TAG, "[onActivityResult] data : " + (data == null));
			TempLogd(TAG, "[onActivityResult] mHelper : " + (mHelper == null));

		// handleActivityResult returns true only for a request the helper owns; anything else goes
		// to the Unity activity's own handling.
		if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
			if ( resultCode == RESULT_OK ) {				// 成功

				String purchaseData = data.getStringExtra( "INAPP_PURCHASE_DATA" );
				String signature = data.getStringExtra( "INAPP_DATA_SIGNATURE" );

				// Built from the raw intent extras only to read the order ID; the item type passed
				// is an empty string.
				Purchase temp = new Purchase( "", purchaseData, signature );
				String orderId = temp.getOrderId();
				// Unity receives a fixed series of "key:value" messages: purchaseData, signature,
				// orderId and PurchaseSuccess, then the four price fields, so the receiver must
				// split on the first colon.
				UnityPlayer.UnitySendMessage( m_unityObjectName, m_unityCallName, "purchaseData:" + purchaseData );
				UnityPlayer.UnitySendMessage( m_unityObjectName, m_unityCallName, "signature:" + signature );
				UnityPlayer.UnitySendMessage( m_unityObjectName, m_unityCallName, "orderId:" + orderId );
				UnityPlayer.UnitySendMessage( m_unityObjectName, m_unityCallName, "PurchaseSuccess:");

				// This Purchase is queued only when the queue is empty; if earlier entries are
				// still waiting, it is not added.
				if (m_tempPurchase.isEmpty())
				{
						TempLogd(TAG,"[m_tempPurchase save] onActivityResult");
				    	m_tempPurchase.add(temp);
				}

				String PriceCurrencyCode = "";
				String Price = "";
				String ProductId  = "";
				String PriceAmountMicros = "";

                // 商品名リストを作成する
				ArrayList<String> request_id_list = new ArrayList<String>();
				// Only the product just bought is queried; if several details came back, the last
				// one would set all four fields.
				request_id_list.add(m_now_productId);
				Bundle querySkus = new Bundle();
				querySkus.putStringArrayList("ITEM_ID_LIST", request_id_list);

				Bundle skuDetails = getStoreSkuDetails(querySkus);
				if (skuDetails == null ) {
					TempLogd(TAG ,"Error.");
				}
				ArrayList<String> response_list = skuDetails.getStringArrayList("DETAILS_LIST");
				for (String thisResponse : response_list) {
					SkuDetails d = new SkuDetails(thisResponse);
					TempLogd(TAG, "Got sku details: " + d);
					PriceCurrencyCode = d.getPriceCurrencyCode();
					Price = d.getPrice();
					ProductId  = d.getSku();
					PriceAmountMicros =String.valueOf(d.getPriceAmountMicros());
				}

				UnityPlayer.UnitySendMessage(m_unityObjectName, m_unityCallName, "PriceCurrencyCode:" + PriceCurrencyCode );
				UnityPlayer.UnitySendMessage(m_unityObjectName, m_unityCallName, "Price:" + Price );
				UnityPlayer.UnitySendMessage(m_unityObjectName, m_unityCallName, "ProductId:" + ProductId );
				UnityPlayer.UnitySendMessage(m_unityObjectName, m_unityCallName, "PriceAmountMicros:" + PriceAmountMicros);

			}else if( resultCode == RESULT_CANCELED ){		// 遷移先で「キャンセル」した場合の処理
				UnityPlayer.UnitySendMessage(m_unityObjectName , m_unityCallName,  "PurchaseCancel:");
			}else{

				UnityPlayer.UnitySendMessage(m_unityObjectName , m_unityCallName,  "PurchaseError:");
            }
		}else{
			 super.onActivityResult(requestCode, resultCode, data);
		}

		} catch (Exception e) {
			// Any exception in the handler, JSON errors included, ends here in the no-op logger,
			// so Unity gets none of the messages that would have followed the failure.
			TempLoge(TAG, e.toString());
		}
	}

	public void onConsume(Object obj){
		TempLogd(TAG, "Purchase is Starting consumption.");
		// obj must be a Purchase, such as one from getPurchaseData, or the cast throws before
		// anything is posted.
		final Purchase temp = (Purchase) obj;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Runs on the UI thread; the consume listener reports the outcome to Unity.
				mHelper.consumeAsync(temp, createOnConsumeFinishedListener());
			}
		});
	}

	public IabHelper.OnIabPurchaseFinishedListener createOnIabPurchaseFinishedListener(){
		return new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		    	TempLogd(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

		        // A failure sends only PurchaseError; a success sends nothing and only queues the
		        // Purchase for Unity to fetch.
		        if (result.isFailure()) {
		            complain("Error purchasing: " + result);
		        	UnityPlayer.UnitySendMessage(m_unityObjectName , m_unityCallName,  "PurchaseError:");
		            return;
		        }
				else
				{
					TempLogd(TAG,"[m_tempPurchase save] onIabPurchaseFinished");
				    m_tempPurchase.add(purchase);

			        	TempLogd(TAG, "Purchase successful.");
				}
			}
		};
	}

	public IabHelper.OnConsumeFinishedListener createOnConsumeFinishedListener(){
		return new IabHelper.OnConsumeFinishedListener() {
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				TempLogd(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

				// Unity gets "WaitEnd:" whether consumption succeeded or failed; the outcome is
				// not in the message.
				if (result.isSuccess()) {
					UnityPlayer.UnitySendMessage(m_unityObjectName , m_unityCallName,  "WaitEnd:");
		            TempLogd(TAG, "Consumption successful. Provisioning.");
			    }
				else {
					UnityPlayer.UnitySendMessage(m_unityObjectName , m_unityCallName,  "WaitEnd:");
					complain("Error while consuming: " + result);
				}
				TempLogd(TAG, "End consumption flow.");
			}
		};
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    TempLogd(TAG, "Destroying helper.");
	    // The same cleanup as exitSystem, run after the superclass finishes its own destruction.
	    if (mHelper != null) mHelper.dispose();
		m_tempPurchase.clear();
		m_tempSkuDetails.clear();

	    mHelper = null;
	}



	void alert(String message) {
	}

	/**
	 * Routes through TempLoge, which has an empty body, so these messages are not shown anywhere.
	 */
	void complain(String message) {
	    TempLoge(TAG, "**** TrivialDrive Error: " + message);
	}


	// Listener that's called when we finish querying the items and subscriptions we own
	public IabHelper.QueryInventoryFinishedListener createQueryInventoryFinishedListener(){
		// Checks a fixed list of product ids against the inventory. For each owned id it appends
		// the Purchase and its SkuDetails together, so matching positions in the two queues refer
		// to the same product as long as Unity drains both in step. A failed query queues nothing,
		// and both paths end with "WaitEnd:".
		return new IabHelper.QueryInventoryFinishedListener() {
				public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
					TempLogd(TAG, "Query inventory finished.");
					// Is it a failure?
					if (result.isFailure()) {
						complain("Failed to query inventory: " + result);
		    			UnityPlayer.UnitySendMessage(m_unityObjectName , m_unityCallName,  "WaitEnd:");
						return;
					}

					// Product IDs checked for owned purchases
					String PurchaseRequest[] = {"android.test.purchased",
							"bnei0303_ggene_ggold_1","bnei0303_ggene_ggold_2", "bnei0303_ggene_ggold_3","bnei0303_ggene_ggold_4",
							"bnei0303_ggene_ggold_5","bnei0303_ggene_ggold_6", "bnei0303_ggene_ggold_7","bnei0303_ggene_ggold_8",
							"bnei0304_ggene_ggold_1","bnei0304_ggene_ggold_2", "bnei0304_ggene_ggold_3","bnei0304_ggene_ggold_4",
							"bnei0304_ggene_ggold_5","bnei0304_ggene_ggold_6", "bnei0304_ggene_ggold_7","bnei0304_ggene_ggold_8"};
					for (int i = 0; i < PurchaseRequest.length; i++){
				    		if (inventory.hasPurchase(PurchaseRequest[i])) {
					        m_tempPurchase.add(inventory.getPurchase(PurchaseRequest[i]));
					        m_tempSkuDetails.add(inventory.getSkuDetails(PurchaseRequest[i]));

					        inventory.getSkuDetails(PurchaseRequest[i]).getPriceCurrencyCode();
							inventory.getSkuDetails(PurchaseRequest[i]).getPrice();
							inventory.getSkuDetails(PurchaseRequest[i]).getSku();
					    }

				    }

					TempLogd(TAG,"[m_tempPurchase save] onQueryInventoryFinished");
					TempLogd(TAG,"[m_tempSkuDetails save] onQueryInventoryFinished");

	    			UnityPlayer.UnitySendMessage(m_unityObjectName , m_unityCallName,  "WaitEnd:");
	            	TempLogd(TAG, "Query inventory was successful.");

			}
		};
	}


	/**
	 * These getters cast the Object back to Purchase; passing anything else throws
	 * ClassCastException.
	 */
	public String getPurchaseJSON(Object obj){
		Purchase temp = (Purchase) obj;
		return temp.getOriginalJson();
	}
	public String getOrderId(Object obj){
		Purchase temp = (Purchase) obj;
		return temp.getOrderId();

	}

	public String getPurchaseSignature(Object obj){

		Purchase temp = (Purchase) obj;
		return temp.getSignature();

	}

	public String getPurchaseDeveloperPayload(Object obj){

		Purchase temp = (Purchase) obj;
		return temp.getDeveloperPayload();
	}

	public String getPurchaseDeveloperPayloadToString(String str){

		String tmp = null;
		try {

			// Parses str as purchase JSON, passing it in the signature slot too, just to read the
			// developer payload; a JSONException gives null.
			Purchase temp = new Purchase("dummey",str,str);
			tmp = temp.getDeveloperPayload();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		return tmp;
	}

	/**
	 * These getters cast to SkuDetails, so they take objects from getSkuDetails, not from
	 * getPurchaseData.
	 */
	public String getPriceCurrencyCode(Object obj){
		SkuDetails temp = (SkuDetails) obj;
		return temp.getPriceCurrencyCode();
	}

	public String getPrice(Object obj){
		SkuDetails temp = (SkuDetails) obj;
		return temp.getPrice();
	}

	public String getProductId(Object obj){
		SkuDetails temp = (SkuDetails) obj;
		return temp.getSku();
	}

	public String getPriceAmountMicrosString(Object obj){
		SkuDetails temp = (SkuDetails) obj;
		return String.valueOf(temp.getPriceAmountMicros());
	}

	public Bundle getStoreSkuDetails(Bundle querySkus) throws RemoteException, JSONException{
		// Calls the billing service bound by the helper directly, using API version 3 and the
		// "inapp" type. The returned Bundle holds JSON strings under DETAILS_LIST, which the
		// callers parse with SkuDetails. This is a blocking remote call and needs a set-up helper.
		return mHelper.mService.getSkuDetails(3, mHelper.mContext.getPackageName(), "inapp", querySkus);
	}

	public void canselNotificationLocalAll() {

		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Clears every notification shown by this app, then cancels the stored alarms newest
		// first, ignoring failures for single alarms, and finally empties the list.
		notificationManager.cancelAll();

		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);

		synchronized (PendingIntentList) {
			for(int i = PendingIntentList.size() - 1; i >= 0; i--)
			{
				try
				{
					PendingIntent pending = PendingIntentList.get(i);
					am.cancel(pending);
				}
				catch(Exception e)
				{

				}
			}


			PendingIntentList.clear();
		}

	}


	public void sendNotificationLocalAlarm(final String strHeadline ,final String strText , final long second){

		final UnityActivity activity = this;

		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				Intent intent = new Intent(activity, AlarmReceiveActivity.class);
			    intent.putExtra("com.vellafen.ggene.next.text", strText);

			    // The list size is used as the MIME type so each Intent differs under
			    // filterEquals. Without it, request code 0 plus FLAG_UPDATE_CURRENT would reuse
			    // one PendingIntent and overwrite the previous alarm. The first alarm gets "0" and
			    // the second "1"; after canselNotificationLocalAll the numbering starts again at
			    // "0".
			    intent.setType(String.valueOf(PendingIntentList.size()));

			    PendingIntent pending = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				synchronized (PendingIntentList) {
					PendingIntentList.add(pending);
				}

			    Calendar calendar = Calendar.getInstance();

			    // The alarm fires at now plus second seconds; for example, 3600 fires one hour
			    // later. RTC_WAKEUP wakes the device at that moment.
			    calendar.add(Calendar.SECOND, (int)second);

			    AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			    am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);
			}});

	}

	public void sendNotificationLocal(String headline ,String str , long second){

		 Context context = getApplicationContext();
		 // AndroidManifest.xml起動するActivity名
		 Class<?> activityClass = null;
		 try {
			// The class is loaded by name to target the notification intent; if that fails,
			// nothing is shown.
			activityClass = getClassLoader().loadClass("com.vellafen.ggene.next.UnityActivity");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
			return;
		}

		 // 各種表示設定
		 int notificationId = (int) (Math.random() * 10000) + 1;

		 // ステータスバーに表示されるテキスト（必須）
		 String tickerText = str;

		 // ステータスバーから引っ張り出すと表示される内容
		 CharSequence contentTitle;
		 CharSequence contentText = str;

		 // 起動する Activity クラス情報
		 Intent notificationIntent = new Intent(context, activityClass);
		 // 呼び出し先のアクティビティが既に起動されていた時の挙動
		 notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		 // With FLAG_ACTIVITY_REORDER_TO_FRONT, a tap brings a running instance forward instead of
		 // stacking a new one.
		 PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		 // 立ち上げるアプリケーションのアイコンを取得
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// The title is the app's label; the ticker and the body both use str. If the lookup
			// fails, the method returns without posting.
			contentTitle = applicationInfo.loadLabel(packageManager).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		int icon = applicationInfo.icon;
		Bitmap appIcon = BitmapFactory.decodeResource(context.getResources(), icon);

		 // 通知内容設定
		 NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		 builder.setContentIntent(contentIntent);
		 builder.setTicker(tickerText);
		 builder.setSmallIcon(icon);
		 builder.setContentTitle(contentTitle);
		 builder.setContentText(contentText);
		 builder.setLargeIcon(appIcon);
		 builder.setWhen(System.currentTimeMillis());
		 // Notification のデフォルト音、バイブ、ライト設定
		 builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);
		 // Auto-cancel removes the notification when the user taps it.
		 builder.setAutoCancel(true);

		 NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		 notificationManager.notify(notificationId, builder.build());

			return;
	}


	public String getTerminalModel(){
		return Build.MODEL;
	}

	public String getTerminalDeviceName(){
		return Build.DEVICE;
	}

	public String getCountryCode(){
		Locale defaultLocale = Locale.getDefault();
		return defaultLocale.getCountry();
	}

	public String getCurrencyCode(){
		// Currency.getInstance throws IllegalArgumentException when the default locale has no
		// country or an unsupported one.
		Currency c = Currency.getInstance(Locale.getDefault());
		return c.getCurrencyCode();
	}

	public String getAndroidID(){

		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

	}

	public String getSerialCode(){
		return Build.SERIAL;
	}

	public void getAdId(){//thread

		// Each call starts a new thread. Any failure leaves adid empty, so "Main_script" always
		// receives a callGetAdid message, possibly with an empty string.
		Thread adIdThread = new Thread(new Runnable() {

			@Override
			public void run() {
				String adid = "";
				try {
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
					String id = adInfo.getId();
					adInfo.isLimitAdTrackingEnabled();
					adid = id;
				} catch(Exception e) {

				}

				UnityPlayer.UnitySendMessage("Main_script", "callGetAdid", adid);
			}
		});

		adIdThread.start();
	}

	public void getAdId2(){//asynkTask
		// Returns the cached value from AdIdTask without waiting, so it sends an empty string if
		// called before that task finishes.
		UnityPlayer.UnitySendMessage("Main_script", "callGetAdid", strAdId);
	}

	/**
	 * An inner class, so onPostExecute, which runs on the UI thread, writes the enclosing
	 * activity's strAdId; doInBackground does the blocking lookup off the UI thread.
	 */
	class AdIdTask extends AsyncTask<Void, Void, String> {

	private Activity mActivity;

	AdIdTask(Activity activity) {
	    mActivity = activity;
	}


	@Override
	protected String doInBackground(Void... params) {
	    String advertisingId = "";
	    try {
	        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity.getApplicationContext());
	        advertisingId = adInfo.getId();


	    } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) {
	    }
		// Any of the three caught exceptions leaves the result as an empty string.
		return advertisingId;

	}

	@Override
	protected void onPostExecute(String s) {
		// The null check keeps strAdId non-null if getId returned null.
		if (s != null){
			strAdId = s;
		}

	}
	}



}
