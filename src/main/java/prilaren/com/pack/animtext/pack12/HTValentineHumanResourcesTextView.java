/*
 * Animates a caption made of a large "MR", the name "SANDERS" and a "Human Resources" line, plus
 * picture 0. refreshTextStyles must run before drawing, because it measures the three texts and
 * lays out the rectangles that drawNamesAndPicture reads. Each frame, the two right-hand lines
 * slide in from the left inside a clip that starts partway across boxRect. The picture rises by up
 * to one box height and fades in on the same frames, then drops and fades out again.
 */
package prilaren.com.pack.animtext.pack12;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTValentineHumanResourcesTextView extends AnimateTextView {

    //fitRect
    private RectF fitArea = new RectF();

    //text sizes
    private int boxWidth = 0;
    private int boxHeight = 0;
    private RectF mrRect = new RectF();
    private float mrHeight = 0;
    private float mrWidth = 0;
    private RectF sandersRect = new RectF();
    private float sandersHeight = 0;
    private float sandersWidth = 0;
    private RectF hrRect = new RectF();
    private float hrHeight = 0;
    private float hrWidth = 0;
    /**
     * Block sized by the MR text. Its left edge and height set the picture's center, the picture's
     * scale, the left edge of the text clip and the distance offsetYTrack moves.
     */
    private RectF boxRect = new RectF();

    //pic sizes
    private Paint picPaint = new Paint();
    private RectF picRect = new RectF();

    //track
    protected KeyframeTrack offsetYTrack = new KeyframeTrack();
    protected KeyframeTrack sandersTrack = new KeyframeTrack();
    protected KeyframeTrack hrTrack = new KeyframeTrack();
    protected KeyframeTrack alphaTrack = new KeyframeTrack();

    public HTValentineHumanResourcesTextView(Context context) {
        super(context);
        init();
    }

    public HTValentineHumanResourcesTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Frame tables hold (start, end) pairs, with values at the same index. MAIN moves in over
     * frames 34 to 82 and out over 186 to 233.
     */
    private static final int[] MAIN_FRAMES = new int[]{34, 82, 186, 233};
    private static final float[] MAIN_VALUES = new float[]{1.0f, 0f, 0f, 1.0f};
    /**
     * SANDERS reaches rest at frame 132 and starts leaving at 133. The -1 value places it two of
     * its own widths to the left.
     */
    private static final int[] LEFT_FRAMES = new int[]{67, 132, 133, 198};
    private static final float[] LEFT_VALUES = new float[]{-1.0f, 0f, 0f, -1.0f};
    private static final int[] RIGHT_FRAMES = new int[]{84, 132, 147, 195};
    private static final float[] RIGHT_VALUES = new float[]{-1.0f, 0f, 0f, -1.0f};

    private void initStyles(){
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#283D7A")),
                new ShapeStyle(Color.parseColor("#FFFFFF")),
                new ShapeStyle(Color.parseColor("#D2DC30"))};
        // The order is fixed: index 0 is SANDERS, 1 is Human Resources and 2 is MR.
        // refreshTextStyles and drawNamesAndPicture address them by these positions.
        textStyles = new TextStyle[]{
                new TextStyle(100f),
                new TextStyle(50f),
                new TextStyle(150f)};
        // Left alignment makes the x passed to drawItemLines the left edge of each text, which
        // matches how the rectangles are laid out.
        for(TextStyle t : textStyles){
            t.setTextAlign(Paint.Align.LEFT);
        }
        textStyles[2].fillPaint.setColor(Color.parseColor("#D2DC30"));
        textStyles[2].text = "MR";
        textStyles[0].fillPaint.setColor(Color.parseColor("#FFFFFF"));
        textStyles[0].text = "SANDERS";
        textStyles[1].fillPaint.setColor(Color.parseColor("#D2DC30"));
        textStyles[1].text = "Human Resources";
    }

    private void initKeyframes(){
        offsetYTrack.addKeyframe(MAIN_FRAMES[0], MAIN_FRAMES[1], MAIN_VALUES[0], MAIN_VALUES[1], f -> easeInOutCubic(f));
        offsetYTrack.addKeyframe(MAIN_FRAMES[2], MAIN_FRAMES[3], MAIN_VALUES[2], MAIN_VALUES[3], f -> easeInOutCubic(f));
        sandersTrack.addKeyframe(LEFT_FRAMES[0], LEFT_FRAMES[1], LEFT_VALUES[0], LEFT_VALUES[1], f -> easeInOutCubic(f));
        sandersTrack.addKeyframe(LEFT_FRAMES[2], LEFT_FRAMES[3], LEFT_VALUES[2], LEFT_VALUES[3], f -> easeInOutCubic(f));
        hrTrack.addKeyframe(RIGHT_FRAMES[0], RIGHT_FRAMES[1], RIGHT_VALUES[0], RIGHT_VALUES[1], f -> easeInOutCubic(f));
        hrTrack.addKeyframe(RIGHT_FRAMES[2], RIGHT_FRAMES[3], RIGHT_VALUES[2], RIGHT_VALUES[3], f -> easeInOutCubic(f));
        // Alpha runs from 0 to 255 on the same frames as offsetYTrack, so the picture becomes
        // opaque exactly as it settles.
        alphaTrack.addKeyframe(MAIN_FRAMES[0], MAIN_FRAMES[1], 0.0f, 255.0f, f -> easeInOutCubic(f));
        alphaTrack.addKeyframe(MAIN_FRAMES[2], MAIN_FRAMES[3], 255.0f, 0.0f, f -> easeInOutCubic(f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawNamesAndPicture(canvas);
    }

    public void drawNamesAndPicture(Canvas canvas){
        float offsetY = offsetYTrack.valueAt(currentFrame) * boxRect.height();
        // The offset is the track value times twice the text width. With a width of 300, a value
        // of -1 starts the text at 600 px left of its rest position, which is hidden by the clip.
        float sandersOffsetX = sandersTrack.valueAt(currentFrame) * sandersRect.width() * 2.0f;
        float hrOffsetX = hrTrack.valueAt(currentFrame) * hrRect.width() * 2.0f;

        // The picture's center sits half a box height in from the box's left edge, and the text
        // clip begins at the same x.
        float centerX = boxRect.left + boxRect.height() / 2;
        float centerY = center.y;
        float width = 500f;
        float height = 500f;
        // The 500 px square is scaled so that it ends up 1.5 box heights wide. For example, a box
        // 200 tall gives a scale of 0.6, which draws a 300 px square.
        float scale = boxRect.height()/height * 1.5f;
        picRect.set(centerX-width/2.0f, centerY-height/2.0f, centerX+width/2.0f, centerY+height/2.0f);

        canvas.save();
        // Anything left of centerX is hidden, so the sliding lines appear to emerge from behind
        // the picture.
        canvas.clipRect(centerX, fitArea.top, fitArea.right, fitArea.bottom);
        // Each line is drawn only inside its own track's frame span, from its first keyframe to
        // its last.
        if(LEFT_FRAMES[0] <= currentFrame && currentFrame <= LEFT_FRAMES[3]){
            drawItemLines(canvas, textStyles[0], '\n', sandersRect.left + sandersOffsetX, sandersRect.centerY(), 15.0f);
        }
        if(RIGHT_FRAMES[0] <= currentFrame && currentFrame <= RIGHT_FRAMES[3]){
            drawItemLines(canvas, textStyles[1], '\n', hrRect.left + hrOffsetX, hrRect.centerY(), 15.0f);
        }
        canvas.restore();

        if(!hasPic(0)){
            return;
        }

        canvas.save();
        // Shifts the picture down by the current offset, and 25 px higher than the layout center
        // at rest.
        canvas.translate(0, offsetY-25f);
        picPaint.setAlpha((int) alphaTrack.valueAt(currentFrame));
        canvas.scale(scale, scale, centerX, centerY);
        canvas.drawBitmap(picBitmaps[0], picRects[0], picRect, picPaint);
        canvas.restore();
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        boxWidth = getWidth();
        boxHeight = getHeight();

        Paint paint = new Paint();
        paint.set(textStyles[2].fillPaint);
        mrWidth = maxLineWidth(splitLines(textStyles[2].text, '\n'), paint);
        mrHeight = measureMultiLine(textStyles[2].text, '\n', 15.0f, paint, true);
        paint.set(textStyles[0].fillPaint);
        sandersWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), paint);
        sandersHeight = measureMultiLine(textStyles[0].text, '\n', 15.0f, paint, true);
        paint.set(textStyles[1].fillPaint);
        hrWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), paint);
        hrHeight = measureMultiLine(textStyles[1].text, '\n', 15.0f, paint, true);

        // Despite the names, headTextWidth is the box's vertical size (MR height + 60) and
        // headTextHeight is its horizontal size (MR width + 15).
        float headTextWidth = mrHeight+60.0f;
        float headTextHeight = mrWidth+15.0f;
        float valueTextWidth = sandersHeight + hrHeight+15.0f;
        // The right column is as wide as the wider of the two lines. Its height is both line
        // heights plus a 15 px gap.
        float valueTextHeight = Math.max(sandersWidth, hrWidth);

        float width = headTextHeight + valueTextHeight;
        float height = Math.max(headTextWidth, valueTextWidth);
        float offsetW = 0.0f;
        float left = center.x - (width + offsetW) / 2;
        float top = center.y - headTextWidth / 2.0f;
        // The box starts at the layout's left edge and is centered vertically on center.y.
        boxRect.set(left, top, left + headTextHeight, center.y + headTextWidth / 2.0f);

        float startX = boxRect.left + 7.5f;
        float startY = boxRect.top + 30.0f;
        mrRect.set(startX, startY, startX + mrWidth, startY + mrHeight);

        startX = boxRect.right + 0.0f;
        // The two lines are stacked with a 15 px gap, and the pair is centered on center.y
        // directly right of the box.
        startY = center.y - (sandersHeight+hrHeight+15.0f) / 2.0f;
        sandersRect.set(startX, startY, startX + sandersWidth, startY + sandersHeight);

        startX = boxRect.right + 0.0f;
        startY = sandersRect.bottom + 15.0f;
        hrRect.set(startX, startY, startX + hrWidth, startY + hrHeight);

        left = center.x - (width + offsetW) / 2;
        top = center.y - height / 2;
        float right = center.x + (width + offsetW) / 2;
        float bottom = center.y + height / 2;
        fitArea.set(left-(right-left)*0.05f, top-(bottom-top)*0.05f,
                right+(right-left)*0.05f, bottom+(bottom-top)*0.05f);
    }

    @Override
    public int getStillFrame() {
        // Frame 132 is when both sliding lines have just reached rest.
        return 132;
    }

    @Override
    public int getTotalFrame() {
        // Frame 233 is the end of the last MAIN keyframe.
        return 233;
    }

    @Override
    public RectF getFitRect() {
        return fitArea;
    }

    public void init(){
        // Keyframes and styles are set up first, then the bitmaps are loaded. This runs from both
        // constructors, before any layout.
        initKeyframes();
        initStyles();
        loadPicBitmaps();
    }

    @Override
    protected float getAnimateMaxWidth(){
        return fitArea.width();
    }

    @Override
    protected float getAnimateMaxHeight(){
        return super.getAnimateMaxHeight();
    }
}
