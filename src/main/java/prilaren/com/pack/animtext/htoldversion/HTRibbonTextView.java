/*
 * Animates a text block inside a stroked ribbon frame. Two open paths grow from opposite corners,
 * run along the top and bottom edges and turn back, and then the text halves slide apart from the
 * middle line into place. onLayoutReady builds its own StaticLayout at 20sp, wraps every non-empty
 * line in a RibbonLine and lets computeLines find the widest line. From that it derives midY,
 * halfDiagonal, the slopes and animLength. onDraw reads the local time, passes it to drawRibbon
 * for the frame, then picks the text placement from the same time. All geometry fields come from
 * onLayoutReady, so onDraw returns early while lines is null or empty.
 */
package prilaren.com.pack.animtext.htoldversion;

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

public class HTRibbonTextView extends AnimateTextView{


    /**
     * Field initializers run after the LineInfo constructor returns, so they can read the ascent,
     * descent, character positions and line tops it filled in.
     */
    public static class RibbonLine extends LineInfo {

        private float lineHeight = descent - ascent;
        /**
         * Spans from the left edge of the first character to the right edge of the last, so the
         * line needs at least one character; an empty text would index -1.
         */
        private float lineWidth = (charLeftX[text.length() - 1] + charWidths[text.length() - 1]) - charLeftX[0];
        private float linePitch = nextLineTop - lineTop;

        public RibbonLine(Layout layout, int lineIndex, PointF textOrigin) {
            super(layout, lineIndex, textOrigin);
        }
    }

    //ribbon translate
    private ArrayList<HTRibbonTextView.RibbonLine> lines;
    private float firstHalfHeight = 0;
    private float secondHalfHeight = 0;
    private int splitIndex;
    private HTRibbonTextView.RibbonLine firstLine;
    private HTRibbonTextView.RibbonLine secondLine;
    private float ribbonWidth = 0;
    private float firstLinePitch;
    private float midY;
    private float firstTop;
    private float lastBottom;
    private float halfDiagonal;
    private float animLength;

    private StaticLayout layout;
    private Path topPath;
    private Path bottomPath;
    private float slopeX;
    private float slopeY;

    public HTRibbonTextView(Context context) {
        super(context);
        init();
    }

    public HTRibbonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initStyles();
        resetLayout();
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.WHITE),
        };

        shapeStyles[0].setStyle(Paint.Style.STROKE);
        shapeStyles[0].setStrokeWidth(4);

        textStyles = new TextStyle[]{
                new TextStyle(0),
        };
        textStyles[0].text = "Double\nTap to\nAdd Text";
    }

    private void computeLines(){
        // do line measure
        firstLine = lines.get(0);
        if (lines.size() == 1){
            secondLine = new HTRibbonTextView.RibbonLine(layout, 0, textOrigin);
            secondLine.lineHeight = 0;
        }
        else
            secondLine = lines.get(1);

        firstHalfHeight = 0;
        secondHalfHeight = 0;
        ribbonWidth = 0;

        for (int i = 0; i < lines.size(); ++i){
            if (i < lines.size() / 2) firstHalfHeight += lines.get(i).lineHeight;
            else secondHalfHeight += lines.get(i).lineHeight;

            // ribbonWidth ends as the widest line's span.
            if (ribbonWidth < lines.get(i).lineWidth)
                ribbonWidth = lines.get(i).lineWidth;

        }

        firstLine.lineHeight = firstHalfHeight;
        secondLine.lineHeight = secondHalfHeight;
        splitIndex = lines.size() / 2;
        firstLinePitch = firstLine.linePitch;

        // Pads the widest line by 200 px but never beyond the view width; for example, a 500 px
        // line in a 600 px view gives 700, which is capped to 600.
        ribbonWidth += 200;
        if (ribbonWidth > getWidth()) ribbonWidth = getWidth();
    }

    @Override
    protected void onLayoutReady(StaticLayout layout) {
        // Builds its own StaticLayout from the first text style at 20sp, centered on center.x and
        // vertically in the view; textOrigin then positions every RibbonLine.
        final String text = textStyles[0].text;
        baseScale = getResources().getDisplayMetrics().density * 80;
        float textSizePix = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        textStyles[0].setTextSize(textSizePix);
        int layoutWidth = (int) measureItemWidth(this.textStyles[0]);
        this.layout = new StaticLayout(text, this.textStyles[0].fillPaint, layoutWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);
        int totalLayoutHeight = this.layout.getLineBottom(this.layout.getLineCount() - 1) - this.layout.getLineTop(0);
        this.textOrigin = new PointF(center.x - layoutWidth / 2.0f, getHeight() / 2.0f - totalLayoutHeight / 2.0f);

        lines = new ArrayList<>();

        // Empty text leaves lines empty, which makes onDraw skip all drawing; returning here also
        // keeps computeLines from reading lines.get(0).
        if (TextUtils.isEmpty(this.textStyles[0].text)) return;

        // Lines whose start equals their end hold no characters and are skipped, which keeps
        // RibbonLine's last-character index valid.
        for (int i = 0; i < this.layout.getLineCount(); i++)
            if (this.layout.getLineStart(i) != this.layout.getLineEnd(i))
                lines.add(new HTRibbonTextView.RibbonLine(this.layout, i, this.textOrigin));

        // do line measure
        computeLines();

        firstTop = lines.get(0).lineTop;
        lastBottom = lines.get(lines.size() - 1).nextLineTop;
        // Vertical middle of the text block, from the top of the first kept line to the bottom of
        // the last; the ribbon and the text clips are both centered on it.
        midY = firstTop + (lastBottom - firstTop) / 2;

        topPath = new Path();
        bottomPath = new Path();

        // The vertical term is the layout height plus 60, the span from an outer corner at +h/2+40
        // to the frame edge at -h/2-20. The horizontal term simplifies to 100 - ribbonWidth.
        halfDiagonal = (float) Math.sqrt(Math.pow(this.layout.getHeight() + 60, 2) + Math.pow((getWidth() - ribbonWidth + 100) / 2 -
                (getWidth() - (getWidth() - ribbonWidth + 100) / 2), 2));
        // Total ribbon travel in pixels, which onDraw also compares directly against elapsed
        // milliseconds, so one pixel of travel maps to one millisecond before easing.
        animLength = halfDiagonal * 2 + ribbonWidth; // start + stop + width

        // Both denominators are fixed spans: 50 is the x gap between a diagonal's start and the
        // frame corner, and h+60 is the vertical gap. So movePix/slopeX and movePix/slopeY reach
        // exactly 50 and h+60 when movePix equals halfDiagonal, whatever halfDiagonal is.
        slopeX = halfDiagonal / ((getWidth() - ribbonWidth + 100) / 2 - (getWidth() - ribbonWidth) / 2);
        slopeY = halfDiagonal / (this.layout.getHeight() + 60);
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

        // Nothing is drawn until onLayoutReady has filled lines.
        if (lines == null || lines.isEmpty()) return;
        long timeMillis = getNewVersionLocalTime();

        drawRibbon(canvas, timeMillis);

        // phase 2
        if (timeMillis > animLength / 2 && timeMillis <= animLength) {
            // Covers the second half of the ribbon run. delta counts from 0 to animLength/2, so
            // the text offset shrinks linearly from half the layout height to 0; halfway through,
            // each half sits a quarter of the layout height from rest.
            float duration = animLength / 2;
            long delta = (long) (timeMillis - animLength / 2);

            canvas.save();
            // The upper clip shows text pushed down toward midY and the lower clip shows text
            // pushed up, so both halves appear to come out of the middle line and move outward.
            canvas.clipRect(0, 0, getWidth(), midY);
            for (int i = 0; i < lines.size(); ++i){
                drawTextItem(canvas, lines.get(i).text.toString(), lines.get(i).charLeftX[0],
                        lines.get(i).baseline + layout.getHeight() / 2 * (1 - delta / duration), textStyles[0]);
            }
            canvas.restore();

            canvas.save();
            canvas.clipRect(0, midY, getWidth(), viewHeight);
            for (int i = 0; i < lines.size(); ++i){
                drawTextItem(canvas, lines.get(i).text.toString(), lines.get(i).charLeftX[0],
                        lines.get(i).baseline - layout.getHeight() / 2 * (1 - delta / duration), textStyles[0]);
            }
            canvas.restore();
        }
        else if (timeMillis > animLength) {
            // Once the ribbon has finished, every line is drawn at its resting baseline without
            // clipping.
            for (int i = 0; i < lines.size(); ++i){
                drawTextItem(canvas, lines.get(i).text.toString(), lines.get(i).charLeftX[0],
                        lines.get(i).baseline, textStyles[0]);
            }
        }
    }

    /**
     * 滚带绘制的时间分三段
     * @param canvas
     * @param timeMillis
     */
    private void drawRibbon(Canvas canvas, long timeMillis){

        // The eased movePix runs from 0 to animLength and splits into halfDiagonal, ribbonWidth
        // and halfDiagonal segments: the diagonals climb, the edges run, then the paths turn back.
        if (timeMillis <= animLength){

            float movePix = easeInOutCos(timeMillis / animLength) * animLength;
            // The top path starts low on the left and the bottom path high on the right, each
            // heading diagonally toward the frame's top-left or bottom-right corner. At movePix =
            // halfDiagonal the offsets reach 50 and h+60, landing exactly on those corners.
            if(movePix <= halfDiagonal){
                topPath.reset();
                bottomPath.reset();

                topPath.moveTo((getWidth() - ribbonWidth + 100) / 2, midY + layout.getHeight() / 2 + 40);
                bottomPath.moveTo(getWidth() - (getWidth() - ribbonWidth + 100) / 2, midY - layout.getHeight() / 2 - 40);

                topPath.lineTo((getWidth() - ribbonWidth + 100) / 2 - movePix / slopeX,
                        midY + layout.getHeight() / 2 + 40 - movePix / slopeY);
                bottomPath.lineTo(getWidth() - (getWidth() - ribbonWidth + 100) / 2 + movePix / slopeX,
                        midY - layout.getHeight() / 2 - 40 + movePix / slopeY);

                drawPathStyled(canvas, topPath, 0);
                drawPathStyled(canvas, bottomPath, 0);
            }
            else if(movePix <= halfDiagonal + ribbonWidth){
                // rightPix grows from 0 to ribbonWidth, extending the top path rightward along the
                // top edge and the bottom path leftward along the bottom edge.
                float rightPix = movePix - halfDiagonal;
                topPath.reset();
                bottomPath.reset();

                topPath.moveTo((getWidth() - ribbonWidth + 100) / 2, midY + layout.getHeight() / 2 + 40);
                bottomPath.moveTo(getWidth() - (getWidth() - ribbonWidth + 100) / 2, midY - layout.getHeight() / 2 - 40);

                topPath.lineTo((getWidth() - ribbonWidth) / 2, midY - layout.getHeight() / 2 - 20);
                topPath.lineTo((getWidth() - ribbonWidth) / 2 + rightPix, midY - layout.getHeight() / 2 - 20);

                bottomPath.lineTo(getWidth() - (getWidth() - ribbonWidth) / 2,
                        midY + layout.getHeight() / 2 + 20);
                bottomPath.lineTo(getWidth() - (getWidth() - ribbonWidth) / 2 - rightPix,
                        midY + layout.getHeight() / 2 + 20);

                drawPathStyled(canvas, topPath, 0);
                drawPathStyled(canvas, bottomPath, 0);
            }
            else {
                // endMovePix grows from 0 to halfDiagonal. The full edges are drawn, and each path
                // turns diagonally across, the top path downward and the bottom path upward.
                float endMovePix = movePix - halfDiagonal - ribbonWidth;
                topPath.reset();
                bottomPath.reset();

                topPath.moveTo((getWidth() - ribbonWidth + 100) / 2, midY + layout.getHeight() / 2 + 40);
                bottomPath.moveTo(getWidth() - (getWidth() - ribbonWidth + 100) / 2, midY - layout.getHeight() / 2 - 40);

                topPath.lineTo((getWidth() - ribbonWidth) / 2, midY - layout.getHeight() / 2 - 20);
                topPath.lineTo(getWidth() - (getWidth() - ribbonWidth) / 2, midY - layout.getHeight() / 2 - 20);

                topPath.lineTo(getWidth() - (getWidth() - ribbonWidth) / 2 - endMovePix / slopeX,
                        midY - layout.getHeight() / 2 - 20 + endMovePix / slopeY);
                bottomPath.lineTo(getWidth() - (getWidth() - ribbonWidth) / 2,
                        midY + layout.getHeight() / 2 + 20);
                bottomPath.lineTo((getWidth() - ribbonWidth) / 2,
                        midY + layout.getHeight() / 2 + 20);
                bottomPath.lineTo((getWidth() - ribbonWidth) / 2 + endMovePix / slopeX,
                        midY + layout.getHeight() / 2 + 20 - endMovePix / slopeY);

                drawPathStyled(canvas, topPath, 0);
                drawPathStyled(canvas, bottomPath, 0);
            }
        }
        else {
            // Past animLength the finished frame is drawn with the same end points the third
            // segment reaches when endMovePix equals halfDiagonal.
            topPath.reset();
            bottomPath.reset();

            topPath.moveTo((getWidth() - ribbonWidth + 100) / 2, midY + layout.getHeight() / 2 + 40);
            bottomPath.moveTo(getWidth() - (getWidth() - ribbonWidth + 100) / 2, midY - layout.getHeight() / 2 - 40);

            topPath.lineTo((getWidth() - ribbonWidth) / 2, midY - layout.getHeight() / 2 - 20);
            topPath.lineTo(getWidth() - (getWidth() - ribbonWidth) / 2, midY - layout.getHeight() / 2 - 20);
            topPath.lineTo(getWidth() - (getWidth() - ribbonWidth + 100) / 2, midY + layout.getHeight() / 2 + 40);
            bottomPath.lineTo(getWidth() - (getWidth() - ribbonWidth) / 2,
                    midY + layout.getHeight() / 2 + 20);
            bottomPath.lineTo((getWidth() - ribbonWidth) / 2,
                    midY + layout.getHeight() / 2 + 20);
            bottomPath.lineTo((getWidth() - ribbonWidth + 100) / 2,
                    midY - layout.getHeight() / 2 - 40);

            drawPathStyled(canvas, topPath, 0);
            drawPathStyled(canvas, bottomPath, 0);
        }
    }
}
