/*
 * Animates a three-row banner. A full-width top panel carries the first text, and two shorter
 * panels sit below it, leaving a square column on the left for two colored squares that each hold
 * a picture. A fourth picture travels up and down between those two squares. init fills the
 * styles, loads the pictures and registers every KeyframeTrack with its frame ranges.
 * refreshTextStyles then measures the three texts, lays out every RectF around center and writes
 * the real positions into the textCurve keyframes. onDraw samples the tracks at currentFrame and
 * draws panels, squares, pictures and then texts, using one Paint shared by the picture draws.
 */
package prilaren.com.pack.animtext.pack14;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTSub7TextView extends AnimateTextView {

    /**
     * Each text track uses four frames: the first pair is the entrance (slide, unblur, fade in)
     * and the second pair is the exit, so the title is fully shown from frame 30 to 98.
     */
    private final int[] titleFrames = {8, 8+22, 72+26, 72+26+18};
    private final int[] subtitleFrames = {26, 26+22, 63+26, 63+26+13};
    /**
     * Liked enters over frames 59 to 79 and leaves over 83 to 98, the shortest fully shown window
     * of the three texts.
     */
    private final int[] likedFrames = {59, 59+20, 24+59, 24+59+15};

    /**
     * Panel tracks use the same in/out layout, as a horizontal scale of 0 to 1 and then 1 to 0:
     * the top panel opens over frames 0 to 22 and closes over 103 to 124.
     */
    private final int[] topPanelFrames = {0, 22, 103, 103+21};
    private RectF topPanelRect = new RectF();

    private final int[] middlePanelFrames = {29, 47, 62+29, 62+29+18};
    private RectF middlePanelRect = new RectF();

    private final int[] bottomPanelFrames = {59, 59+16, 24+59, 24+59+24};
    private RectF bottomPanelRect = new RectF();

    /**
     * One start/end pair per track: the upper square grows over frames 0 to 25, and the offset
     * track later pushes it down out of view over frames 110 to 140.
     */
    private final int[] leftIconFrames = {0, 25};
    private final int[] iconOffsetFrames = {110, 140};
    private RectF leftIconRect = new RectF();

    private final int[] lowerOffsetFrames = {107, 131};
    private final int[] leftBottomFrames = {12, 30};
    private RectF leftBottomRect = new RectF();

    /**
     * iconFrames holds two ranges for the alphas of pictures 0 and 1, and iconScaleFrames three:
     * grow over 0 to 25, swell to 1.05 over 28 to 32, settle back over 36 to 43.
     */
    private final int[] iconFrames = {0, 25, 29, 34};
    private final int[] iconScaleFrames = {0, 25, 28, 32, 36, 43};
    private final float defaultWidth = 60;
    private final float defaultHeight = 62;
    private RectF iconRect = new RectF();

    /**
     * Same pattern for picture 2 in the lower square, starting at frame 12: scale 12 to 30, swell
     * 58 to 62, settle 66 to 70, while alpha reaches 200 by frame 30 and 255 over 57 to 64.
     */
    private final int[] lowerIconScaleFrames = {12, 30, 58, 62, 66, 70};
    private final int[] lowerIconAlphaFrames = {12, 30, 57, 64};
    private final float lowerIconWidth = 63;
    private final float lowerIconHeight = 64;
    private RectF lowerIconRect = new RectF();

    /**
     * textCurveFrames gives the three moves of picture 3 (0 to 25 up to the upper square, 44 to 57
     * down to the lower one, 69 to 80 down out of view), and textScaleFrames gives two
     * shrink-and-restore pulses.
     */
    private final int[] textCurveFrames = {0, 25, 44, 57, 69, 80};
    private final int[] textScaleFrames = {26, 30, 31, 36, 57, 62, 63, 68};
    /**
     * Size of textRect, the box picture 3 is drawn in; iconHeight also sets how far below each
     * square's picture center the curve stops (0.4 and 0.5 of it).
     */
    private final float iconWidth = 55;
    private final float iconHeight = 64;
    private RectF textRect = new RectF();

    private KeyframeTrack topPanelScale = new KeyframeTrack();
    private KeyframeTrack middlePanelScale = new KeyframeTrack();
    private KeyframeTrack bottomPanelScale = new KeyframeTrack();

    private KeyframeTrack leftIconScale = new KeyframeTrack();
    private KeyframeTrack leftBottomScale = new KeyframeTrack();
    private KeyframeTrack iconScale = new KeyframeTrack();
    private KeyframeTrack iconAlpha = new KeyframeTrack();
    private KeyframeTrack iconAlphaSecond = new KeyframeTrack();
    private KeyframeTrack iconOffsetY = new KeyframeTrack();
    private KeyframeTrack lowerOffsetY = new KeyframeTrack();
    private KeyframeTrack lowerIconAlpha = new KeyframeTrack();
    private KeyframeTrack lowerIconScale = new KeyframeTrack();
    private KeyframeTrack textCurve = new KeyframeTrack();
    private KeyframeTrack textScale = new KeyframeTrack();

    private KeyframeTrack titleSlide = new KeyframeTrack();
    private KeyframeTrack titleAlpha = new KeyframeTrack();
    private KeyframeTrack titleBlur = new KeyframeTrack();
    private KeyframeTrack subtitleSlide = new KeyframeTrack();
    private KeyframeTrack subtitleAlpha = new KeyframeTrack();
    private KeyframeTrack subtitleBlur = new KeyframeTrack();
    private KeyframeTrack likedSlide = new KeyframeTrack();
    private KeyframeTrack likedAlpha = new KeyframeTrack();
    private KeyframeTrack likedBlur = new KeyframeTrack();

    private final float titleMargin = 134-111;
    private final float lowerMargin = 38;
    private final float subtitleMargin = 33;
    private final float likedMargin = 25;
    /**
     * Height of each of the three rows and also the width of the left column, which makes
     * leftIconRect and leftBottomRect 112 by 112 squares.
     */
    private final float contentHeightA = 112;
    private final float contentHeightB = contentHeightA;
    private float iconPanelWidth;
    private float iconPanelHeight;

    private final float panelGap = 7;

    private float contentWidth;
    private float totalWidth;
    private float totalHeight;

    private float likedWidth;
    private float likedLineHeight;
    private float subscribedWidth;
    private float subscribedLineHeight;
    private float titleWidth;
    private float titleLineHeight;

    private Paint paint;

    public HTSub7TextView(Context context) {
        super(context);
        init();
    }

    public HTSub7TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * initStyles must run first because it builds textStyles, shapeStyles and paint.
     * setupAnimations creates the textCurve keyframes that refreshTextStyles indexes.
     */
    private void init() {
        initStyles();
        loadPicBitmaps();
        setupAnimations();
    }

    /**
     * Each addKeyframe call takes start frame, end frame, start value, end value and easing, and
     * every track here eases with easeInOutCubic. Values are scale factors, alpha from 0 to 255,
     * blur radius in pixels or a slide fraction of a text's width.
     */
    private void setupAnimations() {

        // Offsets run from 0 to 1 and are multiplied at draw time by the distance from an item's
        // center to center.y + 1.5 * totalHeight, so at 1 that center sits 525 px below the view
        // center.
        iconOffsetY.addKeyframe(iconOffsetFrames[0], iconOffsetFrames[1], 0, 1, t -> easeInOutCubic(t));
        lowerOffsetY.addKeyframe(lowerOffsetFrames[0], lowerOffsetFrames[1], 0, 1, t -> easeInOutCubic(t));

        // 顶部框动画
        topPanelScale.addKeyframe(topPanelFrames[0], topPanelFrames[1], 0, 1, t -> easeInOutCubic(t));
        // Closing mirrors opening; because the draw scales about the left edge, the panel retracts
        // toward its left side.
        topPanelScale.addKeyframe(topPanelFrames[2], topPanelFrames[3], 1, 0, t -> easeInOutCubic(t));

        // 中间框动画
        middlePanelScale.addKeyframe(middlePanelFrames[0], middlePanelFrames[1], 0, 1, t -> easeInOutCubic(t));
        middlePanelScale.addKeyframe(middlePanelFrames[2], middlePanelFrames[3], 1, 0, t -> easeInOutCubic(t));

        // 下边框动画
        bottomPanelScale.addKeyframe(bottomPanelFrames[0], bottomPanelFrames[1], 0, 1, t -> easeInOutCubic(t));
        bottomPanelScale.addKeyframe(bottomPanelFrames[2], bottomPanelFrames[3], 1, 0, t -> easeInOutCubic(t));

        // 左侧图标动画
        leftIconScale.addKeyframe(leftIconFrames[0], leftIconFrames[1], 0, 1, t -> easeInOutCubic(t));
        leftBottomScale.addKeyframe(leftBottomFrames[0], leftBottomFrames[1], 0, 1, t -> easeInOutCubic(t));

        iconScale.addKeyframe(iconScaleFrames[0], iconScaleFrames[1], 0, 1, t -> easeInOutCubic(t));
        iconScale.addKeyframe(iconScaleFrames[2], iconScaleFrames[3], 1, 1.05f, t -> easeInOutCubic(t));
        iconScale.addKeyframe(iconScaleFrames[4], iconScaleFrames[5], 1.05f, 1, t -> easeInOutCubic(t));
        // Picture 0 reaches alpha 200 at frame 25 and holds there until frame 29; over frames 29
        // to 34 it rises to 250 while picture 1 fades in from 0 to 250 in the same rect.
        iconAlpha.addKeyframe(iconFrames[0], iconFrames[1], 0, 200, t -> easeInOutCubic(t));
        iconAlpha.addKeyframe(iconFrames[2], iconFrames[3], 200, 250, t -> easeInOutCubic(t));
        iconAlphaSecond.addKeyframe(iconFrames[2], iconFrames[3], 0, 250, t -> easeInOutCubic(t));

        lowerIconAlpha.addKeyframe(lowerIconAlphaFrames[0], lowerIconAlphaFrames[1], 0, 200, t -> easeInOutCubic(t));
        lowerIconAlpha.addKeyframe(lowerIconAlphaFrames[2], lowerIconAlphaFrames[3], 200, 255, t -> easeInOutCubic(t));
        lowerIconScale.addKeyframe(lowerIconScaleFrames[0], lowerIconScaleFrames[1],  0, 1, t -> easeInOutCubic(t));
        lowerIconScale.addKeyframe(lowerIconScaleFrames[2], lowerIconScaleFrames[3],  1, 1.05f, t -> easeInOutCubic(t));
        lowerIconScale.addKeyframe(lowerIconScaleFrames[4], lowerIconScaleFrames[5],  1.05f, 1f, t -> easeInOutCubic(t));

        // Zero start and end values are placeholders: refreshTextStyles overwrites all three
        // keyframes with layout positions, addressing them by index 0 to 2 in this call order.
        textCurve.addKeyframe(textCurveFrames[0], textCurveFrames[1], 0, 0, t -> easeInOutCubic(t));
        textCurve.addKeyframe(textCurveFrames[2], textCurveFrames[3], 0, 0, t -> easeInOutCubic(t));
        textCurve.addKeyframe(textCurveFrames[4], textCurveFrames[5], 0, 0, t -> easeInOutCubic(t));
        // textScale dips to 0.9 and back twice. The first dip (26 to 36) follows picture 3
        // reaching the upper square at frame 25, and the second (57 to 68) starts as it reaches
        // the lower square at 57, alongside each square's picture swell.
        textScale.addKeyframe(textScaleFrames[0], textScaleFrames[1],  1, 0.9f, t -> easeInOutCubic(t));
        textScale.addKeyframe(textScaleFrames[2], textScaleFrames[3],  0.9f, 1, t -> easeInOutCubic(t));
        textScale.addKeyframe(textScaleFrames[4], textScaleFrames[5],  1, 0.9f, t -> easeInOutCubic(t));
        textScale.addKeyframe(textScaleFrames[6], textScaleFrames[7],  0.9f, 1, t -> easeInOutCubic(t));

        // The slide is a fraction of the text's width times 0.7. The title starts at +1, to the
        // right of center, while subtitle and liked start at -1, to the left, and each leaves
        // toward the side it came from. Blur runs from 40 to 0 and alpha from 0 to 255 over the
        // same frames.
        titleSlide.addKeyframe(titleFrames[0], titleFrames[1],  1, 0, t -> easeInOutCubic(t));
        titleSlide.addKeyframe(titleFrames[2], titleFrames[3],  0, 1, t -> easeInOutCubic(t));
        titleBlur.addKeyframe(titleFrames[0], titleFrames[1],  40, 0, t -> easeInOutCubic(t));
        titleBlur.addKeyframe(titleFrames[2], titleFrames[3],  0, 40, t -> easeInOutCubic(t));
        titleAlpha.addKeyframe(titleFrames[0], titleFrames[1], 0, 255, t -> easeInOutCubic(t));
        titleAlpha.addKeyframe(titleFrames[2], titleFrames[3], 255, 0, t -> easeInOutCubic(t));

        subtitleSlide.addKeyframe(subtitleFrames[0], subtitleFrames[1],  -1, 0, t -> easeInOutCubic(t));
        subtitleSlide.addKeyframe(subtitleFrames[2], subtitleFrames[3],  0, -1, t -> easeInOutCubic(t));
        subtitleBlur.addKeyframe(subtitleFrames[0], subtitleFrames[1],  40, 0, t -> easeInOutCubic(t));
        subtitleBlur.addKeyframe(subtitleFrames[2], subtitleFrames[3], 0,  40, t -> easeInOutCubic(t));
        subtitleAlpha.addKeyframe(subtitleFrames[0], subtitleFrames[1], 0, 255, t -> easeInOutCubic(t));
        subtitleAlpha.addKeyframe(subtitleFrames[2], subtitleFrames[3], 255, 0, t -> easeInOutCubic(t));

        likedSlide.addKeyframe(likedFrames[0], likedFrames[1],  -1, 0, t -> easeInOutCubic(t));
        likedSlide.addKeyframe(likedFrames[2], likedFrames[3],  0, -1, t -> easeInOutCubic(t));
        likedBlur.addKeyframe(likedFrames[0], likedFrames[1],  40, 0, t -> easeInOutCubic(t));
        likedBlur.addKeyframe(likedFrames[2], likedFrames[3], 0,  40, t -> easeInOutCubic(t));
        likedAlpha.addKeyframe(likedFrames[0], likedFrames[1], 0, 255, t -> easeInOutCubic(t));
        likedAlpha.addKeyframe(likedFrames[2], likedFrames[3], 255, 0, t -> easeInOutCubic(t));
    }

    /**
     * Shape styles 0 to 2 fill the top, middle and bottom panels, and 3 and 4 fill the two left
     * squares; text styles 0 to 2 are the title, subscribed and liked texts, each centered on its
     * x.
     */
    private void initStyles() {
        // 定制样式
        shapeStyles = new ShapeStyle[]{
            new ShapeStyle(Color.parseColor("#FF0000")),
            new ShapeStyle(Color.parseColor("#FF0000")),
            new ShapeStyle(Color.parseColor("#FF0000")),
            new ShapeStyle(Color.parseColor("#AA0000")),
            new ShapeStyle(Color.parseColor("#AA0000")),
        };

        // Sizes 48, 48 and 52; line spacing everywhere is a third of the size, 16 for the first
        // two and 52/3 for liked.
        textStyles = new TextStyle[]{
            new TextStyle(48),
            new TextStyle(48),
            new TextStyle(52),
        };

        textStyles[0].text = "your channel";
        textStyles[0].fillPaint.setColor(Color.parseColor("#292121"));
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[1].text = "Subscribed";
        textStyles[1].fillPaint.setColor(Color.WHITE);
        textStyles[1].setTextAlign(Paint.Align.CENTER);
        textStyles[2].text = "Liked";
        textStyles[2].fillPaint.setColor(Color.WHITE);
        textStyles[2].setTextAlign(Paint.Align.CENTER);

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected float getAnimateMaxWidth() {
        // totalWidth and totalHeight stay zero until refreshTextStyles has run.
        return totalWidth;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return totalHeight;
    }

    @Override
    public int getTotalFrame() {
        // Frame 140 is where the last track, iconOffsetY, ends.
        return 140;
    }

    @Override
    public int getStillFrame() {
        // Frame 82 falls inside the fully shown window of every panel and text; the bottom panel
        // (75 to 83) and the liked text (79 to 83) leave the least room.
        return 82;
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        titleWidth = measureItemWidth(textStyles[0]);
        // The spacing passed here must equal the one passed to drawItemLines for the same text, or
        // measured and drawn layouts differ.
        titleLineHeight = measureMultiLine(textStyles[0].text, '\n', 16f, textStyles[0].fillPaint, true);
        subscribedWidth = measureItemWidth(textStyles[1]);
        subscribedLineHeight = measureMultiLine(textStyles[1].text, '\n', 16f, textStyles[1].fillPaint, true);
        likedWidth = measureItemWidth(textStyles[2]);
        likedLineHeight = measureMultiLine(textStyles[2].text, '\n', 52f / 3f, textStyles[2].fillPaint, true);

        // The width is the widest of the three rows. The middle row needs the 112 px column plus
        // 38 px on each side of subscribed, the bottom row the column plus 33 px around liked, and
        // the top row 23 px around the title. Example: widths 250, 120 and 280 give max(438, 298,
        // 326) = 438.
        contentWidth = Math.max(Math.max(subscribedWidth + 188, likedWidth + 178)
            , titleWidth + 46);
        iconPanelWidth = iconPanelHeight = contentWidth - contentHeightA;
        totalWidth = contentWidth;
        // Fixed height: three 112 px rows and two 7 px gaps give 3*112 + 2*7 = 350, so the bottom
        // panel ends exactly at center.y + totalHeight/2. Changing contentHeightA or panelGap
        // needs this changed too.
        totalHeight = 350;

        // Rows are stacked from center.y - 175: top 0 to 112, middle 119 to 231, bottom 238 to
        // 350, relative to that top edge.
        topPanelRect.set(center.x-contentWidth/2, center.y-totalHeight/2, center.x+contentWidth/2, center.y-totalHeight/2 + contentHeightA);
        // panelGap is used here as the vertical gap between panels. The middle panel starts
        // contentHeightA to the right, leaving a 112 px wide square column for leftIconRect.
        middlePanelRect.set(center.x-totalWidth/2 + contentHeightA, topPanelRect.bottom + panelGap, center.x+contentWidth/2, topPanelRect.bottom + panelGap + contentHeightB);
        // It shares the middle panel's left and right edges, so both lower panels grow from the
        // same x.
        bottomPanelRect.set(middlePanelRect.left, middlePanelRect.bottom + panelGap, middlePanelRect.right, center.y+totalHeight/2);

        // The left squares fill the column between the view's left edge and the lower panels' left
        // edge, each spanning its row's height.
        leftIconRect.set(center.x-totalWidth/2, middlePanelRect.top, middlePanelRect.left, middlePanelRect.bottom);
        leftBottomRect.set(center.x-totalWidth/2, bottomPanelRect.top, bottomPanelRect.left, bottomPanelRect.bottom);
        // Picture boxes are centered in their square: 60 by 62 for pictures 0 and 1, 63 by 64 for
        // picture 2.
        iconRect.set(leftIconRect.centerX()-defaultWidth/2, leftIconRect.centerY()-defaultHeight/2, leftIconRect.centerX()+defaultWidth/2, leftIconRect.centerY()+defaultHeight/2);
        lowerIconRect.set(leftBottomRect.centerX()-lowerIconWidth/2, leftBottomRect.centerY()-lowerIconHeight/2, leftBottomRect.centerX()+lowerIconWidth/2, leftBottomRect.centerY()+lowerIconHeight/2);
        // textRect is only the rest size and position of picture 3; drawMovingPicture moves it
        // vertically each frame.
        textRect.set(lowerIconRect.centerX()-iconWidth/2, lowerIconRect.centerY()-iconHeight/2, lowerIconRect.centerX()+iconWidth/2, lowerIconRect.centerY()+iconHeight/2);

        // The curve starts and ends at center.y + 1.5 * totalHeight (525 px below center) and
        // stops 25.6 px (0.4 * 64) below the upper picture's center, then 32 px below the lower
        // one's. Each keyframe starts where the previous one ended, so the path has no jumps.
        textCurve.getKeyframe(0).setStartValue(center.y + totalHeight*1.5f);
        textCurve.getKeyframe(0).setEndValue(iconRect.centerY() + iconHeight*0.4f);
        textCurve.getKeyframe(1).setStartValue(iconRect.centerY() + iconHeight*0.4f);
        textCurve.getKeyframe(1).setEndValue(lowerIconRect.centerY() + iconHeight*0.5f);
        textCurve.getKeyframe(2).setStartValue(lowerIconRect.centerY() + iconHeight*0.5f);
        textCurve.getKeyframe(2).setEndValue(center.y + totalHeight*1.5f);
    }

    private void drawTopPanel(Canvas canvas) {
        canvas.save();
        float scale = topPanelScale.valueAt(currentFrame);
        // Scaling x only, pivoted on the left edge, makes the panel grow rightward from its left
        // side at full height.
        canvas.scale(scale, 1, topPanelRect.left, topPanelRect.centerY());
        drawRectIn(canvas, topPanelRect, 0);
        canvas.restore();
    }

    private void drawLeftIcon(Canvas canvas) {
        canvas.save();
        float scale = leftIconScale.valueAt(currentFrame);
        canvas.scale(scale, scale, leftIconRect.centerX(), leftIconRect.centerY());
        // The translate comes after the scale, so the shift is in scaled units; at scale 1, an
        // offset of 1 moves the square's center to center.y + 525.
        canvas.translate(0, iconOffsetY.valueAt(currentFrame) * (center.y + totalHeight*1.5f - leftIconRect.centerY()));
        drawRectIn(canvas, leftIconRect, 3);
        canvas.restore();
    }

    private void drawTitleText(Canvas canvas) {
        canvas.save();

        float alpha = titleAlpha.valueAt(currentFrame);
        textStyles[0].setAlpha((int) alpha);

        float blur = titleBlur.valueAt(currentFrame);
        // A radius of 0 removes the mask filter instead of building a BlurMaskFilter with zero
        // radius; whatever is set here stays on the style's paints until the next frame replaces
        // it.
        if (blur>0) {
            applyMaskFilter(textStyles[0], new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
        }
        else {
            applyMaskFilter(textStyles[0], null);
        }

        float deltaX = titleSlide.valueAt(currentFrame);
        // Example: for a title 280 px wide, slide 1 at frame 8 puts it 196 px right of the panel
        // center, easing to 0 by frame 30.
        float translateX = titleWidth * 0.7f * deltaX;
        float x = topPanelRect.centerX() + translateX;
        float y = topPanelRect.centerY();
        // Nothing clips the text to its panel, so while sliding it can extend past the panel's
        // edge, blurred and faded.
        drawItemLines(canvas, textStyles[0], '\n', x, y, 16f);

        canvas.restore();
    }

    private void drawMiddlePanel(Canvas canvas) {
        canvas.save();
        float scale = middlePanelScale.valueAt(currentFrame);
        canvas.scale(scale, 1, middlePanelRect.left, middlePanelRect.centerY());
        drawRectIn(canvas, middlePanelRect, 1);
        canvas.restore();
    }

    private void drawSubscribedText(Canvas canvas) {
        canvas.save();

        float alpha = subtitleAlpha.valueAt(currentFrame);
        textStyles[1].setAlpha((int) alpha);

        float blur = subtitleBlur.valueAt(currentFrame);
        if (blur>0) {
            applyMaskFilter(textStyles[1], new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
        }
        else {
            applyMaskFilter(textStyles[1], null);
        }

        float deltaX = subtitleSlide.valueAt(currentFrame);
        // The subtitle's slide starts at -1, so it enters from the left: a 250 px text begins 175
        // px left of the middle panel's center.
        float translateX = subscribedWidth * 0.7f * deltaX;
        float x = middlePanelRect.centerX() + translateX;
        float y = middlePanelRect.centerY();
        drawItemLines(canvas, textStyles[1], '\n', x, y, 16f);

        canvas.restore();
    }

    private void drawBottomPanel(Canvas canvas) {
        canvas.save();
        float scale = bottomPanelScale.valueAt(currentFrame);
        canvas.scale(scale, 1, bottomPanelRect.left, bottomPanelRect.centerY());
        drawRectIn(canvas, bottomPanelRect, 2);
        canvas.restore();
    }

    private void drawLeftBottomIcon(Canvas canvas) {
        canvas.save();
        float scale = leftBottomScale.valueAt(currentFrame);
        canvas.scale(scale, scale, leftBottomRect.centerX(), leftBottomRect.centerY());
        // Same downward exit as drawLeftIcon, driven by lowerOffsetY (frames 107 to 131), so the
        // lower square starts leaving before the upper one.
        canvas.translate(0, lowerOffsetY.valueAt(currentFrame) * (center.y + totalHeight*1.5f - leftBottomRect.centerY()));
        drawRectIn(canvas, leftBottomRect, 4);
        canvas.restore();
    }

    private void drawIconPair(Canvas canvas) {
        canvas.save();

        float scale = iconScale.valueAt(currentFrame);
        canvas.scale(scale, scale, iconRect.centerX(), iconRect.centerY());
        // iconRect shares leftIconRect's center, so the distance equals the square's and the
        // pictures move down with it while both scales are 1.
        canvas.translate(0, iconOffsetY.valueAt(currentFrame) * (center.y + totalHeight*1.5f - iconRect.centerY()));

        float beginAlpha = iconAlpha.valueAt(currentFrame);
        paint.setAlpha((int) beginAlpha);
        // Pictures 0 and 1 share iconRect; picture 1 is drawn second, so its fade-in from frame 29
        // covers picture 0.
        drawPicRectWith(canvas, 0, iconRect, paint);

        float endAlpha = iconAlphaSecond.valueAt(currentFrame);
        paint.setAlpha((int) endAlpha);
        drawPicRectWith(canvas, 1, iconRect, paint);

        // paint is shared with drawLowerIcon and drawMovingPicture, and drawMovingPicture draws
        // picture 3 with it without setting alpha, so alpha has to go back to 255 here.
        paint.setAlpha(255);
        canvas.restore();
    }

    private void drawLowerIcon(Canvas canvas) {
        canvas.save();

        float scale = lowerIconScale.valueAt(currentFrame);
        canvas.scale(scale, scale, lowerIconRect.centerX(), lowerIconRect.centerY());
        canvas.translate(0, lowerOffsetY.valueAt(currentFrame) * (center.y + totalHeight*1.5f - lowerIconRect.centerY()));

        float beginAlpha = lowerIconAlpha.valueAt(currentFrame);
        paint.setAlpha((int) beginAlpha);
        drawPicRectWith(canvas, 2, lowerIconRect, paint);

        paint.setAlpha(255);
        canvas.restore();
    }

    private void drawLikedText(Canvas canvas) {
        canvas.save();

        float alpha = likedAlpha.valueAt(currentFrame);
        textStyles[2].setAlpha((int) alpha);

        float blur = likedBlur.valueAt(currentFrame);
        if (blur>0) {
            applyMaskFilter(textStyles[2], new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
        }
        else {
            applyMaskFilter(textStyles[2], null);
        }

        float deltaX = likedSlide.valueAt(currentFrame);
        float translateX = likedWidth * 0.7f * deltaX;
        float x = bottomPanelRect.centerX() + translateX;
        float y = bottomPanelRect.centerY();
        drawItemLines(canvas, textStyles[2], '\n', x, y, 52f / 3f);

        canvas.restore();
    }

    private void drawMovingPicture(Canvas canvas) {
        canvas.save();
        // 图标沿 textCurve 纵向移动, 并按 textScale 缩放
        float y = textCurve.valueAt(currentFrame);
        // Example: with curve value y and textRect centered at c, translating by y - c puts the
        // center at y, and scaling about (centerX, y) shrinks the picture about its own center, so
        // a 0.9 pulse does not move it.
        float translateY = y - textRect.centerY();

        float scale = textScale.valueAt(currentFrame);
        canvas.scale(scale, scale, textRect.centerX(), y);
        canvas.translate(0, translateY);
        drawPicRectWith(canvas, 3, textRect, paint);

        canvas.restore();
    }

    /**
     * 在 textStyle.fillPaint 和 textStyle.strokePaint 上应用 mask filter
     */
    public void applyMaskFilter(TextStyle textStyle, MaskFilter filter) {
        // Both fill and stroke paints get the filter so the two layers blur alike; passing null
        // clears it from both.
        textStyle.fillPaint.setMaskFilter(filter);
        textStyle.strokePaint.setMaskFilter(filter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // On frame 0 this returns before the clip and every draw below, so only super.onDraw
        // draws.
        if (currentFrame==0) return;

        RectF rect = getFitRect();
        // The clip extends 0.4 * totalHeight (140 px) below the fit rect, so items moving toward
        // center.y + 525 are cut off once they pass that line.
        canvas.clipRect(rect.left, rect.top, rect.right, rect.bottom+ totalHeight*0.4f);

        // Call order sets stacking: panels first, then squares, then pictures with picture 3 over
        // the icons, and texts over everything.
        drawTopPanel(canvas);
        drawMiddlePanel(canvas);
        drawBottomPanel(canvas);

        drawLeftIcon(canvas);

        drawLeftBottomIcon(canvas);

        drawIconPair(canvas);

        drawLowerIcon(canvas);

        drawMovingPicture(canvas);

        drawTitleText(canvas);
        drawSubscribedText(canvas);
        drawLikedText(canvas);
    }
}
