// Stand-in for com.android.support:coordinatorlayout:28.0.0, which the SmartRefreshLayout kernel AAR was built against: served, but it needs support-compat, whose resources clash with androidx core's in one resource table.
// The kernel looks for one around the refresh layout.
package android.support.design.widget;

import android.content.Context;
import android.view.ViewGroup;

public abstract class CoordinatorLayout extends ViewGroup {
    public CoordinatorLayout(Context context) {
        super(context);
    }
}
