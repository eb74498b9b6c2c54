/*
 * Types the text out like a typewriter. Each line's growing prefix stays centred on the view
 * width, with an underline cursor at its right edge. Afterwards the full text is held with a
 * blinking cursor. onLayoutReady builds LineInfo and TypeChar records and splits durationMs minus
 * holdDuration evenly among the chars. onDraw chooses a stage from the local time: a brief centred
 * cursor, the char-by-char reveal, the held final text, or the full text without a cursor.
 */
package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.LineInfo;

/**
 * 打字机方案
 */
public class TypeTextView extends AnimateTextView {
    private List<LineInfo> lines;
    private List<TypeChar> chars;
    private long charDuration;
    private Path cursorPath;
    /**
     * Running left and right edges of the centred prefix; buildLineChars resets both to the view
     * centre for each line.
     */
    private float penX = viewWidth / 2f;
    private float rightX = viewWidth / 2f;
    /**
     * Index of the line being typed; lines before it are drawn whole.
     */
    private int revealedLines = 0;
    /**
     * Number of chars in the lines drawn whole, used to cut the current line's prefix.
     */
    private int revealedChars = 0;

    // 保持最终文字状态的时长
    private long holdDuration = 1200;

    public TypeTextView(Context context) {
        super(context);
        init();
    }

    public TypeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * One laid-out char, plus the x where its line's prefix (ending at this char) starts and the x
     * where the cursor sits after it.
     */
    public static class TypeChar {
        private char glyph;
        private float left;
        private float top;
        private float right;
        private float bottom;
        private float width;
        private float baseY;
        private int lineIndex; // 字母所在的行数
        private float textX;
        private float cursorX;

        public TypeChar(LineInfo lineInfo, int charIndex, int lineIndex) {
            glyph = lineInfo.text.charAt(charIndex);
            left = lineInfo.charLeftX[charIndex];
            top = lineInfo.lineTop;
            right = lineInfo.charLeftX[charIndex] + lineInfo.charWidths[charIndex];
            width = lineInfo.charWidths[charIndex];
            bottom = lineInfo.nextLineTop;
            baseY = lineInfo.baseline;
            this.lineIndex = lineIndex;
        }

        public void setTextX(float textX) {
            this.textX = textX;
        }

        public void setCursorX(float cursorX) {
            this.cursorX = cursorX;
        }
    }

    private void init() {
        initStyles();
        resetLayout();
    }

    private void initStyles() {
        shapeStyles = new ShapeStyle[]{new ShapeStyle(Color.WHITE)};
        shapeStyles[0].setStyle(Paint.Style.STROKE);
        shapeStyles[0].setStrokeWidth(5);

        textStyles = new TextStyle[]{new TextStyle(0f)};
        textStyles[0].text = "Double\nTap to\nAdd Text";
    }

    @Override
    protected void onLayoutReady(StaticLayout layout) {
        lines = new ArrayList<>();
        chars = new ArrayList<>();
        // With empty text both lists stay empty, and charDuration and cursorPath keep their
        // previous values.
        if (TextUtils.isEmpty(textStyles[0].text)) {
            return;
        }
        for (int i = 0; i < layout.getLineCount(); i++) {
            if (layout.getLineStart(i) == layout.getLineEnd(i)) {
                continue;
            }
            LineInfo lineInfo = new LineInfo(layout, i, textOrigin);
            lines.add(lineInfo);
            buildLineChars(lineInfo, i);
        }

        cursorPath = new Path();
        // Typing time is durationMs minus the hold, split evenly; e.g. 4000 ms and 20 chars give
        // 2800/20 = 140 ms per char.
        charDuration = (long) ((durationMs - holdDuration) * 1f / chars.size());
        revealedLines = 0;
        revealedChars = 0;
    }

    /**
     * Each char widens the prefix by its width, half on each side of centre; e.g. widths 20 then
     * 30 give textX c-10 then c-25, and cursorX c+10 then c+25.
     */
    public void buildLineChars(LineInfo lineInfo, int lineIndex) {
        // 先以viewWidth的一半为位置
        penX = viewWidth / 2f;
        rightX = viewWidth / 2f;

        for (int j = 0; j < lineInfo.endIndex - lineInfo.startIndex; j++) {
            TypeChar typeChar = new TypeChar(lineInfo, j, lineIndex);
            penX -= typeChar.width / 2;
            rightX += typeChar.width / 2;
            typeChar.setTextX(penX);
            typeChar.setCursorX(rightX);
            chars.add(typeChar);
        }
    }

    @Override
    public int getTotalFrame() {
        return 240;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long localTime = getNewVersionLocalTime();
        if (TextUtils.isEmpty(textStyles[0].text)) {
            return;
        }
        // stage2：保持住最终的显示状态
        if (localTime >= durationMs - holdDuration - 100) {
            // The held stage starts 100 ms before the typing time ends and draws every line at its
            // laid-out position.
            for (LineInfo lineInfo : lines) {
                drawTextItem(canvas, lineInfo.text.toString(), lineInfo.charLeftX[0], lineInfo.baseline, textStyles[0]);
            }
            // The cursor blinks: it is shown for the first 250 ms of each 500 ms, as a 20 px line
            // on the last char's baseline.
            if (localTime % 500 < 250) {
                int lastIndex = chars.size() - 1;
                cursorPath.moveTo(chars.get(lastIndex).cursorX, chars.get(lastIndex).baseY);
                cursorPath.lineTo(chars.get(lastIndex).cursorX + 20, chars.get(lastIndex).baseY);
                drawPathStyled(canvas, cursorPath, 0);
                cursorPath.reset();
            }
            return;
        }
        // stage1: 初始光标
        if (localTime <= 10) {
            // A 20 px cursor centred on the view at the first line's baseline, drawn only when the
            // local time is above 5.
            cursorPath.moveTo(viewWidth / 2f - 10, chars.get(0).baseY);
            cursorPath.lineTo(viewWidth / 2f + 10, chars.get(0).baseY);
            if (localTime > 5) {
                drawPathStyled(canvas, cursorPath, 0);
            }
            cursorPath.reset();
            // stage3：一个个显示文字出来
        } else if (localTime < charDuration * chars.size() + 10) {
            // Recounted each frame from the lines drawn whole.
            revealedChars = 0;
            // 根据当前时间，去选取绘制第几行，第几个文字
            int charIndex = (int) ((localTime - 10) / charDuration);
            // Char index from the time after the 10 ms lead-in, clamped to the list; e.g. 140 ms
            // per char at 430 ms gives index 3.
            charIndex = Math.max(0, Math.min(chars.size() - 1, charIndex));
            if (chars.size() <= 0 || lines.size() <= 0) {
                return;
            }

            // The current char's line decides how many lines are drawn whole.
            if (revealedLines != chars.get(charIndex).lineIndex) {
                revealedLines = chars.get(charIndex).lineIndex;
            }
            for (int i = 0; i < revealedLines; i++) {
                drawTextItem(canvas, lines.get(i).text.toString(), lines.get(i).charLeftX[0], lines.get(i).baseline, textStyles[0]);
                // Counts each whole line's chars by its charLeftX array, so the subtraction below
                // gives the prefix length within the current line.
                revealedChars += lines.get(i).charLeftX.length;
            }
            if (revealedLines < lines.size() && chars.size() > 0) {
                // The prefix through the current char is drawn from its textX, which keeps it
                // centred as it grows.
                drawTextItem(canvas, lines.get(revealedLines).text.subSequence(0, charIndex + 1 - revealedChars).toString(),
                        chars.get(charIndex).textX, chars.get(charIndex).baseY, textStyles[0]);
            }
            // The cursor shows only in even char periods; e.g. 430/140 = 3 hides it.
            if (localTime / charDuration % 2 == 0) {
                cursorPath.moveTo(chars.get(charIndex).cursorX, chars.get(charIndex).baseY);
                cursorPath.lineTo(chars.get(charIndex).cursorX + 20, chars.get(charIndex).baseY);
                drawPathStyled(canvas, cursorPath, 0);
                cursorPath.reset();
            }
        } else {
            // stage4: 光标消失
            for (LineInfo lineInfo : lines) {
                // Full text with no cursor when no earlier stage applies.
                drawTextItem(canvas, lineInfo.text.toString(), lineInfo.charLeftX[0], lineInfo.baseline, textStyles[0]);
            }
        }
    }
}
