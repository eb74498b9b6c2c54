// Stand-in for the guide-overlay library (zhy.com.highlight): the shape cut out of the mask over the anchor.
package zhy.com.highlight.c;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public abstract class a_2 {
    public abstract void a(Canvas canvas, Paint paint, RectF rect);
}
