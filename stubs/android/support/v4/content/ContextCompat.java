// Stand-in for the Android support library (served by no registry here), which the SmartRefreshLayout
// kernel AAR was built against; hands on to androidx.core's ContextCompat.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }
}
