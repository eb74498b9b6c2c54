// Stand-in for the Android support library (served by no registry here), which the SmartRefreshLayout
// kernel AAR was built against; the refresh layout implements it; ViewGroup already holds its methods.
package android.support.v4.view;

public interface NestedScrollingParent {
}
