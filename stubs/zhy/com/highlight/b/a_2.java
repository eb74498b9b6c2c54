// Stand-in for the guide-overlay library (zhy.com.highlight): places a tip layout beside its anchor.
package zhy.com.highlight.b;

import android.graphics.RectF;

public interface a_2 {
    /** x, y: the anchor's bottom-left corner in the overlay; rect: the anchor; position: set c (left) and d (top). */
    void a(float x, float y, RectF rect, zhy.com.highlight.a_2.c_2 position);
}
