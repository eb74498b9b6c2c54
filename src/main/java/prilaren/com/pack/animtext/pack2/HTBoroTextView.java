/*
 * Draws a dark rounded plate on the right holding the first text and a green rounded square on the
 * left holding the two-line second text. The plate grows into place, the square's fill slides in
 * from the left, and both texts slide into their shapes. refreshTextStyles measures the texts,
 * derives the layout sizes and writes them into the five KeyframeTracks. onDraw draws the plate,
 * its text, the square and its text in that order. drawNamePlate leaves nameRect, and drawWipe
 * leaves wipePath and wipeRect, for the text calls that follow.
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

public class HTBoroTextView extends AnimateTextView {

    /**
     * Start and end frames of the keyframes; every track finishes by frame 100, which is
     * getStillFrame.
     */
    private static final int[] scaleFrames = {2, 92};
    private static final int[] rotateFrames = {0, 90};
    private static final int[] slideFrames = {4, 94};
    private static final int[] offsetFrames = {10, 100};


    private KeyframeTrack scaleAnimator = new KeyframeTrack();
    private KeyframeTrack heightAnimator = new KeyframeTrack();
    private KeyframeTrack offsetAnimator = new KeyframeTrack();
    private KeyframeTrack textOffsetAnimator = new KeyframeTrack();
    private KeyframeTrack boroOffsetAnimator = new KeyframeTrack();

    /**
     * One easing shared by all five tracks.
     */
    private BezierEasing easing = new BezierEasing(0.75f, 0, 0.25f, 1, false);

    private float nameTextWidth, nameTextHeight;
    private float boroTextWidth, boroTextHeight;

    /**
     * wipeWidth and wipeHeight are both boroTextHeight + 20, so the green shape is a square as
     * tall as the whole layout.
     */
    private float wipeWidth, wipeHeight;
    private float nameWidth, lineHeight;
    private float totalWidth, totalHeight;

    public HTBoroTextView(Context context) {
        super(context);
        init();
    }

    public HTBoroTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        initStyles();
        setupAnimators();
        reverse = true;

    }


    private void initStyles() {

        shapeStyles = new ShapeStyle[2];

        ShapeStyle shapeStyle1 = new ShapeStyle(Color.parseColor("#181818"));
        ShapeStyle shapeStyle2 = new ShapeStyle(Color.parseColor("#32FD83"));

        shapeStyles[0] = shapeStyle1;
        shapeStyles[1] = shapeStyle2;

        textStyles = new TextStyle[2];
        TextStyle textStyle1 = new TextStyle(60);
        TextStyle textStyle2 = new TextStyle(50);

        textStyles[0] = textStyle1;
        textStyles[1] = textStyle2;

        textStyles[0].text = "Alex Rivera";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.WHITE);

        textStyles[1].text = "BO\nRO";
        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].fillPaint.setColor(Color.parseColor("#181818"));
    }

    /**
     * nameWidth and lineHeight are still zero when init calls this. refreshTextStyles later
     * rewrites the size-dependent values through getKeyframe(0), which relies on each track
     * holding this single keyframe.
     */
    private void setupAnimators() {

        scaleAnimator.addKeyframe(
                scaleFrames[0],
                scaleFrames[1],
                nameWidth * 0.67f,
                nameWidth,
                easing
        );

        heightAnimator.addKeyframe(scaleFrames[0], scaleFrames[1], 0, lineHeight, easing);

        offsetAnimator.addKeyframe(rotateFrames[0], rotateFrames[1], -55f, 0, easing);

        // The start value is set later to lineHeight, so the name slides up from one row below
        // into place.
        textOffsetAnimator.addKeyframe(slideFrames[0], slideFrames[1], 0, 0, easing);

        // The start value is set later to -wipeWidth, so the square's text slides in from the
        // left.
        boroOffsetAnimator.addKeyframe(offsetFrames[0], offsetFrames[1], 0, 0, easing);

    }

    private RectF nameRect = new RectF();
    private RectF wipeRect = new RectF();
    private Path wipePath = new Path();

    /**
     * The plate is centered on the right-hand name column of the row. It grows from 67% to the
     * full nameWidth, and from zero to the full lineHeight, between frames 2 and 92, with corner
     * radius 20.
     */
    private void drawNamePlate(Canvas canvas) {
        canvas.save();

        float namePlateWidth = scaleAnimator.valueAt(currentFrame);
        float namePlateHeight = heightAnimator.valueAt(currentFrame);

        float nameX = center.x + totalWidth / 2 - nameWidth / 2;
        float nameY = center.y - totalHeight / 2 + lineHeight / 2;

        nameRect.set(
                nameX - namePlateWidth / 2,
                nameY - namePlateHeight / 2,
                nameX + namePlateWidth / 2,
                nameY + namePlateHeight / 2
        );

        drawRoundRectIn(canvas, nameRect, 20, 20, 0);

        canvas.restore();
    }

    /**
     * The rounded square stays fixed at the bottom-left of the layout and serves as a clip. A copy
     * shifted by offsetAnimator is drawn inside it, so the green fill slides in rather than grows.
     * A start offset of -55 - wipeWidth puts the drawn square fully left of the clip; for example,
     * with wipeWidth 120 it starts 175 left of its final spot.
     */
    private void drawWipe(Canvas canvas) {
        canvas.save();

        float wipeX = center.x - totalWidth / 2;
        float wipeY = center.y + totalHeight / 2;

        wipeRect.set(
                wipeX,
                wipeY - wipeHeight,
                wipeX + wipeWidth,
                wipeY
        );

        wipePath.reset();
        wipePath.addRoundRect(wipeRect, 15, 15, Path.Direction.CW);

        canvas.clipPath(wipePath);

        float offset = offsetAnimator.valueAt(currentFrame);

        // wipeRect is shifted only horizontally, so drawBoroText can still use its centerY.
        wipeRect.offset(offset, 0);
        drawRoundRectIn(canvas, wipeRect, 15, 15, 1);

        canvas.restore();

    }

    private void drawNameText(Canvas canvas) {
        canvas.save();

        float nameY = center.y - totalHeight / 2 + lineHeight / 2;

        float offset = textOffsetAnimator.valueAt(currentFrame);

        // nameRect comes from drawNamePlate in the same frame; text still below the plate is
        // hidden.
        canvas.clipRect(nameRect);

        // The line spacing of 20 matches the nameTextHeight measurement in refreshTextStyles.
        drawItemLines(canvas, textStyles[0], '\n', nameRect.centerX(), nameY + offset, 20);

        canvas.restore();
    }

    /**
     * Clipped to the unshifted square from drawWipe, the text is centered on the square's final
     * horizontal position plus its own offset. It uses the spacing of 50/3 that was used for
     * measuring.
     */
    private void drawBoroText(Canvas canvas) {
        canvas.save();

        float offset = boroOffsetAnimator.valueAt(currentFrame);
        canvas.clipPath(wipePath);
        drawItemLines(
                canvas,
                textStyles[1],
                '\n',
                center.x - totalWidth / 2 + wipeWidth / 2 + offset,
                wipeRect.centerY(),
                50f / 3
        );
        canvas.restore();
    }


    /**
     * Example: a name 300 wide and a second text 100 tall give nameWidth 360, a 120 square,
     * lineHeight 120 and totalWidth 487, which includes a 7-pixel gap between square and plate.
     * The plate then grows from 241.2 to 360 wide.
     */
    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        nameTextWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), textStyles[0].fillPaint);
        nameTextHeight = measureMultiLine(textStyles[0].text, '\n', 20, textStyles[0].fillPaint, true);

        boroTextWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), textStyles[1].fillPaint);
        boroTextHeight = measureMultiLine(textStyles[1].text, '\n', 50f / 3, textStyles[1].fillPaint, true);

        wipeWidth = boroTextHeight + 20;
        wipeHeight = boroTextHeight + 20;

        nameWidth = nameTextWidth + 60;
        lineHeight = 20 + boroTextHeight;
        totalWidth = nameWidth + wipeWidth + 7;
        totalHeight = lineHeight;


        scaleAnimator.getKeyframe(0).setStartValue(nameWidth * 0.67f);
        scaleAnimator.getKeyframe(0).setEndValue(nameWidth);

        heightAnimator.getKeyframe(0).setEndValue(lineHeight);

        // Starting 55 pixels beyond one full square width to the left keeps the drawn square
        // outside the clip at frame 0.
        offsetAnimator.getKeyframe(0).setStartValue(-55f - wipeWidth);

        textOffsetAnimator.getKeyframe(0).setStartValue(lineHeight);

        boroOffsetAnimator.getKeyframe(0).setStartValue(-wipeWidth);

    }

    @Override
    public int getTotalFrame() {
        return 200;
    }

    @Override
    public int getStillFrame() {
        return 100;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return totalWidth;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return totalHeight;
    }

    /**
     * Each text call reads geometry that the shape call just before it computed in this frame, so
     * the order must stay.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawNamePlate(canvas);
        drawNameText(canvas);
        drawWipe(canvas);
        drawBoroText(canvas);

    }
}
