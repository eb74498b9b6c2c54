// Stand-in for the outside ad service's listener interface (an ad service is not rebuilt here).
package com.prilaren.ad;

import android.app.Activity;
import android.view.View;

/** What the ad service asks of the app: banner placement by screen or by root view. */
public interface AdListener {

    void showBanner(Activity activity);

    void showBanner(View rootView);

    void hideBanner(Object key);

    void destroyBanner(Object key);
}
