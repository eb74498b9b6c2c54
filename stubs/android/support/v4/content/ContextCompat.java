// Stand-in for com.android.support:support-compat:28.0.0, which the SmartRefreshLayout kernel AAR was built against: served, but its resources clash with androidx core's in one resource table.
// Hands on to androidx.core's ContextCompat.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }
}
