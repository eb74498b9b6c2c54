package com.prilaren.texteditassist.billing;

import com.prilaren.xefx.util.ProManager;

/** The text editor's view of the purchases: every pro item is unlocked by the app's pro state. */
public class BillingManager {

    private static final BillingManager INSTANCE = new BillingManager();

    public static BillingManager getInstance() {
        return INSTANCE;
    }

    public boolean isPurchased(int item) {
        return ProManager.isFeatureUnlocked();
    }

    public boolean hasPurchased(int item) {
        return isPurchased(item);
    }

    public boolean isVip() {
        return ProManager.isVip();
    }
}
