package com.prilaren.xefx.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilaren.xefx.App;

import java.util.Random;

/**
 * Answers whether pro items are unlocked. Only a verified purchase (through BillingManager and
 * VipManager) unlocks them; nothing here grants pro by itself.
 */
public class ProManager {

    private static SharedPreferences prefs() {
        return App.context.getSharedPreferences("pro_state", Context.MODE_PRIVATE);
    }

    public static boolean isVip() {
        return VipManager.isLocalVip();
    }

    public static boolean isFeatureUnlocked() {
        return isVip();
    }

    /** false locks pro again; true asks the store again, which unlocks only what was bought. */
    public static void unlockPro(boolean unlock) {
        if (unlock) {
            refreshState();
        } else {
            VipManager.setVip(false);
        }
    }

    /** Queries the store's purchases again; BillingManager sets VIP from the answer. */
    public static void refreshState() {
        com.prilaren.billing.BillingManager.getInstance().refreshPurchases();
    }

    /** Rolls once per install whether the rate guide is shown. */
    public static void rollRewardRating() {
        if (!prefs().contains("rate_activity")) {
            updateRateActivity(new Random().nextBoolean());
        }
    }

    /** true while the rate guide is shown. */
    public static boolean isRatingBlocked() {
        return prefs().getBoolean("rate_activity", false);
    }

    public static void updateRateActivity(boolean on) {
        prefs().edit().putBoolean("rate_activity", on).apply();
    }
}
