/*
 * Stacks three image strips above the title text. The strips fade in bottom first, 5 frames apart,
 * and fade out again over frames 80 to 95. The title fades in over frames 0 to 60 with a bouncing
 * curve and fades out over frames 61 to 120. refreshTextStyles sizes a box that holds the strips
 * at the top and the text at the bottom.
 */
package prilaren.com.pack.animtext.pack4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTSwipeUp3TextView extends AnimateTextView {
    private static final int[] fadeFrames = {0, 60, 61, 120};

    public HTSwipeUp3TextView(Context context) {
        super(context);
        init();
    }

    public HTSwipeUp3TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private KeyframeTrack stripeAlphaCurve = new KeyframeTrack();
    private KeyframeTrack textAlphaCurve = new KeyframeTrack();

    private float textWidth;
    private float textHeight;
    private float fitWidth;
    private float fitHeight;
    private RectF stripRect = new RectF();

    private void init() {
        initStyles();
        setupCurves();
        loadPicBitmaps();
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.TRANSPARENT),
        };
        textStyles = new TextStyle[]{
                new TextStyle(100),
        };
        textStyles[0].text = "SWIPE UP";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
    }

    private void setupCurves() {
        // Fade-in runs from frame 15 to 30 and fade-out from 80 to 95, each shifted later by the
        // strip's delay in drawStrips.
        stripeAlphaCurve.addKeyframe(15, 30, 0, 255, this::easeInCubic);
        stripeAlphaCurve.addKeyframe(80, 95, 255, 0, this::easeOutCubic);
        textAlphaCurve.addKeyframe(fadeFrames[0], fadeFrames[1], 0, 255, this::bounceOut);
        textAlphaCurve.addKeyframe(fadeFrames[2], fadeFrames[3], 255, 0, this::bounceIn);
    }

    // rises to 1 at 0.4, then two shrinking bounces touching 1 again at 0.8 and 1
    @Override
    protected float bounceOut(float x) {
        if (x < 0.4f) {
            // In this branch 6.25 x squared reaches 1 at x = 0.4; after it the curve dips to 0.4
            // at x = 0.6 and to 0.8 at x = 0.9.
            return 100f * x * x / 16f;
        }
        double curve;
        double base;
        if (x < 0.8f) {
            curve = Math.pow(x - 0.6f, 2) * 15;
            base = 0.4f;
        } else {
            curve = Math.pow(x - 0.9f, 2) * 20;
            base = 0.8f;
        }
        return (float) (curve + base);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        textWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), textStyles[0].fillPaint);
        textHeight = measureMultiLine(textStyles[0].text, '\n',
                33.333332f, textStyles[0].fillPaint, true);
        fitWidth = Math.max(textWidth, 58 * 2);
        // The strips end 248 below the top, at offsets 0, 67 and 134 plus 114, so 50 is left
        // between the strips and the text.
        fitHeight = textHeight + 62 * 4 + 12.5f * 4;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return fitWidth * 2;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return fitHeight * 2;
    }

    @Override
    protected RectF getFitRect() {
        return new RectF(
                center.x - fitWidth / 2,
                center.y - fitHeight / 2,
                center.x + fitWidth / 2,
                center.y + fitHeight / 2
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrips(canvas);
        drawTitle(canvas);
    }

    private void drawStrips(Canvas canvas) {
        canvas.save();
        float rectY = center.y - fitHeight / 2;
        // Each strip is 116 wide and 114 tall and is moved down 67 per step, so the strips overlap
        // by 47.
        stripRect.set(center.x - 58, rectY, center.x + 58, rectY + 114);
        for (int i = 0; i < 3; i++) {
            // The delay is 10 frames for the top strip and 0 for the bottom one, so the bottom
            // strip fades in first at frame 15 and the top one at 25.
            shapeStyles[0].setAlpha((int) stripeAlphaCurve.valueAt(currentFrame - (2 - i) * 5));
            drawPicRect(canvas, 0, stripRect, 0);
            stripRect.offset(0, 67);
        }
        shapeStyles[0].setAlpha(255);
        canvas.restore();
    }

    private void drawTitle(Canvas canvas) {
        canvas.save();
        textStyles[0].setAlpha((int) textAlphaCurve.valueAt(currentFrame));
        drawItemLines(canvas, textStyles[0], '\n', center.x,
                center.y + fitHeight / 2 - textHeight / 2, 33.333332f);
        textStyles[0].setAlpha(255);
        canvas.restore();
    }

    @Override
    public int getStillFrame() {
        return 60;
    }

    @Override
    public int getTotalFrame() {
        return 120;
    }
}
