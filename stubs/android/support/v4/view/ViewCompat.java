// Stand-in for the Android support library (served by no registry here), which the SmartRefreshLayout
// kernel AAR was built against; hands on to androidx.core's ViewCompat.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static boolean isNestedScrollingEnabled(View view) {
        return androidx.core.view.ViewCompat.isNestedScrollingEnabled(view);
    }
}
