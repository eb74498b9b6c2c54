/*
 * Draws an animated caption: a dark rounded box that widens and grows in height at the right of
 * the layout, white text that rises into the box while clipped to its outline, and an optional
 * picture that slides in from the left and fades in. setupAnimators seeds the tracks while the
 * sizes are still 0, and refreshTextStyles later derives every size from the measured text and
 * patches those keyframes. onDraw must call drawBox before drawText, because drawBox rebuilds
 * borderPath and drawText clips to it.
 */
package prilaren.com.pack.animtext.packchrist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTChristBoroTextView extends AnimateTextView {
    /**
     * Start and end frames of each track: the icon starts first, and the fade ends last at frame
     * 100, which is the still frame.
     */
    private static final int[] wipeFrames = {2, 92};
    private static final int[] textFrames = {4, 94};
    private static final int[] iconFrames = {0, 90};
    private static final int[] fadeFrames = {10, 100};

    private KeyframeTrack scaleAnim = new KeyframeTrack();  // 背景框宽度
    private KeyframeTrack heightAnim = new KeyframeTrack();  // 背景框高度
    private KeyframeTrack clipAnim = new KeyframeTrack();  // 文本纵向偏移
    private KeyframeTrack offsetAnim = new KeyframeTrack();  // 图标水平偏移
    private KeyframeTrack alphaAnim = new KeyframeTrack();
    private BezierEasing easing = new BezierEasing(0.75f, 0, 0.25f, 1, false);

    private float textWidth;     // text width
    private float lineWidth;     // text height

    private float padding;   // 背景框最终高度
    /**
     * Final box width: the widest text line plus 60.
     */
    private float boxSize;

    private float totalWidth;
    private float totalHeight;

    private float iconSize;

    private RectF borderRect = new RectF();
    private Path borderPath = new Path();
    private RectF iconRect = new RectF();
    private Paint iconPaint = new Paint();

    public HTChristBoroTextView(Context context) {
        super(context);
        init();
    }

    public HTChristBoroTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void drawBox(Canvas canvas){

        canvas.save();

        float boardSize = scaleAnim.valueAt(currentFrame);
        float boardHeight = heightAnim.valueAt(currentFrame);

        // The box is centred boxSize/2 in from the right edge of totalWidth. Because totalHeight
        // equals padding, this top works out to center.y, the box's vertical centre.
        float left = center.x + totalWidth/2f - boxSize/2f;
        float top = center.y - totalHeight/2f + padding/2f;
        borderRect.set(
                left - boardSize/2f,
                top - boardHeight/2f,
                left + boardSize/2f,
                top + boardHeight/2f);

        // borderPath is kept in a field so that drawText clips to the same outline drawn here.
        borderPath.reset();
        borderPath.addRoundRect(borderRect, 20, 20, Path.Direction.CW);

        drawRoundRectIn(canvas, borderRect, 20, 20, 0);

        canvas.restore();
    }

    private void drawText(Canvas canvas){

        canvas.save();

        float top = center.y - totalHeight/2f + padding/2f;
        float h = clipAnim.valueAt(currentFrame);
        // clipAnim runs from padding to 0, so the text starts one full box height below its
        // resting line and rises; the clip hides it until it enters the box.
        float y = top + h;

        canvas.clipPath(borderPath);

        drawItemLines(canvas, textStyles[0], '\n', borderRect.centerX(), y, 20);

        canvas.restore();
    }

    private void drawIcon(Canvas canvas){
        if (!hasPic(0)){
            return;
        }

        canvas.save();

        // The icon centre sits padding/2 in from the left edge of totalWidth, at center.y, just
        // left of the box.
        float left = center.x - (totalWidth - padding)/2f;
        float top = center.y - (totalHeight -padding)/2f;
        iconRect.set(
                left - iconSize/2f,
                top - iconSize/2f,
                left + iconSize/2f,
                top + iconSize/2f
        );
        // offsetAnim goes from -(padding + 55) to 0, sliding the icon in from the left over frames
        // 0 to 90.
        iconRect.offset(offsetAnim.valueAt(currentFrame), 0);

        iconPaint.setAlpha((int) alphaAnim.valueAt(currentFrame));

        canvas.drawBitmap(picBitmaps[0], picRects[0], iconRect, iconPaint);

        canvas.restore();
    }

    @Override
    protected float getAnimateMaxWidth() {
        return totalWidth;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return totalHeight;
    }

    @Override
    public int getTotalFrame() {
        return 200;
    }

    @Override
    public int getStillFrame() {
        return 100;
    }

    private void init(){
        initStyles();
        setupAnimators();
        loadPicBitmaps();
        reverse = true;
    }

    private void initStyles(){
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#181818")),
        };
        textStyles = new TextStyle[]{
                new TextStyle(60f),
        };
        textStyles[0].text = "Alex Carter";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.WHITE);
    }

    private void setupAnimators() {
        // boxSize and padding are still 0 here, so these values are placeholders that
        // refreshTextStyles overwrites.
        scaleAnim.addKeyframe(wipeFrames[0], wipeFrames[1], 0.67f * boxSize, boxSize, easing);
        heightAnim.addKeyframe(wipeFrames[0], wipeFrames[1], 0, padding, easing);
        clipAnim.addKeyframe(textFrames[0], textFrames[1], 0, 0, easing);
        offsetAnim.addKeyframe(iconFrames[0], iconFrames[1], -55, 0, easing);
        alphaAnim.addKeyframe(fadeFrames[0], fadeFrames[1], 0, 255, easing);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        float textPadding = 60f;

        textWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), textStyles[0].fillPaint);
        lineWidth = measureMultiLine(textStyles[0].text, '\n', 20, textStyles[0].fillPaint, true);
        boxSize = textWidth + textPadding;
        padding = lineWidth + textPadding + 4;

        totalWidth = boxSize + padding + 7;
        totalHeight = padding;

        // Each track holds a single keyframe, so patching keyframe 0 updates the whole animation.
        scaleAnim.getKeyframe(0).setStartValue(0.67f * boxSize);
        scaleAnim.getKeyframe(0).setEndValue(boxSize);
        heightAnim.getKeyframe(0).setEndValue(padding);
        offsetAnim.getKeyframe(0).setStartValue(-(padding + 55));
        clipAnim.getKeyframe(0).setStartValue(padding);

        // The icon is 1.8 times the box height, so it reaches past the box's top and bottom.
        float size = padding * 1.8f;
        iconSize = size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawBox(canvas);

        drawText(canvas);

        drawIcon(canvas);
    }
}
