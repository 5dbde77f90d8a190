// Stand-in for the in-app billing helper's product details: billing is not rebuilt here.
// It reads one entry of the store's DETAILS_LIST.
package com.example.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only these four fields are read; the sample's own helper also reads the type, title and
 * description.
 */
public class SkuDetails {

	String mJson;
	String mSku;
	String mPrice;
	String mPriceCurrencyCode;
	long mPriceAmountMicros;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		mJson = jsonSkuDetails;
		mSku = o.optString("productId");
		mPrice = o.optString("price");
		mPriceCurrencyCode = o.optString("price_currency_code");
		mPriceAmountMicros = o.optLong("price_amount_micros");
	}

	public String getSku() { return mSku; }
	public String getPrice() { return mPrice; }
	public String getPriceCurrencyCode() { return mPriceCurrencyCode; }
	public long getPriceAmountMicros() { return mPriceAmountMicros; }
}
