/*
 * Draws a quote card: a top box that widens from the centre holds the first text, a box below
 * grows downward for the second text, and a tinted picture above the top box scales and rotates.
 * refreshTextStyles measures both texts and sets boxBounds, line2Bounds, arcBounds and fitRect.
 * Each frame drawShapes samples the tracks, draws the boxes and picture, and fills line1Clip and
 * line2Clip. drawTextLines then clips the texts to those rectangles, so drawShapes has to run
 * first, as onDraw does. Both methods shift the canvas by the same translateY and undo it
 * afterwards.
 */
package prilaren.com.pack.animtext.pack2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTThomasCarlyleTextView extends AnimateTextView {
    /**
     * Each array holds two keyframes: indexes 0–1 play the entrance and 2–3 play the exit. These
     * scale arrays drive translateTrack, 1 to 0 to 1 over frames 60..133.
     */
    private static final int[] scaleFrames = { 60, 96, 97, 133 };
    private static final float[] scaleValues = { 1.0F, 0.0F, 0.0F, 1.0F };

    /**
     * These arrays drive scaleTrack, so the picture grows from 0 to full size and back.
     */
    private static final int[] fadeFrames = { 60, 96, 97, 133 };
    private static final float[] fadeValues = { 0.0F, 1.0F, 1.0F, 0.0F };

    private static final int[] rotateFrames = { 60, 96, 97, 133 };
    private static final float[] rotateValues = { -180.0F, 0.0F, 0.0F, -180.0F };

    /**
     * The top box opens over frames 0..60 and closes over 133..193, the last frame.
     */
    private static final int[] slideFrames = { 0, 60, 133, 193 };
    private static final float[] slideValues = { 0.0F, 1.0F, 1.0F, 0.0F };

    private static final int[] bottomFrames = { 60, 96, 97, 133 };
    private static final float[] bottomValues = { 0.0F, 1.0F, 1.0F, 0.0F };

    private static final int[] revealFrames = { 0, 60 };
    /**
     * Letter spacing eases from −0.5 to 0 while the top box opens.
     */
    private static final float[] revealValues = { -0.5F, 0.0F };

    private RectF fitRect;

    private int measuredWidth;
    private int measuredHeight;

    /**
     * Written by drawShapes and read by drawTextLines within the same frame.
     */
    private RectF line1Clip;
    private RectF line2Clip;

    private float boxHeight;
    private float boxWidth;
    private float line1TextHeight;
    private float line1TextWidth;
    private float line2TextHeight;
    private float line2TextWidth;
    private RectF boxBounds;
    private RectF line2Bounds;

    private Paint clearPaint;

    private RectF arcBounds;
    /**
     * The picture width is arcScale × 90 ≈ 122.3 and its height is 90.
     */
    private float arcScale;

    // 关键帧轨道
    protected KeyframeTrack translateTrack; // 整体 Y轴平移
    protected KeyframeTrack scaleTrack;     // 图片缩放
    protected KeyframeTrack rotateTrack;    // 图片旋转
    protected KeyframeTrack slideTrack;     // 顶部矩形左右展开
    protected KeyframeTrack bottomTrack;    // 底部红色矩形上下展开
    protected KeyframeTrack revealTrack;    // 第一行文字字间距

    public HTThomasCarlyleTextView(Context context) {
        super(context);
        fitRect = new RectF();
        measuredWidth = 0;
        measuredHeight = 0;
        line1Clip = new RectF();
        line2Clip = new RectF();
        boxHeight = 0;
        boxWidth = 0;
        line1TextHeight = 0;
        line1TextWidth = 0;
        line2TextHeight = 0;
        line2TextWidth = 0;
        boxBounds = new RectF();
        line2Bounds = new RectF();
        clearPaint = new Paint();
        arcBounds = new RectF();
        arcScale = 1.3589743F;
        translateTrack = new KeyframeTrack();
        scaleTrack = new KeyframeTrack();
        rotateTrack = new KeyframeTrack();
        slideTrack = new KeyframeTrack();
        bottomTrack = new KeyframeTrack();
        revealTrack = new KeyframeTrack();
        init();
    }

    public HTThomasCarlyleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fitRect = new RectF();
        measuredWidth = 0;
        measuredHeight = 0;
        line1Clip = new RectF();
        line2Clip = new RectF();
        boxHeight = 0;
        boxWidth = 0;
        line1TextHeight = 0;
        line1TextWidth = 0;
        line2TextHeight = 0;
        line2TextWidth = 0;
        boxBounds = new RectF();
        line2Bounds = new RectF();
        clearPaint = new Paint();
        arcBounds = new RectF();
        arcScale = 1.3589743F;
        translateTrack = new KeyframeTrack();
        scaleTrack = new KeyframeTrack();
        rotateTrack = new KeyframeTrack();
        slideTrack = new KeyframeTrack();
        bottomTrack = new KeyframeTrack();
        revealTrack = new KeyframeTrack();
        init();
    }

    /**
     * SRC_ATOP with shapeStyles[2]'s colour tints the picture that colour.
     */
    PorterDuffColorFilter colorFilter;

    /**
     * 初始化绘制的赋值属性
     */
    private void initStyles() {
        // Index 0 fills the top box, index 1 the bottom box, and index 2 carries the picture tint.
        shapeStyles = new ShapeStyle[] {
                new ShapeStyle(Color.parseColor("#ffffff")),
                new ShapeStyle(Color.parseColor("#fe3a44")),
                new ShapeStyle(Color.WHITE),
        };
        shapeStyles[0].setStyle(Paint.Style.FILL);
        shapeStyles[1].setStyle(Paint.Style.FILL);
        initColorFilter();
        textStyles = new TextStyle[] {
                new TextStyle(110.0f),
                new TextStyle(60.0F)
        };
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].text = "NO PRESSURE - NO DIAMONDS";
        textStyles[0].fillPaint.setColor(Color.parseColor("#ff3c46"));
        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].text = "- Thomas Carlyle -";
        textStyles[1].fillPaint.setColor(Color.WHITE);
        // 清除模式的画笔
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    private void initColorFilter(){
        colorFilter = new PorterDuffColorFilter(shapeStyles[2].getColor(), PorterDuff.Mode.SRC_ATOP);
        shapeStyles[2].setColorFilter(colorFilter);
    }

    /**
     * 初始化所有关键帧轨道
     */
    private void initTracks() {
        // 整体 Y轴平移
        translateTrack.addKeyframe(scaleFrames[0], scaleFrames[1],
                scaleValues[0], scaleValues[1], f -> easeInOutCubic(f));
        translateTrack.addKeyframe(scaleFrames[2], scaleFrames[3],
                scaleValues[2], scaleValues[3], f -> easeInOutCubic(f));

        // 图片缩放
        scaleTrack.addKeyframe(fadeFrames[0], fadeFrames[1],
                fadeValues[0], fadeValues[1], f -> easeInOutCubic(f));
        scaleTrack.addKeyframe(fadeFrames[2], fadeFrames[3],
                fadeValues[2], fadeValues[3], f -> easeInOutCubic(f));

        // 图片旋转
        rotateTrack.addKeyframe(rotateFrames[0], rotateFrames[1],
                rotateValues[0], rotateValues[1], f -> easeInOutCubic(f));
        rotateTrack.addKeyframe(rotateFrames[2], rotateFrames[3],
                rotateValues[2], rotateValues[3], f -> easeInOutCubic(f));

        // 顶部矩形左右展开
        slideTrack.addKeyframe(slideFrames[0], slideFrames[1],
                slideValues[0], slideValues[1], f -> easeInOutCubic(f));
        slideTrack.addKeyframe(slideFrames[2], slideFrames[3],
                slideValues[2], slideValues[3], f -> easeInOutCubic(f));

        // 底部红色矩形上下展开
        bottomTrack.addKeyframe(bottomFrames[0], bottomFrames[1],
                bottomValues[0], bottomValues[1], f -> easeInOutCubic(f));
        bottomTrack.addKeyframe(bottomFrames[2], bottomFrames[3],
                bottomValues[2], bottomValues[3], f -> easeInOutCubic(f));

        // 第一行文字字间距
        revealTrack.addKeyframe(revealFrames[0], revealFrames[1],
                revealValues[0], revealValues[1], f -> easeInOutCubic(f));
    }

    @Override
    public void applyAnimItem(HTTextAnimItem animItem, int type, int page, int index, boolean refresh, int flag) {
        super.applyAnimItem(animItem, type, page, index, refresh, flag);
        // The filter is rebuilt so the tint follows whatever colour shapeStyles[2] holds after the
        // base class applies the item.
        initColorFilter();
    }

    /**
     * 绘制核心视觉（平移、矩形展开、图片缩放与旋转）
     * @param canvas 画布
     */
    public void drawShapes(Canvas canvas) {
        // 基础平移
        float translateY = translateTrack.valueAt(currentFrame) * line2Bounds.height();
        // Between frames 60 and 96, translateTrack eases 1 to 0 while bottomTrack eases 0 to 1 on
        // the same curve. The group therefore rises by exactly the height the bottom box gains.
        float slide = slideTrack.valueAt(currentFrame);
        float bottomScale = bottomTrack.valueAt(currentFrame);
        float scale = scaleTrack.valueAt(currentFrame);
        float rotate = rotateTrack.valueAt(currentFrame);
        canvas.translate(0, translateY);
        // The top box is centred on center.x at slide × its full width, so slide 0.5 shows half of
        // it.
        drawRectStyled(canvas, center.x - boxBounds.width() * slide / 2, boxBounds.top,
                center.x + boxBounds.width() * slide / 2, boxBounds.bottom, 0);
        // The bottom box grows down from its top edge.
        drawRectStyled(canvas, line2Bounds.left, line2Bounds.top,
                line2Bounds.right, line2Bounds.top + line2Bounds.height() * bottomScale, 1);

        // The clips match the revealed boxes, so text outside them stays hidden.
        line1Clip.set(center.x - boxBounds.width() * slide / 2, boxBounds.top,
                center.x + boxBounds.width() * slide / 2, boxBounds.bottom);
        line2Clip.set(line2Bounds.left, line2Bounds.top,
                line2Bounds.right, line2Bounds.top + line2Bounds.height() * bottomScale);

        canvas.save();
        // 绘制图片(缩放/旋转)
        canvas.scale(scale, scale, arcBounds.centerX(), arcBounds.centerY());
        canvas.rotate(rotate, arcBounds.centerX(), arcBounds.centerY());
        drawPicRect(canvas, 0, arcBounds, 2);
        canvas.restore();
        // 重置平移（避免影响后续坐标）
        canvas.translate(0, -translateY);
    }

    public void drawTextLines(Canvas canvas) {
        // 基础平移
        float translateY = translateTrack.valueAt(currentFrame) * line2Bounds.height();
        float reveal = revealTrack.valueAt(currentFrame);

        canvas.translate(0, translateY);

        // 绘制第一行文本（字间距动画，裁剪在顶部矩形内）
        canvas.save();
        canvas.clipRect(line1Clip);
        // Spacing is applied only for this draw and reset to 0 afterwards.
        textStyles[0].setLetterSpacing(reveal);
        drawItemLines(canvas, textStyles[0], '\n',
                boxBounds.centerX(), boxBounds.centerY(), 35);
        textStyles[0].setLetterSpacing(0);
        canvas.restore();

        // 绘制第二行文本（底部，和第一行同步平移）
        canvas.save();
        canvas.clipRect(line2Clip);
        drawItemLines(canvas, textStyles[1], '\n',
                line2Bounds.centerX(), line2Bounds.centerY(), 35);
        canvas.restore();

        // 重置平移（避免影响后续坐标）
        canvas.translate(0, -translateY);
    }

    /**
     * 刷新所有文本样式（尺寸、位置、范围）
     */
    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        measuredWidth = getWidth();
        measuredHeight = getHeight();

        // 1. 计算第一行文本尺寸
        Paint tempPaint = new Paint();
        tempPaint.set(textStyles[0].fillPaint);
        line1TextWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), tempPaint);
        line1TextHeight = measureMultiLine(textStyles[0].text, '\n', 35, tempPaint, true);
        // 计算第二行文本尺寸
        tempPaint.set(textStyles[1].fillPaint);
        line2TextWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), tempPaint);
        line2TextHeight = measureMultiLine(textStyles[1].text, '\n', 35, tempPaint, true);
        // 2. 计算顶部矩形区域长宽
        boxHeight = line1TextHeight + 120;
        boxWidth = line1TextWidth + 120;
        float left = center.x - boxWidth / 2;
        float right = center.x + boxWidth / 2;
        float top = center.y - boxHeight;
        float bottom = center.y;
        boxBounds.set(left, top, right, bottom);
        // 图片的范围
        float arcWidth = arcScale * 90;
        // The picture occupies the band 115 to 25 above the top box, 90 tall.
        arcBounds.set(center.x - arcWidth / 2, boxBounds.top - 115,
                center.x + arcWidth / 2, boxBounds.top -  25);
        // 3. 底部区域（水平居中）
        line2Bounds.set(center.x - (line2TextWidth + 120) / 2, boxBounds.bottom + 25,
                center.x + (line2TextWidth + 120) / 2, boxBounds.bottom + 25 + ((line2TextHeight + 50)));
        // 4. 计算整体适配范围（最终fitRect）
        float fitLeft = Math.min(boxBounds.left, line2Bounds.left);
        float fitRight = Math.max(boxBounds.right, line2Bounds.right);
        // The top comes from the picture and the bottom from the bottom box.
        float fitTop = arcBounds.top;
        float fitBottom = line2Bounds.bottom;
        fitRect.set(fitLeft, fitTop, fitRight, fitBottom);
    }

    public void init() {
        initTracks();
        initStyles();
        // 加载图片
        loadPicBitmaps();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    @Override
    protected float getAnimateMaxWidth() {
        return fitRect.width();
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    @Override
    public int getStillFrame() {
        // At frame 96, scale, rotation, translation and the bottom box all reach the ends of their
        // first keyframes.
        return 96;
    }

    @Override
    public int getTotalFrame() {
        return 193;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawShapes must come first because it sets the clip rectangles that the text uses.
        drawShapes(canvas);
        drawTextLines(canvas);
    }

}
