/*
 * Animates the center-aligned caption "SIMPLE TO USE", shown through a slanted window, while two
 * copies of one picture spin in and part to either side. init builds the single style, fills the
 * keyframe tracks and loads pictures. refreshTextStyles then measures the text and rewrites the
 * cached offsets, the picture bounds and the keyframe values that depend on text size. onDraw
 * reads the tracks at currentFrame and draws the clipped text first and the pictures over it.
 * Every track ends by frame 120, the still frame.
 */
package prilaren.com.pack.animtext.pack12;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTValentineSimpleTextView extends AnimateTextView {

    private static final int[] keyFrames = new int[]{0, 30, 60, 120};
    /**
     * At 225° the sine is about -0.7071 and the tangent about 1, so |1/sinDiagonal| is about 1.414
     * and the clip sides slope at 45 degrees.
     */
    private static final float sinDiagonal = (float) Math.sin(Math.toRadians(225));
    private static final float tanDiagonal = (float) Math.tan(Math.toRadians(225));
    private static final int[] rotateFrames = new int[]{60, 120};

    private KeyframeTrack slideAnim = new KeyframeTrack();

    private KeyframeTrack arcAnim = new KeyframeTrack();
    private KeyframeTrack rotateAnim = new KeyframeTrack();
    private KeyframeTrack spreadAnim = new KeyframeTrack();
    private KeyframeTrack leftAnim = new KeyframeTrack();
    private KeyframeTrack rightAnim = new KeyframeTrack();
    private KeyframeTrack scaleAnim = new KeyframeTrack();
    private KeyframeTrack alphaAnim = new KeyframeTrack();

    private BezierEasing easeInterp = new BezierEasing(0.30f, 0.0f, 0, 1.0f, false);
    private float textWidth;
    private float textHeight;

    // caches
    private float topOffset = 66;
    /**
     * The defaults 66 and 314 hold until refreshTextStyles replaces them with sizes based on the
     * text; setupAnimations reads halfWidth while it is still 314.
     */
    private float halfWidth = 314;

    /**
     * Side of the picture square, set to 490 (twice the 245 text size) in refreshTextStyles.
     */
    private float bitmapSize;

    private RectF bitmapBounds = new RectF();

    private Paint bitmapPaint = new Paint();

    public HTValentineSimpleTextView(Context context) {
        super(context);
        init();
    }

    public HTValentineSimpleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Draws two copies of picture 0 in the same centered bounds. One is pushed left and up; the
     * other is pushed right and down and turned a further 180 degrees, so the two mirror each
     * other around the center. Each side gets a fixed bitmapSize/4 (122.5px) on top of spreadAnim.
     */
    private void drawPictures(Canvas canvas) {
        if (!hasPic(0)) return;
        canvas.save();

        float bitmapRotate = rotateAnim.valueAt(currentFrame);
        float revealOffsetX = spreadAnim.valueAt(currentFrame);
        float revealOffsetY = leftAnim.valueAt(currentFrame);

        bitmapPaint.setAlpha((int) alphaAnim.valueAt(currentFrame));

        canvas.save();
        // The translate comes before the rotate, so the shift follows the screen axes, not the
        // rotated ones.
        canvas.translate(-revealOffsetX - bitmapSize / 4, -revealOffsetY);
        canvas.rotate(bitmapRotate, center.x, center.y);
        canvas.drawBitmap(picBitmaps[0], picRects[0], bitmapBounds, bitmapPaint);
        canvas.restore();

        canvas.save();
        canvas.translate(revealOffsetX + bitmapSize / 4, revealOffsetY);
        canvas.rotate(bitmapRotate + 180, center.x, center.y);
        canvas.drawBitmap(picBitmaps[0], picRects[0], bitmapBounds, bitmapPaint);
        canvas.restore();

        canvas.restore();
    }

    /**
     * Draws the text only through a window with 45° sides that widens from the center as rightAnim
     * grows. leftLim - rightLim equals 2*offsetX - 28.28 (the 20px gap times 1.414), so nothing is
     * drawn until offsetX passes about 14.14. Example: offsetX 100 gives leftLim = center.x +
     * 85.86 and rightLim = center.x - 85.86.
     */
    private void drawClippedText(Canvas canvas) {
        canvas.save();

        float scale = scaleAnim.valueAt(currentFrame);

        float offsetX = rightAnim.valueAt(currentFrame);

        float leftLim = center.x + offsetX - Math.abs(1 / sinDiagonal) * 20 / 2f;
        float rightLim = center.x - offsetX + Math.abs(1 / sinDiagonal) * 20 / 2f;


        if (leftLim > rightLim) {
            Path clipPath = new Path();
            PointF cp = new PointF();
            // Starting 2*topOffset below center and stepping 4*topOffset up, with a tangent of 1,
            // gives slanted sides that reach textHeight + 132 above and below center, past the
            // text.
            cp.set(leftLim - topOffset * 2 * tanDiagonal, center.y + topOffset * 2);
            clipPath.moveTo(cp.x, cp.y);
            cp.offset(topOffset * 4 * tanDiagonal, -topOffset * 4);
            clipPath.lineTo(cp.x, cp.y);
            cp.offset(rightLim - leftLim, 0);
            clipPath.lineTo(cp.x, cp.y);
            cp.offset(-topOffset * 4 * tanDiagonal, topOffset * 4);
            clipPath.lineTo(cp.x, cp.y);
            clipPath.close();

            canvas.clipPath(clipPath);

            // Scaling after the clip keeps the window fixed while only the text shrinks from 1.5
            // to 1.
            canvas.scale(scale, scale, center.x, center.y);

            drawItemLines(canvas, textStyles[0], '\n', center.x, center.y, 81.666664f);
        }

        canvas.restore();
    }

    private void init() {
        initStyles();
        setupAnimations();
        loadPicBitmaps();
        reverse = true;
    }

    private void initStyles() {
        textStyles = new TextStyle[]{new TextStyle(245)};
        textStyles[0].text = "SIMPLE TO USE";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Several end values here are zero or defaults; refreshTextStyles overwrites them through
     * getKeyframe by index, so each track's keyframe order must stay as written.
     */
    private void setupAnimations() {
        slideAnim.addKeyframe(keyFrames[2], keyFrames[3], 314, halfWidth, easeInterp);

        // arc frames
        arcAnim.addKeyframe(keyFrames[0], keyFrames[1], 0, 158, easeInterp);
        arcAnim.addKeyframe(keyFrames[1], keyFrames[2], 158, 320, easeInterp);
        rotateAnim.addKeyframe(keyFrames[1], keyFrames[2], 0, 360, easeInterp);
        spreadAnim.addKeyframe(keyFrames[2], keyFrames[3], 0, 0, easeInterp);

        leftAnim.addKeyframe(keyFrames[2], keyFrames[3], 0, 0, easeInterp);
        rightAnim.addKeyframe(keyFrames[2], keyFrames[3], 0, 0, easeInterp);
        scaleAnim.addKeyframe(rotateFrames[0], rotateFrames[1], 1.5f, 1, easeInterp);
        alphaAnim.addKeyframe(keyFrames[0], keyFrames[2], 0, 255, easeInterp);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        textWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), textStyles[0].fillPaint);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 81.666664f,
                textStyles[0].fillPaint, true);

        // topOffset sets how far the clip window reaches and halfWidth the slide distance, each
        // with a 66px margin past half the text.
        topOffset = textHeight / 2f + 66;
        halfWidth = textWidth / 2f + 66;

        // bitmapBounds is built around center as it stands when this runs.
        bitmapSize = 245 * 2f;
        bitmapBounds.set(center.x - bitmapSize / 2, center.y - bitmapSize / 2,
                center.x + bitmapSize / 2, center.y + bitmapSize / 2);

        slideAnim.getKeyframe(0).setEndValue(halfWidth);

        arcAnim.getKeyframe(0).setEndValue(textHeight + 158);
        arcAnim.getKeyframe(1).setStartValue(textHeight + 158);
        // end value stretched along the 225° diagonal
        arcAnim.getKeyframe(1).setEndValue(textHeight * Math.abs(1 / sinDiagonal) + 320);

        // Subtracting bitmapSize/4 cancels the fixed quarter-size shift in drawPictures, so each
        // copy ends textWidth/2 + textHeight/2 from center, the same distance rightAnim opens the
        // text window to.
        spreadAnim.getKeyframe(0).setEndValue(textWidth / 2f + textHeight / 2f - bitmapSize / 4f);

        leftAnim.getKeyframe(0).setEndValue(textHeight / 2f);
        rightAnim.getKeyframe(0).setEndValue(textWidth / 2f + textHeight / 2f);
    }

    @Override protected float getAnimateMaxHeight() {
        // Equals 1.5 * textHeight + 132.
        return topOffset * 2 + textHeight / 2;
    }

    @Override protected float getAnimateMaxWidth() {
        // Equals textWidth + textHeight + 377: the text with a 66px margin on each side, plus half
        // a picture.
        return halfWidth * 2
                + textHeight
                + bitmapSize / 2;
    }

    @Override public int getStillFrame() {
        return 120;
    }

    @Override public int getTotalFrame() {
        return 240;
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawClippedText(canvas);

        // Painted after the text so the pictures lie over it where they overlap.
        drawPictures(canvas);
    }
}
