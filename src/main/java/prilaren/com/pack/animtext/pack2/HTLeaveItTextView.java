/*
 * Animates a three-line quote. A large closing-quote glyph slides in at the left, a thin vertical
 * bar grows beside it, and each line's words rise into place one by one, then everything leaves in
 * turn. Nine keyframe tracks, built from the static frame and value arrays, are sampled at
 * currentFrame. refreshTextStyles splits the text, measures it and lays out the line rectangles,
 * the glyph box, the bar and fitRect. onDraw reads those fields under a canvas scale whose pivot
 * moves over time. drawLines depends on lines, so refreshTextStyles must run before the first
 * draw.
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

public class HTLeaveItTextView extends AnimateTextView {

    /**
     * Frame and value arrays come in pairs. Four-entry arrays hold two keyframes, an entrance
     * (entries 0–1) and an exit (entries 2–3). The +14 and +24 shifts stagger the later lines and
     * the quote parts.
     */
    private static final int[] firstFrames = {31, 67};
    private static final float[] firstValues = {1, 0};
    private static final int[] secondFrames = {31, 103};
    private static final float[] secondValues = {0.88f, 1};

    /**
     * The bar height uses the first pair (frames 14–62). The bar width uses the second pair
     * (frames 118–145).
     */
    private static final int[] thirdFrames = {0 + 14, 48 + 14, 104 + 14, 131 + 14};
    private static final float[] thirdValues = {0, 1, 1, 0};

    private static final int[] fourthFrames = {0, 74, 107, 155};
    private static final float[] fourthValues = {0, 1, 1, 0};

    private static final int[] fifthFrames = {0 + 14, 58 + 14, 90 + 14, 138 + 14};
    private static final float[] fifthValues = {0, 1, 1, 0};

    private static final int[] sixthFrames = {0 + 24, 58 + 24, 90 + 24, 138 + 24};
    private static final float[] sixthValues = {0, 1, 1, 0};

    /**
     * Offset entrance -1→0 over frames 24–50. Vertical exit 0→-1 over frames 118–178.
     */
    private static final int[] seventhFrames = {0 + 24, 26 + 24, 94 + 24, 154 + 24};
    private static final float[] seventhValues = {-1, 0, 0, -1};

    /**
     * The bounding box plus margins, rebuilt in refreshTextStyles. It also sets the width reported
     * by getAnimateMaxWidth and the zoom pivot travel in onDraw.
     */
    private RectF fitRect = new RectF();

    protected KeyframeTrack zoomAnim;
    protected KeyframeTrack scaleAnim;

    protected KeyframeTrack quoteHeightAnim;
    protected KeyframeTrack quoteWidthAnim;

    protected KeyframeTrack line1Anim;
    protected KeyframeTrack line2Anim;
    protected KeyframeTrack line3Anim;

    protected KeyframeTrack quoteOffsetAnim;
    protected KeyframeTrack quoteDropAnim;

    private int measuredWidth = 0, measuredHeight = 0;
    private RectF line1Rect = new RectF();
    private RectF line2Rect = new RectF();
    private RectF line3Rect = new RectF();

    private float line1Width = 0, line2Width = 0, line3Width = 0;
    private float extraHeight = 0;
    /**
     * Despite its name, this rectangle holds the 12-px bar. rightQuoteRect holds the quote glyph.
     */
    private RectF leftQuoteRect = new RectF();
    private RectF rightQuoteRect = new RectF();

    private float quoteHeight = 0, quoteWidth = 0;

    private String[] lines;

    @Override
    public int getTotalFrame() {
        return 178;
    }

    @Override
    public int getStillFrame() {
        // Frame 103 is where scaleAnim ends. The first exit keyframe starts at 107.
        return 103;
    }


    // Draws the words of one line; the word currently appearing rises from below the line
    public void drawWrappedWords(Canvas canvas, TextStyle textLine, RectF rect, float percent, String content) {
        if (textLine == null) {
            return;
        }

        String[] words = content.split(" ");
        // percent 0–1 maps to the index of the word currently moving. At percent = 1, idx equals
        // the word count, so every word is drawn at rest.
        int idx = (int) (words.length * percent);

        float x = rect.left;
        float y = rect.bottom;

        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            if (i <= idx) {
                float offset = 0;

                if (i == idx) {
                    // The word's own progress is (percent - idx/n) * n. Example: n = 4 and percent
                    // = 0.6 give idx = 2 and progress 0.4. The offset is then 0.6 * (rect height +
                    // 35) * 1.1, falling to 0 as progress reaches 1.
                    offset = (1 - (percent - (float) idx / words.length) * words.length) * ((rect.height() + 35) * 1.1f);
                }

                drawTextItem(canvas, word + " ", x, y + offset, textLine);
                // Words advance by their measured width including the trailing space, so x stays
                // in step with what was drawn.
                x += textLine.fillPaint.measureText(word + " ");
            }
        }

    }

    public void drawQuoteAndBar(Canvas canvas) {

        // The bar height grows with quoteHeightAnim, then its width shrinks with quoteWidthAnim.
        // Both are fractions of the bar rectangle.
        float scaleY = quoteHeightAnim.valueAt(currentFrame) * leftQuoteRect.height();
        float scaleX = quoteWidthAnim.valueAt(currentFrame) * leftQuoteRect.width();

        // -1 to 0 moves the glyph from two glyph widths left of its centre into place.
        float dx = quoteOffsetAnim.valueAt(currentFrame) * quoteWidth * 2;
        // 0 to -1 lifts the glyph by half its measured height, so it leaves through the top of the
        // clip.
        float dy = quoteDropAnim.valueAt(currentFrame) * quoteHeight / 2f;

        canvas.save();
        // The clip runs from one box width left of the glyph's centre to the box's right edge, and
        // spans the box's own height. It hides the glyph while it is offset.
        canvas.clipRect(rightQuoteRect.centerX() - rightQuoteRect.width(), rightQuoteRect.centerY() - rightQuoteRect.height() / 2f, rightQuoteRect.right, rightQuoteRect.bottom);

        drawTextStyled(canvas, "\u201d", rightQuoteRect.centerX() + dx, rightQuoteRect.bottom + dy, 0);
        canvas.restore();

        // Nothing is drawn until both dimensions exceed 1 px, so an empty bar is skipped.
        if (scaleY > 1 && scaleX > 1) {
            drawRectStyled(canvas, leftQuoteRect.centerX() - scaleX / 2f, leftQuoteRect.centerY() - scaleY / 2f, leftQuoteRect.centerX() + scaleX / 2f, leftQuoteRect.centerY() + scaleY / 2f, 1);
        }
    }

    public void drawLines(Canvas canvas) {
        float v1 = line1Anim.valueAt(currentFrame);
        float v2 = line2Anim.valueAt(currentFrame);
        float v3 = line3Anim.valueAt(currentFrame);

        if (v1 > 0) {
            canvas.save();
            // The 35-px margin matches the gap between lines. It lets a rising word show only once
            // it is close to its line.
            canvas.clipRect(line1Rect.left, line1Rect.top - 35, line1Rect.right, line1Rect.bottom + 35);
            drawWrappedWords(canvas, textStyles[0], line1Rect, v1, lines[0]);
            canvas.restore();
        }

        if (v2 > 0 && lines.length >= 2) {
            canvas.save();
            canvas.clipRect(line2Rect.left, line2Rect.top - 35, line2Rect.right, line2Rect.bottom + 35);
            drawWrappedWords(canvas, textStyles[0], line2Rect, v2, lines[1]);
            canvas.restore();
        }

        if (v3 > 0 && lines.length >= 3) {
            canvas.save();
            canvas.clipRect(line3Rect.left, line3Rect.top - 35, line3Rect.right, line3Rect.bottom + 35);
            drawWrappedWords(canvas, textStyles[0], line3Rect, v3, lines[2]);
            canvas.restore();
        }

    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    public HTLeaveItTextView(Context context) {
        super(context);
        init();
    }

    public HTLeaveItTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        measuredWidth = getWidth();
        measuredHeight = getHeight();

        // lines feeds both the layout here and drawLines. Missing second and third lines get width
        // 0 and are never drawn.
        lines = splitLines(textStyles[0].text, '\n');

        Paint paint = new Paint();
        paint.set(textStyles[0].fillPaint);

        line1Width = paint.measureText(lines[0]);
        if (lines.length < 2) {
            line2Width = 0;
        } else {
            line2Width = paint.measureText(lines[1]);
        }

        if (lines.length < 3) {
            line3Width = 0;
        } else {
            line3Width = paint.measureText(lines[2]);
        }

        // The height of one line, taken from a single "A".
        float textHeight = measureMultiLine("A", '\n', 35, paint, true);
        // The copy is switched to the glyph style (size 400, bold) to size the quote box.
        paint.set(shapeStyles[0]);

        Rect rect = new Rect();
        paint.getTextBounds("A", 0, 1, rect);

        quoteHeight = Math.abs(rect.height());
        quoteWidth = paint.measureText("\u201d", 0, 1);

        float lineWidth = Math.max(line1Width, Math.max(line2Width, line3Width));
        // Horizontal layout from the left: quote glyph, a 70-px gap, the 12-px bar, another 70-px
        // gap, then the longest line. 70 + 12 + 70 = 140 + 12.
        float maxWidth = quoteWidth + lineWidth + 140 + 12;

        float totalHeight = measureLinesSpan(lines, 35, textStyles[0].fillPaint, true);

        // Lines share one left edge chosen so the longest line ends at the box's right edge.
        float startX = center.x + maxWidth / 2f - (lineWidth);
        float startY = (center.y - totalHeight / 2f);

        float endY = startY + textHeight;
        line1Rect.set(startX, startY, startX + line1Width, endY);

        if (lines.length >= 2) {
            // Each further line starts 35 px below the previous one.
            startY = endY + 35;
            endY = startY + textHeight;

            line2Rect.set(startX, startY, startX + line2Width, endY);
        }

        if (lines.length >= 3) {
            startY = endY + 35;
            line3Rect.set(startX, startY, startX + line3Width, startY + textHeight);
        }

        float rightLeft = center.x - maxWidth / 2f;
        float rightRight = rightLeft + quoteWidth;
        float rightTop = line1Rect.top;
        float rightBottom = rightTop + quoteHeight;

        rightQuoteRect.set(rightLeft, rightTop, rightRight, rightBottom);

        // The bar sits 70–82 px left of the text and spans the full text height.
        float leftLeft = line1Rect.left - 70 - 12;
        float leftRight = line1Rect.left - 70;
        float leftTop = line1Rect.top;
        float leftBottom = line1Rect.top + totalHeight;

        leftQuoteRect.set(leftLeft, leftTop, leftRight, leftBottom);

        float l = center.x - maxWidth / 2f;
        float r = center.x + maxWidth / 2f;
        float t = center.y - totalHeight / 2f;
        float b = center.y + totalHeight / 2f;
        // The box is widened on each side by 10% of its width, and by 10 px top and bottom.
        // Example: 600 wide gives fitRect 720 wide.
        fitRect.set(l - (r - l) * 0.1f, t - 10, r + (r - l) * 0.1f, b + 10);
    }

    public void init() {
        setupAnimators();
        initStyles();
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#2D8DDF")),
                new ShapeStyle(Color.parseColor("#2D8DDF"))
        };

        shapeStyles[0].setTextSize(400);
        shapeStyles[0].setTextAlign(Paint.Align.CENTER);
        shapeStyles[0].setFakeBoldText(true);

        shapeStyles[1].setStyle(Paint.Style.FILL);

        textStyles = new TextStyle[]{
                new TextStyle(80)
        };

        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[0].text = "LEAVE IT\nBETTER THAN YOU\nFOUND IT";
        textStyles[0].fillPaint.setColor(Color.WHITE);

        textStyles[0].fillPaint.setFakeBoldText(true);
        textStyles[0].strokePaint.setFakeBoldText(true);
    }

    private void setupAnimators() {
        zoomAnim = new KeyframeTrack();
        scaleAnim = new KeyframeTrack();
        line1Anim = new KeyframeTrack();
        line2Anim = new KeyframeTrack();
        line3Anim = new KeyframeTrack();
        quoteHeightAnim = new KeyframeTrack();
        quoteWidthAnim = new KeyframeTrack();
        quoteOffsetAnim = new KeyframeTrack();
        quoteDropAnim = new KeyframeTrack();

        zoomAnim.addKeyframe(firstFrames[0], firstFrames[1], firstValues[0], firstValues[1], this::easeInOutQuart);
        scaleAnim.addKeyframe(secondFrames[0], secondFrames[1], secondValues[0], secondValues[1], this::easeInOutCircle);

        line1Anim.addKeyframe(fourthFrames[0], fourthFrames[1], fourthValues[0], fourthValues[1], this::easeInOutCircle);
        line1Anim.addKeyframe(fourthFrames[2], fourthFrames[3], fourthValues[2], fourthValues[3], this::easeInOutQuart);

        line2Anim.addKeyframe(fifthFrames[0], fifthFrames[1], fifthValues[0], fifthValues[1], this::easeInOutCircle);
        line2Anim.addKeyframe(fifthFrames[2], fifthFrames[3], fifthValues[2], fifthValues[3], this::easeInOutQuart);

        line3Anim.addKeyframe(sixthFrames[0], sixthFrames[1], sixthValues[0], sixthValues[1], this::easeInOutCircle);
        line3Anim.addKeyframe(sixthFrames[2], sixthFrames[3], sixthValues[2], sixthValues[3], this::easeInOutQuart);

        quoteHeightAnim.addKeyframe(thirdFrames[0], thirdFrames[1], thirdValues[0], thirdValues[1], this::easeInOutExpo);
        quoteWidthAnim.addKeyframe(thirdFrames[2], thirdFrames[3], thirdValues[2], thirdValues[3], this::easeInOutQuad);

        quoteOffsetAnim.addKeyframe(seventhFrames[0], seventhFrames[1], seventhValues[0], seventhValues[1], this::easeInOutCubic);
        quoteDropAnim.addKeyframe(seventhFrames[2], seventhFrames[3], seventhValues[2], seventhValues[3], this::easeInOutExpo);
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
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // zoomAnim runs 1→0, so the scale pivot starts one fitRect height below centre and moves
        // up to the centre while scaleAnim grows from 0.88 to 1.
        float dy = zoomAnim.valueAt(currentFrame) * fitRect.height();
        float scale = scaleAnim.valueAt(currentFrame);

        canvas.save();
        canvas.scale(scale, scale, center.x, center.y + dy);

        drawQuoteAndBar(canvas);
        drawLines(canvas);

        canvas.restore();

    }
}
