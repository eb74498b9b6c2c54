/*
 * App-side wrapper around the com.prilaren.billing BillingManager singleton. init registers
 * billingListener and starts the client. On each connection, owned purchases are re-queried, and
 * handlePurchases grants VIP for known product ids that are in the PURCHASED state, acknowledging
 * any that are not yet acknowledged. purchase and purchaseSubscription hold the caller's callback
 * in a SoftReference and start the store flow. The listener delivers one outcome and then drops
 * the callback, so each callback hears at most once, and a newer purchase replaces the held one.
 */
package com.prilaren.xefx.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.prilaren.billing.BillingManager.BillingListener;
import com.prilaren.billing.PurchaseInfo;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BillingManager {

    /**
     * Soft references: if the caller keeps no strong reference, the callback may be collected, and
     * the listener then returns early without reporting.
     */
    private SoftReference<BillingCallback> callback;
    private SoftReference<SkuDetailsResponseListener> skuDetailsListener;

    private BillingManager() {
    }

    /**
     * The holder class creates the instance lazily and thread-safely on first access, through
     * class initialization.
     */
    public static BillingManager getInstance() {
        return BillingManager.InstanceHolder.INSTANCE;
    }

    private BillingListener billingListener = new BillingListener() {
        @Override
        public void onServiceConnected() {
            // Runs on every connect or reconnect, so VIP state is rebuilt from the store's records
            // each time.
            com.prilaren.billing.BillingManager.getInstance().refreshPurchases();
        }

        @Override
        public void onServiceDisconnected() {

        }

        @Override
        public void onPurchaseCancelled() {
            if (callback == null || callback.get() == null) {
                return;
            }
            callback.get().onPurchaseCancel();
            callback.clear();
            callback = null;
        }

        @Override
        public void onPurchasesQueried(Map<String, PurchaseInfo> purchases) {
            handlePurchases(purchases);
        }

        @Override
        public void onPurchaseCompleted(PurchaseInfo purchaseInfo, String msg) {
            // Access is granted even when no callback remains to be told.
            if (purchaseInfo != null) {
                grantProductAccess(purchaseInfo.getSku());
            }
            if (callback == null || callback.get() == null) {
                return;
            }
            callback.get().onPurchaseResult(true, "");
            callback.clear();
            callback = null;
        }

        @Override
        public void onPurchaseError(String productId, String token, boolean isSubSuccess) {
            // Here a query is started only while a callback is still held.
            if (callback == null || callback.get() == null) {
                return;
            }
            String errorInfo = "";
            if (isSubSuccess) {
                // The store answered "already owned": access comes only from the verified query.
                com.prilaren.billing.BillingManager.getInstance().refreshPurchases();
            } else {
                errorInfo = "fail";
            }
            // In the already-owned case the caller is told success, with an empty error string.
            callback.get().onPurchaseResult(isSubSuccess, errorInfo);
            callback.clear();
            callback = null;
        }
    };

    /**
     * Passes the raw list through unchanged. The answer is dropped if the listener has been
     * collected or released.
     */
    private void notifySkuDetails(BillingResult billingResult, List skuDetailsList) {
        if (skuDetailsListener == null || skuDetailsListener.get() == null) {
            return;
        }
        skuDetailsListener.get().onSkuDetailsResponse(billingResult, skuDetailsList);
    }

    private void handlePurchases(Map<String, PurchaseInfo> purchases) {
        if (purchases == null) {
            return;
        }
        if (purchases.isEmpty()) {
            // An empty query result does not clear VIP. It resets VIP to the value
            // VipManager.isLocalVip() reports.
            boolean purchased = VipManager.isLocalVip();
            VipManager.setVip(purchased);
            return;
        }

        // Collects keys of entries not in the PURCHASED state (for example pending ones). They are
        // removed from the caller's map below, so only purchased entries get access.
        List<String> consumeList = new ArrayList<>(purchases.size());

        for (Map.Entry<String, PurchaseInfo> entry : purchases.entrySet()) {
            PurchaseInfo purchaseInfo = entry.getValue();

            int purchaseState = purchaseInfo.getPurchaseState();
            if (purchaseState != Purchase.PurchaseState.PURCHASED) {
                consumeList.add(entry.getKey());
                continue;
            }

            boolean acknowledged = purchaseInfo.isAcknowledged();

            if (!acknowledged) {
                //acknowledge purchases that are not acknowledged yet
                com.prilaren.billing.BillingManager.getInstance().acknowledgePurchase(purchaseInfo.getPurchase(), billingResult -> {
                });
            }
        }


        if (!consumeList.isEmpty()) {
            for (String key : consumeList) {
                purchases.remove(key);
            }
        }

        consumeList.clear();

        for (PurchaseInfo purchaseInfo : purchases.values()) {
            String target = purchaseInfo.getSku();
            grantProductAccess(target);
        }
    }

    /**
     * Only the five listed product ids grant VIP, and any other id is ignored. This method only
     * ever sets VIP to true.
     */
    private void grantProductAccess(String productId) {

        if (TextUtils.isEmpty(productId)) {
            return;
        }
        boolean b = false;

        if (productId.equals("com.ryzenrise.xefx.monthly20210524")) {
            b = true;
        } else if (productId.equals("com.ryzenrise.xefx.monthly")) {
            b = true;
        } else if (productId.equals("com.ryzenrise.xefx.yearly")) {
            b = true;
        } else if (productId.equals("com.ryzenrise.xefx.onetime")) {
            b = true;
        } else if (productId.equals("com.ryzenrise.xefx.lifetimediscount")) {
            b = true;
        }

        if (b) {
            VipManager.setVip(true);
        }
    }

    /**
     * If the client is not ready, the callback is answered at once and is not stored.
     */
    public void purchase(Activity activity, String productId, BillingCallback callback) {
        if (!com.prilaren.billing.BillingManager.getInstance().isReady()) {
            if (callback != null) {
                callback.onPurchaseResult(false, "Google service is not available");
            }
            return;
        }
        // Replaces any earlier pending callback, which then never hears a result. The product is
        // bought as a one-time INAPP item.
        this.callback = new SoftReference<>(callback);
        com.prilaren.billing.BillingManager.getInstance().purchase(activity, productId, BillingClient.SkuType.INAPP);
    }

    public void init(Context context) {
        com.prilaren.billing.BillingManager.getInstance().setListener(billingListener);
        com.prilaren.billing.BillingManager.getInstance().init(context, "YOUR_BASE64_PUBLIC_KEY");
    }

    /**
     * Each call replaces the stored listener, so a slower earlier query reports to the latest
     * listener.
     */
    public void querySkuDetails(String productType, List<String> skuList, SkuDetailsResponseListener listener) {
        skuDetailsListener = new SoftReference<>(listener);
        com.prilaren.billing.BillingManager.getInstance().querySkuDetailsFor(productType, skuList, (billingResult, skuDetailsList) -> notifySkuDetails(billingResult, skuDetailsList));
    }

    /**
     * After release, later purchase events still grant VIP through grantProductAccess, but no
     * callback is told.
     */
    public void release() {
        if (callback != null) {
            callback.clear();
            callback = null;
        }
        if (skuDetailsListener != null) {
            skuDetailsListener.clear();
            skuDetailsListener = null;
        }
    }

    public void purchaseSubscription(Activity activity, String productId, BillingCallback callback) {
        if (!com.prilaren.billing.BillingManager.getInstance().isReady()) {
            if (callback != null) {
                callback.onPurchaseResult(false, "Google service is not available");
            }
            return;
        }
        // Checked only after readiness, so a client that is not connected reports "not available"
        // rather than "not supported".
        if (!com.prilaren.billing.BillingManager.getInstance().areSubscriptionsSupported()) {
            if (callback != null) {
                callback.onPurchaseResult(false, "Subscription not supported, please update Google Play");
            }
            return;
        }
        this.callback = new SoftReference<>(callback);
        com.prilaren.billing.BillingManager.getInstance().purchase(activity, productId, BillingClient.SkuType.SUBS);
    }

    /**
     * errorCode is "" on success. On failure it is "fail" or a readable message.
     */
    public interface BillingCallback {
        void onPurchaseResult(boolean isSuccess, String errorCode);

        void onPurchaseCancel();
    }

    private static class InstanceHolder {
        public static final BillingManager INSTANCE = new BillingManager();
    }
}
