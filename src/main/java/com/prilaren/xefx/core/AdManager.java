/*
 * A lazily built singleton ad listener that keeps one BannerAd per Activity and one per View in
 * two static weak-keyed maps. showBanner builds a banner for a new key and reuses it later,
 * hideBanner only hides it, and destroyBanner destroys it and drops the entry. The other methods
 * forward to the AdSdk singleton.
 */
package com.prilaren.xefx.core;

import android.app.Activity;
import android.view.View;

import com.prilaren.AdConfig;
import com.prilaren.ad.AdListener;
import com.prilaren.ad.AdSdk;
import com.prilaren.ad.admob.banner.BannerAd;
import com.prilaren.xefx.App;

import java.util.WeakHashMap;

public class AdManager implements AdListener {

    /**
     * Static, so every caller of the singleton shares these maps; keys are held weakly, as
     * WeakHashMap does.
     */
    private static final WeakHashMap<Activity, BannerAd> activityBanners = new WeakHashMap<>();
    private static final WeakHashMap<View, BannerAd> viewBanners = new WeakHashMap<>();

    private AdManager() {
    }

    /**
     * Initialized on the first getInstance call, so the single instance is built lazily and only
     * once.
     */
    private static final class SingletonHolder{
        private static final AdManager instance = new AdManager();
    }

    public static AdManager getInstance(){
        return SingletonHolder.instance;
    }

    public static void releaseAdSdk() {
        AdSdk.getInstance().release();
    }

    @Override
    public void showBanner(Activity activity) {
        // Null is ignored; repeated calls for one Activity reuse the same BannerAd instead of
        // making another.
        if (activity == null) return;

        BannerAd bannerAd = activityBanners.get(activity);
        if (bannerAd == null) {
            bannerAd = new BannerAd(activity);
            activityBanners.put(activity, bannerAd);
        }

        bannerAd.show();
    }

    @Override
    public void showBanner(View rootView) {
        if (rootView == null) return;

        BannerAd bannerAd = viewBanners.get(rootView);
        if (bannerAd == null) {
            bannerAd = new BannerAd(rootView);
            viewBanners.put(rootView, bannerAd);
        }

        bannerAd.show();
    }

    /**
     * config is dereferenced directly, so it must not be null; its fields go to AdSdk.load in this
     * positional order along with the app context.
     */
    public void loadAd(AdConfig config) {
        AdSdk.getInstance().load(App.context, config.adUnitId,
                config.interstitialId,
                config.rewardedId,
                config.nativeId,
                config.retryCount,
                config.retryIntervalMs,
                config.splashId,
                config.openAppId,
                config.timeoutMs);
    }

    @Override
    public void hideBanner(Object key) {
        // Other key types, or keys without a banner, are ignored; the entry is kept, so a later
        // showBanner reuses the same banner.
        if (key instanceof Activity) {
            BannerAd bannerAd = activityBanners.get((Activity) key);
            if (bannerAd != null) {
                bannerAd.hide();
            }
        } else if (key instanceof View) {
            BannerAd bannerAd = viewBanners.get((View) key);
            if (bannerAd != null) {
                bannerAd.hide();
            }
        }
    }



    /**
     * A null runnable becomes a null callback rather than a wrapper; the result is whatever
     * AdSdk.show returns.
     */
    public boolean showAdThen(View adContainer, Runnable runnable) {
        return AdSdk.getInstance().show(adContainer, null, runnable != null ? runnable::run : null);
    }

    @Override
    public void destroyBanner(Object key) {
        if (key instanceof Activity) {
            BannerAd bannerAd = activityBanners.get((Activity) key);
            if (bannerAd != null) {
                bannerAd.destroy();
                activityBanners.remove((Activity) key);
            }
        } else if (key instanceof View) {
            BannerAd bannerAd = viewBanners.get((View) key);
            if (bannerAd != null) {
                bannerAd.destroy();
                viewBanners.remove((View) key);
            }
        }
    }

}
