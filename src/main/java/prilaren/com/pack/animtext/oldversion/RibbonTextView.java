/*
 * Animates multi-line text inside a ribbon outline. onLayoutReady lays the text out centered,
 * collects a RibbonSegment for each non-empty line, sizes the ribbon from the widest line and
 * precomputes the diagonal, slopes and total outline length. onDraw reads the local time and
 * passes it to drawRibbon, which grows two stroked paths from opposite corners through three
 * phases until they join. Once half of totalLength has passed, the lines slide outward from the
 * vertical middle. Time is compared directly against totalLength, so the outline length in pixels
 * also sets how long the animation runs, and onLayoutReady must run before any draw because
 * segments, layout and paths are created only there.
 */
package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import java.util.ArrayList;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.LineInfo;

public class RibbonTextView extends AnimateTextView {
    /**
     * Built in onLayoutReady instead of the layout passed in; its height sets the outline's
     * vertical bounds and the distance the text slides.
     */
    private StaticLayout layout;
    /**
     * One entry per non-empty line; it stays empty for empty text, which onDraw checks before
     * drawing anything.
     */
    private ArrayList<RibbonSegment> segments;

    /**
     * Halfway between the first line's top and the last line's next-line top; it centers the
     * outline vertically and splits the two text clip regions.
     */
    private float midY;
    private float topEdge, bottomEdge;

    /**
     * Works out to sqrt((h+60)^2 + (100 - ribbonWidth)^2), with h the layout height; it is the
     * progress span of each diagonal phase.
     */
    private float diagonal;
    /**
     * Equals diagonal/50, so progress/slopeX moves an end at most 50 pixels across during a
     * diagonal phase.
     */
    private float slopeX;
    /**
     * Equals diagonal/(h+60), so progress/slopeY moves an end at most h+60 pixels vertically
     * during a diagonal phase.
     */
    private float slopeY;
    /**
     * totalLength is two diagonals plus the ribbon width; onDraw also uses it as the time span of
     * the outline animation.
     */
    private float firstOffset, totalLength;

    /**
     * leftPath starts near the bottom left and rightPath near the top right; drawRibbon rebuilds
     * both every frame.
     */
    private Path leftPath, rightPath;

    private int splitIndex;

    private float topHalfExtent = 0, bottomHalfExtent = 0;
    private float ribbonWidth = 0;

    private RibbonSegment firstSegment, lastSegment;

    public RibbonTextView(Context context) {
        super(context);
        init();
    }

    public RibbonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initStyles();
        resetLayout();
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.WHITE)
        };
        shapeStyles[0].setStyle(Paint.Style.STROKE);
        shapeStyles[0].setStrokeWidth(4f);

        textStyles = new TextStyle[]{
                new TextStyle(0f)
        };
        textStyles[0].text = "Double\nTap to\nAdd Text";
    }

    /**
     * The first size/2 segments count toward the top half and the rest toward the bottom half, so
     * three segments put segment 0 on top and segments 1 and 2 below. The sums overwrite the
     * extent of segment 0 and of the last-segment slot, so the per-line extents are lost after
     * this runs.
     */
    private void layoutSegments() {
        firstSegment = segments.get(0);
        if (segments.size() == 1) {
            lastSegment = new RibbonSegment(layout, 0, textOrigin);
            lastSegment.extent = 0;
        } else lastSegment = segments.get(1);

        topHalfExtent = bottomHalfExtent = ribbonWidth = 0;
        for (int i = 0; i < segments.size(); i++) {
            if (i < segments.size() / 2)
                topHalfExtent += segments.get(i).extent;
            else
                bottomHalfExtent += segments.get(i).extent;

            if (ribbonWidth < segments.get(i).lineWidth)
                ribbonWidth = segments.get(i).lineWidth;
        }
        firstSegment.extent = topHalfExtent;
        lastSegment.extent = bottomHalfExtent;
        splitIndex = segments.size() / 2;

        firstOffset = firstSegment.startOffset;
        // Pads the widest line by 200 pixels, then caps the result at the view width.
        ribbonWidth += 200;
        if (ribbonWidth > getWidth()) ribbonWidth = getWidth();
    }

    @Override
    protected void onLayoutReady(StaticLayout layout) {
        String text = textStyles[0].text;

        // baseScale is 80dp converted to pixels, and the font size is 20sp converted through the
        // display metrics.
        baseScale = 80f * getResources().getDisplayMetrics().density;
        float fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                20, getResources().getDisplayMetrics());
        textStyles[0].setTextSize(fontSize);

        // The layout wraps at the measured item width and centers each line within it.
        int width = (int) measureItemWidth(textStyles[0]);
        this.layout = new StaticLayout(text, textStyles[0].fillPaint,
                width, Layout.Alignment.ALIGN_CENTER, 1f, 0, false);
        int totalHeight = this.layout.getLineBottom(this.layout.getLineCount() - 1)
                - this.layout.getLineTop(0);

        // Centers the text block horizontally on center.x and vertically in the view.
        textOrigin = new PointF(center.x - width / 2f, getHeight() / 2f - totalHeight / 2f);
        segments = new ArrayList<>();
        // For empty text this returns with no segments, leaving the paths and lengths unset;
        // onDraw returns early in that case.
        if (TextUtils.isEmpty(textStyles[0].text))
            return;

        for (int i = 0; i < this.layout.getLineCount(); i++) {
            // Lines whose start equals their end have no characters and get no segment.
            if (this.layout.getLineStart(i) == this.layout.getLineEnd(i))
                continue;
            segments.add(new RibbonSegment(this.layout, i, textOrigin));
        }
        layoutSegments();

        topEdge = segments.get(0).lineTop;
        bottomEdge = segments.get(segments.size() - 1).nextLineTop;
        midY = topEdge + (bottomEdge - topEdge) / 2f;

        leftPath = new Path();
        rightPath = new Path();

        // Worked example: with h = 180 and ribbonWidth = 500, this gives sqrt(240^2 + 400^2) ≈
        // 466.5, so totalLength ≈ 2 × 466.5 + 500 = 1433.
        diagonal = (float) Math.sqrt(Math.pow(this.layout.getHeight() + 60, 2)
                + Math.pow((getWidth() - ribbonWidth + 100) / 2f
                - (getWidth() - (getWidth() - ribbonWidth + 100) / 2f), 2));
        totalLength = diagonal * 2 + ribbonWidth;
        // The denominator simplifies to 50, the horizontal gap between a path's start point and
        // the nearest outline corner.
        slopeX = diagonal / ((getWidth() - ribbonWidth + 100) / 2f - (getWidth()- ribbonWidth) / 2f);
        slopeY = diagonal / (this.layout.getHeight() + 60);
    }

    @Override
    protected float getAnimateMaxHeight() {
        return layout.getHeight() + 40;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return ribbonWidth;
    }

    @Override
    public int getTotalFrame() {
        return 240;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (segments.isEmpty()) return;
        long localTime = getNewVersionLocalTime();
        drawRibbon(canvas, localTime);

        // The text enters during the second half of the outline animation. time/duration runs from
        // 0 to 1, so the slide offset shrinks from h/2 to 0 (h/2 uses integer division).
        if (localTime > totalLength / 2f && localTime <= totalLength) {
            float duration = totalLength / 2f;
            long time = (long) (localTime - totalLength / 2f);

            canvas.save();
            // Above midY, lines start h/2 lower and move up, so they seem to rise out of the
            // middle line. The lower clip mirrors this, with lines starting higher and moving
            // down.
            canvas.clipRect(0, 0, getWidth(), midY);
            for (int i = 0; i < segments.size(); i++) {
                drawTextItem(canvas, segments.get(i).text.toString(), segments.get(i).charLeftX[0],
                        segments.get(i).baseline + layout.getHeight() / 2 * (1 - time / duration), textStyles[0]);
            }
            canvas.restore();

            canvas.save();
            canvas.clipRect(0, midY, getWidth(), viewHeight);
            for (int i = 0; i < segments.size(); i++) {
                drawTextItem(canvas, segments.get(i).text.toString(), segments.get(i).charLeftX[0],
                        segments.get(i).baseline - layout.getHeight() / 2 * (1 - time / duration), textStyles[0]);
            }
            canvas.restore();
        } else if (localTime > totalLength) {
            for (int i = 0; i < segments.size(); i++) {
                drawTextItem(canvas, segments.get(i).text.toString(), segments.get(i).charLeftX[0],
                        segments.get(i).baseline, textStyles[0]);
            }
        }
    }

    /**
     * Both paths are rebuilt from the eased progress on each call, so the shape depends only on
     * time and no drawing state carries over between frames.
     */
    private void drawRibbon(Canvas canvas, long time) {
        if (time <= totalLength) {
            // eased distance travelled along the ribbon outline
            float progress = easeInOutCos(time / totalLength) * totalLength;
            // In this phase each end moves along its diagonal. At progress = diagonal the left end
            // has moved 50 left and h+60 up from (A, midY+h/2+40), where A =
            // (W-ribbonWidth+100)/2, reaching ((W-ribbonWidth)/2, midY-h/2-20), the corner where
            // the next phase starts.
            if (progress <= diagonal) {
                // both ends grow along their diagonals
                leftPath.reset();
                rightPath.reset();
                leftPath.moveTo((getWidth() - ribbonWidth + 100) / 2f, midY + layout.getHeight() / 2 + 40);
                rightPath.moveTo(getWidth()- (getWidth() - ribbonWidth + 100) / 2f, midY - layout.getHeight() / 2 - 40);
                leftPath.lineTo((getWidth() - ribbonWidth + 100) / 2f - progress / slopeX,
                        midY + layout.getHeight() / 2 + 40 - progress / slopeY);
                rightPath.lineTo(getWidth()- (getWidth() - ribbonWidth + 100) / 2f + progress / slopeX,
                        midY - layout.getHeight() / 2 - 40 + progress / slopeY);
                drawPathStyled(canvas, leftPath, 0);
                drawPathStyled(canvas, rightPath, 0);
            } else if (progress <= diagonal + ribbonWidth) {
                // horizontal edges grow across the text
                float offset = progress - diagonal;
                leftPath.reset();
                rightPath.reset();
                leftPath.moveTo((getWidth() - ribbonWidth + 100) / 2f, midY + layout.getHeight() / 2 + 40);
                rightPath.moveTo(getWidth()- (getWidth() - ribbonWidth + 100) / 2f, midY - layout.getHeight() / 2 - 40);
                leftPath.lineTo((getWidth() - ribbonWidth) / 2f, midY - layout.getHeight() / 2 - 20);
                leftPath.lineTo((getWidth() - ribbonWidth) / 2f + offset, midY - layout.getHeight() / 2 - 20);
                rightPath.lineTo(getWidth() - (getWidth() - ribbonWidth) / 2f, midY + layout.getHeight() / 2 + 20);
                rightPath.lineTo(getWidth() - (getWidth() - ribbonWidth) / 2f - offset, midY + layout.getHeight() / 2 + 20);
                drawPathStyled(canvas, leftPath, 0);
                drawPathStyled(canvas, rightPath, 0);
            } else {
                // closing diagonals grow back towards the start points
                float offset = progress - diagonal - ribbonWidth;
                leftPath.reset();
                rightPath.reset();
                leftPath.moveTo((getWidth() - ribbonWidth + 100) / 2f, midY + layout.getHeight() / 2 + 40);
                rightPath.moveTo(getWidth()- (getWidth() - ribbonWidth + 100) / 2f, midY - layout.getHeight() / 2 - 40);
                leftPath.lineTo((getWidth() - ribbonWidth) / 2f, midY - layout.getHeight() / 2 - 20);
                leftPath.lineTo(getWidth() - (getWidth() - ribbonWidth) / 2f, midY - layout.getHeight() / 2 - 20);
                leftPath.lineTo(getWidth() - (getWidth() - ribbonWidth) / 2f - offset / slopeX,
                        midY - layout.getHeight() / 2 - 20 + offset / slopeY);
                rightPath.lineTo(getWidth() - (getWidth() - ribbonWidth) / 2f, midY + layout.getHeight() / 2 + 20);
                rightPath.lineTo((getWidth() - ribbonWidth) / 2f, midY + layout.getHeight() / 2 + 20);
                rightPath.lineTo((getWidth() - ribbonWidth) / 2f + offset / slopeX,
                        midY + layout.getHeight() / 2 + 20 - offset / slopeY);
                drawPathStyled(canvas, leftPath, 0);
                drawPathStyled(canvas, rightPath, 0);
            }
        } else {
            //connect together
            leftPath.reset();
            rightPath.reset();
            leftPath.moveTo((getWidth() - ribbonWidth + 100) / 2f, midY + layout.getHeight() / 2 + 40);
            rightPath.moveTo(getWidth()- (getWidth() - ribbonWidth + 100) / 2f, midY - layout.getHeight() / 2 - 40);
            leftPath.lineTo((getWidth() - ribbonWidth) / 2f, midY - layout.getHeight() / 2 - 20);
            leftPath.lineTo(getWidth() - (getWidth() - ribbonWidth) / 2f, midY - layout.getHeight() / 2 - 20);
            leftPath.lineTo(getWidth()- (getWidth() - ribbonWidth + 100) / 2f, midY + layout.getHeight() / 2 + 40);
            rightPath.lineTo(getWidth() - (getWidth() - ribbonWidth) / 2f, midY + layout.getHeight() / 2 + 20);
            rightPath.lineTo((getWidth() - ribbonWidth) / 2f, midY + layout.getHeight() / 2 + 20);
            rightPath.lineTo((getWidth() - ribbonWidth + 100) / 2f, midY - layout.getHeight() / 2 - 40);
            drawPathStyled(canvas, leftPath, 0);
            drawPathStyled(canvas, rightPath, 0);
        }
    }

    /**
     * Adds per-line sizes to LineInfo. extent is descent minus ascent, lineWidth runs from the
     * first character's left edge to the last character's right edge, and startOffset is the line
     * box height. The constructor indexes the last character, so it expects at least one character
     * of line text.
     */
    public static class RibbonSegment extends LineInfo {
        private float extent;
        private float lineWidth, startOffset;

        public RibbonSegment(Layout layout, int lineNum, PointF origin) {
            super(layout, lineNum, origin);
            extent = descent - ascent;
            lineWidth = charLeftX[text.length() - 1] + charWidths[text.length() - 1]
                    - charLeftX[0];
            startOffset = nextLineTop - lineTop;
        }
    }
}
