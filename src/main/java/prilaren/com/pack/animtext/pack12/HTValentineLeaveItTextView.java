/*
 * Animates a three-line caption that is revealed word by word, beside a thin vertical bar and a
 * picture. refreshTextStyles must run before drawing, because it splits the text and lays out the
 * line rectangles, the bar (iconRect), the picture strip (sweepRect) and the fit box. Each frame,
 * onDraw scales everything about a pivot that starts below center. drawPicture draws the picture,
 * which slides in from the left and later leaves upward out of its clip, and the bar, which grows
 * in height and then shrinks in width. drawLines reveals each line on its own staggered track.
 */
package prilaren.com.pack.animtext.pack12;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTValentineLeaveItTextView extends AnimateTextView {

    //fitRect
    private RectF boxRect = new RectF();

    //text sizes
    private int boxWidth = 0;
    private int boxHeight = 0;
    private RectF line1Rect = new RectF();
    private RectF line2Rect = new RectF();
    private RectF line3Rect = new RectF();
    private float line1Width = 0;
    private float line2Width = 0;
    private float line3Width = 0;
    private float extraHeight = 0;

    private RectF iconRect = new RectF();
    private RectF sweepRect = new RectF();
    /**
     * Height of the bounds of "A" at the 400 px bold shape style. slideTrack2 moves the picture
     * upward in multiples of this.
     */
    private float textBoundsHeight = 0;
    /**
     * Width of the picture strip left of the bar; slideTrack1 moves the picture by up to twice
     * this.
     */
    private float travelWidth = 0;

    //pic sizes
    private RectF drawRect = new RectF();

    //track
    protected KeyframeTrack offsetYTrack = new KeyframeTrack();
    protected KeyframeTrack scaleTrack = new KeyframeTrack();
    protected KeyframeTrack line1Track = new KeyframeTrack();
    protected KeyframeTrack line2Track = new KeyframeTrack();
    protected KeyframeTrack line3Track = new KeyframeTrack();
    protected KeyframeTrack slideTrack1 = new KeyframeTrack();
    protected KeyframeTrack slideTrack2 = new KeyframeTrack();
    protected KeyframeTrack heightTrack = new KeyframeTrack();
    protected KeyframeTrack widthTrack = new KeyframeTrack();

    public HTValentineLeaveItTextView(Context context) {
        super(context);
        init();
    }

    public HTValentineLeaveItTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private static final int[] OFFSET_FRAMES = new int[]{31, 67};
    private static final float[] OFFSET_VALUES = new float[]{1.0f, 0f};
    private static final int[] SCALE_FRAMES = new int[]{31, 103};
    private static final float[] SCALE_VALUES = new float[]{0.88f, 1.0f};

    /**
     * heightTrack uses the first pair (the bar grows 0 to 1) and widthTrack uses the second (it
     * shrinks 1 to 0).
     */
    private static final int[] GROW_FRAMES = new int[]{14, 62, 118, 145};
    private static final float[] GROW_VALUES = new float[]{0.0f, 1.0f, 1.0f, 0f};
    /**
     * The three lines reveal over staggered spans and hide over staggered spans, each running 0 to
     * 1 and then back to 0.
     */
    private static final int[] LINE1_FRAMES = new int[]{0, 74, 107, 155};
    private static final float[] LINE1_VALUES = new float[]{0.0f, 1.0f, 1.0f, 0f};
    private static final int[] LINE2_FRAMES = new int[]{14, 72, 104, 152};
    private static final float[] LINE2_VALUES = new float[]{0.0f, 1.0f, 1.0f, 0f};
    private static final int[] LINE3_FRAMES = new int[]{24, 82, 114, 162};
    private static final float[] LINE3_VALUES = new float[]{0.0f, 1.0f, 1.0f, 0f};
    /**
     * slideTrack1 uses the first pair, sliding in from -1 to 0. slideTrack2 uses the second,
     * rising from 0 to -2.
     */
    private static final int[] SLIDE_FRAMES = new int[]{24, 50, 118, 178};
    private static final float[] SLIDE_VALUES = new float[]{-1.0f, 0f, 0f, -2.0f};

    private void initStyles(){
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#2D8DDF")),
                new ShapeStyle(Color.parseColor("#2D8DDF"))};
        // This style is used only to measure textBoundsHeight; the bar is drawn with
        // shapeStyles[0].
        shapeStyles[1].setTextSize(400.0f);
        shapeStyles[1].setTextAlign(Paint.Align.CENTER);
        shapeStyles[1].setFakeBoldText(true);
        textStyles = new TextStyle[]{new TextStyle(80f)};
        textStyles[0].setTextAlign(Paint.Align.LEFT);
        // Newlines separate lines and only the first three are laid out. drawWords splits each
        // line on spaces.
        textStyles[0].text = "LEAVE IT\nBETTER THAN YOU\nFOUND IT";
        textStyles[0].fillPaint.setColor(Color.WHITE);
        textStyles[0].fillPaint.setFakeBoldText(true);
        textStyles[0].strokePaint.setFakeBoldText(true);
    }

    private void initKeyframes(){
        offsetYTrack.addKeyframe(OFFSET_FRAMES[0], OFFSET_FRAMES[1], OFFSET_VALUES[0], OFFSET_VALUES[1], f -> easeInOutQuart(f));
        scaleTrack.addKeyframe(SCALE_FRAMES[0], SCALE_FRAMES[1], SCALE_VALUES[0], SCALE_VALUES[1], f -> easeInOutCircle(f));
        line1Track.addKeyframe(LINE1_FRAMES[0], LINE1_FRAMES[1], LINE1_VALUES[0], LINE1_VALUES[1], f -> easeInOutCircle(f));
        line1Track.addKeyframe(LINE1_FRAMES[2], LINE1_FRAMES[3], LINE1_VALUES[2], LINE1_VALUES[3], f -> easeInOutQuart(f));
        line2Track.addKeyframe(LINE2_FRAMES[0], LINE2_FRAMES[1], LINE2_VALUES[0], LINE2_VALUES[1], f -> easeInOutCircle(f));
        line2Track.addKeyframe(LINE2_FRAMES[2], LINE2_FRAMES[3], LINE2_VALUES[2], LINE2_VALUES[3], f -> easeInOutQuart(f));
        line3Track.addKeyframe(LINE3_FRAMES[0], LINE3_FRAMES[1], LINE3_VALUES[0], LINE3_VALUES[1], f -> easeInOutCircle(f));
        line3Track.addKeyframe(LINE3_FRAMES[2], LINE3_FRAMES[3], LINE3_VALUES[2], LINE3_VALUES[3], f -> easeInOutQuart(f));
        heightTrack.addKeyframe(GROW_FRAMES[0], GROW_FRAMES[1], GROW_VALUES[0], GROW_VALUES[1], f -> easeInOutExpo(f));
        widthTrack.addKeyframe(GROW_FRAMES[2], GROW_FRAMES[3], GROW_VALUES[2], GROW_VALUES[3], f -> easeInOutQuad(f));
        slideTrack1.addKeyframe(SLIDE_FRAMES[0], SLIDE_FRAMES[1], SLIDE_VALUES[0], SLIDE_VALUES[1], f -> easeInOutCubic(f));
        slideTrack2.addKeyframe(SLIDE_FRAMES[2], SLIDE_FRAMES[3], SLIDE_VALUES[2], SLIDE_VALUES[3], f -> easeInOutExpo(f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // offsetY only moves the scale pivot. At frame 31 (scale 0.88, offset one box height H), a
        // point at center.y maps to center.y + H - 0.88H, which is 0.12H lower, so the block
        // starts shrunk and low and settles by frame 103.
        float offsetY = offsetYTrack.valueAt(currentFrame) * boxRect.height();
        float scale = scaleTrack.valueAt(currentFrame);
        canvas.save();
        canvas.scale(scale, scale, center.x, center.y+offsetY);
        drawPicture(canvas);
        drawLines(canvas);
        canvas.restore();
    }

    public void drawWords(Canvas canvas, TextStyle style, RectF rect, float progress, String str){
        if(style == null){
            return;
        }
        // words appear one by one; the current word rises into place from below
        String[] lines = str.split(" ");
        // This is the index of the word currently rising. Every word before it is drawn at rest,
        // and none after it are drawn. When progress is 1, the index equals the word count, so all
        // words rest.
        int lineIndex = (int) (lines.length * progress);
        Paint bgPaint = style.fillPaint;
        float startX = rect.left;
        float startY = rect.bottom;
        for(int k=0;k<lines.length;k++){
            String line = lines[k];
            if(k <= lineIndex){
                if(k < lineIndex){
                    drawTextItem(canvas, line + " ", startX, startY, style);
                }else{
                    // Local progress of the rising word. For 3 words at progress 0.5, the index is
                    // 1, and offset = (0.5 - 1/3) * 3 = 0.5, so the word sits half of 1.1 *
                    // (height + 35) below its baseline. At 0 it starts below the 35 px margin that
                    // drawLines clips to.
                    float offset = (progress-lineIndex/(float)lines.length) * lines.length;
                    offset = (1.0f-offset) * ((rect.height()+35.0f) * 1.1f);
                    drawTextItem(canvas, line + " ", startX, startY+offset, style);
                }
                // x advances only past drawn words, so each word follows the previous one on the
                // baseline at rect.bottom.
                startX += bgPaint.measureText(line+" ");
            }
        }
    }

    public void drawPicture(Canvas canvas){
        float sy = heightTrack.valueAt(currentFrame) * iconRect.height();
        float sx = widthTrack.valueAt(currentFrame) * iconRect.width();
        // When slideTrack1 is -1, the offset is -400, so the 400 px picture spans from 600 to 200
        // px left of the strip center. That lies wholly left of the clip's left edge, which is 200
        // px left of that center.
        float offsetX = slideTrack1.valueAt(currentFrame) * travelWidth * 2.0f;
        // The exit raises the picture by up to twice textBoundsHeight.
        float offsetY = slideTrack2.valueAt(currentFrame) * textBoundsHeight;

        if(hasPic(0)){
            float left = sweepRect.centerX() + offsetX - 200.0f;
            // The picture is a 400 px square whose bottom rests on the strip bottom and which is
            // centered on the strip.
            float top = sweepRect.bottom + offsetY - 400.0f;
            drawRect.set(left, top, left+400.0f, top+400.0f);

            canvas.save();
            // The clip's top is 1.5 textBoundsHeight above the strip bottom. At slideTrack2's -2,
            // the picture's bottom is 2 textBoundsHeight up, so it is fully clipped. The bottom
            // edge hides anything below the strip.
            canvas.clipRect(sweepRect.centerX()-sweepRect.width(), sweepRect.centerY()-sweepRect.height(), center.x+boxWidth/2.0f, sweepRect.bottom);
            canvas.drawBitmap(picBitmaps[0], picRects[0], drawRect, null);
            canvas.restore();
        }

        // The bar is drawn only once both sizes exceed 1 px. It is centered on iconRect, so it
        // grows from its middle and thins toward its center line.
        if(sy > 1.0f && sx > 1.0f){
            float left = iconRect.centerX() - sx / 2.0f;
            float top = iconRect.centerY() - sy / 2.0f;
            float right = iconRect.centerX() + sx / 2.0f;
            float bottom = iconRect.centerY() + sy / 2.0f;
            drawRectStyled(canvas, left, top, right, bottom, 0);
        }
    }

    public void drawLines(Canvas canvas){
        float line1Progress = line1Track.valueAt(currentFrame);
        float line2Progress = line2Track.valueAt(currentFrame);
        float line3Progress = line3Track.valueAt(currentFrame);
        if(line1Progress > 0.0f){
            canvas.save();
            // The clip extends 35 px above and below the line, so a rising word shows only once it
            // is near its baseline.
            canvas.clipRect(line1Rect.left, line1Rect.top - 35, line1Rect.right, line1Rect.bottom + 35);
            drawWords(canvas, textStyles[0], line1Rect, line1Progress, lines[0]);
            canvas.restore();
        }
        // The second and third lines are skipped when the text has fewer lines, because their
        // rects are set only in that case.
        if(line2Progress > 0.0f && lines.length >= 2){
            canvas.save();
            canvas.clipRect(line2Rect.left, line2Rect.top - 35, line2Rect.right, line2Rect.bottom + 35);
            drawWords(canvas, textStyles[0], line2Rect, line2Progress, lines[1]);
            canvas.restore();
        }
        if(line3Progress > 0.0f && lines.length >= 3){
            canvas.save();
            canvas.clipRect(line3Rect.left, line3Rect.top - 35, line3Rect.right, line3Rect.bottom + 35);
            drawWords(canvas, textStyles[0], line3Rect, line3Progress, lines[2]);
            canvas.restore();
        }
    }

    private String lines[];
    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        boxWidth = getWidth();
        boxHeight = getHeight();

        lines = splitLines(textStyles[0].text, '\n');

        Paint paint = new Paint();
        paint.set(textStyles[0].fillPaint);
        line1Width = paint.measureText(lines[0]);
        if(lines.length < 2){
            line2Width = 0f;
        }else{
            line2Width = paint.measureText(lines[1]);
        }
        if(lines.length < 3){
            line3Width = 0f;
        }else{
            line3Width = paint.measureText(lines[2]);
        }
        // Height of a single line. Line rects are this tall and are spaced 35 px apart.
        float lineHeight = measureMultiLine("A", '\n', 35.0f, paint, true);
        paint.set(shapeStyles[1]);
        Rect rect = new Rect();
        paint.getTextBounds("A", 0, 1, rect);
        textBoundsHeight = Math.abs(rect.height());

        travelWidth = 200.0f;
        float maxWidth = Math.max(line1Width, Math.max(line2Width, line3Width));
        // From the left, the layout is a 200 px picture strip, a 70 px gap, the 12 px bar, another
        // 70 px gap, then the widest line.
        float width = travelWidth + maxWidth + 70.0f*2 + 12.0f;
        float height = measureLinesSpan(lines, 35.0f, textStyles[0].fillPaint, true);

        // Lines share a left edge placed so that the widest line ends at the layout's right edge.
        // With maxWidth 500 and width 852, lines start 352 px right of the layout's left edge.
        float text1Left = center.x + width / 2 - maxWidth;
        float text1Right = text1Left + line1Width;
        float text1Top = center.y - height / 2.0f;
        float text1Bottom = text1Top + lineHeight;
        line1Rect.set(text1Left, text1Top, text1Right, text1Bottom);

        if(lines.length >= 2){
            float top = text1Bottom + 35.0f;
            float right = text1Left + line2Width;
            float bottom = top + lineHeight;
            line2Rect.set(text1Left, top, right, bottom);
        }

        if(lines.length >= 3){
            float top = line2Rect.bottom + 35.0f;
            float right = text1Left + line3Width;
            float bottom = top + lineHeight;
            line3Rect.set(text1Left, top, right, bottom);
        }

        // The strip is travelWidth wide at the layout's left edge. It starts at the first line's
        // top and is one textBoundsHeight tall.
        float sweepLeft = center.x - width / 2;
        float sweepRight = sweepLeft + travelWidth;
        float sweepTop = line1Rect.top;
        float sweepBottom = sweepTop + textBoundsHeight;
        sweepRect.set(sweepLeft, sweepTop, sweepRight, sweepBottom);

        // The bar is 12 px wide and ends 70 px left of the text. It spans the full text block
        // height from the first line's top.
        float iconLeft = line1Rect.left - 70 - 12.0f;
        float iconRight = line1Rect.left - 70;
        float iconTop = line1Rect.top;
        float iconBottom = line1Rect.top + height;
        iconRect.set(iconLeft, iconTop, iconRight, iconBottom);

        float offsetW = 0.0f;
        float left = center.x - (width + offsetW) / 2;
        // The height is at least 400 px, the picture's size, so a short caption still leaves room
        // for the picture.
        float top = center.y - Math.max(height, 400.0f) / 2;
        float right = center.x + (width + offsetW) / 2;
        float bottom = center.y + Math.max(height, 400.0f) / 2;
        boxRect.set(left-(right-left)*0.1f, top, right+(right-left)*0.1f, bottom);
    }

    @Override
    public int getStillFrame() {
        // Frame 103 is when the scale track reaches 1.0 and every line is fully revealed.
        return 103;
    }

    @Override
    public int getTotalFrame() {
        // Frame 178 is when the picture's upward exit ends, which is the latest keyframe.
        return 178;
    }

    @Override
    public RectF getFitRect() {
        return boxRect;
    }

    public void init(){
        // Tracks and styles are created before the bitmaps load. Layout waits for
        // refreshTextStyles.
        initKeyframes();
        initStyles();
        loadPicBitmaps();
    }

    @Override
    protected float getAnimateMaxWidth(){
        return boxRect.width();
    }

    @Override
    protected float getAnimateMaxHeight(){
        return boxRect.height();
    }
}
