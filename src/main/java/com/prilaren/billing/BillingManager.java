/*
 * Wraps the Play Billing client in one shared instance that starts purchases, verifies the
 * purchases that come back and reports them to a single BillingListener. init builds the client
 * once and connects. purchaseWithConsume records the pending SKU, waits for a ready client,
 * fetches SKU details and launches the billing flow. onPurchasesUpdated keeps only
 * signature-verified purchases and acknowledges or consumes the one matching pendingSku before
 * sending onPurchaseCompleted. refreshPurchases joins in-app and subscription queries and sends
 * them back through onPurchasesUpdated with queryingPurchases set, so the listener also gets
 * onPurchasesQueried.
 */
package com.prilaren.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Set on each init call and read by isPurchaseValid for every returned purchase.
     */
    private static String publicKey;

    private Context context;

    /**
     * True from the start of queryPurchases until onPurchasesUpdated sends onPurchasesQueried; any
     * OK update that reaches the listener while it is set is reported as the query result.
     */
    private boolean queryingPurchases;

    private BillingClient billingClient;

    private BillingListener listener;

    /**
     * SKU of the latest purchase request, used to pick the matching verified purchase and reported
     * in onPurchaseError; a new request overwrites it, and the completion callbacks reset it to an
     * empty string.
     */
    private String pendingSku;

    private String pendingSkuType;

    /**
     * Picks the consume path over the acknowledge path in onPurchasesUpdated; only the consume
     * callback resets it to false.
     */
    private boolean consumeAfterPurchase;

    /**
     * The JVM initializes this holder only when getInstance first touches it, so the single
     * instance is created lazily and once without explicit locking.
     */
    private static class InstanceHolder {

        private static final BillingManager INSTANCE = new BillingManager();
    }

    public static BillingManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public interface BillingListener {

        void onServiceConnected();

        void onServiceDisconnected();

        void onPurchasesQueried(Map<String, PurchaseInfo> purchases);

        /**
         * 购买完成，Google服务相应完成以及ack或者consume接口调用完成后回调
         */
        void onPurchaseCompleted(PurchaseInfo purchase, String skuType);

        /**
         * 用户取消购买回调
         */
        void onPurchaseCancelled();

        /**
         * 购买异常回调，错误码为7（商品已拥有）时itemAlreadyOwned为true
         */
        void onPurchaseError(String sku, String skuType, boolean itemAlreadyOwned);
    }

    private BillingManager() {
    }

    private PurchaseInfo wrapPurchase(Purchase purchase) {
        return new PurchaseInfo(purchase);
    }

    /**
     * Returns an immutable empty map for null or empty input, otherwise a new HashMap with the
     * same SKU keys and each purchase wrapped.
     */
    private Map<String, PurchaseInfo> wrapPurchases(Map<String, Purchase> purchases) {
        if (purchases == null || purchases.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, PurchaseInfo> map = new HashMap<>(purchases.size());
        for (Map.Entry<String, Purchase> entry : purchases.entrySet()) {
            map.put(entry.getKey(), wrapPurchase(entry.getValue()));
        }
        return map;
    }

    /**
     * Same as purchaseWithConsume with consumeAfterPurchase false, so a successful purchase is
     * acknowledged rather than consumed.
     */
    public void purchase(Activity activity, String sku, String skuType) {
        purchaseWithConsume(activity, sku, skuType, false);
    }

    /**
     * 发起购买，并选择消耗型内购商品是否在购买后消耗
     *
     * @param sku                  商品ID
     * @param skuType              商品类型："subs" 或 "inapp"
     * @param consumeAfterPurchase 如果商品为消耗型，true随购买立即进行消耗操作
     *                             {@link #consumePurchase(Purchase, ConsumeResponseListener, boolean)}
     */
    public void purchaseWithConsume(Activity activity, String sku, String skuType, boolean consumeAfterPurchase) {
        if (TextUtils.isEmpty(sku)) {
            Log.e("BillingManager", "purchase failed! sku is null");
            return;
        }
        // The pending fields are stored before the client is known to be ready, so they are in
        // place when onPurchasesUpdated fires; they are set even if the type later proves invalid
        // and no flow starts.
        pendingSku = sku;
        pendingSkuType = skuType;
        this.consumeAfterPurchase = consumeAfterPurchase;
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                // Type checks run inside the deferred task; an invalid type or missing
                // subscription support ends the request with no listener callback.
                if (!"subs".equals(skuType) && !"inapp".equals(skuType)) {
                    Log.w("BillingManager", "<<<<<< Invalid SkuType!! >>>>>>");
                    return;
                }
                if ("subs".equals(skuType) && !areSubscriptionsSupported()) {
                    return;
                }
                List<String> list = new ArrayList<>(1);
                list.add(sku);

                querySkuDetailsFor(skuType, list, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Only the first returned SkuDetails is used; a non-OK code or an empty
                        // list launches nothing and the listener hears nothing.
                        if (billingResult.getResponseCode() == 0 && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetailsList.get(0))
                                    .build();
                            // The outcome arrives in onPurchasesUpdated because init registered
                            // this instance as the client's purchase listener.
                            billingClient.launchBillingFlow(activity, flowParams);
                        }
                    }
                });
            }
        });
    }

    /**
     * Context and key are replaced on every call but the client is built only once; each call
     * starts a new connection whose outcome reaches the listener as connected or disconnected.
     */
    public void init(Context context, String publicKey) {
        this.context = context;
        BillingManager.publicKey = publicKey;
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
            Log.w("BillingManager", "<<<<<<< Billing Client has build. >>>>>>>>");
        }

        startConnection(
                () -> notifyServiceConnected(),
                () -> notifyServiceDisconnected()
        );
    }

    /**
     * Only one listener is held; a new one replaces the old and null removes it.
     */
    public void setListener(BillingListener listener) {
        if (this.listener != null) {
            this.listener = null;
        }
        this.listener = listener;
    }

    /**
     * Handles both live purchase-flow results and the synthetic OK result built by finishQuery.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingResponseCode.OK) {
            // Verified purchases are keyed by their first SKU, so of two purchases with the same
            // first SKU only the later one is kept.
            Map<String, Purchase> outputMap = new HashMap<>();
            if (purchases != null && !purchases.isEmpty()) {
                for (Purchase purchase : purchases) {
                    addValidPurchase(purchase, outputMap);
                }
            }
            // Without a listener the method stops here: nothing is acknowledged or consumed and
            // queryingPurchases stays true.
            if (listener == null) return;
            // 购买成功
            Purchase purchase = outputMap.get(pendingSku);
            if (purchase != null) {
                // 如果消耗型商品，随购买进行消耗
                if (consumeAfterPurchase) {
                    // Passing true removes the acknowledgement requirement in consumePurchase;
                    // completion is reported whatever consume code comes back.
                    consumePurchase(purchase, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String s) {
                            Log.w("BillingManager", "consume result: " + billingResult
                                    .getResponseCode() + ", msg: " + billingResult.getDebugMessage());
                            listener.onPurchaseCompleted(wrapPurchase(purchase), pendingSkuType);
                            pendingSku = "";
                            pendingSkuType = "";
                            consumeAfterPurchase = false;
                        }
                    }, true);
                } else {
                    // acknowledgePurchase makes no callback for an already acknowledged purchase
                    // or one not in state 1, so then onPurchaseCompleted is not sent and the
                    // pending fields keep their values.
                    acknowledgePurchase(purchase, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            Log.w("BillingManager", "ack code: " + billingResult
                                    .getResponseCode() + ", msg: " + billingResult.getDebugMessage());
                            listener.onPurchaseCompleted(wrapPurchase(purchase), pendingSkuType);
                            pendingSku = "";
                            pendingSkuType = "";
                        }
                    });
                }
            }
            // 查询完成
            if (queryingPurchases) {
                // Cleared before reporting so each query is reported once; the whole verified map
                // is sent, including any purchase finished above.
                queryingPurchases = false;
                listener.onPurchasesQueried(wrapPurchases(outputMap));
            }
        } else if (responseCode == BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            if (listener == null) return;
            listener.onPurchaseCancelled();
        } else {
            // 错误码7（商品已拥有）单独标记
            if (listener != null) {
                // Every other code reports an error for the current pending SKU, with
                // itemAlreadyOwned true only for ITEM_ALREADY_OWNED; the pending fields are not
                // cleared.
                boolean alreadyOwned = responseCode == BillingResponseCode.ITEM_ALREADY_OWNED;
                listener.onPurchaseError(pendingSku, pendingSkuType, alreadyOwned);
            }
            Log.w("BillingManager", "onPurchasesUpdated() got unknown resultCode: " + responseCode);
        }
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the UI.
     */
    private void handleQueryResult(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (billingClient == null || result.getResponseCode() != BillingResponseCode.OK) {
            // A null client or a non-OK code ends here without notifying the listener;
            // finishQuery, the only caller, always passes OK.
            return;
        }
        onPurchasesUpdated(result.getBillingResult(), result.getPurchasesList());
    }

    /**
     * 验证购买记录合法性
     */
    private void addValidPurchase(Purchase purchase, Map<String, Purchase> outputMap) {
        // 添加有效记录
        if (!isPurchaseValid(purchase.getOriginalJson(), purchase.getSignature())) {
            return;
        }
        // Purchases whose verification fails or throws have returned above; kept ones are keyed by
        // the first entry of getSkus().
        outputMap.put(purchase.getSkus().get(0), purchase);
    }

    private boolean isPurchaseValid(String originalJson, String signature) {
        boolean result;
        try {
            result = Security.verifyPurchase(publicKey, originalJson, signature);
        } catch (Exception e) {
            // Any exception from verification counts as invalid instead of escaping into the
            // billing callback.
            Log.e("BillingManager", "Got an exception trying to validate a purchase: " + e);
            result = false;
        }
        return result;
    }

    /**
     * 非消耗型商品调用ack接口完成整个购买流程
     */
    public void acknowledgePurchase(Purchase purchase, AcknowledgePurchaseResponseListener listener) {
        // 1: PURCHASED
        if (purchase.getPurchaseState() != 1) return;
        // Only purchases in state 1 get here; already acknowledged ones are skipped too, and in
        // both skip cases the given listener is never called.
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
        }
    }

    /**
     * 可选调用，调用消费型商品消耗接口消耗；
     * <p>
     * 若想消耗购买的商品必须明确标注
     */
    public void consumePurchase(Purchase purchase, ConsumeResponseListener listener,
                                boolean alreadyCheckedConsumable) {
        // Consumes only in state 1 and when the caller vouches for it or it is already
        // acknowledged; an unacknowledged purchase with false passed is left alone and the
        // listener is never called.
        boolean isAcknowledged = purchase.isAcknowledged();
        boolean shouldConsume = alreadyCheckedConsumable || isAcknowledged;
        // 1: PURCHASED
        if (purchase.getPurchaseState() != 1 || !shouldConsume) return;
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * 查询所有订阅型和所有非订阅型内购项
     */
    private void queryPurchases() {
        // Runs the in-app and subscription queries side by side; both callbacks add to one list
        // and set their slot in this array (0 in-app, 1 subscriptions), and finishQuery proceeds
        // only once both are true. A non-OK answer leaves its slot false, so the query never
        // completes and queryingPurchases stays set.
        final boolean[] inappQueryResult = new boolean[]{false, false};
        queryingPurchases = true;
        final List<Purchase> allPurchases = new ArrayList<>();
        Runnable finishTask = () -> finishQuery(inappQueryResult, allPurchases);
        // query INAPP purchases
        billingClient.queryPurchasesAsync("inapp",
                (billingResult, list) -> collectInappPurchases(allPurchases, inappQueryResult, finishTask, billingResult, list));
        try {
            if (areSubscriptionsSupported()) {
                // query SUBS purchases
                billingClient.queryPurchasesAsync("subs",
                        (billingResult, list) -> collectSubsPurchases(allPurchases, inappQueryResult, finishTask, billingResult, list));
            } else {
                // Without subscription support this slot is marked done at once, so the join waits
                // only for the in-app answer, whichever arrives first.
                inappQueryResult[1] = true;
                finishTask.run();
            }
        } catch (Exception e) {
            // The exception is only logged, leaving slot 1 false so the query does not complete.
            Log.e("BillingManager", "query subscription purchase error!");
        }
    }

    /**
     * Runs after each answer but passes only once both flags are true, turning the joined list
     * into a synthetic OK result for handleQueryResult.
     */
    private void finishQuery(boolean[] inappQueryResult, List<Purchase> allPurchases) {
        if (inappQueryResult[0] && inappQueryResult[1]) {
            BillingResult billingResult =
                    BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK)
                            .setDebugMessage("查询所有订阅型、所有非订阅型内购项完成")
                            .build();
            // Update the UI and purchases inventory with new list of purchases
            handleQueryResult(new Purchase.PurchasesResult(billingResult, allPurchases));
        }
    }

    /**
     * 由项目提供商品sku，查询商品详情
     *
     * @param skusWeNeedToQuery 你需要查询的商品ID
     */
    private void querySkuDetailsNow(List<String> skusWeNeedToQuery, String skuType, SkuDetailsResponseListener onSkuDetailsResponseListener) {
        // The answer is relayed through notifySkuDetails, which replaces a null detail list with
        // an empty one.
        SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams
                .newBuilder();
        paramsBuilder.setSkusList(skusWeNeedToQuery).setType(skuType);

        billingClient.querySkuDetailsAsync(
                paramsBuilder.build(),
                (billingResult, skuDetailsList) -> notifySkuDetails(onSkuDetailsResponseListener, billingResult, skuDetailsList)
        );
    }

    private static void notifySkuDetails(SkuDetailsResponseListener onSkuDetailsResponseListener, BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        onSkuDetailsResponseListener.onSkuDetailsResponse(
                billingResult, skuDetailsList == null ? Collections.emptyList() : skuDetailsList);
    }

    /**
     * 重新查询已购买的商品
     */
    public void refreshPurchases() {
        // Runs the two-part purchase query once the client is ready.
        runWhenReady(this::queryPurchases);
    }

    private void notifyServiceDisconnected() {
        if (listener != null) {
            listener.onServiceDisconnected();
        }
    }

    private void notifyServiceConnected() {
        if (listener != null) {
            listener.onServiceConnected();
        }
        Log.w("BillingManager", "<<<<<<< Google Play Service has connected. >>>>>>>");
    }

    /**
     * Starts up our billing client setup process.
     * This will connect to Google Play in the background and call the provided listener when the
     * setup process is complete.
     */
    public void startConnection(Runnable onConnected, Runnable onDisconnected) {
        // Each call registers a new state listener; onConnected runs only for an OK setup result,
        // onDisconnected only for a failed one, and a later service disconnect is just logged.
        // With no client, neither runs.
        if (billingClient == null) {
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingResponseCode.OK) {
                    if (onConnected != null) {
                        onConnected.run();
                    }
                } else {
                    if (onDisconnected != null) {
                        onDisconnected.run();
                    }
                    Log.w("BillingManager", "<<<<<<< Google Play Service connected failed >>>>>>>, billingResponseCode: " + responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w("BillingManager", "<<<<<<< Google Play Service connected failed >>>>>>>");
            }
        });
    }

    /**
     * 由项目提供商品sku，查询商品详情
     *
     * @param skuType               "inapp" 或 "subs"
     * @param skusWeNeedToQuery     any Skus you need to query
     * @param onSkuDetailsResponseListener query result callback
     */
    public void querySkuDetailsFor(String skuType, List<String> skusWeNeedToQuery, SkuDetailsResponseListener onSkuDetailsResponseListener) {
        // Deferred until the client is ready; if connecting fails the request is dropped and the
        // callback never runs.
        runWhenReady(() -> querySkuDetailsNow(skusWeNeedToQuery, skuType, onSkuDetailsResponseListener));
    }

    /**
     * Calls the client directly rather than through runWhenReady, so the client must already be
     * built by init.
     */
    public boolean areSubscriptionsSupported() {
        int responseCode = billingClient.isFeatureSupported("subscriptions").getResponseCode();
        if (responseCode != BillingResponseCode.OK) {
            Log.w("BillingManager", "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingResponseCode.OK;
    }

    /**
     * A non-OK answer adds nothing and leaves slot 1 false, which keeps finishQuery from
     * proceeding.
     */
    private static void collectSubsPurchases(List<Purchase> allPurchases, boolean[] inappQueryResult, Runnable finishTask, BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == 0) {
            allPurchases.addAll(purchases);
            inappQueryResult[1] = true;
            finishTask.run();
        }
    }

    /**
     * Same as the subscription collector but for slot 0.
     */
    private static void collectInappPurchases(List<Purchase> allPurchases, boolean[] inappQueryResult, Runnable finishTask, BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == 0) {
            allPurchases.addAll(purchases);
            inappQueryResult[0] = true;
            finishTask.run();
        }
    }

    /**
     * With no client the task is dropped; otherwise it runs now if connected, or after a new
     * connection succeeds. A failed attempt drops it without telling the listener, and each call
     * while disconnected starts its own attempt.
     */
    private void runWhenReady(Runnable task) {
        if (billingClient == null) return;
        if (billingClient.isReady()) {
            task.run();
        } else {
            startConnection(task, null);
        }
    }

    public boolean isReady() {
        return billingClient != null && billingClient.isReady();
    }
}
