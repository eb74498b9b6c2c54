/*
 * Animates the text outline as dashes of alternating colors that travel along every glyph contour,
 * with a blurred and offset copy behind them as a shadow. onLayoutReady sizes the stroke, speed
 * and gap from the text size and converts each non-empty line into an outline path. onDraw cuts
 * each contour into dashes and appends each dash to the Path of its color, then draws every path
 * twice: shifted by the shadow offset with outlinePaint, then in place with the fill paint set to
 * that path's color. colors and paths are rebuilt together in setColors, and onDraw indexes colors
 * by path index. applyAnimItem takes the two colors from the fill and stroke paints and rebuilds
 * the shadow paint.
 */
package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTTextItem;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.LineInfo;

public class OutlineTextView extends AnimateTextView {

    /**
     * Dash lengths at text size 200, scaled by strokeScale and used in turn by dash index.
     */
    private static float[] segmentLengths = new float[]{150.0f, 100.0f, 180.0f, 100.0f};
    private PathMeasure measure;
    private List<OutlineLine> lines;
    private Paint outlinePaint;
    private float blurRadius;
    private int shadowColor;
    private float strokeScale;
    private float speed;
    private float segmentGap;
    private int[] colors;
    private Path[] paths;
    private float shadowDx;
    private float shadowDy;

    public OutlineTextView(Context context) {
        super(context);
        // Created before init because initStyles copies the fill paint into it.
        this.outlinePaint = new Paint();
        // A small positive default, because the blur mask filter built from it needs a radius
        // above zero.
        this.blurRadius = 0.001f;
        this.shadowColor = 0;
        init();
    }

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.outlinePaint = new Paint();
        this.blurRadius = 0.001f;
        this.shadowColor = 0;
        init();
    }

    private void init() {
        initStyles();
        resetLayout();
    }

    private void initStyles() {
        textStyles = new TextStyle[]{
                new TextStyle(0.0f)
        };
        textStyles[0].text = "Double\nTap to\nAdd Text";
        // Stroke style makes the text paths draw as outlines rather than filled glyphs.
        textStyles[0].fillPaint.setStyle(Paint.Style.STROKE);
        setColors(new int[]{-1, -16777216});
        // The shadow paint copies the fill paint's stroke and text settings, then gets a blur, no
        // shadow layer and the shadow color.
        this.outlinePaint.set(this.textStyles[0].fillPaint);
        this.outlinePaint.clearShadowLayer();
        this.outlinePaint.setMaskFilter(new BlurMaskFilter(this.blurRadius, BlurMaskFilter.Blur.NORMAL));
        this.outlinePaint.setColor(this.shadowColor);
    }


    @Override
    protected void onLayoutReady(StaticLayout layout) {
        int i;
        // For example, text size 100 gives strokeScale 0.5, a speed of 0.1 px per ms, a gap of 5
        // px and a stroke width of 6.
        float baseSize = textStyles[0].fillPaint.getTextSize() / 200.0f;
        strokeScale = baseSize;
        speed = 0.2f * baseSize;
        segmentGap = 10.0f * strokeScale;
        textStyles[0].fillPaint.setStrokeWidth(12.0f * strokeScale);
        measure = new PathMeasure();
        lines = new ArrayList<>();
        OutlineLine li;
        for (i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }
            li = new OutlineLine(layout, i, textOrigin);
            lines.add(li);
            // Builds the line's glyph outlines at its baseline, once per layout; onDraw only
            // measures them.
            textStyles[0].fillPaint.getTextPath(li.text.toString(), 0, li.text.length(), li.charLeftX[0], li.baseline, li.outlinePath);
        }
    }

    @Override
    public void applyAnimItem(HTTextAnimItem animItem, int type, int page, int index, boolean refresh, int flag) {
        super.applyAnimItem(animItem, type, page, index, refresh, flag);
        setColors(new int[]{textStyles[0].fillPaint.getColor(), textStyles[0].strokePaint.getColor()});
        HTTextItem textItem = animItem.textItems.get(0);
        float h = (textItem.shadowOffset * textStyles[0].fillPaint.getTextSize()) / 5.0f;
        this.blurRadius = blurToShadowRadius(textItem.shadowBlur);
        this.shadowDx = projectX(h, textItem.shadowAngle);
        this.shadowDy = projectY(h, textItem.shadowAngle);
        this.shadowColor = withAlpha(textItem.shadowOpacity, textItem.shadowColor);
        this.outlinePaint.set(this.textStyles[0].fillPaint);
        this.outlinePaint.clearShadowLayer();
        this.outlinePaint.setMaskFilter(new BlurMaskFilter(this.blurRadius, BlurMaskFilter.Blur.NORMAL));
        this.outlinePaint.setColor(this.shadowColor);
    }

    @Override
    public int getTotalFrame() {
        return 8 * 30;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long t = getNewVersionLocalTime();
        // The distance the dashes have moved. For example, speed 0.1 at 1000 ms gives 100 px.
        float travel = speed * t;
        int length = this.paths.length;
        for (int i = 0; i < length; i++) {
            // The paths collect dashes from every line, so they are emptied at the start of each
            // frame.
            this.paths[i].reset();
        }
        for (OutlineLine li : lines) {
            this.measure.setPath(li.outlinePath, false);
            // nextContour walks every closed or open contour in the line's outline, and each one
            // gets its own set of dashes.
            do {
                float contourLength = this.measure.getLength();
                // Wraps the travel into the contour. For example, a 300 px contour with 1000 px of
                // travel starts at 100.
                float travelThisPath = travel % contourLength;
                float remainingPathLength = contourLength;
                int j = 0;
                while (remainingPathLength > 0.0f) {
                    int colorIndex = j % this.colors.length;
                    // The last dash is cut to whatever length of the contour is left.
                    float segmentLength = Math.min(segmentLengths[j % segmentLengths.length] * this.strokeScale, remainingPathLength);
                    remainingPathLength -= segmentLength;
                    // Each dash ends one gap short of its slot, leaving a space before the next
                    // dash.
                    float endPoint = (travelThisPath + segmentLength) - this.segmentGap;
                    // A dash shorter than two gaps takes the previous dash's color and starts one
                    // gap earlier, so it joins that dash instead of standing alone.
                    if (segmentLength < 2.0f * this.segmentGap) {
                        j--;
                        colorIndex = j % this.colors.length;
                        travelThisPath -= this.segmentGap;
                    }
                    // Java's remainder of a negative j is negative (j = -1 when the first dash is
                    // short), so the index is clamped into the array.
                    if (colorIndex < 0) {
                        colorIndex = 0;
                    } else if (colorIndex > this.colors.length - 1) {
                        colorIndex = this.colors.length - 1;
                    }
                    Path dest = this.paths[colorIndex];
                    // A start before zero wraps: the part from start plus length to the end is
                    // drawn first, then the part from zero.
                    if (travelThisPath < 0.0f) {
                        if (endPoint > contourLength) {
                            this.measure.getSegment(travelThisPath + contourLength, contourLength, dest, true);
                            // Passing false continues the same subpath across the contour's start
                            // point.
                            this.measure.getSegment(0.0f, endPoint - contourLength, dest, false);
                        } else {
                            this.measure.getSegment(travelThisPath + contourLength, contourLength, dest, true);
                            this.measure.getSegment(0.0f, endPoint, dest, false);
                        }
                    } else if (endPoint > contourLength) {
                        this.measure.getSegment(travelThisPath, contourLength, dest, true);
                        this.measure.getSegment(0.0f, endPoint - contourLength, dest, false);
                    } else {
                        this.measure.getSegment(travelThisPath, endPoint, dest, true);
                    }
                    // The next dash begins after the gap, wrapped back into the contour when it
                    // passes the end.
                    travelThisPath = endPoint + this.segmentGap;
                    if (travelThisPath > contourLength) {
                        travelThisPath -= contourLength;
                    }
                    j++;
                }
            } while (this.measure.nextContour());
        }
        // The shadow pass is drawn first, so it lies under the colored dashes.
        canvas.translate(this.shadowDx, this.shadowDy);
        for (int i = 0; i < this.paths.length; i++) {
            canvas.drawPath(this.paths[i], this.outlinePaint);
        }
        // Undoes the shift so the main pass is drawn in place.
        canvas.translate(-this.shadowDx, -this.shadowDy);
        this.textStyles[0].fillPaint.clearShadowLayer();
        for (int i = 0; i < this.paths.length; i++) {
            // Each path is stroked in its own color. The fill paint keeps the last color after the
            // frame.
            this.textStyles[0].fillPaint.setColor(this.colors[i]);
            canvas.drawPath(this.paths[i], this.textStyles[0].fillPaint);
        }
    }


    /**
     * Makes one empty Path per color. A null or empty array leaves the old paths in place.
     */
    public void setColors(int[] colors) {
        this.colors = colors;
        if (colors != null && colors.length > 0) {
            this.paths = new Path[colors.length];
            for (int i = 0; i < this.paths.length; i++) {
                this.paths[i] = new Path();
            }
        }
    }

    /**
     * A line that also holds its glyph outline path.
     */
    private static class OutlineLine extends LineInfo {
        public Path outlinePath;

        public OutlineLine(Layout layout, int lineNumber, PointF textOrigin) {
            super(layout, lineNumber, textOrigin);
            this.outlinePath = new Path();
        }
    }
}
