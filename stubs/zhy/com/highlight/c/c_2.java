// Stand-in for the guide-overlay library (zhy.com.highlight): an oval highlight.
package zhy.com.highlight.c;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class c_2 extends a_2 {
    @Override
    public void a(Canvas canvas, Paint paint, RectF rect) {
        canvas.drawOval(rect, paint);
    }
}
