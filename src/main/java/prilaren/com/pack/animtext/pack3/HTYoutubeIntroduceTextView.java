/*
 * Animated text layout that shows a logo beside three stacked rounded bars and two runs of text.
 * The bars sweep open from left to right and later close, and the logo scales and rotates in and
 * out. refreshTextStyles measures both texts and derives every rectangle from center. onDraw reads
 * five KeyframeTracks at currentFrame and draws the bars, then the logo, then the texts. Both
 * constructors call init so the tracks and styles exist before drawing, while the rectangles stay
 * empty until refreshTextStyles runs.
 */
package prilaren.com.pack.animtext.pack3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.KeyframeTrack;

//板式名称：YouTube介绍
public class HTYoutubeIntroduceTextView extends AnimateTextView {
    /**
     * Bounds of the logo plus bars with a 5% margin on each side; getFitRect returns it and
     * getAnimateMaxWidth uses its width.
     */
    private RectF fitRect = new RectF();
    /**
     * The logo pops in over frames 0 to 60, holds until 250 and leaves over 250 to 310, with
     * rotation running from -77 degrees to 0 and back on the same frames.
     */
    private static final int[] scaleFrames = {0, 60, 250, 310};
    private static final float[] scaleValues = {0f, 1f, 1f, 0f};
    private static final int[] rotateFrames = {0, 60, 250, 310};
    private static final float[] rotateValues = {-77f, 0f, 0f, -77f};
    /**
     * The bar windows are staggered. On opening, glow starts first (43), then stripe (50), then
     * clip (55), so the back layers lead. On closing, clip retracts first (152), then stripe
     * (164), then glow (171), so each back layer is briefly exposed behind the one in front.
     */
    private static final int[] clipFrames = {55, 151, 152, 248};
    private static final int[] stripeFrames = {50, 146, 164, 260};
    private static final int[] glowFrames = {43, 139, 171, 267};
    // shared by the clip, stripe and glow tracks
    private static final float[] progressValues = {0f, 1f, 1f, 0f};

    private int measuredWidth = 0;
    private int measuredHeight = 0;
    private RectF firstTextRect = new RectF(); // 0
    private float firstTextHeight = 0f;
    private float firstTextWidth = 0f;
    private RectF secondTextRect = new RectF(); // 1
    private float secondTextHeight = 0f;
    private float secondTextWidth = 0f;
    /**
     * Full extent of the bars; drawTexts also clips to it and its right edge anchors the text
     * positions.
     */
    private RectF clipRect = new RectF();
    /**
     * Square of side logoWidth whose right half overlaps the left end of the bars.
     */
    private RectF logoRect = new RectF();

    public HTYoutubeIntroduceTextView(Context context) {
        super(context);
        init();
    }

    public HTYoutubeIntroduceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initStyles() {
        // Index 0 is the front bar, 1 the middle bar and 2 the back bar, matching the last
        // argument passed to drawRoundRectStyled.
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#FFFFFF")),
                new ShapeStyle(Color.parseColor("#F62530")),
                new ShapeStyle(Color.parseColor("#B31D25")),
        };

        // Both texts are left aligned, so the x values stored in the text rects are left edges.
        textStyles = new TextStyle[]{
                new TextStyle(100f),
                new TextStyle(100f),
        };

        textStyles[0].fillPaint.setColor(Color.parseColor("#838383"));
        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[0].text = "youtube.com/";

        textStyles[1].fillPaint.setColor(Color.parseColor("#EA0E1A"));
        textStyles[1].setTextAlign(Paint.Align.LEFT);
        textStyles[1].text = "ChannelName";
        textStyles[1].fillPaint.setFakeBoldText(true);
        // The stroke paint is made bold as well so its outline matches the bold fill.
        textStyles[1].strokePaint.setFakeBoldText(true);
    }

    protected KeyframeTrack scaleAnimator = new KeyframeTrack();
    protected KeyframeTrack rotateAnimator = new KeyframeTrack();
    protected KeyframeTrack clipAnimator = new KeyframeTrack();
    protected KeyframeTrack stripeAnimator = new KeyframeTrack();
    protected KeyframeTrack glowAnimator = new KeyframeTrack();

    private void initAnimators() {
        // Every track gets an opening segment and a closing segment from its frame pair, all eased
        // with easeInOutCubic.
        scaleAnimator.addKeyframe(scaleFrames[0], scaleFrames[1], scaleValues[0], scaleValues[1], this::easeInOutCubic);
        scaleAnimator.addKeyframe(scaleFrames[2], scaleFrames[3], scaleValues[2], scaleValues[3], this::easeInOutCubic);

        rotateAnimator.addKeyframe(rotateFrames[0], rotateFrames[1], rotateValues[0], rotateValues[1], this::easeInOutCubic);
        rotateAnimator.addKeyframe(rotateFrames[2], rotateFrames[3], rotateValues[2], rotateValues[3], this::easeInOutCubic);

        clipAnimator.addKeyframe(clipFrames[0], clipFrames[1], progressValues[0], progressValues[1], this::easeInOutCubic);
        clipAnimator.addKeyframe(clipFrames[2], clipFrames[3], progressValues[2], progressValues[3], this::easeInOutCubic);

        stripeAnimator.addKeyframe(stripeFrames[0], stripeFrames[1], progressValues[0], progressValues[1], this::easeInOutCubic);
        stripeAnimator.addKeyframe(stripeFrames[2], stripeFrames[3], progressValues[2], progressValues[3], this::easeInOutCubic);

        glowAnimator.addKeyframe(glowFrames[0], glowFrames[1], progressValues[0], progressValues[1], this::easeInOutCubic);
        glowAnimator.addKeyframe(glowFrames[2], glowFrames[3], progressValues[2], progressValues[3], this::easeInOutCubic);
    }

    /**
     * Draws the bar layers and the logo for the current frame. Layers go
     * back to front: style 2, then 1, then 0. Each width is the track value times
     * clipRect.width(), so all three grow from the same left edge.
     */
    public void drawBarsAndLogo(Canvas canvas) {
        float scaleValue = scaleAnimator.valueAt(currentFrame);
        float rotateValue = rotateAnimator.valueAt(currentFrame);
        float clipValue = clipAnimator.valueAt(currentFrame);
        float stripeValue = stripeAnimator.valueAt(currentFrame);
        float glowValue = glowAnimator.valueAt(currentFrame);

        // The back bar is skipped once stripe reaches 1, because the middle bar then covers the
        // same rect, and skipped at 0 to avoid a zero-width rect; in between, glow runs ahead of
        // stripe, so a sliver of back bar shows past the middle bar's edge.
        if (stripeValue < 1f && glowValue > 0f) {
            drawRoundRectStyled(canvas, clipRect.left, clipRect.top, clipRect.left + clipRect.width() * glowValue, clipRect.bottom, 45f, 45f, 2);
        }

        // The same rule one layer forward: the middle bar is hidden once the front bar covers it
        // fully.
        if (clipValue < 1f && stripeValue > 0f) {
            drawRoundRectStyled(canvas, clipRect.left, clipRect.top, clipRect.left + clipRect.width() * stripeValue, clipRect.bottom, 45f, 45f, 1);
        }

        if (clipValue > 0f) {
            drawRoundRectStyled(canvas, clipRect.left, clipRect.top, clipRect.left + clipRect.width() * clipValue, clipRect.bottom, 45f, 45f, 0);
        }

        // save and restore keep the scale and rotation around the logo centre from affecting the
        // texts drawn afterwards; at frame 0 the scale is 0, so the logo is invisible.
        canvas.save();
        canvas.scale(scaleValue, scaleValue, logoRect.centerX(), logoRect.centerY());
        canvas.rotate(rotateValue, logoRect.centerX(), logoRect.centerY());
        drawPicRect(canvas, 0, logoRect, 0);
        canvas.restore();
    }

    public void drawTexts(Canvas canvas) {
        float clipValue = clipAnimator.valueAt(currentFrame);
        // The reveal edge trails the front bar's moving right edge by 100 px. Nothing is drawn
        // until that edge passes the first text's left side, and the canvas clip hides the part of
        // the text not yet reached.
        float clipX = clipRect.left + clipRect.width() * clipValue - 100f;
        if (clipX > firstTextRect.left) {
            canvas.save();
            canvas.clipRect(clipRect.left, clipRect.top, clipX, clipRect.bottom);

            // Both texts are centred vertically on center.y; the 20f spacing matches the value
            // used when measuring them.
            drawItemLines(canvas, textStyles[0], '\n',
                    firstTextRect.left, firstTextRect.centerY(), 20f);
            drawItemLines(canvas, textStyles[1], '\n',
                    secondTextRect.left, secondTextRect.centerY(), 20f);

            canvas.restore();
        }
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        measuredWidth = getWidth();
        measuredHeight = getHeight();

        // Measurement uses a copy so the style's own paint is left unchanged.
        Paint firstPaint = new Paint();
        firstPaint.set(textStyles[0].fillPaint);
        String[] textLines0 = splitLines(textStyles[0].text, '\n');
        firstTextWidth = maxLineWidth(textLines0, firstPaint);
        float singleTextHeight0 = measureMultiLine(textStyles[0].text, '\n', 20f, firstPaint, true);
        firstTextHeight = singleTextHeight0;

        Paint secondPaint = new Paint();
        secondPaint.set(textStyles[1].fillPaint);
        String[] textLines1 = splitLines(textStyles[1].text, '\n');
        secondTextWidth = maxLineWidth(textLines1, secondPaint);
        float singleTextHeight1 = measureMultiLine(textStyles[1].text, '\n', 20f, secondPaint, true);
        secondTextHeight = singleTextHeight1;

        // Taller text height plus 80 px padding on each side; with both heights at 100, logoWidth
        // is 260.
        float logoWidth = Math.max(firstTextHeight, singleTextHeight1) + 80f * 2;
        float border = 200f;
        // Example: text widths of 500 and 600 with logoWidth 260 give 400 + 1100 + 130 = 1630.
        float totalWidth = border * 2 + firstTextWidth + secondTextWidth + logoWidth / 2f;

        float clipWidth = totalWidth;
        // The whole group, totalWidth plus half a logo (1760 in the example), is centred on
        // center.x. The logo starts at center.x - 880 and the bars start at center.x - 750, which
        // is the logo's centre.
        float clipX = center.x - (totalWidth + logoWidth / 2f) / 2f + logoWidth / 2f;
        float clipY = center.y - logoWidth / 2f;
        clipRect.set(clipX, clipY, clipX + clipWidth, center.y + logoWidth / 2f);

        float logoX = center.x - (totalWidth + logoWidth / 2f) / 2f;
        logoRect.set(logoX, clipY, logoX + logoWidth, center.y + logoWidth / 2f);

        // The second text ends one border inside the bar's right end (center.x + 680 in the
        // example), and the first text ends where the second begins.
        float secondX = clipRect.right - border - secondTextWidth;
        float secondY = center.y - singleTextHeight1 / 2f;
        secondTextRect.set(secondX, secondY, clipRect.right - border, center.y + singleTextHeight1 / 2f);

        float firstX = secondTextRect.left - firstTextWidth;
        float firstY = center.y - singleTextHeight0 / 2f;
        firstTextRect.set(firstX, firstY, secondTextRect.left, center.y + singleTextHeight0 / 2f);

        // In the example the horizontal margin is 1760 × 0.05 = 88.
        float marginX = (clipRect.right - logoRect.left) * 0.05f;
        float marginY = clipRect.height() * 0.05f;
        fitRect.set(logoRect.left - marginX, clipRect.top - marginY,
                clipRect.right + marginX, clipRect.bottom + marginY);
    }

    public void init() {
        initAnimators();
        initStyles();
        loadPicBitmaps();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    @Override
    protected float getAnimateMaxWidth() {
        // Uses the margin-inclusive width of fitRect.
        return fitRect.width();
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    @Override
    public int getStillFrame() {
        // Frame 151, where the front bar finishes opening and both texts are fully revealed.
        return clipFrames[1];
    }

    @Override
    public int getTotalFrame() {
        // Frame 310, the end of the logo's exit and the latest keyframe of any track.
        return rotateFrames[3];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Texts are drawn last so they sit on top of the front bar.
        super.onDraw(canvas);

        drawBarsAndLogo(canvas);

        drawTexts(canvas);
    }
}
