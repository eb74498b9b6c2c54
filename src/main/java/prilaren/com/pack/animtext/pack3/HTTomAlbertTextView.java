/*
 * Animates a single rounded card holding a title and a subtitle. refreshTextStyles measures both
 * texts and centers the card on center, along with a wipe area that extends further right. On each
 * frame, drawBackgroundLayers sweeps four layers across the wipe area and then fills the card.
 * drawTexts then slides the subtitle up inside the card and reveals the title through its own
 * staggered wipe, clipped to the title's glyph outlines. Both draw methods sample the one
 * wipeAnimator at different frame offsets.
 */
package prilaren.com.pack.animtext.pack3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTTomAlbertTextView extends AnimateTextView {

    private static final int[] wFrameRange = new int[]{0, 60};
    private static final float[] wValueRange = new float[]{0, 1f};
    /**
     * The subtitle's slide factor falls from 1 to 0 between frames 26 and 70.
     */
    private static final int[] xFrameRange = new int[]{26, 70};
    private static final float[] xValueRange = new float[]{1f, 0};

    /**
     * Start frames. wipeOffsets drive the four wipe layers and the card fill, which is full at
     * frame 80. textOffsets drive the title wipe, whose last sampled layer starts at 40 and
     * completes at frame 100, when the title switches to plain drawing.
     */
    private static final int[] wipeOffsets = new int[]{0, 4, 8, 18, 20};
    private static final int[] textOffsets = new int[]{22, 26, 30, 40, 42};

    private RectF fitRect = new RectF();
    private int measuredWidth = 0, measuredHeight = 0;

    private RectF titleRect = new RectF();
    private float titleHeight = 0, titleWidth = 0;
    private RectF subtitleRect = new RectF();
    private float subtitleHeight = 0, subtitleWidth = 0;

    /**
     * outerRect is the card. wipeRect shares its left, top and bottom but extends further right,
     * so the wipe layers overshoot the card while the final fill does not.
     */
    private RectF outerRect = new RectF();
    private RectF wipeRect = new RectF();

    private Path clipPath = new Path();

    protected KeyframeTrack wipeAnimator = new KeyframeTrack();
    protected KeyframeTrack slideAnimator = new KeyframeTrack();

    public HTTomAlbertTextView(Context context) {
        super(context);
        init();
    }

    public HTTomAlbertTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        measuredWidth = getWidth();
        measuredHeight = getHeight();

        Paint paint = new Paint();

        paint.set(textStyles[0].fillPaint);
        titleWidth = measureTextWidth(getLongestLine(textStyles[0].text, '\n'), paint);
        titleHeight = measureMultiLine(textStyles[0].text, '\n', 20, paint, true);

        paint.set(textStyles[1].fillPaint);
        subtitleWidth = measureTextWidth(getLongestLine(textStyles[1].text, '\n'), paint);
        subtitleHeight = measureMultiLine(textStyles[1].text, '\n', 20, paint, true);

        // The card is the wider text plus 210 px wide, and both text heights plus the 20 px gap
        // plus 100 px tall. For example, texts 800 and 400 px wide give a 1010 px card centered on
        // center.x.
        float boxRectWidth = Math.max(titleWidth, subtitleWidth) + 160 + 50;
        float boxRectHeight = titleHeight + subtitleHeight + 20 + 100;
        float boxRectRight = center.x + boxRectWidth / 2;
        float boxRectLeft = center.x - boxRectWidth / 2;
        float boxRectBottom = center.y + boxRectHeight / 2;
        float boxRectTop = center.y - boxRectHeight / 2;
        outerRect.set(boxRectLeft, boxRectTop, boxRectRight, boxRectBottom);
        wipeRect.set(boxRectLeft, boxRectTop, boxRectRight + 16.666666f, boxRectBottom);

        // The title is inset 50 px from the card's top left corner, and the subtitle starts 20 px
        // under it at the same left edge.
        titleRect.set(outerRect.left + 50, outerRect.top + 50, titleWidth + (outerRect.left + 50), titleHeight + (outerRect.top + 50));
        subtitleRect.set(titleRect.left, titleRect.bottom + 20, subtitleWidth + titleRect.left, subtitleHeight + (titleRect.bottom + 20));

        // The fit area is the wipe area grown by 5% per side, not the card, so it also contains
        // the overshooting layers.
        float fitRectWidth = wipeRect.right - wipeRect.left;
        float fitRectHeight = wipeRect.bottom - wipeRect.top;
        float marginWidth = fitRectWidth * .05f;
        float marginHeight = fitRectHeight * .05f;

        fitRect.set(wipeRect.left - marginWidth, wipeRect.top - marginHeight, wipeRect.right + marginWidth, wipeRect.bottom + marginHeight);
    }

    public void init() {
        initAnimators();
        initStyles();
        reverse = true;
    }

    private void initAnimators() {
        BezierEasing easing = new BezierEasing(.68f, 0f, .02f, .94f, false);
        BezierEasing wipeEasing = new BezierEasing(.38f, 0f, .17f, .97f, false);
        wipeAnimator.addKeyframe(wFrameRange[0], wFrameRange[1], wValueRange[0], wValueRange[1], wipeEasing);
        slideAnimator.addKeyframe(xFrameRange[0], xFrameRange[1], xValueRange[0], xValueRange[1], easing);
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#830FF9")),
                new ShapeStyle(Color.parseColor("#410B72")),
                new ShapeStyle(Color.parseColor("#00F1AA")),
                new ShapeStyle(Color.parseColor("#FCB700")),
                new ShapeStyle(Color.parseColor("#FF3296")),
        };

        textStyles = new TextStyle[]{
                new TextStyle(100),
                new TextStyle(75),
        };
        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[0].text = "Dana Wilmer Crofton";
        textStyles[0].fillPaint.setColor(Color.parseColor("#FFFFFF"));
        textStyles[0].fillPaint.setFakeBoldText(true);
        textStyles[0].strokePaint.setFakeBoldText(true);
        textStyles[1].setTextAlign(Paint.Align.LEFT);
        textStyles[1].text = "Producer";
        textStyles[1].fillPaint.setColor(Color.parseColor("#FFFFFF"));
    }

    public void drawTexts(Canvas canvas) {
        float slide = slideAnimator.valueAt(currentFrame);
        // slideY starts at twice the subtitle's height below its resting place. For example, 90 px
        // text starts 180 px lower, and clipping to the card hides it until it rises in.
        float h = subtitleRect.height();
        float slideY = slide * h * 2;
        // The title's wipe layers start at frames 22, 26, 30 and 40.
        float wipeValue0 = wipeAnimator.valueAt(currentFrame - textOffsets[0]);
        float wipeValue1 = wipeAnimator.valueAt(currentFrame - textOffsets[1]);
        float wipeValue2 = wipeAnimator.valueAt(currentFrame - textOffsets[2]);
        float wipeValue3 = wipeAnimator.valueAt(currentFrame - textOffsets[3]);

        canvas.save();
        canvas.clipRect(outerRect);
        float textY = subtitleRect.centerY() + slideY;
        drawItemLines(canvas, textStyles[1], '\n', subtitleRect.left, textY, 20);
        canvas.restore();

        // While the wipe runs, the title is revealed through the sweeping boxes clipped to its glyphs
        if (wipeValue3 < 1) {
            // The glyph outline, built line by line with the last baseline at titleRect.bottom,
            // becomes the clip for the bars.
            clipPath.reset();
            // clipPath is a field reused on every frame, so it is cleared first; otherwise addPath
            // would keep piling up earlier outlines. A copy of the fill paint gives outlines that
            // match the drawn text without altering the style's paint.
            Paint linePaint = new Paint(textStyles[0].fillPaint);
            // The -1 limit keeps trailing empty entries, so every newline still counts as a line.
            String[] titleLines = textStyles[0].text.split("\n", -1);
            Path linePath = new Path();
            // Each baseline lands after the heights of the lines up to it plus a 20 px gap for
            // each earlier line. Two 100 px lines, for example, give baselines at top + 100 and
            // top + 220.
            float lineBottom = titleRect.top;
            for (int i = 0; i < titleLines.length; i++) {
                lineBottom += measureMultiLine(titleLines[i], '\n', 20, linePaint, true) + (i > 0 ? 20 : 0);
                linePaint.getTextPath(titleLines[i], 0, titleLines[i].length(), titleRect.left, lineBottom, linePath);
                // addPath copies linePath's current outline into the clip, so linePath can be
                // refilled for the next line.
                clipPath.addPath(linePath);
            }
            canvas.save();
            canvas.clipPath(clipPath);
            // Layers 4, 3 and 2 each stop being drawn once the following layer has fully swept
            // over them.
            if (wipeValue1 < 1 && wipeValue0 > 0)
                drawRoundRectStyled(canvas, wipeRect.left, wipeRect.top, wipeRect.left + wipeRect.width() * wipeValue0, wipeRect.bottom, 30, 30, 4);
            if (wipeValue2 < 1 && wipeValue1 > 0)
                drawRoundRectStyled(canvas, wipeRect.left, wipeRect.top, wipeRect.left + wipeRect.width() * wipeValue1, wipeRect.bottom, 30, 30, 3);
            if (wipeValue3 < 1 && wipeValue2 > 0)
                drawRoundRectStyled(canvas, wipeRect.left, wipeRect.top, wipeRect.left + wipeRect.width() * wipeValue2, wipeRect.bottom, 30, 30, 2);
            if (wipeValue3 > 0) {
                // The last layer takes the title's fill color so that it reads as finished text.
                // The color must be restored, because drawBackgroundLayers draws background layer 1
                // with shapeStyles[1].
                int color = shapeStyles[1].getColor();
                shapeStyles[1].setColor(textStyles[0].fillPaint.getColor());
                drawRoundRectStyled(canvas, wipeRect.left, wipeRect.top, wipeRect.left + wipeRect.width() * wipeValue3, wipeRect.bottom, 30, 30, 1);
                shapeStyles[1].setColor(color);
            }
            canvas.restore();
        } else {
            // From frame 100 on, the title is drawn plainly, centered on titleRect.
            drawItemLines(canvas, textStyles[0], '\n', titleRect.left, titleRect.centerY(), 20);
        }
    }

    /**
     * Sweeps layers 4 to 1 across wipeRect, layer 1 staying drawn once complete, then fills the
     * card with style 0 starting at frame 20.
     */
    public void drawBackgroundLayers(Canvas canvas) {
        float wipeValue0 = wipeAnimator.valueAt(currentFrame - wipeOffsets[0]);
        float wipeValue1 = wipeAnimator.valueAt(currentFrame - wipeOffsets[1]);
        float wipeValue2 = wipeAnimator.valueAt(currentFrame - wipeOffsets[2]);
        float wipeValue3 = wipeAnimator.valueAt(currentFrame - wipeOffsets[3]);
        float wipeValue4 = wipeAnimator.valueAt(currentFrame - wipeOffsets[4]);

        if (wipeValue1 < 1 && wipeValue0 > 0)
            drawRoundRectStyled(canvas, wipeRect.left, wipeRect.top, wipeRect.left + wipeRect.width() * wipeValue0, wipeRect.bottom, 30, 30, 4);
        if (wipeValue2 < 1 && wipeValue1 > 0)
            drawRoundRectStyled(canvas, wipeRect.left, wipeRect.top, wipeRect.left + wipeRect.width() * wipeValue1, wipeRect.bottom, 30, 30, 3);
        if (wipeValue3 < 1 && wipeValue2 > 0)
            drawRoundRectStyled(canvas, wipeRect.left, wipeRect.top, wipeRect.left + wipeRect.width() * wipeValue2, wipeRect.bottom, 30, 30, 2);
        if (wipeValue3 > 0)
            drawRoundRectStyled(canvas, wipeRect.left, wipeRect.top, wipeRect.left + wipeRect.width() * wipeValue3, wipeRect.bottom, 30, 30, 1);

        // The card fill uses outerRect's exact width, so it finishes flush with the card while
        // layer 1 still extends past the card's right edge.
        if (wipeValue4 > 0)
            drawRoundRectStyled(canvas, outerRect.left, outerRect.top, outerRect.left + outerRect.width() * wipeValue4, outerRect.bottom, 30, 30, 0);
    }

    @Override
    protected float getAnimateMaxWidth() {
        return fitRect.width();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackgroundLayers(canvas);
        drawTexts(canvas);
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    /**
     * The still frame is half of the 220-frame total.
     */
    @Override
    public int getStillFrame() {
        return 110;
    }

    @Override
    public int getTotalFrame() {
        return 220;
    }
}
