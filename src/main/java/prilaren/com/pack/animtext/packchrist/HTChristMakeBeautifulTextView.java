/*
 * Draws an animated quote card: a multi-line caption that grows in word by word, two corner pieces
 * of a rectangular outline, and two quote pictures. refreshTextStyles derives the layout
 * rectangles (textBounds, innerFrame, quoteBounds, fitRect and the two picture rects) from the
 * text size and the view centre, so drawing positions are only meaningful after it has run. onDraw
 * scales the whole scene by mainAnimator; drawFrameAndQuotes and drawMainText then read the other
 * KeyframeTracks at currentFrame. Each frame table below holds start/end frame pairs, and the
 * matching value table holds the values; configureAnimators reads them two at a time.
 */
package prilaren.com.pack.animtext.packchrist;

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

public class HTChristMakeBeautifulTextView extends AnimateTextView {
    /**
     * Overall zoom from 0.88 to 1 across frames 26–103, applied about the view centre in onDraw.
     */
    private static final int[] scaleFrameRange = new int[]{26, 103};
    private static final float[] scaleValueRange = new float[]{0.88f, 1};
    /**
     * Frames 10–50 grow the two outline corner pieces and frames 235–276 shrink them; 276 is also
     * the value getTotalFrame returns.
     */
    private static final int[] fadeFrameRange = new int[]{10, 50, 235, 276};
    private static final float[] fadeValueRange = new float[]{0, 1, 1, 0};
    /**
     * Two separate tracks rather than one four-keyframe track: the first pair (14–26) fades in the
     * bottom-left corner piece and the second pair (19–31) fades in the top-right one, each going
     * from 0 to 1 as alpha.
     */
    private static final int[] yFrameRange = new int[]{14, 26, 19, 31};
    private static final float[] yValueRange = new float[]{0, 1, 0, 1};
    /**
     * The opening quote scales up over frames 36–89 and back down over 178–221, and is only drawn
     * strictly between 36 and 221.
     */
    private static final int[] topQuoteFrameRange = new int[]{36, 89, 178, 221};
    private static final float[] topQuoteValueRange = new float[]{0, 1, 1, 0};
    private static final int[] bottomQuoteFrameRange = new int[]{84, 113, 211, 254};
    private static final float[] bottomQuoteValueRange = new float[]{0, 1, 1, 0};
    /**
     * Text progress rises from 0 to 1 over frames 29–102 and falls back over 114–250, so words
     * appear one by one and later disappear in reverse order.
     */
    private static final int[] textFrameRange = new int[]{29, 102, 114, 250};
    private static final float[] textValueRange = new float[]{0, 1, 1, 0};
    /**
     * Per-word growth curve used in drawWrappedText; it receives the word's local progress
     * stretched to the range 0..1.
     */
    BezierEasing easing = new BezierEasing(0.45f, 0.46f, 0.63f, 1.77f, false);
    private String[] lines;
    private RectF fitRect = new RectF();
    private int measuredWidth = 0;
    private int measuredHeight = 0;
    /**
     * Words of each line, split on single spaces; their total count, totalWordCount, decides how
     * much of the text progress each word gets.
     */
    private String[][] wordsPerLine;
    private RectF textBounds = new RectF();
    private float textBlockHeight = 0f;
    private float textBlockWidth = 0f;
    private int totalWordCount = 0;
    /**
     * Text block padded by 240 horizontally and 140 vertically, plus 5 on every side; the outline
     * is drawn on this rectangle.
     */
    private RectF innerFrame = new RectF();
    private RectF quoteBounds = new RectF();
    private float quoteHeight = 0;
    private float quoteWidth = 0;
    private RectF topQuoteRect = new RectF();
    private RectF closingQuoteRect = new RectF();
    protected KeyframeTrack mainAnimator = new KeyframeTrack();
    protected KeyframeTrack quoteAnimator = new KeyframeTrack();
    protected KeyframeTrack leftClipAnimator = new KeyframeTrack();
    protected KeyframeTrack rightClipAnimator = new KeyframeTrack();
    protected KeyframeTrack topQuoteAnimator = new KeyframeTrack();
    protected KeyframeTrack bottomQuoteAnimator = new KeyframeTrack();
    protected KeyframeTrack textAnimator = new KeyframeTrack();
    

    public HTChristMakeBeautifulTextView(Context context) {
        super(context);
        init();
    }

    public HTChristMakeBeautifulTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initStyles() {
        // 描边的文字
        shapeStyles = new ShapeStyle[] {
                new ShapeStyle(Color.parseColor("#FFFFFF")),
                new ShapeStyle(Color.parseColor("#2D8DDF")),
        };
        shapeStyles[0].setStyle(Paint.Style.STROKE);
        shapeStyles[1].setTextSize(240);
        shapeStyles[1].setTextAlign(Paint.Align.CENTER);

        // 普通的文本
        textStyles = new TextStyle[]{
                new TextStyle(80)
        };

        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].text = "I JUST WANT\nTO MAKE BEAUTIFUL\nTHINGS";
        textStyles[0].fillPaint.setColor(Color.WHITE);
        textStyles[0].fillPaint.setFakeBoldText(true);
        textStyles[0].strokePaint.setFakeBoldText(true);
    }

    /**
     * Each addKeyframe call takes a start frame, end frame, start value, end value and an optional
     * easing; tracks with two calls animate in and then out.
     */
    private void configureAnimators() {
        BezierEasing quadEasing = new BezierEasing( 0.54f, 0f, 0.11f, 1.51f, false );

        mainAnimator.addKeyframe(scaleFrameRange[0], scaleFrameRange[1], scaleValueRange[0], scaleValueRange[1], (t)->
            easeInOutCubic(t)
        );

        quoteAnimator.addKeyframe(fadeFrameRange[0], fadeFrameRange[1], fadeValueRange[0], fadeValueRange[1],(t)->
            easeInOutQuart(t)
        );
        quoteAnimator.addKeyframe(fadeFrameRange[2], fadeFrameRange[3], fadeValueRange[2], fadeValueRange[3],(t)->
            easeInOutQuart(t)
        );

        leftClipAnimator.addKeyframe(yFrameRange[0], yFrameRange[1], yValueRange[0], yValueRange[1]);
        rightClipAnimator.addKeyframe(yFrameRange[2], yFrameRange[3], yValueRange[2], yValueRange[3]);

        topQuoteAnimator.addKeyframe(topQuoteFrameRange[0], topQuoteFrameRange[1], topQuoteValueRange[0], topQuoteValueRange[1], quadEasing);
        topQuoteAnimator.addKeyframe(topQuoteFrameRange[2], topQuoteFrameRange[3], topQuoteValueRange[2], topQuoteValueRange[3], quadEasing);
        bottomQuoteAnimator.addKeyframe(bottomQuoteFrameRange[0], bottomQuoteFrameRange[1], bottomQuoteValueRange[0], bottomQuoteValueRange[1], quadEasing);
        bottomQuoteAnimator.addKeyframe(bottomQuoteFrameRange[2], bottomQuoteFrameRange[3], bottomQuoteValueRange[2], bottomQuoteValueRange[3], quadEasing);

        textAnimator.addKeyframe(textFrameRange[0], textFrameRange[1], textValueRange[0], textValueRange[1]);
        textAnimator.addKeyframe(textFrameRange[2], textFrameRange[3], textValueRange[2], textValueRange[3]);
    }

    /**
     * Lays out the lines centred on centerX from startY and sizes each word by where progress
     * falls among the words. Word k of N owns the progress slice from k/N to (k+1)/N. Words before
     * that slice are drawn full size, the word inside it is scaled between 20% and 100% by easing,
     * and the line stops at the first word not yet reached. With the default 7 words and progress
     * 0.5, words 0–2 are full size, word 3 (slice 0.429–0.571) gets easing(0.5), and word 4 ends
     * the line.
     */
    public void drawWrappedText(Canvas canvas, TextStyle style, String[] lines, String[][] wordsPerLine,
                                float centerX, float startY, float lineSpace, float progress)
    {
        if (style == null || lines == null || wordsPerLine == null) return;
        // Copy taken before any size change, so character and line measurements keep using the
        // base font size while fillPaint is resized per word.
        Paint initPaint = new Paint(style.fillPaint);
        float initFontSize = style.fillPaint.getTextSize();

        float currentY = startY;
        float lineHeight = measureLineHeight(style.fillPaint);
        int totalProcessedWords = 0;

        for (int i = 0; i < lines.length ; i++) {
            String line = lines[i];

            // 测量整个 line 的宽度
            int lineLen = line.length();
            // Width of the whole line at full size, so the line is centred as it will look once
            // every word has grown.
            float lineWidth = initPaint.measureText(line, 0, lineLen);
            float lineX = centerX - lineWidth / 2f; // 每行的 startX

            if (wordsPerLine[i] == null) continue;

            // 每个单词渐进
            for (int j = 0; j < wordsPerLine[i].length; j++) {

                String word = wordsPerLine[i][j];

                // Puts back the separator lost by split, so the advance after the word includes
                // the space and stays consistent with lineWidth.
                if (j != wordsPerLine[i].length - 1) {
                    word += " ";
                }

                float fontSize = initFontSize;
                float endProgress = (totalProcessedWords + 1) / (float) totalWordCount;
                float startProgress = totalProcessedWords / (float) totalWordCount;

                // Progress exactly on a slice boundary counts as the word being finished, so that
                // word is drawn full size.
                if (progress < endProgress && progress > startProgress) {
                    float pp = progress - startProgress;
                    float iv = easing.getValue(pp * totalWordCount);
                    fontSize = (0.2f + 0.8f * iv) * fontSize;
                } else if (progress <= startProgress) {
                    // Only leaves this line's word loop. Each later line also breaks on its first
                    // word, because its slice starts no earlier, while currentY still advances.
                    break;
                }
                style.fillPaint.setTextSize(fontSize);
                style.strokePaint.setTextSize(fontSize);

                float startX = lineX; // 当前word的起始位置
                int len = word.length();

                float charWidth;

                // Steps by code point so surrogate pairs stay together. Each character keeps its
                // full-size cell width and is positioned at the centre of that cell, so neighbours
                // do not shift while it shrinks or grows.
                for (int k = 0; k < len; k = word.offsetByCodePoints(k, 1)) {
                    String ch = word.substring(k, word.offsetByCodePoints(k, 1));
                    charWidth = initPaint.measureText(ch, 0, ch.length());
                    drawTextItem(canvas, ch, startX + charWidth/2, currentY+lineHeight, style);
                    startX += charWidth;
                }
                // Restores the base size before measuring the advance; without this, the
                // measurement and the next word would use the shrunken size.
                style.fillPaint.setTextSize(initFontSize);
                style.strokePaint.setTextSize(initFontSize);
                // 上一个单词绘制完,绘制下一个单词的位置
                lineX +=  style.fillPaint.measureText(word, 0, word.length());
                totalProcessedWords++;
            }

            currentY += lineHeight + lineSpace;
        }
    }

    /**
     * Draws the two outline corner pieces and the two quote pictures for currentFrame, each inside
     * its own save/restore so scales and clips do not carry over between them.
     */
    public void drawFrameAndQuotes(Canvas canvas) {
        float quoteProgress = quoteAnimator.valueAt(currentFrame);
        float clipYProgress = leftClipAnimator.valueAt(currentFrame);
        float topClipYProgress = rightClipAnimator.valueAt(currentFrame);
        float topQuoteProgress = topQuoteAnimator.valueAt(currentFrame);
        float bottomQuoteProgress = bottomQuoteAnimator.valueAt(currentFrame);

        shapeStyles[0].setStrokeWidth(10);
        if (clipYProgress > 0 ) {
            canvas.save();
            // This scale is applied on top of the whole-scene scale from onDraw, so the corner
            // piece's size is the product of the two.
            canvas.scale(quoteProgress, quoteProgress, center.x,center.y);
            // 绘制边框线 及 裁剪框
            canvas.clipRect(fitRect.left, innerFrame.bottom - 140,innerFrame.left + 240, fitRect.bottom);
            shapeStyles[0].setAlpha((int)(clipYProgress * 255));
            drawRectIn(canvas, innerFrame, 0);
            canvas.restore();
        }
        if (topClipYProgress > 0 ) {
            canvas.save();
            canvas.scale(quoteProgress, quoteProgress, center.x, center.y);
            // 绘制边框线 及 裁剪框
            canvas.clipRect(innerFrame.right-240, fitRect.top, fitRect.right, innerFrame.top + 140);
            shapeStyles[0].setAlpha((int)(topClipYProgress * 255));
            drawRectIn(canvas, innerFrame, 0);
            canvas.restore();
        }

        // 画顶端引号
        if (currentFrame > topQuoteFrameRange[0] && currentFrame < topQuoteFrameRange[3]) {
            // The bounds are strict, so the quote is not drawn on frames 36 and 221 themselves.
            canvas.save();
            canvas.scale(topQuoteProgress, topQuoteProgress,
                    quoteBounds.centerX(), quoteBounds.centerY());
            drawPicRectWith(canvas, 0, topQuoteRect, null);
            canvas.restore();
        }

        // 画底部引号，放大
        if (currentFrame > bottomQuoteFrameRange[0] && currentFrame < bottomQuoteFrameRange[3]) {
            canvas.save();
            // Grows from the frame's bottom-right corner; the extra fixed halving makes the
            // 500×500 closingQuoteRect cover right-250 to right and bottom-125 to bottom+125.
            canvas.scale(bottomQuoteProgress, bottomQuoteProgress, innerFrame.right, innerFrame.bottom);
            canvas.scale(0.5f, 0.5f, innerFrame.right, innerFrame.bottom );
            drawPicRectWith(canvas, 1, closingQuoteRect, null);
            canvas.restore();
        }
    }

    public void drawMainText(Canvas canvas) {
        float textProgress = textAnimator.valueAt(currentFrame);
        // Skipped whenever the text track yields 0 or less; the line spacing of 20 matches the
        // spacing passed to measureMultiLine in refreshTextStyles.
        if (textProgress > 0) {
            drawWrappedText(canvas, textStyles[0], lines, wordsPerLine, textBounds.centerX(), textBounds.top, 20, textProgress);
        }
    }

    /**
     * Recomputes all layout from the current text and view centre. For a 600×300 text block,
     * innerFrame is 850×450 (600+240+10, 300+140+10). The extra 5 margin makes a box of 860×460,
     * and adding 10% of that box on each side gives a fitRect of 1032×552.
     */
    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        measuredWidth = getWidth();
        measuredHeight = getHeight();

        final Paint paint = new Paint();

        paint.set(textStyles[0].fillPaint);
        textBlockWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), paint);
        textBlockHeight = measureMultiLine(textStyles[0].text, '\n', 20,paint, true);

        // lines and wordsPerLine share indices and drawWrappedText walks them together;
        // totalWordCount is reset so that repeated refreshes do not accumulate.
        lines = textStyles[0].text.split("\n");
        wordsPerLine = new String[lines.length][];
        totalWordCount = 0;
        for (int i = 0; i < lines.length; i++) {
            wordsPerLine[i] = lines[i].split(" ");
            totalWordCount += wordsPerLine[i].length;
        }

        float l = center.x - textBlockWidth / 2;
        float r = center.x + textBlockWidth / 2;
        float t = center.y - textBlockHeight / 2;
        float b = center.y + textBlockHeight / 2;

        textBounds.set(l,t,r,b);

        float innerWidth = textBlockWidth + 240;
        float innerHeight = textBlockHeight + 140;

        l = center.x - innerWidth / 2 - 5;
        r = center.x + innerWidth / 2 + 5;
        t = center.y - innerHeight / 2 - 5;
        b = center.y + innerHeight / 2 + 5;
        innerFrame.set(l, t, r, b);

        paint.set(shapeStyles[1]);
        Rect bounds = new Rect();
        // Height comes from the bounds of the three-character sample and width from a single
        // opening quote, both at the 240 text size of shapeStyles[1].
        paint.getTextBounds("A“”", 0,3, bounds);
        quoteHeight = Math.abs(bounds.height());
        quoteWidth = paint.measureText("“", 0,1);

        quoteBounds.set(innerFrame.left - 5, innerFrame.top - 5, innerFrame.left - 5 + quoteWidth, innerFrame.top - 5 + quoteHeight);

        l = innerFrame.left - 5; r = innerFrame.right + 5;
        t = innerFrame.top - 5; b = innerFrame.bottom + 5;

        fitRect.set(l - (r-l)*0.1f, t - (b-t)*0.1f, r + (r-l)*0.1f, b + (b-t)*0.1f);

        // Opening quote picture: a 500 square starting at the frame's left edge, raised 500/3
        // above the top of the text.
        float openingTop = textBounds.top - 500 / 3f;
        topQuoteRect= new RectF(quoteBounds.left, openingTop,quoteBounds.left + 500, openingTop + 500);
        // 500/2 is integer division (250), so the closing square is centred vertically on the
        // frame's bottom edge.
        closingQuoteRect = new RectF(innerFrame.right - 500, innerFrame.bottom - 500/2,
                innerFrame.right, innerFrame.bottom + 500/2);

    }

    /**
     * Animators and styles are set up once here; positions stay at their defaults until
     * refreshTextStyles runs.
     */
    public void init() {
        configureAnimators();
        initStyles();
        loadPicBitmaps();
    }

    @Override
    protected float getAnimateMaxHeight() { return super.getAnimateMaxHeight(); }

    @Override
    protected float getAnimateMaxWidth() {
        // Zero until refreshTextStyles has set fitRect.
        return fitRect.width();
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    @Override
    public int getStillFrame() {
        // Frame 113 lies in the span where text progress is 1 (102–114) and after both quote
        // pictures have finished growing (at 89 and 113).
        return 113;
    }

    @Override
    public int getTotalFrame() {
        return 276;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Everything below is scaled about the centre by mainProgress; the outline and quotes are
        // drawn before the text, so the text paints over them.
        float mainProgress = mainAnimator.valueAt(currentFrame);
        canvas.save();
        canvas.scale(mainProgress, mainProgress, center.x, center.y);
        drawFrameAndQuotes(canvas);
        drawMainText(canvas);
        canvas.restore();
    }

}
