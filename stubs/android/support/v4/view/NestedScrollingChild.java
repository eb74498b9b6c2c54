// Stand-in for com.android.support:support-compat:28.0.0, which the SmartRefreshLayout kernel AAR was built against: served, but its resources clash with androidx core's in one resource table.
// The kernel asks content views whether they are one.
package android.support.v4.view;

public interface NestedScrollingChild {
}
