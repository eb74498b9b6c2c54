/*
 * Draws a three-line title card rotated about the view center. The middle text rises out of a
 * clipped band. Two filled, slanted boxes then slide in above and below it, while the top and
 * bottom texts move across them in the opposite direction. refreshTextStyles measures the texts
 * and derives each box's rest rectangle and the rotated fit bounds. In onDraw, drawBoxes records
 * the rectangles it drew, and drawTexts clips against them to split each outer text into a part
 * erased out of its box and a part drawn normally outside it.
 */
package prilaren.com.pack.animtext.pack2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTSlideEasyEditTextView extends AnimateTextView {
    /**
     * Each motion has three frames and five values: values 0 to 2 are the horizontal keyframe
     * values at those frames, and values 3 and 4 are the vertical start and end over the first two
     * frames only, as initAnimators reads them.
     */
    private static final int[] leftBoxFrames = new int[]{20, 50, 126};
    /**
     * The left box starts two box widths to the right, rests at frame 50 and drifts to 0.2 width
     * left by frame 126; vertically it eases from 0.2 height up to rest.
     */
    private static final float[] leftBoxOffsets = new float[]{2, 0f, -0.2f, -0.2f, 0};
    private static final int[] rightBoxFrames = new int[]{20, 50, 126};
    /**
     * Mirror of the left box: it starts two widths to the left, drifts 0.2 width right, and eases
     * from 0.2 height down to rest.
     */
    private static final float[] rightBoxOffsets = new float[]{-2, 0f, 0.2f, 0.2f, 0};
    private static final int[] titleFrames = new int[]{10, 30};
    /**
     * Because drawTexts subtracts this value from center.y, the value -1 starts the middle text
     * one line height plus 10 below center, and 0 brings it to center at frame 30.
     */
    private static final float[] titleOffsets = new float[]{-1, 0f};
    private static final int[] nameFrames = new int[]{20, 50, 126};
    /**
     * The top text moves against the left box: it starts two box widths to the left, passes rest
     * at frame 50 and ends 0.2 width right, easing up from 0.2 box height below.
     */
    private static final float[] nameOffsets = new float[]{-2f, 0f, 0.2f, 0.2f, 0};
    private static final int[] labelFrames = new int[]{20, 50, 126};
    /**
     * The bottom text moves against the right box: it starts two widths to the right, ends 0.2
     * width left, and eases down from 0.2 height above.
     */
    private static final float[] labelOffsets = new float[]{2f, 0f, -0.2f, -0.2f, 0};


    /**
     * Both boxes padded by 30 and rotated like the card; its width is reported as the animation
     * width.
     */
    private RectF fitRect = new RectF();//用于适配的矩形

    private int measuredWidth = 0, measuredHeight = 0;
    /**
     * Where each box was drawn this frame, in pre-skew coordinates; drawBoxes sets them and
     * drawTexts clips with them under the same skew.
     */
    private RectF leftBox = new RectF(), rightBox = new RectF();

    private float totalHeight = 0;//上框，文本，下框总高
    private float maxWidth = 0;//最大宽度
    private float nameHeight = 0, nameWidth = 0, titleHeight = 0, titleWidth = 0, labelHeight = 0, labelWidth = 0;
    /**
     * Box motion offsets and the outer texts' anchor points are measured from these rest
     * rectangles.
     */
    private RectF leftBoxSlanted = new RectF(), rightBoxSlanted = new RectF();//变换之前的框大小

    //smart mask
    private PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    //属性动画
    protected KeyframeTrack leftBoxWidthTrack = new KeyframeTrack();
    protected KeyframeTrack leftBoxHeightTrack = new KeyframeTrack();
    protected KeyframeTrack rightBoxWidthTrack = new KeyframeTrack();
    protected KeyframeTrack rightBoxHeightTrack = new KeyframeTrack();
    protected KeyframeTrack titleOffsetTrack = new KeyframeTrack();
    protected KeyframeTrack nameOffsetXTrack = new KeyframeTrack();
    protected KeyframeTrack nameOffsetYTrack = new KeyframeTrack();
    protected KeyframeTrack labelOffsetXTrack = new KeyframeTrack();
    protected KeyframeTrack labelOffsetYTrack = new KeyframeTrack();

    public HTSlideEasyEditTextView(Context context) {
        super(context);
        init();
    }

    public HTSlideEasyEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * A single filled shape style serves both boxes; text 0 sits in the upper box, text 1 between
     * the boxes, and text 2 in the lower box.
     */
    private void initStyles() {
        shapeStyles = new ShapeStyle[1];
        shapeStyles[0] = new ShapeStyle(Color.parseColor("#f4360c"));
        shapeStyles[0].setStyle(Paint.Style.FILL);

        textStyles = new TextStyle[3];
        textStyles[0] = new TextStyle(200);
        textStyles[1] = new TextStyle(100f);
        textStyles[2] = new TextStyle(200f);

        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].text = "EASY";
        textStyles[0].fillPaint.setColor(Color.WHITE);

        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[1].text = "TO";
        textStyles[1].fillPaint.setColor(Color.WHITE);

        textStyles[2].setTextAlign(Paint.Align.CENTER);
        textStyles[2].text = "EDIT";
        textStyles[2].fillPaint.setColor(Color.WHITE);
    }

    private void initAnimators() {
        // Only each track's entry segment uses this easing; the segments from frame 50 to 126 are
        // added without an easing argument.
        BezierEasing interpolator = new BezierEasing(0.35f, 0.01f, 0.09f, 0.92f, false);
        leftBoxWidthTrack.addKeyframe(leftBoxFrames[0], leftBoxFrames[1],
                leftBoxOffsets[0], leftBoxOffsets[1], interpolator);
        leftBoxWidthTrack.addKeyframe(leftBoxFrames[1], leftBoxFrames[2],
                leftBoxOffsets[1], leftBoxOffsets[2]);
        leftBoxHeightTrack.addKeyframe(leftBoxFrames[0], leftBoxFrames[1],
                leftBoxOffsets[3], leftBoxOffsets[4], interpolator);

        rightBoxWidthTrack.addKeyframe(rightBoxFrames[0], rightBoxFrames[1],
                rightBoxOffsets[0], rightBoxOffsets[1], interpolator);
        rightBoxWidthTrack.addKeyframe(rightBoxFrames[1], rightBoxFrames[2],
                rightBoxOffsets[1], rightBoxOffsets[2]);
        rightBoxHeightTrack.addKeyframe(rightBoxFrames[0], rightBoxFrames[1],
                rightBoxOffsets[3], rightBoxOffsets[4], interpolator);

        titleOffsetTrack.addKeyframe(titleFrames[0], titleFrames[1],
                titleOffsets[0], titleOffsets[1], interpolator);

        nameOffsetXTrack.addKeyframe(nameFrames[0], nameFrames[1],
                nameOffsets[0], nameOffsets[1], interpolator);
        nameOffsetXTrack.addKeyframe(nameFrames[1], nameFrames[2],
                nameOffsets[1], nameOffsets[2]);
        nameOffsetYTrack.addKeyframe(nameFrames[0], nameFrames[1],
                nameOffsets[3], nameOffsets[4], interpolator);

        labelOffsetXTrack.addKeyframe(labelFrames[0], labelFrames[1],
                labelOffsets[0], labelOffsets[1], interpolator);
        labelOffsetXTrack.addKeyframe(labelFrames[1], labelFrames[2],
                labelOffsets[1], labelOffsets[2]);
        labelOffsetYTrack.addKeyframe(labelFrames[0], labelFrames[1],
                labelOffsets[3], labelOffsets[4], interpolator);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        measuredWidth = getWidth();
        measuredHeight = getHeight();
        // Sizes are forced back to 200, 100 and 200 on every refresh, so any other size set on
        // these styles is replaced before measuring.
        textStyles[0].setTextSize(200);
        textStyles[1].setTextSize(100);
        textStyles[2].setTextSize(200);

        // A scratch paint takes each style's fill settings in turn for measuring.
        Paint textPaint = new Paint();

        textPaint.set(textStyles[0].fillPaint);
        nameWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), textPaint);
        // Line spacing 35 must stay equal to the 35 that drawTexts passes to drawItemLines, or the
        // measured and drawn heights will differ.
        nameHeight = measureMultiLine(textStyles[0].text, '\n', 35, textPaint, true);

        textPaint.set(textStyles[1].fillPaint);
        titleWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), textPaint);
        titleHeight = measureMultiLine(textStyles[1].text, '\n', 35, textPaint, true);

        textPaint.set(textStyles[2].fillPaint);
        labelWidth = maxLineWidth(splitLines(textStyles[2].text, '\n'), textPaint);
        labelHeight = measureMultiLine(textStyles[2].text, '\n', 35, textPaint, true);

        float boxInnerSpace = 60f;
        float boxOuterMargin = 30f;
        // Each box holds its text plus 60 of inner space and sits 30 away from the middle text.
        // For example, name 150, title 75 and label 150 give totalHeight = 375 + 180 = 555.
        totalHeight = nameHeight + titleHeight + labelHeight + (2 * boxInnerSpace + 2 * boxOuterMargin);
        // Both boxes take the wider outer text plus 80 on each side; the middle text's width does
        // not count.
        maxWidth = Math.max(nameWidth, labelWidth) + 160;
        float l = center.x - maxWidth / 2;
        float r = center.x + maxWidth / 2;
        // The upper box runs from the stack top to 30 above the middle text. With the numbers
        // above that is center.y - 277.5 to center.y - 67.5, a height of 210 = 150 + 60.
        leftBoxSlanted.set(l, center.y - totalHeight / 2, r, center.y - (titleHeight / 2 + boxOuterMargin));
        // The lower box mirrors it, from 30 below the middle text down to the stack bottom.
        rightBoxSlanted.set(l, center.y + titleHeight / 2 + boxOuterMargin, r, center.y + totalHeight / 2);

        //最外边缘框+mask偏移
        float bl = leftBoxSlanted.left - 30;
        float br = leftBoxSlanted.right + 30;
        float bt = leftBoxSlanted.top - 30;
        float bb = rightBoxSlanted.bottom + 30;
        fitRect.set(bl, bt, br, bb);
        // Rotating the padded rectangle by the canvas angle and taking the axis-aligned bounds of
        // its mapped corners gives the area the tilted card covers; the box skew is not included.
        Matrix matrix = new Matrix();
        matrix.setRotate(-11f, center.x, center.y);
        matrix.mapRect(fitRect);
    }

    public void init() {
        // The tracks use fractions, not measured sizes, so they can be built before the styles.
        initAnimators();
        initStyles();
        reverse = true;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    @Override
    protected float getAnimateMaxWidth() {
        // The width comes from the rotated bounds, while the height is left to the superclass.
        return fitRect.width();
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    @Override
    public int getStillFrame() {
        // Frame 126 ends the drift segment of the boxes and outer texts; the total is twice that.
        return 126;
    }

    @Override
    public int getTotalFrame() {
        return 252;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // drawBoxes must run before drawTexts, because it sets leftBox and rightBox for the text
        // masks, and the erasing pass needs the box fill already drawn.
        super.onDraw(canvas);
        canvas.rotate(-11f, center.x, center.y);
        drawBoxes(canvas);
        drawTexts(canvas);
        canvas.rotate(11f, center.x, center.y);
    }

    public void drawBoxes(Canvas canvas) {
        // drawTexts stops its outer texts at this same frame 20, so leftBox and rightBox are
        // always set before they are read.
        if (currentFrame < leftBoxFrames[0]) {
            return;
        }

        //移动框
        float leftOffsetW = leftBoxWidthTrack.valueAt(currentFrame) * leftBoxSlanted.width();
        float leftOffsetH = leftBoxHeightTrack.valueAt(currentFrame) * leftBoxSlanted.height();
        float rightOffsetW = rightBoxWidthTrack.valueAt(currentFrame) * rightBoxSlanted.width();
        float rightOffsetH = rightBoxHeightTrack.valueAt(currentFrame) * rightBoxSlanted.height();

        //左右框变换，倾斜 -11°
        canvas.save();
        canvas.translate(center.x, center.y);
        canvas.skew((float) Math.tan(-0.19198621797945056), 0);
        canvas.translate(-center.x, -center.y);
        //左上框
        drawRectStyled(canvas, leftBoxSlanted.left + leftOffsetW, leftBoxSlanted.top + leftOffsetH,
                leftBoxSlanted.right + leftOffsetW, leftBoxSlanted.bottom + leftOffsetH, 0);
        // The rectangle is stored in pre-skew coordinates so drawTexts can rebuild the same
        // slanted region for its clip.
        leftBox.set(leftBoxSlanted.left + leftOffsetW, leftBoxSlanted.top + leftOffsetH
                , leftBoxSlanted.right + leftOffsetW, leftBoxSlanted.bottom + leftOffsetH);
        //右下框
        drawRectStyled(canvas, rightBoxSlanted.left + rightOffsetW, rightBoxSlanted.top + rightOffsetH,
                rightBoxSlanted.right + rightOffsetW, rightBoxSlanted.bottom + rightOffsetH, 0);
        rightBox.set(rightBoxSlanted.left + rightOffsetW, rightBoxSlanted.top + rightOffsetH
                , rightBoxSlanted.right + rightOffsetW, rightBoxSlanted.bottom + rightOffsetH);
        canvas.restore();
    }

    public void drawTexts(Canvas canvas) {

        //实体文本
        float singleLineHeight = measureMultiLine(textStyles[1].text, '\n', 35, textStyles[1].fillPaint, false);
        float titleOffsetY = titleOffsetTrack.valueAt(currentFrame) * (singleLineHeight + 10);
        canvas.save();
        // Until frame 30 the middle text is clipped to a one-line band at the center, so it
        // appears from under the band's lower edge as it rises.
        if (currentFrame <= titleFrames[1]) {
            canvas.clipRect(center.x - titleWidth / 2, center.y - singleLineHeight / 2
                    , center.x + titleWidth / 2, center.y + singleLineHeight / 2);
        }
        drawItemLines(canvas, textStyles[1], '\n', center.x, center.y - titleOffsetY, 35);
        canvas.restore();

        //Smart Mask
        if (currentFrame < nameFrames[0]) {
            return;
        }
        //name正常绘制
        float nameOffsetX = nameOffsetXTrack.valueAt(currentFrame) * leftBoxSlanted.width();
        float nameOffsetY = nameOffsetYTrack.valueAt(currentFrame) * leftBoxSlanted.height();
        // The first pass draws the whole top text with CLEAR, erasing the box fill and anything
        // else under its glyphs, so the word shows as a cutout inside the box. The paints are
        // reset right after because these style paints are used for every later draw.
        textStyles[0].fillPaint.setXfermode(clearMode);
        textStyles[0].strokePaint.setXfermode(clearMode);
        drawItemLines(canvas, textStyles[0], '\n', leftBoxSlanted.centerX() + nameOffsetX, leftBoxSlanted.centerY()
                + nameOffsetY, 35);
        textStyles[0].fillPaint.setXfermode(null);
        textStyles[0].strokePaint.setXfermode(null);
        //左上框外name裁剪绘制
        canvas.save();
        canvas.translate(center.x, center.y);
        canvas.skew((float) Math.tan(-0.19198621797945056), 0);
        canvas.translate(-center.x, -center.y);
        canvas.clipRect(leftBox, Region.Op.DIFFERENCE);
        canvas.translate(center.x, center.y);
        canvas.skew(-(float) Math.tan(-0.19198621797945056), 0);
        canvas.translate(-center.x, -center.y);
        drawItemLines(canvas, textStyles[0], '\n', leftBoxSlanted.centerX() + nameOffsetX, leftBoxSlanted.centerY()
                + nameOffsetY, 35);
        canvas.restore();


        //label正常绘制
        float labelOffsetX = labelOffsetXTrack.valueAt(currentFrame) * rightBoxSlanted.width();
        float labelOffsetY = labelOffsetYTrack.valueAt(currentFrame) * rightBoxSlanted.height();
        textStyles[2].fillPaint.setXfermode(clearMode);
        textStyles[2].strokePaint.setXfermode(clearMode);
        drawItemLines(canvas, textStyles[2], '\n', rightBoxSlanted.centerX() + labelOffsetX, rightBoxSlanted.centerY()
                + labelOffsetY, 35);
        textStyles[2].fillPaint.setXfermode(null);
        textStyles[2].strokePaint.setXfermode(null);
        //右下框外label裁剪绘制
        canvas.save();
        canvas.translate(center.x, center.y);
        canvas.skew((float) Math.tan(-0.19198621797945056), 0);
        canvas.translate(-center.x, -center.y);
        canvas.clipRect(rightBox, Region.Op.DIFFERENCE);
        canvas.translate(center.x, center.y);
        canvas.skew(-(float) Math.tan(-0.19198621797945056), 0);
        canvas.translate(-center.x, -center.y);
        drawItemLines(canvas, textStyles[2], '\n', rightBoxSlanted.centerX() + labelOffsetX, rightBoxSlanted.centerY()
                + labelOffsetY, 35);
        canvas.restore();

    }
}
