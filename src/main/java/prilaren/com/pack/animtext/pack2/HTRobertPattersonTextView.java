/*
 * Draws an animated name card made of two equal rounded boxes. A green box is offset 8 pixels down
 * and right behind a pale name box, and the name text sits clipped inside the front box.
 * refreshTextStyles sizes both boxes from the measured name and updates the keyframes. Each onDraw
 * reads the tracks at currentFrame and paints the back box, the front box, then the text. The text
 * step reuses nameRect as set by drawNameBox on the same frame.
 */
package prilaren.com.pack.animtext.pack2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTRobertPattersonTextView extends AnimateTextView {
    /**
     * The back box grows over frames 0 to 90, the front box over 10 to 100 and the text over 12 to
     * 102, so the still frame 102 is where the last track ends.
     */
    private static final int[] nameFrames = new int[]{10, 100};
    private static final int[] boxFrames = new int[]{0, 90};
    private static final int[] titleFrames = new int[]{12, 102};

    private float width;
    private float height;
    private float nameBoxWidth;
    private float nameBoxHeight;
    private float titleBoxWidth;
    private float titleBoxHeight;
    private float nameTextWidth;
    private float nameTextHeight;

    private KeyframeTrack nameWidthAnim = new KeyframeTrack();
    private KeyframeTrack nameHeightAnim = new KeyframeTrack();
    private KeyframeTrack titleWidthAnim = new KeyframeTrack();
    private KeyframeTrack titleHeightAnim = new KeyframeTrack();
    private KeyframeTrack textOffsetAnim = new KeyframeTrack();

    private BezierEasing interpolator = new BezierEasing(0.75f, 0, 0.25f, 1, false);

    private RectF nameRect = new RectF();
    private RectF titleRect = new RectF();

    public HTRobertPattersonTextView(Context context) {
        super(context);
        init();
    }

    public HTRobertPattersonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void drawNameBox(Canvas canvas) {
        canvas.save();
        float w = nameWidthAnim.valueAt(currentFrame);
        float h = nameHeightAnim.valueAt(currentFrame);
        // This point is the centre of the front box at the top-left of the layout; for example, a
        // 260-wide box in a 268-wide layout is centred 4 pixels left of center.x.
        float left = center.x - width / 2 + nameBoxWidth / 2;
        float top = center.y - height / 2 + nameBoxHeight / 2;
        nameRect.set(left - w / 2, top - h / 2, left + w / 2, top + h / 2);
        drawRoundRectIn(canvas, nameRect, 20, 20, 0);
        canvas.restore();
    }

    private void drawTitleBox(Canvas canvas) {
        canvas.save();
        float w = titleWidthAnim.valueAt(currentFrame);
        float h = titleHeightAnim.valueAt(currentFrame);
        // shadow box sits in the bottom-right corner, offset from the name box
        float left = center.x + width / 2 - titleBoxWidth / 2;
        float top = center.y + height / 2 - titleBoxHeight / 2;
        // Both boxes grow around their centres from 67% of their width and zero height up to full
        // size.
        titleRect.set(left - w / 2, top - h / 2, left + w / 2, top + h / 2);
        drawRoundRectIn(canvas, titleRect, 20, 20, 1);
        canvas.restore();
    }

    private void drawNameText(Canvas canvas) {
        canvas.save();
        float offY = textOffsetAnim.valueAt(currentFrame);
        // This needs nameRect from drawNameBox on this frame. Text outside the growing box
        // stays hidden.
        canvas.clipRect(nameRect);
        // The text follows the centre of the animated box, so it stays centred while the box
        // grows.
        drawItemLines(canvas, textStyles[0], '\n', nameRect.centerX(), nameRect.centerY() + offY, 20);
        canvas.restore();
    }

    private void init() {
        initStyles();
        initAnimators();
        reverse = true;
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#D7FFF1")),
                new ShapeStyle(Color.parseColor("#32FD83"))
        };

        textStyles = new TextStyle[]{
                new TextStyle(60)
        };

        textStyles[0].text = "John Doe";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.WHITE);
    }

    /**
     * The box sizes are still 0 when this runs; refreshTextStyles later rewrites keyframe 0 of
     * each track from the measured text, so the keyframes must be created here first.
     */
    private void initAnimators() {
        nameWidthAnim.addKeyframe(nameFrames[0], nameFrames[1], nameBoxWidth * 0.67f, nameBoxWidth, interpolator);
        nameHeightAnim.addKeyframe(nameFrames[0], nameFrames[1], 0, nameBoxHeight, interpolator);
        titleWidthAnim.addKeyframe(boxFrames[0], boxFrames[1], titleBoxWidth * 0.67f, titleBoxWidth, interpolator);
        titleHeightAnim.addKeyframe(boxFrames[0], boxFrames[1], 0, titleBoxHeight, interpolator);
        textOffsetAnim.addKeyframe(titleFrames[0], titleFrames[1], 0, 0, interpolator);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        nameTextWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), textStyles[0].fillPaint);
        nameTextHeight = measureMultiLine(textStyles[0].text, '\n', 20, textStyles[0].fillPaint, true);
        nameBoxWidth = nameTextWidth + 60;
        nameBoxHeight = nameTextHeight + 40;
        // The back box is an exact copy of the front box's size, so the two differ only by the
        // 8-pixel offset.
        titleBoxWidth = nameBoxWidth;
        titleBoxHeight = nameBoxHeight;

        // For example, a 200x60 name gives 260x100 boxes and a 268x108 layout.
        width = nameBoxWidth + 8;
        height = nameBoxHeight + 8;

        nameWidthAnim.getKeyframe(0).setStartValue(nameBoxWidth * 0.67f);
        nameWidthAnim.getKeyframe(0).setEndValue(nameBoxWidth);
        nameHeightAnim.getKeyframe(0).setEndValue(nameBoxHeight);
        titleWidthAnim.getKeyframe(0).setStartValue(titleBoxWidth * 0.67f);
        titleWidthAnim.getKeyframe(0).setEndValue(titleBoxWidth);
        titleHeightAnim.getKeyframe(0).setEndValue(titleBoxHeight);
        // nameTextHeight + 40 equals nameBoxHeight, so the text starts one box height below its
        // place and rises to 0, hidden by the clip until it enters the box.
        textOffsetAnim.getKeyframe(0).setStartValue(nameTextHeight + 40);
    }

    @Override
    protected float getAnimateMaxHeight() {
        return height;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return width;
    }

    @Override
    public int getStillFrame() {
        return 102;
    }

    @Override
    public int getTotalFrame() {
        // The total frame count is twice the still frame.
        return 204;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Painting the back box first leaves it under the front box, showing only its 8-pixel edge
        // at the bottom and right.
        drawTitleBox(canvas);
        drawNameBox(canvas);
        drawNameText(canvas);
    }
}
