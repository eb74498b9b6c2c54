/*
 * Animates a three-line title over a picture: picture 0 is cut into three horizontal pieces and
 * stretched behind a large first line, two rounded blocks carry the second and third lines, and
 * five bars and two circles slide in and out around them. refreshTextStyles measures the text and
 * fixes the rest positions of all these elements. Each onDraw rebuilds the piece rectangles for
 * the current frame, then paints the layers from back to front. Every moving value comes from a
 * KeyframeTrack that initAnimators builds once and that is sampled at currentFrame. The first line
 * is masked to the pieces' shape offscreen, and the second and third lines are clipped to block
 * rectangles that the block draws set earlier in the same frame.
 */
package prilaren.com.pack.animtext.pack2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.texteditassist.util.BitmapUtil;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTShopNow2TextView extends AnimateTextView {
    public HTShopNow2TextView(Context context) {
        super(context);
        this.init();
    }

    public HTShopNow2TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }
    
    /**
     * Timeline of the picture group. It slides in over frames 36–82 and fades in over 46–54. The
     * masked text starts at 54. It slides out over 120–180 and fades out over 154–163.
     */
    private final int[] frameStops = new int[]{36, 46, 54, 82, 120, 154, 163, 180};
    /**
     * Split points of picture 0 as fractions of its width. Index 1 is never read. For a 1000 px
     * wide picture the source pieces are 0–227, 227–830 and 830–1000.
     */
    private final float[] widthRatios = new float[]{0.22779043f, 0.60136676f, 0.17084283f};

    /**
     * Block 1 enters over frames 58–102 and leaves over 132–182.
     */
    private final int[] slideFrames = new int[]{58, 102, 132, 182};
    /**
     * Block 2 enters over frames 50–110 and leaves over 130–189.
     */
    private final int[] scaleFrames = new int[]{50, 110, 130, 189};
    private final int[] lineFrames = new int[]{0, 24, 48, 120, 144, 168};
    /**
     * Per-bar delay added to every lineFrames entry. Bar 0 (delay 30) slides in over frames 30–78
     * and out over 150–198.
     */
    private final int[] lineOffsets = new int[]{30, 10, 38, 22, 10};
    /**
     * Circle timeline. They slide in over 52–98, fade in over 54–56, slide out from 127, and fade
     * out over 157–159. Circle 6 runs its exit eight frames later.
     */
    private final int[] fadeFrames = new int[]{52, 54, 56, 98, 127, 157, 159, 166};

    
    /**
     * Entries 0–4 are bar widths at scale 1. Entries 5 and 6 are circle diameters.
     */
    private final float[] elementWidths = new float[]{142.0f, 116.0f, 218.0f, 218.0f, 116.0f, 64.0f, 118.0f};
    /**
     * Peak width scale each bar overshoots to on the way in and on the way out.
     */
    private final float[] lineAmplitudes = new float[]{7.5f, 4.5f, 1.56f, 1.73f, 6.09f};
    /**
     * Horizontal offsets from each element's rest position at the start of its entry.
     * stripEndOffsets holds the offsets at the end of its exit.
     */
    private final float[] stripStartOffsets = new float[]{-1959.0f, -1047.0f, -1047.0f, -1047.0f, -1702.0f, -350.0f, -350.0f};
    private final float[] stripEndOffsets = new float[]{865.0f, 1297.0f, 1113.0f, 1417.0f, 1066.0f, 1834.0f, 1834.0f};
    
    /**
     * Glow text timeline. It slides over 44–104 and 135–194 and fades over 62–68 and 179–184.
     */
    private final int[] glowFrames = new int[]{44, 62, 68, 104, 135, 179, 184, 194};
    /**
     * Third-line timeline. It slides over 74–116 and 117–159 and fades over 86–88 and 149–152.
     */
    private final int[] fadeOutFrames = new int[]{74, 86, 88, 116, 117, 149, 152, 159};
    private float contentWidth;
    private float contentHeight;
    private float line0Width;
    private float line0Height;
    private float line1Width;
    private float line1Height;
    private float line2Width;
    private float line2Height;
    private float block1Width;
    private float block1Height;
    private float block2Width;
    private float block2Height;
    /**
     * Centre of block 1, despite the names. drawBlockOne grows the block symmetrically around this
     * point.
     */
    private float block1Left;
    private float block1Top;
    private float block2CenterX;
    private float block2CenterY;
    private final KeyframeTrack[] stripScaleAnims = new KeyframeTrack[]{new KeyframeTrack(), new KeyframeTrack(), new KeyframeTrack(), new KeyframeTrack(), new KeyframeTrack()};
    private final KeyframeTrack[] stripOffsetAnims = new KeyframeTrack[]{new KeyframeTrack(), new KeyframeTrack(), new KeyframeTrack(), new KeyframeTrack(), new KeyframeTrack(), new KeyframeTrack(), new KeyframeTrack()};
    private final KeyframeTrack stripAlphaAnim = new KeyframeTrack();
    private final KeyframeTrack rectScaleAnim = new KeyframeTrack();
    private final KeyframeTrack textSlideAnim = new KeyframeTrack();
    private final KeyframeTrack rectAlphaAnim = new KeyframeTrack();
    private final KeyframeTrack block1ScaleAnim = new KeyframeTrack();
    private final KeyframeTrack block1SlideAnim = new KeyframeTrack();
    private final KeyframeTrack block2ScaleAnim = new KeyframeTrack();
    private final KeyframeTrack block2SlideAnim = new KeyframeTrack();
    private final KeyframeTrack glowSlideAnim = new KeyframeTrack();
    private final KeyframeTrack glowAlphaAnim = new KeyframeTrack();
    private final KeyframeTrack fadeSlideAnim = new KeyframeTrack();
    private final KeyframeTrack line2AlphaAnim = new KeyframeTrack();
    private final BezierEasing easeInOut = new BezierEasing(0.45f, 0.0f, 0.25f, 1.0f, false);
    private Paint xferPaint;
    private PorterDuffXfermode xferMode;
    private ColorFilter tintFilter;
    private Bitmap shapeBitmap;
    private Bitmap textBitmap;
    private Canvas shapeCanvas;
    private Canvas textCanvas;
    private Rect piece0Src;
    private RectF piece0Dst;
    private Rect piece1Src;
    private RectF piece1Dst;
    private Rect piece2Src;
    private RectF piece2Dst;
    private RectF block1Rect;
    private RectF block2Rect;
    /**
     * Rest centres of bars 0–4 and circles 5–6, recomputed in refreshTextStyles.
     */
    private final float[] stripX = new float[7];
    private final float[] stripY = new float[7];

    /**
     * Mirrors the shared curve, so the start of the motion behaves like the end of easeInOut. If
     * easeInOut gives a at 0.25, this gives 1 − a at 0.75. The seven methods below compute exactly
     * the same thing.
     */
    private float easeOutOffsetI(float t) {
        return 1.0f - this.easeInOut.getValue(1.0f - t);
    }

    private float easeOutScaleA(float t) {
        return 1.0f - this.easeInOut.getValue(1.0f - t);
    }

    private float easeOutSlideA(float t) {
        return 1.0f - this.easeInOut.getValue(1.0f - t);
    }

    private float easeOutScaleB(float t) {
        return 1.0f - this.easeInOut.getValue(1.0f - t);
    }

    private float easeOutSlideB(float t) {
        return 1.0f - this.easeInOut.getValue(1.0f - t);
    }

    private float easeOutGlowSlide(float t) {
        return 1.0f - this.easeInOut.getValue(1.0f - t);
    }

    private float easeOutGlowScale(float t) {
        return 1.0f - this.easeInOut.getValue(1.0f - t);
    }

    private float easeOutFadeSlide(float t) {
        return 1.0f - this.easeInOut.getValue(1.0f - t);
    }

    /**
     * Bars are centred on their rest x plus the offset track. Only their width follows the scale
     * track. The circles keep a fixed radius and fade through stripAlphaAnim.
     */
    private void drawStrips(Canvas canvas) {
        canvas.save();
        for (int i = 0; i < 5; ++i) {
            int frame = this.currentFrame;
            float cx = this.stripX[i] + this.stripOffsetAnims[i].valueAt(frame);
            float hw = this.elementWidths[i] * this.stripScaleAnims[i].valueAt(frame) / 2.0f;
            // Each bar is 60 tall with corner radius 10. Bars 0–2 use shape style 1 and bars 3–4
            // use style 0.
            this.drawRoundRectStyled(canvas, cx - hw, this.stripY[i] - 30.0f, cx + hw, this.stripY[i] + 30.0f, 10.0f, 10.0f, i < 3 ? 1 : 0);
        }
        for (int i = 5; i < 7; ++i) {
            int frame = this.currentFrame;
            float cx = this.stripX[i] + this.stripOffsetAnims[i].valueAt(frame);
            // Circle 6 samples the alpha eight frames late, which matches the eight-frame delay of
            // its exit in initAnimators. Alpha returns to 255 so later style-0 draws start opaque.
            this.shapeStyles[0].setAlpha((int) this.stripAlphaAnim.valueAt(frame - (i == 6 ? 8 : 0)));
            this.drawCircleStyled(canvas, cx, this.stripY[i], this.elementWidths[i] / 2.0f, 0);
            this.shapeStyles[0].setAlpha(255);
        }
        canvas.restore();
    }

    /**
     * Draws the three tinted pieces with the group's fade, shifted by textSlideAnim.
     * drawMaskedText uses the same shift for its mask.
     */
    private void drawRectGroup(Canvas canvas) {
        canvas.save();
        this.shapeStyles[0].setAlpha((int) this.rectAlphaAnim.valueAt(this.currentFrame));
        canvas.translate(this.textSlideAnim.valueAt(this.currentFrame), 0.0f);
        this.drawPic(canvas, 0, this.piece0Src, this.piece0Dst, 0);
        this.drawPic(canvas, 0, this.piece1Src, this.piece1Dst, 0);
        this.drawPic(canvas, 0, this.piece2Src, this.piece2Dst, 0);
        this.shapeStyles[0].setAlpha(255);
        canvas.restore();
    }

    /**
     * Only the width scales, around block1Left. The height stays fixed. The result stays in
     * block1Rect, which drawSecondLine clips to later in the same onDraw.
     */
    private void drawBlockOne(Canvas canvas) {
        canvas.save();
        float scale = this.block1ScaleAnim.valueAt(this.currentFrame);
        this.block1Rect.set(this.block1Left - this.block1Width * scale / 2.0f, this.block1Top - this.block1Height / 2.0f, this.block1Left + this.block1Width * scale / 2.0f, this.block1Top + this.block1Height / 2.0f);
        this.block1Rect.offset(this.block1SlideAnim.valueAt(this.currentFrame), 0.0f);
        this.drawRoundRectIn(canvas, this.block1Rect, 10.0f, 10.0f, 1);
        canvas.restore();
    }

    /**
     * Same as drawBlockOne, but for block 2. block2Rect is left for drawThirdLine to clip to.
     */
    private void drawBlockTwo(Canvas canvas) {
        canvas.save();
        float scale = this.block2ScaleAnim.valueAt(this.currentFrame);
        this.block2Rect.set(this.block2CenterX - this.block2Width * scale / 2.0f, this.block2CenterY - this.block2Height / 2.0f, this.block2CenterX + this.block2Width * scale / 2.0f, this.block2CenterY + this.block2Height / 2.0f);
        this.block2Rect.offset(this.block2SlideAnim.valueAt(this.currentFrame), 0.0f);
        this.drawRoundRectIn(canvas, this.block2Rect, 10.0f, 10.0f, 1);
        canvas.restore();
    }

    private void init() {
        this.xferMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        this.piece0Src = new Rect();
        this.piece0Dst = new RectF();
        this.piece1Src = new Rect();
        this.piece1Dst = new RectF();
        this.piece2Src = new Rect();
        this.piece2Dst = new RectF();
        this.block1Rect = new RectF();
        this.block2Rect = new RectF();
        // Order matters here. initStyles gives xferPaint the xferMode set above. initColorFilter
        // reads shapeStyles[0], which initStyles creates.
        this.initStyles();
        // The tracks use the frame tables, which are field initialisers and so are already set
        // here.
        this.initAnimators();
        this.loadPicBitmaps();
        this.initColorFilter();
        this.setLayerType(1, null);
    }

    // Draws the main text into an offscreen bitmap and keeps it only where the picture pieces are (DST_IN).
    private void drawMaskedText(Canvas canvas) {
        if (this.currentFrame >= this.frameStops[2] && this.getWidth() > 0 && this.getHeight() > 0 && this.textStyles[0].visible) {
            canvas.save();
            // The offscreen bitmaps match the view size. A resize drops and recreates them.
            if (this.shapeBitmap != null && (this.shapeBitmap.getWidth() != this.getWidth() || this.shapeBitmap.getHeight() != this.getHeight())) {
                this.shapeCanvas = null;
                this.shapeBitmap.recycle();
                this.shapeBitmap = null;
            }
            if (this.shapeBitmap == null || this.shapeCanvas == null) {
                this.shapeBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
                this.shapeCanvas = new Canvas(this.shapeBitmap);
            }
            // Cleared each frame so earlier mask pixels do not add to the new mask.
            this.shapeBitmap.eraseColor(0);
            int alpha = this.shapeStyles[0].getAlpha();
            // The mask is drawn at full alpha. A faded mask would fade the text as well. The old
            // alpha is put back afterwards.
            this.shapeStyles[0].setAlpha(255);
            // Same shift that drawRectGroup applies, so the mask lines up with the visible pieces.
            canvas.translate(this.textSlideAnim.valueAt(this.currentFrame), 0.0f);
            // Copying the view canvas matrix puts the mask into the same device coordinates that
            // the final unscaled bitmap draw expects.
            this.shapeCanvas.setMatrix(canvas.getMatrix());
            this.drawPicWith(this.shapeCanvas, 0, this.piece0Src, this.piece0Dst, this.shapeStyles[0]);
            this.drawPicWith(this.shapeCanvas, 0, this.piece1Src, this.piece1Dst, this.shapeStyles[0]);
            this.drawPicWith(this.shapeCanvas, 0, this.piece2Src, this.piece2Dst, this.shapeStyles[0]);
            this.shapeStyles[0].setAlpha(alpha);
            this.shapeCanvas.setMatrix(null);
            canvas.restore();
            canvas.save();
            if (this.textBitmap != null && (this.textBitmap.getWidth() != this.getWidth() || this.textBitmap.getHeight() != this.getHeight())) {
                this.textCanvas = null;
                this.textBitmap.recycle();
                this.textBitmap = null;
            }
            if (this.textBitmap == null || this.textCanvas == null) {
                this.textBitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
                this.textCanvas = new Canvas(this.textBitmap);
            }
            this.textBitmap.eraseColor(0);
            this.textStyles[0].setAlpha((int) this.glowAlphaAnim.valueAt(this.currentFrame));
            this.textCanvas.setMatrix(canvas.getMatrix());
            // With contentWidth = line0Width + 800, this reduces to center.x + 100 plus the slide,
            // whatever the text width. For example, line0Width 600 gives center.x + 700 − 300 −
            // 300 = center.x + 100. The matrix here no longer holds textSlideAnim, so the text
            // moves on its own track while the mask moves with the pieces.
            float glinesL = this.center.x + this.contentWidth / 2.0f - 300.0f - this.line0Width / 2.0f + this.glowSlideAnim.valueAt(this.currentFrame);
            this.drawItemLines(this.textCanvas, this.textStyles[0], '\n', glinesL, this.center.y, 93.333336f);
            this.textStyles[0].setAlpha(255);
            this.textCanvas.setMatrix(null);
            // DST_IN keeps text pixels only where the mask is opaque.
            this.textCanvas.drawBitmap(this.shapeBitmap, 0.0f, 0.0f, this.xferPaint);
            // Both bitmaps already hold device-space pixels, so they are drawn with an identity
            // matrix. restore then brings back the saved matrix.
            canvas.setMatrix(null);
            canvas.drawBitmap(this.textBitmap, 0.0f, 0.0f, null);
            canvas.restore();
        }
    }

    /**
     * Centre alignment makes the x passed to drawItemLines the horizontal centre of each line.
     */
    private void initStyles() {
        this.shapeStyles = new ShapeStyle[]{new ShapeStyle(Color.parseColor("#4F2465")), new ShapeStyle(Color.parseColor("#ED264B"))};
        this.textStyles = new TextStyle[]{new TextStyle(280.0f), new TextStyle(110.0f), new TextStyle(106.0f)};
        this.textStyles[0].text = "COLOR";
        this.textStyles[0].setTextAlign(Paint.Align.CENTER);
        this.textStyles[0].fillPaint.setColor(-1);
        this.textStyles[1].text = "CHANGE";
        this.textStyles[1].setTextAlign(Paint.Align.CENTER);
        this.textStyles[1].fillPaint.setColor(-1);
        this.textStyles[2].text = "VERY EASY";
        this.textStyles[2].setTextAlign(Paint.Align.CENTER);
        this.textStyles[2].fillPaint.setColor(-1);
        this.xferPaint = new Paint();
        this.xferPaint.setXfermode(this.xferMode);
    }

    /**
     * Needs block1Rect from drawBlockOne in the same frame. The clip hides the text outside the
     * block while it grows and slides. The 36.666668f spacing must match the value
     * refreshTextStyles measures with.
     */
    private void drawSecondLine(Canvas canvas) {
        canvas.save();
        canvas.clipRect(this.block1Rect);
        float lines1X = this.block1Rect.centerX();
        float lines1Y = this.block1Rect.centerY();
        this.drawItemLines(canvas, this.textStyles[1], '\n', lines1X, lines1Y, 36.666668f);
        canvas.restore();
    }

    private void initAnimators() {
        for (int i = 0; i < 5; ++i) {
            // Bar 0 example: scale goes 0 → 7.5 over frames 30–54, then 7.5 → 1 over 54–78. On
            // exit it goes 1 → 7.5 over 150–174, then 7.5 → 0 over 174–198.
            this.stripScaleAnims[i].addKeyframe(this.lineFrames[0] + this.lineOffsets[i], this.lineFrames[1] + this.lineOffsets[i], 0.0f, this.lineAmplitudes[i], this.easeInOut);
            this.stripScaleAnims[i].addKeyframe(this.lineFrames[1] + this.lineOffsets[i], this.lineFrames[2] + this.lineOffsets[i], this.lineAmplitudes[i], 1.0f, this::easeOutFadeSlide);
            this.stripScaleAnims[i].addKeyframe(this.lineFrames[3] + this.lineOffsets[i], this.lineFrames[4] + this.lineOffsets[i], 1.0f, this.lineAmplitudes[i], this.easeInOut);
            this.stripScaleAnims[i].addKeyframe(this.lineFrames[4] + this.lineOffsets[i], this.lineFrames[5] + this.lineOffsets[i], this.lineAmplitudes[i], 0.0f, this::easeOutGlowScale);
            // The offset tracks span the whole entry and the whole exit, both scale phases
            // together.
            this.stripOffsetAnims[i].addKeyframe(this.lineFrames[0] + this.lineOffsets[i], this.lineFrames[2] + this.lineOffsets[i], this.stripStartOffsets[i], 0.0f, this.easeInOut);
            this.stripOffsetAnims[i].addKeyframe(this.lineFrames[3] + this.lineOffsets[i], this.lineFrames[5] + this.lineOffsets[i], 0.0f, this.stripEndOffsets[i], this.easeInOut);
        }
        // Circles share the fadeFrames entry timing. Only their exit is delayed by eight frames
        // for circle 6.
        for (int i = 5; i < 7; ++i) {
            int delta = i == 6 ? 8 : 0;
            this.stripOffsetAnims[i].addKeyframe(this.fadeFrames[0], this.fadeFrames[3], this.stripStartOffsets[i], 0.0f, this.easeInOut);
            this.stripOffsetAnims[i].addKeyframe(this.fadeFrames[4] + delta, this.fadeFrames[7] + delta, 0.0f, this.stripEndOffsets[i], this.easeInOut);
        }
        // Alpha rises over two frames and falls over two frames. drawStrips shifts circle 6's
        // sample time to match.
        this.stripAlphaAnim.addKeyframe(this.fadeFrames[1], this.fadeFrames[2], 0.0f, 255.0f);
        this.stripAlphaAnim.addKeyframe(this.fadeFrames[5], this.fadeFrames[6], 255.0f, 0.0f);
        // Starts below zero. updateRects keeps piece 0 at least half width, so the left piece is
        // visible before the others open.
        this.rectScaleAnim.addKeyframe(this.frameStops[0], this.frameStops[3], -0.2f, 1.0f, this.easeInOut);
        this.rectScaleAnim.addKeyframe(this.frameStops[4], this.frameStops[7], 1.0f, 0.0f, this.easeInOut);
        this.textSlideAnim.addKeyframe(this.frameStops[0], this.frameStops[3], -977.0f, 0.0f, this.easeInOut);
        this.textSlideAnim.addKeyframe(this.frameStops[4], this.frameStops[7], 0.0f, 2144.0f, this.easeInOut);
        this.rectAlphaAnim.addKeyframe(this.frameStops[1], this.frameStops[2], 0.0f, 255.0f, this.easeInOut);
        this.rectAlphaAnim.addKeyframe(this.frameStops[5], this.frameStops[6], 255.0f, 0.0f, this.easeInOut);
        // Block 1 grows from zero width while sliding in from −1548. It shrinks again while
        // sliding out to +992.
        this.block1ScaleAnim.addKeyframe(this.slideFrames[0], this.slideFrames[1], 0.0f, 1.0f, this.easeInOut);
        this.block1ScaleAnim.addKeyframe(this.slideFrames[2], this.slideFrames[3], 1.0f, 0.0f, this::easeOutGlowSlide);
        this.block1SlideAnim.addKeyframe(this.slideFrames[0], this.slideFrames[1], -1548.0f, 0.0f, this.easeInOut);
        this.block1SlideAnim.addKeyframe(this.slideFrames[2], this.slideFrames[3], 0.0f, 992.0f, this::easeOutSlideB);
        this.block2ScaleAnim.addKeyframe(this.scaleFrames[0], this.scaleFrames[1], 0.0f, 1.0f, this.easeInOut);
        this.block2ScaleAnim.addKeyframe(this.scaleFrames[2], this.scaleFrames[3], 1.0f, 0.0f, this::easeOutScaleB);
        this.block2SlideAnim.addKeyframe(this.scaleFrames[0], this.scaleFrames[1], -1391.0f, 0.0f, this.easeInOut);
        this.block2SlideAnim.addKeyframe(this.scaleFrames[2], this.scaleFrames[3], 0.0f, 1488.0f, this::easeOutSlideA);
        // Glow text travels a symmetric ±1788 around its rest position. glowAlphaAnim fades it
        // only near the ends.
        this.glowSlideAnim.addKeyframe(this.glowFrames[0], this.glowFrames[3], -1788.0f, 0.0f, this.easeInOut);
        this.glowSlideAnim.addKeyframe(this.glowFrames[4], this.glowFrames[7], 0.0f, 1788.0f, this::easeOutScaleA);
        this.glowAlphaAnim.addKeyframe(this.glowFrames[1], this.glowFrames[2], 0.0f, 255.0f);
        this.glowAlphaAnim.addKeyframe(this.glowFrames[5], this.glowFrames[6], 255.0f, 0.0f);
        this.fadeSlideAnim.addKeyframe(this.fadeOutFrames[0], this.fadeOutFrames[3], -892.0f, 0.0f, this.easeInOut);
        this.fadeSlideAnim.addKeyframe(this.fadeOutFrames[4], this.fadeOutFrames[7], 0.0f, 892.0f, this::easeOutOffsetI);
        this.line2AlphaAnim.addKeyframe(this.fadeOutFrames[1], this.fadeOutFrames[2], 0.0f, 255.0f);
        this.line2AlphaAnim.addKeyframe(this.fadeOutFrames[5], this.fadeOutFrames[6], 255.0f, 0.0f);
    }

    /**
     * The alpha is set before the clip and drawing, then restored to 255 afterwards.
     */
    private void drawThirdLine(Canvas canvas) {
        canvas.save();
        this.textStyles[2].setAlpha((int) this.line2AlphaAnim.valueAt(this.currentFrame));
        canvas.clipRect(this.block2Rect);
        // The text slides on fadeSlideAnim, not on block2SlideAnim. It moves independently inside
        // a clip that follows the block.
        float textX = this.block2CenterX + this.fadeSlideAnim.valueAt(this.currentFrame);
        float textY = this.block2CenterY;
        this.drawItemLines(canvas, this.textStyles[2], '\n', textX, textY, 35.333332f);
        this.textStyles[2].setAlpha(255);
        canvas.restore();
    }

    private void initColorFilter() {
        // SRC_ATOP paints the style colour over the picture's opaque pixels and keeps its alpha,
        // so the pieces take that flat colour.
        this.tintFilter = new PorterDuffColorFilter(this.shapeStyles[0].getColor(), PorterDuff.Mode.SRC_ATOP);
        this.shapeStyles[0].setColorFilter(this.tintFilter);
    }

    /**
     * Lays the three destination pieces side by side across the content box, 626 tall around
     * center.y. Widths come from rectScaleAnim at the current frame.
     */
    private void updateRects() {
        if (this.piece0Dst == null) {
            this.piece0Dst = new RectF();
        }
        if (this.piece1Dst == null) {
            this.piece1Dst = new RectF();
        }
        if (this.piece2Dst == null) {
            this.piece2Dst = new RectF();
        }
        float left = this.center.x - this.contentWidth / 2.0f;
        float top = this.center.y - 313.0f;
        float bottom = this.center.y + 313.0f;
        float scale = this.rectScaleAnim.valueAt(this.currentFrame);
        // Piece 0 is 400 wide at scale 1 and never narrower than 200, because of the 0.5 clamp.
        this.piece0Dst.set(left, top, left + 400.0f * Math.max(0.5f, scale), bottom);
        float borderLeft = this.piece0Dst.right;
        // Overlap neighbouring pieces by a pixel so no seam shows between them
        if (this.currentFrame >= this.frameStops[2]) {
            borderLeft -= 1.0f;
            this.piece0Dst.right += 1.0f;
        }
        // At scale 1 the middle width is contentWidth − 700 = line0Width + 100. A 600-wide first
        // line gives content 1400 and a middle piece of 700.
        this.piece1Dst.set(borderLeft, top, borderLeft + (this.contentWidth - 400.0f - 300.0f) * scale, bottom);
        float borderRight = this.piece1Dst.right;
        if (this.currentFrame >= this.frameStops[2]) {
            borderRight -= 1.0f;
            this.piece1Dst.right += 1.0f;
        }
        // Piece 2 is 300 wide at scale 1 and has no clamp.
        this.piece2Dst.set(borderRight, top, borderRight + scale * 300.0f, bottom);
    }

    /**
     * Source cuts come from widthRatios. The middle source piece stretches to fit piece1Dst while
     * the ends keep fixed destination widths. The source rectangles are left untouched when there
     * is no picture 0.
     */
    private void updatePieces() {
        if (this.hasPic(0)) {
            int w = this.picRects[0].width();
            int h = this.picRects[0].height();
            this.piece0Src.set(0, 0, (int) (this.widthRatios[0] * (float) w), h);
            this.piece1Src.set(this.piece0Src.right, 0, w - (int) (this.widthRatios[2] * (float) w), h);
            this.piece2Src.set(this.piece1Src.right, 0, w, h);
        }
    }

    @Override
    public void applyAnimItem(HTTextAnimItem animItem, int type, int page, int index, boolean refresh, int flag) {
        // The tint is rebuilt after the base call so it uses whatever colour shapeStyles[0] now
        // holds.
        super.applyAnimItem(animItem, type, page, index, refresh, flag);
        this.initColorFilter();
    }

    @Override
    public void recycleAll() {
        // Nulling the bitmaps makes drawMaskedText allocate fresh ones on its next run.
        super.recycleAll();
        if (BitmapUtil.isBitmapAlive(this.shapeBitmap)) {
            this.shapeCanvas = null;
            this.shapeBitmap.recycle();
            this.shapeBitmap = null;
        }
        if (BitmapUtil.isBitmapAlive(this.textBitmap)) {
            this.textCanvas = null;
            this.textBitmap.recycle();
            this.textBitmap = null;
        }
    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        this.line0Width = this.maxLineWidth(this.splitLines(this.textStyles[0].text, '\n'), this.textStyles[0].fillPaint);
        // The spacing arguments here and below equal the ones the draw methods pass to
        // drawItemLines, so the measured heights match what is drawn.
        this.line0Height = this.measureMultiLine(this.textStyles[0].text, '\n', 93.333336f, this.textStyles[0].fillPaint, true);
        this.line1Width = this.maxLineWidth(this.splitLines(this.textStyles[1].text, '\n'), this.textStyles[1].fillPaint);
        this.line1Height = this.measureMultiLine(this.textStyles[1].text, '\n', 36.666668f, this.textStyles[1].fillPaint, true);
        this.line2Width = this.maxLineWidth(this.splitLines(this.textStyles[2].text, '\n'), this.textStyles[2].fillPaint);
        float lines2H = this.line2Height = this.measureMultiLine(this.textStyles[2].text, '\n', 35.333332f, this.textStyles[2].fillPaint, true);
        // The content box is 400 px of left piece, 300 px of right piece and 100 px of padding
        // around the first line's widest line.
        this.contentWidth = this.line0Width + 800.0f;
        this.contentHeight = 626.0f;
        this.block1Width = this.line1Width + 220.0f;
        this.block1Height = this.line1Height + 100.0f;
        this.block2Width = this.line2Width + 140.0f;
        this.block2Height = lines2H + 70.0f;
        // Block 1's right edge lies flush with the content's right edge. Its vertical centre sits
        // so it overlaps the content top by 76.
        this.block1Left = this.center.x + this.contentWidth / 2.0f - this.block1Width / 2.0f;
        this.block1Top = this.center.y - this.contentHeight / 2.0f - this.block1Height / 2.0f + 76.0f;
        this.block2CenterX = this.center.x;
        // Block 2 is centred horizontally, and its top edge lies 40 above the content bottom.
        this.block2CenterY = this.center.y + this.contentHeight / 2.0f + this.block2Height / 2.0f - 40.0f;
        // Bar 0's left edge sits 20 right of block 1's right edge, and its top edge sits 10 below
        // block 1's bottom.
        this.stripX[0] = this.block1Left + this.block1Width / 2.0f + 20.0f + this.elementWidths[0] / 2.0f;
        this.stripY[0] = this.block1Top + this.block1Height / 2.0f + 30.0f + 10.0f;
        // Bars 1 and 2 line up to the left of block 2 near its bottom. Bar 1 sits beyond bar 2's
        // full width.
        this.stripX[1] = this.block2CenterX - this.block2Width / 2.0f - this.elementWidths[1] / 2.0f - this.elementWidths[2] - 132.0f;
        this.stripY[1] = this.block2CenterY + this.block2Height / 2.0f - 30.0f + 20.0f;
        this.stripX[2] = this.block2CenterX - this.block2Width / 2.0f - this.elementWidths[2] / 2.0f - 120.0f;
        this.stripY[2] = this.block2CenterY + this.block2Height / 2.0f - 30.0f + 24.0f;
        // Bar 3 sits left of block 1, near block 1's top. Bar 4 sits right of block 2.
        this.stripX[3] = this.block1Left - this.block1Width / 2.0f - this.elementWidths[3] / 2.0f - 102.0f;
        this.stripY[3] = this.block1Top - this.block1Height / 2.0f + 30.0f + 4.0f;
        this.stripX[4] = this.block2CenterX + this.block2Width / 2.0f + this.elementWidths[4] / 2.0f + 118.0f;
        this.stripY[4] = this.block2CenterY + this.block2Height / 2.0f - 30.0f - 10.0f;
        // Circle 5 sits inside the content's top-left corner, 20 in and 70 down. Circle 6 sits
        // outside the left edge, 40 away, near the bottom.
        this.stripX[5] = this.center.x - this.contentWidth / 2.0f + this.elementWidths[5] / 2.0f + 20.0f;
        this.stripY[5] = this.center.y - this.contentHeight / 2.0f + this.elementWidths[5] / 2.0f + 70.0f;
        this.stripX[6] = this.center.x - this.contentWidth / 2.0f - this.elementWidths[6] / 2.0f - 40.0f;
        this.stripY[6] = this.center.y + this.contentHeight / 2.0f - this.elementWidths[6] / 2.0f + 10.0f;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return Math.abs(this.getFitRect().bottom - this.getFitRect().top);
    }

    @Override
    protected float getAnimateMaxWidth() {
        return Math.abs(this.getFitRect().right - this.getFitRect().left);
    }

    @Override
    public RectF getFitRect() {
        // The left edge includes circle 6 (118 wide plus a 40 gap) and the right edge includes bar
        // 0 (142 plus 20). The bottom is the lower edge of bar 2. The top is block 1's top edge as
        // drawBlockOne places it.
        return new RectF(this.center.x - this.contentWidth / 2.0f - this.elementWidths[6] - 40.0f, this.block1Top - this.block1Height / 2.0f, this.center.x + this.contentWidth / 2.0f + this.elementWidths[0] + 20.0f, this.stripY[2] + 30.0f);
    }

    @Override
    public int getStillFrame() {
        // Frame 116 falls after every entry animation ends and before the first exit starts at
        // 117.
        return 116;
    }

    @Override
    public int getTotalFrame() {
        return 206;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.updateRects();
        this.updatePieces();
        this.drawStrips(canvas);
        this.drawRectGroup(canvas);
        this.drawMaskedText(canvas);
        this.drawBlockOne(canvas);
        this.drawBlockTwo(canvas);
        this.drawSecondLine(canvas);
        this.drawThirdLine(canvas);
    }
}
