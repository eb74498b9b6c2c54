/*
 * Draws an animated quote card: a multi-line caption whose words grow in one at a time, two corner
 * pieces of a white outline frame, and a large blue opening quote mark plus a 180°-rotated copy
 * that reads as the closing mark. Each animated value comes from a KeyframeTrack sampled at
 * currentFrame, over a 276-frame timeline. refreshTextStyles must run before drawing: it splits
 * the text into lines and words and derives textRect, frameRect, quoteRect and fitRect. Until then
 * drawWords returns early on the null arrays. onDraw scales the whole scene, draws the frame and
 * quotes, then the words on top.
 */
package prilaren.com.pack.animtext.pack2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTMakeBeautifulTextView extends AnimateTextView {

    /**
     * Whole-scene zoom from 0.88 to 1 over frames 26–103, applied about the view center in onDraw.
     */
    private static final int[] scaleFrames = new int[]{26, 103};
    private static final float[] scaleValues = new float[]{0.88f, 1f};

    /**
     * Scale of the frame corners: grows in over frames 10–50 and shrinks out over 235–276, the
     * last frame of the timeline.
     */
    private static final int[] slideFrames = new int[]{10, 50, 235, 276};
    private static final float[] slideValues = new float[]{0, 1f, 1f, 0};

    /**
     * The first pair drives the left corner (frames 14–26) and the second the right corner
     * (19–31), so the right corner fades in 5 frames later.
     */
    private static final int[] fadeFrames = new int[]{14, 26, 19, 31};
    private static final float[] fadeValues = new float[]{0, 1f, 0, 1f};

    /**
     * Entry and exit scale of the opening quote; it is drawn only while currentFrame is strictly
     * between 36 and 221.
     */
    private static final int[] quoteFrames = new int[]{36, 89, 178, 221};
    private static final float[] quoteValues = new float[]{0, 1f, 1f, 0};

    /**
     * Same for the rotated quote, which enters and leaves later than the first one.
     */
    private static final int[] rotatedQuoteFrames = new int[]{84, 113, 211, 254};
    private static final float[] rotatedQuoteValues = new float[]{0, 1f, 1f, 0};

    /**
     * Word-reveal progress: words appear over 29–102 and disappear in reverse order over 114–250,
     * because a falling progress value drops the latest words first.
     */
    private static final int[] textFrames = new int[]{29, 102, 114, 250};
    private static final float[] textValues = new float[]{0, 1f, 1f, 0};

    /**
     * Frame bounds plus 5 px, widened by 10% of that size on every side; also reported as the
     * view's fit rect and maximum width.
     */
    private RectF fitRect = new RectF();

    private String[] lines;
    private String[][] lineWords;

    private int measuredWidth = 0;
    private int measuredHeight = 0;

    private RectF textRect = new RectF();
    private float textHeight = 0f;
    private float textWidth = 0f;
    private int wordCount = 0;

    private RectF frameRect = new RectF();
    private RectF quoteRect = new RectF();
    private float quoteHeight = 0f;
    private float quoteWidth = 0f;

    protected KeyframeTrack scaleAnimator = new KeyframeTrack();
    protected KeyframeTrack slideAnimator = new KeyframeTrack();
    protected KeyframeTrack leftFadeAnimator = new KeyframeTrack();
    protected KeyframeTrack rightFadeAnimator = new KeyframeTrack();
    protected KeyframeTrack quoteAnimator = new KeyframeTrack();
    protected KeyframeTrack rotatedQuoteAnimator = new KeyframeTrack();
    protected KeyframeTrack textAnimator = new KeyframeTrack();

    /**
     * Curve for the growth of a single word in drawWords, fed that word's local 0–1 progress.
     */
    BezierEasing easing = new BezierEasing(0.45f, 0.46f, 0.63f, 1.77f, false);

    public HTMakeBeautifulTextView(Context context) {
        super(context);

        init();
    }

    public HTMakeBeautifulTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Style 0 is the blue 240 px centered quote glyph and style 1 the white stroke for the frame;
     * text style 0 holds the caption, split on '\n' into lines.
     */
    private void initStyles() {
        shapeStyles = new ShapeStyle[2];

        shapeStyles[0] = new ShapeStyle(Color.parseColor("#2D8DDF"));
        shapeStyles[1] = new ShapeStyle(Color.parseColor("#FFFFFF"));

        shapeStyles[0].setTextSize(240f);
        shapeStyles[0].setTextAlign(Paint.Align.CENTER);
        shapeStyles[1].setStyle(Paint.Style.STROKE);

        textStyles = new TextStyle[1];

        textStyles[0] = new TextStyle(80f);
        textStyles[0].setTextAlign(Paint.Align.CENTER);

        textStyles[0].text = "I JUST WANT\nTO MAKE BEAUTIFUL\nTHINGS";

        textStyles[0].fillPaint.setColor(Color.WHITE);
        textStyles[0].fillPaint.setFakeBoldText(true);
        textStyles[0].strokePaint.setFakeBoldText(true);
    }

    private void initAnimators() {
        BezierEasing poEasing = new BezierEasing(0.54f, 0f, 0.11f, 1.51f, false);

        // The easing lambdas call the view's own easing methods; the quote tracks use poEasing
        // instead.
        scaleAnimator.addKeyframe(scaleFrames[0], scaleFrames[1], scaleValues[0], scaleValues[1], f -> HTMakeBeautifulTextView.this.easeInOutCubic(f));

        slideAnimator.addKeyframe(slideFrames[0], slideFrames[1], slideValues[0], slideValues[1], f -> HTMakeBeautifulTextView.this.easeInOutQuart(f));
        slideAnimator.addKeyframe(slideFrames[2], slideFrames[3], slideValues[2], slideValues[3], f -> HTMakeBeautifulTextView.this.easeInOutQuart(f));

        leftFadeAnimator.addKeyframe(fadeFrames[0], fadeFrames[1], fadeValues[0], fadeValues[1]);
        rightFadeAnimator.addKeyframe(fadeFrames[2], fadeFrames[3], fadeValues[2], fadeValues[3]);

        quoteAnimator.addKeyframe(quoteFrames[0], quoteFrames[1], quoteValues[0], quoteValues[1], poEasing);
        quoteAnimator.addKeyframe(quoteFrames[2], quoteFrames[3], quoteValues[2], quoteValues[3], poEasing);
        rotatedQuoteAnimator.addKeyframe(rotatedQuoteFrames[0], rotatedQuoteFrames[1], rotatedQuoteValues[0], rotatedQuoteValues[1], poEasing);
        rotatedQuoteAnimator.addKeyframe(rotatedQuoteFrames[2], rotatedQuoteFrames[3], rotatedQuoteValues[2], rotatedQuoteValues[3], poEasing);

        textAnimator.addKeyframe(textFrames[0], textFrames[1], textValues[0], textValues[1]);
        textAnimator.addKeyframe(textFrames[2], textFrames[3], textValues[2], textValues[3]);
    }

    // 按进度逐词放大绘制文字
    public void drawWords(Canvas canvas, TextStyle textStyle, String[] lines, String[][] words, float centerX, float top, float lineSpace, float keyProgress) {
        // lines and lineWords stay null until refreshTextStyles has run.
        if (textStyle == null || lines == null || words == null) return;

        // Copy taken at full size, so glyph slots and line widths are measured at the final size
        // while the shared fillPaint is shrunk for the growing word.
        Paint backupPaint = new Paint(textStyle.fillPaint);
        //计算标准的字符高度
        float originSize = textStyle.fillPaint.getTextSize();
        float charHeight = measureLineHeight(textStyle.fillPaint);
        int addCount = 0;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            //估算这一行的x起点
            float sw = backupPaint.measureText(line, 0, line.length());
            float tmpX = centerX - sw / 2;
            if (words[i] == null) continue;
            // With the default caption there are 7 words (3, 3, 1). At keyProgress 0.5 the 4th
            // word "TO" has beginKey 3/7≈0.43 and end 4/7≈0.57, so its local progress is
            // (0.5−0.43)·7≈0.5. Earlier words are full size, and later ones break out of their
            // line.
            for (int j = 0; j < words[i].length; j++) {
                String word = words[i][j];
                if (j != words[i].length - 1) {
                    word = word + " ";
                }
                float beginKey = addCount / (wordCount + 0f);
                float currentSize;
                if (keyProgress < (addCount + 1) / (wordCount + 0f) && keyProgress > beginKey) {
                    // Size runs from 20% of the original (p = 0) up to 100% (p = 1).
                    float p = easing.getValue((keyProgress - (addCount + 0f) / wordCount) * wordCount);
                    currentSize = originSize * (p * 0.8f + 0.2f);
                } else if (keyProgress <= beginKey)
                    break;
                else {
                    currentSize = originSize;
                }
                textStyle.fillPaint.setTextSize(currentSize);
                textStyle.strokePaint.setTextSize(currentSize);

                float tempWidth = tmpX;
                // Steps by code point so surrogate pairs stay in one item. Each glyph is drawn at
                // the center of its full-size slot, so a growing word scales in place without
                // shifting its neighbours.
                for (int k = 0; k < word.length(); k = word.offsetByCodePoints(k, 1)) {
                    String item = word.substring(k, word.offsetByCodePoints(k, 1));
                    float w = backupPaint.measureText(item, 0, item.length());
                    drawTextItem(canvas, item, tempWidth + w / 2, top + charHeight, textStyle);
                    tempWidth += w;
                }

                // fillPaint and strokePaint belong to the shared style, so they are set back to
                // the original size. Otherwise later measurements and draws would use the shrunken
                // size.
                textStyle.fillPaint.setTextSize(originSize);
                textStyle.strokePaint.setTextSize(originSize);
                // Advances by the full-size width, including the trailing space added above, so
                // word positions never depend on the animation.
                float activeWidth = textStyle.fillPaint.measureText(word, 0, word.length());
                tmpX += activeWidth;
                addCount++;
            }
            top += charHeight + lineSpace;
        }

    }

    /**
     * The two clip rects expose only the bottom-left and top-right corners of the same frame
     * outline. 240 and 140 match the padding added around the text in refreshTextStyles.
     */
    public void drawFrameAndQuotes(Canvas canvas) {
        float scale = slideAnimator.valueAt(currentFrame);
        float leftAlpha = leftFadeAnimator.valueAt(currentFrame);
        float rightAlpha = rightFadeAnimator.valueAt(currentFrame);
        float quoteScale = quoteAnimator.valueAt(currentFrame);
        float rotateQuoteScale = rotatedQuoteAnimator.valueAt(currentFrame);

        shapeStyles[1].setStrokeWidth(10f);

        if (leftAlpha > 0) {
            canvas.save();
            canvas.scale(scale, scale, center.x, center.y);
            canvas.clipRect(fitRect.left, frameRect.bottom - 140, frameRect.left + 240, fitRect.bottom);
            shapeStyles[1].setAlpha((int) (leftAlpha * 255));
            drawRectIn(canvas, frameRect, 1);
            canvas.restore();
        }

        if (rightAlpha > 0) {
            canvas.save();
            canvas.scale(scale, scale, center.x, center.y);
            canvas.clipRect(frameRect.right - 240, fitRect.top, fitRect.right, frameRect.top + 140);
            shapeStyles[1].setAlpha((int) (rightAlpha * 255));
            drawRectIn(canvas, frameRect, 1);
            canvas.restore();
        }

        // The strict bounds skip the quote outside its track. Scaling about quoteRect's center
        // makes it pop out from its own middle.
        if (currentFrame > quoteFrames[0] && currentFrame < quoteFrames[3]) {
            canvas.save();
            canvas.scale(quoteScale, quoteScale, quoteRect.centerX(), quoteRect.centerY());
            drawTextStyled(canvas, "“", quoteRect.centerX(), quoteRect.bottom, 0);
            canvas.restore();
        }
        if (currentFrame > rotatedQuoteFrames[0] && currentFrame < rotatedQuoteFrames[3]) {
            canvas.save();
            // A 180° turn about the view center moves the top-left quote to the bottom-right
            // corner and flips the glyph upside down.
            canvas.rotate(180f, center.x, center.y);
            canvas.scale(rotateQuoteScale, rotateQuoteScale, quoteRect.centerX(), quoteRect.centerY());
            drawTextStyled(canvas, "“", quoteRect.centerX(), quoteRect.bottom, 0);
            canvas.restore();
        }

    }

    public void drawBody(Canvas canvas) {
        float textAlpha = textAnimator.valueAt(currentFrame);

        // textAlpha is used as the word-reveal progress, not as an alpha.
        if (textAlpha > 0) {
            drawWords(canvas, textStyles[0], lines, lineWords, textRect.centerX(), textRect.top, 20f, textAlpha);
        }
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        this.measuredWidth = getWidth();
        this.measuredHeight = getHeight();

        Paint backupP = new Paint();
        backupP.set(textStyles[0].fillPaint);
        // Layout uses the full-size fill paint. Example: a 800×300 text block gives a frame of
        // 1040×440 plus 5 px per side, 1050×450.
        textWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), backupP);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 20f, backupP, true);
        lines = textStyles[0].text.split("\n");
        lineWords = new String[lines.length][];
        wordCount = 0;
        for (int i = 0; i < lines.length; i++) {
            // Split on a single space, so double spaces produce empty words that still count
            // toward wordCount.
            lineWords[i] = lines[i].split(" ");
            wordCount += lineWords[i].length;
        }
        float textLeft = center.x - textWidth / 2;
        float textRight = center.x + textWidth / 2;
        float textTop = center.y - textHeight / 2;
        float textBottom = center.y + textHeight / 2;
        textRect.set(textLeft, textTop, textRight, textBottom);


        float fw = 240f;
        float fh = 140f;
        float frameWidth = textWidth + fw;
        float frameHeight = textHeight + fh;
        frameRect.set(center.x - frameWidth / 2 - 5f, center.y - frameHeight / 2 - 5f, center.x + frameWidth / 2 + 5f, center.y + frameHeight / 2 + 5f);

        backupP.set(shapeStyles[0]);
        Rect bound = new Rect();
        // The height of "A“”" sets quoteRect's height, while its width is that of "“" alone. The
        // rect sits 5 px outside the frame's top-left corner.
        backupP.getTextBounds("A“”", 0, 3, bound);
        quoteHeight = Math.abs(bound.height());
        quoteWidth = backupP.measureText("“", 0, 1);
        quoteRect.set(frameRect.left - 5f, frameRect.top - 5f, frameRect.left - 5f + quoteWidth, frameRect.top - 5f + quoteHeight);

        float frl = frameRect.left - 5f;
        float frr = frameRect.right + 5f;
        float frt = frameRect.top - 5f;
        float frb = frameRect.bottom + 5f;
        fitRect.set(frl, frt, frr, frb);
        // A negative inset grows the rect: at 1060 px wide each side moves out 106 px, giving
        // 1272.
        fitRect.inset(-0.1f * (fitRect.right - fitRect.left), -0.1f * (fitRect.bottom - fitRect.top));
    }

    public void init() {
        initAnimators();
        initStyles();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    @Override
    protected float getAnimateMaxWidth() {
        // Width of the same fitRect used by getFitRect, which returns the field object itself.
        return fitRect.width();
    }


    @Override
    public RectF getFitRect() {

        return fitRect;
    }

    @Override
    public int getStillFrame() {
        // By frame 113 every entrance has finished: text at 102, zoom at 103 and the rotated quote
        // at 113.
        return 113;
    }

    @Override
    public int getTotalFrame() {
        return 276;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Frame and quotes are drawn before the body, so the words lie on top of them.
        float s = scaleAnimator.valueAt(currentFrame);
        canvas.save();
        canvas.scale(s, s, center.x, center.y);
        drawFrameAndQuotes(canvas);
        drawBody(canvas);
        canvas.restore();

    }
}
