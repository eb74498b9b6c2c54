/*
 * Draws an animated title card: three layers of overlapping bars grow from the vertical centre of
 * a content box, fan out by rotation and close their gaps, then a prefix is revealed inside the
 * bottom bar band while a name and subtitle slide in from the left. refreshTextStyles measures the
 * three texts and lays out every rect from the inherited center. drawBarsAndTexts then reads each
 * KeyframeTrack at currentFrame to size, place and clip what it draws. The constructors build the
 * tracks and styles once through init. All rects stay empty until refreshTextStyles has run, so
 * drawing before layout paints nothing useful.
 */
package prilaren.com.pack.animtext.pack3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTHumanResourcesTextView extends AnimateTextView {

    /**
     * Intro runs from -1 to 0 and scales the gap between bars. A negative gap makes the bars
     * overlap, so they spread apart until they just touch at frame 72.
     */
    private static final int[] introFrames = {0, 72};
    private static final float[] introValues = {-1, 0};

    /**
     * Index 0 is the shared start frame, and indexes 1 to 3 are the end frames for the three bar
     * layers. The value climbs from 0 to 4, which is the number of bars shown in each layer.
     */
    private static final int[] lineFrames = {0, 33, 40, 48};
    private static final float[] lineValues = {0, 4};

    /**
     * The frames form start/end pairs. Pairs 0 to 2 grow the three layers to full height in
     * sequence, 7 frames apart. Pairs 3 to 5 collapse them in the reverse order, bottom layer
     * first.
     */
    private static final int[] barFrames = {0, 58, 7, 65, 14, 72, 200, 224, 195, 219, 191, 215};
    private static final float[] barValues = {0, 1, 1, 0};

    private static final int[] rotateFrames = {0, 72};
    private static final float[] rotateValues = {3, 0, 6, 0};

    /**
     * Prefix, name and subtitle each ease in and later ease back out. At the still frame 132, all
     * three sit at offset 0.
     */
    private static final int[] prefixFrames = {34, 82, 186, 233};
    private static final float[] prefixValues = {1, 0, 0, 1};

    private static final int[] nameFrames = {67, 132, 133, 198};
    private static final float[] nameValues = {-1, 0, 0, -1};

    private static final int[] subtitleFrames = {84, 132, 147, 195};
    private static final float[] subtitleValues = {-1, 0, 0, -1};

    private RectF fitRect = new RectF();

    private int measuredWidth = 0, measuredHeight = 0;

    private RectF prefixRect = new RectF();
    private float firstLineHeight = 0f, firstLineWidth = 0f;

    private RectF nameRect = new RectF();
    private float nameHeight = 0f, nameWidth = 0f;

    private RectF subtitleRect = new RectF();
    private float subtitleHeight = 0f, subtitleWidth = 0f;

    private RectF contentRect = new RectF();

    protected KeyframeTrack introAnim = new KeyframeTrack();

    protected KeyframeTrack lineOneAnim = new KeyframeTrack();
    protected KeyframeTrack lineTwoAnim = new KeyframeTrack();
    protected KeyframeTrack lineThreeAnim = new KeyframeTrack();

    protected KeyframeTrack barOneAnim = new KeyframeTrack();
    protected KeyframeTrack barTwoAnim = new KeyframeTrack();
    protected KeyframeTrack barThreeAnim = new KeyframeTrack();

    protected KeyframeTrack rotateOneAnim = new KeyframeTrack();
    protected KeyframeTrack rotateTwoAnim = new KeyframeTrack();

    protected KeyframeTrack prefixAnim = new KeyframeTrack();

    protected KeyframeTrack nameAnim = new KeyframeTrack();

    protected KeyframeTrack subtitleAnim = new KeyframeTrack();

    public HTHumanResourcesTextView(Context context) {
        super(context);
        init();
    }

    public HTHumanResourcesTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initStyles() {

        // drawRectStyled picks a colour by index. Index 2 fills the top layer, index 1 the middle
        // layer and index 0 the bottom layer, which is drawn last and so ends up in front.
        shapeStyles = new AnimateTextView.ShapeStyle[3];
        shapeStyles[0] = new AnimateTextView.ShapeStyle(Color.parseColor("#283D7A"));
        shapeStyles[1] = new AnimateTextView.ShapeStyle(Color.parseColor("#FFFFFF"));
        shapeStyles[2] = new AnimateTextView.ShapeStyle(Color.parseColor("#D2DC30"));

        textStyles = new TextStyle[3];
        // Index 0 is the prefix, index 1 the name and index 2 the subtitle. refreshTextStyles and
        // drawBarsAndTexts both rely on this order.
        textStyles[0] = new TextStyle(150);
        textStyles[1] = new TextStyle(100);
        textStyles[2] = new TextStyle(50);

        // Left alignment lets drawItemLines place each text by its left edge, which the slide
        // offsets move.
        for (TextStyle ts : textStyles) {
            ts.setTextAlign(Paint.Align.LEFT);
        }

        textStyles[0].fillPaint.setColor(Color.parseColor("#D2DC30"));
        textStyles[0].text = "MR";

        textStyles[1].fillPaint.setColor(Color.parseColor("#FFFFFF"));
        textStyles[1].text = "SANDERS";

        textStyles[2].fillPaint.setColor(Color.parseColor("#D2DC30"));
        textStyles[2].text = "Human Resources";
    }

    private void setupAnimators() {

        final BezierEasing linear = new BezierEasing(.33f, 0, 0, 1, false);

        // Each track maps a frame range to a value range with an easing. The easing passed here is
        // stored under the name linear.
        this.introAnim.addKeyframe(introFrames[0], introFrames[1], introValues[0], introValues[1], linear);

        this.lineOneAnim.addKeyframe(lineFrames[0], lineFrames[1], lineValues[0], lineValues[1], (s) -> easeInOutCubic(s));
        this.lineTwoAnim.addKeyframe(lineFrames[0], lineFrames[2], lineValues[0], lineValues[1], (s) -> easeInOutCubic(s));
        this.lineThreeAnim.addKeyframe(lineFrames[0], lineFrames[3], lineValues[0], lineValues[1], (s) -> easeInOutCubic(s));

        // Bar tracks give a height fraction from 0 to 1. Frames between the grow and collapse
        // pairs hold the value at 1.
        this.barOneAnim.addKeyframe(barFrames[0], barFrames[1], barValues[0], barValues[1], linear);
        this.barOneAnim.addKeyframe(barFrames[6], barFrames[7], barValues[2], barValues[3], linear);

        this.barTwoAnim.addKeyframe(barFrames[2], barFrames[3], barValues[0], barValues[1], linear);
        this.barTwoAnim.addKeyframe(barFrames[8], barFrames[9], barValues[2], barValues[3], linear);

        this.barThreeAnim.addKeyframe(barFrames[4], barFrames[5], barValues[0], barValues[1], linear);
        this.barThreeAnim.addKeyframe(barFrames[10], barFrames[11], barValues[2], barValues[3], linear);

        this.rotateOneAnim.addKeyframe(rotateFrames[0], rotateFrames[1], rotateValues[0], rotateValues[1], (s) -> easeInOutCubic(s));
        this.rotateTwoAnim.addKeyframe(rotateFrames[0], rotateFrames[1], rotateValues[2], rotateValues[3], (s) -> easeInOutCubic(s));

        this.prefixAnim.addKeyframe(prefixFrames[0], prefixFrames[1], prefixValues[0], prefixValues[1], (s) -> easeInOutCubic(s));
        this.prefixAnim.addKeyframe(prefixFrames[2], prefixFrames[3], prefixValues[2], prefixValues[3], (s) -> easeInOutCubic(s));

        this.nameAnim.addKeyframe(nameFrames[0], nameFrames[1], nameValues[0], nameValues[1], (s) -> easeInOutCubic(s));
        this.nameAnim.addKeyframe(nameFrames[2], nameFrames[3], nameValues[2], nameValues[3], (s) -> easeInOutCubic(s));

        this.subtitleAnim.addKeyframe(subtitleFrames[0], subtitleFrames[1], subtitleValues[0], subtitleValues[1], (s) -> easeInOutCubic(s));
        this.subtitleAnim.addKeyframe(subtitleFrames[2], subtitleFrames[3], subtitleValues[2], subtitleValues[3], (s) -> easeInOutCubic(s));
    }

    public void drawBarsAndTexts(Canvas canvas) {

        // Example with a content width of 200: lineW is 50, and at frame 0 the gap is -25, so each
        // bar starts 24 px after the previous one.
        float gap = this.introAnim.valueAt(currentFrame) * contentRect.width() * 0.125f;
        float topNumber = this.lineOneAnim.valueAt(currentFrame);
        int tn = (int) topNumber;
        // Truncating and adding one shows a bar as soon as its count starts. A value of 2.7 gives
        // 3 bars, and the cap stops a value of exactly 4 from giving 5.
        int topNum = Math.min(4, tn + 1);
        float middleNumber = this.lineTwoAnim.valueAt(currentFrame);
        int mn = (int) middleNumber;
        int middleNum = Math.min(4, mn + 1);
        float bottomNumber = this.lineThreeAnim.valueAt(currentFrame);
        int bn = (int) bottomNumber;
        int bottomNum = Math.min(4, bn + 1);
        float topHeight = this.barOneAnim.valueAt(currentFrame) * contentRect.height();
        float middleHeight = this.barTwoAnim.valueAt(currentFrame) * contentRect.height();
        float bottomHeight = this.barThreeAnim.valueAt(currentFrame) * contentRect.height();
        float firstAngle = this.rotateOneAnim.valueAt(currentFrame);
        float centerAngle = this.rotateTwoAnim.valueAt(currentFrame);
        // Four bars of width lineW span the box once the gap reaches 0. Each bar is drawn 2 px
        // wider and the step is 1 px shorter, so neighbours overlap by 3 px and no seam shows.
        float lineLeft = contentRect.left, lineW = contentRect.width() / 4;

        // The top layer is skipped once the middle layer reaches full height and covers it. The
        // middle layer is likewise skipped once the bottom layer is full.
        if (middleHeight < contentRect.height()) {
            for (int i = 0; i < topNum; i++) {
                float lineTop = contentRect.centerY() - topHeight / 2;
                float lineRight = lineLeft + lineW + 2;
                float lineBottom = contentRect.centerY() + topHeight / 2;
                drawRectStyled(canvas, lineLeft, lineTop, lineRight, lineBottom, 2);
                lineLeft += lineW + gap - 1;
            }
        }

        lineLeft = contentRect.left;
        float axisBase = contentRect.width();
        // pivot far to the lower right so the rotated bars fan out
        PointF lineCenter = new PointF(contentRect.right + axisBase * 2, contentRect.bottom + axisBase);
        if (bottomHeight < contentRect.height()) {
            for (int i = 0; i < middleNum; i++) {
                canvas.save();
                // Bar i turns by i/(n-1) of the angle, so the last bar gets the full angle. With 4
                // bars and an angle of 6 that is 0, 2, 4 and 6 degrees. The max(1, …) avoids
                // dividing by zero when only one bar is shown.
                canvas.rotate((i * firstAngle / Math.max(1, middleNum - 1)), lineCenter.x, lineCenter.y);
                float lineTop = contentRect.centerY() - middleHeight / 2;
                float lineRight = lineLeft + lineW + 2;
                float lineBottom = contentRect.centerY() + middleHeight / 2;
                drawRectStyled(canvas, lineLeft, lineTop, lineRight, lineBottom, 1);
                canvas.restore();
                lineLeft += lineW + gap - 1;
            }
        }

        lineLeft = contentRect.left;
        // The bottom layer has no visibility check because it is the front layer, and the prefix
        // clip below depends on its height.
        for (int i = 0; i < bottomNum; i++) {
            canvas.save();
            canvas.rotate((i * centerAngle / Math.max(1, bottomNum - 1)), lineCenter.x, lineCenter.y);
            float lineTop = contentRect.centerY() - bottomHeight / 2;
            float lineRight = lineLeft + lineW + 2;
            float lineBottom = contentRect.centerY() + bottomHeight / 2;
            drawRectStyled(canvas, lineLeft, lineTop, lineRight, lineBottom, 0);
            canvas.restore();
            lineLeft += lineW + gap - 1;
        }

        // prefixAnim moves the prefix down by up to one content height. nameAnim and subtitleAnim
        // start name and subtitle two text widths to the left.
        float prefixOffset = prefixAnim.valueAt(currentFrame) * contentRect.height();
        // At value -1 the name ends at contentRect.right + 30 - width. The clip below starts at
        // contentRect.right, so a name wider than 30 px begins fully hidden.
        float nameOffset = nameAnim.valueAt(currentFrame) * nameRect.width() * 2;
        float subtitleOffset = subtitleAnim.valueAt(currentFrame) * subtitleRect.width() * 2;

        canvas.save();
        // The clip starts at the right edge of the bar box, so sliding text appears to emerge from
        // behind the bars.
        canvas.clipRect(contentRect.right, fitRect.top, fitRect.right, fitRect.bottom);
        drawItemLines(canvas, textStyles[1], '\n', nameRect.left + nameOffset, nameRect.centerY(), 15);
        drawItemLines(canvas, textStyles[2], '\n', subtitleRect.left + subtitleOffset, subtitleRect.centerY(), 15);
        canvas.restore();

        canvas.save();
        float clipLeft = contentRect.left;
        // Clipping to the band of the bottom bars means the prefix is only visible where those
        // bars currently reach. It grows and shrinks with barThreeAnim.
        float clipTop = contentRect.centerY() - bottomHeight / 2;
        float clipRight = contentRect.right;
        float clipBottom = contentRect.centerY() + bottomHeight / 2;
        canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom);
        drawItemLines(canvas, textStyles[0], '\n', prefixRect.left, prefixRect.centerY() + prefixOffset, 15);
        canvas.restore();
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        measuredWidth = getWidth();
        measuredHeight = getHeight();

        // The paint is copied from each style before measuring, so measuring never changes the
        // styles' own paints.
        Paint paint = new Paint();
        paint.set(textStyles[0].fillPaint);
        firstLineWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), paint);
        firstLineHeight = measureMultiLine(textStyles[0].text, '\n', 15, paint, true);

        paint.set(textStyles[1].fillPaint);
        nameWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), paint);
        nameHeight = measureMultiLine(textStyles[1].text, '\n', 15, paint, true);

        paint.set(textStyles[2].fillPaint);
        subtitleWidth = maxLineWidth(splitLines(textStyles[2].text, '\n'), paint);
        subtitleHeight = measureMultiLine(textStyles[2].text, '\n', 15, paint, true);

        // The 15 px and 60 px padding is split evenly around the prefix, which is inset by 7.5 px
        // and 30 px in prefixRect below.
        float firstLineW = firstLineWidth + 15f;
        float firstLineH = firstLineHeight + 60f;
        float secondLineW = Math.max(nameWidth, subtitleWidth);
        float secondLineH = subtitleHeight + nameHeight + 15f;
        // The extra 30 px is the gap between the bar box and the name column, matching the 30 px
        // offset of nameRect and subtitleRect.
        float contentW = secondLineW + firstLineW + 30f;
        float contentH = Math.max(firstLineH, secondLineH);

        // contentRect covers only the prefix column and uses the prefix height, not contentH. The
        // bars therefore keep the prefix's size even when the name block is taller.
        contentRect.set(center.x - contentW / 2,
                center.y - firstLineH / 2,
                center.x - contentW / 2 + firstLineW,
                center.y + firstLineH / 2);

        prefixRect.set(contentRect.left + 7.5f, contentRect.top + 30f,
                contentRect.left + 7.5f + firstLineWidth, contentRect.top + 30f + firstLineHeight);

        // The name and subtitle are stacked with a 15 px gap and centred together on center.y.
        nameRect.set(contentRect.right + 30f, center.y - secondLineH / 2,
                contentRect.right + 30f + nameWidth, center.y - secondLineH / 2 + nameHeight);

        subtitleRect.set(contentRect.right + 30f, nameRect.bottom + 15,
                contentRect.right + 30f + subtitleWidth, nameRect.bottom + 15 + subtitleHeight);

        // With contentW 400 and contentH 200, the padded fitRect below becomes 440 by 220.
        fitRect.set(center.x - contentW / 2,
                center.y - contentH / 2,
                center.x + contentW / 2,
                center.y + contentH / 2);

        // pad the fit rect by 5% of its size on every side
        fitRect.set(fitRect.left - 0.05f * (fitRect.right - fitRect.left), fitRect.top - 0.05f * (fitRect.bottom - fitRect.top),
                fitRect.right + 0.05f * (fitRect.right - fitRect.left), fitRect.bottom + 0.05f * (fitRect.bottom - fitRect.top));
    }

    public void init() {
        setupAnimators();
        initStyles();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    @Override
    protected float getAnimateMaxWidth() {
        // The width comes from the layout in refreshTextStyles, so it is 0 until that method has
        // run.
        return fitRect.width();
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    @Override
    public int getStillFrame() {
        // Frame 132 is when the name finishes entering, while the prefix and subtitle are still
        // settled. It is the one frame where every element is in its final place.
        return 132;
    }

    @Override
    public int getTotalFrame() {
        // The total matches the last prefix keyframe. Frame 233 is also when every bar collapse
        // has ended.
        return 233;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bars and texts are drawn after the superclass draws, so they appear on top of
        // whatever it paints.
        drawBarsAndTexts(canvas);
    }
}
