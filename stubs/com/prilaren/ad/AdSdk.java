// Stand-in for the outside ad service (an ad service is not rebuilt here): it loads no ad, so a
// show finds none, reports false and lets the caller go on at once.
package com.prilaren.ad;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdSdk {

    private static final AdSdk INSTANCE = new AdSdk();

    public static AdSdk getInstance() {
        return INSTANCE;
    }

    public void load(Context context, String adUnitId, String interstitialId, String rewardedId,
                     String nativeId, int retryCount, long retryIntervalMs, String splashId,
                     String openAppId, long timeoutMs) {
        Log.i("AdSdk", "no ad service here: nothing loaded for " + adUnitId);
    }

    /** No ad is loaded: onFinished runs at once and false says that no ad was shown. */
    public boolean show(View adContainer, AdListener listener, Runnable onFinished) {
        if (onFinished != null) {
            onFinished.run();
        }
        return false;
    }

    public void release() {
    }
}
