/*
 * Captures one line of laid-out text in view coordinates. Vertical metrics come from the Layout
 * shifted by textOrigin, and each character's width and left x are kept for drawing one character
 * at a time.
 */
package prilaren.com.pack.animtext;

import android.graphics.PointF;
import android.text.Layout;

public class LineInfo {
    public int startIndex;
    public int endIndex;
    public CharSequence text; // 单行文字
    public float ascent;      // 基线以上的部分
    public float descent;     // 基线下方的部分
    public float lineTop;     // 本行的顶部
    public float nextLineTop; // 下一行的顶部
    public float baseline;    // 基线的y坐标
    public float[] charWidths;// 每个字符的宽度
    public float[] charLeftX;// 每个字符的左侧x坐标

    public LineInfo(Layout layout, int line, PointF textOrigin) {
        startIndex = layout.getLineStart(line);
        endIndex = layout.getLineEnd(line);
        lineTop = layout.getLineTop(line) + textOrigin.y;
        // Reads the top of line + 1, which for the last line is the bottom edge of the layout.
        nextLineTop = layout.getLineTop(line + 1) + textOrigin.y;
        baseline = layout.getLineBaseline(line) + textOrigin.y;
        ascent = layout.getLineAscent(line);
        descent = layout.getLineDescent(line);
        text = layout.getText().subSequence(startIndex, endIndex);
        charWidths = new float[text.length()];
        charLeftX = new float[text.length()];
        float advanceX = layout.getLineLeft(line) + textOrigin.x;
        for (int i = 0; i < text.length(); i++) {
            // Each character is measured on its own, so kerning between characters is not
            // reflected in charLeftX.
            float w = layout.getPaint().measureText(String.valueOf(text.charAt(i)));
            charWidths[i] = w;
            charLeftX[i] = advanceX;
            advanceX += w;
        }
    }
}
