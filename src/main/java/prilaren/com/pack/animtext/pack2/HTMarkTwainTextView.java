/*
 * Animates a quote card. The card is a tail-shaped panel holding a picture, plus a bar that sweeps
 * open to the right; the multi-line quote slides into that bar while the author line rises word by
 * word above it. refreshTextStyles measures both texts and lays out the panel, bar, path and fit
 * bounds. init builds the keyframe tracks, which onDraw samples at currentFrame. Each frame
 * drawBubble runs before drawQuoteText, because drawBubble stores the bar's current extent in
 * clipBounds and drawQuoteText clips the quote to it. Both methods scale and rotate around the
 * tail tip, so the text moves with the card.
 */
package prilaren.com.pack.animtext.pack2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTMarkTwainTextView extends AnimateTextView
{
    /**
     * Frame/value pairs for the keyframe tracks: indices 0→1 form the intro segment and 2→3 the
     * outro, except authorFrames, which has one segment. Several value arrays feed tracks named
     * for other things, e.g. markAlphas drives the bar's width fraction.
     */
    private static final int[] outerFrames = {0, 72, 193, 261};
    private static final float[] outerAlphas = {0f, 1f, 1f, 0f};
    private static final int[] rotateFrames = {0, 72, 193, 261};
    private static final float[] rotateAngles = {-180f, 0f, 0f, -180f};
    private static final int[] markFrames = {56, 120, 165, 229};
    private static final float[] markAlphas = {0f, 1f, 1f, 0f};
    private static final int[] lineFrames = {52, 116, 167, 231};
    private static final float[] lineAlphas = {0f, 1f, 1f, 0f};
    private static final int[] textFrames = {56, 120, 165, 229};
    private static final float[] textAlphas = {1f, 0f, 0f, 1f};
    private static final int[] authorFrames = {60, 120};
    private static final float[] authorOffsets = {300f, 0f};
    private static final int[] tailFrames = {72, 132, 133, 193};
    private static final float[] tailAlphas = {0f, 1f, 1f, 0f};
    /**
     * Built from shapeStyles[2]'s color with SRC_ATOP, so drawing with that style is tinted to
     * that color.
     */
    PorterDuffColorFilter colorFilter;

    private RectF fitBounds = new RectF();
    private int measuredWidth = 0;
    private int measuredHeight = 0;
    private RectF clipBounds = new RectF();
    private float boxHeight = 0f;
    private float innerWidth = 0f;
    private float quoteHeight = 0f;
    private float quoteWidth = 0f;
    private float authorHeight = 0f;
    private float authorWidth = 0f;
    private RectF bubbleRect = new RectF();
    private RectF quoteRect = new RectF();
    private Path bubblePath = new Path();
    private RectF innerRect = new RectF();
    /**
     * Slope used to grow the left panel with box height: the panel is 120 wide at a box height of
     * 180 and gains about 1.34 units of width per unit of height above that.
     */
    private float aspectRatio = 1.3365384f;
    protected KeyframeTrack scaleAnimator = new KeyframeTrack();
    protected KeyframeTrack rotateAnimator = new KeyframeTrack();
    protected KeyframeTrack bubbleWidthAnimator = new KeyframeTrack();
    protected KeyframeTrack bubbleSpanAnimator = new KeyframeTrack();
    protected KeyframeTrack textSlideAnimator = new KeyframeTrack();
    protected KeyframeTrack textSpacingAnimator = new KeyframeTrack();
    protected KeyframeTrack authorAlphaAnimator = new KeyframeTrack();

    public HTMarkTwainTextView(Context context)
    {
        super(context);
        init();
    }

    public HTMarkTwainTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void initStyles()
    {
        // Index 0 is the purple bar and panel fill, index 1 the white layer under it, and index 2
        // carries the tint filter used for the picture.
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#b667fe")),
                new ShapeStyle(Color.parseColor("#ffffff")),
                new ShapeStyle(0xffffffff)};
        shapeStyles[0].setStyle(Paint.Style.FILL);
        shapeStyles[1].setStyle(Paint.Style.FILL);
        // Must run after shapeStyles exists, since the filter reads shapeStyles[2]'s color.
        initColorFilter();

        textStyles = new TextStyle[] {
            new TextStyle(80f),
            new TextStyle(60f),
        };

        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[0].text = "If you tell the truth \nyou don’t have " +
                "\nto remember anything.";
        textStyles[0].fillPaint.setColor(Color.WHITE);
        textStyles[1].setTextAlign(Paint.Align.LEFT);
        textStyles[1].text = "- Mark Twain -";
        textStyles[1].fillPaint.setColor(Color.WHITE);
    }

    private void initColorFilter() {
        colorFilter = new PorterDuffColorFilter(shapeStyles[2].getColor(), PorterDuff.Mode.SRC_ATOP);
        shapeStyles[2].setColorFilter(colorFilter);
    }

    private void initAnimators()
    {
        // Scale runs 0→1 over frames 0–72 and back to 0 over 193–261; rotation does the same from
        // -180° to 0°, so the card spins in and out around the tail tip.
        scaleAnimator.addKeyframe(outerFrames[0], outerFrames[1],
                outerAlphas[0], outerAlphas[1], input -> easeInOutCubic(input));
        scaleAnimator.addKeyframe(outerFrames[2], outerFrames[3],
                outerAlphas[2], outerAlphas[3], input -> easeInOutCubic(input));
        rotateAnimator.addKeyframe(rotateFrames[0], rotateFrames[1],
                rotateAngles[0], rotateAngles[1], input -> easeInOutCubic(input));
        rotateAnimator.addKeyframe(rotateFrames[2], rotateFrames[3],
                rotateAngles[2], rotateAngles[3], input -> easeInOutCubic(input));
        bubbleWidthAnimator.addKeyframe(markFrames[0], markFrames[1],
                markAlphas[0], markAlphas[1], input -> easeInOutCubic(input));
        bubbleWidthAnimator.addKeyframe(markFrames[2], markFrames[3],
                markAlphas[2], markAlphas[3], input -> easeInOutCubic(input));
        // The white layer uses lineFrames, which start four frames before and end two frames after
        // the purple layer's markFrames, so a white edge leads the purple bar as it opens and
        // trails it as it closes.
        bubbleSpanAnimator.addKeyframe(lineFrames[0], lineFrames[1],
                lineAlphas[0], lineAlphas[1], input -> easeInOutCubic(input));
        bubbleSpanAnimator.addKeyframe(lineFrames[2], lineFrames[3],
                lineAlphas[2], lineAlphas[3], input -> easeInOutCubic(input));
        // The values run 1→0 and then 0→1; they are later multiplied by quoteWidth, so the quote
        // starts a full line width to the right and slides to the bar's left edge.
        textSlideAnimator.addKeyframe(textFrames[0], textFrames[1],
                textAlphas[0], textAlphas[1], input -> easeInOutCubic(input));
        textSlideAnimator.addKeyframe(textFrames[2], textFrames[3],
                textAlphas[2], textAlphas[3], input -> easeInOutCubic(input));
        // Horizontal offset per line index (300→0 over frames 60–120), staggering the lines so
        // that later lines arrive later.
        textSpacingAnimator.addKeyframe(authorFrames[0], authorFrames[1],
                authorOffsets[0], authorOffsets[1], input -> easeInOutCubic(input));
        authorAlphaAnimator.addKeyframe(tailFrames[0], tailFrames[1],
                tailAlphas[0], tailAlphas[1], input -> easeInOutCubic(input));
        authorAlphaAnimator.addKeyframe(tailFrames[2], tailFrames[3],
                tailAlphas[2], tailAlphas[3], input -> easeInOutCubic(input));
    }

    // Draws the split parts one after another; the part currently being revealed slides up from below.
    public void drawRevealedText(Canvas canvas, TextStyle textStyle, char splitChar, float x, float y, float offset, float progress)
    {
        // Splits text on splitChar and gives each part an equal share of progress. A part whose
        // share has ended is drawn in place; the one in progress is drawn lower by its remaining
        // share times parts × offset; later parts are skipped. For "- Mark Twain -" split on
        // spaces (4 parts) at progress 0.6, parts 0 and 1 are drawn, and part 2 (0.5–0.75) has
        // real = 0.15, is lowered by 0.6×offset and gets alpha 212.
        if (textStyle == null)
            return;

        float currY = y;
        float currX = x;
        String[] lines = splitLines(textStyle.text, splitChar);
        for (int i = 0; i < lines.length; ++i)
        {
            float start, end;
            end = (i + 1) / (float)lines.length;
            start = i / (float)lines.length;

            if (progress >= end) {
                drawTextItem(canvas, lines[i], currX, currY, textStyle);
            }
            else if (progress > start) {
                float alpha = textStyle.fillPaint.getAlpha();
                float real = (end - progress);
                float yOffset = real * lines.length * offset;
                // Alpha stays between 205 and 205 + 50/parts, and the original alpha is restored
                // right after, because the paint is shared.
                textStyle.setAlpha((int)(205 + real * 50));
                drawTextItem(canvas, lines[i], currX, currY + yOffset, textStyle);
                textStyle.setAlpha(((int)alpha));
            }
            else break;
            // Advances x by the part's width plus the split character, so the parts join back up
            // with their separators.
            String currString = lines[i] + splitChar;
            currX += textStyle.fillPaint.measureText(currString, 0, currString.length());
        }
    }

    @Override
    public void applyAnimItem(HTTextAnimItem animItem, int type, int page, int index, boolean refresh, int flag)
    {
        super.applyAnimItem(animItem, type, page, index, refresh, flag);
        // The animation item may change shapeStyles[2]'s color, so the tint filter is rebuilt from
        // the new color.
        initColorFilter();
    }

    public void drawBubble(Canvas canvas)
    {
        float scale = scaleAnimator.valueAt(currentFrame);
        float rotate = rotateAnimator.valueAt(currentFrame);
        float widthRate = bubbleWidthAnimator.valueAt(currentFrame);
        float lineRate = bubbleSpanAnimator.valueAt(currentFrame);
        // The tail tip of bubblePath, also the pivot in drawQuoteText.
        PointF pivot = new PointF(quoteRect.left, quoteRect.bottom + quoteRect.height() * 0.25f);

        canvas.save();
        canvas.scale(scale, scale, pivot.x, pivot.y);
        canvas.rotate(rotate, pivot.x, pivot.y);

        drawPathStyled(canvas, bubblePath, 0);
        // Draws picture 0 into the inset innerRect using shape style 2, whose SRC_ATOP filter
        // tints it.
        drawPicRect(canvas, 0, innerRect, 2);

        drawRectStyled(canvas, bubbleRect.left,
                bubbleRect.top, bubbleRect.left + bubbleRect.width() * lineRate,
                bubbleRect.bottom, 1);
        // The purple layer starts one unit left of the white one to cover the seam at the panel
        // edge.
        drawRectStyled(canvas, bubbleRect.left - 1, bubbleRect.top, bubbleRect.left + bubbleRect.width() * widthRate,
                bubbleRect.bottom, 0);
        // Records the purple bar's current extent in the unscaled, unrotated layout coordinates;
        // drawQuoteText clips the quote to it after applying the same transform.
        clipBounds.set(bubbleRect.left, bubbleRect.top, bubbleRect.left + bubbleRect.width() * widthRate,
                bubbleRect.bottom);
        canvas.restore();
    }

    public void drawQuoteText(Canvas canvas)
    {
        float scale = scaleAnimator.valueAt(currentFrame);
        float rotate = rotateAnimator.valueAt(currentFrame);
        float slideOffset = textSlideAnimator.valueAt(currentFrame) * quoteWidth;
        float spacingOffset = textSpacingAnimator.valueAt(currentFrame);
        PointF pivot = new PointF(quoteRect.left, quoteRect.bottom + quoteRect.height() * 0.25f);

        canvas.save();
        canvas.scale(scale, scale, pivot.x, pivot.y);
        canvas.rotate(rotate, pivot.x, pivot.y);
        // Inner save so the quote's clip can be dropped before the author line gets its own clip.
        canvas.save();
        canvas.clipRect(clipBounds);
        float startX = clipBounds.left + slideOffset;
        float startY = clipBounds.centerY();
        String[] lines = splitLines(textStyles[0].text, '\n');
        TextPaint fillPaint = textStyles[0].fillPaint;
        TextPaint strokePaint = textStyles[0].strokePaint;
        float multiLineHeight = measureLinesSpan(lines, 35f, fillPaint, true);
        float lineHeight = measureLineHeight(fillPaint);

        // Centers the block vertically in the bar: each line is drawn with its baseline one
        // lineHeight below the running top, which then advances by lineHeight plus the 35-unit
        // gap.
        startY -= multiLineHeight / 2f;
        for (int i = 0; i < lines.length; ++i) {
            drawTextWithStroke(canvas, lines[i], startX + i * spacingOffset,
                    startY + lineHeight, fillPaint, strokePaint);
            startY += lineHeight + 35f;
        }
        canvas.restore();

        canvas.save();
        // Clips to a strip directly above the panel, one author-line tall; together with offset =
        // authorHeight + 35 in drawRevealedText, this makes each word rise from below the strip.
        canvas.clipRect(quoteRect.left, quoteRect.top - 35f - authorHeight,
                quoteRect.left + authorWidth, quoteRect.top);
        // Values run 0→1 over frames 72–132 and 1→0 over 133–193, so the words appear one by one
        // and then leave in reverse.
        float value = authorAlphaAnimator.valueAt(currentFrame);
        drawRevealedText(canvas, textStyles[1], ' ', quoteRect.left, quoteRect.top - 35f,
                authorHeight + 35f, value);
        canvas.restore();
        canvas.restore();
    }

    @Override
    protected void refreshTextStyles()
    {
        super.refreshTextStyles();

        this.measuredWidth = getWidth();
        this.measuredHeight = getHeight();
        // Copies each fill paint into a scratch paint so the measurements use the style's current
        // size and typeface without changing the style itself.
        Paint paint = new Paint();
        paint.set(textStyles[0].fillPaint);

        quoteWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), paint);
        quoteHeight = measureMultiLine(textStyles[0].text, '\n', 35f, paint, true);
        paint.set(textStyles[1].fillPaint);
        authorWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), paint);
        authorHeight = measureMultiLine(textStyles[1].text, '\n', 35f, paint, true);

        // Box height is the quote height plus 120 of padding, with 230 as the minimum. At 230 the
        // panel width is 120 + 1.3365384 × 50 ≈ 186.8, and innerRect's 60/90 insets leave a
        // picture area of about 66.8 × 50.
        boxHeight = Math.max(quoteHeight + 120f, 230f);
        innerWidth = quoteWidth + 60f;
        float pieWidth = 120f + aspectRatio * (boxHeight - 180f);
        // Panel and bar together are centered on center.x; the bar starts where the panel of width
        // pieWidth ends.
        float rectLeft = center.x - (innerWidth + pieWidth) / 2f + pieWidth;
        float rectRight = center.x + (innerWidth + pieWidth) / 2f;
        float rectTop = center.y - boxHeight / 2f;
        float rectBottom = center.y + boxHeight / 2f;
        bubbleRect.set(rectLeft, rectTop, rectRight, rectBottom);
        quoteRect.set(rectLeft - pieWidth, rectTop, rectLeft, rectBottom);
        innerRect.set(quoteRect.left + 60f, quoteRect.top + 90f,
                quoteRect.right - 60f, quoteRect.bottom - 90f);

        bubblePath.reset();
        bubblePath.moveTo(quoteRect.left, quoteRect.top);
        bubblePath.lineTo(quoteRect.right, quoteRect.top);
        bubblePath.lineTo(quoteRect.right, quoteRect.bottom);
        bubblePath.lineTo((quoteRect.right + quoteRect.left) / 2f, quoteRect.bottom);
        // Tail: from the bottom midpoint down-left to a point a quarter of the panel's height
        // below its left corner.
        bubblePath.lineTo(quoteRect.left, quoteRect.bottom + quoteRect.height() * 0.25f);
        bubblePath.lineTo(quoteRect.left, quoteRect.top);

        float adjLeft = quoteRect.left;
        float adjRight = bubbleRect.right;
        // Fit bounds span from the panel's left edge to the bar's right edge, and from the top of
        // the author line down to the tail tip.
        float adjTop = bubbleRect.top - (authorHeight + 35f);
        float adjBottom = quoteRect.bottom + quoteRect.height() * 0.25f;
        fitBounds.set(adjLeft, adjTop, adjRight, adjBottom);
    }

    public void init()
    {
        // loadPicBitmaps runs last, after the styles it may draw with exist.
        initAnimators();
        initStyles();
        loadPicBitmaps();
    }

    @Override
    protected float getAnimateMaxHeight()
    {
        return super.getAnimateMaxHeight();
    }

    @Override
    protected float getAnimateMaxWidth()
    {
        // Valid only after refreshTextStyles has filled fitBounds; before that it is an empty rect
        // of width 0.
        return fitBounds.width();
    }

    @Override
    public RectF getFitRect()
    {
        return fitBounds;
    }

    @Override
    public int getStillFrame()
    {
        // Frame 132 is the first frame at which every intro segment has finished and no outro
        // segment has started, so the full card is shown at rest.
        return 132;
    }

    @Override
    public int getTotalFrame()
    {
        // Matches the last keyframe of the scale and rotate tracks, at which the card has shrunk
        // back to 0.
        return 261;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Order matters: drawBubble sets the clipBounds that drawQuoteText uses in the same frame.
        drawBubble(canvas);
        drawQuoteText(canvas);
    }
}
