// Stand-in for the Android support library (served by no registry here), which the SmartRefreshLayout
// kernel AAR was built against; the kernel looks for one around the refresh layout.
package android.support.design.widget;

import android.content.Context;
import android.view.ViewGroup;

public abstract class CoordinatorLayout extends ViewGroup {
    public CoordinatorLayout(Context context) {
        super(context);
    }
}
