/*
 * Animates a quote card in three phases keyed on the local time (500 and 1500 are the boundaries).
 * Two horizontal rules first grow together along the vertical middle, then move apart to reveal
 * the text between them, then hold while a large opening quote mark rises out of the top rule and
 * bobs. onLayoutReady computes the horizontal bounds, the gap height and the quote mark's layout.
 * onDraw and getFitRect read these values on every frame, so a layout must be ready before
 * drawing.
 */
package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.LineInfo;

public class Quote1TextView extends AnimateTextView {
    private List<LineInfo> lines;
    private LineInfo quoteMark;

    /**
     * Both paths are reset and rebuilt on every frame rather than allocated per draw.
     */
    private Path topPath, bottomPath;
    private float left, right;
    /**
     * Span from left to right. The local variable of the same name in onLayoutReady holds
     * something else: the smallest line start.
     */
    private float lineWidth;
    /**
     * Final gap between the two rules: layout height plus 50 of padding.
     */
    private float textHeight;
    /**
     * Height of the quote mark's line, used as the distance the mark rises into view.
     */
    private float quoteHeight;

    public Quote1TextView(Context context) {
        super(context);
        init();
    }

    public Quote1TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initStyles();
        resetLayout();
    }

    private void initStyles() {
        // Stroke style and typeface are set because this one paint outlines both the rules and the
        // quote mark glyph.
        shapeStyles = new ShapeStyle[]{new ShapeStyle(Color.WHITE)};
        shapeStyles[0].setStyle(Paint.Style.STROKE);
        shapeStyles[0].setStrokeWidth(8);
        shapeStyles[0].setTypeface(Typeface.DEFAULT);

        textStyles = new TextStyle[]{new TextStyle(0.0f)};
        textStyles[0].text = "Double\nTap to\nAdd Text";
    }

    @Override
    protected void onLayoutReady(StaticLayout layout) {
        lines = new ArrayList<>();

        // The minimum line start is capped at half the view width. Example: viewWidth 1000 and
        // line starts 320, 280, 300 give 280, so left = 255, right = 745 and the span is 490, with
        // right mirroring left across the view width.
        float lineWidth = viewWidth / 2;

        for (int i = 0; i < layout.getLineCount(); i++) {
            // Empty lines are skipped so they add neither a LineInfo nor a smaller start x.
            if (layout.getLineStart(i) != layout.getLineEnd(i)) {
                LineInfo info = new LineInfo(layout, i, textOrigin);
                if (info.charLeftX[0] < lineWidth) {
                    lineWidth = info.charLeftX[0];
                }
                lines.add(info);
            }
        }

        topPath = new Path();
        bottomPath = new Path();

        left = lineWidth - 25;
        right = viewWidth - left;
        this.lineWidth = right - left;

        // Styles are rebuilt if missing because the lines below index shapeStyles[0] directly.
        if (shapeStyles == null || shapeStyles.length <= 0) {
            initStyles();
        }

        // The mark is drawn at twice the text size; the copy made on the next line takes this
        // size.
        shapeStyles[0].setTextSize((float) (textStyles[0].fillPaint.getTextSize() * 2.0));
        TextPaint markPaint = new TextPaint(shapeStyles[0]);
        // The mark is laid out centered in the text layout's width, so its charLeftX[0] centers it
        // horizontally over the text.
        StaticLayout oneLayout = new StaticLayout("“", markPaint,
                layout.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);
        quoteMark = new LineInfo(oneLayout, 0, textOrigin);

        textHeight = layout.getHeight() + 10 * 5;

        quoteHeight = quoteMark.nextLineTop - quoteMark.lineTop;

        durationMs = 6000;
    }

    @Override
    protected float getAnimateMaxHeight() {
        return Math.abs(getFitRect().bottom - getFitRect().top);
    }

    @Override
    protected float getAnimateMaxWidth() {
        return Math.abs(getFitRect().right - getFitRect().left);
    }

    @Override
    public RectF getFitRect() {
        // The top reaches 80 above the top rule to include the quote mark drawn there; the bottom
        // is the bottom rule.
        return new RectF(left, center.y - textHeight / 2 - 80f, right, center.y + textHeight / 2);
    }

    @Override
    public int getTotalFrame() {
        return 240;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long localTime = getNewVersionLocalTime();
        // The stroke width is restored to 8 on every frame because the last phase drops it to 4
        // for the mark after drawing the rules.
        shapeStyles[0].setStrokeWidth(8);

        // Phase 1: both paths lie on the vertical middle and grow from left toward right; the ease
        // argument reaches 1 at 500.
        if (localTime <= 500) {
            topPath.reset();
            bottomPath.reset();
            topPath.moveTo(left, getHeight() / 2f);
            bottomPath.moveTo(left, getHeight() / 2f);
            topPath.lineTo(left + (lineWidth * easeOutPow(localTime / 500f, 1)), getHeight() / 2f);
            bottomPath.lineTo(left + (lineWidth * easeOutPow(localTime / 500f, 1)), getHeight() / 2f);
            drawPathStyled(canvas, topPath, 0);
            drawPathStyled(canvas, bottomPath, 0);
        } else if (localTime <= 1500) {
            topPath.reset();
            bottomPath.reset();
            // Phase 2: the rules move symmetrically away from center.y by up to textHeight/2 as
            // (localTime - 500) / 1000 goes from 0 to 1.
            topPath.moveTo(left, center.y - textHeight / 2 * easeOutPow((localTime - 500) / 1000f, 1));
            bottomPath.moveTo(left, center.y + textHeight / 2 * easeOutPow((localTime - 500) / 1000f, 1));
            topPath.lineTo(right, center.y - textHeight / 2 * easeOutPow((localTime - 500) / 1000f, 1));
            bottomPath.lineTo(right, center.y + textHeight / 2 * easeOutPow((localTime - 500) / 1000f, 1));
            drawPathStyled(canvas, topPath, 0);
            drawPathStyled(canvas, bottomPath, 0);
            canvas.save();
            // Text is clipped to the band between the rules, inset by half the stroke width, so
            // lines appear only as the rules uncover them.
            canvas.clipRect(left, getHeight() / 2f - textHeight / 2 * easeOutPow((localTime - 500) / 1000f, 1) + shapeStyles[0].getStrokeWidth() / 2,
                    right, getHeight() / 2f + textHeight / 2 * easeOutPow((localTime - 500) / 1000f, 1) - shapeStyles[0].getStrokeWidth() / 2);
            for (LineInfo lineInfo : lines) {
                drawTextItem(canvas, lineInfo.text.toString(), lineInfo.charLeftX[0], lineInfo.baseline, textStyles[0]);
            }
            canvas.restore();
        } else {
            topPath.reset();
            bottomPath.reset();
            topPath.moveTo(left, center.y - textHeight / 2);
            bottomPath.moveTo(left, center.y + textHeight / 2);
            topPath.lineTo(right, center.y - textHeight / 2);
            bottomPath.lineTo(right, center.y + textHeight / 2);
            drawPathStyled(canvas, topPath, 0);
            drawPathStyled(canvas, bottomPath, 0);
            for (LineInfo lineInfo : lines) {
                drawTextItem(canvas, lineInfo.text.toString(), lineInfo.charLeftX[0], lineInfo.baseline, textStyles[0]);
            }

            // Time since the rules fully opened.
            long lTime = localTime - 1500;

            shapeStyles[0].setStrokeWidth(4);

            // For the first 1200 the baseline sits quoteHeight below its rest position and rises
            // to it, clipped to the area above the top rule. Example: with quoteHeight 120, at
            // lTime 600 the baseline is 60 below rest.
            if (lTime <= 1200) {
                canvas.save();
                canvas.clipRect(0, -getHeight(), getWidth(), getHeight() / 2f - textHeight / 2);
                drawTextStyled(canvas, quoteMark.text.toString(), quoteMark.charLeftX[0], center.y - textHeight / 2 + 80f + (1 - lTime / 1200f) * quoteHeight, 0);
                canvas.restore();
            }
            else {
                // After the rise, the mark moves in 1200-long periods: even periods move it down 0
                // to 6, odd periods move it back 6 to 0. Example: dynamicTime 1800 is period 1
                // with remainder 600, giving offset 6 - 3 = 3.
                long dynamicTime = localTime - 1500 - 1200;
                if (dynamicTime / 1200 % 2 == 0) {
                    canvas.save();
                    canvas.clipRect(0, -getHeight(), getWidth(), getHeight() / 2f - textHeight / 2);
                    drawTextStyled(canvas, quoteMark.text.toString(), quoteMark.charLeftX[0], center.y - textHeight / 2 + 80f + (dynamicTime - (dynamicTime / 1200) * (1200f)) / (1200f) * 6, 0);
                    canvas.restore();
                } else if (dynamicTime / 1200 % 2 >= 0) {
                    canvas.save();
                    canvas.clipRect(0, -getHeight(), getWidth(), getHeight() / 2f - textHeight / 2);
                    drawTextStyled(canvas, quoteMark.text.toString(), quoteMark.charLeftX[0], center.y - textHeight / 2 + 80f + 6 - (dynamicTime - (dynamicTime / 1200) * (1200f)) / (1200f) * 6, 0);
                    canvas.restore();
                }
            }
        }
    }
}
