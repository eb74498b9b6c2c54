/*
 * Draws an animated name plate: a red box that widens from the left, a white bar that grows and
 * slides under it, a title that slides in as its letter spacing closes to zero, and a red subtitle
 * that slides in inside the bar. onDraw sets origin and a -5 degree vertical skew about center,
 * then calls the four draw methods in order. That order matters because drawFrame fills textBox
 * and frameRect and drawUnderline fills underlineRect, and each later method clips to one of
 * these. textWidth, measured in refreshTextStyles, drives the box width, the underline width and
 * the fit rectangle.
 */
package prilaren.com.pack.animtext.pack1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTFullNicholasTextView extends AnimateTextView {
    static private final int zFrames[] = {0, 90};
    static private final int scaleFrames[] = {0, 90};
    static private final int moveFrames[] = {6, 96};

    static private final int textFrames[] = {6, 96};

    static private final int subFrames[] = {12, 102};



    // 标题方框的高度
    private float  boxHeight;

    // 根据文本内容计算得出的宽度
    private float textWidth = 180f;
    private float nameWidth = 180f;

    private  KeyframeTrack widthTrack = new KeyframeTrack();
    private  KeyframeTrack scaleTrack = new KeyframeTrack();
    private  KeyframeTrack offsetTrack = new KeyframeTrack();

    private  KeyframeTrack textXTrack = new KeyframeTrack();
    private  KeyframeTrack textXTrack2 = new KeyframeTrack();
    private  KeyframeTrack subtitleTrack = new KeyframeTrack();

    /**
     * Reused each frame; setSkew resets it, so no skew builds up across frames.
     */
    private  Matrix skewMatrix = new Matrix();

    public HTFullNicholasTextView(Context context) {
        super(context);
        init();
    }

    public HTFullNicholasTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    private void drawFrame(Canvas canvas) {
        canvas.save();

        // The title line span with 20 of line spacing, plus 56 of vertical padding.
        float maxTextHeight = measureLinesSpan(splitLines(textStyles[0].text, '\n'), 20f, textStyles[0].fillPaint, true);
        boxHeight = maxTextHeight + 56f;

        float w = widthTrack.valueAt(currentFrame);
        // Grows rightward from origin.x and is centered vertically on origin.y.
        textBox.set(origin.x, origin.y - boxHeight / 2f, origin.x + w, origin.y + boxHeight / 2f);

        // label 轮廓
        frameRect.set(textBox.left, textBox.top, textBox.right, textBox.bottom + 50);
        drawRectIn(canvas, frameRect, 0);

        canvas.restore();
    }

    private RectF textBox = new RectF();

    private RectF frameRect = new RectF();

    private PointF origin = new PointF();


    private void drawTitle(Canvas canvas) {
        canvas.save();

        // Clipping to the growing box hides the title until the box has widened past it.
        canvas.clipRect(textBox);

        // Offset from -225 to 0 over frames 6 to 96, plus a fixed left padding of 40.
        float dx = textXTrack2.valueAt(currentFrame);
        // Letter spacing eases from -0.8 to 0 over frames 0 to 90.
        textStyles[0].setLetterSpacing(textXTrack.valueAt(currentFrame));

        drawItemLines(canvas,textStyles[0], '\n', origin.x + dx + 40f, textBox.centerY(), 20f);


        canvas.restore();
    }


    /**
     * 画底部装饰条
     */
    private void drawUnderline(Canvas canvas) {
        canvas.save();
        canvas.clipRect(frameRect);


        float scaleValue = scaleTrack.valueAt(currentFrame);
        // Width scales from 0 to textWidth over frames 6 to 96 while the center offset eases from
        // 307 to 0, so the bar grows as it slides left into place.
        float w = textWidth * scaleValue;

        float offsetValue = offsetTrack.valueAt(currentFrame);
        // Occupies the 50-tall band at the bottom of frameRect.
        underlineRect.set(
                frameRect.centerX() + offsetValue - w / 2f,
                frameRect.bottom - 50,
                frameRect.centerX() + offsetValue + w / 2f,
                frameRect.bottom);
        drawRectIn(canvas, underlineRect, 1);

        canvas.restore();
    }

    private RectF underlineRect = new RectF();

    private void drawSubtitle(Canvas canvas) {
        canvas.save();


        // Uses the rectangle drawUnderline set on this frame, so the subtitle shows only inside
        // the white bar.
        canvas.clipRect(underlineRect);


        float dx = subtitleTrack.valueAt(currentFrame);

        // Spacing is zeroed first so lineWidth is the natural width; the animated spacing is
        // applied only after measuring.
        textStyles[1].fillPaint.setLetterSpacing(0f);
        float lineWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), textStyles[1].fillPaint);
        textStyles[1].setLetterSpacing(textXTrack.valueAt(currentFrame));

        // origin.x + textWidth / 2 - lineWidth / 2 centers the unspaced line under the box, and dx
        // eases from -269 to 0 over frames 12 to 102.
        drawItemLinesSpaced(canvas,textStyles[1], '\n', origin.x + textWidth /2f + dx - lineWidth/2, underlineRect.centerY(), null);


        canvas.restore();
    }


    private void init() {
        initStyles();

        initTracks();
        reverse = true;
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[2];
        shapeStyles[0] = new ShapeStyle(Color.RED);
        shapeStyles[1] = new ShapeStyle(Color.WHITE);

        textStyles = new TextStyle[2];

        textStyles[0] = new TextStyle(60f);
        textStyles[1] = new TextStyle(35f);

        textStyles[0].text = "Nicholas Show";
        textStyles[1].text = "cosmetologist";

        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[1].setTextAlign(Paint.Align.LEFT);

        textStyles[1].fillPaint.setColor(Color.RED);


    }

    private void initTracks() {
        // The 180 end width is a default; refreshTextStyles replaces it with the measured
        // textWidth.
        widthTrack.addKeyframe(scaleFrames[0], scaleFrames[1], 0f, 100f * 1.8f, f ->  easeInOutQuart(f));

        scaleTrack.addKeyframe(moveFrames[0], moveFrames[1], 0f, 1f, f ->  easeInOutQuart(f));

        offsetTrack.addKeyframe(moveFrames[0], moveFrames[1], 307f, 0f, f ->  easeInOutQuart(f));

        textXTrack.addKeyframe(zFrames[0], zFrames[1], -0.8f, 0f,
                f -> easeInOutQuad(f));

        textXTrack2.addKeyframe(textFrames[0], textFrames[1], -225, 0f,
                f -> easeInOutQuad(f));


        subtitleTrack.addKeyframe(subFrames[0], subFrames[1], -269, 0f,
                f -> easeInOutQuart(f));

    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        Paint noSpacePaint = new Paint(textStyles[0].fillPaint);
        noSpacePaint.setLetterSpacing(0f);
        // The widest title line without letter spacing, plus 40 of left padding and 140 more; a
        // 300-wide title gives 480.
        textWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), noSpacePaint) + 40 + 20 * 7;
        widthTrack.getKeyframe(0).setEndValue(textWidth);

        nameWidth = maxLineWidth(splitLines("Nicholas Show", '\n'), noSpacePaint) + 40 + 20 * 7;

    }

    @Override
    protected float getAnimateMaxHeight() {
        return  Math.abs(getFitRect().bottom - getFitRect().top);
    }

    @Override
    protected float getAnimateMaxWidth() {

        return Math.max(textWidth, nameWidth);
    }

    @Override
    public RectF getFitRect() {
        // tan(-5 degrees) is about -0.0875, so with textWidth 480 the top moves up and the bottom
        // moves down by about 21, covering the skewed rise across the width, plus 20 of margin and
        // the 50-tall underline band.
        float tan = (float) Math.tan(Math.toRadians(-5f));

        return new RectF(center.x - getAnimateMaxWidth() / 2 - 20f,
                center.y - boxHeight / 2 + textWidth * tan / 2 - 20f,
                center.x + getAnimateMaxWidth() / 2 + 20f,
                center.y + boxHeight / 2 + 50 - tan * textWidth / 2 + 20f);
    }



    @Override
    public int getStillFrame() {
        return subFrames[1];
    }

    @Override
    public int getTotalFrame() {
        // The still frame is 102, so the total is 204.
        return getStillFrame() * 2;
    }


    @Override
    protected void onDraw(Canvas canvas) {


        super.onDraw(canvas);

        // Centers the box's full width horizontally in the view, at the vertical center.
        origin.set((getWidth() - textWidth) / 2f, center.y);

        // With a vertical skew about center, points right of center.x move up by about 0.0875 per
        // unit of distance, since the tangent is negative.
        skewMatrix.setSkew(0f, (float) Math.tan(Math.toRadians(-5f)), center.x, center.y);
        canvas.concat(skewMatrix);

        drawFrame(canvas);
        drawTitle(canvas);
        drawUnderline(canvas);
        drawSubtitle(canvas);
    }
}
