/*
 * Draws an animated title: a filled square with a large "S" rising inside it, and four words set
 * around the square in a pinwheel that slide in letter by letter. The whole group is scaled and
 * swung, then flies away in 3D and fades out. The constructors call init, which builds every
 * keyframe track and paint style once. refreshTextStyles then measures the texts and lays out the
 * square, the four word boxes and fitRect around the inherited center. onDraw samples the tracks
 * at the inherited currentFrame and draws through drawSquareAndLetter and drawSideTexts, so
 * refreshTextStyles must have run for the current texts and center first, or every box is still
 * empty.
 */
package prilaren.com.pack.animtext.pack2;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTUniqueDesignTextView extends AnimateTextView {


    /**
     * Paired frame/value tables: initKeyframes builds segment k from frames[k] to frames[k+1],
     * easing values[k] to values[k+1]. The scale and angle tables make up the group's entrance
     * motion, frames 30 to 252.
     */
    private static final int[] scaleFrames = {30, 70, 118, 169, 213, 252};
    private static final float[] scaleValues = {1.4f,2.1f,1.8f,1.1f,1.6f,1.0f};
    private static final int[] angleFrames = {30, 70, 118, 169, 213};
    private static final float[] angleValues = {0f,-90f,0f,90f,0f};
    /**
     * Exit tables, all inside frames 253 to 338: a fade plus camera offsets and rotations that
     * onDraw applies only after frame 253.
     */
    private static final int[] alphaFrames = {319, 334};
    private static final float[] alphaValues = {1.f,0.f};
    private static final int[] offsetXFrames = {278, 337};
    private static final float[] offsetXValues = {0.f,1.f};
    private static final int[] offsetYFrames = {278, 337};
    private static final float[] offsetYValues = {0.f,1.f};
    private static final int[] offsetZFrames = {278, 337};
    private static final float[] offsetZValues = {0.f,1.f};
    private static final int[] rotateXFrames = {293, 327};
    private static final float[] rotateXValues = {0.f,-52.f};
    private static final int[] rotateYFrames = {283, 335};
    private static final float[] rotateYValues = {0.f,79f};
    private static final int[] rotateZFrames = {253, 338};
    private static final float[] rotateZValues = {0.f,-720.f};

    /**
     * Intro tables: the square grows over frames 0 to 18 and the S rises over 16 to 37. The words
     * arrive left (42 to 72), top (85 to 114), right (125 to 154), then bottom (173 to 202).
     */
    private static final int[] centerScaleFrames = {0, 18};
    private static final float[] centerScaleValues = {0f,1f};
    private static final int[] sideOffsetFrames = {16, 37};
    private static final float[] sideOffsetValues = {1f,0f};
    private static final int[] topFrames = {85, 114};
    private static final float[] topValues = {0f,1f};
    private static final int[] rightFrames = {125, 154};
    private static final float[] rightValues = {0f,1f};
    private static final int[] bottomFrames = {173, 202};
    private static final float[] bottomValues = {0f,1f};
    private static final int[] leftFrames = {42, 72};
    private static final float[] leftValues = {0f,1f};


    /**
     * Bounds of the whole layout with 10% padding, filled by refreshTextStyles and returned by
     * getFitRect.
     */
    private RectF fitRect = new RectF();

    private int measuredWidth = 0;
    private int measuredHeight = 0;

    /**
     * Each word box is placed by refreshTextStyles; the right and left boxes are then turned to
     * lie horizontally so drawSideTexts can lay their letters along them.
     */
    private RectF topRect = new RectF();
    private float topTextHeight = 0f;
    private float topTextWidth = 0f;
    private RectF rightRect = new RectF();
    private float rightTextHeight = 0f;
    private float rightTextWidth = 0f;
    private RectF bottomRect = new RectF();
    private float bottomTextHeight = 0f;
    private float bottomTextWidth = 0f;
    private RectF leftRect = new RectF();
    private float leftTextHeight = 0f;
    private float leftTextWidth = 0f;

    private RectF centerRect = new RectF();
    /**
     * Bounds of the S glyph, centred on center; its height also sets how far below rest the letter
     * starts.
     */
    private RectF sRect = new RectF();

    /**
     * Scratch objects: onDraw builds the 3D exit transform in matrix, and refreshTextStyles reuses
     * matrix to turn the side boxes, resetting it each time.
     */
    private Camera camera = new Camera();
    private Matrix matrix = new Matrix();
    float[] matrixValues = new float[9];

    protected KeyframeTrack scaleTrack = new KeyframeTrack();
    protected KeyframeTrack angleTrack = new KeyframeTrack();
    protected KeyframeTrack alphaTrack = new KeyframeTrack();

    protected KeyframeTrack offsetXTrack = new KeyframeTrack();
    protected KeyframeTrack offsetYTrack = new KeyframeTrack();
    protected KeyframeTrack offsetZTrack = new KeyframeTrack();
    protected KeyframeTrack rotateXTrack = new KeyframeTrack();
    protected KeyframeTrack rotateYTrack = new KeyframeTrack();
    protected KeyframeTrack rotateZTrack = new KeyframeTrack();

    protected KeyframeTrack centerScaleTrack = new KeyframeTrack();
    protected KeyframeTrack sideOffsetTrack = new KeyframeTrack();
    protected KeyframeTrack topTrack = new KeyframeTrack();
    protected KeyframeTrack rightTrack = new KeyframeTrack();
    protected KeyframeTrack bottomTrack = new KeyframeTrack();
    protected KeyframeTrack leftTrack = new KeyframeTrack();

    public HTUniqueDesignTextView(Context context) {
        super(context);
        init();
    }

    public HTUniqueDesignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    //-----------------------------------绘制相关---------------------------
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Resetting first leaves matrix as identity before frame 253, so the concat below then has
        // no effect.
        matrix.reset();
        // The 3D exit starts only after frame 253, the first rotateZ keyframe.
        if(currentFrame > rotateZFrames[0]) {

            // Track values are scaled to the layout size: the X shift reaches up to half of
            // fitRect's width and the Y shift up to 0.3 of its height.
            float offsetX = offsetXTrack.valueAt(currentFrame) * fitRect.width() * 0.5f;
            float offsetY = offsetYTrack.valueAt(currentFrame) * fitRect.height() * 0.3f;
            // Depth goes from 0 to 1000 camera units over frames 278 to 337.
            float offsetZ = offsetZTrack.valueAt(currentFrame) * 1000;
            float rotatex = rotateXTrack.valueAt(currentFrame);
            float rotatey = rotateYTrack.valueAt(currentFrame);
            float rotatez = rotateZTrack.valueAt(currentFrame);

            camera.save();
            camera.translate(-offsetX,offsetY,offsetZ);
            camera.rotateX(rotatex);
            camera.rotateY(rotatey);
            camera.rotateZ(-rotatez);
            camera.getMatrix(matrix);
            camera.restore();
            //更该矩阵因为相机产生的偏移值
            float density = getContext().getResources().getDisplayMetrics().density;
            matrix.getValues(matrixValues);
            // Indices 6 and 7 are the perspective terms of the 3x3 matrix. Dividing them by
            // density weakens the perspective so that it does not grow with screen density; at
            // density 3, both become a third.
            matrixValues[6] = matrixValues[6] / density;
            matrixValues[7] = matrixValues[7] / density;
            matrix.setValues(matrixValues);

            // Camera matrices turn about the origin; the pre and post shifts make them turn about
            // center instead.
            matrix.preTranslate(-center.x, -center.y);
            matrix.postTranslate(center.x, center.y);
        }

        float scale=scaleTrack.valueAt(currentFrame);
        float angle=angleTrack.valueAt(currentFrame);
        float alpha=alphaTrack.valueAt(currentFrame);
        // Nothing is drawn when scale or alpha is not positive, which skips fully faded frames.
        if(scale > 0 && alpha > 0) {

            // The 0 to 1 track value is mapped to a paint alpha; for example, 0.5 gives (int)127.5
            // = 127.
            setPaintAlpha((int)(alpha * 255));
            canvas.save();
            canvas.scale(scale, scale, center.x, center.y);
            canvas.rotate(-angle, center.x, center.y);

            // The camera matrix is applied inside the 2D scale and rotation, so the fly-away moves
            // the already scaled and turned group.
            canvas.concat(matrix);

            drawSquareAndLetter(canvas);
            drawSideTexts(canvas);


            canvas.restore();
        }
        // The paints are shared, so full opacity is put back for any later drawing.
        setPaintAlpha(255);
    }

    /**
     * Sets the same alpha on both shape styles and all four text styles; the arrays must hold at
     * least 2 and 4 entries, as initStyles makes them.
     */
    public void setPaintAlpha(int alpha) {
        shapeStyles[0].setAlpha(alpha);
        shapeStyles[1].setAlpha(alpha);
        textStyles[0].setAlpha(alpha);
        textStyles[1].setAlpha(alpha);
        textStyles[2].setAlpha(alpha);
        textStyles[3].setAlpha(alpha);
    }

    /**
     * Draws the square from the first shape style, grown about its own center, then the S clipped
     * to the square.
     */
    public void drawSquareAndLetter(Canvas canvas) {
        float scale = centerScaleTrack.valueAt(currentFrame); //现在的缩放比例
        // The rise distance is the S height plus 35; the track goes from 1 to 0, so the letter
        // starts that far below its rest position and moves up into place.
        float sOffset = sideOffsetTrack.valueAt(currentFrame) * (sRect.height() + 35.0f);

        canvas.save();
        canvas.scale(scale, scale, centerRect.centerX(), centerRect.centerY());
        drawRectIn(canvas, centerRect, 0);
        canvas.restore();

        //S字母，超出背景的部分被裁剪
        canvas.save();
        // The clip hides the part of the S that lies outside the square while it rises.
        canvas.clipRect(centerRect);
        drawTextStyled(canvas, "S", sRect.centerX(), sRect.bottom + sOffset, 1);
        canvas.restore();
    }

    /**
     * Each word is drawn only once its track value is above zero. Its clip is the word box widened
     * by 35 above and below, so a letter can show part of its slide.
     */
    public void drawSideTexts(Canvas canvas) {
        float topt = topTrack.valueAt(currentFrame); //上部的动画进度
        float rightt = rightTrack.valueAt(currentFrame); //右部的动画进度
        float bottomt = bottomTrack.valueAt(currentFrame); //底部的动画进度
        float leftt  = leftTrack.valueAt(currentFrame); //左部的动画进度

        if(topt > 0) {
            float topOffset = 35.0f; //要额外 +- 这样的数值
            canvas.save();
            canvas.clipRect(topRect.left, topRect.top - topOffset, topRect.right, topRect.bottom + topOffset);
            drawCharsAnimated(canvas, textStyles[0], topRect.left, topRect.bottom, topRect.height(), topt);
            canvas.restore();
        }

        if(rightt > 0) {
            float rightOffset = 35.0f; //要额外 +- 这样的数值
            canvas.save();
            // rightRect was made horizontal in refreshTextStyles; turning the canvas 90 degrees
            // clockwise about the box's left-middle stands the word upright beside the square.
            canvas.rotate(90, rightRect.left, rightRect.centerY());
            canvas.clipRect(rightRect.left, rightRect.top - rightOffset, rightRect.right, rightRect.bottom + rightOffset);
            drawCharsAnimated(canvas, textStyles[1], rightRect.left, rightRect.bottom, rightRect.height(), rightt);
            canvas.restore();
        }

        if(bottomt > 0) {
            float bottomOffset = 35.0f; //要额外 +- 这样的数值
            canvas.save();
            canvas.clipRect(bottomRect.left, bottomRect.top - bottomOffset, bottomRect.right, bottomRect.bottom + bottomOffset);
            drawCharsAnimated(canvas, textStyles[2], bottomRect.left, bottomRect.bottom, bottomRect.height(), bottomt);
            canvas.restore();
        }

        if(leftt > 0) {
            float leftOffset = 35.0f; //要额外 +- 这样的数值

            canvas.save();
            // Same as the right word, but counter-clockwise, so the left word reads from bottom to
            // top.
            canvas.rotate(-90, leftRect.left, leftRect.centerY());
            canvas.clipRect(leftRect.left, leftRect.top - leftOffset, leftRect.right, leftRect.bottom + leftOffset);
            drawCharsAnimated(canvas, textStyles[3], leftRect.left, leftRect.bottom, leftRect.height(), leftt);
            canvas.restore();
        }
    }

    /**
     * Draws the word one code point at a time from left along the baseline bottom, so surrogate
     * pairs count as one letter. A null style draws nothing, and empty text leaves the loop
     * without a pass.
     */
    public void drawCharsAnimated(Canvas canvas, TextStyle drawTextStyle, float left, float bottom, float maxHeight, float progress) {
        if(drawTextStyle == null)
            return;

        String text = drawTextStyle.text;
        int charCount = text.codePointCount(0, text.length());
        float textSize = drawTextStyle.fillPaint.getTextSize();
        // With progress p and n letters, every letter whose index is below p*(n+1) is drawn, and
        // the last one slides up by the fractional part. For example, 6 letters at p=0.5 give 3.5,
        // and p=1 draws all 6 in place.
        float count = progress * (charCount + 1.0f); //根据进度，算出当前动画进度下，有多少字母已经参与到动画当中了。
        for (int i = 0, k = 0; i < Math.min(count, charCount); i++, k = text.offsetByCodePoints(k, 1)) {
            String c = text.substring(k, text.offsetByCodePoints(k, 1));
            float offset = 0f; //所有字母的默认Y的偏移值
            // Letters below count minus 1 sit at rest; only the one in the last unit before count
            // is moved.
            if (i < count - 1.0f) {
                //已经超过动画的字母的偏移量为0
            } else {
                // Here count - i lies in (0, 1], so the offset runs from just under 1.4 box
                // heights down to 0. At count 3.5 and i = 3 it is 0.5 * maxHeight * 1.4 = 0.7 *
                // maxHeight, drawn below the baseline.
                offset = (1.0f - (float)(count - i)) / 1.0f * maxHeight * 1.4f;
            }
            // Shifting x by a quarter of the y offset makes the letter slide in on a slant, not
            // straight up.
            drawTextItem(canvas, c, left + offset / 4f, bottom + offset, drawTextStyle);
            // Restores the size read before the loop, so the measureText advance uses the
            // unchanged size.
            drawTextStyle.setTextSize(textSize);
            // The next letter starts after this letter's measured width; this relies on the left
            // alignment set in initStyles.
            left += drawTextStyle.fillPaint.measureText(c);
        }
    }

    //---------------------------------------------------

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        measuredWidth = getWidth();
        measuredHeight = getHeight();
        //根据文字的长度，决定矩形的size
        Paint textPaint = new Paint();
        // Measuring uses a copy of each paint, so the styles themselves are not changed.
        textPaint.set(textStyles[0].fillPaint);
        topTextWidth = maxLineWidth(splitLines(textStyles[0].text,'\n'), textPaint);
        topTextHeight = measureMultiLine(textStyles[0].text,'\n',20f,textPaint,true);

        textPaint.set(textStyles[1].fillPaint);
        rightTextWidth = maxLineWidth(splitLines(textStyles[1].text,'\n'), textPaint);
        rightTextHeight = measureMultiLine(textStyles[1].text,'\n',20f,textPaint,true);

        textPaint.set(textStyles[2].fillPaint);
        bottomTextWidth = maxLineWidth(splitLines(textStyles[2].text,'\n'), textPaint);
        bottomTextHeight = measureMultiLine(textStyles[2].text,'\n',20f,textPaint,true);

        textPaint.set(textStyles[3].fillPaint);
        leftTextWidth = maxLineWidth(splitLines(textStyles[3].text,'\n'), textPaint);
        leftTextHeight = measureMultiLine(textStyles[3].text,'\n',20f,textPaint,true);

        //将S字母矩形初始化一下
        textPaint.set(shapeStyles[1]);
        float sWidth = textPaint.measureText("S", 0, 1);
        float sHeight = measureTextHeight("S", textPaint);

        Log.d("HTUniqueDesignTextView", "initDefaultSize: ");
        // The square is the larger side of the S plus 35 on each side; for an S 100 wide and 120
        // tall, the square is 190 on a side.
        float centerSize = Math.max(sWidth, sHeight) + 35.0f * 2;
        centerRect.set(center.x - centerSize / 2.0f, center.y - centerSize / 2.0f,
                center.x + centerSize / 2.0f, center.y + centerSize / 2.0f);
        sRect.set(center.x - sWidth / 2.0f, center.y - sHeight / 2.0f,
                center.x + sWidth / 2.0f, center.y + sHeight / 2.0f);


        // The top word sits 35 above the square, aligned with its left edge.
        topRect.set(centerRect.left, centerRect.top - 35f - topTextHeight,
                centerRect.left + topTextWidth, centerRect.top - 35f);
        // The right word box stands vertical, 35 right of the square, starting at its top: width
        // is the text height and height is the text width.
        rightRect.set(centerRect.right + 35f, centerRect.top,
                centerRect.right + 35f + rightTextHeight, centerRect.top + rightTextWidth);
        // The bottom word is right-aligned, 35 below the square; the left word is vertical and
        // ends at the square's bottom, giving the pinwheel.
        bottomRect.set(centerRect.right - bottomTextWidth, centerRect.bottom + 35f,
                centerRect.right, centerRect.bottom + 35f + bottomTextHeight);
        leftRect.set(centerRect.left - 35f - leftTextHeight, centerRect.bottom - leftTextWidth,
                centerRect.left - 35f, centerRect.bottom);

        // The outer edges are taken while the side boxes are still vertical, which is how they
        // appear on screen.
        float fitRectLeft = Math.min(bottomRect.left, leftRect.left);
        float fitRectRight = Math.max(topRect.right, rightRect.right);
        float fitRectTop = Math.min(topRect.top, leftRect.top);
        float fitRectBottom = Math.max(rightRect.bottom, bottomRect.bottom);
        // Pads each side by 10% of the span; a span of 500 becomes 600.
        fitRect.set(fitRectLeft - (fitRectRight - fitRectLeft) * 0.1f,
                fitRectTop - (fitRectBottom - fitRectTop) * 0.1f,
                fitRectRight + (fitRectRight - fitRectLeft) * 0.1f,
                fitRectBottom + (fitRectBottom - fitRectTop) * 0.1f);

        //右侧文字初始旋转
        matrix.reset();
        // Turns the vertical box into its horizontal bounding box. mapRect stores the bounds of
        // the rotated rectangle back into rightRect.
        matrix.setRotate(-90,rightRect.centerX(),rightRect.top);
        matrix.mapRect(rightRect);

        //左侧文字初始旋转
        matrix.reset();
        matrix.setRotate(90,leftRect.centerX(),leftRect.bottom);
        matrix.mapRect(leftRect);
    }
    //-----------------------------------数据赋值相关---------------------------

    public void init() {
        // Keyframes and styles are built once per view. refreshTextStyles later reads the styles
        // set here.
        initKeyframes();
        initStyles();
    }

    private void initStyles() {
        // Both shape styles share the same colour: the first fills the square, and the second
        // holds the 160-size, bold, centred settings used to measure the S.
        shapeStyles = new ShapeStyle[]{new ShapeStyle(Color.parseColor("#D31145")), new ShapeStyle(Color.parseColor("#D31145"))};
        shapeStyles[0].setStyle(Paint.Style.FILL);

        shapeStyles[1].setTextSize(160);
        shapeStyles[1].setTextAlign(Paint.Align.CENTER);
        shapeStyles[1].setFakeBoldText(true);

        textStyles = new TextStyle[]{
                new TextStyle(120f), new TextStyle(120f),
                new TextStyle(120f), new TextStyle(120f)};

        // Left alignment makes the x passed to drawCharsAnimated the left edge of each letter.
        for (TextStyle s : textStyles) {
            s.setTextAlign(Paint.Align.LEFT);
            s.fillPaint.setColor(Color.WHITE);
            s.fillPaint.setFakeBoldText(true);
            s.strokePaint.setFakeBoldText(true);
        }
        textStyles[0].text = "UNIQUE";
        textStyles[1].text = "CREATIVE";
        textStyles[2].text = "DESIGN";
        textStyles[3].text = "MODERN";

    }


    /**
     * Returns the field itself, so the box a caller gets follows later layout passes.
     */
    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return fitRect.width();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    /**
     * The total frame count matches the last exit keyframe, the end of rotateZ at 338.
     */
    @Override
    public int getTotalFrame() {
        return 338;
    }

    /**
     * 252 is where the last scale keyframe settles at 1.0, just before the exit starts at frame
     * 253.
     */
    @Override
    public int getStillFrame() {
        return 252;
    }



    private void initKeyframes() {
        BezierEasing easing1 = new BezierEasing(1,-0.35f,0,0.9f,false);
        BezierEasing easing2 = new BezierEasing(1,0.17f,0.42f,0.98f,false);
        BezierEasing easing3 = new BezierEasing(0.67f,0,0.12f,1,false);
        BezierEasing easing4 = new BezierEasing(0.53f,0,0.05f,0.8f,false);
        BezierEasing easing5 = new BezierEasing(0.42f,-0.36f,0.52f,0.34f,false);
        BezierEasing easing6 = new BezierEasing(0.68f,0.07f,0.73f,1,false);
        BezierEasing easing7 = new BezierEasing(0.88f,0.43f,0.38f,2.5f,false);


        // The scale segments chain end to start: 1.4, 2.1, 1.8, 1.1, 1.6, then 1.0.
        scaleTrack.addKeyframe(scaleFrames[0],scaleFrames[1],scaleValues[0],scaleValues[1],(t)->easeInOutCubic(t));
        scaleTrack.addKeyframe(scaleFrames[1],scaleFrames[2],scaleValues[1],scaleValues[2],easing1);
        scaleTrack.addKeyframe(scaleFrames[2],scaleFrames[3],scaleValues[2],scaleValues[3],easing2);
        scaleTrack.addKeyframe(scaleFrames[3],scaleFrames[4],scaleValues[3],scaleValues[4],easing3);
        scaleTrack.addKeyframe(scaleFrames[4],scaleFrames[5],scaleValues[4],scaleValues[5],(t)->easeInOutQuart(t));

        // The angle swings 0, -90, 0, 90, 0; onDraw rotates by the negated value.
        angleTrack.addKeyframe(angleFrames[0],angleFrames[1],angleValues[0],angleValues[1],(t)->easeInOutCubic(t));
        angleTrack.addKeyframe(angleFrames[1],angleFrames[2],angleValues[1],angleValues[2],(t)->easeInOutQuart(t));
        angleTrack.addKeyframe(angleFrames[2],angleFrames[3],angleValues[2],angleValues[3],easing4);
        angleTrack.addKeyframe(angleFrames[3],angleFrames[4],angleValues[3],angleValues[4],(t)->easeInOutCubic(t));

        alphaTrack.addKeyframe(alphaFrames[0],alphaFrames[1],alphaValues[0],alphaValues[1]);

        offsetXTrack.addKeyframe(offsetXFrames[0],offsetXFrames[1],offsetXValues[0],offsetXValues[1],easing7);
        offsetYTrack.addKeyframe(offsetYFrames[0],offsetYFrames[1],offsetYValues[0],offsetYValues[1],easing7);
        offsetZTrack.addKeyframe(offsetZFrames[0],offsetZFrames[1],offsetZValues[0],offsetZValues[1],easing6);
        rotateXTrack.addKeyframe(rotateXFrames[0],rotateXFrames[1],rotateXValues[0],rotateXValues[1]);
        rotateYTrack.addKeyframe(rotateYFrames[0],rotateYFrames[1],rotateYValues[0],rotateYValues[1]);
        // A total of -720 gives two full turns over frames 253 to 338.
        rotateZTrack.addKeyframe(rotateZFrames[0],rotateZFrames[1],rotateZValues[0],rotateZValues[1],easing5);


        // The square's growth uses the same easing as the X and Y exit offsets.
        centerScaleTrack.addKeyframe(centerScaleFrames[0],centerScaleFrames[1],centerScaleValues[0],centerScaleValues[1],easing7);
        sideOffsetTrack.addKeyframe(sideOffsetFrames[0],sideOffsetFrames[1],sideOffsetValues[0],sideOffsetValues[1]);

        // These four tracks give the 0 to 1 progress that drawCharsAnimated spreads across the
        // letters of each word.
        topTrack.addKeyframe(topFrames[0],topFrames[1],topValues[0],topValues[1]);
        rightTrack.addKeyframe(rightFrames[0],rightFrames[1],rightValues[0],rightValues[1]);
        bottomTrack.addKeyframe(bottomFrames[0],bottomFrames[1],bottomValues[0],bottomValues[1]);
        leftTrack.addKeyframe(leftFrames[0],leftFrames[1],leftValues[0],leftValues[1]);

    }


}
