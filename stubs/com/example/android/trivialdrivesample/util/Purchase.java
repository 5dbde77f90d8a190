// Stand-in for the in-app billing helper's purchase: billing is not rebuilt here.
// It reads the purchase JSON that the store hands back.
package com.example.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

	String mOrderId;
	String mSku;
	String mDeveloperPayload;
	String mOriginalJson;
	String mSignature;

	/**
	 * itemType is dropped, and only order id, product id and payload are read. The sample's
	 * Purchase keeps the type and also reads package name, purchase time, state and token.
	 */
	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
	}

	public String getOrderId() { return mOrderId; }
	public String getSku() { return mSku; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }
}
