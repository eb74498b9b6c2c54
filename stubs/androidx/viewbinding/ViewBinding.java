// Stand-in for androidx.viewbinding.ViewBinding (not served by a registry here): the one interface
// the hand-written binding classes implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
