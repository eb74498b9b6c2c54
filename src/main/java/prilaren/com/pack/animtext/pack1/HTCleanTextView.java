/*
 * Animates one multi-line label framed by two bars: the bars grow to the text width, pull apart
 * vertically to reveal the text, then close and merge. setupAnimations builds the tracks with
 * default values. refreshTextStyles then rewrites the bar width, split distance and slide offset
 * through fixed keyframe indices, so it depends on the order in which the keyframes were added.
 * onDraw calls drawBars before drawClippedLines, because the text is clipped against upperRect and
 * lowerRect as drawBars last set them.
 */
package prilaren.com.pack.animtext.pack1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Size;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTCleanTextView extends AnimateTextView {

    private KeyframeTrack topScaleAnim = new KeyframeTrack();
    private KeyframeTrack bottomScaleAnim = new KeyframeTrack();

    private KeyframeTrack spreadAnim = new KeyframeTrack();
    /**
     * This multiplies the 22 px lineSize height to give each bar's thickness; for example, 3.5
     * makes a bar 77 px thick.
     */
    private KeyframeTrack swayAnim = new KeyframeTrack();
    private KeyframeTrack clipOffsetAnim = new KeyframeTrack();
    private KeyframeTrack topSplitAnim = new KeyframeTrack();
    private KeyframeTrack bottomSplitAnim = new KeyframeTrack();

    private KeyframeTrack alphaAnim = new KeyframeTrack();
    private KeyframeTrack offsetAnim = new KeyframeTrack();

    private float maxTextWidth;
    private float creativeTextWidth;
    private float cleanTextWidth;
    private float splitOffset;

    private BezierEasing easeCurve = new BezierEasing(0.3f, 0, 0.4f, 1, false);

    private RectF upperRect = new RectF();
    private RectF lowerRect = new RectF();

    /**
     * mainKeys drive the bars: they spread over 0–36, split apart over 36–85, hold, then close
     * over 126–166. fadeKeys drive the text slide, the clip gap and the alpha.
     */
    private static final int[] mainKeys = {0, 22, 36, 65, 85, 126, 166};
    private static final int[] fadeKeys = {36, 52, 85, 126, 150, 166};
    private static final int[] firstKeys = {84, 125};
    private static final int[] secondKeys = {80, 122};
    private static final Size lineSize = new Size(461, 22);

    public HTCleanTextView(Context context) {
        super(context);
        init();
    }

    public HTCleanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void drawBars(Canvas canvas) {
        canvas.save();
        float scaleValue = topScaleAnim.valueAt(currentFrame);
        canvas.scale(scaleValue, scaleValue, center.x, center.y);

        float splitWidth = spreadAnim.valueAt(currentFrame);
        float splitHeight = swayAnim.valueAt(currentFrame);
        float topOffset = topSplitAnim.valueAt(currentFrame);
        float bottomOffset = bottomSplitAnim.valueAt(currentFrame);

        // The upper bar hangs down from center.y + topOffset and the lower bar rises from center.y
        // + bottomOffset. With offsets of ±300 and a sway of 6, each bar is 132 px thick: the
        // upper one spans −300 to −168 and the lower one +168 to +300, so their centres have not
        // crossed and two bars are drawn.
        upperRect.set(center.x - splitWidth / 2, center.y + topOffset, center.x + splitWidth / 2, topOffset + center.y + lineSize.getHeight() * splitHeight);
        lowerRect.set(center.x - splitWidth / 2, center.y + bottomOffset - lineSize.getHeight() * splitHeight, center.x + splitWidth / 2, bottomOffset + center.y);

        // Once the two bars overlap, draw them as a single merged bar
        if (upperRect.centerY() < lowerRect.centerY()) {
            drawRectIn(canvas, upperRect, 0);
            drawRectIn(canvas, lowerRect, 0);
        } else {
            // The merged bar runs from the upper bar's top to the lower bar's bottom.
            drawRectStyled(canvas, upperRect.left, upperRect.top, upperRect.right, lowerRect.bottom, 0);
        }
        canvas.restore();
    }

    private void drawClippedLines(Canvas canvas) {
        canvas.save();
        float scaleValue = bottomScaleAnim.valueAt(currentFrame);
        canvas.scale(scaleValue, scaleValue, center.x, center.y);

        float yOffset = offsetAnim.valueAt(currentFrame);
        float clipYOffset = clipOffsetAnim.valueAt(currentFrame);
        textStyles[0].setAlpha((int) alphaAnim.valueAt(currentFrame));
        float clipY = center.y;

        // Each half draws its own copy of the text, shifted by yOffset toward the opposite side
        // and clipped between the centre line and a bar. The two copies slide in from the middle
        // and line up when yOffset reaches 0.
        if (lowerRect.top > clipY) {
            int count = canvas.save();
            // The horizontal clip spans ± the canvas width around center.x, so only the vertical
            // limits matter. clipYOffset leaves a gap of up to 5 px on each side of center.y while
            // the text moves.
            canvas.clipRect(center.x - canvas.getWidth(), clipY + clipYOffset, center.x + canvas.getWidth(), lowerRect.top);
            drawItemLines(canvas, textStyles[0], '\n', center.x, clipY - yOffset, 50f);
            canvas.restoreToCount(count);
        }
        if (upperRect.bottom < clipY) {
            int count = canvas.save();
            canvas.clipRect(center.x - canvas.getWidth(), upperRect.bottom, center.x + canvas.getWidth(), clipY - clipYOffset);
            drawItemLines(canvas, textStyles[0], '\n', center.x, clipY + yOffset, 50f);
            canvas.restoreToCount(count);
        }
        canvas.restore();
    }

    private void init() {
        initStyles();
        setupAnimations();
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{new ShapeStyle(Color.RED)};
        textStyles = new TextStyle[]{new TextStyle(200)};
        textStyles[0].text = "CLEAN\nCREATIVE";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
    }

    private void setupAnimations() {
        topScaleAnim.addKeyframe(firstKeys[0], firstKeys[1], 1.3f, 1, f -> easeInOutCubic(f));
        bottomScaleAnim.addKeyframe(secondKeys[0], secondKeys[1], 1.3f, 1, f -> easeInOutCubic(f));

        spreadAnim.addKeyframe(mainKeys[0], mainKeys[2], 0, 970, f -> easeInOutQuint(f));

        // The sway swells to 17.38, falls to 3.5 while the bars split, and returns to 17.38 while
        // they close.
        swayAnim.addKeyframe(mainKeys[0], mainKeys[1], 2, 13, new BezierEasing(0.65f, 0.01f, 0.77f, 0.5f, false));
        swayAnim.addKeyframe(mainKeys[1], mainKeys[2], 13, 17.38f, new BezierEasing(0.2f, 0.86f, 0.52f, 0.99f, false));
        swayAnim.addKeyframe(mainKeys[2], mainKeys[3], 17.38f, 6, new BezierEasing(0.99f, 0.99f, 0.8f, 0.3f, true));
        swayAnim.addKeyframe(mainKeys[3], mainKeys[4], 6, 3.5f, new BezierEasing(0.19f, 0.08f, 0.54f, 0.01f, true));
        swayAnim.addKeyframe(mainKeys[5], mainKeys[6], 3.5f, 17.38f, f -> easeInOutQuad(f));

        // The values ±300 are placeholders, replaced by ±splitOffset in refreshTextStyles.
        topSplitAnim.addKeyframe(mainKeys[2], mainKeys[4], -10, -300, f -> easeInOutCubic(f));
        topSplitAnim.addKeyframe(mainKeys[5], mainKeys[6], -300, 0, f -> easeInOutQuad(f));
        bottomSplitAnim.addKeyframe(mainKeys[2], mainKeys[4], 10, 300, f -> easeInOutCubic(f));
        bottomSplitAnim.addKeyframe(mainKeys[5], mainKeys[6], 300, 0, f -> easeInOutQuad(f));

        alphaAnim.addKeyframe(fadeKeys[1], fadeKeys[2], 0, 255, easeCurve);
        alphaAnim.addKeyframe(fadeKeys[3], fadeKeys[4], 255, 0, easeCurve);
        // The slide starts at half the text block's height at spacing 50 and reaches 0 by frame
        // 85.
        offsetAnim.addKeyframe(fadeKeys[0], fadeKeys[2], measureMultiLine(textStyles[0].text, '\n', 50f, textStyles[0].fillPaint, true) / 2, 0, f -> easeInOutCubic(f));
        // The slide-out ends at the same offset the slide-in started from.
        offsetAnim.addKeyframe(fadeKeys[3], fadeKeys[5], 0, offsetAnim.getKeyframe(0).getStartValue(), easeCurve);
        // The clip gap closes from 5 to 0 over frames 75–85 and reopens over 126–136.
        clipOffsetAnim.addKeyframe(fadeKeys[2] - 10, fadeKeys[2], 5, 0);
        clipOffsetAnim.addKeyframe(fadeKeys[3], fadeKeys[3] + 10, 0, 5);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        String[] sourceLines = splitLines(textStyles[0].text, '\n');
        String[] cleanArr = new String[]{"A"};
        // The width of "A" acts as a floor, so the bars never spread narrower than one letter.
        maxTextWidth = Math.max(maxLineWidth(sourceLines, textStyles[0].fillPaint), maxLineWidth(cleanArr, textStyles[0].fillPaint));
        creativeTextWidth = maxLineWidth(splitLines("CLEAN\nCREATIVE", '\n'), textStyles[0].fillPaint);

        spreadAnim.getKeyframe(0).setEndValue(maxTextWidth);

        // This span at spacing 50 is used as the text block's vertical extent.
        cleanTextWidth = measureLinesSpan(sourceLines, 50f, textStyles[0].fillPaint, true);
        // The 3.5 is the bar thickness factor once the split finishes at frame 85, so each bar's
        // inner edge stops 50 px from the text. For example, a 500 px block gives 250 + 50 + 77 =
        // 377: the upper bar spans center.y −377 to −300, while the text's top is at −250.
        splitOffset = cleanTextWidth / 2 + 50 + lineSize.getHeight() * 3.5f;

        topSplitAnim.getKeyframe(0).setEndValue(-splitOffset);
        topSplitAnim.getKeyframe(1).setStartValue(-splitOffset);
        bottomSplitAnim.getKeyframe(0).setEndValue(splitOffset);
        bottomSplitAnim.getKeyframe(1).setStartValue(splitOffset);

        offsetAnim.getKeyframe(0).setStartValue(measureLinesSpan(sourceLines, 50f, textStyles[0].fillPaint, true) / 2);
        offsetAnim.getKeyframe(1).setEndValue(offsetAnim.getKeyframe(0).getStartValue());
    }

    @Override
    protected float getAnimateMaxHeight() {
        // This equals 2 × splitOffset (block + 100 + 2 × 77), the distance between the bars' outer
        // edges at full split, times the 1.3 scale peak.
        return (cleanTextWidth + 100 + lineSize.getHeight() * 2 * 3.5f) * 1.3f;
    }

    @Override
    protected float getAnimateMaxWidth() {
        // creativeTextWidth, measured from the default string, keeps the view at least as wide as
        // "CLEAN\nCREATIVE".
        return Math.max(creativeTextWidth, maxTextWidth) * 1.3f;
    }

    @Override
    public int getStillFrame() {
        // Frame 125 is where the top scale track reaches 1, just before the bars start closing at
        // 126.
        return 125;
    }

    @Override
    public int getTotalFrame() {
        return mainKeys[mainKeys.length - 1];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // drawBars runs first because drawClippedLines reads the rectangles it sets.
        super.onDraw(canvas);

        drawBars(canvas);
        drawClippedLines(canvas);
    }
}
