/*
 * Draws an animated lock screen: a padlock image with a stroked shackle above a clock line and a
 * date line, all centered on center.x. refreshTextStyles measures both text styles and sizes the
 * content box from them. onDraw paints the lock first, then the time and the date. The shackle
 * swings by a Y-axis camera rotation read each frame from flipAnimator, which init fills with one
 * keyframe from frame 5 to 65 with values 0 to 180. The bitmap, paints, path, camera and matrices
 * are fields reused on every draw.
 */
package prilaren.com.pack.animtext.pack11;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.texteditassist.util.BitmapUtil;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTTime2View extends AnimateTextView {

    private float timeWidth;
    private float timeHeight;
    private float dateWidth;
    private float dateHeight;
    private float contentWidth;
    private float contentHeight;
    KeyframeTrack flipAnimator = new KeyframeTrack();
    private Paint bitmapPaint;
    private Paint strokePaint;
    private Path outlinePath = new Path();
    private Camera camera = new Camera();
    private Matrix matrix = new Matrix();
    /**
     * offsets[0] and offsets[2] give the flip keyframe's first and last frames, 5 and 65, both
     * before the still frame 66.
     */
    private static final int[] offsets = new int[]{5, 35, 65};
    private Bitmap lockBitmap;
    private Matrix bitmapMatrix = new Matrix();

    public HTTime2View(Context context) {
        super(context);
        init();
    }

    public HTTime2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void drawLockAndShackle(Canvas canvas) {
        canvas.save();


        // If decoding returned null or the bitmap was recycled, the image is skipped but the
        // shackle is still drawn.
        if (lockBitmap != null && !lockBitmap.isRecycled()) {
            float flipCenterX = center.x;
            float flipCenterY = center.y - timeHeight / 2 - 116 - 49;
            bitmapMatrix.reset();
            // The bitmap's center is moved onto (flipCenterX, flipCenterY) first and scaled about
            // that point after, so it stays centered while it fits a 111 by 98 box with its aspect
            // ratio kept; a 222 by 196 bitmap gets min(0.5, 0.5) = 0.5.
            bitmapMatrix.postTranslate(flipCenterX - lockBitmap.getWidth() / 2f, flipCenterY - lockBitmap.getHeight() / 2f);
            float scale = Math.min(1f * (98 + 13) / lockBitmap.getWidth(), 1f * 98 / lockBitmap.getHeight());
            bitmapMatrix.postScale(scale, scale, flipCenterX, flipCenterY);
            canvas.drawBitmap(lockBitmap, bitmapMatrix, bitmapPaint);
        }

        matrix.reset();
        float flipRectWidth = 64;
        // shackle outline: right leg, upper half circle, then the longer left leg
        outlinePath.reset();
        outlinePath.moveTo(flipRectWidth, 81.40001f);
        outlinePath.rLineTo(0, -32.400005f);
        // addArc starts a new contour from (64, 49) over the top at y = 17 to (0, 49), and the
        // next rLineTo continues from there down to (0, 103).
        outlinePath.addArc(0, 17.000004f, flipRectWidth, 81f, 0, -180);
        outlinePath.rLineTo(0, 54.000004f);
        float rotateValue = flipAnimator.valueAt(currentFrame);
        camera.save();
        // The rotation is about the path's x = 0 axis, so the left leg stays put while the right
        // leg swings out in perspective as the angle grows.
        camera.rotateY(rotateValue);
        camera.getMatrix(matrix);
        camera.restore();
        float flipRotateCenterX = center.x - 3;
        // This puts the arc center 81 above the lock image center (98 + 23 + 9 = 130 against 49)
        // and 3 left of center.x.
        float flipRotateCenterY = center.y - timeHeight / 2 - 116 - 98 - 23 - 9;
        // Applied after the rotation, this moves the already rotated shape so the arc center (32,
        // 49) lands on (flipRotateCenterX, flipRotateCenterY).
        matrix.postTranslate(flipRotateCenterX - flipRectWidth / 2, flipRotateCenterY - 49.000004f);
        outlinePath.transform(matrix);
        canvas.drawPath(outlinePath, strokePaint);
        canvas.restore();
    }


    private void drawDate(Canvas canvas) {
        canvas.save();
        float cx = center.x;
        // The date's top edge sits 52 below the bottom of the time block; the spacing 24 must
        // match the value refreshTextStyles passes to measureMultiLine for dateHeight.
        float cy = center.y + timeHeight / 2 + 52 + dateHeight / 2;
        drawItemLines(canvas, textStyles[1], '\n', cx, cy, 24f * 1);
        canvas.restore();
    }

    private void drawTime(Canvas canvas) {
        canvas.save();
        float cx = center.x;
        float cy = center.y;
        // The spacing 40 matches the one used to measure timeHeight, on which the lock and date
        // positions depend.
        drawItemLines(canvas, textStyles[0], '\n', cx, cy, 40f * 1);
        canvas.restore();
    }

    private void init() {
        initTextItems();

        loadLockBitmap();

        initFlipRange();
    }

    private void loadLockBitmap() {

        if (lockBitmap == null || lockBitmap.isRecycled()) {
            lockBitmap = BitmapUtil.decodeStreamFromPath("textedit/animExtraPicture/lock_290_1.png");
        }
    }

    private void initFlipRange() {
        flipAnimator.addKeyframe(offsets[0], offsets[2], 0, 180F);
    }


    private void initTextItems() {
        // Index 0 is the time and index 1 the date; the measure and draw methods rely on this
        // order.
        textStyles = new TextStyle[]{new TextStyle(120f), new TextStyle(72f)};
        textStyles[0].text = "18:18";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.parseColor("#FFFFFF"));
        textStyles[1].text = "Wednesday, December 2";
        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].fillPaint.setColor(Color.parseColor("#FFFFFF"));

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(10.555555f);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void applyAnimItem(HTTextAnimItem animItem, int type, int page, int index, boolean refresh, int flag) {
        super.applyAnimItem(animItem, type, page, index, refresh, flag);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        timeWidth = measureItemWidth(textStyles[0]);
        timeHeight = measureMultiLine(textStyles[0].text, '\n', 40f * 1f, textStyles[0].fillPaint, true);
        dateWidth = measureItemWidth(textStyles[1]);
        dateHeight = measureMultiLine(textStyles[1].text, '\n', 24f * 1f, textStyles[1].fillPaint, true);

        // Width is the wider text line, at least 187, plus 125; widths 300 and 500 give 625.
        float textWidth = Math.max(Math.max(timeWidth, dateWidth), 187f);
        contentWidth = textWidth + 125;
        // Doubling gives the same reserve above and below the time block, which drawTime centers
        // on center.y; with dateHeight 80, max(314, 142) * 2 = 628 is added to timeHeight.
        float dynamicHeight = Math.max(314, dateHeight + 52 + 10) * 2;
        contentHeight = timeHeight + dynamicHeight;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return contentHeight;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return contentWidth;
    }

    @Override
    public int getStillFrame() {
        return 66;
    }

    @Override
    public int getTotalFrame() {
        return 67;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The lock is painted first, so the text draws over it where they overlap.
        drawLockAndShackle(canvas);

        drawTime(canvas);
        drawDate(canvas);
    }
}
