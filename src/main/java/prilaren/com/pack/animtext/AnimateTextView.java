/*
 * Renders an animated text sticker as an Android View. applyAnimItem copies an HTTextAnimItem into
 * per-index text styles (a fill and a stroke TextPaint), shape styles (Paint subclasses) and
 * decoded picture bitmaps. Items whose id is below 35 also get a fixed 40sp layout from
 * resetLayout, which sets animRect. onDraw centres the canvas, scales it so the content fits,
 * optionally pins the frame, and leaves the canvas transformed for a subclass that draws after
 * calling super. Frames wrap modulo getTotalFrame and map to time at 60 per second. recycleAll
 * releases every bitmap the styles and pictures own.
 */
package prilaren.com.pack.animtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.prilaren.textedit.color.HTTextColorHelper;
import com.prilaren.textedit.font.FontManager;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTPicItem;
import com.prilaren.textedit.text.data.HTShapeItem;
import com.prilaren.textedit.text.data.HTTextItem;
import com.prilaren.texteditassist.util.BitmapUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;

import prilaren.com.pack.keyframe.KeyframeTrack;

public class AnimateTextView extends View {
    private static final String TAG = AnimateTextView.class.getSimpleName();
    public HTTextAnimItem animItem;
    public boolean autoPlay;
    protected float baseScale;
    protected float viewWidth;
    protected float viewHeight;
    private FitListener fitListener;
    /**
     * Frame that onDraw pins when autoPlay is set; setKeepFrame(-1) turns it into half of
     * getTotalFrame.
     */
    private int keepFrame = -1;
    protected Bitmap[] picBitmaps;
    protected String[] picNames;
    protected Rect[] picRects;
    protected Bitmap maskBitmap;
    protected long durationMs = 4000;
    /**
     * Extra uniform scale that onDraw applies around the centre after fitScale; null means none,
     * and setFitSizeScaled sets it.
     */
    private Float scaleOverride = null;
    /**
     * While true, onDraw keeps the last fitScale instead of recomputing it from the canvas;
     * drawSnapshot sets it from isLastPage and it stays until the next call.
     */
    private boolean snapshotMode;
    public TextStyle[] textStyles = null;
    public ShapeStyle[] shapeStyles = null;

    protected boolean enabled = true;
    protected Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    /**
     * Bounds of the text block for legacy items, set by resetLayout; getAnimateMaxWidth and
     * getAnimateMaxHeight read it whenever isLegacyAnim holds, so it must be set by then.
     */
    protected RectF animRect;
    protected PointF textOrigin;
    /**
     * View midpoint that every draw scales around; updateCenter and setFitSize both write it.
     */
    protected PointF center = new PointF();
    protected int currentFrame = 0;
    /**
     * When set, setCurrentFrame mirrors frames past the halfway point so the animation plays back
     * down.
     */
    protected boolean reverse = false;
    protected LayoutListener layoutListener;
    /**
     * Clears no flags and adds bitmap filtering and anti-aliasing to everything drawn on the
     * canvas it is set on.
     */
    private final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    protected float fitScale = 1;
    /**
     * True until the first onDraw, which measures the text styles once and posts the layout
     * listener call.
     */
    private boolean needsLayout = true;
    protected float sizeRatio = .8f;
    private int stickerId = -1;

    /**
     * A null src draws the whole bitmap; a null canvas, a null dst or a bitmap BitmapUtil reports
     * as not alive draws nothing.
     */
    private void drawBitmapSafe(Canvas canvas, Bitmap bitmap, Rect src, RectF dst, Paint paint) {
        if (canvas == null || !BitmapUtil.isBitmapAlive(bitmap) || dst == null) {
            return;
        }
        canvas.drawBitmap(bitmap, src, dst, paint);
    }

    /**
     * Returns the smaller of the width and height ratios so the content fits both ways. The height
     * term is twice the larger distance from the centre to the fit rect's edge, which equals the
     * full max height because getFitRect is centred on the same point. Legacy items add a 100 px
     * margin to each measure. For example, animRect 400x200 on a 1000x600 canvas gives
     * min(1000/500, 600/300) = 2. Without a canvas, the view's own size is used.
     */
    private float computeFitScale(Canvas canvas) {
        float widthOvershoot = isLegacyAnim() ? 100 : 0;
        float currentWidth = isLegacyAnim() ? getAnimateMaxWidth() + 100 : getAnimateMaxWidth();
        float availableWidth = canvas == null ? getWidth() / currentWidth : canvas.getWidth() / currentWidth;
        float currentHeight = canvas == null ? getHeight() : canvas.getHeight();
        float contentRadius = Math.max(Math.abs(getFitRect().bottom - center.y), Math.abs(getFitRect().top - center.y));
        float occupiedHeight = isLegacyAnim() ? contentRadius * 2 + widthOvershoot : contentRadius * 2;
        return Math.min(availableWidth, currentHeight / occupiedHeight);
    }

    /**
     * Gates every style-based draw helper, so a missing index or a style marked invisible draws
     * nothing.
     */
    private boolean hasShapeStyle(int index) {
        return shapeStyles != null && index >= 0 && index < shapeStyles.length && shapeStyles[index].visible;
    }

    /**
     * A digit run of any length counted up by the track: until the track's first keyframe ends,
     * its value times the track's value at the even frame at or below the current one (so the
     * count changes every two frames), rounded down; then its full value. "1225" at 0.5 gives
     * "612".
     */
    protected String countUp(String digits, KeyframeTrack track) {
        // A string that is not a plain number makes the BigDecimal constructor throw
        // NumberFormatException.
        BigDecimal value = new BigDecimal(digits);
        if (currentFrame <= track.getKeyframe(0).getEndFrame()) {
            int frame = (int) ((int) (currentFrame * 0.5f) / 0.5f);
            value = value.multiply(BigDecimal.valueOf(track.valueAt(frame))).setScale(0, RoundingMode.DOWN);
        }
        return value.toPlainString();
    }

    /** The index-th glyph of the first text, newlines left out; past the last glyph, the last one. */
    protected String glyphAt(int index) {
        String glyphs = textStyles[0].text.replace("\n", "");
        // Counts code points, so a surrogate pair is one glyph. The text needs at least one glyph
        // besides newlines, because the clamp otherwise becomes -1.
        int start = glyphs.offsetByCodePoints(0, Math.min(index, glyphs.codePointCount(0, glyphs.length()) - 1));
        return glyphs.substring(start, glyphs.offsetByCodePoints(start, 1));
    }

    /**
     * Replaces the alpha byte and keeps the RGB bits; alpha must be within 0 to 255. For example,
     * 128 with 0xFF112233 gives 0x80112233.
     */
    protected int colorWithAlpha(int alpha, int color) {
        return (alpha << 24) | (color & 0x00_FF_FF_FF);
    }

    /**
     * Mirrors bounceOut in time and value, so the bounces come at the start.
     */
    protected float bounceIn(float progress) {
        return 1 - bounceOut(1 - progress);
    }

    /**
     * Four parabolic segments split at 4/11, 8/11 and 9/10, each rising back to 1. For example, 0
     * maps to 0, and 1 maps to 10.8 - 20.52 + 10.72 = 1.
     */
    protected float bounceOut(float progress) {
        if (progress < 4 / 11.0) {
            return (121 * progress * progress) / 16.0f;
        } else if (progress < 8 / 11.0) {
            return (9.075f * progress * progress - 9.9f * progress + 3.4f);
        } else if (progress < 9 / 10.0) {
            return (12.066482f * progress * progress - 19.635458f * progress + 8.898061f);
        } else {
            return (10.8f * progress * progress - 20.52f * progress + 10.72f);
        }
    }

    /**
     * Computes 1 - (1 - t)^(2m); the m == 1 branch squares directly. For example, t = 0.5 with m =
     * 1 gives 0.75.
     */
    protected float easeOutPow(float t, float m) {
        return (float) (1 - ((m == 1) ? (1.0 - t) * (1.0 - t) : Math.pow(1.0 - t, 2 * m)));
    }

    /**
     * Computes t^(2m); for example, t = 0.5 with m = 2 gives 0.0625.
     */
    protected float easeInPow(float t, float m) {
        return (float) ((m == 1) ? Math.pow(t, 2) : Math.pow(t, 2 * m));
    }

    protected float easeOutQuad(float t) {
        return -t * (t - 2);
    }

    protected float easeInQuad(float t) {
        return t * t;
    }

    /**
     * The two halves meet at t = 0.5, where both give 0.5.
     */
    protected float easeInOutQuad(float t) {
        if (t < 0.5) {
            return 2 * t * t;
        } else {
            return -2 * t * t + 4 * t - 1;
        }
    }

    protected float easeInCubic(float t) {
        return t * t * t;
    }

    protected float easeOutCubic(float t) {
        return (t - 1) * (t - 1) * (t - 1) + 1;
    }

    protected float easeInOutCubic(float t) {
        if (t < 0.5f) {
            return 4 * t * t * t;
        } else {
            return ((t * 2 - 2) * (t * 2 - 2) * (t * 2 - 2)) / 2 + 1;
        }
    }

    protected float easeInQuart(float t) {
        return t * t * t * t;
    }

    protected float easeOutQuart(float t) {
        return -((t - 1) * (t - 1) * (t - 1) * (t - 1) - 1);
    }

    protected float easeInOutQuart(float t) {
        if (t < 0.5) {
            return 8 * t * t * t * t;
        } else {
            return -8 * ((t - 1) * (t - 1) * (t - 1) * (t - 1)) + 1;
        }
    }

    protected float easeInQuint(float t) {
        return t * t * t * t * t;
    }

    protected float easeOutQuint(float t) {
        return (t - 1) * (t - 1) * (t - 1) * (t - 1) * (t - 1) + 1;
    }

    protected float easeInOutQuint(float t) {
        if (t < 0.5f) {
            return 16 * t * t * t * t * t;
        } else {
            return (float) (0.5f * ((2 * t - 2) * (2 * t - 2) * (2 * t - 2) * (2 * t - 2) * (2 * t - 2)) + 1);
        }
    }

    /**
     * Uses sin(t·π/2), which rises fastest near t = 0; for example, t = 0.5 gives about 0.707.
     */
    protected float easeInSine(float t) {
        return (float) Math.sin(t * (Math.PI / 2));
    }

    /**
     * Equals 1 - cos(t·π/2), which starts slowly; for example, t = 0.5 gives about 0.293.
     */
    protected float easeOutSine(float t) {
        return (float) Math.sin((t - 1) * (Math.PI / 2)) + 1;
    }


    protected float easeInOutSine(float t) {
        return (1 - (float) Math.cos(t * Math.PI)) * 0.5f;
    }

    // Same curve as easeInOutSine, computed in double precision from a shifted cosine
    protected float easeInOutCos(float t) {
        return (float) (Math.cos((t + 1) * Math.PI) / 2 + 0.5);
    }

    /**
     * Defined for t in 0 to 1; the square root of a negative number gives NaN outside that range.
     */
    protected float easeInCircle(float t) {
        return (1 - (float) Math.sqrt(1 - t * t));
    }

    protected float easeOutCircle(float t) {
        return (float) Math.sqrt(t * (2 - t));
    }

    /**
     * Both halves give 0.5 at t = 0.5, so the curve is continuous there.
     */
    protected float easeInOutCircle(float t) {
        if (t < 0.5) {
            return (1 - (float) Math.sqrt(1 - 4 * (t * t))) * 0.5f;
        } else {
            return ((float) Math.sqrt(-((2 * t) - 3) * ((2 * t) - 1)) + 1) * 0.5f;
        }
    }

    protected float easeInExpo(float t) {
        // Returns exactly 0 at t = 0, where the formula alone would give 2^-10.
        return (t == 0.0) ? t : (float) Math.pow(2, 10 * (t - 1));
    }

    protected float easeOutExpo(float t) {
        // Returns exactly 1 at t = 1, where the formula alone would leave 2^-10 short.
        return (t == 1.0) ? t : 1 - (float) Math.pow(2, -10 * t);
    }

    protected float easeInOutExpo(float t) {
        if (t == 0.0 || t == 1.0) return t;
        if (t < 0.5) return (float) Math.pow(2, (20 * t) - 10) * 0.5f;
        return (float) Math.pow(2, (-20 * t) + 10) * -0.5f + 1;
    }

    /**
     * The 2^(-10t) factor shrinks the sine swing, so the value oscillates around 1 and settles
     * toward it.
     */
    protected float easeOutElastic(float t) {
        return (float) Math.sin((t + 1) * -20.420352248333657) * (float) Math.pow(2, -10 * t) + 1;
    }

    /**
     * With u = 1 - t this is 1 - (u³ - u·sin(uπ)), which is 0 at t = 0 and 1 at t = 1 and
     * overshoots in between. For example, t = 0.5 gives 1 - (0.125 - 0.5) = 1.375.
     */
    protected float easeOutBack(float t) {
        return 1 - (((1 - t) * (1 - t) * (1 - t)) - (1 - t) * (float) Math.sin((1 - t) * Math.PI));
    }

    public AnimateTextView(Context context) {
        super(context);
        init();
    }

    public AnimateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Grows the three picture arrays to the item count and never shrinks them. For each item, it
     * recycles the old bitmap and decodes the user picture from a file path or the default one
     * from a path under textedit/animExtraPicture. Items with no path are skipped. A failed decode
     * leaves a null bitmap, so hasPic rejects that index. picRects holds each bitmap's full bounds
     * for drawPicRectWith.
     */
    protected void loadPicBitmaps() {
        if (animItem == null || animItem.picItems == null || animItem.picItems.isEmpty()) {
            return;
        }

        List<HTPicItem> picItems = animItem.picItems;

        if (picBitmaps == null) {
            picBitmaps = new Bitmap[picItems.size()];
        } else if (picBitmaps.length < picItems.size()) {
            picBitmaps = Arrays.copyOf(picBitmaps, picItems.size());
        }
        if (picNames == null) {
            picNames = new String[picItems.size()];
        } else if (picNames.length < picItems.size()) {
            picNames = Arrays.copyOf(picNames, picItems.size());
        }
        if (picRects == null) {
            picRects = new Rect[picItems.size()];
        } else if (picRects.length < picItems.size()) {
            picRects = Arrays.copyOf(picRects, picItems.size());
        }

        for (int i = 0; i < picItems.size(); i++) {
            HTPicItem item = picItems.get(i);
            String pic = item.isUserPic ? item.userPic : item.defaultPic;
            if (pic == null || pic.equals(picNames[i])) {
                continue;
            }

            if (BitmapUtil.isBitmapAlive(picBitmaps[i])) {
                picBitmaps[i].recycle();
            }
            picBitmaps[i] = item.isUserPic ? BitmapFactory.decodeFile(pic) : BitmapUtil.decodeStreamFromPath("textedit/animExtraPicture/" + pic);
            if (picBitmaps[i] == null) {
                continue;
            }
            if (picRects[i] == null) {
                picRects[i] = new Rect();
            }
            picRects[i].set(0, 0, picBitmaps[i].getWidth(), picBitmaps[i].getHeight());
        }
    }

    /**
     * The canvas argument is not read. Before the view is measured, the centre set by setFitSize
     * is left in place.
     */
    protected void updateCenter(Canvas canvas) {
        if (getWidth() == 0 || getHeight() == 0) return;
        center.set(getWidth() / 2.f, getHeight() / 2.f);
    }

    protected void drawRoundRectStyled(Canvas canvas, float left, float top, float right, float bottom, float rx, float ry, int styleIndex) {
        if (canvas == null || !hasShapeStyle(styleIndex)) {
            return;
        }
        canvas.drawRoundRect(left, top, right, bottom, rx, ry, shapeStyles[styleIndex]);
    }

    protected void drawArcStyled(Canvas canvas, float left, float top, float right, float bottom, float startAngle, float sweepAngle, boolean useCenter, int styleIndex) {
        if (canvas == null || !hasShapeStyle(styleIndex)) {
            return;
        }
        canvas.drawArc(left, top, right, bottom, startAngle, sweepAngle, useCenter, shapeStyles[styleIndex]);
    }

    protected void drawRectStyled(Canvas canvas, float left, float top, float right, float bottom, int styleIndex) {
        if (canvas == null || !hasShapeStyle(styleIndex)) {
            return;
        }
        canvas.drawRect(left, top, right, bottom, shapeStyles[styleIndex]);
    }

    protected void drawCircleStyled(Canvas canvas, float cx, float cy, float radius, int styleIndex) {
        if (canvas == null || !hasShapeStyle(styleIndex)) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, shapeStyles[styleIndex]);
    }

    /**
     * Draws the index-th text style's newline-separated lines, centred vertically on y, with that
     * style's line spacing.
     */
    protected void drawItemAt(Canvas canvas, float x, float y, int index) {
        if (textStyles == null || index < 0 || index >= textStyles.length) {
            return;
        }
        drawItemLines(canvas, textStyles[index], '\n', x, y, textStyles[index].lineSpacing);
    }

    /**
     * The shape style's paint, and its visible flag, govern the drawing; drawPicWith takes a paint
     * and skips that check.
     */
    protected void drawPic(Canvas canvas, int picIndex, Rect src, RectF dst, int styleIndex) {
        if (canvas == null || !hasShapeStyle(styleIndex)) {
            return;
        }
        drawPicWith(canvas, picIndex, src, dst, shapeStyles[styleIndex]);
    }

    protected void drawPicWith(Canvas canvas, int picIndex, Rect src, RectF dst, Paint paint) {
        if (!hasPic(picIndex)) {
            return;
        }
        drawBitmapSafe(canvas, picBitmaps[picIndex], src, dst, paint);
    }

    protected void drawPicRect(Canvas canvas, int picIndex, RectF dst, int styleIndex) {
        if (canvas == null || !hasShapeStyle(styleIndex)) {
            return;
        }
        drawPicRectWith(canvas, picIndex, dst, shapeStyles[styleIndex]);
    }

    protected void drawPicRectWith(Canvas canvas, int picIndex, RectF dst, Paint paint) {
        if (!hasPic(picIndex)) {
            return;
        }
        drawBitmapSafe(canvas, picBitmaps[picIndex], picRects[picIndex], dst, paint);
    }

    protected void drawPathStyled(Canvas canvas, Path path, int styleIndex) {
        if (canvas == null || path == null || !hasShapeStyle(styleIndex)) {
            return;
        }
        canvas.drawPath(path, shapeStyles[styleIndex]);
    }

    protected void drawRoundRectIn(Canvas canvas, RectF rect, float rx, float ry, int styleIndex) {
        if (rect == null) {
            return;
        }
        drawRoundRectStyled(canvas, rect.left, rect.top, rect.right, rect.bottom, rx, ry, styleIndex);
    }

    protected void drawArcIn(Canvas canvas, RectF rect, float startAngle, float sweepAngle, boolean useCenter, int styleIndex) {
        if (rect == null) {
            return;
        }
        drawArcStyled(canvas, rect.left, rect.top, rect.right, rect.bottom, startAngle, sweepAngle, useCenter, styleIndex);
    }

    protected void drawRectIn(Canvas canvas, RectF rect, int styleIndex) {
        if (rect == null) {
            return;
        }
        drawRectStyled(canvas, rect.left, rect.top, rect.right, rect.bottom, styleIndex);
    }

    protected void drawTextStyled(Canvas canvas, String text, float x, float y, int styleIndex) {
        if (canvas == null || TextUtils.isEmpty(text) || !hasShapeStyle(styleIndex)) {
            return;
        }
        canvas.drawText(text, x, y, shapeStyles[styleIndex]);
    }

    /**
     * Draws the fill first so the outline lands on top. A zero-width stroke is skipped because
     * Android draws a zero stroke width as a hairline. The canvas must not be null here.
     */
    protected void drawTextWithStroke(Canvas canvas, String text, float x, float y, Paint fillPaint, Paint strokePaint) {
        canvas.drawText(text, x, y, fillPaint);
        if (strokePaint == null || strokePaint.getStrokeWidth() == 0) {
            return;
        }
        canvas.drawText(text, x, y, strokePaint);
    }

    protected void drawTextItem(Canvas canvas, String text, float x, float y, TextStyle style) {
        if (style == null || !style.visible) {
            return;
        }

        drawTextWithStroke(canvas, text, x, y, style.fillPaint, style.strokePaint);
    }

    protected void drawTextOnPathItem(Canvas canvas, String text, Path path, float hOffset, float vOffset, TextStyle style) {
        if (style == null || !style.visible) {
            return;
        }

        canvas.drawTextOnPath(text, path, hOffset, vOffset, style.fillPaint);
        if (style.strokePaint == null || style.strokePaint.getStrokeWidth() == 0) {
            return;
        }
        canvas.drawTextOnPath(text, path, hOffset, vOffset, style.strokePaint);
    }

    protected void drawItemLines(Canvas canvas, TextStyle style, char separator, float x, float y, float lineSpacing) {
        drawItemLinesSpaced(canvas, style, separator, x, y, new float[]{lineSpacing});
    }

    /**
     * Treats y as the vertical centre of the block. Each baseline sits one "A" height below the
     * running top, and spacing cycles through the array. For example, 3 lines of height 30 with
     * spacing [10] total 110, so baselines fall at y-25, y+15 and y+55.
     */
    protected void drawItemLinesSpaced(Canvas canvas, TextStyle style, char separator, float x, float y, float[] lineSpacing) {
        if (style == null || !style.visible) {
            return;
        }

        String[] lines = splitLines(style.text, separator);
        TextPaint fillPaint = style.fillPaint;
        TextPaint strokePaint = style.strokePaint;
        float totalHeight = measureLinesTotal(lines, lineSpacing, fillPaint, true);
        float currentY = y - totalHeight / 2.f;
        float lineHeight = measureLineHeight(fillPaint);
        int spacingIndex = 0;
        for (int index = 0; index < lines.length; index++) {
            drawTextWithStroke(canvas, lines[index], x + 0, currentY + lineHeight, fillPaint, strokePaint);
            float spacing = lineSpacing == null ? 0 : lineSpacing[spacingIndex % lineSpacing.length];
            if (lineSpacing != null) {
                spacingIndex++;
            }
            currentY += (lineHeight + spacing);
        }
    }

    /**
     * Legacy items measure only the laid-out text block; the others use the whole view width.
     */
    protected float getAnimateMaxWidth() {
        if (isLegacyAnim()) {
            return animRect.width();
        }
        return getWidth();
    }

    protected float getAnimateMaxHeight() {
        if (isLegacyAnim()) {
            return animRect.height();
        }
        return getHeight();
    }

    /**
     * Runs the normal View draw pass, so onDraw sees the snapshot flag.
     */
    public void drawSnapshot(Canvas canvas, boolean isLastPage) {
        snapshotMode = isLastPage;
        super.draw(canvas);
    }

    /**
     * Converts polar to Cartesian with the angle in degrees; for example, radius 10 at 90° gives
     * about (0, 10).
     */
    protected float projectX(float radius, float angle) {
        return radius * (float) Math.cos(Math.toRadians(angle));
    }

    protected float projectY(float radius, float angle) {
        return radius * (float) Math.sin(Math.toRadians(angle));
    }

    /**
     * The small addend keeps the radius above zero, because setShadowLayer removes the shadow when
     * the radius is 0.
     */
    protected float blurToShadowRadius(float blur) {
        return blur * 10 + 0.001f;
    }

    /**
     * The offset scales with text size: size 50 and offset 2 give a distance of 20, which at 45°
     * is about (14.14, 14.14). A distance of zero or less clears the shadow. Opacity from 0 to 1
     * becomes the shadow colour's alpha.
     */
    protected void applyShadow(Paint paint, float opacity, float blur, float angle, float offset, int color) {
        float radius = offset * (paint.getTextSize() / 5);
        if (radius <= 0.000001) {
            paint.setShadowLayer(0.f, 0.f, 0.f, 0);
            return;
        }
        paint.setShadowLayer(
                blurToShadowRadius(blur),
                projectX(radius, angle),
                projectY(radius, angle),
                withAlpha(opacity, color)
        );
    }

    /**
     * Ignores empty sizes. Layout params receive the size truncated to whole pixels, while
     * viewWidth and viewHeight keep the fractions. resetLayout is posted so it runs after the new
     * params take effect.
     */
    public void setFitSize(RectF fitAviableSize) {
        if (fitAviableSize.width() <= 0 || fitAviableSize.height() <= 0) {
            return;
        }
        int width = (int) (fitAviableSize.width());
        int height = (int) (fitAviableSize.height());

        viewWidth = fitAviableSize.width();
        viewHeight = fitAviableSize.height();
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = width;
            layoutParams.height = height;
            setLayoutParams(layoutParams);
        }

        center.set(viewWidth / 2.f, viewHeight / 2.f);
        refreshTextStyles();
        post(this::resetLayout);
    }

    public void setFitSizeScaled(RectF fitAviableSize, Float scale) {
        scaleOverride = scale;
        setFitSize(fitAviableSize);
    }

    /**
     * Truncates rather than rounds; for example, 0.5 gives alpha 127.
     */
    protected int withAlpha(float opacity, int color) {
        return colorWithAlpha((int) (opacity * 255), color);
    }

    protected static float measureMultiLine(String text, char delimiter, float lineSpacing, Paint paint, boolean fontMetrics) {
        String[] lines = splitLines(text, delimiter);
        return measureLinesTotal(lines, new float[]{lineSpacing}, paint, fontMetrics);
    }

    protected static float measureItemWidth(TextStyle style) {
        String[] lines = splitLines(style.text, '\n');
        return maxLineWidth(lines, style.fillPaint);
    }

    protected static float measureItemSpan(TextStyle style, char delimiter, boolean fontMetrics) {
        String[] lines = splitLines(style.text, delimiter);
        return measureLinesSpan(lines, style.lineSpacing, style.fillPaint, fontMetrics);
    }

    protected static float measureLinesSpan(String[] lines, float lineSpacing, Paint paint, boolean fontMetrics) {
        return measureLinesTotal(lines, new float[]{lineSpacing}, paint, fontMetrics);
    }

    /**
     * Returns -1 for null lines; otherwise it returns the widest measureText result.
     */
    protected static float maxLineWidth(String[] lines, Paint paint) {
        float maxWidth = -1;
        if (lines == null) {
            return maxWidth;
        }
        for (int index = 0; index < lines.length; index++) {
            float width = paint.measureText(lines[index], 0, lines[index].length());
            if (width > maxWidth) {
                maxWidth = width;
            }
        }
        return maxWidth;
    }

    /**
     * The line with the most characters; of equal ones, the first.
     */
    protected static String getLongestLine(String text, char delimiter) {
        String longest = "";
        for (String line : splitLines(text, delimiter)) {
            if (line.length() > longest.length()) {
                longest = line;
            }
        }
        return longest;
    }

    protected static float measureTextWidth(String text, Paint paint) {
        return paint.measureText(text);
    }

    /**
     * Adds the first line's height, then spacing plus height for each later line, cycling through
     * the spacing array. With fontMetrics every line counts as one "A" height; without it, each
     * line uses its own ink bounds, so an empty line adds no height. lines must hold at least one
     * entry.
     */
    protected static float measureLinesTotal(String[] lines, float[] lineSpacing, Paint paint, boolean fontMetrics) {
        float totalHeight;
        int spacingIndex = 0;
        totalHeight = fontMetrics ? measureLineHeight(paint) : measureTextHeight(lines[0], paint);
        for (int index = 1; index < lines.length; index++) {
            float spacing = lineSpacing == null ? 0 : lineSpacing[spacingIndex % lineSpacing.length];
            if (lineSpacing != null) {
                spacingIndex++;
            }
            totalHeight += spacing + (fontMetrics ? measureLineHeight(paint) : measureTextHeight(lines[index], paint));
        }
        return totalHeight;
    }

    /**
     * Uses the ink height of a capital A, so descenders below the baseline are not counted.
     */
    protected static int measureLineHeight(Paint paint) {
        return measureTextHeight("A", paint);
    }

    /**
     * Always returns delimiter count + 1 entries, each preset to "". For example, "a\n\nb" gives
     * ["a", "", "b"] and "a\n" gives ["a", ""].
     */
    protected static String[] splitLines(String text, char delimiter) {
        int lineNum = countChar(text, delimiter) + 1;

        String[] lines = new String[lineNum];
        Arrays.fill(lines, "");

        int pos = 0;

        while (text.indexOf(delimiter) != -1) {
            lines[pos] = text.substring(0, text.indexOf(delimiter));
            text = text.substring(text.indexOf(delimiter) + 1);
            pos++;
        }

        if (pos < lineNum) {
            lines[pos] = text;
        }

        return lines;
    }

    protected static int countChar(String text, char delimiter) {
        int count = 0;

        while (text.indexOf(delimiter) != -1) {
            count++;
            text = text.substring(text.indexOf(delimiter) + 1);
        }

        return count;
    }

    /**
     * Returns -1 for null text; otherwise it returns the height of the glyphs' ink bounds.
     */
    protected static int measureTextHeight(String text, Paint source) {
        if (text == null)
            return -1;
        Rect bound = new Rect();
        source.getTextBounds(text, 0, text.length(), bound);
        return bound.height();
    }

    /**
     * animItem is still null here, so the direct resetLayout call returns at once; the posted call
     * runs after the view is attached.
     */
    private void init() {
        baseScale = 0;
        resetLayout();
        post(this::resetLayout);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }


    /**
     * Items with ids up to 34 use the legacy layout; applyAnimItem's id <= 34 test picks the same
     * set.
     */
    protected boolean isLegacyAnim() {
        return animItem != null && animItem.id < 35;
    }

    /**
     * A value of -1 resolves to half of the frame count at call time.
     */
    public void setKeepFrame(int keepFrame) {
        this.keepFrame = keepFrame;
        if (keepFrame == -1) {
            this.keepFrame = getTotalFrame() / 2;
        }
    }

    /**
     * Recomputes fitScale from the view size and stores it in the shared field, so snapshot-mode
     * draws keep using it. Legacy items add 50 px on each side. For example, animRect 400x200 in a
     * 1000x600 view centred at (500, 300) gives scale 2 and the rect (50, 50, 950, 550). For other
     * items the result is the view bounds.
     */
    public RectF getRealFitRect() {
        invalidate();
        RectF fitRect = getFitRect();
        updateCenter(null);
        fitScale = computeFitScale(null);
        float left = Math.abs(center.x - fitRect.left) * fitScale;
        float right = Math.abs(center.x - fitRect.right) * fitScale;
        float top = Math.abs(center.y - fitRect.top) * fitScale;
        float bottom = Math.abs(center.y - fitRect.bottom) * fitScale;
        if (isLegacyAnim()) {
            return new RectF(center.x - left - 50, center.y - top - 50, center.x + right + 50, center.y + bottom + 50);
        }
        return new RectF(center.x - left, center.y - top, center.x + right, center.y + bottom);
    }


    /**
     * A max-width by max-height box centred on the view centre.
     */
    protected RectF getFitRect() {
        updateCenter(null);
        return new RectF(
                center.x - getAnimateMaxWidth() / 2,
                center.y - getAnimateMaxHeight() / 2,
                center.x + getAnimateMaxWidth() / 2,
                center.y + getAnimateMaxHeight() / 2
        );
    }

    /**
     * Runs only for legacy items. It creates a single text style if none exists and forces it to
     * 40sp with letter spacing of textSize/1500 em. It wraps the text in a StaticLayout as wide as
     * the widest line, rounded down. textOrigin centres that block on the view centre, and
     * animRect spans from the first line's top to the last line's bottom. Subclasses receive the
     * layout through onLayoutReady.
     */
    protected void resetLayout() {
        if (!isLegacyAnim()) {
            return;
        }
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getResources().getDisplayMetrics());
        if (textStyles == null) {
            textStyles = new TextStyle[]{new TextStyle(0)};
        }
        textStyles[0].setTextSize(textSize);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textStyles[0].setLetterSpacing(textSize / 1500);
        }
        updateCenter(null);
        float textWidth = (int) measureItemWidth(textStyles[0]);
        StaticLayout layout = new StaticLayout(textStyles[0].text, textStyles[0].fillPaint, (int) textWidth, alignment, 1, 0, false);
        float textHeight = layout.getLineBottom(layout.getLineCount() - 1) - layout.getLineTop(0);
        float left = Integer.MAX_VALUE;
        float right = 0;
        for (int index = 0; index < layout.getLineCount(); index++) {
            if (layout.getLineLeft(index) < left) {
                left = layout.getLineLeft(index);
            }
            if (layout.getLineRight(index) > right) {
                right = layout.getLineRight(index);
            }
        }
        textOrigin = new PointF(center.x - textWidth / 2, center.y - textHeight / 2);
        animRect = new RectF(textOrigin.x, textOrigin.y + layout.getLineTop(0), textOrigin.x + textWidth, textOrigin.y + layout.getLineBottom(layout.getLineCount() - 1));
        onLayoutReady(layout);
        invalidate();
    }

    protected void onLayoutReady(StaticLayout layout) {
    }

    /**
     * Needs layoutListener to be set; onDraw checks it before posting this.
     */
    private void notifyLayout() {
        layoutListener.onLayout(this, getRealFitRect());
    }

    public interface LayoutListener {
        void onLayout(AnimateTextView view, RectF fitRect);
    }

    /**
     * Converts frames to microseconds at 60 frames per second; for example, 240 frames give
     * 4,000,000.
     */
    public long getDuration() {
        return (long) (getTotalFrame() / 60.0f * 1000 * 1000);
    }

    public int getCurrentFrame() {
        return currentFrame;
    }

    public int getKeepFrame() {
        return keepFrame;
    }

    public int getStillFrame() {
        return keepFrame;
    }

    public long getInDuration() {
        return (long) (getStillFrame() / 60.0f * 1000 * 1000);
    }

    /**
     * The part of the duration after the keep frame; with getInDuration it adds up to roughly
     * getDuration, apart from truncation.
     */
    public long getOutDuration() {
        return (long) ((getTotalFrame() - getStillFrame()) / 60.0f * 1000 * 1000);
    }

    /**
     * Converts frames to milliseconds at 60 per second; for example, frame 60 gives 1000.
     */
    protected long getNewVersionLocalTime() {
        return (long) ((currentFrame / 240.f) * 4000);
    }

    /**
     * With a total of 1, setCurrentFrame always yields 0 and setKeepFrame(-1) yields 0.
     */
    public int getTotalFrame() {
        return 1;
    }

    public void setListener(FitListener listener) {
        fitListener = listener;
    }

    public void setLayoutListener(LayoutListener listener) {
        layoutListener = listener;
    }

    /**
     * Wraps the frame with Java's remainder, so a negative frame stays negative. With reverse set,
     * a total of 100 turns frame 70 into 30.
     */
    public void setCurrentFrame(int frame) {
        currentFrame = frame % getTotalFrame();
        if (reverse && currentFrame > getTotalFrame() / 2) {
            currentFrame = getTotalFrame() - currentFrame;
        }
    }

    /**
     * time uses getDuration's unit and wraps at it. For example, with 240 frames and a duration of
     * 4,000,000, time 5,000,000 maps to frame 60.
     */
    public void setCurrentTime(long time) {
        setCurrentFrame((int) (((float) (time % getDuration())) / getDuration() * getTotalFrame()));
    }

    public void setStickerId(int id) {
        stickerId = id;
    }

    public int getStickerId() {
        return stickerId;
    }

    /**
     * Text and shape items are matched to existing styles by index; items beyond the style arrays
     * are ignored, and this method creates no styles. The order is: update the text styles, run
     * resetLayout (which may change text size), then remeasure the text and load the pictures. A
     * null item changes nothing.
     */
    public void applyAnimItem(HTTextAnimItem animItem, int type, int page, int index, boolean refresh, int flag) {
        if (animItem == null) {
            return;
        }

        this.animItem = animItem;

        if (animItem.keepPageFrame != null && animItem.keepPageFrame.length > 0) {
            setKeepFrame(animItem.keepPageFrame[0]);
        }

        for (int i = 0; i < animItem.textItems.size(); i++) {
            if (textStyles == null || textStyles.length <= i) {
                continue;
            }
            HTTextItem item = animItem.textItems.get(i);
            textStyles[i].setText(item.text);
            // Like the texture, the font is set only when the item's id differs from the one the
            // style holds; id 0 leaves a typeface set by the caller (EditTextPanel) in place.
            if (textStyles[i].fontId != item.fontId) {
                Typeface typeface = FontManager.instance.getTypefaceById(item.fontId);
                if (typeface != null) {
                    textStyles[i].fontId = item.fontId;
                    textStyles[i].setTypeface(typeface);
                }
            }
            // Stroke width scales with text size; for example, outline width 2 at size 40 gives 4.
            textStyles[i].strokePaint.setColor(item.outlineColor);
            textStyles[i].strokePaint.setStrokeWidth(item.outlineWidth * textStyles[i].strokePaint.getTextSize() / 20.f);
            textStyles[i].visible = item.visible;
            applyShadow(textStyles[i].fillPaint, item.shadowOpacity, item.shadowBlur, item.shadowAngle, item.shadowOffset, item.shadowColor);

            // Colour type 0 drops any texture and uses the plain colour; type 1 loads a texture. A
            // texture path containing "gradient" is clamped at its edges; any other path is tiled.
            if (item.getColorType() == 0) {
                textStyles[i].clearTexture();
                textStyles[i].fillPaint.setColor(item.textColor);
            } else if (item.getColorType() == 1 && textStyles[i].textureId != item.textColorTextureId) {
                String path = HTTextColorHelper.instance.getTexturePathById(item.textColorTextureId);
                if (!TextUtils.isEmpty(path)) {
                    textStyles[i].textureId = item.textColorTextureId;
                    Shader.TileMode tileMode = path.contains("gradient") ? Shader.TileMode.CLAMP : Shader.TileMode.REPEAT;
                    textStyles[i].setTexture(HTTextColorHelper.instance.loadBitmap(path), tileMode);
                }
            }
        }

        resetLayout();

        // resetLayout just reset legacy text to 40sp, so the stroke width and shadow, which both
        // depend on text size, are computed again with the new size.
        if (animItem.id <= 34) {
            for (int i = 0; i < animItem.textItems.size(); i++) {
                if (textStyles == null || textStyles.length <= i) {
                    continue;
                }
                HTTextItem item = animItem.textItems.get(i);
                textStyles[i].strokePaint.setColor(item.outlineColor);
                textStyles[i].strokePaint.setStrokeWidth(item.outlineWidth * textStyles[i].strokePaint.getTextSize() / 20.f);
                applyShadow(textStyles[i].fillPaint, item.shadowOpacity, item.shadowBlur, item.shadowAngle, item.shadowOffset, item.shadowColor);
            }
        }

        for (int i = 0; i < animItem.shapeItems.size(); i++) {
            HTShapeItem shape = animItem.shapeItems.get(i);
            shape.getColors();
            shape.getColorsPercent();

            if (shapeStyles == null || shapeStyles.length <= i) {
                continue;
            }
            shapeStyles[i].visible = shape.visible;
            if (shape.getColorType() == 0) {
                shapeStyles[i].clearTexture();
                shapeStyles[i].setColor(shape.getColor());
            } else if (shape.getColorType() == 1 && shapeStyles[i].colorTextureId != shape.shapeColorTextureId) {
                String path = HTTextColorHelper.instance.getTexturePathById(shape.shapeColorTextureId);
                if (!TextUtils.isEmpty(path)) {
                    shapeStyles[i].colorTextureId = shape.shapeColorTextureId;
                    Shader.TileMode tileMode = path.contains("gradient") ? Shader.TileMode.CLAMP : Shader.TileMode.REPEAT;
                    shapeStyles[i].setTexture(HTTextColorHelper.instance.loadBitmap(path), tileMode);
                }
            }
        }

        refreshTextStyles();

        loadPicBitmaps();

        if (refresh) {
            invalidate();
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    /**
     * Caches each style's widest line width and block height; it must run after text or size
     * changes for those fields to be current.
     */
    protected void refreshTextStyles() {
        if (textStyles != null) {
            for (TextStyle textStyle : textStyles) {
                textStyle.measure();
            }
        }
    }

    /**
     * The order matters: centre, filter, fit scale, then the optional override, all around the
     * same centre. The canvas is not restored, so a subclass that draws after super works in the
     * scaled space. The fit listener is called on every draw, and the layout listener is posted
     * only after the first one.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateCenter(canvas);
        canvas.setDrawFilter(drawFilter);
        if (!snapshotMode) {
            fitScale = computeFitScale(canvas);
        }
        canvas.scale(fitScale, fitScale, center.x, center.y);
        if (scaleOverride != null) {
            canvas.scale(scaleOverride, scaleOverride, center.x, center.y);
        }

        if (autoPlay) {
            setCurrentFrame(keepFrame);
        }
        if (fitListener != null) {
            fitListener.onFitChanged(getRealFitRect());
        }

        if (needsLayout) {
            refreshTextStyles();
            needsLayout = false;
            if (layoutListener != null) {
                post(this::notifyLayout);
            }
        }
    }

    /**
     * After this, hasPic is false for every index, and every style falls back to plain colour with
     * no shader.
     */
    public void recycleAll() {
        if (picBitmaps != null) {
            for (int i = 0; i < picBitmaps.length; i++) {
                if (picBitmaps[i] != null && !picBitmaps[i].isRecycled()) {
                    picBitmaps[i].recycle();
                }
                picBitmaps[i] = null;
            }
        }
        if (BitmapUtil.isBitmapAlive(maskBitmap)) {
            maskBitmap.recycle();
        }
        maskBitmap = null;

        if (textStyles != null) {
            for (TextStyle item : textStyles) {
                item.clearTexture();
            }
        }

        if (shapeStyles != null) {
            for (ShapeStyle item : shapeStyles) {
                item.clearTexture();
            }
        }
    }

    /**
     * True only for an in-range, non-null bitmap that has not been recycled.
     */
    protected boolean hasPic(int index) {
        return picBitmaps != null && index >= 0 && index < picBitmaps.length && picBitmaps[index] != null && !picBitmaps[index].isRecycled();
    }

    protected void drawLineStyled(Canvas canvas, float startX, float startY, float endX, float endY, int styleIndex) {
        if (canvas == null || !hasShapeStyle(styleIndex)) {
            return;
        }
        canvas.drawLine(startX, startY, endX, endY, shapeStyles[styleIndex]);
    }

    /**
     * A fill and stroke paint pair kept in step for size, alignment, typeface, letter spacing and
     * alpha. A texture goes on the fill paint only. The stroke starts transparent, so no outline
     * shows until a colour is set.
     */
    public static class TextStyle {
        public String text = "";
        public TextPaint fillPaint = new TextPaint();
        public TextPaint strokePaint = new TextPaint();
        public String[] lines;
        public float widestLineWidth = 0;
        public float totalHeight = 0;
        private float baseTextSize;
        public float lineSpacing;
        public boolean visible = true;
        private float spacingRatio = 0.5f;
        public int textureId = -1;
        public int fontId = 0;
        private Bitmap textureBitmap;
        private BitmapShader textureShader;

        /**
         * totalHeight counts every line as one "A" height, plus lineSpacing between lines.
         */
        public void measure() {
            widestLineWidth = measureItemWidth(this);
            totalHeight = measureItemSpan(this, '\n', true);
        }

        public TextStyle(float baseTextSize) {
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(Color.WHITE);

            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(Color.TRANSPARENT);

            this.baseTextSize = baseTextSize;
            setTextSize(baseTextSize);
            setLineSpacingRatio(spacingRatio);

            fillPaint.setAntiAlias(true);
            strokePaint.setAntiAlias(true);
        }

        public void setTextSize(float textSize) {
            fillPaint.setTextSize(textSize);
            strokePaint.setTextSize(textSize);
        }

        public void setAlpha(int alpha) {
            fillPaint.setAlpha(alpha);
            strokePaint.setAlpha(alpha);
        }

        /**
         * The style takes ownership: the previous texture is recycled first, and this bitmap is
         * recycled by the next clearTexture. A null bitmap leaves no shader, so the fill colour
         * shows. A null tile mode means REPEAT.
         */
        public void setTexture(Bitmap bitmap, Shader.TileMode tileMode) {
            clearTexture();

            textureBitmap = bitmap;
            if (bitmap == null) {
                return;
            }
            if (tileMode == null) {
                tileMode = Shader.TileMode.REPEAT;
            }
            textureShader = new BitmapShader(textureBitmap, tileMode, tileMode);
            fillPaint.setShader(textureShader);
        }

        public void setTextAlign(Paint.Align align) {
            fillPaint.setTextAlign(align);
            strokePaint.setTextAlign(align);
        }

        public void setTypeface(Typeface typeface) {
            fillPaint.setTypeface(typeface);
            strokePaint.setTypeface(typeface);
        }

        /**
         * Caches the newline-split lines alongside the raw text.
         */
        public void setText(String text) {
            this.text = text;
            this.lines = splitLines(text, '\n');
        }

        public void clearTexture() {
            if (BitmapUtil.isBitmapAlive(textureBitmap)) {
                textureBitmap.recycle();
            }
            textureId = -1;
            textureBitmap = null;
            textureShader = null;
            fillPaint.setShader(null);
        }

        public void setLetterSpacing(float spacing) {
            fillPaint.setLetterSpacing(spacing);
            strokePaint.setLetterSpacing(spacing);
        }

        /**
         * Spacing follows the constructor's base size, not later setTextSize calls; for example,
         * TextStyle(40) gives 20 and TextStyle(0) gives 0.
         */
        public void setLineSpacingRatio(float ratio) {
            spacingRatio = ratio;
            lineSpacing = ratio * baseTextSize;
        }
    }

    /**
     * Used directly as the draw paint by the shape helpers; its texture ownership works the same
     * way as in TextStyle.
     */
    public static class ShapeStyle extends Paint {

        public boolean visible = true;

        public int colorTextureId = -1;

        private Bitmap textureBitmap;
        private BitmapShader shader;

        public ShapeStyle(int color) {
            setColor(color);
            setAntiAlias(true);
        }

        public void setTexture(Bitmap bitmap, Shader.TileMode tileMode) {
            clearTexture();

            textureBitmap = bitmap;
            if (bitmap == null) {
                return;
            }
            if (tileMode == null) {
                tileMode = Shader.TileMode.REPEAT;
            }
            shader = new BitmapShader(textureBitmap, tileMode, tileMode);
            setShader(shader);
        }

        public void clearTexture() {
            if (BitmapUtil.isBitmapAlive(textureBitmap)) {
                textureBitmap.recycle();
            }
            colorTextureId = -1;
            textureBitmap = null;
            shader = null;
            setShader(null);
        }
    }

    public interface FitListener {
        void onFitChanged(RectF fit);
    }
}
