// Stand-in for the store's billing service: billing is not rebuilt here.
// It keeps products and owned purchases in memory; it sells and owns nothing
// until a test's own call adds a product or pays for a purchase.
package com.example.android.trivialdrivesample.util;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;

public class BillingStore {

	// The store's purchase screen, opened for a result
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	Map<String, SkuDetails> mProducts = new LinkedHashMap<String, SkuDetails>();
	Map<String, Purchase> mOwned = new LinkedHashMap<String, Purchase>();

	public void addProduct(String jsonSkuDetails) throws JSONException {
		SkuDetails d = new SkuDetails(jsonSkuDetails);
		mProducts.put(d.getSku(), d);
	}

	// The purchase screen's answer when paid: from now on the purchase is owned
	public Intent pay(String jsonPurchaseInfo, String signature) throws JSONException {
		Purchase p = new Purchase(IabHelper.ITEM_TYPE_INAPP, jsonPurchaseInfo, signature);
		mOwned.put(p.getSku(), p);
		return new Intent().putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, jsonPurchaseInfo)
				.putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, signature);
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (mProducts.containsKey(sku)) details.add(mProducts.get(sku).mJson);
		}
		Bundle answer = new Bundle();
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}
}
