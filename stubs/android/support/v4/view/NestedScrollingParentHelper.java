// Stand-in for com.android.support:support-compat:28.0.0, which the SmartRefreshLayout kernel AAR was built against: served, but its resources clash with androidx core's in one resource table.
// Hands each call on to androidx.core's helper of the same name.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public class NestedScrollingParentHelper {
    private final androidx.core.view.NestedScrollingParentHelper helper;

    public NestedScrollingParentHelper(ViewGroup viewGroup) {
        helper = new androidx.core.view.NestedScrollingParentHelper(viewGroup);
    }

    public void onNestedScrollAccepted(View child, View target, int axes) {
        helper.onNestedScrollAccepted(child, target, axes);
    }

    public void onStopNestedScroll(View target) {
        helper.onStopNestedScroll(target);
    }

    public int getNestedScrollAxes() {
        return helper.getNestedScrollAxes();
    }
}
