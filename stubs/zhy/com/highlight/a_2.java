// Stand-in for the guide-overlay library (zhy.com.highlight), which no registry serves: a mask over
// the activity with the anchors cut out and each tip layout placed beside its anchor; a tap removes it.
package zhy.com.highlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    /** Where a tip layout goes: c is its left, d its top, in the overlay's pixels. */
    public static class c_2 {
        public float a;
        public float b;
        public float c;
        public float d;
    }

    private final Activity activity;
    private boolean removeOnTap;
    private int maskColor = 0xcc000000;
    private final List<View> anchors = new ArrayList<>();
    private final List<Integer> layouts = new ArrayList<>();
    private final List<zhy.com.highlight.b.a_2> placers = new ArrayList<>();
    private final List<zhy.com.highlight.c.a_2> shapes = new ArrayList<>();

    public a_2(Activity activity) {
        this.activity = activity;
    }

    /** Whether a tap on the overlay removes it. */
    public a_2 a(boolean removeOnTap) {
        this.removeOnTap = removeOnTap;
        return this;
    }

    public a_2 a(View anchor, int layoutId, zhy.com.highlight.b.a_2 placer, zhy.com.highlight.c.a_2 shape) {
        anchors.add(anchor);
        layouts.add(layoutId);
        placers.add(placer);
        shapes.add(shape);
        return this;
    }

    public a_2 a(int maskColor) {
        this.maskColor = maskColor;
        return this;
    }

    /** Shows the overlay over the activity's content. */
    public void d() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        Overlay overlay = new Overlay(activity);
        int[] origin = new int[2];
        content.getLocationInWindow(origin);
        for (int i = 0; i < anchors.size(); i++) {
            int[] loc = new int[2];
            View anchor = anchors.get(i);
            anchor.getLocationInWindow(loc);
            RectF rect = new RectF(loc[0] - origin[0], loc[1] - origin[1],
                    loc[0] - origin[0] + anchor.getWidth(), loc[1] - origin[1] + anchor.getHeight());
            overlay.rects.add(rect);
            c_2 position = new c_2();
            placers.get(i).a(rect.left, rect.bottom, rect, position);
            View tip = LayoutInflater.from(activity).inflate(layouts.get(i), overlay, false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Kept inside the content: a tip beside an anchor at the edge is moved in, not squeezed.
            tip.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            params.leftMargin = (int) Math.max(0, Math.min(position.c, content.getWidth() - tip.getMeasuredWidth()));
            params.topMargin = (int) position.d;
            overlay.addView(tip, params);
        }
        overlay.setOnClickListener(v -> {
            if (removeOnTap) {
                content.removeView(overlay);
            }
        });
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private class Overlay extends FrameLayout {
        final List<RectF> rects = new ArrayList<>();
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

        Overlay(Context context) {
            super(context);
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(maskColor);
            for (int i = 0; i < rects.size(); i++) {
                shapes.get(i).a(canvas, clear, rects.get(i));
            }
        }
    }
}
