/*
 * Draws a white caption centered on the view with seven star pictures around it, each pulsing in
 * and out on a repeating 90-frame cycle. refreshTextStyles measures the caption, then lays out the
 * stars from the view center and the text height. The reported maximum size is then derived from
 * that layout. onDraw paints the caption first and the stars over it, using currentFrame to read
 * each star's rotation, scale and alpha from three tracks built once in init.
 */
package prilaren.com.pack.animtext.pack11;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.keyframe.KeyframeTrack;

public class HTStarTextView extends AnimateTextView {

    /**
     * Keyframe boundaries for the three tracks; SCALE_KEYS[2] is also the wrap period in
     * drawStars, so all three arrays must keep the same last value.
     */
    private static final int[] ROTATE_KEYS = new int[]{0, 45, 90};
    private static final int[] SCALE_KEYS = new int[]{0, 45, 90};
    private static final int[] ALPHA_KEYS = new int[]{0, 45, 90};

    private float textWidth;
    private float textHeight;

    private float maxWidth;
    private float maxHeight;

    KeyframeTrack rotationAnim = new KeyframeTrack();
    KeyframeTrack scaleAnim = new KeyframeTrack();
    KeyframeTrack alphaAnim = new KeyframeTrack();

    /**
     * Rebuilt by layoutStars on each style refresh; refreshTextStyles reads entries 0 and 3, so at
     * least four stars must be laid out.
     */
    private List<Star> stars = new ArrayList<>();
    private RectF rect = new RectF();
    private Paint paint;

    public HTStarTextView(Context context) {
        super(context);
        init();
    }

    public HTStarTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Natural picture width per star kind, paired with starHeight so drawStars can fit the picture
     * into a star's box without distortion; only kinds 1 to 3 are laid out.
     */
    private float starWidth(int kind) {
        switch (kind) {
            case 1:
                return 62.0f;
            case 2:
                return 82.0f;
            case 3:
                return 76.0f;
            default:
                return -1f;
        }
    }

    private void drawStars(Canvas canvas) {
        canvas.save();
        for (int j = 0; j < stars.size(); j++) {
            // A save per star keeps its rotate and scale from piling onto the next star.
            canvas.save();
            Star star = stars.get(j);
            final float actualW = starWidth(star.kind);
            final float actualH = starHeight(star.kind);

            float scaleW = star.width * 1f / actualW;
            float scaleH = star.height * 1f / actualH;

            // The smaller ratio keeps the aspect and fits the box: kind 3 in a 42x37 box gives
            // 42/76 ≈ 0.55 and 37/74 = 0.5, so the picture is drawn 38x37 around the star's
            // center.
            float fitScale = Math.min(scaleW, scaleH);
            float cx = star.x;
            float cy = star.y;

            rect.set(cx - actualW * fitScale / 2f, cy - actualH * fitScale / 2f, cx + actualW * fitScale / 2f, cy + actualH * fitScale / 2f);
            // each star runs the same cycle, shifted by 15 frames per star
            float alpha = alphaAnim.valueAt((int) ((currentFrame + 15f * j) % SCALE_KEYS[2]));
            // Star 6 is shifted by 90 frames, which the modulo folds back onto star 0's phase.
            float angle = rotationAnim.valueAt((int) ((currentFrame + 15f * j) % SCALE_KEYS[2]));
            float scale = scaleAnim.valueAt((int) ((currentFrame + 15f * j) % SCALE_KEYS[2]));
            // Alpha peaks at frame 45 of the cycle, together with the 1.5 scale; it is reset
            // afterwards because every star shares this paint.
            paint.setAlpha((int) (alpha * 255));
            canvas.rotate(angle, cx, cy);
            canvas.scale(scale, scale, cx, cy);
            // Kinds 1 to 3 map to picture slots 0 to 2.
            drawPicRectWith(canvas, star.kind - 1, rect, paint);
            paint.setAlpha(255);
            canvas.restore();
        }
        canvas.restore();
    }

    private float starHeight(int shape) {
        switch (shape) {
            case 1:
                return 66.0f;
            case 2:
                return 79.0f;
            case 3:
                return 74.0f;
            default:
                return -1f;
        }
    }

    private void drawText(Canvas canvas) {
        canvas.save();
        float writeX = center.x;
        float writeY = center.y;

        // The 16 here is the same line gap refreshTextStyles uses to measure textHeight, which the
        // star layout depends on.
        drawItemLines(canvas, textStyles[0], '\n', writeX, writeY, 16);

        canvas.restore();
    }

    private void init() {
        initText();

        loadPicBitmaps();
        initAnims();
    }

    private void initAnims() {
        // Every track spans frames 0 to 90, the period of the modulo in drawStars, so the
        // cycle repeats without a gap.
        rotationAnim.addKeyframe(ROTATE_KEYS[0], ROTATE_KEYS[1], -25f, 0f);
        rotationAnim.addKeyframe(ROTATE_KEYS[1], ROTATE_KEYS[2], 0f, 25f);

        scaleAnim.addKeyframe(SCALE_KEYS[0], SCALE_KEYS[1], 0f, 1.5f);
        scaleAnim.addKeyframe(SCALE_KEYS[1], SCALE_KEYS[2], 1.5f, 0f);

        alphaAnim.addKeyframe(ALPHA_KEYS[0], ALPHA_KEYS[1], 0f, 1f);
        alphaAnim.addKeyframe(ALPHA_KEYS[1], ALPHA_KEYS[2], 1f, 0f);
    }

    private void initText() {
        textStyles = new TextStyle[1];
        textStyles[0] = new TextStyle(48f);
        textStyles[0].text = "YOU ARE THE ONLY ONE I LOVE.";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.parseColor("#FFFFFF"));

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        textWidth = measureItemWidth(textStyles[0]);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 16, textStyles[0].fillPaint, true);

        layoutStars();

        // Star 0 sits at center.x - 424 and star 3 at center.x + 402, a span of 826, so maxWidth
        // is max(textWidth, 826) + 100.
        maxWidth = Math.max(textWidth, stars.get(3).x - stars.get(0).x) + 100f;
        maxHeight = textHeight + 420f;
    }

    private void layoutStars() {
        if (stars == null) {
            stars = new ArrayList<>();
        } else {
            stars.clear();
        }
        // Stars 0 to 3 sit above the caption's top edge and stars 4 to 6 below its bottom edge, so
        // taller text pushes the two groups apart.
        stars.add(new Star(center.x - 704 + 280, center.y - textHeight / 2f - 114 - 37 / 2f, 42f, 37, 3));
        stars.add(new Star(center.x - 704 + 178 + 31 + 280, center.y - textHeight / 2f - 90 - 66 / 2f, 62f, 66f, 1));
        stars.add(new Star(center.x - 704 + 67 + 11 + 280, center.y - textHeight / 2f - 30 - 23 / 2, 22f, 23f, 1));
        stars.add(new Star(center.x + 766 - 364, center.y - textHeight / 2f - 42, 41f, 39, 1));
        stars.add(new Star(center.x - 601 + 280 - 20, center.y + textHeight / 2f + 104 + 20, 41f, 39, 1));
        stars.add(new Star(center.x + 26 + 38, center.y + textHeight / 2f + 49 + 74 / 2f, 76, 74, 3));
        stars.add(new Star(center.x + 546 - 41 - 168, center.y + textHeight / 2f + 122 + 40, 82, 79, 2));
    }

    @Override
    protected float getAnimateMaxHeight() {
        return maxHeight;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return maxWidth;
    }


    @Override
    public int getStillFrame() {
        return 240;
    }

    @Override
    public int getTotalFrame() {
        return 242;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawText(canvas);
        drawStars(canvas);
    }

    /**
     * Center, box size and picture kind of one star; the box bounds the fitted picture before the
     * animated scale is applied.
     */
    private static class Star {
        public float x, y;
        public float width, height;
        public int kind;

        public Star(float x, float y, float width, float height, int kind) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.kind = kind;
        }
    }
}
