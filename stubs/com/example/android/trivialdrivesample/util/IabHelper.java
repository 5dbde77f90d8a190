// Stand-in for the in-app billing helper: billing is not rebuilt here.
// It talks to BillingStore, the in-memory stand-in for the store's billing service.
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONException;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

	public Context mContext;
	public BillingStore mService;
	boolean mDebugLog = false;
	int mRequestCode = -1;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * The public key is ignored here, unlike the sample's IabHelper, which keeps it to verify
	 * purchase signatures.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	void logDebug(String msg) {
		if (mDebugLog) Log.d("IabHelper", msg);
	}

	/**
	 * Setup succeeds at once and may run again. The sample's helper binds the billing service
	 * asynchronously and throws IllegalStateException if it is already set up.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		mService = new BillingStore();
		logDebug("Billing service connected.");
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	/**
	 * The listener runs at once on the caller's thread, as in consumeAsync. The sample runs both
	 * on a background thread and posts the answer back.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Inventory inv = new Inventory();
		for (Purchase p : mService.mOwned.values()) {
			inv.mPurchaseMap.put(p.getSku(), p);
			if (mService.mProducts.containsKey(p.getSku())) inv.mSkuMap.put(p.getSku(), mService.mProducts.get(p.getSku()));
		}
		logDebug("Inventory: " + inv.mPurchaseMap.keySet());
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		logDebug("Launching purchase flow for " + sku);
		act.startActivityForResult(new Intent(BillingStore.ACTION_PURCHASE).putExtra("sku", sku).putExtra("payload", extraData), requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode) return false;
		IabResult result;
		Purchase purchase = null;
		if (resultCode == Activity.RESULT_OK && data != null) {
			try {
				purchase = new Purchase(ITEM_TYPE_INAPP, data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA), data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			} catch (JSONException e) {
				result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Bad purchase data: " + e);
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
		} else {
			result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Unknown purchase result: " + resultCode);
		}
		mPurchaseListener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		boolean owned = mService.mOwned.remove(purchase.getSku()) != null;
		listener.onConsumeFinished(purchase, owned
				? new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed " + purchase.getSku())
				: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Not owned: " + purchase.getSku()));
	}

	public void dispose() {
		logDebug("Disposing.");
		mService = null;
		mPurchaseListener = null;
	}
}
