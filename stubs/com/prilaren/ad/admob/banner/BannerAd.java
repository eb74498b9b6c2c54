// Stand-in for the outside ad service's banner (an ad service is not rebuilt here): no banner
// is loaded, so it never shows anything.
package com.prilaren.ad.admob.banner;

import android.app.Activity;
import android.view.View;

public class BannerAd {

    public BannerAd(Activity activity) {
    }

    public BannerAd(View rootView) {
    }

    public void show() {
    }

    public void hide() {
    }

    public void destroy() {
    }
}
