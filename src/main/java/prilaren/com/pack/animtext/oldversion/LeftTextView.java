/*
 * Draws a white vertical bar that sweeps in from the right edge of the text area while turning
 * half a turn, then reveals the text lines one by one, each sliding out from behind the bar 100 ms
 * after the previous one. onLayoutReady turns the StaticLayout into LeftLine records with
 * staggered start times and computes totalTime. onDraw compares those values with
 * getNewVersionLocalTime to choose the bar's phase and each line's slide progress. The shared path
 * and matrix are filled and reset inside each draw step, so no geometry carries over between
 * frames.
 */
package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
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

public class LeftTextView extends AnimateTextView{
    private List<LeftLine> lines;
    private Matrix matrix = new Matrix();
    private Path path;
    private StaticLayout textLayout;
    /**
     * Time in ms at which the bar starts to shrink, computed by onLayoutReady from the line count.
     */
    private long totalTime;


    public LeftTextView(Context context) {
        super(context);
        init();
    }

    public LeftTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initStyles(){
        // drawPathStyled uses shape style 0 to stroke the bar, and text style 0 draws every line.
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.WHITE)
        };
        shapeStyles[0].setStyle(Paint.Style.STROKE);
        shapeStyles[0].setStrokeWidth(10);

        textStyles = new TextStyle[]{
                new TextStyle(0)
        };
        textStyles[0].text = "Double\nTap to\nAdd Text";
    }

    @Override
    protected void onLayoutReady(StaticLayout layout){
        lines = new ArrayList<>();

        long time = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            // Empty layout lines are skipped, so they take no 100 ms slot and every LeftLine has
            // at least one character.
            if(layout.getLineStart(i) != layout.getLineEnd(i)){
                lines.add(new LeftLine(layout, i, textOrigin, time));
                time += 100;
            }
        }

        path = new Path();
        textLayout = layout;
        // With three non-empty lines time ends at 300, so totalTime is 300-200+800+500 = 1400 ms,
        // while the last line (start 200) finishes its slide at 1500 ms.
        totalTime = time-200+800+500;
    }

    public void init() {
        initStyles();
        resetLayout();
    }

    @Override
    protected float getAnimateMaxWidth() {
        return (Math.abs(getFitRect().right-getFitRect().left));
    }

    @Override
    protected RectF getFitRect() {
        // A box of animRect's width centred on center, widened 30 px further to the right;
        // getAnimateMaxWidth reports this width.
        return new RectF(center.x - animRect.width()/2,
                center.y-getAnimateMaxHeight()/2,
                center.x+animRect.width()/2+20+10,
                center.y+getAnimateMaxHeight()/2);
    }

    @Override
    public int getTotalFrame() {
        return 240;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long localTime = getNewVersionLocalTime();

        if (localTime > 800){
            for (int i = 0; i < lines.size(); i++) {
                LeftLine line = lines.get(i);
                // Each line starts sliding 800 ms after its startTime and takes 500 ms, with t
                // running from 0 to 1 over that window.
                if (localTime>line.startTime+800 && localTime<line.startTime+800+500){
                    float t = (localTime - 800 - line.startTime*1.f)/500;
                    canvas.save();
                    // The clip starts 20 px right of animRect.left, where the bar stands, and
                    // widens with t, so the text appears from behind the bar.
                    canvas.clipRect(animRect.left+20, line.lineTop, animRect.left+20+line.width*t+20, line.nextLineTop);
                    // At t = 0 the text's x is left+40-width, entirely left of the clip, and at t
                    // = 1 it is left+40, the same x used once the slide is done, so the line does
                    // not jump.
                    drawTextItem(canvas, line.text.toString(), animRect.left+(-line.width+20+20)+line.width*t, line.baseline, textStyles[0]);
                    canvas.restore();
                }else if (localTime >= line.startTime+800+500){
                    drawTextItem(canvas, line.text.toString(), animRect.left+40, line.baseline, textStyles[0]);
                }
            }
        }

        float baseLeft = animRect.left+20;
        if (localTime <= 1000){
            float t = localTime*1.f/1000;
            // At t = 0 the bar sits at animRect.right, and at t = 1 it sits at animRect.left+20,
            // which equals baseLeft in the later phases.
            float left = animRect.right - (animRect.width()-20)*easeInPow(t, 1);
            matrix.setRotate(180*t);
            // Translating before and after the rotation makes it pivot on the bar's own midpoint
            // instead of the canvas origin.
            matrix.preTranslate(-left, -center.y);
            matrix.postTranslate(left, center.y);
            canvas.save();
            canvas.concat(matrix);

            // The path runs centre, top, bottom, so one stroke covers the text height plus 15 px
            // at each end, scaled by the same easing as the sweep.
            path.moveTo(left, center.y);
            path.lineTo(left, center.y-(textLayout.getHeight()/2f+15)*easeInPow(t, 1));
            path.lineTo(left, center.y+(textLayout.getHeight()/2f+15)*easeInPow(t, 1));
            drawPathStyled(canvas, path, 0);

            canvas.restore();
            matrix.reset();
            path.reset();
        }else if (localTime < totalTime){
            path.moveTo(baseLeft, center.y);
            path.lineTo(baseLeft, center.y-(textLayout.getHeight()/2f+15));
            path.lineTo(baseLeft, center.y+(textLayout.getHeight()/2f+15));
            drawPathStyled(canvas, path, 0);
            path.reset();
        }

        // Over 100 ms the half-length goes from textHeight/2+15 down to textHeight/2-12, ending 12
        // px inside the text at each end.
        if (localTime >= totalTime && localTime <= totalTime+100){ // line shrinks
            path.moveTo(baseLeft, center.y);
            path.lineTo(baseLeft, center.y-(textLayout.getHeight()/2f+(1-(localTime*1.f-totalTime)/100)*15-(localTime*1.f-totalTime)/100*12));
            path.lineTo(baseLeft, center.y+(textLayout.getHeight()/2f+(1-(localTime*1.f-totalTime)/100)*15-(localTime*1.f-totalTime)/100*12));
            drawPathStyled(canvas, path, 0);
            path.reset();
        }else if (localTime > totalTime+100){
            path.moveTo(baseLeft, center.y);
            // The same expression with progress fixed at 1 keeps the half-length at
            // textHeight/2-12 after the shrink.
            path.lineTo(baseLeft, center.y-(textLayout.getHeight()/2f+(1-100*1.f/100)*15-100*1.f/100*12));
            path.lineTo(baseLeft, center.y+(textLayout.getHeight()/2f+(1-100*1.f/100)*15-100*1.f/100*12));
            drawPathStyled(canvas, path, 0);
            path.reset();
        }


    }



    public static class LeftLine extends LineInfo{
        private long startTime;
        private float width;

        public LeftLine(Layout layout, int lineNum, PointF textOrigin, long startTime) {
            super(layout, lineNum, textOrigin);
            this.startTime = startTime;
            // Spans from the first character's left edge to the last character's right edge;
            // onLayoutReady builds these only for lines whose start and end offsets differ.
            width = charLeftX[text.length()-1]+charWidths[text.length()-1]-charLeftX[0];
        }
    }
}
