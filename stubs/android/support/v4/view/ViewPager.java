// Stand-in for com.android.support:viewpager:28.0.0, which the SmartRefreshLayout kernel AAR was built against: served, but it needs support-compat, whose resources clash with androidx core's in one resource table.
// The kernel only asks content views whether they are one (the app's pagers are androidx ones).
package android.support.v4.view;

import android.content.Context;
import android.view.ViewGroup;

public abstract class ViewPager extends ViewGroup {
    public ViewPager(Context context) {
        super(context);
    }
}
