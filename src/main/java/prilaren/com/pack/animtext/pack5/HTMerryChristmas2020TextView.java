/*
 * Lays out and animates a composition from top to bottom: a scaled first text line with an
 * underline, a second text line that slides sideways inside a clip and has short rules growing
 * toward it, and a 266-square picture that scales up and turns about its centre. Two clipped text
 * banners sit to the left and right of the picture. refreshTextStyles measures all four texts and
 * computes every rectangle and box dimension from the current center, so layout goes stale if
 * center moves without a refresh. The draw methods only read those rectangles and sample the
 * keyframe tracks at currentFrame. shapeStyles[1] is shared by all line drawing, so each method
 * sets its own stroke width first.
 */
package prilaren.com.pack.animtext.pack5;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTMerryChristmas2020TextView extends AnimateTextView {
    //Animation
    private KeyframeTrack mainScaleAnim = new KeyframeTrack(), shiftAnim = new KeyframeTrack(),
            bannerShrinkAnim = new KeyframeTrack(), leftSlideAnim = new KeyframeTrack(),
            rightSlideAnim = new KeyframeTrack(), leftBounceAnim = new KeyframeTrack(),
            bannerWidthAnim = new KeyframeTrack(), yearScaleAnim = new KeyframeTrack();
    private BezierEasing fadeCurve = new BezierEasing(0.3f, 1, 0.7f, 0, true);
    private BezierEasing slideCurve = new BezierEasing(0, 0, 0, 1, false);

    /**
     * Frame bounds for yearScaleAnim, the picture's scale.
     */
    private static final int[] scaleFrames = {4, 30};
    /**
     * leftSlideAnim runs from frame 18 and rightSlideAnim from frame 32; both end at 74.
     */
    private static final int[] strokeFrames = {18, 32, 74};
    /**
     * Frame bounds for leftBounceAnim, which grows the side rules of the second line.
     */
    private static final int[] rowFrames = {16, 60};
    /**
     * Frame bounds for bannerWidthAnim, which grows the banner edge lines.
     */
    private static final int[] lineFrames = {12, 50};
    /**
     * Frame bounds for mainScaleAnim, which scales the first line.
     */
    private static final int[] mainFrames = {0, 50};
    /**
     * Frame bounds for shiftAnim, the horizontal slide of the second line.
     */
    private static final int[] slideFrames = {24, 78};
    /**
     * Frame bounds for bannerShrinkAnim, which moves the banner text.
     */
    private static final int[] offsetFrames = {12, 46};

    private float maxWidth;
    private float maxHeight;

    private float firstLineWidth;
    private float firstLineHeight;
    private float secondLineWidth;
    private float secondLineHeight;

    private RectF centerRect = new RectF(),
            leftRect = new RectF(),
            rightRect = new RectF();

    private float rotation;
    public HTMerryChristmas2020TextView(Context context) {
        super(context);
        init();

    }

    public HTMerryChristmas2020TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public int getTotalFrame() {
        return 79;
    }

    /**
     * This reflects easeInCubic about both axes, so the input 1 - frac and the subtraction from 1
     * make it reach 0 at frac 0 and 1 at frac 1 when easeInCubic does.
     */
    private float mirrorEase(float frac) {
        return (1 - easeInCubic(1 - frac));
    }

    private void drawCenterPicture(Canvas canvas) {
        canvas.save();

        float x = centerRect.centerX();
        float y = centerRect.centerY();

        // The picture grows from zero over frames 4–30, scaled about its own centre so it stays in
        // place.
        canvas.scale(yearScaleAnim.valueAt(currentFrame), yearScaleAnim.valueAt(currentFrame), x, y);

        // The picture turns one degree per frame, for example 30 degrees at frame 30.
        rotation = 1 * currentFrame;
        canvas.rotate(rotation, x, y);
        drawPicRect(canvas, 0, centerRect, 0);

        canvas.restore();
    }

    private void drawChristmasLine(Canvas canvas) {
        canvas.save();

        // top is the vertical centre of the first line within the box.
        float top = center.y - maxHeight / 2f + firstLineHeight / 2f;

        shapeStyles[1].setStrokeWidth(3);

        float start = center.x - secondLineWidth / 2f;//left

        // Both tracks go from 1 to 0, so both ends begin at the right end of a span as wide as the
        // second line. The left end starts moving left at frame 18 and the right end follows from
        // frame 32.
        float sw = leftSlideAnim.valueAt(currentFrame);
        float ew = rightSlideAnim.valueAt(currentFrame);

        // The underline sits 20 below the bottom edge of the first line.
        drawLineStyled(canvas, start + secondLineWidth * sw, top + firstLineHeight / 2f + 20f,
                start + secondLineWidth * ew, top + firstLineHeight / 2f + 20f, 1);

        // The scale is applied after the underline is drawn, so only the text grows, anchored on
        // the line's centre.
        canvas.scale(mainScaleAnim.valueAt(currentFrame), mainScaleAnim.valueAt(currentFrame), center.x, top);

        drawItemLines(canvas, textStyles[0], '\n', center.x, top,
                62f / 3f);

        canvas.restore();
    }

    private void drawYearLines(Canvas canvas) {
        canvas.save();

        float top = center.y - maxHeight / 2f;
        // The second line's centre is one first-line height plus a 40 gap below the box top, plus
        // half its own height.
        float second = (top + firstLineHeight + 40f) + secondLineHeight / 2f;
        float y = second;
        float tx = center.x + shiftAnim.valueAt(currentFrame);

        shapeStyles[1].setStrokeWidth(6);

        // Each 60-long rule starts 12 + 60 outside the text edge. Drawing from there toward the
        // text, it ends exactly 12 short of the text when leftBounceAnim reaches 1 at frame 60.
        float startX = center.x - secondLineWidth / 2f - 12f - 60f;
        float endX = center.x + secondLineWidth / 2f + 12f + 60f;

        drawLineStyled(canvas, startX, y, startX + leftBounceAnim.valueAt(currentFrame) * 60f, y, 1);

        drawLineStyled(canvas, endX, y, endX - leftBounceAnim.valueAt(currentFrame) * 60f, y, 1);

        // The clip is the text's own box. shiftAnim starts at the line width, so the text starts
        // fully to the right, outside the clip, and slides in to centre by frame 78.
        canvas.clipRect(center.x - secondLineWidth / 2f, y - secondLineHeight / 2f,
                center.x + secondLineWidth / 2f, y + secondLineHeight / 2f);

        drawItemLines(canvas, textStyles[1], '\n', tx, y,
                103f / 3f);

        canvas.restore();

    }

    private void drawLeftBanner(Canvas canvas) {
        canvas.save();

        shapeStyles[1].setStrokeWidth(6);

        // Both the top and bottom edges grow leftward from the right side of the banner, reaching
        // full width by frame 50.
        drawLineStyled(canvas, leftRect.right, leftRect.top, leftRect.right -
                leftRect.width() * bannerWidthAnim.valueAt(currentFrame), leftRect.top, 1);
        drawLineStyled(canvas, leftRect.right, leftRect.bottom, leftRect.right -
                leftRect.width() * bannerWidthAnim.valueAt(currentFrame), leftRect.bottom, 1);

        float top = leftRect.centerY();
        // bannerShrinkAnim goes from 1 to 0. The left banner text therefore starts one banner
        // height below centre, hidden by the clip, and rises into place by frame 46.
        float y = top + leftRect.height() * bannerShrinkAnim.valueAt(currentFrame);

        canvas.clipRect(leftRect);
        drawItemLines(canvas, textStyles[2], '\n', leftRect.centerX(), y,
                153f / 3f);

        canvas.restore();
    }

    private void drawRightBanner(Canvas canvas) {
        canvas.save();

        shapeStyles[1].setStrokeWidth(6);

        drawLineStyled(canvas, rightRect.right, rightRect.top, rightRect.right -
                rightRect.width() * bannerWidthAnim.valueAt(currentFrame), rightRect.top, 1);
        drawLineStyled(canvas, rightRect.right, rightRect.bottom, rightRect.right -
                rightRect.width() * bannerWidthAnim.valueAt(currentFrame), rightRect.bottom, 1);

        float top = rightRect.centerY();
        // The offset is subtracted here, so the right banner text drops into place from above,
        // mirroring the left banner.
        float y = top - rightRect.height() * bannerShrinkAnim.valueAt(currentFrame);

        canvas.clipRect(rightRect);
        drawItemLines(canvas, textStyles[3], '\n', rightRect.centerX(), y,
                153f / 3f);

        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Later calls paint over earlier ones, so the picture lies beneath all text and lines.
        drawCenterPicture(canvas);

        drawChristmasLine(canvas);
        drawYearLines(canvas);
        drawLeftBanner(canvas);
        drawRightBanner(canvas);
    }

    private void init() {
        initStyles();
        setupAnimators();
        loadPicBitmaps();
        // The filter is built from the colour at call time, so it has to be rebuilt whenever that
        // colour can change.
        updateColorFilter();
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{new ShapeStyle(-1), new ShapeStyle(-1)};
        textStyles = new TextStyle[]{new TextStyle(62f), new TextStyle(103f),
                new TextStyle(153f), new TextStyle(153f)};
        //text
        textStyles[0].text = "MERRY";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(-1);
        textStyles[1].text = "CHRISTMAS";
        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].fillPaint.setColor(-1);
        textStyles[2].text = "20";
        textStyles[2].setTextAlign(Paint.Align.CENTER);
        textStyles[2].fillPaint.setColor(-1);
        textStyles[3].text = "20";
        textStyles[3].setTextAlign(Paint.Align.CENTER);
        textStyles[3].fillPaint.setColor(-1);
    }

    @Override
    public void applyAnimItem(HTTextAnimItem animItem,
                                 int type,
                                 int page, int index, boolean
                                         refresh, int flag) {
        super.applyAnimItem(animItem, type, page, index,
                refresh, flag);
        // applyAnimItem may change the style colour, so the tint is derived again afterwards.
        updateColorFilter();
    }
    private void updateColorFilter() {
        // With SRC_ATOP the style colour replaces the picture's colours wherever the picture has
        // coverage, keeping its alpha.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(shapeStyles[0].getColor(),
                PorterDuff.Mode.SRC_ATOP);
        shapeStyles[0].setColorFilter(filter);
    }
    private void setupAnimators() {
        mainScaleAnim.addKeyframe(mainFrames[0], mainFrames[1], 0.0f, 1f, v -> easeOutQuad(v));

        // secondLineWidth is still unmeasured at this point; refreshTextStyles overwrites this
        // start value with the measured width.
        shiftAnim.addKeyframe(slideFrames[0], slideFrames[1],
                secondLineWidth, 0, v -> mirrorEase(v));

        bannerShrinkAnim.addKeyframe(offsetFrames[0], offsetFrames[1],
                1f, 0, slideCurve);

        // Both underline ends share fadeCurve and the end frame 74 but start at different frames.
        leftSlideAnim.addKeyframe(strokeFrames[0], strokeFrames[2],
                1f, 0, fadeCurve);

        rightSlideAnim.addKeyframe(strokeFrames[1], strokeFrames[2],
                1f, 0, fadeCurve);

        leftBounceAnim.addKeyframe(rowFrames[0], rowFrames[1], 0f, 1f, fadeCurve);

        bannerWidthAnim.addKeyframe(lineFrames[0], lineFrames[1], 0f, 1f, fadeCurve);

        // No easing argument is passed here, unlike the other tracks.
        yearScaleAnim.addKeyframe(scaleFrames[0], scaleFrames[1], 0f, 1f);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        firstLineWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), textStyles[0].fillPaint);
        firstLineHeight = measureMultiLine(textStyles[0].text, '\n', 62f / 3f,
                textStyles[0].fillPaint, true);
        secondLineWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), textStyles[1].fillPaint);
        secondLineHeight = measureMultiLine(textStyles[1].text, '\n', 103f / 3f,
                textStyles[1].fillPaint, true);
        float thirdLineWidth = maxLineWidth(splitLines(textStyles[2].text, '\n'), textStyles[2].fillPaint);
        float thirdLineHeight = measureMultiLine(textStyles[2].text, '\n', 153f / 3f,
                textStyles[2].fillPaint, true);
        float fouthLineWidth = maxLineWidth(splitLines(textStyles[3].text, '\n'), textStyles[3].fillPaint);
        float fouthLineHeight = measureMultiLine(textStyles[3].text, '\n', 153f / 3f,
                textStyles[3].fillPaint, true);

        // The total height is the first line, the second line, the 266 picture and two 40 gaps
        // between them.
        maxHeight = firstLineHeight + secondLineHeight + 266f + 40f * 2;

        float dw = 44f;//delta width
        float dh = 30f;

        float maxl = Math.max(thirdLineWidth, fouthLineWidth);
        float maxlh = Math.max(thirdLineHeight, fouthLineHeight);
        // Each banner is its wider text plus 44, and its taller text plus 30.
        float featureWidth = dw + maxl;//max of banner width
        float featureHeight = dh + maxlh;

        // t is the vertical centre of the picture, 133 above the box bottom.
        float t = center.y + maxHeight / 2f - 266f / 2f;

        leftRect.set(center.x - featureWidth / 2f, t - featureHeight / 2f, center.x + featureWidth / 2f,
                t + featureHeight / 2f);
        rightRect.set(leftRect);

        // The offsets put the left banner's right edge 153 left of center.x and the right banner's
        // left edge 153 right of it. That leaves a 20 gap beside the 133 half-width of the
        // picture, and both banners are raised by 30.
        leftRect.offset(-featureWidth / 2f - 153f, -30f);
        rightRect.offset(featureWidth / 2f + 153f, -30f);

        // The width covers both banners, or the second line plus two 12 gaps and two 60 rules,
        // whichever is wider.
        maxWidth = Math.max(Math.abs(rightRect.right - leftRect.left),
                secondLineWidth + 24f + 4f * 30f);

        float left = center.x - 266f / 2f;
        // The picture starts below the first line, the second line and both 40 gaps, matching the
        // layout used in drawYearLines.
        float top = (center.y - maxHeight / 2f) + firstLineHeight + secondLineHeight + 40f * 2;

        centerRect.set(left, top, left + 266f, top + 266f);

        shiftAnim.getKeyframe(0).setStartValue(secondLineWidth);
    }

    @Override
    protected float getAnimateMaxWidth() {
        return maxWidth;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return maxHeight;
    }
}
