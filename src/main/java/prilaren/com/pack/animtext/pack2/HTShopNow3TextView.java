/*
 * Draws an animated sale banner made of several layers. Three diagonal bars sweep in. A panel
 * wipes in from the left with SALE text, with a shadow fold under it. A rounded SHOP NOW badge
 * with a darker wedge under it wipes in above the panel. A 50% OFF tag sits on the panel's bottom
 * edge, and its height and tilt come from keyframe tracks. refreshTextStyles measures the three
 * texts and derives every rectangle, anchor point and the static shadow triangle from them. onDraw
 * samples the tracks at currentFrame and paints back to front. Some draw steps store clip
 * rectangles in fields that later steps reuse, so the call order in onDraw matters.
 */
package prilaren.com.pack.animtext.pack2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTShopNow3TextView extends AnimateTextView {
    /**
     * Frame delay per stripe, subtracted from currentFrame before sampling both arc tracks. Stripe
     * 0 runs 10 frames behind stripe 1, and stripe 2 runs 6 frames behind it.
     */
    private static final int[] stripeDelays = {10, 0, 6};
    private static final float[] strokeWidths = {37.0f, 37.0f, 66.0f};
    /**
     * Index i in the delays, widths, lengths and anchor pairs all describe the same stripe. The
     * negative length makes the third stripe extend the opposite way along its rotated axis.
     */
    private static final float[] strokeLengths = {1480.0f, 1650.0f, -1640.0f};
    /**
     * Three (x, y) pairs. The first two pairs are added to contentRect's left and bottom, and the
     * third to its right and top.
     */
    private static final float[] anchorOffsets = {-134.0f, 220.0f, -44.0f, 380.0f, 0.0f, -308.0f};

    /**
     * Size of shopRect, the SHOP NOW badge.
     */
    private float rectWidth;
    private float rectHeight;

    /**
     * Size of contentRect, the SALE panel.
     */
    private float contentWidth;
    private float contentHeight;

    /**
     * Full, unanimated size of the 50% OFF tag.
     */
    private float pillWidth;
    private float pillHeight;

    private float shopWidth;
    private float shopHeight;

    private float saleWidth;
    private float saleHeight;

    private float offWidth;
    private float offHeight;

    private KeyframeTrack shopClipTrack = new KeyframeTrack(); // frames 108-145
    private KeyframeTrack saleClipTrack = new KeyframeTrack(); // frames 92-125
    private KeyframeTrack wedgeTrack = new KeyframeTrack(); // frames 96-108
    private KeyframeTrack shadowTrack = new KeyframeTrack(); // frames 73-92
    private KeyframeTrack pillTrack = new KeyframeTrack(); // frames 132-172
    private KeyframeTrack stripeTrack = new KeyframeTrack(); // frames 140-186
    private KeyframeTrack arcTrack = new KeyframeTrack(); // frames 18-74
    private KeyframeTrack arcTrack2 = new KeyframeTrack(); // frames 14-77

    private BezierEasing easeMedium = new BezierEasing(0.3f, 0.8f, 0.25f, 0f, true);
    private BezierEasing easeSoftOut = new BezierEasing(0.5f, 1f, 0.9f, 0.1f, true);
    private BezierEasing easeLinearReverse = new BezierEasing(1f, 0f, 0f, 1f, false);
    private BezierEasing easeQuick = new BezierEasing(0.2f, 1f, 0.5f, 0f, true);
    private BezierEasing easeInOut = new BezierEasing(0.3f, 0f, 0.7f, 1f, false);
    private BezierEasing easeTail = new BezierEasing(0.7f, 1f, 0.3f, 0f, true);
    /**
     * Each frame array holds the start and end frame of a keyframe; its easing is chosen in
     * setupAnimators.
     */
    private static final int[] shopFrames = {108, 145};
    private static final int[] wedgeFrames = {96, 108};
    /**
     * Corner radii as x,y pairs in addRoundRect order (top-left, top-right, bottom-right,
     * bottom-left). Only the top-left and bottom-right corners are rounded.
     */
    private static final float[] shopRadii = {76f, 76f, 0f, 0f, 76f, 76f, 0f, 0f};
    /**
     * Three relative moves from the badge's bottom-left corner that outline the wedge: up-right,
     * across, then straight down.
     */
    private static final float[] wedgeDeltas = {48f, -94f, 306f, 30f, 0f, 276f};
    private static final int[] saleFrames = {92, 125};
    private static final int[] shadowFrames = {73, 92};
    private static final float[] panelRadii = {200f, 200f, 0f, 0f, 200f, 200f, 0f, 0f};
    private static final float[] panelOffsets = {56f, -56f, 302f, 32f, 0f, 160f};
    private static final int[] pillFrames = {132, 172};
    /**
     * Paired with stripeOffsets: the tag's tilt in degrees at each frame, going 0, 7, -12, 12, -7,
     * 0.
     */
    private static final int[] stripeFrames = {140, 149, 159, 169, 178, 186};
    private static final float[] stripeOffsets = {0f, 7f, -12f, 12f, -7f, 0f};
    private static final int[] arcFrames = {18, 38, 59, 74};
    private static final int[] arcFrames2 = {14, 32, 62, 77};

    /**
     * Complement of easeTail, used as the easing of the tag's height track.
     */
    private float fadeOut(float p) { return 1f - easeTail.getValue(p); }

    /**
     * Scratch HSV buffer shared by every darkenColor call, so no array is allocated per draw.
     */
    float[] hsvScratch = new float[3];

    // Returns the color with its brightness reduced to 80%
    private int darkenColor(int color) {
        // Index 2 is the HSV value component. HSVToColor(float[]) returns a fully opaque color, so
        // the input's alpha is not kept.
        Color.colorToHSV(color, hsvScratch);
        hsvScratch[2] *= 0.8f;
        return Color.HSVToColor(hsvScratch);
    }

    private RectF shopRect = new RectF();
    private RectF shopClip = new RectF();
    private Path shopPath = new Path();
    private Path wedgePath = new Path();
    private RectF contentRect = new RectF();
    private RectF saleClip = new RectF();
    private Path panelPath = new Path();
    private Path shadowPath = new Path();
    private RectF pillRect = new RectF();
    /**
     * Start point of each stripe as x,y pairs, rebuilt in refreshTextStyles.
     */
    private float[] anchorPoints = new float[6];

    public HTShopNow3TextView(Context context) {
        super(context);
        init();
    }

    public HTShopNow3TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initStyles();
        setupAnimators();

        reverse = true;
    }

    private void setupAnimators() {
        shopClipTrack.addKeyframe(shopFrames[0], shopFrames[1], 0f, 1f, easeMedium);
        saleClipTrack.addKeyframe(saleFrames[0], saleFrames[1], 0f, 1f, easeMedium);
        wedgeTrack.addKeyframe(wedgeFrames[0], wedgeFrames[1], 0f, 1f, easeSoftOut);
        shadowTrack.addKeyframe(shadowFrames[0], shadowFrames[1], 0f, 1f, easeSoftOut);
        pillTrack.addKeyframe(pillFrames[0], pillFrames[1], 0, 1, f -> fadeOut(f));
        // Five segments chained end to start, so each one begins at the angle where the previous
        // one ended.
        stripeTrack.addKeyframe(stripeFrames[0], stripeFrames[1], stripeOffsets[0], stripeOffsets[1], easeInOut);
        stripeTrack.addKeyframe(stripeFrames[1], stripeFrames[2], stripeOffsets[1], stripeOffsets[2], easeInOut);
        stripeTrack.addKeyframe(stripeFrames[2], stripeFrames[3], stripeOffsets[2], stripeOffsets[3], easeInOut);
        stripeTrack.addKeyframe(stripeFrames[3], stripeFrames[4], stripeOffsets[3], stripeOffsets[4], easeInOut);
        stripeTrack.addKeyframe(stripeFrames[4], stripeFrames[5], stripeOffsets[4], stripeOffsets[5], easeInOut);
        // arcTrack rises over frames 18–38 and falls over 59–74; no keyframe covers 38–59.
        arcTrack.addKeyframe(arcFrames[0], arcFrames[1], 0f, 1f, easeLinearReverse);
        arcTrack.addKeyframe(arcFrames[2], arcFrames[3], 1f, 0f, easeQuick);
        // arcTrack2 starts earlier (frame 14) and falls only to 0.3, so the two ends of each
        // stripe move at different times.
        arcTrack2.addKeyframe(arcFrames2[0], arcFrames2[1], 0f, 1f, easeInOut);
        arcTrack2.addKeyframe(arcFrames2[2], arcFrames2[3], 1f, 0.3f, easeTail);
    }

    private void initStyles() {
        // Style 0 fills the panel and strokes the stripes, and also backs the shadow with a
        // temporary color. Style 1 fills the badge, the wedge and the tag.
        shapeStyles = new ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#4F2465")),
                new ShapeStyle(Color.parseColor("#ED264B"))
        };

        // The indices match the draw methods: 0 is SHOP NOW, 1 is SALE, 2 is 50% OFF.
        textStyles = new TextStyle[]{
                new TextStyle(116f),
                new TextStyle(260f),
                new TextStyle(100f)
        };

        textStyles[0].text = "SHOP NOW";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.WHITE);

        textStyles[1].text = "SALE";
        textStyles[1].setTextAlign(Paint.Align.LEFT);
        textStyles[1].fillPaint.setColor(Color.WHITE);

        textStyles[2].text = "50% OFF";
        textStyles[2].setTextAlign(Paint.Align.CENTER);
        textStyles[2].fillPaint.setColor(Color.WHITE);

    }

    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();

        // The line-spacing constants here must equal the ones passed to drawItemLines, or the
        // measured height and the drawn text disagree.
        shopWidth = maxLineWidth(splitLines(textStyles[0].text, '\n'), textStyles[0].fillPaint);
        shopHeight = measureMultiLine(textStyles[0].text, '\n', 38.666668f, textStyles[0].fillPaint, true);

        saleWidth = maxLineWidth(splitLines(textStyles[1].text, '\n'), textStyles[1].fillPaint);
        saleHeight = measureMultiLine(textStyles[1].text, '\n', 86.666664f, textStyles[1].fillPaint, true);

        offWidth = maxLineWidth(splitLines(textStyles[2].text, '\n'), textStyles[2].fillPaint);
        offHeight = measureMultiLine(textStyles[2].text, '\n', 33.333332f, textStyles[2].fillPaint, true);

        // Padding around each text. For example, a 500 px wide SHOP NOW gives an 860 px badge, and
        // the SALE panel gets 163 + 500 px on top of the text width.
        rectWidth = shopWidth + 360f;
        rectHeight = shopHeight + 116f;

        contentWidth = saleWidth + 163f + 500f;
        contentHeight = saleHeight + 326f;

        // 60 px on each side horizontally, and 30 px above and below.
        pillWidth = offWidth + 60f * 2;
        pillHeight = offHeight + 60f;

        // Center layout horizontally & vertically around center
        contentRect.set(center.x - contentWidth / 2f, center.y - contentHeight / 2f,
                center.x + contentWidth / 2f, center.y + contentHeight / 2f);

        // Stripes 0 and 1 start below and left of the panel; stripe 2 starts 308 px above its
        // top-right corner.
        anchorPoints[0] = contentRect.left + anchorOffsets[0];
        anchorPoints[1] = contentRect.bottom + anchorOffsets[1];
        anchorPoints[2] = contentRect.left + anchorOffsets[2];
        anchorPoints[3] = contentRect.bottom + anchorOffsets[3];
        anchorPoints[4] = contentRect.right + anchorOffsets[4];
        anchorPoints[5] = contentRect.top + anchorOffsets[5];

        // The badge starts 128 px left of the panel, and its bottom sits 76 px below the panel's
        // top, so the two overlap.
        float shopLeft = contentRect.left - 128f;
        float shopBottom = contentRect.top + 76f;
        float shopRight = shopLeft + rectWidth;
        float shopTop = shopBottom - rectHeight;
        shopRect.set(shopLeft, shopTop, shopRight, shopBottom);

        // Shadow triangle from the panel's bottom-left: up-right by (56, -56), across by (302,
        // 32), then down 160. It depends only on contentRect, so it is built here, not per frame.
        shadowPath.reset();
        shadowPath.moveTo(contentRect.left, contentRect.bottom);
        shadowPath.rLineTo(panelOffsets[0], panelOffsets[1]);
        shadowPath.rLineTo(panelOffsets[2], panelOffsets[3]);
        shadowPath.rLineTo(panelOffsets[4], panelOffsets[5]);
        shadowPath.close();
    }

    @Override
    public int getTotalFrame() {
        // The still frame equals frame 186, the last keyframe end of every track.
        return 372;
    }

    @Override
    public int getStillFrame() {
        return 186;
    }

    @Override
    public RectF getFitRect() {
        // Spans from the badge's top-left to the panel's right edge, plus the half of the tag that
        // hangs below the panel. A new RectF is allocated per call.
        return new RectF(shopRect.left, shopRect.top, contentRect.right, contentRect.bottom + pillHeight / 2f);
    }

    @Override
    protected float getAnimateMaxWidth() {
        // Calls getFitRect twice, allocating two rectangles.
        return Math.abs(getFitRect().right - getFitRect().left);
    }

    @Override
    protected float getAnimateMaxHeight() {
        return Math.abs(getFitRect().bottom - getFitRect().top);
    }

    private void drawStripes(Canvas canvas) {
        canvas.save();
        // Switched to STROKE for the stripes and set back to FILL after the loop, because
        // drawPanel fills with the same style.
        shapeStyles[0].setStyle(Paint.Style.STROKE);
        for (int i = 0; i < 3; i++) {
            shapeStyles[0].setStrokeWidth(strokeWidths[i]);
            float startX = anchorPoints[2 * i];
            float startY = anchorPoints[2 * i + 1];
            // Both ends lie on a horizontal line through the start point. For example, stripe 0
            // with an arc value of 0.5 puts this end 740 px to the right of startX before
            // rotation.
            float startAnchorX = startX + strokeLengths[i] * arcTrack.valueAt(currentFrame - stripeDelays[i]);
            float endAnchorX = startX + strokeLengths[i] * arcTrack2.valueAt(currentFrame - stripeDelays[i]);
            canvas.save();
            // Rotating around the start point turns the horizontal segment into a 50° diagonal
            // anchored there.
            canvas.rotate(-50, startX, startY);
            drawLineStyled(canvas, startAnchorX, startY, endAnchorX, startY, 0);
            canvas.restore();
        }
        shapeStyles[0].setStyle(Paint.Style.FILL);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Painter's order. drawPill must come before drawShopText and drawPanel before
        // drawSaleText, because those text steps reuse the clips computed the same frame.
        drawStripes(canvas);
        drawWedge(canvas);
        drawShadow(canvas);
        drawPanel(canvas);
        drawSaleText(canvas);
        drawPill(canvas);
        drawShopText(canvas);
        drawOffText(canvas);
    }

    private void drawPill(Canvas canvas) {
        canvas.save();

        shopPath.reset();
        shopPath.addRoundRect(shopRect, shopRadii, Path.Direction.CW);

        // Left-to-right wipe. For example, at progress 0.25 only the left quarter of the badge's
        // width is visible.
        float clipProgress = shopClipTrack.valueAt(currentFrame);
        shopClip.set(shopRect.left, shopRect.top, shopRect.left + shopRect.width() * clipProgress, shopRect.bottom);
        canvas.clipRect(shopClip);

        drawPathStyled(canvas, shopPath, 1);

        canvas.restore();
    }

    private void drawWedge(Canvas canvas) {
        canvas.save();

        int color = shapeStyles[1].getColor();
        // Darkened for the wedge only and restored at the end of this method, since the badge and
        // the tag share this style.
        shapeStyles[1].setColor(darkenColor(color));

        wedgePath.reset();
        wedgePath.moveTo(shopRect.left, shopRect.bottom);
        wedgePath.rLineTo(wedgeDeltas[0], wedgeDeltas[1]);
        wedgePath.rLineTo(wedgeDeltas[2], wedgeDeltas[3]);
        wedgePath.rLineTo(wedgeDeltas[4], wedgeDeltas[5]);
        wedgePath.close();

        float left = shopRect.left;
        // Bounding box of the wedge path: from 94 px above the badge bottom to 212 px below it,
        // and 354 px wide from the badge's left edge.
        float top = shopRect.bottom + wedgeDeltas[1];
        float right = shopRect.left + wedgeDeltas[0] + wedgeDeltas[2];
        float bottom = top + wedgeDeltas[3] + wedgeDeltas[5];
        // Wipes from right to left. At 0 the clip has zero width and nothing is drawn; at 0.5 the
        // right 177 px are shown.
        float clip = right - Math.abs(right - left) * wedgeTrack.valueAt(currentFrame);
        canvas.clipRect(clip, top, right, bottom);

        drawPathStyled(canvas, wedgePath, 1);

        shapeStyles[1].setColor(color);
        canvas.restore();
    }

    private void drawShopText(Canvas canvas) {
        canvas.save();
        // shopClip was set by drawPill this frame, so the text appears only where the badge
        // already has.
        canvas.clipRect(shopClip);

        drawItemLines(canvas, textStyles[0], '\n', shopRect.centerX(), shopRect.centerY(), 38.666668f);

        canvas.restore();
    }

    private void drawPanel(Canvas canvas) {
        canvas.save();

        panelPath.reset();
        panelPath.addRoundRect(contentRect, panelRadii, Path.Direction.CW);

        // Clip panel to reveal
        float clipProgress = saleClipTrack.valueAt(currentFrame);
        // For example, a 1200 px wide panel at progress 0.5 shows its left 600 px. drawSaleText
        // reuses this clip.
        saleClip.set(contentRect.left, contentRect.top, contentRect.left + contentRect.width() * clipProgress, contentRect.bottom);
        canvas.clipRect(saleClip);

        drawPathStyled(canvas, panelPath, 0);

        canvas.restore();
    }

    private void drawShadow(Canvas canvas) {
        canvas.save();

        int color = shapeStyles[0].getColor();
        // Temporary shadow color, restored at the end of this method so drawPanel still uses the
        // style's own color.
        shapeStyles[0].setColor(Color.parseColor("#B61F3C"));

        float left = contentRect.left;
        float top = contentRect.bottom + panelOffsets[1];
        float right = contentRect.left + panelOffsets[0] + panelOffsets[2];
        float bottom = top + panelOffsets[3] + panelOffsets[5];
        // The clip spans the triangle's bounding box (358 px wide) and is revealed from right to
        // left, as in drawWedge.
        float clip = right - Math.abs(right - left) * shadowTrack.valueAt(currentFrame);
        canvas.clipRect(clip, top, right, bottom);

        drawPathStyled(canvas, shadowPath, 0);

        shapeStyles[0].setColor(color);
        canvas.restore();
    }

    private void drawSaleText(Canvas canvas) {
        canvas.save();
        canvas.clipRect(saleClip);

        // The SALE text is left-aligned 163 px inside the panel, matching the 163 px in
        // contentWidth.
        float x = contentRect.left + 163f;
        float y = contentRect.centerY();

        drawItemLines(canvas, textStyles[1], '\n', x, y, 86.666664f);

        canvas.restore();
    }

    private void drawOffText(Canvas canvas) {
        canvas.save();

        // Compute pill rectangle using track value and rotate
        float centerX = contentRect.left + 440f;
        float centerY = contentRect.bottom;
        // The tag is vertically centered on the panel's bottom edge, starts 440 px from its left
        // edge, and its height scales with pillTrack.
        float currPillHeight = pillHeight * pillTrack.valueAt(currentFrame);
        pillRect.set(centerX, centerY - currPillHeight / 2f,
                centerX + pillWidth, centerY + currPillHeight / 2f);

        float angle = stripeTrack.valueAt(currentFrame);
        // Tilt in degrees around the tag's center, so the tag rocks in place.
        canvas.rotate(angle, pillRect.centerX(), pillRect.centerY());
        drawRoundRectIn(canvas, pillRect, 10f, 10f, 1);
        // Applied after the rounded rect is drawn, in rotated space, so the text is cut to the
        // tag's current height and tilt.
        canvas.clipRect(pillRect);
        drawItemLines(canvas, textStyles[2], '\n', pillRect.centerX(), pillRect.centerY(), 33.333332f);

        canvas.restore();
    }
}
