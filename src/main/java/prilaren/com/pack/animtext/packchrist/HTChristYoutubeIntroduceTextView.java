/*
 * Animates a bar-style intro: three rounded bars sweep out to the right in staggered order, a logo
 * bitmap scales up and turns over the bars' left end, and one line of grey text is revealed by the
 * front bar. buildTracks fills five keyframe tracks, each with an eased entry segment and a later
 * exit segment, with easeInOutCubic as the progress mapper; the draw methods sample them at
 * currentFrame. refreshTextStyles measures the text and sets barRect, logoRect, textBounds and
 * fitRect, which both draw methods read. The animation runs 310 frames.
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

public class HTChristYoutubeIntroduceTextView extends AnimateTextView {
    // 帧常量
    private static final int[] LOGO_FRAMES = {0, 60, 250, 310};
    /**
     * Used as the logo's scale factor: eased from 0 to 1 over frames 0–60, held, then back to 0
     * over frames 250–310.
     */
    private static final float[] LOGO_ALPHAS = {0f, 1f, 1f, 0f};

    private static final int[] URL_FRAMES = {0, 60, 250, 310};
    /**
     * Used as the logo's rotation in degrees on the same frames, turning from -77 to 0 and back to
     * -77.
     */
    private static final float[] URL_OFFSETS = {-77f, 0f, 0f, -77f};

    /**
     * Frame windows for the bars' sweep in and sweep out: A drives the front bar and the text
     * clip, B the middle bar, C the back bar. C starts earliest and ends last, so the bars enter
     * back to front and leave front to back.
     */
    private static final int[] ROW_FRAMES_A = {55, 151, 152, 248};
    private static final int[] ROW_FRAMES_B = {50, 146, 164, 260};
    private static final int[] ROW_FRAMES_C = {43, 139, 171, 267};
    /**
     * Fractions of the bar width, shared by all three bar tracks.
     */
    private static final float[] FADE_ALPHAS = {0f, 1f, 1f, 0f};

    private RectF fitRect = new RectF();

    private int measuredWidth = 0;
    private int measuredHeight = 0;
    private RectF textBounds = new RectF();//用来存储文字的边界
    private float textHeight = 0;
    private float textWidth = 0;
    private RectF barRect = new RectF();
    private RectF logoRect = new RectF();

    // KeyframeTrack
    protected KeyframeTrack scaleTrack = new KeyframeTrack();
    protected KeyframeTrack rotateTrack = new KeyframeTrack();
    /**
     * clipTrack drives the front bar and the text reveal, fadeTrack the middle bar, barTrack the
     * back bar.
     */
    protected KeyframeTrack clipTrack = new KeyframeTrack();
    protected KeyframeTrack fadeTrack = new KeyframeTrack();
    protected KeyframeTrack barTrack = new KeyframeTrack();

    public HTChristYoutubeIntroduceTextView(Context context) {
        super(context);
        init();
    }
    public HTChristYoutubeIntroduceTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    private void initStyles() {

        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#FFFFFF")),
                new ShapeStyle(Color.parseColor("#F62530")),
                new ShapeStyle(Color.parseColor("#B31D25"))
        };

        textStyles = new TextStyle[]{
                new TextStyle(100f),
        };

        textStyles[0].fillPaint.setColor(Color.parseColor("#838383"));
        textStyles[0].setTextAlign(Paint.Align.LEFT);
        textStyles[0].text = "youtube.com/";

    }

    private void buildTracks() {
        scaleTrack.addKeyframe(LOGO_FRAMES[0], LOGO_FRAMES[1], LOGO_ALPHAS[0], LOGO_ALPHAS[1], this::easeInOutCubic);
        scaleTrack.addKeyframe(LOGO_FRAMES[2], LOGO_FRAMES[3], LOGO_ALPHAS[2], LOGO_ALPHAS[3], this::easeInOutCubic);

        rotateTrack.addKeyframe(URL_FRAMES[0], URL_FRAMES[1], URL_OFFSETS[0], URL_OFFSETS[1], this::easeInOutCubic);
        rotateTrack.addKeyframe(URL_FRAMES[2], URL_FRAMES[3], URL_OFFSETS[2], URL_OFFSETS[3], this::easeInOutCubic);

        clipTrack.addKeyframe(ROW_FRAMES_A[0], ROW_FRAMES_A[1], FADE_ALPHAS[0], FADE_ALPHAS[1], this::easeInOutCubic);
        clipTrack.addKeyframe(ROW_FRAMES_A[2], ROW_FRAMES_A[3], FADE_ALPHAS[2], FADE_ALPHAS[3], this::easeInOutCubic);

        fadeTrack.addKeyframe(ROW_FRAMES_B[0], ROW_FRAMES_B[1], FADE_ALPHAS[0], FADE_ALPHAS[1], this::easeInOutCubic);
        fadeTrack.addKeyframe(ROW_FRAMES_B[2], ROW_FRAMES_B[3], FADE_ALPHAS[2], FADE_ALPHAS[3], this::easeInOutCubic);

        barTrack.addKeyframe(ROW_FRAMES_C[0], ROW_FRAMES_C[1], FADE_ALPHAS[0], FADE_ALPHAS[1], this::easeInOutCubic);
        barTrack.addKeyframe(ROW_FRAMES_C[2], ROW_FRAMES_C[3], FADE_ALPHAS[2], FADE_ALPHAS[3], this::easeInOutCubic);
    }

    @Override
    public RectF getFitRect() {
        return fitRect;
    }

    /**
     * 获取静止帧
     */
    @Override
    public int getStillFrame() {
        // At frame 151 the front bar has just reached full width and hides the other two, and the
        // logo is at full scale with no rotation.
        return 151;
    }

    /**
     * 获取总共帧
     */
    @Override
    public int getTotalFrame() {
        return 310;
    }

    public void drawBarsAndLogo(Canvas canvas) {

        // Without bitmap 0 nothing is drawn here, bars included; the text in drawText is not gated
        // by this check.
        if (!hasPic(0)) {
            return;
        }
        float scale = scaleTrack.valueAt(currentFrame);
        float rotation = rotateTrack.valueAt(currentFrame);
        float clipRatio = clipTrack.valueAt(currentFrame);
        float fadeRatio = fadeTrack.valueAt(currentFrame);
        float barRatio = barTrack.valueAt(currentFrame);

        // Bars are painted back to front, and a bar is skipped once the bar in front of it is at
        // full width and covers it. At frame 151 all three ratios are 1, so only the front bar is
        // drawn, at full width.
        if (fadeRatio < 1f && barRatio > 0f) {
            float elapsedWidth = barRect.width() * barRatio;
            drawRoundRectStyled(canvas, barRect.left, barRect.top, barRect.left + elapsedWidth, barRect.bottom, 45f, 45f, 2);
        }

        if (clipRatio < 1f && fadeRatio > 0f) {
            float elapsedWidth = barRect.width() * fadeRatio;
            drawRoundRectStyled(canvas, barRect.left, barRect.top, barRect.left + elapsedWidth, barRect.bottom, 45f, 45f, 1);
        }

        if (clipRatio > 0f) {
            float elapsedWidth = barRect.width() * clipRatio;
            drawRoundRectStyled(canvas, barRect.left, barRect.top, barRect.left + elapsedWidth, barRect.bottom, 45f, 45f, 0);
        }

        canvas.save();
        // Scale and rotation both pivot on the logo centre, which sits on the bar's left edge, so
        // the logo grows and turns in place.
        canvas.scale(scale, scale, logoRect.centerX(), logoRect.centerY());
        canvas.rotate(rotation, logoRect.centerX(), logoRect.centerY());
        drawPicRect(canvas, 0, logoRect, 0);
        canvas.restore();
    }

    public void drawText(Canvas canvas) {
        float clipRatio = clipTrack.valueAt(currentFrame);
        // The front bar reveals the text: the clip edge trails the bar's growing right end by 100
        // px, and nothing is drawn until that edge passes the text's left side.
        float clipRight = barRect.left + barRect.width() * clipRatio - 100f;

        if (clipRight > textBounds.left) {
            canvas.save();
            canvas.clipRect(barRect.left, barRect.top, clipRight, barRect.bottom);

            float startX = textBounds.left;
            float centerY = textBounds.centerY();

            // Lines are split on '\n' and spaced 20 px, the same values used for measuring in
            // refreshTextStyles.
            drawItemLines(canvas, textStyles[0], '\n', startX, centerY, 20f);

            canvas.restore();
        }
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        measuredWidth = getWidth();
        measuredHeight = getHeight();

        // The fill paint is copied for measuring, so the style's own paint stays unchanged.
        Paint paint = new Paint();
        paint.set(textStyles[0].fillPaint);

        String[] lines = splitLines(textStyles[0].text, '\n');
        textWidth = maxLineWidth(lines, paint);
        textHeight = measureMultiLine(textStyles[0].text, '\n', 20f, paint, true);

//----------------- logo

        float logoWidth = textHeight + 80f * 2;
        float logoHeight = logoWidth;

        // 条的左端被 logo 遮住一半
        float barWidth = textWidth + 400f + logoWidth / 2;
        float barHeight = logoWidth;

        // Example: text 600 wide and 100 high gives a logo of 260, a bar of 1130 (600 + 400 + 130)
        // and a block of 1260. blockLeft is then center.x - 630, and the bar starts 130 to the
        // right of it, right under the logo's centre.
        float blockWidth = barWidth + logoWidth / 2;

        float blockLeft = center.x - blockWidth / 2;

        float barLeft = blockLeft + logoWidth / 2;
        float barRight = barLeft + barWidth;
        float barTop = center.y - barHeight / 2;
        float barBottom = center.y + barHeight / 2;

        barRect.set(barLeft, barTop, barRight, barBottom);

        float logoLeft = blockLeft;
        float logoRight = logoLeft + logoWidth;
        float logoTop = barTop;
        float logoBottom = barBottom;

        logoRect.set(logoLeft, logoTop, logoRight, logoBottom);

        // The logo box is then tripled around the same centre (260 becomes 780 in the example) and
        // lifted 80 px, so the drawn picture is far taller than the bar.
        float logoSize = logoRect.width() *3f;
        float scaledLogoHeight = logoRect.height() * 3f;
        logoRect.set(logoRect.centerX() - logoSize / 2, logoRect.centerY() - scaledLogoHeight / 2,
                logoRect.centerX() + logoSize / 2, logoRect.centerY() + scaledLogoHeight / 2);

        logoRect.offset(0f, -80f);

//----------------- text
        float textLeft = barRect.right - 200f - textWidth;
        // The text ends 200 px inside the bar's right end and is vertically centred on the bar.
        float textRight = barRect.right - 200f;
        float textTop = center.y - textHeight / 2;
        float textBottom = center.y + textHeight / 2;

        textBounds.set(textLeft, textTop, textRight, textBottom);

        // The fit area runs from the enlarged logo's left edge to the bar's right end and is
        // padded by 5% of its size on each side. Its left edge is then moved 200 px inward;
        // getAnimateMaxWidth reports its width.
        float fitLeft = logoRect.left;
        float fitTop = barRect.top;
        float fitRight = barRect.right;
        float fitBottom = barRect.bottom;
        float margin = 0.05f;
        fitRect.set(fitLeft - (fitRight - fitLeft) * margin + 200f,
                fitTop - (fitBottom - fitTop) * margin,
                fitRight + (fitRight - fitLeft) * margin,
                fitBottom + (fitBottom - fitTop) * margin);
    }

    public void init() {
        buildTracks();
        initStyles();
        loadPicBitmaps();
    }

    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    @Override
    protected float getAnimateMaxWidth() {
        return fitRect.width();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBarsAndLogo(canvas);
        drawText(canvas);
    }
}
