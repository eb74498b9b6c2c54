/*
 * Plays a 170-frame title card made of a red bar, a stacked title and a subtitle. The keyframe
 * tracks are filled once in setupAnimations and sampled at currentFrame, or at a frame shifted for
 * each line. onDraw shifts the canvas sideways, then draws the bar, the title and the subtitle in
 * that order. The subtitle sits on highlightRect, which the bar sets in the same pass. lineIndex
 * runs on from the title lines into the subtitle lines so the stagger continues. Each style's text
 * is swapped for one line at a time while drawing and put back afterwards.
 */
package prilaren.com.pack.animtext.pack1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTModernBoldTextView extends AnimateTextView {
    // keyframe
    private static final int[] scaleFrames = {76, 114};
    /**
     * These frames also bound the slide, bar-width and horizontal-offset tracks. Alpha fades in
     * over frames 5..45 and out over frames 140..170.
     */
    private static final int[] alphaFrames = {0, 42, 70, 131, 140, 170};

    // Keyframe tracks
    private KeyframeTrack scaleTrack = new KeyframeTrack();
    private KeyframeTrack alphaTrack = new KeyframeTrack();
    /**
     * Despite its name, both text methods add this track's value to X, not Y.
     */
    private KeyframeTrack offsetXTrack = new KeyframeTrack();
    /**
     * The bar width shrinks from 1233 to 254 over frames 0..70, with the left edge fixed.
     */
    private KeyframeTrack widthTrack = new KeyframeTrack();
    private KeyframeTrack offsetYTrack = new KeyframeTrack();

    // easing
    private BezierEasing enterEasing = new BezierEasing(0.3f, 0.0f, 0.4f, 1.0f, false);
    private BezierEasing exitEasing = new BezierEasing(0.6f, 1.0f, 0.7f, 0.0f, true);

    /**
     * Shared state: drawHighlightBar fills it and drawSubtitleLines reads its centerY.
     */
    private RectF highlightRect = new RectF();

    public HTModernBoldTextView(Context context) {
        super(context);
        init();
    }

    public HTModernBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /***
     * Measure first line width
     */
    private float measureFirstLine(String text) {
        String firstLine = splitLines(text, '\n')[0];
        float lineWidth = maxLineWidth(new String[] {firstLine}, textStyles[1].fillPaint);
        // The 254 + 30 matches the shift given to the first subtitle line at the final bar width,
        // so the measured width covers that line where it is drawn.
        return lineWidth + 254 + 30;
    }

    private void drawHighlightBar(Canvas canvas) {
        canvas.save();
        // Scales from 1.3 down to 1.0 over frames 76..114, around the view centre.
        float v = scaleTrack.valueAt(currentFrame);
        canvas.scale(v, v, center.x, center.y);

        float width = widthTrack.valueAt(currentFrame);
        float offsetX = offsetXTrack.valueAt(currentFrame);
        float lineHeight = measureLineHeight(textStyles[0].fillPaint);
        // The bar sits 100 px plus half a title line below the centre.
        float offsetY = 100 + lineHeight / 2;

        // 616.5 is half of the starting width of 1233. At frame 0 the 18 px tall bar spans centre
        // ± 616.5; by frame 70 it is 254 wide from the same left edge.
        highlightRect.set(center.x - 616.5f + offsetX, center.y - 9 + offsetY,
                center.x - 616.5f + width + offsetX, center.y + 9 + offsetY);

        // The track runs from 0 to 255, so the cast gives a valid paint alpha.
        shapeStyles[0].setAlpha((int) alphaTrack.valueAt(currentFrame));
        drawRectIn(canvas, highlightRect, 0);

        canvas.restore();
    }

    /**
     * Counts the lines drawn in one frame across both text blocks; it is reset only when the title
     * starts.
     */
    private int lineIndex = 0;

    /**
     * Draw title with per line animation
     */
    private void drawTitleLines(Canvas canvas) {
        canvas.save();
        lineIndex = 0;

        String title = textStyles[0].text;
        String[] lines = splitLines(title, '\n');
        for (int i = 0; i < lines.length; ++i) {
            int save = canvas.save();


            // Line animation start frame
            int startFrame = currentFrame + (lines.length - i + 1) * 3;
            int offsetStartFrame = currentFrame - (lineIndex + 1) * 3;

            float s = scaleTrack.valueAt(startFrame);
            canvas.scale(s, s, center.x, center.y);

            float offsetX = offsetYTrack.valueAt(offsetStartFrame)
                    + offsetXTrack.valueAt(startFrame);
            float titleLineHeight = measureLineHeight(textStyles[0].fillPaint);
            float offsetY = - 1.3f * titleLineHeight * (lines.length - 1 - i);

            // Before frame 85, the fade-in uses the delayed per-line frame. Afterwards, the
            // fade-out uses the look-ahead frame, so title lines fade out ahead of currentFrame.
            int alpha = (int) alphaTrack.valueAt(currentFrame < 85 ? offsetStartFrame : startFrame);
            textStyles[0].setAlpha(alpha);
            // Swaps in a single line so drawItemLinesSpaced draws only that line; the full title
            // is restored after the loop.
            textStyles[0].text = lines[i];
            drawItemLinesSpaced(canvas, textStyles[0], '\n', center.x + offsetX, center.y + offsetY, null);

            // Drops this line's scale so the scales do not compound from one line to the next.
            canvas.restoreToCount(save);

            ++lineIndex;
        }

        textStyles[0].text = title;
        canvas.restore();
    }

    private void drawSubtitleLines(Canvas canvas) {
        canvas.save();

        String subtitle = textStyles[1].text;
        String[] lines = splitLines(subtitle, '\n');
        for (int i = 0; i < lines.length; ++i) {
            int save = canvas.save();
            // 帧动画起始帧
            int startFrame = currentFrame - (i + 1) * 3;
            // Carries on from the title: after two title lines, subtitle lines sample currentFrame
            // − 9 and − 12.
            int offsetStartFrame = currentFrame - (lineIndex + 1) * 3;

            float s = scaleTrack.valueAt(startFrame);
            canvas.scale(s, s, center.x, center.y);

            float offsetX = offsetYTrack.valueAt(offsetStartFrame) + offsetXTrack.valueAt(startFrame);
            float subtitleLineHeight = measureLineHeight(textStyles[1].fillPaint);
            // Lines stack downward from the bar's centre at a pitch of 1.5 line heights.
            float offsetY = 1.5f * subtitleLineHeight * i;
            if (i == 0) {
                // The first line starts 30 px past the bar's final 254 px width. Text X starts at
                // centre − 616.5 at frame 70, the bar's left edge.
                offsetX += 254 + 30;
            }

            int alpha = (int) alphaTrack.valueAt(currentFrame < 85 ? offsetStartFrame : startFrame);
            textStyles[1].setAlpha(alpha);
            textStyles[1].text = lines[i];
            // Anchored on the bar, so drawHighlightBar must already have set highlightRect this
            // frame.
            drawItemLinesSpaced(canvas, textStyles[1], '\n', center.x + offsetX, highlightRect.centerY() + offsetY, null);

            canvas.restoreToCount(save);

            ++lineIndex;
        }

        textStyles[1].text = subtitle;
        canvas.restore();
    }

    private void init() {
        initStyles();
        setupAnimations();
    }

    private void initStyles() {

        // 形状样式
        shapeStyles = new ShapeStyle[] {
                new ShapeStyle(Color.RED),
        };

        textStyles = new TextStyle[]{
                new TextStyle(300),
                new TextStyle(70),
        };
        // getAnimateMaxWidth also measures these default strings, so the layout never gets
        // narrower than them.
        textStyles[0].text = "MODERN BOLD\nFONTS";
        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[1].text = "The best typefaces are used to create\na modern look and feel of design.";
        textStyles[1].setTextAlign(Paint.Align.LEFT);
    }

    private void setupAnimations() {
        // SCALE 1.3 -> 1.0
        scaleTrack.addKeyframe(scaleFrames[0], scaleFrames[1], 1.3f, 1.0f,
                t -> easeInOutCubic(t));

        // ALPHA
        alphaTrack.addKeyframe(alphaFrames[0] + 5, alphaFrames[1] + 3, 0.0f, 255.0f, enterEasing);
        // Fade-in runs over frames 5..45 (0+5, 42+3) with enterEasing; fade-out runs over
        // 140..170. From 131 to 170, offsetXTrack slides both the text and the bar 500 px left.
        alphaTrack.addKeyframe(alphaFrames[4], alphaFrames[5], 255.0f, 0.0f, exitEasing);

        // TEXT
        offsetXTrack.addKeyframe(alphaFrames[3], alphaFrames[5], 0.0f, -500.0f, t -> easeInQuart(t));

        // BOX
        widthTrack.addKeyframe(alphaFrames[0], alphaFrames[2], 1186 + 47f, 254, t -> easeInOutCubic(t));
        // Together with the width track, over frames 0..70 this moves the text X offset from
        // +332.5 to −616.5, which lands the text on the bar's left edge.
        offsetYTrack.addKeyframe(alphaFrames[0], alphaFrames[2], 332 + 0.5f, -553 - 63.5f, t -> easeInOutCubic(t));

    }

    @Override
    protected float getAnimateMaxHeight() {
        // The height is taken from getFitRect, which already includes the 1.3 scale.
        return Math.abs(getFitRect().bottom - getFitRect().top);
    }

    @Override
    protected float getAnimateMaxWidth() {
        // Takes the largest of the current and default texts, including the first subtitle line
        // plus its 284 px shift.
        float width = Math.max(measureItemWidth(textStyles[0]), maxLineWidth(splitLines("MODERN BOLD\nFONTS", '\n'), textStyles[0].fillPaint));
        width = Math.max(width, measureItemWidth(textStyles[1]));
        width = Math.max(width, maxLineWidth(splitLines("The best typefaces are used to create\na modern look and feel of design.", '\n'), textStyles[1].fillPaint));
        width = Math.max(width, measureFirstLine(textStyles[1].text));
        width = Math.max(width, measureFirstLine("The best typefaces are used to create\na modern look and feel of design."));
        // The 1.3 matches the starting scale of scaleTrack.
        return width * 1.3f;
    }

    @Override
    public RectF getFitRect() {
        float titleLineHeight = measureLineHeight(textStyles[0].fillPaint);
        // A spacing of about 0.3 line heights matches the 1.3 line pitch used when drawing. The
        // title grows upward from the centre, less half a line.
        float titleHeight = measureMultiLine(textStyles[0].text, '\n', 0.29999995f * titleLineHeight, textStyles[0].fillPaint,
                true);
        float halfTitleLine = titleLineHeight / 2;
        // multi-line subtitle below the highlight bar
        float bottomHeight = halfTitleLine + 100 + measureMultiLine(textStyles[1].text, '\n',
                measureLineHeight(textStyles[1].fillPaint) * 0.5f,
                textStyles[1].fillPaint, true);
        // Both vertical extents are multiplied by the 1.3 starting scale.
        return new RectF(center.x - getAnimateMaxWidth() / 2,
                center.y - (titleHeight - halfTitleLine) * 1.3f,
                center.x + getAnimateMaxWidth() / 2,
                center.y + bottomHeight * 1.3f);
    }

    @Override
    public int getStillFrame() {
        // Frame 130 is just before the slide (131) and the fade-out (140) begin.
        return 130;
    }

    @Override
    public int getTotalFrame() {
        return 170;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 1233宽度居中 添加中心x轴的绝对偏移量
        canvas.translate((1233 - getWidth()) / 2.0f, 0);
        //将所有图层一起按照中心点x轴 居中偏移
        final float translateX = - (getAnimateMaxWidth() - getWidth()) / 2.0f;
        // The two shifts add up to (1233 − getAnimateMaxWidth()) / 2, whatever the view width is.
        canvas.translate(translateX, 0);

        // Must come first: it sets highlightRect, which drawSubtitleLines reads.
        drawHighlightBar(canvas);
        drawTitleLines(canvas);
        drawSubtitleLines(canvas);
    }
}
