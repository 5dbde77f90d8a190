/*
 * Drives UnityActivity's billing calls against the in-memory BillingStore held by its IabHelper,
 * and checks what the game is told through the messages that sent() collects. setUp points the
 * purchase-end message at Shop.purchaseEnd, runs purchase setup and lists one gold product.
 * Anything else a test needs must first be added to the store as a product or paid for as a
 * purchase. Purchases and product details land in two queues on the activity, and each get call
 * takes one item off them. The store's purchase screen is played by Robolectric's record of
 * started activities and receiveResult.
 */
package com.vellafen.ggene.next;

import static com.vellafen.ggene.next.UnityActivityTest.sent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.example.android.trivialdrivesample.util.BillingStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	static final String GOLD = "bnei0303_ggene_ggold_1";
	/**
	 * The details give GOLD a price of 120000000 micros, which the getters must hand back as the
	 * string "120000000". The purchase carries order id GPA.1 and payload dev1 for the purchase
	 * getters.
	 */
	static final String GOLD_DETAILS = "{\"productId\":\"" + GOLD + "\",\"price\":\"¥120\",\"price_currency_code\":\"JPY\",\"price_amount_micros\":120000000}";
	static final String GOLD_PURCHASE = "{\"orderId\":\"GPA.1\",\"productId\":\"" + GOLD + "\",\"developerPayload\":\"dev1\"}";

	UnityActivity activity;
	BillingStore store;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.setupActivity(UnityActivity.class);
		activity.setPurchaseEndCallToUnityMethod("Shop", "purchaseEnd");
		activity.purchaseSystemSetup();
		// IabHelper only creates its BillingStore inside startSetup, so the store can be read only
		// after purchaseSystemSetup.
		store = activity.mHelper.mService;
		store.addProduct(GOLD_DETAILS);
	}

	/**
	 * Gives the newest message; with no message sent yet, size() - 1 is -1 and get throws
	 * IndexOutOfBoundsException.
	 */
	String last() {
		return sent().get(sent().size() - 1);
	}

	@Test
	public void setupSendsSetupFinishEachTime() {
		activity.purchaseSystemSetup();
		// setUp already ran setup once, so this second call must add a second, identical
		// setupFinish(1).
		assertEquals(Arrays.asList("PurchaserManager.setupFinish(1)", "PurchaserManager.setupFinish(1)"), sent());
	}

	@Test
	public void inventoryQueuesOwnedPurchasesOfListedProducts() throws Exception {
		// The store knows unlisted and owns a purchase of it, yet nothing is queued. So the
		// inventory is filtered by the activity's own product ids, not by what the store holds.
		store.addProduct("{\"productId\":\"unlisted\",\"price\":\"¥1\"}");
		store.pay("{\"orderId\":\"GPA.2\",\"productId\":\"unlisted\"}", "sig2");
		activity.purchaseSystemStart();
		assertEquals("Shop.purchaseEnd(WaitEnd:)", last());
		assertTrue(activity.isPurchaseDataEmpty());

		// GOLD is paid for after start, so only a fresh getPurchaseInventory can see it.
		store.pay(GOLD_PURCHASE, "sig1");
		activity.getPurchaseInventory();
		assertFalse(activity.isPurchaseDataEmpty());
		Object purchase = activity.getPurchaseData();
		assertEquals(GOLD_PURCHASE, activity.getPurchaseJSON(purchase));
		assertEquals("GPA.1", activity.getOrderId(purchase));
		assertEquals("sig1", activity.getPurchaseSignature(purchase));
		assertEquals("dev1", activity.getPurchaseDeveloperPayload(purchase));
		// The one queued purchase was taken above, so the next get gives null instead of repeating
		// it.
		assertNull(activity.getPurchaseData());

		assertFalse(activity.isSkuDetailsDataEmpty());
		Object details = activity.getSkuDetails();
		assertEquals("JPY", activity.getPriceCurrencyCode(details));
		assertEquals("¥120", activity.getPrice(details));
		assertEquals(GOLD, activity.getProductId(details));
		assertEquals("120000000", activity.getPriceAmountMicrosString(details));
		assertTrue(activity.isSkuDetailsDataEmpty());
	}

	@Test
	public void storePricesComeInTheOrderAsked() throws Exception {
		store.addProduct("{\"productId\":\"b\",\"price\":\"¥240\"}");
		// Prices are joined in the order the ids were asked, each followed by #, and unknown ids
		// are skipped. Asking for b, unknown and GOLD gives ¥240# then ¥120#.
		activity.getStorePriceDataNative("b,unknown," + GOLD);
		assertEquals("PurchaserManager.priceNameData(¥240#¥120#)", last());
		activity.getStorePriceDataNative("unknown");
		assertEquals("PurchaserManager.priceNameData()", last());
		// exitSystem drops the helper, and a later price request still answers, with an empty
		// list.
		activity.exitSystem();
		activity.getStorePriceDataNative(GOLD);
		assertEquals("PurchaserManager.priceNameData()", last());
	}

	@Test
	public void paidPurchaseIsSentToTheGameThenConsumed() throws Exception {
		activity.onPurchase(GOLD, "dev1");
		// The helper's launchPurchaseFlow started this intent, and its sku and payload extras
		// carry what onPurchase was given.
		Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BillingStore.ACTION_PURCHASE, screen.getAction());
		assertEquals(GOLD, screen.getStringExtra("sku"));
		assertEquals("dev1", screen.getStringExtra("payload"));

		// store.pay both marks GOLD as owned and builds the result intent the purchase screen
		// would return.
		shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, store.pay(GOLD_PURCHASE, "sig1"));
		// Index 0 is setUp's setupFinish. After it the game gets data, signature, order id and
		// success, then the product's currency, price, id and micros, in this order.
		assertEquals(Arrays.asList("Shop.purchaseEnd(purchaseData:" + GOLD_PURCHASE + ")", "Shop.purchaseEnd(signature:sig1)",
				"Shop.purchaseEnd(orderId:GPA.1)", "Shop.purchaseEnd(PurchaseSuccess:)", "Shop.purchaseEnd(PriceCurrencyCode:JPY)",
				"Shop.purchaseEnd(Price:¥120)", "Shop.purchaseEnd(ProductId:" + GOLD + ")", "Shop.purchaseEnd(PriceAmountMicros:120000000)"),
				sent().subList(1, sent().size()));
		Object purchase = activity.getPurchaseData();
		assertEquals("GPA.1", activity.getOrderId(purchase));
		// getPurchaseData took the single queued purchase, so the queue is empty again.
		assertTrue(activity.isPurchaseDataEmpty());

		// Consuming removes GOLD from the store's owned purchases, so the fresh inventory at
		// purchaseSystemStart finds nothing to queue.
		activity.onConsume(purchase);
		assertEquals("Shop.purchaseEnd(WaitEnd:)", last());
		activity.purchaseSystemStart();
		assertTrue(activity.isPurchaseDataEmpty());
	}

	@Test
	public void cancelledPurchaseIsSentAsCancel() {
		activity.onPurchase(GOLD, "dev1");
		Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A canceled result carries no intent data, and the helper turns RESULT_CANCELED into a
		// user-canceled result with no purchase.
		shadowOf(activity).receiveResult(screen, Activity.RESULT_CANCELED, null);
		assertEquals("Shop.purchaseEnd(PurchaseCancel:)", last());
		assertTrue(activity.isPurchaseDataEmpty());
	}

	@Test
	public void developerPayloadOfPurchaseJson() {
		assertEquals("dev1", activity.getPurchaseDeveloperPayloadToString(GOLD_PURCHASE));
	}

	@Test
	public void exitSystemEmptiesTheQueues() throws Exception {
		store.pay(GOLD_PURCHASE, "sig1");
		activity.purchaseSystemStart();
		activity.exitSystem();
		assertTrue(activity.isPurchaseDataEmpty());
		assertTrue(activity.isSkuDetailsDataEmpty());
		// This null helper is what the price test's call after exitSystem runs against.
		assertNull(activity.mHelper);
	}
}
