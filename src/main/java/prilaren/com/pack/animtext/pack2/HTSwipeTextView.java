/*
 * Draws a dark rounded title box holding a name, with a green rounded subtitle pill inside its
 * right end that slides in. refreshTextStyles measures both texts, derives the pill size
 * (clipWidth, clipHeight) and the box size (blockWidth, blockHeight), and rewrites the start and
 * end values of the keyframes that initTracks created at construction. In onDraw, drawTitleBox
 * sets clipRect, which drawTitleText clips to, and drawSubtitleBox builds clipPath, which
 * drawSubtitleText clips to, so each box must be drawn before its text.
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

public class HTSwipeTextView extends AnimateTextView {


    //关键帧
    private static final int[] slideFrames = new int[]{2, 92};
    /**
     * Every track spans 90 frames, and the tracks start staggered at frames 2, 4, 18 and 22.
     */
    private static final int[] tiltFrames = new int[]{18, 108};
    private static final int[] fadeFrames = new int[]{4, 94};
    private static final int[] revealFrames = new int[]{22, 112};

    private float titleTextWidth;
    private float titleTextHeight;

    private float subtitleTextWidth;
    private float subtitleTextHeight;


    private float clipHeight;
    private float clipWidth;

    private float blockWidth;
    private float blockHeight;

    private float animWidth;
    private float animHeight;

    private KeyframeTrack clipWidthTrack = new KeyframeTrack();
    private KeyframeTrack clipHeightTrack = new KeyframeTrack();
    private KeyframeTrack offsetXTrack = new KeyframeTrack();
    private KeyframeTrack nameOffsetTrack = new KeyframeTrack();
    private KeyframeTrack subtitleOffsetTrack = new KeyframeTrack();

    private BezierEasing easeCurve = new BezierEasing(0.75f, 0, 0.25f, 1, false);

    private RectF clipRect = new RectF();
    private RectF subtitleRect = new RectF();

    private Path clipPath = new Path();


    public HTSwipeTextView(Context context) {
        super(context);
        init();
    }

    public HTSwipeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void drawTitleBox(Canvas canvas) {
        canvas.save();
        float clipWidth = clipWidthTrack.valueAt(currentFrame);
        float clipHeight = clipHeightTrack.valueAt(currentFrame);

        // Because animWidth and animHeight equal blockWidth and blockHeight, this center works out
        // to the view center.
        float centerX = center.x + animWidth / 2f - blockWidth / 2f;
        float centerY = center.y - animHeight / 2f + blockHeight / 2f;

        // clipRect grows from 0.67 of the box width and zero height up to the full box, and
        // drawTitleText clips to it.
        clipRect.set(centerX - clipWidth / 2f, centerY - clipHeight / 2f, centerX + clipWidth / 2f, centerY + clipHeight / 2f);

        drawRoundRectIn(canvas, clipRect, 20, 20, 0);
        canvas.restore();
    }

    private void drawSubtitleBox(Canvas canvas) {
        canvas.save();
        // The pill's right edge sits 30 inside the box's right edge, and the pill is vertically
        // centered on the view.
        float centerX = center.x + animWidth / 2f - 30 - this.clipWidth;
        float centerY = center.y;
        subtitleRect.set(centerX, centerY - clipHeight / 2f, centerX + clipWidth, centerY + clipHeight / 2f);
        clipPath.reset();
        clipPath.addRoundRect(subtitleRect, 15, 15, Path.Direction.CW);
        // The clip fixes the pill outline; the rectangle is then shifted by offsetXTrack, from
        // -(clipWidth + 55) to 0 over frames 18 to 108, so the green fill slides in from the left
        // inside that outline.
        canvas.clipPath(clipPath);
        float subtitleOffsetX = offsetXTrack.valueAt(currentFrame);
        subtitleRect.offset(subtitleOffsetX, 0);
        drawRoundRectIn(canvas, subtitleRect, 15, 15, 1);
        canvas.restore();
    }


    /**
     * 绘制文字
     *
     * @param canvas
     */
    private void drawTitleText(Canvas canvas) {
        canvas.save();
        float blockTop = center.y - animHeight / 2f;
        float nameY = blockTop + blockHeight / 2f;
        float nameOffset = nameOffsetTrack.valueAt(currentFrame);
        canvas.clipRect(clipRect);
        // (clipWidth + 30) / 2 moves the x to the middle of the part of the box left of the pill.
        // nameOffset starts at blockHeight, so the name rises into the clipped box from below.
        drawItemLines(canvas, textStyles[0], '\n', clipRect.centerX() - (clipWidth + 30) / 2f, nameY + nameOffset, 20);
        canvas.restore();
    }

    private void drawSubtitleText(Canvas canvas) {
        canvas.save();
        // This x is the pill's horizontal center; the offset starts at -2 * clipWidth, so the
        // subtitle slides in from the left.
        float subtitleLeft = center.x + animWidth / 2f - 30 - clipWidth / 2f;
        float offset = subtitleOffsetTrack.valueAt(currentFrame);
        canvas.clipPath(clipPath);
        drawItemLines(canvas, textStyles[1], '\n', subtitleLeft + offset, subtitleRect.centerY(), 35 / 3.0f);
        canvas.restore();

    }


    private void init() {
        initStyles();
        initTracks();
        reverse = true;
    }


    /**
     * 初始化文字
     */
    private void initStyles() {
        shapeStyles = new ShapeStyle[2];
        shapeStyles[0] = new ShapeStyle(Color.parseColor("#181818"));
        shapeStyles[1] = new ShapeStyle(Color.parseColor("#32FD83"));

        textStyles = new TextStyle[2];
        textStyles[0] = new TextStyle(60);
        textStyles[1] = new TextStyle(35);

        textStyles[0].text = "Jane Doe";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.WHITE);


        textStyles[1].text = "Swipe Up";
        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].fillPaint.setColor(Color.parseColor("#181818"));
    }

    /**
     * 关键帧初始化
     */
    private void initTracks() {


        // At construction the block sizes are still zero; refreshTextStyles rewrites these values
        // through getKeyframe(0), so the keyframes must exist before it runs.
        clipWidthTrack.addKeyframe(slideFrames[0], slideFrames[1], blockWidth * 0.67f, blockWidth, easeCurve);
        clipHeightTrack.addKeyframe(slideFrames[0], slideFrames[1], 0, blockHeight, easeCurve);
        offsetXTrack.addKeyframe(tiltFrames[0], tiltFrames[1], -55, 0, easeCurve);
        nameOffsetTrack.addKeyframe(fadeFrames[0], fadeFrames[1], 0, 0, easeCurve);
        subtitleOffsetTrack.addKeyframe(revealFrames[0], revealFrames[1], 0, 0, easeCurve);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        float textWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), textStyles[0].fillPaint);
        titleTextWidth = textWidth;

        float textHeight = measureMultiLine(textStyles[0].text, '\n', 20, textStyles[0].fillPaint, true);

        titleTextHeight = textHeight;

        textWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), textStyles[1].fillPaint);
        subtitleTextWidth = textWidth;

        textHeight = measureMultiLine(textStyles[1].text, '\n', 35 / 3.0f, textStyles[1].fillPaint, true);

        subtitleTextHeight = textHeight;


        // Worked example: a subtitle 100 wide and 30 high gives a 160 by 50 pill; a title 200 wide
        // and 60 high then gives a box 200 + 90 + 160 = 450 wide and 100 high.
        clipWidth = subtitleTextWidth + 60;
        clipHeight = subtitleTextHeight + 20;


        blockWidth = titleTextWidth + 90 + clipWidth;
        blockHeight = titleTextHeight + 40;

        this.animWidth = blockWidth;
        this.animHeight = blockHeight;

        // Only keyframe 0 of each track is updated; this matches the single keyframe that
        // initTracks adds to each track.
        clipWidthTrack.getKeyframe(0).setStartValue(blockWidth * 0.67f);
        clipWidthTrack.getKeyframe(0).setEndValue(blockWidth);
        clipHeightTrack.getKeyframe(0).setEndValue(blockHeight);
        offsetXTrack.getKeyframe(0).setStartValue(-(clipWidth + 55));
        nameOffsetTrack.getKeyframe(0).setStartValue(blockHeight);
        subtitleOffsetTrack.getKeyframe(0).setStartValue(-clipWidth * 2);


    }


    @Override
    protected float getAnimateMaxHeight() {
        return animHeight;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return animWidth;
    }

    @Override
    public int getTotalFrame() {
        return 224;
    }

    @Override
    public int getStillFrame() {
        return 112;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each box is drawn before its text because the box call sets the clip region that the
        // text call uses.
        drawTitleBox(canvas);
        drawTitleText(canvas);
        drawSubtitleBox(canvas);
        drawSubtitleText(canvas);
    }
}
