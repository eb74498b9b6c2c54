/*
 * Draws a text block framed by two animated strokes: a thick stroke around the text bounds and a
 * thin stroke around bounds pushed 15px out on the left, top and bottom. Each stroke enters from
 * the right edge of the view along the bottom, turns up the left side and runs along the top. Once
 * the thick stroke is about 400 ms from finishing, each text line slides in from the left, the
 * bottom line first and each line above it 200 ms later. onLayoutReady must run before drawing,
 * because it builds the lines and computeBounds sets every bound and length the draw methods read.
 * onDraw plays the timeline forward to its midpoint and then mirrors it back.
 */
package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.LineInfo;

public class FutureTextView extends AnimateTextView {
    private Path topPath = new Path();
    private Path bottomPath = new Path();
    private StaticLayout layout;

    // bounds of the text
    private float textLeft;
    private float textTop;
    private float textRight;
    private float textBottom;

    // text bounds expanded by 15px, used by the outer path
    private float fitLeft;
    private float fitTop;
    private float fitRight;
    private float fitBottom;

    /**
     * Total distance the thick stroke's head travels: view width down to textLeft, plus text
     * height, plus text width. It is both the easing scale for that stroke and the reference time
     * for the line slide-ins.
     */
    private float topPathLength;
    /**
     * Fixed length of the thick moving segment: text width plus text height.
     */
    private float topSegmentLength;

    /**
     * Length of the thin moving segment: two thirds of the text width plus a third of its height,
     * both computed with integer division.
     */
    private float bottomSegmentLength;
    private float bottomPathLength;

    /**
     * Non-empty layout lines in bottom-to-top order, each with its own start delay.
     */
    private List<FutureLine> lines;

    public FutureTextView(Context context) {
        super(context);
        init();
    }

    public FutureTextView(Context context,AttributeSet attributeSet){
        super(context, attributeSet);
        init();
    }

    private void init(){
        initStyles();
        resetLayout();
    }

    private void drawLines(long localTime,Canvas canvas){
        drawTopPath(localTime, canvas);
        drawBottomPath(localTime, canvas);
        for (FutureLine line: lines){
            // A line stays hidden until topPathLength - 400 ms after its own delay. With
            // topPathLength 1308 and a delay of 200, that is 1108 ms.
            if(localTime < line.startDelay + topPathLength - 400 )
                continue;
            // During the next 1200 ms the line slides right. The clip hides it outside the text
            // box width, so it seems to emerge from the box's left edge.
            if(localTime < line.startDelay + 1200 + topPathLength - 400){
                canvas.save();
                canvas.clipRect(textLeft,line.lineTop,textLeft + animRect.width(), line.nextLineTop);
                float tWidth = getWidth() + line.charLeftX[0];
                float percent = (localTime - line.startDelay - topPathLength + 400) / 1200.0f;
                // x moves from textLeft - tWidth at percent 0 to charLeftX[0] at percent 1, so the
                // line ends exactly at its layout position.
                float x =  textLeft - tWidth * (1 - percent) +(line.charLeftX[0] - textLeft)  * percent;
                drawTextItem(canvas,line.text.toString(), x,line.baseline, textStyles[0]);
                canvas.restore();
            }else{
                // After the slide, the line is drawn in place.
                drawTextItem(canvas,line.text.toString(), line.charLeftX[0],line.baseline, textStyles[0]);
            }
        }
    }

    private void drawBottomPath(long localTime,Canvas canvas){
        bottomPath.reset();
        // The time is scaled by easeInPow of its fraction of the path length, which gives the
        // head's eased distance; the branches below pick the phase from this distance.
        long easedTime = (long)(easeInPow(localTime / bottomPathLength , 0.55f) * localTime);
        shapeStyles[0].setStrokeWidth(2);
        // Phase 1: the segment grows leftward from the view's right edge along fitBottom.
        if(easedTime <= bottomSegmentLength){
            bottomPath.moveTo(getWidth(),fitBottom);
            bottomPath.lineTo(getWidth() - easedTime,fitBottom);
            drawPathStyled(canvas,bottomPath,0);
        }else if(easedTime <= getWidth() - fitLeft){
            bottomPath.moveTo(getWidth() - easedTime,fitBottom);
            bottomPath.lineTo(getWidth() - easedTime + bottomSegmentLength,fitBottom);
            drawPathStyled(canvas,bottomPath,0);
        }else if(easedTime <= getWidth() - fitLeft + layout.getHeight() ){
            float dis = easedTime - (getWidth() - fitLeft);
            bottomPath.moveTo(fitLeft,fitBottom - dis);
            bottomPath.lineTo(fitLeft,fitBottom);
            bottomPath.lineTo(fitLeft + bottomSegmentLength - dis ,fitBottom);
            drawPathStyled(canvas,bottomPath,0);
        }else if(easedTime <= bottomPathLength){
            float dis = easedTime - (getWidth() - fitLeft + layout.getHeight() );
            bottomPath.moveTo(fitLeft + dis,fitTop);
            bottomPath.lineTo(fitLeft,fitTop);
            if(layout.getHeight() > bottomSegmentLength - dis){
                bottomPath.lineTo(fitLeft,fitTop + bottomSegmentLength - dis );
            }else{
                bottomPath.lineTo(fitLeft,fitBottom);
                bottomPath.lineTo(fitLeft + (bottomSegmentLength - dis - layout.getHeight()),fitBottom);
            }
            drawPathStyled(canvas,bottomPath,0);
        }else{
            // Past the path length, the head is held at x = fitRight * 2/3 and the tail is placed
            // as in phase 4.
            float dis = fitRight / 3 * 2 - fitLeft;
            bottomPath.moveTo(fitRight / 3 * 2,fitTop);
            bottomPath.lineTo(fitLeft,fitTop);
            if(layout.getHeight() > bottomSegmentLength - dis){
                bottomPath.lineTo(fitLeft,fitTop + bottomSegmentLength - dis );
            }else{
                bottomPath.lineTo(fitLeft,fitBottom);
                bottomPath.lineTo(fitLeft + (bottomSegmentLength - dis -  layout.getHeight()),fitBottom);
            }
            drawPathStyled(canvas,bottomPath,0);
        }
    }

    private void drawTopPath(long localTime,Canvas canvas){
        topPath.reset();
        // Uses the same phase scheme as drawBottomPath, but on the text bounds. Both paths share
        // one shape style, so each sets its stroke width (8 here, 2 there) right before drawing.
        long easedTime = (long)(easeInPow(localTime / topPathLength,0.55f) * localTime);
        shapeStyles[0].setStrokeWidth(8);
        if(easedTime <= bottomSegmentLength){
            topPath.moveTo(getWidth(),textBottom);
            topPath.lineTo(getWidth() - easedTime,textBottom);
            drawPathStyled(canvas,topPath,0);
        }else if(easedTime <= getWidth() - textLeft){
            topPath.moveTo(getWidth() - easedTime,textBottom);
            topPath.lineTo(getWidth() - easedTime + topSegmentLength,textBottom);
            drawPathStyled(canvas,topPath,0);
        }else if(easedTime <= getWidth() - textLeft + layout.getHeight() ){
            float dis = easedTime - (getWidth() - textLeft);
            topPath.moveTo(textLeft,textBottom - dis);
            topPath.lineTo(textLeft,textBottom);
            topPath.lineTo(textLeft + topSegmentLength - dis ,textBottom);
            drawPathStyled(canvas,topPath,0);
        }else if(easedTime <= topPathLength){
            float dis = easedTime - (getWidth() - textLeft + layout.getHeight() );
            topPath.moveTo(textLeft + dis,textTop);
            topPath.lineTo(textLeft,textTop);
            if(layout.getHeight() > topSegmentLength - dis){
                topPath.lineTo(textLeft,textTop + topSegmentLength - dis );
            }else{
                topPath.lineTo(textLeft,textBottom);
                topPath.lineTo(textLeft + (topSegmentLength - dis - layout.getHeight()),textBottom);
            }
            drawPathStyled(canvas,topPath,0);
        }else{
            // After the path ends, the head rests at textRight, the full text width along the top.
            float dis = textRight - textLeft;
            topPath.moveTo(textRight,textTop);
            topPath.lineTo(textLeft,textTop);
            if(layout.getHeight() > topSegmentLength - dis){
                topPath.lineTo(textLeft,textTop + topSegmentLength - dis );
            }else{
                topPath.lineTo(textLeft,textBottom);
                topPath.lineTo(textLeft + (topSegmentLength - dis -  layout.getHeight()),textBottom);
            }
            drawPathStyled(canvas,topPath,0);
        }
    }


    private void initStyles(){
        textStyles = new TextStyle[1];
        shapeStyles = new ShapeStyle[1];

        // One stroke style is shared by both frame paths, and its width is overwritten on each
        // draw.
        shapeStyles[0] = new ShapeStyle(Color.WHITE);
        shapeStyles[0].setStyle(Paint.Style.STROKE);
        shapeStyles[0].setStrokeWidth(8);

        textStyles[0] = new TextStyle(0);
        textStyles[0].text = "Double\nTap to\nAdd Text";
    }

    private void computeBounds(){
        topSegmentLength =  layout.getWidth() + layout.getHeight();
        bottomSegmentLength = (layout.getWidth() / 3 * 2 + layout.getHeight() / 3);

        // Example: with viewWidth and getWidth() both 1000, getHeight() 800 and a 400x200 layout,
        // textLeft is 300, textRight 700, textTop (800-200)/2-8 = 292 and textBottom 500. The fit
        // bounds are 285, 277, 700 and 515.
        this.textLeft = (viewWidth - layout.getWidth()) / 2.0f;
        this.textTop = (getHeight() - layout.getHeight()) / 2 - 8;
        this.textRight = (viewWidth - layout.getWidth()) / 2.0f+layout.getWidth();
        this.textBottom = (getHeight() - layout.getHeight()) / 2 + layout.getHeight();

        this.fitLeft = this.textLeft - 15;
        this.fitTop = this.textTop - 15;
        this.fitRight = this.textRight ;
        this.fitBottom = this.textBottom + 15;


        // In the example, (1000-300) + (500-292) + 400 = 1308.
        topPathLength = (getWidth() -  this.textLeft) + (this.textBottom - this.textTop) + (this.textRight - this.textLeft);

        // Only two thirds of the width is counted here. In the example this gives 715 + 238 +
        // 276.7, about 1229.7.
        bottomPathLength = (getWidth() - this.fitLeft) + (this.fitBottom - this.fitTop) + (this.fitRight - this.fitLeft) / 3f * 2;
    }

    @Override
    protected void onLayoutReady(StaticLayout staticLayout) {
        layout = staticLayout;
        lines = new ArrayList<>();
        long delay = 0;
        // Lines are walked from last to first, so the bottom line gets delay 0 and each line above
        // it 200 ms more. Empty lines (start == end) get no entry and add no delay.
        for (int i = layout.getLineCount() - 1; i >= 0; i--) {
            if (layout.getLineStart(i) != layout.getLineEnd(i)) {
                FutureLine futureLine = new FutureLine(layout, i, textOrigin,delay);
                delay += 200;
                lines.add(futureLine);
            }
        }
        // Bounds must be computed before the duration, which reads topPathLength.
        computeBounds();
        // delay now equals 200 times the non-empty line count. Three lines in the example give
        // (1308 + 600 + 1000) * 2 = 5816 ms, doubled because onDraw plays forward and then back.
        durationMs = (long)(topPathLength + delay + 1000.0f) * 2;
    }

    @Override
    protected float getAnimateMaxHeight(){
        return Math.abs(getFitRect().bottom - getFitRect().top);
    }
    @Override
    protected float getAnimateMaxWidth(){
        return Math.abs(getFitRect().right - getFitRect().left);
    }

    @Override
    protected RectF getFitRect() {
        return new RectF(fitLeft,fitTop,fitRight,fitBottom);
    }

    @Override
    public int getTotalFrame() {
        return 240;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Local time is sped up 1.5 times and the turn point is scaled to match, so the forward
        // half still ends when the base time reaches durationMs / 2.
        long localTime = (long)(getNewVersionLocalTime() * 1.5);
        // first half plays forward, second half plays backward
        if(localTime <= (durationMs / 2) * 1.5){
            drawLines(localTime,canvas);
        }else{
            // Past the turn, time is mirrored. With durationMs 5816 the turn is 4362, so localTime
            // 5000 draws the frame for 3724 and the animation reverses.
            double timePastTurn = localTime - (durationMs / 2) * 1.5;
            drawLines((long)((durationMs / 2) * 1.5 - timePastTurn),canvas);
        }
    }

    public static class FutureLine extends LineInfo{
        long startDelay;
        float lineWidth;
        public FutureLine(Layout layout , int lineIndex , PointF textOrigin  , long startDelay){
            super(layout,lineIndex,textOrigin);
            this.startDelay = startDelay;
            // Measured from the first character's left edge to the last character's right edge.
            this.lineWidth = charLeftX[charLeftX.length-1] + charWidths[charLeftX.length-1] - charLeftX[0];
        }
    }

}
