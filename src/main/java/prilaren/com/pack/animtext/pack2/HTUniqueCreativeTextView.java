/*
 * Animates a fixed five-word title card ("WE CREATE", "UNIQUE", "MODERN", "CREATIVE", "DESIGN")
 * plus a filled bar, laid out around the view's center over 309 frames. The constructors call
 * init, which builds the keyframe tracks and the text and shape styles. refreshTextStyles measures
 * each word, chains the five line rectangles and the bar rectangle off one another, and derives
 * fitRect from them. onDraw samples the group scale, rotation and fade at currentFrame and
 * transforms the canvas about fitRect's center. It then hands off to drawBackgroundRect and
 * drawLines, which sample their own tracks and reveal each word one code point at a time through
 * drawAnimatedLine.
 */
package prilaren.com.pack.animtext.pack2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTUniqueCreativeTextView extends AnimateTextView {

    /**
     * Each consecutive pair of frames bounds one keyframe and pairs with the values at the same
     * indices: the group shrinks from 2 to 1.3 by frame 130 and to 0.78 by 184, grows back to 1 by
     * 258, then collapses to 0 by 309.
     */
    private static final int[] scaleFrames = {90,130, 142,184,  194,258, 259,309};
    private static final float[] scaleValues = {2f,1.3f, 1.3f,0.78f,   0.78f,1f,   1f,0};

    /**
     * Runs alongside the first two scale keyframes, so the group turns to -90 degrees while
     * shrinking from 2 to 1.3, then turns back to 0 while shrinking to 0.78.
     */
    private static final int[] rotateFrames = {90,130, 142,184};
    private static final float[] rotateValues = {0,-90, -90,0};

    /**
     * Fades over the last six frames, overlapping the final scale collapse; onDraw stops drawing
     * once either value reaches 0.
     */
    private static final int[] fadeFrames = {303,309};
    private static final float[] fadeValues = {1,0};


    /**
     * WE CREATE starts revealing at frame 0 but only swings from -90 to 0 degrees between frames
     * 42 and 68, so its first characters appear on the turned line.
     */
    private static final int[] line0RotFrames = {42,68};
    private static final float[] line0RotValues = {-90,0};

    private static final int[] line0ShowFrames = {0,40};
    private static final float[] line0ShowValues = {0,1};

    /**
     * UNIQUE swings from 90 to 0 degrees over frames 42 to 78, while its reveal runs from 50 to
     * 90, so the two overlap.
     */
    private static final int[] line1RotFrames = {42,78};
    private static final float[] line1RotValues = {90,0};

    private static final int[] line1ShowFrames = {50,90};
    private static final float[] line1ShowValues = {0,1};

    private static final int[] line2ShowFrames = {96,144};
    private static final float[] line2ShowValues = {0,1};

    private static final int[] line3ShowFrames = {144,198};
    private static final float[] line3ShowValues = {0,1};

    private static final int[] line4ShowFrames = {186,230};
    private static final float[] line4ShowValues = {0,1};

    /**
     * Drives a horizontal slide, not a scale: drawLines multiplies it by 20 percent of lineRect4's
     * width, so DESIGN starts left of its rect and eases in to the rect's left edge.
     */
    private static final int[] line4ScaleFrames = {184,238};
    private static final float[] line4ScaleValues = {-1,0};


    /**
     * Ends at 258, the still frame, so the bar is at full width there.
     */
    private static final int[] bgShowFrames = {194,258};
    private static final float[] bgShowValues = {0,1};

    /**
     * Bounds of the whole layout plus a 10 percent margin on each side; it is the pivot for the
     * group scale and rotation, and it sets the reported animate width.
     */
    private RectF fitRect = new RectF();
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    /**
     * After layout, lineRect0 and lineRect2 are stored rotated by -90 degrees, so drawLines can
     * clip and place their text after turning the canvas back by 90.
     */
    private RectF lineRect0 = new RectF();
    private RectF lineRect1 = new RectF();
    private RectF lineRect2 = new RectF();
    private RectF lineRect3 = new RectF();
    private RectF lineRect4 = new RectF();
    private float line0Width = 0;
    private float line0BlockWidth = 0;

    private float line1Width = 0;
    private float line1BlockWidth = 0;

    private float line2Width = 0;
    private float line2BlockWidth = 0;

    private float line3Width = 0;
    private float line3BlockWidth = 0;

    private float line4Width = 0;
    private float line4BlockWidth = 0;

    private RectF bgRect = new RectF();
    /**
     * Scratch matrix reused for the two rect rotations at the end of refreshTextStyles.
     */
    private Matrix rotateMatrix = new Matrix();

    protected KeyframeTrack scaleAnim = new KeyframeTrack();
    protected KeyframeTrack rotateAnim = new KeyframeTrack();
    protected KeyframeTrack fadeAnim = new KeyframeTrack();

    protected KeyframeTrack line0RotAnim = new KeyframeTrack();
    protected KeyframeTrack line0ShowAnim = new KeyframeTrack();
    protected KeyframeTrack line1RotAnim = new KeyframeTrack();
    protected KeyframeTrack line1ShowAnim = new KeyframeTrack();
    protected KeyframeTrack line2ShowAnim = new KeyframeTrack();
    protected KeyframeTrack line3ShowAnim = new KeyframeTrack();
    protected KeyframeTrack line4ShowAnim = new KeyframeTrack();
    protected KeyframeTrack line4ScaleAnim = new KeyframeTrack();
    protected KeyframeTrack bgShowAnim = new KeyframeTrack();

    // overshooting curve for the characters popping in
    BezierEasing backEasing = new BezierEasing(0.61f, 0.41f, 0.68f, 1.49f, false);

    public HTUniqueCreativeTextView(Context context) {
        super(context);
        init();
    }

    public HTUniqueCreativeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    /**
     * Reports fitRect's width, which stays zero until refreshTextStyles has run.
     */
    @Override
    protected float getAnimateMaxWidth() {
        return fitRect.width();
    }

    @Override
    public int getTotalFrame(){
        return 309;
    }

    private void initStyles(){
        // shapeStyles[0] fills the bar drawn by drawBackgroundRect, and text styles 0 to 4 map in
        // order to the five lines in drawLines.
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#D31145")),
        };
        shapeStyles[0].setStyle(Paint.Style.FILL);
        textStyles = new TextStyle[]{
                new TextStyle(60),
                new TextStyle(60),
                new TextStyle(100),
                new TextStyle(100),
                new TextStyle(120),
        };

        for (TextStyle textStyle : textStyles) {
            // LEFT alignment is needed because drawAnimatedLine places each character at a running
            // left x.
            textStyle.setTextAlign(Paint.Align.LEFT);
            textStyle.fillPaint.setColor(Color.WHITE);
            textStyle.fillPaint.setFakeBoldText(true);
            textStyle.strokePaint.setFakeBoldText(true);
        }

        textStyles[0].text = "WE CREATE";
        textStyles[1].text = "UNIQUE";
        textStyles[2].text = "MODERN";
        textStyles[3].text = "CREATIVE";
        textStyles[4].text = "DESIGN";
        textStyles[4].fillPaint.setColor(Color.parseColor("#D31145"));
    }

    private void initAnimations(){
        // ease1 shapes the scale's return to 1, and ease2 is shared by the DESIGN slide and the
        // bar growth, which overlap from frame 194 to 238.
        BezierEasing ease1 = new BezierEasing(0.59f, 0f, 0.04f, 0.78f,false);
        BezierEasing ease2 = new BezierEasing(0.48f, 0f, 0.12f, 1.0f,false);
        scaleAnim.addKeyframe(scaleFrames[0],scaleFrames[1],scaleValues[0], scaleValues[1]);
        scaleAnim.addKeyframe(scaleFrames[2],scaleFrames[3],scaleValues[2], scaleValues[3]);
        scaleAnim.addKeyframe(scaleFrames[4],scaleFrames[5],scaleValues[4], scaleValues[5],ease1);
        scaleAnim.addKeyframe(scaleFrames[6],scaleFrames[7],scaleValues[6], scaleValues[7], this::easeInCubic);
        rotateAnim.addKeyframe(rotateFrames[0],rotateFrames[1],rotateValues[0], rotateValues[1],this::easeInOutCubic);
        rotateAnim.addKeyframe(rotateFrames[2],rotateFrames[3],rotateValues[2], rotateValues[3],this::easeInOutCubic);
        fadeAnim.addKeyframe(fadeFrames[0],fadeFrames[1],fadeValues[0], fadeValues[1]);

        line0RotAnim.addKeyframe(line0RotFrames[0],line0RotFrames[1],line0RotValues[0], line0RotValues[1]);
        line0ShowAnim.addKeyframe(line0ShowFrames[0],line0ShowFrames[1],line0ShowValues[0], line0ShowValues[1]);

        line1RotAnim.addKeyframe(line1RotFrames[0],line1RotFrames[1],line1RotValues[0], line1RotValues[1]);
        line1ShowAnim.addKeyframe(line1ShowFrames[0],line1ShowFrames[1],line1ShowValues[0], line1ShowValues[1]);

        line2ShowAnim.addKeyframe(line2ShowFrames[0],line2ShowFrames[1],line2ShowValues[0], line2ShowValues[1]);
        line3ShowAnim.addKeyframe(line3ShowFrames[0],line3ShowFrames[1],line3ShowValues[0], line3ShowValues[1]);
        line4ShowAnim.addKeyframe(line4ShowFrames[0],line4ShowFrames[1],line4ShowValues[0], line4ShowValues[1]);

        line4ScaleAnim.addKeyframe(line4ScaleFrames[0],line4ScaleFrames[1],line4ScaleValues[0], line4ScaleValues[1],ease2);
        bgShowAnim.addKeyframe(bgShowFrames[0],bgShowFrames[1],bgShowValues[0], bgShowValues[1],ease2);

    }

    // draws the text one code point at a time; the last five visible ones fly in along lineHeight
    public void drawAnimatedLine(Canvas canvas, TextStyle textStyle,float drawX, float drawY,float lineHeight, float showFrame){
        if(textStyle == null){
            return;
        }
        String text = textStyle.text;
        // Counts code points rather than chars, so a surrogate pair is revealed and measured as
        // one character; k walks the char offsets in step with i.
        int charCount = text.codePointCount(0, text.length());

        float textSize = textStyle.fillPaint.getTextSize();
        // The five extra slots let the last characters finish easing: at showFrame 1, showNumber
        // is charCount+5 and every drawn index is below showNumber-5, so all sit at rest. For
        // "UNIQUE" at 0.5, showNumber is (int)(11*0.5)=5, so indices 0..4 are drawn, all still
        // moving.
        int showNumber = (int) ((charCount+5)*showFrame);
        for (int i = 0, k = 0; i < Math.min(showNumber,charCount); i++, k = text.offsetByCodePoints(k, 1)) {
            String c = text.substring(k, text.offsetByCodePoints(k, 1));
            // For the five newest characters, showNumber-i runs from 1 to 5, so the easing input
            // goes from 0.8 for the newest down to 0 for the oldest of them; with UNIQUE at
            // showNumber 5, index 4 gets 0.8 and index 0 gets 0. A positive lineHeight pushes
            // characters down and a negative one pushes them up, with x shifted a quarter as much,
            // which gives a diagonal approach.
            float characterRate = i < (showNumber-5) ? 0 :  backEasing.getValue(((5-(showNumber-i))/5f))*lineHeight*1.4f;


            drawTextItem(canvas, c, drawX + characterRate/4, drawY + characterRate,textStyle);
            // Restores the size read before the loop, so the advance measured next always uses the
            // style's base size.
            textStyle.setTextSize(textSize);
            // Each character advances x by its own measured width.
            drawX += textStyle.fillPaint.measureText(c);
        }

    }

    /**
     * Grows the bar from its left edge using shape style 0: at value 0.5 on a 300-wide bgRect, the
     * right edge sits 150 past the left.
     */
    public void drawBackgroundRect(Canvas canvas){
        float value = bgShowAnim.valueAt(currentFrame);
        if(value > 0){
            drawRectStyled(canvas, bgRect.left,bgRect.top,bgRect.left+bgRect.width()*value, bgRect.bottom, 0);
        }
    }

    /**
     * Each line draws only once its reveal value is positive, inside save and restore, so its
     * rotation and clip don't carry over to the next line. The clips extend 30 pixels beyond the
     * rect vertically, so characters flying in along lineHeight show only inside that band.
     */
    public void drawLines(Canvas canvas){
        float rotateValue0 = line0RotAnim.valueAt(currentFrame);
        float rotateValue1 = line1RotAnim.valueAt(currentFrame);

        float fitRectScale = line4ScaleAnim.valueAt(currentFrame);
        float line0ShowValue = line0ShowAnim.valueAt(currentFrame);
        float line1ShowValue = line1ShowAnim.valueAt(currentFrame);
        float line2ShowValue = line2ShowAnim.valueAt(currentFrame);
        float line3ShowValue = line3ShowAnim.valueAt(currentFrame);
        float line4ShowValue = line4ShowAnim.valueAt(currentFrame);
        int offset = 30;
        if(line0ShowValue > 0){
            canvas.save();
            // The first rotation turns the stored horizontal rect back onto its vertical column
            // about its bottom-right corner; the second swings the line by the animated angle
            // about the midpoint of its right edge, in the already-turned frame.
            canvas.rotate(90, lineRect0.right, lineRect0.bottom);
            canvas.rotate(rotateValue0, lineRect0.right, lineRect0.centerY());
            canvas.clipRect(lineRect0.left, lineRect0.top-offset,lineRect0.right,lineRect0.bottom+offset);
            drawAnimatedLine(canvas,textStyles[0],lineRect0.left, lineRect0.bottom,-lineRect0.height(),line0ShowValue);
            canvas.restore();
        }

        if(line1ShowValue > 0){
            canvas.save();
            // UNIQUE is not turned; it only swings about the midpoint of its left edge.
            canvas.rotate(rotateValue1, lineRect1.left, lineRect1.centerY());
            canvas.clipRect(lineRect1.left, lineRect1.top-offset,lineRect1.right,lineRect1.bottom+offset);
            drawAnimatedLine(canvas,textStyles[1],lineRect1.left, lineRect1.bottom,lineRect1.height(),line1ShowValue);
            canvas.restore();
        }

        if(line2ShowValue > 0){
            canvas.save();
            canvas.rotate(90, lineRect2.right, lineRect2.bottom);
            canvas.clipRect(lineRect2.left, lineRect2.top-offset,lineRect2.right,lineRect2.bottom+offset);
            drawAnimatedLine(canvas,textStyles[2],lineRect2.left, lineRect2.bottom,-lineRect2.height(),line2ShowValue);
            canvas.restore();
        }

        if(line3ShowValue > 0){
            canvas.save();
            // CREATIVE has no rotation, so only the clip and the reveal apply.
            canvas.clipRect(lineRect3.left, lineRect3.top-offset,lineRect3.right,lineRect3.bottom+offset);
            drawAnimatedLine(canvas,textStyles[3],lineRect3.left, lineRect3.bottom,lineRect3.height(),line3ShowValue);
            canvas.restore();
        }

        if(line4ShowValue > 0){
            // fitRectScale runs from -1 to 0, so with a 400-wide rect DESIGN starts 80 pixels left
            // of lineRect4.left and ends on it; the clip here also extends 30 to the left.
            float xOffset = fitRectScale * lineRect4.width() *0.2f;
            canvas.save();
            canvas.clipRect(lineRect4.left-offset, lineRect4.top-offset,lineRect4.right,lineRect4.bottom+offset);
            drawAnimatedLine(canvas,textStyles[4],lineRect4.left + xOffset,lineRect4.bottom, -lineRect4.height(), line4ShowValue );
            canvas.restore();
        }
    }

    @Override
    protected void refreshTextStyles(){
        super.refreshTextStyles();
        measuredWidth = getWidth();
        measuredHeight = getHeight();

        // A single scratch Paint copies each style's fill paint in turn, so measurement uses that
        // style's size and bold setting without changing the style.
        Paint testPaint = new Paint();
        testPaint.set(textStyles[0].fillPaint);
        line0BlockWidth = maxLineWidth(splitLines(textStyles[0].text,'\n'), testPaint);
        line0Width = measureMultiLine(textStyles[0].text,'\n',20,testPaint,true);

        testPaint.set(textStyles[1].fillPaint);
        line1BlockWidth = maxLineWidth(splitLines(textStyles[1].text,'\n'), testPaint);
        line1Width = measureMultiLine(textStyles[1].text,'\n',20f,testPaint,true);


        testPaint.set(textStyles[2].fillPaint);
        line2BlockWidth = maxLineWidth(splitLines(textStyles[2].text,'\n'), testPaint);
        line2Width = measureMultiLine(textStyles[2].text,'\n',20,testPaint,true);


        testPaint.set(textStyles[3].fillPaint);
        line3BlockWidth = maxLineWidth(splitLines(textStyles[3].text,'\n'), testPaint);
        line3Width = measureMultiLine(textStyles[3].text,'\n',20,testPaint,true);


        testPaint.set(textStyles[4].fillPaint);
        line4BlockWidth = maxLineWidth(splitLines(textStyles[4].text,'\n'), testPaint);
        line4Width = measureMultiLine(textStyles[4].text,'\n',20,testPaint,true);

        float line1Offset = 30;
        float line2Offset = 20;
        float line3Offset = 20;
        float lineWidth = line0Width + line2Width + line4BlockWidth + line1Offset + line2Offset ;
        // The order matters because each rect reads the ones before it. lineRect4 sits 30 above
        // center.y, and lineRect0 sits 30 to its left with the same bottom. lineRect1 starts at
        // center.y under lineRect0's left edge. lineRect2 hangs to the left of lineRect1, sharing
        // its bottom, and lineRect3 sits 20 below lineRect1, starting at lineRect2's left edge.
        lineRect4.set(center.x + lineWidth/2 - line4BlockWidth, center.y - line4Width - line1Offset, center.x + lineWidth/2, center.y - line1Offset);
        lineRect0.set(lineRect4.left - line1Offset - line0Width, center.y - line0BlockWidth - line1Offset, lineRect4.left - line1Offset, center.y - line1Offset);
        lineRect1.set(lineRect0.left, center.y, lineRect0.left + line1BlockWidth, center.y + line1Width);
        lineRect2.set(lineRect1.left - line2Width - line2Offset, lineRect1.bottom - line2BlockWidth, lineRect1.left - line2Offset, lineRect1.bottom);
        lineRect3.set(lineRect2.left, lineRect1.bottom+line3Offset, lineRect2.left + line3BlockWidth, lineRect1.bottom+line3Offset+line3Width);



        float bgOffset = 20;

        // The bar starts 20 right of UNIQUE and spans its height; it is at least 100 wide, and
        // longer when lineRect4 ends further right.
        bgRect.set(lineRect1.right + bgOffset, lineRect1.top, Math.max( lineRect1.right + bgOffset + 100, lineRect4.right), lineRect1.bottom);

        // Bounds are taken before lineRect0 and lineRect2 are rotated, so their column shapes are
        // what count.
        fitRect.set(lineRect2.left,
                Math.min(lineRect4.top, Math.min(lineRect0.top,lineRect2.top)),
                Math.max(Math.max(lineRect4.right, bgRect.right), lineRect3.right),
                lineRect3.bottom);

        // Widens each side by 10 percent of the size, so a 500 by 300 box becomes 600 by 360.
        fitRect.set(fitRect.left - fitRect.width()*0.1f,
                fitRect.top - fitRect.height()*0.1f,
                fitRect.right + fitRect.width()*0.1f,
                fitRect.bottom + fitRect.height()*0.1f);


        // lines 0 and 2 are drawn rotated by 90 degrees, so rotate their rects back
        rotateMatrix.reset();
        // Rotating -90 degrees about the bottom-left corner turns a column of width w and height h
        // into a box h wide and w tall. Its right edge becomes the old left edge and its bottom
        // stays put, and drawLines rotates by +90 about that corner to map it back. This step must
        // come after fitRect and after the rects derived from these two.
        rotateMatrix.setRotate(-90, lineRect0.left,lineRect0.bottom);
        rotateMatrix.mapRect(lineRect0);

        rotateMatrix.reset();
        rotateMatrix.setRotate(-90, lineRect2.left,lineRect2.bottom);
        rotateMatrix.mapRect(lineRect2);

    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    @Override
    public int getStillFrame() {
        // The frame where the scale returns to 1 and the bar reaches full width.
        return 258;
    }

    @Override
    protected float getAnimateMaxHeight(){
        return super.getAnimateMaxHeight();
    }

    /**
     * Called by both constructors after super; drawing and layout read the textStyles and
     * shapeStyles that initStyles creates here.
     */
    public void init(){
        initAnimations();
        initStyles();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float scaleV = scaleAnim.valueAt(currentFrame);
        float rotateV = rotateAnim.valueAt(currentFrame);
        float alphaV = fadeAnim.valueAt(currentFrame);



        // Skips drawing when the group is scaled to 0 or fully faded, which covers the end of the
        // clip; the canvas is scaled, then rotated, both about fitRect's center.
        if(scaleV > 0 && alphaV > 0){
            // The alpha goes to every style for this frame and is reset to 255 afterwards, so
            // later draws start opaque.
            setPaintAlpha((int) (alphaV*255));
            canvas.save();
            canvas.scale(scaleV, scaleV, fitRect.centerX(), fitRect.centerY());
            canvas.rotate(rotateV, fitRect.centerX(), fitRect.centerY());
            drawBackgroundRect(canvas);
            drawLines(canvas);
            canvas.restore();
            setPaintAlpha(255);
        }

    }

    /**
     * Covers exactly the one shape style and five text styles created in initStyles; keep both
     * in step.
     */
    public void setPaintAlpha(int alpha) {
        shapeStyles[0].setAlpha(alpha);
        textStyles[0].setAlpha(alpha);
        textStyles[1].setAlpha(alpha);
        textStyles[2].setAlpha(alpha);
        textStyles[3].setAlpha(alpha);
        textStyles[4].setAlpha(alpha);
    }



}
