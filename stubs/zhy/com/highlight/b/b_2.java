// Stand-in for the guide-overlay library (zhy.com.highlight): a tip placed below its anchor.
package zhy.com.highlight.b;

import android.graphics.RectF;

public class b_2 implements a_2 {
    @Override
    public void a(float x, float y, RectF rect, zhy.com.highlight.a_2.c_2 position) {
        position.c = rect.left;
        position.d = rect.bottom;
    }
}
