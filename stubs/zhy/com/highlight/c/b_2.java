// Stand-in for the guide-overlay library (zhy.com.highlight): a rectangular highlight.
package zhy.com.highlight.c;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class b_2 extends a_2 {
    @Override
    public void a(Canvas canvas, Paint paint, RectF rect) {
        canvas.drawRect(rect, paint);
    }
}
