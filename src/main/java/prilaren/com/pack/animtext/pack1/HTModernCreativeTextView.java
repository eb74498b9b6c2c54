/*
 * Plays a 205-frame card. An outlined teal box drops in with a wobble and shows a title clipped to
 * its inside. A faded single-line shadow subtitle sits outside the box, and a two-line subtitle
 * slides out from behind the box's right edge. refreshTextStyles measures the texts and computes
 * boxRect and fitRect, which the draw and size methods read. onDraw calls drawBox before drawText
 * because drawBox sets clipRect, which every text clip uses.
 */
package prilaren.com.pack.animtext.pack1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTModernCreativeTextView extends AnimateTextView {
    /**
     * Frames 40..84 drive the vertical drop: −1800 to −178, then bouncing through −554, −132 and
     * −238 to 0. Entries 6 and 7 drive the exit scale of 0→2 over frames 115..205.
     */
    private static final int[] boxFrames =      {40, 60, 66, 72, 78, 84, 115, 205};
    private static final float[] boxValues =    {-1800, -178, -554, -132, - 238, 0, 0, 2};
    /**
     * These frames and values drive rotationTrack, in degrees: 17 to −13, −13 to 5, then 5 to 0.
     */
    private static final int[] scaleFrames =    {60, 66, 72, 78, 78, 84};
    private static final float[] scaleValues =  {17, -13, -13, 5, 5, 0};
    /**
     * These feed subtitleOffsetTrack, moving the shadow text from 120 px below to 0 over frames
     * 0..50.
     */
    private static final int[] alphaFrames =    {0, 50};
    private static final float[] alphaValues =  {120, 0};
    /**
     * These feed subtitleAlphaTrack, a 0..1 fraction that is scaled to 255 when drawn.
     */
    private static final int[] slideFrames =    {0, 50};
    private static final float[] slideValues =  {0, 1};
    /**
     * These feed slideTrack, taking the subtitle slide from −1 to 0 over frames 74..114.
     */
    private static final int[] titleFrames =    {74, 114};
    private static final float[] titleValues =  {-1, 0};

    /**
     * Set only in refreshTextStyles; the size getters return it.
     */
    private RectF fitRect = new RectF();
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    /**
     * The box inside, inset 15 px, which is the inner edge of the 30 px stroke.
     */
    private RectF clipRect = new RectF();
    private float contentHeight = 0;
    private float contentWidth = 0;
    private float titleHeight = 0;
    private float titleWidth = 0;
    private float subtitleHeight = 0;
    private float subtitleWidth = 0;
    private float subtitleFlatWidth = 0;
    private float subtitleFlatHeight = 0;

    /**
     * The box's resting position; the drop and exit offsets are added when drawing.
     */
    private RectF boxRect = new RectF();

    protected KeyframeTrack scaleTrack = new KeyframeTrack();
    protected KeyframeTrack offsetYTrack = new KeyframeTrack();
    protected KeyframeTrack rotationTrack = new KeyframeTrack();
    protected KeyframeTrack subtitleOffsetTrack = new KeyframeTrack();
    protected KeyframeTrack subtitleAlphaTrack = new KeyframeTrack();
    protected KeyframeTrack slideTrack = new KeyframeTrack();

    public HTModernCreativeTextView(Context context) {
        super(context);
        init();
    }

    public HTModernCreativeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initStyles() {
        this.shapeStyles = new ShapeStyle[] {
                new ShapeStyle(Color.parseColor("#03dbbc")),
        };
        this.shapeStyles[0].setStyle(Paint.Style.STROKE);
        // A stroke is centred on the rectangle's edge, so half of it, 15 px, falls inside the box.
        // That is why clipRect is inset by 15.
        this.shapeStyles[0].setStrokeWidth(30f);

        this.textStyles = new TextStyle[] {
                new TextStyle(200),
                new TextStyle(90),
                new TextStyle(90),
        };

        this.textStyles[0].setTextAlign(Paint.Align.CENTER);
        this.textStyles[0].text = "MODERN";
        this.textStyles[0].fillPaint.setColor(Color.parseColor("#FFFFFF"));

        this.textStyles[1].setTextAlign(Paint.Align.LEFT);
        this.textStyles[1].text = "DESIGN\nCREATIVE";
        this.textStyles[1].fillPaint.setColor(Color.parseColor("#03dbbc"));

        this.textStyles[2].setTextAlign(Paint.Align.CENTER);
        // refreshTextStyles replaces this with the subtitle joined onto one line.
        this.textStyles[2].text = "DESIGN\nCREATIVE";
    }

    private void setupAnimators() {
        BezierEasing easing = new BezierEasing(0.39f, 0.03f, 0.0f, 0.88f, false);
        BezierEasing easing2 = new BezierEasing(0.32f, 0.04f, 0.28f, 1.0f, false);

        // Used in drawBox as a multiple of the box width to push it right, for example 0.5 moves
        // it half a width.
        scaleTrack.addKeyframe(boxFrames[6], boxFrames[7], boxValues[6], boxValues[7], easing);

        offsetYTrack.addKeyframe(boxFrames[0], boxFrames[1], boxValues[0], boxValues[1], easing);
        offsetYTrack.addKeyframe(boxFrames[1], boxFrames[2], boxValues[1], boxValues[2], easing);
        offsetYTrack.addKeyframe(boxFrames[2], boxFrames[3], boxValues[2], boxValues[3], easing);
        offsetYTrack.addKeyframe(boxFrames[3], boxFrames[4], boxValues[3], boxValues[4], easing);
        offsetYTrack.addKeyframe(boxFrames[4], boxFrames[5], boxValues[4], boxValues[5], easing);

        // No easing is given for the rotation keyframes.
        rotationTrack.addKeyframe(scaleFrames[0], scaleFrames[1], scaleValues[0], scaleValues[1]);
        rotationTrack.addKeyframe(scaleFrames[2], scaleFrames[3], scaleValues[2], scaleValues[3]);
        rotationTrack.addKeyframe(scaleFrames[4], scaleFrames[5], scaleValues[4], scaleValues[5]);
        subtitleOffsetTrack.addKeyframe(alphaFrames[0], alphaFrames[1], alphaValues[0], alphaValues[1], easing);
        subtitleAlphaTrack.addKeyframe(slideFrames[0], slideFrames[1], slideValues[0], slideValues[1], easing);

        slideTrack.addKeyframe(titleFrames[0], titleFrames[1], titleValues[0], titleValues[1], easing2);
    }

    public void drawBox(Canvas canvas) {
        // Before frame 40 nothing is drawn and clipRect is emptied, so the title, which it clips,
        // stays hidden whatever frame was drawn before.
        if (currentFrame < boxFrames[0]) {
            clipRect.setEmpty();
            return;
        }
        float s = scaleTrack.valueAt(currentFrame);
        float ty = offsetYTrack.valueAt(currentFrame);
        float rotation = rotationTrack.valueAt(currentFrame);

        // The box is drawn and clipRect updated only while s is below 2.
        if (s < 2) {
            float offsetX = s * boxRect.width();

            canvas.save();
            // rotate around the box center
            canvas.rotate(rotation, boxRect.centerX() + offsetX, boxRect.centerY() + ty);

            // The inside is set in unrotated coordinates, 15 px in from each side of the moved
            // box.
            clipRect.set(boxRect.left + offsetX + 15, boxRect.top + ty + 15, boxRect.right + offsetX - 15, boxRect.bottom + ty - 15);
            drawRectStyled(canvas, boxRect.left + offsetX, boxRect.top + ty, boxRect.right + offsetX, boxRect.bottom + ty, 0);
            canvas.restore();
        }

    }

    public void drawText(Canvas canvas) {
        // The shadow text is drawn only until frame 84, when the box settles.
        if (currentFrame <= boxFrames[5]) {
            // 绘制阴影Text
            float subtitleOffset = subtitleOffsetTrack.valueAt(currentFrame);
            float subtitleAlpha = subtitleAlphaTrack.valueAt(currentFrame);
            canvas.save();
            // DIFFERENCE keeps the shadow outside the box interior. Before frame 40 clipRect is
            // empty, so nothing is cut away.
            canvas.clipRect(clipRect, Region.Op.DIFFERENCE);
            // Copies the subtitle paint so the size matches, then recolours it with the title
            // colour; the alpha comes after the colour, which would otherwise reset it.
            textStyles[2].fillPaint.set(textStyles[1].fillPaint);
            textStyles[2].setTextAlign(Paint.Align.CENTER);
            textStyles[2].fillPaint.setColor(textStyles[0].fillPaint.getColor());
            // subtitleAlpha is a 0..1 fraction, so multiplying by 255 gives a paint alpha.
            textStyles[2].setAlpha((int) (subtitleAlpha * 255f));
            drawItemLines(canvas, textStyles[2], '\n', boxRect.centerX(), center.y + subtitleOffset, 45f);
            canvas.restore();
        }

        canvas.save();
        canvas.clipRect(clipRect);

        // title
        drawItemLines(canvas, textStyles[0], '\n', boxRect.centerX(), boxRect.centerY(), 45f);

        canvas.restore();

        if (currentFrame >= titleFrames[0]) {
            // subtitle
            float slideFraction = slideTrack.valueAt(currentFrame);
            // slideX runs from −(subtitleWidth + 60) to 0. At frame 74 the right edge is at
            // boxRect.right − 15, fully left of the clip, which starts at boxRect.right + 15 when
            // the box is at rest.
            float slideX = slideFraction * (subtitleWidth + 60);

            canvas.save();
            // The clip's left edge follows the box, so when the box moves right after frame 115 it
            // covers the subtitle progressively.
            canvas.clipRect(clipRect.right + 30, center.y - subtitleHeight,
                    boxRect.right + subtitleWidth + 90, center.y + subtitleHeight);

            drawItemLines(canvas, textStyles[1], '\n', boxRect.right + 45 + slideX, center.y, 45f);

            canvas.restore();
        }
    }

    @Override
    protected void refreshTextStyles() {
        // boxRect, fitRect and every measured size are set only here, so drawing depends on this
        // having run.
        super.refreshTextStyles();
        measuredWidth = getWidth();
        measuredHeight = getHeight();

        Paint measurePaint = new Paint();
        // title width/height
        measurePaint.set(textStyles[0].fillPaint);
        titleWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), measurePaint);
        titleHeight = measureMultiLine(textStyles[0].text, '\n', 45, measurePaint, true);
        // subtitle width/height
        measurePaint.set(textStyles[1].fillPaint);
        subtitleWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), measurePaint);
        subtitleHeight = measureMultiLine(textStyles[1].text, '\n', 45, measurePaint, true);
        // one line subtitle for shadow text
        measurePaint.set(textStyles[1].fillPaint);
        // Joins the subtitle onto one line for the shadow copy in textStyles[2].
        textStyles[2].text = textStyles[1].text.replace('\n', ' ');
        subtitleFlatWidth = maxLineWidth(splitLines(textStyles[2].text, '\n'), measurePaint);
        subtitleFlatHeight = measureMultiLine(textStyles[2].text, '\n', 45, measurePaint, true);

        // The width is the subtitle column plus 90, plus the box content: the title plus 160, or
        // the flat subtitle if that is wider.
        contentWidth = subtitleWidth + 90 + Math.max(titleWidth + 160, subtitleFlatWidth);
        contentHeight = Math.max(titleHeight + 160, subtitleFlatHeight) + 60;

        //定义颜色绘制上下左右四条直线的将来坐标框
        float boxL = center.x - contentWidth / 2 + 15.0f, boxT = center.y - contentHeight / 2 + 15.0f,
                boxR = center.x + contentWidth / 2 - subtitleWidth - 45, boxB = center.y + contentHeight / 2 - 15.0f;
        // The box width comes out as max(titleWidth + 160, subtitleFlatWidth) + 30, leaving room
        // on the right for the subtitle and a 45 px gap.
        boxRect.set(boxL, boxT, boxR, boxB);

        // Uses the taller of the content and the subtitle block so that neither is cut off.
        fitRect.set(
                center.x - contentWidth / 2, center.y - Math.max(contentHeight, subtitleHeight) / 2,
                center.x + contentWidth / 2, center.y + Math.max(contentHeight, subtitleHeight) / 2);
    }

    public void init() {
        setupAnimators();
        initStyles();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return fitRect.height();
    }

    @Override
    protected float getAnimateMaxWidth() {
        return fitRect.width();
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    @Override
    public int getStillFrame() {
        // Frame 114 is where the subtitle slide ends, one frame before the box exit starts.
        return 114;
    }

    @Override
    public int getTotalFrame() {
        // The last frame matches the end of the exit scale track at 205.
        return 205;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBox(canvas);
        drawText(canvas);
    }
}
