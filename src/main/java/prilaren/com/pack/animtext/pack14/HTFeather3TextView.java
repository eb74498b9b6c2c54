/*
 * Fades in a line of text while its blur shrinks, between a card above and a card below. Both
 * cards draw picture 0, and the lower one is turned 180 degrees about its own center. From frame
 * 16 to 56 the text goes from alpha 0 to 255 and from blur 34 to 0 under easeInOutSine. The cards
 * fade in across frames 0 to 65 with an inner blur ten times the text blur. refreshTextStyles
 * positions the cards around the measured text and tints them, and onDraw draws the text and then
 * the cards.
 */
package prilaren.com.pack.animtext.pack14;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTFeather3TextView extends AnimateTextView {

    private float textWidth, textHeight;

    private float animateMaxWidth, animateMaxHeight;

    /**
     * The text fade and blur run over frames 16 to 56, and the still frame is measured from frame
     * 56.
     */
    private static final int[] frameRange = {16, 56};

    /**
     * The card fade runs through frame 65, finishing one frame before the still frame 66.
     */
    private static final int[] alphaRange = {0, 65};

    private KeyframeTrack progressAnim = new KeyframeTrack();
    private KeyframeTrack blurAnim = new KeyframeTrack();
    private KeyframeTrack alphaAnim = new KeyframeTrack();

    private PorterDuffColorFilter tintFilter;

    /**
     * The cards are wider and lower than the text block's usual size, and these fixed dimensions
     * ignore the text length.
     */
    private final float cardWidth = 931;
    private final float cardHeight = 85;
    private final float cardGap = 30;

    private RectF topRect = new RectF();
    private RectF bottomRect = new RectF();

    public HTFeather3TextView(Context context) {
        super(context);
        init();
    }

    public HTFeather3TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void drawBlurredText(Canvas canvas) {
        canvas.save();
        float centerX = center.x;
        float centerY = center.y;
        // Eased progress gives alpha 0 at frame 16 and 255 at frame 56.
        textStyles[0].setAlpha((int) (255 * progressAnim.valueAt(currentFrame)));
        float blurRadius = blurAnim.valueAt(currentFrame);
        // Radii under 1 would truncate to 0, which BlurMaskFilter rejects, so the filter is
        // removed instead.
        if (blurRadius >= 1)
            applyMaskFilter(textStyles[0], new BlurMaskFilter((int) blurRadius, BlurMaskFilter.Blur.NORMAL));
        else
            applyMaskFilter(textStyles[0], null);
        drawItemLines(canvas, textStyles[0], '\n', centerX, centerY, 20);
        canvas.restore();
    }

    private void drawCards(Canvas canvas) {
        canvas.save();
        int alpha = (int) alphaAnim.valueAt(currentFrame);
        shapeStyles[0].setAlpha(alpha);
        // Scaled by ten, so a text blur of 34 at frame 16 becomes 340 on the cards.
        float blurRadius = 10 * blurAnim.valueAt(currentFrame);
        if (blurRadius >= 1)
            shapeStyles[0].setMaskFilter(new BlurMaskFilter((int) blurRadius, BlurMaskFilter.Blur.INNER));
        else
            shapeStyles[0].setMaskFilter(null);
        drawPicRect(canvas, 0, topRect, 0);
        // The bottom card reuses the top picture, flipped upside down.
        canvas.rotate(180, bottomRect.centerX(), bottomRect.centerY());
        // The rotation pivots on bottomRect's center, so the flipped picture still fills that
        // rectangle; restore then drops the rotation.
        drawPicRect(canvas, 0, bottomRect, 0);
        canvas.restore();
    }

    private void init() {
        // Styles are built first because the animators and refreshTextStyles read them.
        initStyles();
        setupAnimators();
        loadPicBitmaps();
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#FFFFFF"))
        };
        textStyles = new TextStyle[]{
                new TextStyle(60)
        };
        textStyles[0].text = "Angelina & Jonathan";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.WHITE);
    }

    private void setupAnimators() {
        progressAnim.addKeyframe(frameRange[0], frameRange[1], 0, 1, this::easeInOutSine);
        blurAnim.addKeyframe(frameRange[0], frameRange[1], 34, 0, this::easeInOutSine);
        alphaAnim.addKeyframe(alphaRange[0], alphaRange[1], 0, 255, this::easeInOutSine);
    }

    /**
     * Both paints get the filter so any stroked outline blurs along with the fill.
     */
    protected void applyMaskFilter(AnimateTextView.TextStyle style, MaskFilter filter) {
        style.fillPaint.setMaskFilter(filter);
        style.strokePaint.setMaskFilter(filter);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        textWidth = measureItemWidth(textStyles[0]);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 20f, textStyles[0].fillPaint, true);

        // Bounds stack card, gap, text, gap, card; text 80 units tall gives 85 + 30 + 80 + 30 + 85
        // = 310, and the width is the wider of text and card.
        animateMaxWidth = Math.max(textWidth, cardWidth);
        animateMaxHeight = cardHeight + cardGap + textHeight + cardGap + cardHeight;

        float left = center.x - cardWidth / 2;
        // The top card ends one gap above the text, and the bottom card begins one gap below it.
        float top = center.y - textHeight / 2 - cardGap - cardHeight;
        float right = center.x + cardWidth / 2;
        float bottom = center.y - textHeight / 2 - cardGap;
        topRect.set(left, top, right, bottom);

        left = center.x - cardWidth / 2;
        top = center.y + textHeight / 2 + cardGap;
        right = center.x + cardWidth / 2;
        bottom = center.y + textHeight / 2 + cardGap + cardHeight;
        bottomRect.set(left, top, right, bottom);

        // SRC_IN fills each picture's opaque area with the shape color; it is rebuilt on every
        // refresh so color changes show.
        tintFilter = new PorterDuffColorFilter(shapeStyles[0].getColor(), PorterDuff.Mode.SRC_IN);
        shapeStyles[0].setColorFilter(tintFilter);
    }

    @Override
    protected float getAnimateMaxHeight() {
        return animateMaxHeight;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return animateMaxWidth;
    }

    @Override
    public int getStillFrame() {
        // The still frame 66 holds ten frames after the text settles; the total of 67 spans frames
        // 0 to 66.
        return frameRange[1] + 10;
    }

    @Override
    public int getTotalFrame() {
        return frameRange[1] + 10 + 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Frame 0 stays blank.
        if (currentFrame == 0)
            return;

        // The cards are drawn after the text and overlay it wherever they overlap.
        drawBlurredText(canvas);
        drawCards(canvas);
    }
}
