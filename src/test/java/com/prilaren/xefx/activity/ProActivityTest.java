/*
 * Runs the purchase screen against two billing setups. The first keeps the billing client that
 * BillingManager already holds, which leaves offers unpaid and features locked. The second swaps
 * in PricingStore by reflection and checks that each offer's tip text shows the price built for
 * its product. The swap goes on the BillingManager singleton, so the original client is put back
 * in a finally block once the assertions end.
 */
package com.prilaren.xefx.activity;

import android.app.Activity;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.prilaren.xefx.Start;
import com.prilaren.xefx.util.ProManager;
import com.ryzenrise.xefx.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ProActivityTest {

    /** The store answers unpaid: every offer leaves the screen open and the features locked. */
    @Test
    public void purchaseOffersStayLockedWhenTheStoreAnswersUnpaid() throws Exception {
        // The second argument of Start.intentFor carries the extra given to the screen as a
        // source.
        Activity activity = Start.launch(Start.intentFor(ProActivity.class.getName(), "source:int=3"));
        assertNotNull(activity.findViewById(R.id.rv_images));
        // Each offer is clicked in turn; none of them may finish the screen or unlock features.
        activity.findViewById(R.id.ll_monthly).performClick();
        activity.findViewById(R.id.ll_yearly).performClick();
        activity.findViewById(R.id.ll_one_time).performClick();
        ((ProActivity) activity).refreshPro();
        assertFalse(activity.isFinishing());
        assertFalse(ProManager.isFeatureUnlocked());
    }

    /** Each offer shows the price the store gives for its product. */
    @Test
    public void offersShowTheStorePrices() throws Exception {
        // The singleton's private billingClient field is swapped rather than injected, so the
        // original is kept to be restored.
        com.prilaren.billing.BillingManager billing = com.prilaren.billing.BillingManager.getInstance();
        BillingClient offDevice = ReflectionHelpers.getField(billing, "billingClient");
        ReflectionHelpers.setField(billing, "billingClient", new PricingStore());
        try {
            Activity activity = Start.launch(Start.intentFor(ProActivity.class.getName(), "source:int=1"));
            // The expected text is the price the store builds, for example a SKU ending "monthly"
            // asked for as type "subs" gives "3.99 subs". The one-time offer is asked for as
            // "inapp".
            assertEquals("3.99 subs", ((TextView) activity.findViewById(R.id.tv_monthly_tip)).getText().toString());
            assertEquals("19.99 subs", ((TextView) activity.findViewById(R.id.tv_yearly_tip)).getText().toString());
            assertEquals("29.99 inapp", ((TextView) activity.findViewById(R.id.tv_onetime_tip)).getText().toString());
        } finally {
            // The finally block puts the original client back even when an assertion fails.
            ReflectionHelpers.setField(billing, "billingClient", offDevice);
        }
    }

    /** A connected store that prices the products it is asked for and does nothing else. */
    private static class PricingStore extends BillingClient {
        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
            List<SkuDetails> details = new ArrayList<>();
            try {
                for (String sku : params.getSkusList()) {
                    // Prices come from the SKU suffix: "monthly" gives 3.99, "yearly" gives 19.99
                    // and any other gives 29.99. The query's SKU type is appended, so a yearly
                    // subscription gives "19.99 subs".
                    String price = (sku.endsWith("monthly") ? "3.99 " : sku.endsWith("yearly") ? "19.99 " : "29.99 ") + params.getSkuType();
                    // Each SkuDetails is parsed from JSON that holds only productId, type and
                    // price.
                    details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.getSkuType()).put("price", price).toString()));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            // The listener runs before querySkuDetailsAsync returns and gets response code 0 with
            // every built detail, so prices can be read right after launch.
            listener.onSkuDetailsResponse(BillingResult.newBuilder().setResponseCode(0).build(), details);
        }

        /**
         * isReady returns true without startConnection ever calling back. The remaining overrides
         * return null or do nothing, because this test only prices products.
         */
        @Override public boolean isReady() { return true; }
        @Override public int getConnectionState() { return 2; }
        @Override public BillingResult isFeatureSupported(String feature) { return null; }
        @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) { return null; }
        @Override public Purchase.PurchasesResult queryPurchases(String type) { return null; }
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) { }
        @Override public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) { }
        @Override public void endConnection() { }
        @Override public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) { }
        @Override public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) { }
        @Override public void queryPurchasesAsync(String type, PurchasesResponseListener listener) { }
        @Override public void startConnection(BillingClientStateListener listener) { }
    }
}
