package com.prilaren.xefx;

import android.content.Context;

import com.prilaren.AdConfig;

/** Builds the app's AdConfig, which App hands to PrilarenSdk.init and AdManager at start. */
public class AdHelper {

    private static AdConfig config;

    public static AdConfig getConfig() {
        if (config == null) {
            config = new AdConfig();
            config.commonConfig = "xefx";
            config.cdnConfig = "intromaker";
            config.adUnitId = "banner";
            config.interstitialId = "interstitial";
            config.rewardedId = "rewarded";
            config.nativeId = "native";
            config.splashId = "splash";
            config.openAppId = "open_app";
            config.retryCount = 3;
            config.retryIntervalMs = 3000;
            config.timeoutMs = 5000;
        }
        return config;
    }

    /** The banner unit id the ads are loaded with. */
    public static String getAdId(Context context) {
        return getConfig().adUnitId;
    }
}
