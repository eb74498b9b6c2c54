/*
 * Animates a title card: a dark rounded box grows around the view centre, the title rises into it,
 * a green pill slides in at the top right with a subtitle, and a white panel opens underneath
 * while its text lines fade up one after another. refreshTextStyles measures the three text
 * styles, derives every size from them and rewrites the keyframes built in initAnimators. onDraw
 * then reads each track at currentFrame. The draw methods share the rectangles and paths they fill
 * in, so drawTitle, drawSubtitle and drawBodyLines depend on running after drawTitleBox, drawPill
 * and drawBodyFrame respectively.
 */
package prilaren.com.pack.animtext.pack2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTSwipeUpTextView extends AnimateTextView {
    /**
     * Start and end frame of each phase; the tracks below take their ranges from these pairs, and
     * dotFrames ends latest, at 134.
     */
    private static final int[] wipeFrames = new int[]{0, 90};
    private static final int[] slideFrames = new int[]{20, 110};
    private static final int[] fadeFrames = new int[]{20, 110};
    private static final int[] lineFrames = new int[]{2, 92};
    private static final int[] dotFrames = new int[]{44, 134};
    private static final int[] bodyFrames = new int[]{0, 70};

    /**
     * Each track gets exactly one keyframe, index 0, in initAnimators, and refreshTextStyles later
     * writes measured sizes into it.
     */
    private KeyframeTrack boxWidthTrack = new KeyframeTrack();
    private KeyframeTrack boxHeightTrack = new KeyframeTrack();
    private KeyframeTrack slideTrack = new KeyframeTrack();
    private KeyframeTrack pillTrack = new KeyframeTrack();
    private KeyframeTrack pillHeightTrack = new KeyframeTrack();
    private KeyframeTrack lineTrack = new KeyframeTrack();
    private KeyframeTrack dotTrack = new KeyframeTrack();
    private KeyframeTrack bodyTrack = new KeyframeTrack();
    /**
     * Cubic bezier easing shared by every track, slow at both ends.
     */
    private BezierEasing easing = new BezierEasing(0.75f, 0, 0.25f, 1, false);
    private float titleWidth;
    private float titleHeight;
    private float valueWidth;
    private float valueHeight;
    private float bodyWidth;
    private float bodyHeight;
    private float boxWidth;
    private float boxHeight;
    private float pillWidth;
    private float pillHeight;
    private float stackWidth;
    private float stackHeight;
    private RectF boxRect = new RectF();
    private RectF pillRect = new RectF();
    private Path pillPath = new Path();
    private RectF bodyRect = new RectF();
    private Path bodyPath = new Path();
    private String[] bodyLines;
    /**
     * Frame delay between successive body lines, set in refreshTextStyles from the line count.
     */
    private int lineStep = 0;
    /**
     * Overall content size, equal to the box size and reported as the animation's maximum extent.
     */
    private float contentWidth;
    private float contentHeight;

    public HTSwipeUpTextView(Context context) {
        super(context);
        init();
    }

    public HTSwipeUpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public int getTotalFrame() {
        return 268;
    }

    @Override
    public int getStillFrame() {
        // 134 is the end of dotFrames, the latest keyframe range, so every phase's range has ended
        // by the still frame; the total is twice that.
        return 134;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return contentWidth;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return contentHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each box or shape is drawn before the text it clips, because the text draws read
        // boxRect, pillPath, pillRect and bodyRect as set just before them.
        drawTitleBox(canvas);
        drawTitle(canvas);
        drawPill(canvas);
        drawSubtitle(canvas);
        drawBodyFrame(canvas);
        drawBodyLines(canvas);
    }

    private void drawTitleBox(Canvas canvas) {
        canvas.save();
        float w = boxWidthTrack.valueAt(currentFrame);
        float h = boxHeightTrack.valueAt(currentFrame);
        // Because contentWidth and contentHeight equal boxWidth and boxHeight after
        // refreshTextStyles, left and top reduce to center.x and center.y, so the box grows
        // outward from the view centre: width from half to full, height from zero.
        float left = center.x + contentWidth / 2 - boxWidth / 2;
        float top = center.y - contentHeight / 2 + boxHeight / 2;
        boxRect.set(left - w / 2, top - h / 2, left + w / 2, top + h / 2);
        drawRoundRectIn(canvas, boxRect, 20f, 20f, 0);
        canvas.restore();
    }

    private void drawPill(Canvas canvas) {
        canvas.save();
        // The pill's right edge sits 30 inside the box. top is the midpoint of the band between
        // the content top and the body panel, whose bottom is 30 above the content bottom; with
        // contentHeight = stackHeight + titleHeight + 90 that band is titleHeight + 60 tall.
        float left = center.x + contentWidth / 2 - 30 - pillWidth;
        float w = pillWidth;
        float h = pillHeight;
        float top = (2 * (center.y - contentHeight / 2) + contentHeight - 30 - stackHeight) / 2;
        pillRect.set(left, top - h / 2, left + w, top + h / 2);
        pillPath.reset();
        pillPath.addRoundRect(pillRect, 15, 15, Path.Direction.CW);
        // Clipping to the pill's final shape before shifting the rectangle makes the pill slide in
        // through a window: at the start offset of -(pillWidth + 55) the shifted rectangle lies
        // wholly left of the clip and nothing shows.
        canvas.clipPath(pillPath);
        float offset = slideTrack.valueAt(currentFrame);
        // Only x moves, so pillRect.centerY() read later by drawSubtitle is unaffected.
        pillRect.offset(offset, 0);
        drawRoundRectIn(canvas, pillRect, 15, 15, 1);
        canvas.restore();
    }

    private void drawTitle(Canvas canvas) {
        canvas.save();
        float left = center.x - contentWidth / 2 + 30;
        // Same vertical midpoint as the pill, so title and pill share a row. lineTrack eases from
        // titleHeight to 0, lowering the text by its own height at first, and the boxRect clip
        // shows only what the growing box covers.
        float baseline = (2 * (center.y - contentHeight / 2) + contentHeight - 30 - stackHeight) / 2;
        float h = lineTrack.valueAt(currentFrame);
        canvas.clipRect(boxRect);
        // Line spacing 20 matches the spacing used to measure titleHeight.
        drawItemLines(canvas, textStyles[0], '\n', left, baseline + h, 20);
        canvas.restore();
    }

    private void drawSubtitle(Canvas canvas) {
        canvas.save();
        float left = center.x + contentWidth / 2 - 30 - pillWidth / 2;
        // dotTrack runs from -pillWidth to 0 over frames 44 to 134, so the centred subtitle starts
        // on the pill's left edge with only its right half inside the clip, then slides to the
        // pill centre.
        float offset = dotTrack.valueAt(currentFrame);
        canvas.clipPath(pillPath);
        // Spacing 11.666667 matches the value used to measure valueHeight, so the text fits the
        // pill height derived from it.
        drawItemLines(canvas, textStyles[1], '\n', left + offset, pillRect.centerY(), 11.666667f);
        canvas.restore();
    }

    private void drawBodyFrame(Canvas canvas) {
        canvas.save();
        float w = pillTrack.valueAt(currentFrame);
        float h = pillHeightTrack.valueAt(currentFrame);
        // Vertical centre of the body panel, whose bottom sits 30 above the content bottom; the
        // panel grows around center.x from half to full stackWidth and from zero to full height.
        float top = center.y + contentHeight / 2 - 30 - stackHeight / 2;
        bodyRect.set(center.x - w / 2, top - h / 2, center.x + w / 2, top + h / 2);
        drawRoundRectIn(canvas, bodyRect, 20f, 20f, 2);
        canvas.restore();
    }

    private void drawBodyLines(Canvas canvas) {
        canvas.save();
        float top = center.y + contentHeight / 2 - 30 - stackHeight / 2;
        float lineHeight = measureLineHeight(textStyles[2].fillPaint);
        // top - stackHeight / 2 is the panel top, so the first baseline is 30 below it plus one
        // line height. x is 60 in from the content edge, which is 30 inside the panel, since the
        // panel is centred and 60 narrower than the box.
        float baseline = top - stackHeight / 2 + 30 + lineHeight;
        canvas.clipRect(bodyRect);
        // each line starts its fade-in lineStep frames after the previous one
        for (int i = 0; i < bodyLines.length; i++) {
            float v = bodyTrack.valueAt(currentFrame - lineStep * i);
            textStyles[2].setAlpha((int) ((1 - v) * 255));
            drawTextItem(canvas, bodyLines[i], center.x - contentWidth / 2 + 60, baseline + lineHeight * v, textStyles[2]);
            // The advance matches the 16.5 spacing used to measure bodyHeight.
            baseline = baseline + lineHeight + 16.5f;
        }
        // Restores full alpha so the shared style is not left at the last line's value.
        textStyles[2].setAlpha(255);
        canvas.restore();
    }

    private void init() {
        initStyles();
        initAnimators();
        reverse = true;
    }

    private void initStyles() {
        // Shape indices used by drawRoundRectIn: 0 the dark box, 1 the green pill, 2 the white
        // body panel.
        shapeStyles = new ShapeStyle[]{new ShapeStyle(Color.parseColor("#181818")),
                new ShapeStyle(Color.parseColor("#32FD83")), new ShapeStyle(Color.WHITE)};

        // Text indices: 0 title, 1 pill subtitle, 2 body.
        textStyles = new TextStyle[]{new TextStyle(60.0f), new TextStyle(35.0f),
                new TextStyle(33.0f)};

        textStyles[0].text = "Alex Sample";
        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[0].fillPaint.setColor(Color.WHITE);

        textStyles[1].text = "Swipe Up";
        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].fillPaint.setColor(Color.parseColor("#181818"));

        textStyles[2].text = "Join us at the very first Envato Worldwide\ness to exclusive Envato\nupdates.";
        textStyles[2].setTextAlign(Paint.Align.LEFT);
        textStyles[2].fillPaint.setColor(Color.parseColor("#181818"));
    }

    private void initAnimators() {
        // Values that depend on measured sizes are rewritten by refreshTextStyles through
        // getKeyframe(0); the rest, such as bodyTrack's 1 to 0, slideTrack's 0 end and the zero
        // start of both height tracks, stay as set here.
        boxWidthTrack.addKeyframe(wipeFrames[0], wipeFrames[1], 0.5f * boxWidth, boxWidth, easing);
        boxHeightTrack.addKeyframe(wipeFrames[0], wipeFrames[1], 0, boxHeight, easing);
        slideTrack.addKeyframe(slideFrames[0], slideFrames[1], -55, 0, easing);
        pillTrack.addKeyframe(fadeFrames[0], fadeFrames[1], 0.5f * stackWidth, stackWidth, easing);
        pillHeightTrack.addKeyframe(fadeFrames[0], fadeFrames[1], 0, stackHeight, easing);
        lineTrack.addKeyframe(lineFrames[0], lineFrames[1], 0, 0, easing);
        dotTrack.addKeyframe(dotFrames[0], dotFrames[1], 0, 0, easing);
        bodyTrack.addKeyframe(bodyFrames[0], bodyFrames[1], 1, 0, easing);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        // Each text block is measured with the same line spacing its draw call uses: 20, 11.666667
        // and 16.5.
        titleWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), textStyles[0].fillPaint);
        titleHeight = measureMultiLine(textStyles[0].text, '\n', 20, textStyles[0].fillPaint, true);
        valueWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), textStyles[1].fillPaint);
        valueHeight = measureMultiLine(textStyles[1].text, '\n', 11.666667f, textStyles[1].fillPaint, true);
        bodyLines = splitLines(textStyles[2].text, '\n');
        bodyWidth = maxLineWidth(bodyLines, textStyles[2].fillPaint);
        bodyHeight = measureMultiLine(textStyles[2].text, '\n', 16.5f, textStyles[2].fillPaint, true);
        // Integer division spreads the line starts across bodyFrames' 70 frames: 3 lines give 23,
        // 4 give 17.
        lineStep = (bodyFrames[1] - bodyFrames[0]) / bodyLines.length;
        // With valueWidth 100, titleWidth 250 and bodyWidth 400: the pill is 160 wide with 30
        // padding each side, the stack is max(460, 440) = 460, and the box is 520. The title +
        // pill term keeps a 30 gap between the title, set 30 from the left, and the pill, set 30
        // from the right.
        pillWidth = valueWidth + 60;
        pillHeight = valueHeight + 20;
        stackWidth = Math.max(bodyWidth + 60, titleWidth + pillWidth + 30);
        // 30 above and below the body text; the box adds titleHeight plus 60 for the title row,
        // and 30 below the panel.
        stackHeight = bodyHeight + 60;
        boxWidth = stackWidth + 60;
        boxHeight = stackHeight + titleHeight + 90;
        contentWidth = boxWidth;
        contentHeight = boxHeight;

        boxWidthTrack.getKeyframe(0).setStartValue(boxWidth * 0.5f);
        boxWidthTrack.getKeyframe(0).setEndValue(boxWidth);
        boxHeightTrack.getKeyframe(0).setEndValue(boxHeight);
        // Starts the pill 55 beyond its own width to the left, fully outside its clip.
        slideTrack.getKeyframe(0).setStartValue(-(pillWidth + 55));
        pillTrack.getKeyframe(0).setStartValue(stackWidth * 0.5f);
        pillTrack.getKeyframe(0).setEndValue(stackWidth);
        pillHeightTrack.getKeyframe(0).setEndValue(stackHeight);
        lineTrack.getKeyframe(0).setStartValue(titleHeight);
        dotTrack.getKeyframe(0).setStartValue(-pillWidth);
    }
}
