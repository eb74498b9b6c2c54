/*
 * Shows a picture logo with a name line and a subtitle line to its right. The lines slide out from
 * behind the logo and later slide back, while the logo rises and fades in, then sinks and fades
 * out. refreshTextStyles measures the three text styles and lays out blockRect for the logo,
 * nameRect and subtitleRect for the lines, and fitRect around everything. drawNamesAndLogo reads
 * those rects each frame and turns the four keyframe tracks into pixel offsets and alpha.
 */
package prilaren.com.pack.animtext.packchrist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTChristHumanResourcesTextView extends AnimateTextView {
    /**
     * Each array holds an entering segment and a leaving segment. The values are fractions of a
     * rect size, so 1 or -1 is a full displacement and 0 is the resting place.
     */
    private static final int logoFrames[] = {34, 82,    186, 233};
    private static final float logoOffsetValues[] = {1, 0,     0, 1};

    /**
     * The name enters over frames 67 to 132 and the subtitle over 84 to 132, so both rest at still
     * frame 132. The name starts leaving at 133 and the subtitle at 147.
     */
    private static final int line1Frames[] = {67, 132,   133, 198};
    private static final float line1Values[] = {-1, 0,    0, -1};

    private static final int line2Frames[] = {84, 132,    147, 195};
    private static final float line2Values[] = {-1, 0,    0, -1};

    private RectF fitRect = new RectF();

    /* View original width and height */
    private int measuredWidth = 0;
    private int measuredHeight = 0;

    private RectF logoRect = new RectF();
    private float logoTextHeight = 0;
    private float logoTextWidth = 0;

    private RectF nameRect = new RectF();
    private float nameTextHeight = 0;
    private float nameTextWidth = 0;

    private RectF subtitleRect = new RectF();
    private float subtitleTextHeight = 0;
    private float subtitleTextWidth = 0;

    /**
     * Area left of the text that the logo is centred on; its height sets the logo's size and its
     * slide distance.
     */
    private RectF blockRect = new RectF();

    private Paint logoPaint = new Paint();
    private RectF bitmapRect = new RectF();

    protected KeyframeTrack logoOffsetAnim = new KeyframeTrack();
    protected KeyframeTrack line1Anim = new KeyframeTrack();
    protected KeyframeTrack line2Anim = new KeyframeTrack();
    protected KeyframeTrack alphaAnim = new KeyframeTrack();

    public HTChristHumanResourcesTextView(Context context) {
        super(context);
        init();
    }

    public HTChristHumanResourcesTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initStyles(){

        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#283D7A")),
                new ShapeStyle(Color.parseColor("#FFFFFF")),
                new ShapeStyle(Color.parseColor("#D2DC30")),
        };

        textStyles = new TextStyle[]{
                new TextStyle(100f),
                new TextStyle(50f),
                new TextStyle(150f),
        };

        for (TextStyle style : textStyles) {
            style.setTextAlign(Paint.Align.LEFT);
        }

        textStyles[2].fillPaint.setColor(Color.parseColor("#D2DC30"));
        textStyles[2].text = "MR";
        textStyles[0].fillPaint.setColor(Color.parseColor("#FFFFFF"));
        textStyles[0].text = "PARKER";
        textStyles[1].fillPaint.setColor(Color.parseColor("#D2DC30"));
        textStyles[1].text = "Human Resources";
    }

    private void setupAnimators(){

        // Every segment of every track uses easeInOutCubic.
        logoOffsetAnim.addKeyframe(logoFrames[0], logoFrames[1], logoOffsetValues[0], logoOffsetValues[1],
                easeInEx -> easeInOutCubic(easeInEx));
        logoOffsetAnim.addKeyframe(logoFrames[2], logoFrames[3], logoOffsetValues[2], logoOffsetValues[3],
                easeOutEx -> easeInOutCubic(easeOutEx));

        line1Anim.addKeyframe(line1Frames[0], line1Frames[1], line1Values[0], line1Values[1],
                easeInEx -> easeInOutCubic(easeInEx));
        line1Anim.addKeyframe(line1Frames[2], line1Frames[3], line1Values[2], line1Values[3],
                easeOutEx -> easeInOutCubic(easeOutEx));

        line2Anim.addKeyframe(line2Frames[0], line2Frames[1], line2Values[0], line2Values[1],
                easeInEx -> easeInOutCubic(easeInEx));
        line2Anim.addKeyframe(line2Frames[2], line2Frames[3], line2Values[2], line2Values[3],
                easeOutEx -> easeInOutCubic(easeOutEx));

        // Alpha reuses the logo frames, so the logo fades while it slides.
        alphaAnim.addKeyframe(logoFrames[0], logoFrames[1], 0, 255,
                easeInEx -> easeInOutCubic(easeInEx));
        alphaAnim.addKeyframe(logoFrames[2], logoFrames[3], 255, 0,
                easeOutEx -> easeInOutCubic(easeOutEx));
    }



    public void drawNamesAndLogo(Canvas canvas){

        // Example: with a block 200 high, the logo starts 200 below its place at frame 34. A name
        // 300 wide starts at x offset -600, two widths to the left, and reaches 0 at frame 132.
        float logoOffsetY = logoOffsetAnim.valueAt(currentFrame) * blockRect.height();
        float nameOffsetX = line1Anim.valueAt(currentFrame) * nameRect.width() * 2;
        float subtitleOffsetX = line2Anim.valueAt(currentFrame) * subtitleRect.width() * 2;

        float logoCenterX = blockRect.left + blockRect.height()/2f;
        float logoCenterY = center.y;
        float logoHalfSize = blockRect.height()/2f;
        // The bitmap is laid into a fixed 500-square rect and scaled by blockHeight/250 around the
        // logo centre. A block 200 high gives scale 0.8, so the logo is drawn 400 square, twice
        // the block height.
        float logoScale = logoHalfSize / 250.0f * 2.0f;
        bitmapRect.set(
                logoCenterX - 250f,
                logoCenterY - 250f,
                logoCenterX + 250f,
                logoCenterY + 250f);

        canvas.save();

        // Clipping from the logo centre rightwards hides the lines while they are left of it, so
        // they seem to come out from behind the logo.
        canvas.clipRect(logoCenterX, fitRect.top, fitRect.right, fitRect.bottom);

        // Each line is skipped outside its two segments, so it is not drawn before it enters or
        // after it leaves.
        if (line1Frames[0] <= currentFrame && currentFrame <= line1Frames[3]){
            drawItemLines(canvas, textStyles[0], '\n', nameRect.left + nameOffsetX, nameRect.centerY(), 15f);
        }

        if (line2Frames[0] <= currentFrame && currentFrame <= line2Frames[3]){
            drawItemLines(canvas, textStyles[1], '\n', subtitleRect.left + subtitleOffsetX, subtitleRect.centerY(), 15f);
        }

        canvas.restore();

        // The text is drawn even when no picture is loaded; only the logo step returns early.
        if (!hasPic(0)){
            return;
        }

        canvas.save();
        // The translate comes before the scale around the logo centre, so the vertical slide is in
        // unscaled pixels.
        canvas.translate(0, logoOffsetY);
        logoPaint.setAlpha((int) alphaAnim.valueAt(currentFrame));
        canvas.scale(logoScale, logoScale, logoCenterX, logoCenterY);
        canvas.drawBitmap(picBitmaps[0], picRects[0], bitmapRect, logoPaint);
        canvas.restore();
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
    public int getTotalFrame() {
        return 233;
    }

    @Override
    public int getStillFrame() {
        return 132;
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        measuredWidth = getWidth();
        measuredHeight = getHeight();

        // Copying each style's fill paint into one scratch Paint lets measuring use its size and
        // typeface while leaving the style's own paint unchanged.
        Paint measurePaint = new Paint();
        measurePaint.set(textStyles[2].fillPaint);
        logoTextWidth = maxLineWidth(splitLines(textStyles[2].text, '\n'), measurePaint);
        logoTextHeight = measureMultiLine(textStyles[2].text, '\n', 15f, measurePaint, true);

        measurePaint.set(textStyles[0].fillPaint);
        nameTextWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), measurePaint);
        nameTextHeight = measureMultiLine(textStyles[0].text, '\n', 15f, measurePaint, true);

        measurePaint.set(textStyles[1].fillPaint);
        subtitleTextWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), measurePaint);
        subtitleTextHeight = measureMultiLine(textStyles[1].text, '\n', 15f, measurePaint, true);

        // The block is the logo text plus 30 above and below and 7.5 on each side (see logoRect).
        // The text column stacks name and subtitle with a 15 gap, and 30 separates the block from
        // the column.
        float blockHeight = logoTextHeight + 60f;
        float blockWidth = logoTextWidth + 15f;
        float totalHeight = nameTextHeight + subtitleTextHeight + 15f;

        float totalWidth = Math.max(nameTextWidth, subtitleTextWidth) + blockWidth + 30f;

        float maxHeight = Math.max(blockHeight, totalHeight);

        // The row of block plus column is centred on center.x, and the block and the column are
        // each centred vertically on center.y.
        float blockLeft = center.x - totalWidth/2f;
        blockRect.set(blockLeft, center.y - blockHeight/2f, blockLeft + blockWidth, center.y + blockHeight/2f);

        float logoLeft = blockRect.left + 7.5f;
        float logoTop = blockRect.top + 30f;
        logoRect.set(logoLeft, logoTop, logoLeft + logoTextWidth, logoTop + logoTextHeight);

        float nameLeft = blockRect.right + 30f;
        float nameTop = center.y - totalHeight/2f;
        nameRect.set(nameLeft, nameTop, nameLeft + nameTextWidth, nameTop + nameTextHeight);

        float subtitleLeft = blockRect.right + 30f;
        float subtitleTop = nameRect.bottom + 15f;
        subtitleRect.set(subtitleLeft, subtitleTop, subtitleLeft + subtitleTextWidth, subtitleTop + subtitleTextHeight);

        // fitRect spans the row width and the taller of block and column.
        fitRect.set(center.x - totalWidth/2f, center.y - maxHeight/2f, center.x + totalWidth/2f, center.y + maxHeight/2f);

        // fitRect then grows by 5% of its size on every side. All arguments are evaluated before
        // set, so each uses the unexpanded size; 600 by 200 becomes 660 by 220.
        fitRect.set(
                fitRect.left - fitRect.width() * 0.05f,
                fitRect.top - fitRect.height() * 0.05f,
                fitRect.right + fitRect.width() * 0.05f,
                fitRect.bottom + fitRect.height() * 0.05f);

    }

    public void init() {
        // The tracks and the styles use only constants, so their order here does not matter;
        // pictures load last.
        setupAnimators();

        initStyles();

        loadPicBitmaps();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawNamesAndLogo(canvas);
    }
}
