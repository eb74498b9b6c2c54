/*
 * Shows one centred text block revealed by an opening slanted clip while two copies of a picture
 * spin in and then move apart diagonally. setupAnimations creates the keyframes with placeholder
 * end values. refreshTextStyles measures the text and rewrites those values through getKeyframe,
 * so the keyframes must already exist when it runs. onDraw samples each track at currentFrame.
 */
package prilaren.com.pack.animtext.packchrist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTChristSimpleTextView extends AnimateTextView {

    private static final int[] rotationFrames = new int[]{0, 30, 60, 120};
    /**
     * sin(225°) ≈ -0.7071, so |1/sin225| ≈ 1.414; tan(225°) is 1, which makes the clip edges run
     * at 45°.
     */
    private static final float sin225 = (float) Math.sin(Math.toRadians(225));
    private static final float tan225 = (float) Math.tan(Math.toRadians(225));
    private static final int[] scaleFrames = new int[]{60, 120};

    private KeyframeTrack widthAnim = new KeyframeTrack();
    private KeyframeTrack sweepAnim = new KeyframeTrack();
    private KeyframeTrack rotationAnim = new KeyframeTrack();
    private KeyframeTrack offsetAnim = new KeyframeTrack();
    private KeyframeTrack yOffsetAnim = new KeyframeTrack();
    private KeyframeTrack spreadAnim = new KeyframeTrack();
    private KeyframeTrack scaleAnim = new KeyframeTrack();
    private KeyframeTrack alphaAnim = new KeyframeTrack();

    private BezierEasing easeCurve = new BezierEasing(.3f, 0, 0, 1, false);

    /**
     * Placeholders until refreshTextStyles sets them to half the text size plus a 66 px margin.
     */
    private float halfHeight = 66;
    private float halfWidth = 314;
    private float textWidth;
    private float textHeight;
    private float boxSize;
    private RectF rotateBounds = new RectF();
    private Paint bitmapPaint = new Paint();

    public HTChristSimpleTextView(Context context) {
        super(context);
        init();
    }

    public HTChristSimpleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Does nothing when no picture is loaded.
     */
    private void drawPictures(Canvas canvas) {
        if (!hasPic(0)) return;
        canvas.save();

        float rotation = rotationAnim.valueAt(currentFrame);
        float translation = offsetAnim.valueAt(currentFrame);
        float yOffset = yOffsetAnim.valueAt(currentFrame);
        bitmapPaint.setAlpha((int) alphaAnim.valueAt(currentFrame));


        {
            canvas.save();
            // The first copy moves up-left by translation + boxSize / 4 and yOffset; e.g.
            // textWidth 600, textHeight 100 gives an end shift of 105 + 122.5 = 227.5 px left and
            // 50 px up.
            canvas.translate(-translation - boxSize / 4, -yOffset);
            // Rotating after the translate pivots about the shifted square's own centre, so each
            // copy spins in place (0 to 360 over frames 30–60).
            canvas.rotate(rotation, center.x, center.y);
            canvas.drawBitmap(picBitmaps[0], picRects[0], rotateBounds, bitmapPaint);
            canvas.restore();
        }

        {
            canvas.save();
            canvas.translate(translation + boxSize / 4, yOffset);
            // The second copy mirrors the first: opposite shift and an extra 180° turn.
            canvas.rotate(rotation + 180, center.x, center.y);
            canvas.drawBitmap(picBitmaps[0], picRects[0], rotateBounds, bitmapPaint);
            canvas.restore();
        }

        canvas.restore();
    }

    private void drawClippedText(Canvas canvas) {
        canvas.save();

        float scale = scaleAnim.valueAt(currentFrame);
        float spread = spreadAnim.valueAt(currentFrame);
        // Edges start 14.14 px (1.414 × 20 / 2) past centre, so left > right only once spread
        // exceeds about 14.14; before frame 60 spread is 0 and no text is drawn.
        float left = center.x + spread - Math.abs(1 / sin225) * 20 / 2;
        float right = center.x - spread + Math.abs(1 / sin225) * 20 / 2;
        if (left > right) {
            // slanted parallelogram that reveals the text as it opens
            Path clipPath = new Path();
            PointF tempPoint = new PointF();
            // With tan225 = 1 the path runs along 45° lines through (left, center.y) and (right,
            // center.y), extending 2·halfHeight above and below; its width is 2·spread − 28.28,
            // e.g. 671.7 px at spread 350.
            tempPoint.set(left - halfHeight * 2 * tan225, center.y + halfHeight * 2);
            clipPath.moveTo(tempPoint.x, tempPoint.y);
            tempPoint.offset(halfHeight * 4 * tan225, -halfHeight * 4);
            clipPath.lineTo(tempPoint.x, tempPoint.y);
            tempPoint.offset(right - left, 0);
            clipPath.lineTo(tempPoint.x, tempPoint.y);
            tempPoint.offset(-halfHeight * 4 * tan225, halfHeight * 4);
            clipPath.lineTo(tempPoint.x, tempPoint.y);
            clipPath.close();
            canvas.clipPath(clipPath);

            canvas.scale(scale, scale, center.x, center.y);
            // Line spacing matches the 81.666664 used when measuring textHeight.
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
        textStyles = new TextStyle[]{
                new TextStyle(245)
        };
        textStyles[0].text = "SIMPLE TO USE";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
    }

    private void setupAnimations() {
        widthAnim.addKeyframe(rotationFrames[2], rotationFrames[3], 314, halfWidth, easeCurve);
        sweepAnim.addKeyframe(rotationFrames[0], rotationFrames[1], 0, 158, easeCurve);
        sweepAnim.addKeyframe(rotationFrames[1], rotationFrames[2], 158, 320, easeCurve);
        rotationAnim.addKeyframe(rotationFrames[1], rotationFrames[2], 0, 360, easeCurve);
        // End values of 0 here are replaced from measured text size in refreshTextStyles.
        offsetAnim.addKeyframe(rotationFrames[2], rotationFrames[3], 0, 0, easeCurve);
        yOffsetAnim.addKeyframe(rotationFrames[2], rotationFrames[3], 0, 0, easeCurve);
        spreadAnim.addKeyframe(rotationFrames[2], rotationFrames[3], 0, 0, easeCurve);
        scaleAnim.addKeyframe(scaleFrames[0], scaleFrames[1], 1.5f, 1, easeCurve);
        alphaAnim.addKeyframe(rotationFrames[0], rotationFrames[2], 0, 255, easeCurve);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        String[] lines = splitLines(textStyles[0].text, '\n');
        textWidth = maxLineWidth(lines, textStyles[0].fillPaint);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 81.666664f, textStyles[0].fillPaint, true);

        halfHeight = textHeight / 2 + 66;
        halfWidth = textWidth / 2 + 66;
        // The picture box is a fixed 490 px square centred on center as it is when this method
        // runs.
        boxSize = 490;
        rotateBounds.set(center.x - boxSize / 2, center.y - boxSize / 2,
                center.x + boxSize / 2, center.y + boxSize / 2);

        widthAnim.getKeyframe(0).setEndValue(halfWidth);
        sweepAnim.getKeyframe(0).setEndValue(textHeight + 158);
        sweepAnim.getKeyframe(1).setStartValue(textHeight + 158);
        // The second sweep end is scaled by 1.414 to cover the text height measured along the 45°
        // slant.
        sweepAnim.getKeyframe(1).setEndValue(textHeight * Math.abs(1 / sin225) + 320);
        // With textWidth 600 and textHeight 100 the picture copies end 350 - 245 = 105 px apart
        // from their box-quarter offset.
        offsetAnim.getKeyframe(0).setEndValue(textWidth / 2 + textHeight / 2 - boxSize / 2);
        yOffsetAnim.getKeyframe(0).setEndValue(textHeight / 2);
        spreadAnim.getKeyframe(0).setEndValue(textWidth / 2 + textHeight / 2);
    }

    @Override
    protected float getAnimateMaxHeight() {
        // Clip band height plus half the text height for the diagonal picture offset.
        return halfHeight * 2 + textHeight / 2;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return halfWidth * 2 + textHeight;
    }

    @Override
    public int getStillFrame() {
        // Frame 120 is when scale, spread and the picture offsets all finish.
        return 120;
    }

    @Override
    public int getTotalFrame() {
        return 240;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Text is drawn first, so the pictures paint over it.
        super.onDraw(canvas);
        drawClippedText(canvas);
        drawPictures(canvas);
    }
}
