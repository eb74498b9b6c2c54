// Stand-in for the Android support library (served by no registry here), which the SmartRefreshLayout
// kernel AAR was built against; the kernel asks content views whether they are one.
package android.support.v4.view;

public interface NestedScrollingChild {
}
