// Stand-in for the Android support library (served by no registry here), which the SmartRefreshLayout
// kernel AAR was built against; the kernel only asks content views whether they are one (the app's pagers are androidx ones).
package android.support.v4.view;

import android.content.Context;
import android.view.ViewGroup;

public abstract class ViewPager extends ViewGroup {
    public ViewPager(Context context) {
        super(context);
    }
}
