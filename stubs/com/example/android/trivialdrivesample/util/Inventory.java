// Stand-in for the in-app billing helper's inventory: billing is not rebuilt here.
// It holds the owned purchases and their product details, by product id.
package com.example.android.trivialdrivesample.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Only lookups by product id are offered; the sample's Inventory can also list owned skus and
 * erase a purchase.
 */
public class Inventory {

	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) { return mPurchaseMap.containsKey(sku); }
	public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }
	public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }
}
