/*
 * Draws an animated two-part label: an upper box holding the title and a lower box holding the
 * subtitle. Each box first opens as a thin strip, then grows to full height, with small corner
 * squares and slanted bars above and below. Every draw method reads the shared currentFrame and
 * wraps its work in save, applyTransform and restore, so the whole label scales and rotates around
 * center. initTracks builds the keyframes; refreshTextStyles then measures the text and rewrites
 * the size-dependent start and end values. onDraw paints both boxes and their decorations first,
 * then the clipped text on top.
 */
package prilaren.com.pack.animtext.pack1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTFreeYourselfTextView extends AnimateTextView {

    // 整体缩放和旋转
    static private final int scaleFrames[] = { 0, 80, 104, 154 };

    // 方框的展开和收起
    static private final int moveFrames[] = { 36, 106, 158 };

    // 方框角上的小方块
    static private final int labelFrames[] = { 6, 36, 106, 126, 158 };

    // 斜条的移动
    static private final int wingFrames[] = {26, 100};

    /**
     * Both labels slide into place between frames 112 and 170, and frame 170 is also the still
     * frame.
     */
    static private final int textFrames[] = {112, 170};


    // 标签方框的宽度和高度, 宽度取两行文本宽度的较大值
    private float textWidth = 154f;
    /**
     * Set in refreshTextStyles to text1Height + text2Height + 10; the left box hangs from the top
     * of this span and the right box rests on its bottom.
     */
    private float totalHeight;
    private float text1Height;
    private float text2Height;

    /**
     * Measured from the fixed default strings rather than the current text, and read only by
     * getAnimateMaxWidth.
     */
    private float boxWidth = 154f;

    /**
     * Start and end of the slanted bars' sweep, as horizontal distances from center.x;
     * refreshTextStyles derives both from textWidth.
     */
    private float offsetStart;
    private float offsetEnd;

    // 标签轮廓所在的矩形
    private RectF leftBox = new RectF();

    private RectF leftSubBox = new RectF();

    private RectF rightBox = new RectF();

    private RectF rightSubBox = new RectF();

    /**
     * Holds two keyframes: 1.6 to 1 over frames 0 to 80, then 1 to 1.2 over frames 104 to 154.
     */
    private KeyframeTrack scaleTrack = new KeyframeTrack();
    private KeyframeTrack rotationTrack = new KeyframeTrack();
    private KeyframeTrack leftWidthTrack = new KeyframeTrack();
    private KeyframeTrack leftHeightTrack = new KeyframeTrack();
    private KeyframeTrack rightHeightTrack = new KeyframeTrack();
    private KeyframeTrack leftOffsetTrack = new KeyframeTrack();
    private KeyframeTrack rightOffsetTrack = new KeyframeTrack();
    private KeyframeTrack leftCornerTrack = new KeyframeTrack();
    private KeyframeTrack rightCornerTrack = new KeyframeTrack();

    /**
     * Vertical travel of the corner squares down or up the box edge, which follows the box as its
     * height grows.
     */
    private KeyframeTrack leftCornerHeightTrack = new KeyframeTrack();
    private KeyframeTrack rightCornerHeightTrack = new KeyframeTrack();

    private KeyframeTrack text1Track = new KeyframeTrack();
    private KeyframeTrack text2Track = new KeyframeTrack();

    private BezierEasing standardEase = new BezierEasing(0.3f, 0f, 0f, 1f, false);
    private BezierEasing easeOut = new BezierEasing(0.16f, 0f, 0f, 1f, false);
    private BezierEasing easeReversed = new BezierEasing(0.16f, 1f, 0.84f, 0f, true);

    public HTFreeYourselfTextView(Context context) {
        super(context);
        init();

    }

    public HTFreeYourselfTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void drawLeftPart(Canvas canvas) {
        canvas.save();
        applyTransform(canvas);

        float leftW = leftWidthTrack.valueAt(currentFrame);
        float leftH = leftHeightTrack.valueAt(currentFrame);

        float left = center.x - textWidth / 2f;
        float top = center.y - totalHeight / 2f;
        leftBox.set(left, top, left + leftW, top + leftH);
        drawRectIn(canvas, leftBox, 0);

        // A second box sampled 10 frames earlier, so it trails the main box and is drawn over it
        // in style 1.
        leftW = leftWidthTrack.valueAt(currentFrame - 10);
        leftH = leftHeightTrack.valueAt(currentFrame - 10);
        leftSubBox.set(left, leftBox.top, left + leftW, leftBox.top + leftH);
        drawRectIn(canvas, leftSubBox, 1);

        // 1. corner frame
        float w = leftCornerTrack.valueAt(currentFrame);
        // Halved because the square spans plus and minus w around its anchor point, so a track
        // value of 36 gives a 36-wide square.
        w *= 0.5f;

        float h = leftCornerHeightTrack.valueAt(currentFrame);
        // At the end of the track h equals text1Height - 6.5, so y = top + 6.5 + text1Height - 6.5
        // = leftBox.bottom and the square ends on the box's bottom-right corner.
        float y = leftBox.top + 6.5f + h;

        // Sampled 6 frames ahead, so this square leads the main corner square in size during the
        // grow-in.
        float subW = leftCornerTrack.valueAt(currentFrame + 6);
        subW *= 0.5f;

        // With labelFrames[1] = 36 the leading square is drawn only up to frame 30, and only while
        // the grow-in runs.
        if (currentFrame <= labelFrames[1] - 6) {
            drawRectStyled(canvas, leftBox.right - subW, y - subW, leftBox.right + subW, y + subW, 0);
        }

        drawRectStyled(canvas, leftBox.right - w, y - w, leftBox.right + w, y + w, 2);

        // 2. bevel
        float rightOffset = rightOffsetTrack.valueAt(currentFrame);
        // The right edge runs toward textWidth * 1.6 but is capped at offsetEnd, where the left
        // edge also stops. With textWidth 400, both ends start at -120 and both end at 240. The
        // bar therefore opens and then collapses to zero width.
        rightOffset = Math.min(rightOffset, offsetEnd);
        // Mirrored about center.x so the top bar sweeps leftward while the bottom bar in
        // drawRightPart sweeps rightward.
        left = center.x - rightOffset;
        float right = center.x - leftOffsetTrack.valueAt(currentFrame);

        // A 13-tall bar whose lower edge sits 19.5 above the box top.
        top = leftBox.top - 32.5f;
        float bottom = leftBox.top - 19.5f;
        drawRectStyled(canvas, left, top, right, bottom, 0);

        canvas.restore();
    }

    private void drawRightPart(Canvas canvas) {
        canvas.save();
        applyTransform(canvas);

        float leftW = leftWidthTrack.valueAt(currentFrame);
        float rightH = rightHeightTrack.valueAt(currentFrame);

        float right = center.x + textWidth / 2f;
        float bottom = center.y + totalHeight / 2f;
        // Anchored at the bottom-right corner of the label span, so this box widens leftward and
        // grows upward.
        rightBox.set(right - leftW, bottom - rightH, right, bottom);
        drawRectIn(canvas, rightBox, 0);

        leftW = leftWidthTrack.valueAt(currentFrame - 10);
        rightH = rightHeightTrack.valueAt(currentFrame - 10);
        rightSubBox.set(right - leftW, rightBox.bottom - rightH, right, rightBox.bottom);
        drawRectIn(canvas, rightSubBox, 2);

        // 1. small corner
        float w = rightCornerTrack.valueAt(currentFrame);
        w *= 0.5f;

        float h = rightCornerHeightTrack.valueAt(currentFrame);
        // Mirrors the left corner: h moves the square up from rightBox.bottom - 6.5 until it
        // reaches rightBox.top.
        float y = rightBox.bottom - 6.5f - h;

        float subW = rightCornerTrack.valueAt(currentFrame + 6);
        subW *= 0.5f;

        if (currentFrame <= labelFrames[1] - 6) {
            drawRectStyled(canvas, rightBox.left - subW, y - subW, rightBox.left + subW, y + subW, 0);
        }

        drawRectStyled(canvas, rightBox.left - w, y - w, rightBox.left + w, y + w, 1);

        // 2. bevel
        float rightOffset = rightOffsetTrack.valueAt(currentFrame);
        rightOffset = Math.min(rightOffset, offsetEnd);
        // The same offsets as the top bar, added instead of subtracted, so this bar sits on the
        // right side of center.
        float left = center.x + leftOffsetTrack.valueAt(currentFrame);
        right = center.x + rightOffset;

        y = rightBox.bottom + 19.5f;
        float y2 = rightBox.bottom + 32.5f;
        drawRectStyled(canvas, left, y, right, y2, 0);

        canvas.restore();

    }

    private void drawLeftLabel(Canvas canvas) {
        canvas.save();
        applyTransform(canvas);

        // clip
        canvas.clipRect(leftBox.left, leftBox.top, leftBox.right, leftBox.bottom);
        // The text1 track starts at +113, so the title begins below its resting place and rises
        // into view; the clip hides whatever lies outside the box.
        float titleY = leftBox.top + text1Height / 2f + text1Track.valueAt(currentFrame);
        // Before frame 112 the title is skipped, which keeps it out of the boxes while they open.
        if (currentFrame >= textFrames[0]) {
            drawItemLines(canvas, textStyles[0], '\n', leftBox.centerX(), titleY, 65f / 3);

        }

        canvas.restore();
    }

    private void drawRightLabel(Canvas canvas) {
        canvas.save();
        applyTransform(canvas);

        canvas.clipRect(rightBox.left, rightBox.top, rightBox.right, rightBox.bottom);
        // The text2 track starts at -63, so the subtitle drops into place from above.
        float subtitleY = rightBox.bottom - text2Height / 2f + text2Track.valueAt(currentFrame);
        if (currentFrame >= textFrames[0]) {
            drawItemLines(canvas, textStyles[1], '\n', rightBox.centerX(), subtitleY, 65f / 3);
        }

        canvas.restore();
    }


    private void init() {
        initStyles();

        initTracks();
        reverse = true;
    }

    private void applyTransform(Canvas canvas) {
        // Scale is applied before rotation, and both pivot on center, so the label spins and
        // shrinks in place.
        canvas.scale(scaleTrack.valueAt(currentFrame), scaleTrack.valueAt(currentFrame), center.x, center.y);
        canvas.rotate(rotationTrack.valueAt(currentFrame), center.x, center.y);
    }

    private void initStyles() {

        shapeStyles = new ShapeStyle[3];

        int index = 0;
        shapeStyles[index++] = new ShapeStyle(Color.parseColor("#EEEEEE"));
        shapeStyles[index++] = new ShapeStyle(Color.parseColor("#FEB900"));
        shapeStyles[index++] = new ShapeStyle(Color.parseColor("#2E2E2E"));

        textStyles = new TextStyle[2];

        textStyles[0] = new TextStyle(65);
        textStyles[1] = new TextStyle(27);

        index = 0;
        textStyles[index++].text = "FREE YOURSELF";
        textStyles[index++].text = "MOVE FROM FAST YOUR ANXIETIES";

        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[1].setTextAlign(Paint.Align.CENTER);

    }

    private void initTracks() {
        // 图形变换
        scaleTrack.addKeyframe(scaleFrames[0], scaleFrames[1], 1.6f, 1f, easeOut);
        rotationTrack.addKeyframe(scaleFrames[0], scaleFrames[1], 76f, 0f, easeOut);
        scaleTrack.addKeyframe(scaleFrames[2], scaleFrames[3], 1f, 1.2f, standardEase);

        // mask rect
        leftWidthTrack.addKeyframe(moveFrames[0], moveFrames[1], 0f, textWidth, standardEase);
        // Over frames 106 to 158 the boxes grow from a 13-tall strip to full height; the end value
        // 0 is replaced by text1Height or text2Height in refreshTextStyles.
        leftHeightTrack.addKeyframe(moveFrames[1], moveFrames[2], 13, 0f, standardEase);
        rightHeightTrack.addKeyframe(moveFrames[1], moveFrames[2], 13, 0f, standardEase);

        // corner frame
        leftCornerTrack.addKeyframe(labelFrames[0], labelFrames[1], 0f, 36f, standardEase);
        leftCornerTrack.addKeyframe(labelFrames[3], labelFrames[4], 36f, 0f, easeReversed);
        // Both values are 0 here; refreshTextStyles sets the end so the square travels the full
        // box height.
        leftCornerHeightTrack.addKeyframe(labelFrames[2], labelFrames[4], 0f, 0f, easeOut);

        rightCornerTrack.addKeyframe(labelFrames[0], labelFrames[1], 0f, 36f, standardEase);
        rightCornerTrack.addKeyframe(labelFrames[3], labelFrames[4], 36f, 0f, standardEase);
        rightCornerHeightTrack.addKeyframe(labelFrames[2], labelFrames[4], 0f, 0f, easeOut);

        // bevel
        leftOffsetTrack.addKeyframe(wingFrames[0], wingFrames[1], offsetStart, offsetEnd, standardEase);
        // The right edge runs one textWidth further than the left edge, so the bar opens before
        // the cap in the draw methods closes it.
        rightOffsetTrack.addKeyframe(wingFrames[0], wingFrames[1], offsetStart, offsetEnd + textWidth, standardEase);

        // label
        text1Track.addKeyframe(textFrames[0], textFrames[1], 113f, 0f, standardEase);
        text2Track.addKeyframe(textFrames[0], textFrames[1], -63f, 0f, standardEase);
    }

    /**
     * 根据文本尺寸更新方框大小和关键帧的数值
     */
    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        TextStyle style0 = textStyles[0];
        TextStyle style1 = textStyles[1];

        String[] lines0 = splitLines(style0.text, '\n');
        String[] lines1 = splitLines(style1.text, '\n');

        float titleWidth = maxLineWidth(lines0, style0.fillPaint);
        float subtitleWidth = maxLineWidth(lines1, style1.fillPaint);

        float titleLinesHeight = measureMultiLine(style0.text, '\n', 65f / 3, style0.fillPaint, true);

        float subtitleLinesHeight = measureMultiLine(style1.text, '\n', 65 / 3f, style1.fillPaint, true);

        // The wider text block plus 154 of padding sets the shared box width; for example a
        // 300-wide title and a 250-wide subtitle give 454.
        if (titleWidth > subtitleWidth) {
            textWidth = titleWidth + 154f;
        } else {
            textWidth = subtitleWidth + 154f;
        }

        textWidth = Math.max(100, textWidth);

        // Vertical padding is 32 above and below the title and 15 above and below the subtitle,
        // with 5 * 2 between them. For example, titleLinesHeight = 70 gives text1Height = 134.
        text1Height = 32 *2 + titleLinesHeight;
        text2Height = 15 *2 + subtitleLinesHeight;
        totalHeight = text1Height + text2Height + 5 * 2;


        boxWidth = Math.max(maxLineWidth(splitLines("FREE YOURSELF", '\n'), style0.fillPaint) + 154f,
                maxLineWidth(splitLines("MOVE FROM FAST YOUR ANXIETIES", '\n'), style1.fillPaint) + 154f);

        // Each size track has exactly one keyframe, so index 0 is the one to patch.
        leftWidthTrack.getKeyframe(0).setEndValue(textWidth);

        leftHeightTrack.getKeyframe(0).setEndValue(text1Height);
        rightHeightTrack.getKeyframe(0).setEndValue(text2Height);

        // 6.5 is taken off because the corner y already starts 6.5 below the box top.
        leftCornerHeightTrack.getKeyframe(0).setEndValue(text1Height - 6.5f);
        rightCornerHeightTrack.getKeyframe(0).setEndValue(text2Height - 6.5f);

        // With textWidth 400, offsetStart is -120 and offsetEnd is 240, so the bar's right end
        // runs to 640 before it is capped.
        offsetStart = -textWidth * 0.3f;
        offsetEnd = textWidth * 0.6f;

        leftOffsetTrack.getKeyframe(0).setStartValue(offsetStart);
        leftOffsetTrack.getKeyframe(0).setEndValue(offsetEnd);

        rightOffsetTrack.getKeyframe(0).setStartValue(offsetStart);
        rightOffsetTrack.getKeyframe(0).setEndValue(offsetEnd + textWidth);

    }

    @Override
    protected float getAnimateMaxHeight() {
        // 36 of padding plus a factor of 1.2, which matches the final scale step to 1.2.
        return (totalHeight + 12 * 3) * 1.2f;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return (Math.max(textWidth, boxWidth) + 12 * 3) * 1.2f;
    }

    @Override
    public int getStillFrame() {
        return textFrames[1];
    }

    @Override
    public int getTotalFrame() {
        // 340 is twice the still frame of 170.
        return 340;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Boxes and decorations are drawn before the labels so the text lies on top; the label
        // methods also clip to leftBox and rightBox, which these calls fill in.
        drawLeftPart(canvas);
        drawRightPart(canvas);
        drawLeftLabel(canvas);
        drawRightLabel(canvas);
    }
}
