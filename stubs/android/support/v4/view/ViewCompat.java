// Stand-in for com.android.support:support-compat:28.0.0, which the SmartRefreshLayout kernel AAR was built against: served, but its resources clash with androidx core's in one resource table.
// Hands on to androidx.core's ViewCompat.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static boolean isNestedScrollingEnabled(View view) {
        return androidx.core.view.ViewCompat.isNestedScrollingEnabled(view);
    }
}
