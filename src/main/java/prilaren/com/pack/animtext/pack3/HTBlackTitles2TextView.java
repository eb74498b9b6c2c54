/*
 * Draws an animated title card: a banner that grows down from the top, a ribbon that sweeps across
 * under it with diagonal shadow bands, three spinning stars and three blocks of text.
 * refreshTextStyles measures the three texts and lays out every rect and the star path around the
 * base view's center. It must run before drawing, because the draw methods only read those
 * results. On each frame, onDraw reads the keyframe tracks at currentFrame, rebuilds the banner,
 * ribbon and shadow paths through updateBannerPaths, then draws the shapes and puts the text on
 * top. Shape style 1 is shared by the ribbon and its shadows, and it is darkened only while the
 * shadows are drawn.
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

public class HTBlackTitles2TextView extends AnimateTextView {
    /**
     * Each frames array holds a track's start and end keyframes, and the matching values array
     * holds the track value at those frames; initAnimators reads both arrays by index.
     */
    private static final int[] titleScaleFrames = new int[]{0, 31};
    private static final float[] titleScaleValues = new float[]{0, 1};
    /**
     * Slide runs from 0 to 3 over three segments. The draw code subtracts 0, 1 or 2 and clamps at
     * 1, so each unit drives one stage: left shadow (frames 45-54), ribbon sweep (54-83) and right
     * shadow (83-93).
     */
    private static final int[] slideFrames = new int[]{45, 54, 83, 93};
    private static final float[] slideValues = new float[]{0, 1, 2, 3};
    private static final int[] ribbonFrames = new int[]{37, 76};
    private static final float[] ribbonValues = new float[]{0, 1};
    /**
     * The rotation range ends at frame 599, past the 208 frames of getTotalFrame, so the 360
     * degree value is not reached within the animation.
     */
    private static final int[] starRotateFrames = new int[]{37, 599};
    private static final float[] starRotateValues = new float[]{0, 360};

    private static final int[] titleTextScaleFrames = new int[]{16, 36};
    /**
     * The title text starts at six times its size and shrinks to 1x between frames 16 and 36.
     */
    private static final float[] titleTextScaleValues = new float[]{6, 1};
    private static final int[] line1ShiftFrames = new int[]{54, 85};
    /**
     * Shift factors go from 1 to 0 and are multiplied by half the line width in drawTexts, so each
     * line slides in from the right by half its width. The second line takes 50 frames, against 31
     * for the first.
     */
    private static final float[] line1ShiftValues = new float[]{1, 0};
    private static final int[] line2ShiftFrames = new int[]{54, 104};
    private static final float[] line2ShiftValues = new float[]{1, 0};

    /**
     * Bounding box of everything drawn plus 5% padding; it is set in refreshTextStyles and
     * returned by getFitRect and getAnimateMaxWidth.
     */
    private RectF fitRect = new RectF();
    private int measuredWidth = 0;
    private int measuredHeight = 0;
    private RectF titleRect = new RectF();
    private float titleTextHeight = 0;
    private float titleTextWidth = 0;
    private RectF line1Rect = new RectF();
    private float line1TextHeight = 0;
    private float line1TextWidth = 0;
    private RectF line2Rect = new RectF();
    private float line2TextHeight = 0;
    private float line2TextWidth = 0;
    /**
     * bannerRect is the content box; bannerOuterRect is 100 px wider on each side and forms the
     * wide top edge of the banner trapezoid.
     */
    private RectF bannerRect = new RectF();
    private RectF bannerOuterRect = new RectF();
    /**
     * ribbonRect lies 50 px outside the content box on each side; ribbonOuterRect is 50 px wider
     * again and gives the ribbon its slanted ends.
     */
    private RectF ribbonRect = new RectF();
    private RectF ribbonOuterRect = new RectF();
    private RectF starRect = new RectF();
    private Path starPath = new Path();
    private Path bannerPath = new Path();
    /**
     * These paths are rebuilt in place and kept between frames; each is rebuilt only when its
     * progress is positive, which is also the only case in which it is drawn.
     */
    private Path clipPath = new Path();
    private Path leftShadowPath = new Path();
    private Path rightShadowPath = new Path();


    protected KeyframeTrack titleScaleAnim = new KeyframeTrack();
    protected KeyframeTrack slideAnim = new KeyframeTrack();
    protected KeyframeTrack ribbonAnim = new KeyframeTrack();
    protected KeyframeTrack starRotateAnim = new KeyframeTrack();
    protected KeyframeTrack titleTextScaleAnim = new KeyframeTrack();
    protected KeyframeTrack line1ShiftAnim = new KeyframeTrack();
    protected KeyframeTrack line2ShiftAnim = new KeyframeTrack();

    /**
     * Scales the HSV value (brightness) by 1 - fraction and keeps hue and saturation; with
     * fraction 0.25, a value of 0.8 becomes 0.6. HSVToColor without an alpha argument returns an
     * opaque color.
     */
    public static int darkenColor(int color, float fraction) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = hsv[2] * (1 - fraction);
        return Color.HSVToColor(hsv);
    }

    @Override
    public int getTotalFrame() {
        // By still frame 104, every track except the star rotation has reached its last keyframe,
        // the last being line2 shift at 104.
        return 208;
    }

    @Override
    public int getStillFrame() {
        return 104;
    }

    public HTBlackTitles2TextView(Context context) {
        super(context);
        init();
    }

    public HTBlackTitles2TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    /**
     * The width limit comes from fitRect, so it only reflects the layout after refreshTextStyles
     * has run; the height limit defers to the base class.
     */
    @Override
    protected float getAnimateMaxWidth() {
        return fitRect.width();
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    /**
     * shapeStyles index 0 fills the banner, 1 fills the ribbon and its shadows, and 2 fills the
     * stars. textStyles 0 to 2 are the title, the first ribbon line and the second ribbon line,
     * and the draw and layout methods index them this way.
     */
    private void initStyles() {
        int defaultColor = Color.parseColor("#404041");
        int defaultColor2 = Color.parseColor("#C7242E");
        int defaultStrokeColor = Color.WHITE;
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(defaultColor),
                new ShapeStyle(defaultColor2),
                new ShapeStyle(defaultStrokeColor)
        };

        textStyles = new TextStyle[]{
                new TextStyle(110),
                new TextStyle(90),
                new TextStyle(35)
        };

        for (TextStyle textStyle : textStyles) {
            // Center alignment lets drawTexts pass each rect's centerX as the anchor x.
            textStyle.setTextAlign(Paint.Align.CENTER);
            textStyle.fillPaint.setColor(Color.WHITE);
            textStyle.fillPaint.setFakeBoldText(true);
            textStyle.strokePaint.setFakeBoldText(true);
        }

        // The newline splits the title into two lines, which splitLines and drawItemLines break
        // on.
        textStyles[0].text = "BLACK\nTITLES";
        textStyles[1].text = "50%";
        textStyles[2].text = "DISCOUNT";
    }

    private void initAnimators() {

        // The first curve is shared by the banner grow, the middle slide segment and both line
        // shifts.
        BezierEasing easing = new BezierEasing(0.53f, 0.0f, 0.08f, 0.9f, false);
        BezierEasing ribbonEasing = new BezierEasing(0.71f, 0.71f, 0.39f, 1.95f, false);
        BezierEasing titleTextEasing = new BezierEasing(0.28f, 0.0f, 0.05f, 1.0f, false);

        this.titleScaleAnim.addKeyframe(titleScaleFrames[0], titleScaleFrames[1], titleScaleValues[0], titleScaleValues[1], easing);

        // Only the middle slide segment is eased; the first and third segments use the track's
        // default interpolation.
        this.slideAnim.addKeyframe(slideFrames[0], slideFrames[1], slideValues[0], slideValues[1]);
        this.slideAnim.addKeyframe(slideFrames[1], slideFrames[2], slideValues[1], slideValues[2], easing);
        this.slideAnim.addKeyframe(slideFrames[2], slideFrames[3], slideValues[2], slideValues[3]);

        this.ribbonAnim.addKeyframe(ribbonFrames[0], ribbonFrames[1], ribbonValues[0], ribbonValues[1], ribbonEasing);

        this.starRotateAnim.addKeyframe(starRotateFrames[0], starRotateFrames[1], starRotateValues[0], starRotateValues[1]);


        titleTextScaleAnim.addKeyframe(titleTextScaleFrames[0], titleTextScaleFrames[1], titleTextScaleValues[0], titleTextScaleValues[1], titleTextEasing);
        line1ShiftAnim.addKeyframe(line1ShiftFrames[0], line1ShiftFrames[1], line1ShiftValues[0], line1ShiftValues[1], easing);
        line2ShiftAnim.addKeyframe(line2ShiftFrames[0], line2ShiftFrames[1], line2ShiftValues[0], line2ShiftValues[1], easing);

    }

    /**
     * Each argument is a 0..1 progress. A path left unbuilt keeps its last shape, and the caller
     * skips drawing it.
     */
    public void updateBannerPaths(float bannerScaleY, float ribbonClip,
                                  float leftShadowClip, float rightShadowClip) {
        // Trapezoid from the full width of bannerOuterRect at the top down to bannerRect's width
        // at splitY; with a 600 px tall banner and scale 0.5, the lower edge sits 300 px below the
        // top.
        if (bannerScaleY > 0) {
            float splitY = bannerRect.height() * bannerScaleY;
            bannerPath.reset();
            bannerPath.moveTo(bannerOuterRect.left, bannerOuterRect.top);
            bannerPath.lineTo(bannerOuterRect.right, bannerOuterRect.top);
            bannerPath.lineTo(bannerRect.right, bannerRect.top + splitY);
            bannerPath.lineTo(bannerRect.left, bannerRect.top + splitY);
            bannerPath.lineTo(bannerOuterRect.left, bannerOuterRect.top);
        }

        // Quad from the ribbon's lower-left corner to its outer upper-left corner, then across
        // both edges by the same fraction of each edge's width. At 1 it covers the whole slanted
        // ribbon; at 0.5 it covers the left half of each edge.
        if (ribbonClip > 0) {
            clipPath.reset();
            clipPath.moveTo(ribbonRect.left, ribbonRect.bottom);
            clipPath.lineTo(ribbonOuterRect.left, ribbonOuterRect.top);
            clipPath.lineTo(ribbonOuterRect.left + ribbonOuterRect.width() * ribbonClip, ribbonOuterRect.top);
            clipPath.lineTo(ribbonRect.left + ribbonRect.width() * ribbonClip, ribbonRect.bottom);
            clipPath.lineTo(ribbonRect.left, ribbonRect.bottom);
        }

        // With the paddings in refreshTextStyles this offset is 100, because ribbonOuterRect.left
        // is bannerRect.left minus 50 twice. It sets how far the shadow bands reach up and inward
        // at 45 degrees.
        float offset = Math.abs(bannerRect.left - ribbonOuterRect.left);
        // The far edge of the left band is the ribbon's left slant moved right and up by offset.
        // The near edge moves from there back toward the slant as the clip grows: at 0.5 the band
        // is 50 px across, and at 1 it reaches the ribbon.
        if (leftShadowClip > 0) {
            leftShadowPath.reset();
            leftShadowPath.moveTo(ribbonRect.left + offset, ribbonRect.bottom - offset);
            leftShadowPath.lineTo(ribbonOuterRect.left + offset, ribbonOuterRect.top - offset);
            leftShadowPath.lineTo(ribbonOuterRect.left + offset * (1 - leftShadowClip), ribbonOuterRect.top - offset * (1 - leftShadowClip));
            leftShadowPath.lineTo(ribbonRect.left + offset * (1 - leftShadowClip), ribbonRect.bottom - offset * (1 - leftShadowClip));
            leftShadowPath.lineTo(ribbonRect.left + offset, ribbonRect.bottom - offset);
        }

        // The right band grows the other way: one edge stays on the ribbon's right slant, and the
        // other moves left and up by offset times rightShadowClip.
        if (rightShadowClip > 0) {
            rightShadowPath.reset();
            rightShadowPath.moveTo(ribbonRect.right, ribbonRect.bottom);
            rightShadowPath.lineTo(ribbonOuterRect.right, ribbonOuterRect.top);
            rightShadowPath.lineTo(ribbonOuterRect.right - offset * rightShadowClip, ribbonOuterRect.top - offset * rightShadowClip);
            rightShadowPath.lineTo(ribbonRect.right - offset * rightShadowClip, ribbonRect.bottom - offset * rightShadowClip);
            rightShadowPath.lineTo(ribbonRect.right, ribbonRect.bottom);
        }
    }

    /**
     * Traces a pentagram from its apex at (centerX, centerY) to a lower point, the opposite side
     * point, the other side point, the other lower point and back. For size 30, the lower points
     * sit at x ±9.27 and y + 28.53, and the side points at x ±15 and y + sqrt(18.54² - 15²) ≈ y +
     * 10.9.
     */
    public void buildStarPath(Path path, float centerX, float centerY, int size) {
        float leftX = (float) (centerX - size * Math.sin(Math.toRadians(18)));
        float rightX = (float) (centerX + size * Math.sin(Math.toRadians(18)));
        float topY = (float) (centerY + size * Math.cos(Math.toRadians(18)));
        float bottomY = (float) (centerY + Math.sqrt(Math.pow(rightX - leftX, 2) - Math.pow(size / 2f, 2)));

        path.reset();
        path.moveTo(centerX, centerY);
        path.lineTo(leftX, topY);
        path.lineTo(centerX + size / 2f, bottomY);

        path.lineTo(centerX - size / 2f, bottomY);
        path.lineTo(rightX, topY);
        path.lineTo(centerX, centerY);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBannerAndStars(canvas);
        drawTexts(canvas);

    }

    public void drawBannerAndStars(Canvas canvas) {
        float titleScale = titleScaleAnim.valueAt(currentFrame);
        // Subtracting 0, 1 or 2 from slide and clamping at 1 gives each stage its own progress,
        // which is still below zero before that stage starts. At slide 1.5, leftClip is 1,
        // lineClip1 is 0.5 and rightClip is -0.5, so the right shadow is not drawn.
        float lineClip1 = Math.min(slideAnim.valueAt(currentFrame) - 1, 1);
        float leftClip = Math.min(slideAnim.valueAt(currentFrame), 1);
        float rightClip = Math.min(slideAnim.valueAt(currentFrame) - 2, 1);
        float ribbonScale = ribbonAnim.valueAt(currentFrame);
        float starRotate = starRotateAnim.valueAt(currentFrame);
        // The paths must be rebuilt before the draws below read them.
        updateBannerPaths(titleScale, lineClip1, leftClip, rightClip);

        // The darkened color is written into the shared style, and the original is put back before
        // the banner draw. Without the restore, the ribbon fill in drawTexts would also come out
        // darkened.
        int defaultRibbonColor = shapeStyles[1].getColor();
        int darkenRibbonColor = darkenColor(defaultRibbonColor, 0.25f);

        shapeStyles[1].setColor(darkenRibbonColor);
        if (leftClip > 0) {
            drawPathStyled(canvas, leftShadowPath, 1);
        }

        if (rightClip > 0) {
            drawPathStyled(canvas, rightShadowPath, 1);
        }

        shapeStyles[1].setColor(defaultRibbonColor);
        // The shadows are drawn first, so the banner paints over them where the two overlap.
        if (titleScale > 0) {
            drawPathStyled(canvas, bannerPath, 0);
        }

        // Each star is scaled and rotated about starRect's center. For the side stars the
        // translate comes first, so they spin in place 45 px (1.5 × the 30 px star width) to the
        // left and right of the middle star.
        if (ribbonScale > 0) {
            canvas.save();
            canvas.scale(ribbonScale, ribbonScale, starRect.centerX(), starRect.centerY());
            canvas.rotate(starRotate, starRect.centerX(), starRect.centerY());
            drawPathStyled(canvas, starPath, 2);
            canvas.restore();

            canvas.save();
            canvas.translate(starRect.width() * 1.5f, 0);
            canvas.scale(ribbonScale, ribbonScale, starRect.centerX(), starRect.centerY());
            canvas.rotate(starRotate, starRect.centerX(), starRect.centerY());
            drawPathStyled(canvas, starPath, 2);
            canvas.restore();

            canvas.save();
            canvas.translate(-starRect.width() * 1.5f, 0);
            canvas.scale(ribbonScale, ribbonScale, starRect.centerX(), starRect.centerY());
            canvas.rotate(starRotate, starRect.centerX(), starRect.centerY());
            drawPathStyled(canvas, starPath, 2);
            canvas.restore();
        }
    }

    public void drawTexts(Canvas canvas) {
        // Same progress as lineClip1 in drawBannerAndStars, so the ribbon fill and its text
        // advance together.
        float ribbonClip = Math.min(slideAnim.valueAt(currentFrame) - 1, 1);
        float titleTextScale = titleTextScaleAnim.valueAt(currentFrame);
        float textShift1 = line1ShiftAnim.valueAt(currentFrame) * line1TextWidth * 0.5f;
        float textShift2 = line2ShiftAnim.valueAt(currentFrame) * line2TextWidth * 0.5f;

        // The ribbon is filled and then used as a clip, so text outside the swept part stays
        // hidden. save and restore drop the clip before the title is drawn.
        if (ribbonClip > 0) {
            drawPathStyled(canvas, clipPath, 1);
            canvas.save();
            canvas.clipPath(clipPath);
            drawItemLines(canvas, textStyles[1], '\n', line1Rect.centerX() + textShift1, line1Rect.centerY(), 15);

            drawItemLines(canvas, textStyles[2], '\n', line2Rect.centerX() + textShift2, line2Rect.centerY(), 15);
            canvas.restore();
        }

        // The title is drawn last, so it sits over the banner and ribbon. Scaling about
        // titleRect's center shrinks it in place from 6x to 1x.
        if (titleTextScale > 0) {
            canvas.save();
            canvas.scale(titleTextScale, titleTextScale, titleRect.centerX(), titleRect.centerY());
            drawItemLines(canvas, textStyles[0], '\n', titleRect.centerX(), titleRect.centerY(), 15);
            canvas.restore();
        }
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        measuredWidth = getWidth();
        measuredHeight = getHeight();

        // A scratch paint copies each fill paint, so measuring uses that style's size and bold
        // setting without changing the style itself.
        Paint measurePaint = new Paint();
        measurePaint.set(textStyles[0].fillPaint);
        String[] lines = splitLines(textStyles[0].text, '\n');
        titleTextWidth = maxLineWidth(lines, measurePaint);
        titleTextHeight = measureMultiLine(textStyles[0].text, '\n', 15, measurePaint, true);

        measurePaint.set(textStyles[1].fillPaint);
        String[] lines2 = splitLines(textStyles[1].text, '\n');
        line1TextWidth = maxLineWidth(lines2, measurePaint);
        line1TextHeight = measureMultiLine(textStyles[1].text, '\n', 15, measurePaint, true);


        measurePaint.set(textStyles[2].fillPaint);
        String[] lines3 = splitLines(textStyles[2].text, '\n');
        line2TextWidth = maxLineWidth(lines3, measurePaint);
        line2TextHeight = measureMultiLine(textStyles[2].text, '\n', 15, measurePaint, true);

        // The ribbon box is the wider line plus 50, and both line heights plus 45. The content
        // height adds the title, the ribbon, 30 and a 150 reserve. With a 500×250 title and lines
        // of 200×100 and 300×40, bannerWidth is 350, bannerHeight 185, contentWidth 500 and
        // contentHeight 615.
        float ribbonMinWidth = 150;
        float bannerWidth = Math.max(line1TextWidth, line2TextWidth) + 50;
        float bannerHeight = line1TextHeight + line2TextHeight + 45;

        float contentWidth = Math.max(titleTextWidth, bannerWidth);
        float contentHeight = titleTextHeight + bannerHeight + 30 + ribbonMinWidth;

        float bannerPadding = 100;
        float totalHeight = contentHeight;

        bannerRect.set(center.x - contentWidth / 2f, center.y - totalHeight / 2f,
                center.x + contentWidth / 2f, center.y + totalHeight / 2);
        bannerOuterRect.set(bannerRect.left - bannerPadding, bannerRect.top,
                bannerRect.right + bannerPadding, bannerRect.bottom);

        float starX = center.x;
        // The star apex sits 25 px below the banner top; the 30×30 starRect under it is the pivot
        // for scale and rotation.
        float starY = bannerRect.top + 25;
        starRect.set(starX - 15, starY, starX + 15, starY + 30);
        buildStarPath(starPath, starX, starY, 30);


        float leftPadding = 50;
        // The ribbon's bottom is 50 px above the content bottom, and its height equals
        // bannerHeight.
        ribbonRect.set(center.x - contentWidth / 2f - leftPadding, center.y + contentHeight / 2f - bannerHeight - leftPadding,
                center.x + contentWidth / 2f + leftPadding, center.y + contentHeight / 2f - leftPadding);
        ribbonOuterRect.set(ribbonRect.left - leftPadding, ribbonRect.top, ribbonRect.right + leftPadding, ribbonRect.bottom);


        float titlePadding = 50;
        // The title starts 80 px below the content top: 30 plus titlePadding.
        float titleTop = center.y - contentHeight / 2f + 30 + titlePadding;
        titleRect.set(center.x - titleTextWidth / 2f, titleTop,
                center.x + titleTextWidth / 2f, titleTop + titleTextHeight);

        float paddingY = 15;
        line1Rect.set(center.x - line1TextWidth / 2f, ribbonRect.top + paddingY,
                center.x + line1TextWidth / 2f, ribbonRect.top + line1TextHeight + paddingY);

        line2Rect.set(center.x - line2TextWidth / 2f, line1Rect.bottom + paddingY,
                center.x + line2TextWidth / 2f, line1Rect.bottom + line2TextHeight + paddingY);

        // With these paddings both left candidates equal bannerRect.left minus 100, and likewise
        // on the right. Vertically only the banner counts, since the ribbon lies inside it. The 5%
        // is added per side, so an 800 px span gets 40 px on each side.
        float minX = Math.min(bannerRect.left - bannerPadding, ribbonRect.left - leftPadding);
        float maxX = Math.max(bannerRect.right + bannerPadding, ribbonRect.right + leftPadding);
        float minY = bannerRect.top;
        float maxY = bannerRect.bottom;

        float paddingW = (maxX - minX) * 0.05f;
        float paddingH = (maxY - minY) * 0.05f;
        fitRect.set(minX - paddingW, minY - paddingH, maxX + paddingW, maxY + paddingH);
    }

    /**
     * refreshTextStyles indexes the three text styles and three shape styles created here.
     */
    public void init() {
        initAnimators();
        initStyles();
        reverse = true;
    }
}
