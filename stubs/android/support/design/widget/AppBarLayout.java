// Stand-in for com.android.support:design:28.0.0, which the SmartRefreshLayout kernel AAR was built against: served, but it needs appcompat-v7 and support-compat, whose resources clash with androidx's in one resource table.
// The kernel listens to one inside a CoordinatorLayout.
package android.support.design.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class AppBarLayout extends LinearLayout {
    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    public AppBarLayout(Context context) {
        super(context);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
    }
}
