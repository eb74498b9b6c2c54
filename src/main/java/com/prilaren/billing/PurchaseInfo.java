/*
 * Wraps a non-null Play Billing purchase for listeners, passing through its acknowledgement and
 * state and giving its first SKU, the same value BillingManager uses as its map key.
 */
package com.prilaren.billing;

import com.android.billingclient.api.Purchase;

public class PurchaseInfo {

    private final Purchase purchase;

    public PurchaseInfo(Purchase purchase) {
        if (purchase == null) {
            throw new NullPointerException("purchase不可为null");
        }
        this.purchase = purchase;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    /**
     * @return 是否已确认
     */
    public boolean isAcknowledged() {
        return purchase.isAcknowledged();
    }

    public int getPurchaseState() {
        return purchase.getPurchaseState();
    }

    public String getSku() {
        return purchase.getSkus().get(0);
    }
}
