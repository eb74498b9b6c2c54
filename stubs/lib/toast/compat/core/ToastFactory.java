// Stand-in for the toast-compat library's ToastFactory (not served by any registry): it makes a
// plain framework Toast.
package lib.toast.compat.core;

import android.content.Context;
import android.widget.Toast;

public class ToastFactory {
    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
