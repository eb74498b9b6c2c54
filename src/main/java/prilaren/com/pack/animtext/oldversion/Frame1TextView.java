/*
 * Plays a framed-text animation: a vertical line grows from the view center, widens into a
 * rectangle that reveals the text, then an offset shadow outline slides out to the lower right.
 * onLayoutReady must run before drawing, because it sizes the text to fit and creates the layout,
 * line list, frame bounds and path that onDraw and drawFrame read. onDraw recomputes the frame's
 * top and bottom from that layout on every frame. It then mirrors the local time, so the phases in
 * drawFrame play forward during the first half of durationMs and backward during the second half.
 */
package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.prilaren.textedit.text.data.HTTextItem;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.LineInfo;

public class Frame1TextView extends AnimateTextView {

    /**
     * One path shared by every phase; each phase resets it after drawing so segments from earlier
     * frames never pile up.
     */
    private Path strokePath;
    /**
     * Vertical frame edges, recomputed in onDraw from the layout height and inset before drawFrame
     * uses them.
     */
    private float textTop, textBottom;
    private float inset;
    /**
     * Horizontal frame edges, symmetric about the view's vertical center line; shadowMargin is the
     * padding kept left of the leftmost glyph.
     */
    private float leftBound, rightBound, shadowMargin;
    private StaticLayout layout;

    private List<LineInfo> lines;

    public Frame1TextView(Context context) {
        super(context);
        init();
    }
    public Frame1TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Draws one moment of the animation from a time in milliseconds: empty until 300, line grow
     * until 800, full line until 1000, frame widen until 1500, shadow slide until 1800, then a
     * hold.
     */
    private void drawFrame(Canvas canvas, long localTime) {
        if (localTime <= 300) {
            // keep empty
            return;
        }
        else if (localTime <= 800) {
            // grow a vertical line from the center
            strokePath.moveTo(getWidth()/2, getHeight()/2 - (textBottom - getHeight()/2)*easeInOutCos((localTime - 300)/500f));
            // The half-length is textBottom minus the view's half height; e.g. height 1000 and
            // textBottom 700 give 200 px above and below center, scaled by the easing over 500 ms.
            strokePath.lineTo(getWidth()/2, getHeight()/2 + (textBottom - getHeight()/2)*easeInOutCos((localTime - 300)/500f));
            // The single shape style is shared with the 5 px shadow stroke, so each phase sets its
            // own width before drawing.
            shapeStyles[0].setStrokeWidth(10);
            drawPathStyled(canvas, strokePath, 0);
            strokePath.reset();
        }
        else if (localTime <= 1000) {
            // draw the full vertical line
            strokePath.moveTo(getWidth()/2, getHeight()/2 - (textBottom - getHeight()/2));
            strokePath.lineTo(getWidth()/2, getHeight()/2 + (textBottom - getHeight()/2));
            shapeStyles[0].setStrokeWidth(10);
            drawPathStyled(canvas, strokePath, 0);
            strokePath.reset();
        }
        else if (localTime <= 1500) {
            // widen the frame from the center and reveal the text inside it
            canvas.save();
            // The clip uses the same eased edges as the rectangle drawn below it, so text shows
            // only inside the frame as it widens.
            canvas.clipRect(getWidth()/2f - (getWidth()/2 - leftBound)*easeInOutCos((localTime - 1000)/500f), textTop,
                    getWidth()/2f + (rightBound - getWidth()/2)*easeInOutCos((localTime - 1000)/500f), textBottom);
            for (LineInfo line : lines) {
                drawTextItem(canvas, line.text.toString(), line.charLeftX[0], line.baseline, textStyles[0]);
            }
            canvas.restore();

            shapeStyles[0].setStrokeWidth(10);
            drawRectStyled(canvas, getWidth()/2f - (getWidth()/2 - leftBound)*easeInOutCos((localTime - 1000)/500f), textTop,
                    getWidth()/2f + (rightBound - getWidth()/2)*easeInOutCos((localTime - 1000)/500f), textBottom, 0);
        }
        else if (localTime <= 1800) {
            // move the offset shadow frame out
            strokePath.moveTo(getWidth()/2f + (rightBound - getWidth()/2) - 20*easeInOutCos((localTime - 1500)/300f), textTop - inset + 6);
            // The shadow is an open outline covering the right and bottom edges. Its free ends are
            // pulled in by the same 20*ease that the canvas is translated by, so after the shift
            // they land on the main frame's right and bottom edges.
            strokePath.lineTo(getWidth()/2f + (rightBound - getWidth()/2), textTop - inset + 6);
            strokePath.lineTo(getWidth()/2f + (rightBound - getWidth()/2), textBottom);
            strokePath.lineTo(getWidth()/2f - (getWidth()/2 - leftBound), textBottom);
            strokePath.lineTo(getWidth()/2f - (getWidth()/2 - leftBound), textBottom - 20*easeInOutCos((localTime - 1500)/300f));
            canvas.save();
            canvas.translate(20*easeInOutCos((localTime - 1500)/300f), 20*easeInOutCos((localTime - 1500)/300f));
            shapeStyles[0].setStrokeWidth(5);
            drawPathStyled(canvas, strokePath, 0);
            canvas.restore();
            strokePath.reset();
            for (LineInfo line : lines) {
                drawTextItem(canvas, line.text.toString(), line.charLeftX[0], line.baseline, textStyles[0]);
            }
            shapeStyles[0].setStrokeWidth(10);
            drawRectStyled(canvas, getWidth()/2f - (getWidth()/2 - leftBound), textTop, getWidth()/2f + (rightBound - getWidth()/2), textBottom, 0);
        }
        else {
            // hold the text, frame and offset shadow frame
            strokePath.moveTo(getWidth()/2f + (rightBound - getWidth()/2) - 20, textTop - inset + 6);
            // Same outline as the previous phase with the easing at its end value, so the shadow
            // rests 20 px right and 20 px down.
            strokePath.lineTo(getWidth()/2f + (rightBound - getWidth()/2), textTop - inset + 6);
            strokePath.lineTo(getWidth()/2f + (rightBound - getWidth()/2), textBottom);
            strokePath.lineTo(getWidth()/2f - (getWidth()/2 - leftBound), textBottom);
            strokePath.lineTo(getWidth()/2f - (getWidth()/2 - leftBound), textBottom - 20);
            canvas.save();
            canvas.translate(20, 20);
            shapeStyles[0].setStrokeWidth(5);
            drawPathStyled(canvas, strokePath, 0);
            canvas.restore();
            strokePath.reset();
            for (LineInfo line : lines) {
                drawTextItem(canvas, line.text.toString(), line.charLeftX[0], line.baseline, textStyles[0]);
            }
            shapeStyles[0].setStrokeWidth(10);
            drawRectStyled(canvas, getWidth()/2f - (getWidth()/2 - leftBound), textTop, getWidth()/2f + (rightBound - getWidth()/2), textBottom, 0);
        }
    }

    @Override
    protected float getAnimateMaxHeight() {
        // Uses the fit rectangle, which already includes the 20 px shadow offset.
        return Math.abs(getFitRect().bottom - getFitRect().top);
    }

    @Override
    protected float getAnimateMaxWidth() {
        return Math.abs(getFitRect().right - getFitRect().left);
    }

    @Override
    protected void onLayoutReady(StaticLayout layout) {
        // Space kept free above and below the text when fitting its height.
        float edgeMargin = 60f * getResources().getDisplayMetrics().density;

        // maybe need to decrease font size
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, getResources().getDisplayMetrics());
        textStyles[0].setTextSize(textSize);
        // Lines are centered within this measured width, and the height comes from the resulting
        // layout.
        int rectWidth = (int) measureItemWidth(textStyles[0]);
        StaticLayout l = new StaticLayout(textStyles[0].text, textStyles[0].fillPaint, rectWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        float rectHeight = l.getLineBottom(l.getLineCount() - 1) - l.getLineTop(0);
        float boundsHeight = getHeight() - 2 * edgeMargin;
        // At most three shrink steps. Example: bounds 600, height 900 at size 90 give a
        // proportional size of 60 and a next size of (90-60)*0.4+60 = 72.
        int limit = 3;
        float currentSize = textSize;
        while (rectHeight > boundsHeight && limit-- > 0) {
            // step toward the fitting size, keeping 40% of the gap from the current size
            textSize = boundsHeight * currentSize / rectHeight;
            currentSize = (currentSize - textSize) * 0.4f + textSize;
            textStyles[0].setTextSize(currentSize);
            rectWidth = (int) measureItemWidth(textStyles[0]);
            l = new StaticLayout(textStyles[0].text, textStyles[0].fillPaint, rectWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            rectHeight = l.getLineBottom(l.getLineCount() - 1) - l.getLineTop(0);
        }
        // If three steps still overflow, the last proportional size is applied directly.
        if (rectHeight > boundsHeight) {
            textStyles[0].setTextSize(textSize);
            rectWidth = (int) measureItemWidth(textStyles[0]);
            l = new StaticLayout(textStyles[0].text, textStyles[0].fillPaint, rectWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            rectHeight = l.getLineBottom(l.getLineCount() - 1) - l.getLineTop(0);
        }
        // Horizontal extent over all lines of the layout, used for animRect.
        float minX = Integer.MAX_VALUE, maxX = 0;
        for (int i = 0; i < l.getLineCount(); i++) {
            if (l.getLineLeft(i) < minX) {
                minX = l.getLineLeft(i);
            }
            if (l.getLineRight(i) > maxX) {
                maxX = l.getLineRight(i);
            }
        }
        // The layout is placed with its width centered on center.x and its height centered in the
        // view.
        textOrigin = new PointF(center.x - rectWidth/2f, getHeight()/2f - rectHeight/2);
        animRect = new RectF(minX + textOrigin.x, l.getLineTop(0) + textOrigin.y, maxX + textOrigin.x, l.getLineBottom(l.getLineCount() - 1) + textOrigin.y);

        lines = new ArrayList<>();
        // With empty text the line list stays empty, and the bounds, path and style updates below
        // are skipped.
        if (TextUtils.isEmpty(textStyles[0].text)) {
            return;
        }
        // Starting at half the view width caps minX there, then it drops to the leftmost
        // first-character x among the non-empty lines.
        minX = getWidth()/2;
        for (int i = 0; i < l.getLineCount(); i++) {
            if (l.getLineStart(i) != l.getLineEnd(i)) {
                LineInfo lineInfo = new LineInfo(l, i, textOrigin);
                if (lineInfo.charLeftX[0] < minX) {
                    minX = lineInfo.charLeftX[0];
                }
                lines.add(lineInfo);
            }
        }
        this.layout = l;

        shadowMargin = 40 * getResources().getDisplayMetrics().density;
        inset = 5 * getResources().getDisplayMetrics().density;
        leftBound = minX - shadowMargin;
        // Mirrors leftBound; e.g. width 1080, minX 300 and shadowMargin 120 give left 180 and
        // right 900.
        rightBound = getWidth() - leftBound;
        strokePath = new Path();

        // update outline and shadow
        if (animItem != null && animItem.textItems != null) {
            for (int i = 0; i < animItem.textItems.size(); i++) {
                if (textStyles == null || textStyles.length <= i) {
                    break;
                }
                HTTextItem textItem = animItem.textItems.get(i);
                textStyles[i].strokePaint.setColor(textItem.outlineColor);
                // Outline width scales with text size: outlineWidth 2 at text size 60 gives 6.
                textStyles[i].strokePaint.setStrokeWidth(textItem.outlineWidth * textStyles[i].strokePaint.getTextSize() / 20);
                applyShadow(textStyles[i].fillPaint, textItem.shadowOpacity, textItem.shadowBlur,
                        textItem.shadowAngle, textItem.shadowOffset, textItem.shadowColor);
            }
        }
    }

    @Override
    public RectF getFitRect() {
        // The extra 20 on the right and bottom covers the translated shadow outline.
        return new RectF(leftBound, textTop, rightBound + 20, textBottom + 20);
    }

    @Override
    public int getTotalFrame() {
        return 240;
    }

    private void init() {
        initStyles();
        resetLayout();
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[1];
        shapeStyles[0] = new ShapeStyle(0xFFFFFFFF);
        shapeStyles[0].setStyle(Paint.Style.STROKE);
        textStyles = new TextStyle[1];
        textStyles[0] = new TextStyle(0f);
        textStyles[0].text = "Double\nTap to\nAdd Text";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long localTime = getNewVersionLocalTime();

        // textTop sits inset above the centered layout. textBottom mirrors it about the view
        // center and then adds one more inset, so the frame extends 2*inset below the layout.
        textTop = getHeight()/2f - layout.getHeight()/2 - inset;
        textBottom = getHeight() - textTop + inset;

        // Mirrored time: with durationMs 4000, localTime 3000 draws as 2000 - 1000 = 1000.
        if (localTime <= durationMs/2) {
            drawFrame(canvas, localTime);
        }
        else {
            drawFrame(canvas, durationMs/2 - (localTime - durationMs/2));
        }
    }
}
