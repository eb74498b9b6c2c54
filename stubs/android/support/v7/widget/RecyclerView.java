// Stand-in for com.android.support:recyclerview-v7:28.0.0, which the SmartRefreshLayout kernel AAR was built against: served, but it needs support-compat, whose resources clash with androidx core's in one resource table.
// The kernel flings one when its content is one (the app's lists are androidx ones).
package android.support.v7.widget;

import android.content.Context;
import android.view.ViewGroup;

public abstract class RecyclerView extends ViewGroup {
    public RecyclerView(Context context) {
        super(context);
    }

    public boolean fling(int velocityX, int velocityY) {
        return false;
    }
}
