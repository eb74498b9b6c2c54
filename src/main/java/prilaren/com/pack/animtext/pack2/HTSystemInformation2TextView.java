/*
 * Draws an animated title card. A grey line and a red trail grow along a bent path from a pulsing
 * dot in the lower left. A title is typed in while it slides into place, and body text appears
 * word by word to the right of the path. refreshTextStyles measures both text styles and lays out
 * the title and body rectangles, the anchor, the path and the fit rectangle. onDraw then samples
 * the keyframe tracks at currentFrame and feeds the values to the two drawing passes, which
 * reconfigure the shared shape and text styles on every frame.
 */
package prilaren.com.pack.animtext.pack2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTSystemInformation2TextView extends AnimateTextView {

    private static final int[] titleFrames = {0, 60};
    private static final float[] titleValues = {0f, 1f};
    /**
     * Holds two ranges in one array: indices 0–1 drive the trail's start point and indices 2–3
     * drive its end point, so the end leads the start by 10 frames.
     */
    private static final int[] boxFrames = {10, 70, 0, 60};
    private static final float[] boxValues = {0f, 1f, 0f, 1f};
    private static final int[] textFadeFrames = {48, 108};
    private static final float[] textFadeValues = {0f, 1f};
    private static final int[] lineFrames = {48, 92};
    /**
     * The title's horizontal offset, as a fraction of its width: it starts 20% of the title width
     * to the left and settles at 0.
     */
    private static final float[] lineValues = {-0.2f, 0f};
    private static final int[] cursorFrames = {84, 144};
    private static final float[] cursorValues = {0f, 1f};
    private static final int[] pulseFrames = {0, 60};
    private static final float[] pulseValues = {0f, 1f};
    private static final int[] ringFrames = {60, 90};
    private static final float[] ringValues = {0f, 1f};

    private RectF fitRect = new RectF();
    private int viewWidth;
    private int viewHeight;
    private float titleHeight;
    private float titleWidth;
    private float bodyHeight;
    private float bodyWidth;
    private RectF titleRect;
    private RectF bodyRect;
    /**
     * Fraction of the path length at which the red trail's start point stops, so that a tail of
     * fixed length stays visible once the animation settles.
     */
    private float pathScale;
    private float pathLength;
    private PathMeasure pathMeasure;
    private Path trailPath;
    private CornerPathEffect cornerEffect;
    /**
     * The start of the path and the centre of the pulsing circles, set in refreshTextStyles.
     */
    private PointF anchorPoint;

    protected KeyframeTrack titleAnimator;
    protected KeyframeTrack trailAnimator;
    protected KeyframeTrack trailDelayAnimator;
    protected KeyframeTrack textAnimator;
    protected KeyframeTrack lineAnimator;
    protected KeyframeTrack cursorAnimator;
    protected KeyframeTrack pulseAnimator;
    protected KeyframeTrack ringAnimator;

    public HTSystemInformation2TextView(Context context) {
        // The tracks and geometry objects must exist before init runs, because initAnimators adds
        // keyframes to these tracks.
        super(context);
        this.titleHeight = 0f;
        this.titleWidth = 0f;
        this.bodyHeight = 0f;
        this.bodyWidth = 0f;
        this.pathScale = 1f;
        this.pathLength = 0f;
        this.pathMeasure = new PathMeasure();
        this.trailPath = new Path();
        this.cornerEffect = new CornerPathEffect(20f);
        this.anchorPoint = new PointF();
        this.titleRect = new RectF();
        this.bodyRect = new RectF();
        this.titleAnimator = new KeyframeTrack();
        this.trailAnimator = new KeyframeTrack();
        this.trailDelayAnimator = new KeyframeTrack();
        this.textAnimator = new KeyframeTrack();
        this.lineAnimator = new KeyframeTrack();
        this.cursorAnimator = new KeyframeTrack();
        this.pulseAnimator = new KeyframeTrack();
        this.ringAnimator = new KeyframeTrack();
        init();
    }

    public HTSystemInformation2TextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.titleHeight = 0f;
        this.titleWidth = 0f;
        this.bodyHeight = 0f;
        this.bodyWidth = 0f;
        this.pathScale = 1f;
        this.pathLength = 0f;
        this.pathMeasure = new PathMeasure();
        this.trailPath = new Path();
        this.cornerEffect = new CornerPathEffect(20f);
        this.anchorPoint = new PointF();
        this.titleRect = new RectF();
        this.bodyRect = new RectF();
        this.titleAnimator = new KeyframeTrack();
        this.trailAnimator = new KeyframeTrack();
        this.trailDelayAnimator = new KeyframeTrack();
        this.textAnimator = new KeyframeTrack();
        this.lineAnimator = new KeyframeTrack();
        this.cursorAnimator = new KeyframeTrack();
        this.pulseAnimator = new KeyframeTrack();
        this.ringAnimator = new KeyframeTrack();
        init();
    }

    private void initStyles() {
        // Index 0 is the grey stroke for the thin line and index 1 is the red stroke for the trail
        // and circles; drawTrailAndCircles sets width and style on every frame.
        this.shapeStyles = new ShapeStyle[]{new ShapeStyle(Color.parseColor("#4d4d4d")), new ShapeStyle(Color.parseColor("#FF0000"))};
        this.shapeStyles[0].setStyle(Paint.Style.STROKE);
        this.shapeStyles[1].setStyle(Paint.Style.STROKE);
        TextStyle[] styles = new TextStyle[2];
        styles[0] = new TextStyle(100.0f);
        styles[1] = new TextStyle(40.0f);
        this.textStyles = styles;
        this.textStyles[0].setTextAlign(Paint.Align.LEFT);
        this.textStyles[0].text = "SYSTEM INFORMATION";
        // -1 is opaque white as an ARGB int, and -65536 below is opaque red.
        this.textStyles[0].fillPaint.setColor(-1);
        this.textStyles[1].setTextAlign(Paint.Align.LEFT);
        this.textStyles[1].text = "SYSTEM STATUS ACTIVE DATA FORMAT INFORMATION \nFORMAT DATA SYSTEM CODE";
        this.textStyles[1].fillPaint.setColor(-65536);
    }

    private void initAnimators() {
        BezierEasing bezierEasing = new BezierEasing(0.18f, 0.18f, 0.0f, 0.92f, false);
        this.titleAnimator.addKeyframe(titleFrames[0], titleFrames[1], titleValues[0], titleValues[1], f -> HTSystemInformation2TextView.this.easeInOutCubic(f));
        this.trailAnimator.addKeyframe(boxFrames[0], boxFrames[1], boxValues[0], boxValues[1], f -> HTSystemInformation2TextView.this.easeInOutCubic(f));
        this.trailDelayAnimator.addKeyframe(boxFrames[2], boxFrames[3], boxValues[2], boxValues[3], f -> HTSystemInformation2TextView.this.easeInOutCubic(f));
        this.textAnimator.addKeyframe(textFadeFrames[0], textFadeFrames[1], textFadeValues[0], textFadeValues[1], bezierEasing);
        this.lineAnimator.addKeyframe(lineFrames[0], lineFrames[1], lineValues[0], lineValues[1], bezierEasing);
        this.cursorAnimator.addKeyframe(cursorFrames[0], cursorFrames[1], cursorValues[0], cursorValues[1], bezierEasing);
        this.pulseAnimator.addKeyframe(pulseFrames[0], pulseFrames[1], pulseValues[0], pulseValues[1], bezierEasing);
        this.ringAnimator.addKeyframe(ringFrames[0], ringFrames[1], ringValues[0], ringValues[1], bezierEasing);
    }

    // Types the text character by character; the last characters fade in and flicker.
    public void drawTypedText(Canvas canvas, TextStyle textStyle, float x, float y, float progress) {
        if (textStyle != null) {
            String text = textStyle.text;
            int count = text.codePointCount(0, text.length());
            float lineHeight = measureLineHeight(textStyle.fillPaint);
            // Adding 8 lets the fade window run past the last character, so at progress 1 every
            // character sits at least 8 behind the cursor and is drawn at full alpha.
            int visibleCount = (int) ((count + 8.0f) * progress);
            float charX = x;
            float charY = y;
            for (int index = 0, off = 0; index < Math.min(visibleCount, count); index++, off = text.offsetByCodePoints(off, 1)) {
                int c = text.codePointAt(off);
                float alpha = textStyle.fillPaint.getAlpha();
                // Code point 10 is a newline: it counts toward the index but only moves the pen
                // down one line plus 35 px and back to x.
                if (c == 10) {
                    charY += lineHeight + 35.0f;
                    charX = x;
                } else {
                    // Only the newest characters, 1 to 7 behind the cursor, take this branch. For
                    // example, with visibleCount 20, index 18 has distance 2: it is drawn as the
                    // preceding code point at alpha 0.7·a·2/8 = 0.175·a.
                    if (index > visibleCount - 8.0f) {
                        float distance = visibleCount - index;
                        if (distance < 4.0f) {
                            c--;
                        }
                        textStyle.setAlpha((int) (0.7f * alpha * distance / 8.0f));
                    }
                    drawTextItem(canvas, String.valueOf(Character.toChars(c)), charX, charY, textStyle);
                    // The pen advances by the width of the glyph actually drawn, including a
                    // substituted one.
                    charX += textStyle.fillPaint.measureText(String.valueOf(Character.toChars(c)));
                    // Resets the paint alpha after every glyph, so each character computes its
                    // fade from the style's own alpha.
                    textStyle.setAlpha((int) alpha);
                }
            }
        }
    }

    // Reveals the text word by word; newly shown words rise and fade in, the rest flicker until all are shown.
    public void drawWrappedText(Canvas canvas, TextStyle textStyle, RectF rectF, float progress) {
        if (textStyle != null) {
            String[] lines = textStyle.text.split("\n");
            String[][] words = new String[lines.length][];
            int wordCount = 0;
            for (int i = 0; i < lines.length; i++) {
                words[i] = lines[i].split(" ");
                wordCount += words[i].length;
            }
            // The extra 4 words let the last words finish fading in before progress reaches 1.
            int visibleCount = (int) ((wordCount + 4.0f) * progress);
            float alpha = textStyle.fillPaint.getAlpha();
            float lineHeight = measureLineHeight(textStyle.fillPaint);
            float top = rectF.top;
            float lineY = top + lineHeight;
            int wordIndex = 0;
            for (int line = 0; line < lines.length; line++) {
                float wordX = rectF.left;
                for (String str : words[line]) {
                    if (wordIndex < visibleCount) {
                        float distance = Math.abs((float) (visibleCount - wordIndex));
                        float offsetY = 0.0f;
                        if (distance < 4.0f) {
                            // Positive y is downward, so the newest words start up to 15 px below
                            // the baseline (distance 1) and move up as the cursor passes them.
                            offsetY = 20.0f * ((4.0f - distance) / 4.0f);
                            textStyle.setAlpha((int) (0.7f * alpha * distance / 4.0f));
                        } else if (visibleCount < wordCount) {
                            // The flicker runs only while words are still appearing. Every third
                            // word dims to alpha 102 on even counts and the other words dim on odd
                            // counts. With visibleCount 10, words 0, 3 and 6 are dimmed.
                            int group = wordIndex % 3;
                            if ((group == 0 && visibleCount % 2 == 0) || (group != 0 && visibleCount % 2 != 0)) {
                                textStyle.setAlpha(102);
                            }
                        }
                        drawTextItem(canvas, str + " ", wordX, lineY + offsetY, textStyle);
                        wordX += textStyle.fillPaint.measureText(str + " ");
                    }
                    wordIndex++;
                }
                lineY += lineHeight + 35.0f;
            }
            // Alpha is restored once after all lines, so the style's paint leaves this method as
            // it entered.
            textStyle.setAlpha((int) alpha);
        }
    }

    public void drawTrailAndCircles(Canvas canvas) {
        int frame = this.currentFrame;
        float firstLineProgress = this.titleAnimator.valueAt(frame);
        float trailStart = this.trailAnimator.valueAt(frame);
        float trailEnd = this.trailDelayAnimator.valueAt(frame);
        this.trailPath.reset();
        this.trailPath.lineTo(0.0f, 0.0f);
        // The grey line grows from the anchor along the whole path as the title track goes from 0
        // to 1 over frames 0–60.
        this.pathMeasure.getSegment(this.pathLength * 0.0f, this.pathLength * firstLineProgress, this.trailPath, true);
        this.shapeStyles[0].setStyle(Paint.Style.STROKE);
        this.shapeStyles[0].setPathEffect(this.cornerEffect);
        this.shapeStyles[0].setStrokeWidth(4.3333335f);
        drawPathStyled(canvas, this.trailPath, 0);
        this.trailPath.reset();
        this.trailPath.lineTo(0.0f, 0.0f);
        // The end point reaches the path's end at frame 60, and the start point stops at
        // pathLength·pathScale at frame 70. This leaves a red tail of length titleHeight +
        // bodyHeight + 35, which is the vertical stretch beside the text from the title's top to
        // the body's bottom.
        this.pathMeasure.getSegment(trailStart * this.pathLength * this.pathScale, this.pathLength * trailEnd, this.trailPath, true);
        this.shapeStyles[1].setStyle(Paint.Style.STROKE);
        this.shapeStyles[1].setPathEffect(this.cornerEffect);
        this.shapeStyles[1].setStrokeWidth(13.0f);
        drawPathStyled(canvas, this.trailPath, 1);
        float pulseRadius = this.pulseAnimator.valueAt(this.currentFrame) * 30.0f;
        // The trail above was drawn with width 13; the circles use a thinner stroke. The style is
        // reset to STROKE at the top of each call because the filled dot below leaves it as FILL.
        this.shapeStyles[1].setStrokeWidth(3.25f);
        drawCircleStyled(canvas, this.anchorPoint.x, this.anchorPoint.y, pulseRadius, 1);
        if (this.currentFrame > ringFrames[0]) {
            // currentFrame % 60 maps every frame after 60 onto 60–119, so the ring restarts every
            // 60 frames. For example, frame 130 samples the ring track at 70.
            drawCircleStyled(canvas, this.anchorPoint.x, this.anchorPoint.y, this.ringAnimator.valueAt(ringFrames[0] + (this.currentFrame % ringFrames[0])) * 30.0f, 1);
        }
        this.shapeStyles[1].setStyle(Paint.Style.FILL);
        drawCircleStyled(canvas, this.anchorPoint.x, this.anchorPoint.y, pulseRadius / 5.0f, 1);
    }

    public void drawTitleBlock(Canvas canvas) {
        int frame = this.currentFrame;
        float titleProgress = this.textAnimator.valueAt(frame);
        float slideOffset = this.lineAnimator.valueAt(frame);
        float bodyProgress = this.cursorAnimator.valueAt(frame);
        float letterSpacing = this.textStyles[0].fillPaint.getLetterSpacing();
        float lineHeight = measureLineHeight(this.textStyles[0].fillPaint);
        canvas.save();
        // The clip runs from 28.5 px left of the title to its right edge. Top and bottom are
        // scaled as coordinates, not padded by height, so that the slide-in from the left stays
        // hidden outside the title area.
        canvas.clipRect((this.titleRect.left - 35.0f) + 6.5f, this.titleRect.top * 0.9f, this.titleRect.right, this.titleRect.bottom * 1.1f);
        canvas.translate(this.titleWidth * slideOffset, 0.0f);
        // Spacing grows with the slide: at offset -0.2 it is 0.4 times the base value, and it
        // returns to the base as the offset reaches 0. It is restored after drawing, so other
        // passes measure with the base value.
        this.textStyles[0].setLetterSpacing((1.0f + (3.0f * slideOffset)) * letterSpacing);
        drawTypedText(canvas, this.textStyles[0], this.titleRect.left, this.titleRect.top + lineHeight, titleProgress);
        canvas.restore();
        this.textStyles[0].setLetterSpacing(letterSpacing);
        drawWrappedText(canvas, this.textStyles[1], this.bodyRect, bodyProgress);
    }

    @Override // prilaren.com.pack.animtext.AnimateTextView
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
        Paint paint = new Paint();
        paint.set(this.textStyles[0].fillPaint);
        this.titleWidth = maxLineWidth(splitLines(this.textStyles[0].text, '\n'), paint);
        // 35 px is the line gap, the same one the drawing methods add between lines.
        this.titleHeight = measureMultiLine(this.textStyles[0].text, '\n', 35.0f, paint, true);
        paint.set(this.textStyles[1].fillPaint);
        this.bodyWidth = maxLineWidth(splitLines(this.textStyles[1].text, '\n'), paint);
        this.bodyHeight = measureMultiLine(this.textStyles[1].text, '\n', 35.0f, paint, true);
        float max = Math.max(this.titleWidth, this.bodyWidth);
        // The vertical budget is both text blocks, 70 px of gaps, 200 px for the path's diagonal
        // rise and 30 px of margin below the anchor.
        float blockHeight = this.titleHeight + this.bodyHeight + 70.0f + 200.0f + 30.0f;
        float halfWidth = (max + 400.0f + 30.0f + 35.0f) / 2.0f;
        // The text is right-aligned inside the block, leaving 465 px on the left: 30 px of margin,
        // 400 px for the path and a 35 px gap before the text.
        float textLeft = center.x + halfWidth - max;
        float titleRight = this.titleWidth + textLeft;
        float halfHeight = blockHeight / 2.0f;
        float titleTop = center.y - halfHeight;
        float titleBottom = this.titleHeight + titleTop;
        this.titleRect.set(textLeft, titleTop, titleRight, titleBottom);
        float bodyRight = this.bodyWidth + textLeft;
        float bodyTop = titleBottom + 35.0f;
        float bodyBottom = this.bodyHeight + bodyTop;
        this.bodyRect.set(textLeft, bodyTop, bodyRight, bodyBottom);
        this.anchorPoint.set(center.x - halfWidth + 30.0f, center.y + halfHeight - 30.0f);
        Path path = new Path();
        path.moveTo(this.anchorPoint.x, this.anchorPoint.y);
        path.lineTo(this.anchorPoint.x + 200.0f, this.anchorPoint.y);
        path.lineTo(this.anchorPoint.x + 400.0f, this.anchorPoint.y - 200.0f);
        // The path runs 200 px right, rises diagonally 200 px, then goes straight up to the
        // block's top. Its length is 200 + 200√2 + titleHeight + bodyHeight + 70. For example,
        // with heights 100 and 200, it is about 852.8 px long.
        path.lineTo(this.anchorPoint.x + 400.0f, center.y - halfHeight);
        this.pathMeasure.setPath(path, false);
        this.pathLength = this.pathMeasure.getLength();
        // In that example, the tail is 335 px and pathScale is about (852.8 − 335) / 852.8 ≈
        // 0.607.
        this.pathScale = (this.pathLength - (this.titleHeight + this.bodyHeight + 35.0f)) / this.pathLength;
        float left = center.x - halfWidth;
        float right = center.x + halfWidth;
        float top = center.y - halfHeight;
        float bottom = center.y + halfHeight;
        // The fit rectangle is the layout block grown by 5% of its width and height on each side.
        float paddingX = (right - left) * 0.05f;
        float paddingY = (bottom - top) * 0.05f;
        this.fitRect.set(left - paddingX, top - paddingY, right + paddingX, bottom + paddingY);
    }

    public void init() {
        initAnimators();
        initStyles();
        this.reverse = true;
    }

    @Override // prilaren.com.pack.animtext.AnimateTextView
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    @Override // prilaren.com.pack.animtext.AnimateTextView
    protected float getAnimateMaxWidth() {
        return this.fitRect.width();
    }

    @Override
    public RectF getFitRect() {
        return this.fitRect;
    }

    @Override
    public int getStillFrame() {
        // 144 is the latest end frame in the keyframe tables (the body text's track).
        return 144;
    }

    @Override
    public int getTotalFrame() {
        // Twice the still frame.
        return 288;
    }

    @Override // prilaren.com.pack.animtext.AnimateTextView
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The trail and circles are drawn before the text, so the text paints over them.
        drawTrailAndCircles(canvas);
        drawTitleBlock(canvas);
    }
}
