/*
 * Animates two crossing white strokes into a frame above and below the text, then fades the text
 * in character by character, spreading outward from the centre; near the end both run backwards to
 * clear the text. onLayoutReady builds a ScatterLine for each non-empty layout line, giving every
 * character a fade start based on its distance from the centre, and sets the pads that place the
 * strokes. onDraw uses the time to choose one of six phases that place the four endpoints, draws
 * the strokes topLeft–bottomRight and topRight–bottomLeft, and then draws each character in a
 * colour faded by its own progress. The saved* points hold a snapshot for the 800–1100 ms phase,
 * and an x of -1 means no snapshot has been taken yet.
 */
package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.LineInfo;

public class LinesTextView extends AnimateTextView {
    private PointF topLeft;
    private PointF bottomRight;
    private PointF topRight;
    private PointF bottomLeft;
    private PointF savedTopLeft;
    private PointF savedBottomRight;
    private PointF savedTopRight;
    private PointF savedBottomLeft;
    /**
     * Distance outside animRect where the strokes rest after 1100 ms; getFitRect also extends by
     * it.
     */
    private float topPad, bottomPad;
    private List<ScatterLine> lines;
    /**
     * Longest per-character fade end, measured from startDelay; it sets how long the closing phase
     * lasts.
     */
    private long maxEndTime;
    /**
     * Factor by which the closing phase replays the character timeline faster than real time.
     */
    private float speed = 3;

    public LinesTextView(Context context) {
        super(context);
        setup();
    }

    public LinesTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    private void setup(){
        initStyles();
        resetLayout();
    }

    private void initStyles(){
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.WHITE)
        };
        shapeStyles[0].setStyle(Paint.Style.STROKE);
        shapeStyles[0].setStrokeWidth(3*getResources().getDisplayMetrics().density);

        textStyles = new TextStyle[]{
                new TextStyle(0)
        };
        textStyles[0].text = "Double\nTap to\nAdd Text";
        textStyles[0].fillPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onLayoutReady(StaticLayout layout){
        topLeft = new PointF();
        bottomRight = new PointF();
        topRight = new PointF();
        bottomLeft = new PointF();
        savedTopLeft = new PointF(-1, -1);
        savedBottomRight = new PointF();
        savedTopRight = new PointF();
        savedBottomLeft = new PointF();

        // Squared half-diagonal of animRect (w²/4 + h²/4); ScatterLine divides squared distances
        // by it, so a character at a corner gets the full 500 ms of extra delay.
        float maxDis = Math.abs(animRect.width()*animRect.width()/4+animRect.height()*animRect.height()/4);
        lines = new ArrayList<>();
        maxEndTime = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            if(layout.getLineStart(i) != layout.getLineEnd(i)){
                ScatterLine line = new ScatterLine(layout, i, textOrigin, maxDis, center.x, center.y);

                lines.add(line);

                if(line.endTime > maxEndTime){
                    maxEndTime = line.endTime;
                }
            }
        }


        topPad = bottomPad = 15*getResources().getDisplayMetrics().density;
        if (!lines.isEmpty()){
            bottomPad = bottomPad-lines.get(lines.size()-1).descent;
        }
    }

    @Override
    protected float getAnimateMaxHeight() {
        // Includes both pads, so it matches the height of getFitRect.
        return (Math.abs(getFitRect().bottom-getFitRect().top));
    }

    @Override
    public RectF getFitRect() {
        return new RectF(center.x- getAnimateMaxWidth()/2,
                center.y-animRect.height()/2-topPad,
                center.x+getAnimateMaxWidth()/2,
                center.y+animRect.height()/2+bottomPad);
    }

    @Override
    public int getTotalFrame() {
        return 240;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long localTime = getNewVersionLocalTime();
        boolean properTime = true;

        if (localTime < 400){
            float t = localTime*1.f/400;
            t = easeInOutCubic(t);
            // At t = 1 diagonal = width/(2√2) = 2r, so bottomRight reaches (cx+r, cy+r) and the
            // strokes form a full X over a 2r square centred on center.
            float diagonal = animRect.width()/2*t/1.4142f;
            float r = animRect.width()/2/2/1.4142f;
            topLeft.set(center.x-r, center.y-r);
            topRight.set(center.x+r, center.y-r);
            bottomRight.set(topLeft.x + diagonal, topLeft.y + diagonal);
            bottomLeft.set(topRight.x - diagonal, topRight.y + diagonal);
        }else if (localTime < 800){
            float t = (localTime - 400)*1.f/400;
            t = easeInOutCubic(t);
            // The angle eases from 45° to 4.5° (π/4·0.1) while the half-length stays at width/4;
            // at t = 0, s = h = r, which continues where the previous phase ended.
            float angle = (float) (Math.PI/4 - t*Math.PI/4*0.9f);
            float s = (float) (animRect.width()/2/2*Math.cos(angle));
            float h = (float) (animRect.width()/2/2*Math.sin(angle));

            topLeft.set(center.x-s, center.y-h);
            bottomRight.set(center.x+s, center.y+h);
            topRight.set(center.x+s, center.y-h);
            bottomLeft.set(center.x-s, center.y+h);

            // Clearing the snapshot here lets the next pass through 800–1100 ms take a fresh one.
            if (savedTopLeft.x > 0){
                savedTopLeft.set(-1, -1);
            }
        }else if (localTime < 1100){
            float t = (localTime - 800)*1.f/300;
            t = easeInOutCubic(t);

            // The first frame of this phase stores the endpoints left by the previous frame, so
            // the interpolation starts where the flattened X ended.
            if (savedTopLeft.x<0){
                savedTopLeft.set(topLeft.x, topLeft.y);
                savedBottomRight.set(bottomRight.x, bottomRight.y);
                savedTopRight.set(topRight.x, topRight.y);
                savedBottomLeft.set(bottomLeft.x, bottomLeft.y);
            }

            // topLeft–bottomRight ends as a horizontal line at rightY and topRight–bottomLeft as
            // one at leftY, each a quarter of the height inside animRect.
            float rightY = animRect.bottom - animRect.height()/4;
            float leftY = animRect.top + animRect.height()/4;

            topLeft.set(savedTopLeft.x + (t)*(animRect.left-savedTopLeft.x),
                    savedTopLeft.y + t*(rightY - savedTopLeft.y));
            bottomRight.set(savedBottomRight.x + (t)*(animRect.right-savedBottomRight.x),
                    savedBottomRight.y + t*(rightY - savedBottomRight.y));
            topRight.set(savedTopRight.x + (t)*(animRect.right-savedTopRight.x),
                    savedTopRight.y + t*(leftY - savedTopRight.y));
            bottomLeft.set(savedBottomLeft.x + (t)*(animRect.left-savedBottomLeft.x),
                    savedBottomLeft.y + t*(leftY - savedBottomLeft.y));
        }else if (localTime < 1400){
            float t = (localTime - 1100)*1.f/300;
            t = easeInOutCubic(t);

            float diff = animRect.height()/4;
            // The two horizontal strokes move from a quarter height inside animRect out to
            // bottomPad below it and topPad above it.
            topLeft.set(animRect.left, animRect.bottom-diff + (bottomPad+diff)*t);
            bottomRight.set(animRect.right, animRect.bottom-diff + (bottomPad+diff)*t);
            topRight.set(animRect.right, animRect.top+diff - (topPad+diff)*t);
            bottomLeft.set(animRect.left, animRect.top+diff - (topPad+diff)*t);

        }else if (localTime >= 2000){
            // t falls to 0 as localTime reaches durationMs over maxEndTime/speed ms; it is clamped
            // after easing because the ratio is above 1 before that window and negative after
            // durationMs.
            float t = (durationMs - localTime)*1.f/(maxEndTime/speed);
            t = easeInOutCubic(t);

            if(t < 0){
                t = 0;
            }else if (t > 1){
                t = 1;
            }

            // A half-length of width/6·t gives a stroke width/3 long at t = 1, the same length the
            // 1400–2000 ms phase ends with.
            float width = animRect.width()/6*t;
            topLeft.set(center.x-width, animRect.bottom + bottomPad);
            bottomRight.set(center.x+width, animRect.bottom + bottomPad);
            topRight.set(center.x+width, animRect.top - topPad);
            bottomLeft.set(center.x-width, animRect.top - topPad);

            // Remaps time so the characters run their timeline backwards at speed times: at
            // localTime = durationMs the character clock reads startDelay. jitteredStart replaces
            // startTimes so the characters vanish in a scattered order.
            localTime = (long) ((durationMs - localTime)*speed + ScatterLine.startDelay);
            properTime = false;
        }else{
            float t = (localTime - 1400)*1.f/600;
            t = easeInOutCubic(t);

            // Each end moves inward by width/3, leaving a stroke width/3 long centred over the
            // text.
            float width = animRect.width()/3*t;
            topLeft.set(animRect.left + width, animRect.bottom + bottomPad);
            bottomRight.set(animRect.right - width, animRect.bottom + bottomPad);
            topRight.set(animRect.right - width, animRect.top - topPad);
            bottomLeft.set(animRect.left + width, animRect.top - topPad);

        }

        drawLineStyled(canvas, topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, 0);
        drawLineStyled(canvas, topRight.x, topRight.y, bottomLeft.x, bottomLeft.y, 0);

        int color = textStyles[0].fillPaint.getColor();
        // The channels are split out so each character can scale its alpha and rgb together by its
        // own progress.
        int r = (color&0xff0000)>>16, g = (color&0xff00)>>8, b = color&0xff;

        for (ScatterLine line: lines) {
            for (int i = 0; i < line.text.length(); i++) {
                // A character whose start has not arrived (t < 0) is not drawn at all.
                float t = (localTime - (properTime ?
                        line.startTimes[i] : line.jitteredStart[i]))*1.f/ScatterLine.fadeDuration;
                if (t < 0){
                    continue;
                }
                if (t > 1){
                    t = 1;
                }

                t = easeInOutCubic(t);

                // Alpha and rgb are both multiplied by t, so a white character halfway through its
                // fade is drawn grey at half alpha.
                textStyles[0].fillPaint.setColor(Color.argb((int)(t*255), (int)(t*r), (int)(t*g), (int)(t*b)));
                drawTextItem(canvas, String.valueOf(line.text.charAt(i)), line.charLeftX[i], line.baseline, textStyles[0]);
            }
        }
        // Restoring the colour makes the next frame read the base colour, not the last character's
        // faded one.
        textStyles[0].fillPaint.setColor(color);


    }


    public static class ScatterLine extends LineInfo{
        /**
         * Added to every character's fade start, so no character appears before 1300 ms.
         */
        public static long startDelay = 1300;
        public static long fadeDuration = 200;
        /**
         * These initializers run after super(...) returns, so LineInfo has already set text and
         * each array has one slot per character.
         */
        public long[] startTimes = new long[text.length()];
        public long[] jitteredStart = new long[text.length()];
        long endTime;

        public ScatterLine(Layout layout, int lineNum, PointF textOrigin, float maxDis, float centerX, float centerY) {
            super(layout, lineNum, textOrigin);
            float y = (lineTop+nextLineTop)/2;
            for (int i = 0; i < text.length(); i++) {
                float x = charLeftX[i]+charWidths[i]/2;
                // A character at the centre starts at 1300 ms; one at a squared distance of
                // maxDis/2 starts at 1300 + 250 = 1550 ms.
                startTimes[i] = (long) (Math.abs((centerX-x)*(centerX-x)+(centerY-y)*(centerY-y))/maxDis*500+ startDelay);
                // Kept relative to startDelay, so a corner character gives 500 + 200 = 700.
                long endTime = startTimes[i] + fadeDuration- startDelay;

                if (this.endTime < endTime){
                    this.endTime = endTime;
                }

                // Offset by a random value in [-450, 450) ms from startTimes; used only in the
                // reverse phase.
                jitteredStart[i] = (long) (startTimes[i] + (Math.random()-0.5)*900);
            }
        }
    }
}
