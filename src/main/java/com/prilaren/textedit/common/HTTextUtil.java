/*
 * Static helpers for the text editor: conversions between the integer percentages used by controls
 * and the float values stored on HTTextItem, a line wrapper that limits characters per line and
 * the number of lines, and callback interfaces. wrapText splits its input on newlines and passes
 * each segment to splitLine. splitLine breaks a long segment at its last space, or at exactly the
 * limit when the next character is CJK or there is no space.
 */
package com.prilaren.textedit.common;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTTextItem;

import java.util.ArrayList;
import java.util.List;

public class HTTextUtil {

    public static float percentToFloat(int percent) {
        return percent / 100f;
    }

    /**
     * Truncates toward zero, so 0.559 becomes 55, and converting back with percentToFloat gives
     * 0.55.
     */
    public static int getOutlineWidthPercent(HTTextItem item) {
        return (int) (item.outlineWidth * 100f);
    }

    public static String wrapText(String text, int maxLineCharNum, int maxLineCount) {
        List<String> lines = new ArrayList<>();

        // Each pass drops a leading newline or consumes the segment before the next newline. That
        // newline is kept and dropped on the next pass, so blank lines yield no empty entries:
        // "ab\n\ncd" gives the lines ab and cd.
        while (text.length() > 0) {
            int newLineIndex = text.indexOf("\n");
            if (newLineIndex == 0) {
                if (text.length() > 1) {
                    text = text.substring(1, text.length());
                } else {
                    text = "";
                }
            } else if (newLineIndex > 0) {
                lines.addAll(splitLine(text.substring(0, newLineIndex), maxLineCharNum));
                if (text.length() > newLineIndex) {
                    text = text.substring(newLineIndex);
                } else {
                    text = "";
                }
            } else {
                lines.addAll(splitLine(text, maxLineCharNum));
                text = "";
            }
        }

        StringBuilder builder = new StringBuilder();
        // Only the first maxLineCount lines are kept; a count of 0 or less yields an empty string.
        for (int i = 0; i < Math.min(lines.size(), maxLineCount); ++i) {
            builder.append(lines.get(i));
            builder.append("\n");
        }
        if (builder.length() > 0) {
            // Removes the separator appended after the last kept line.
            builder.deleteCharAt(builder.length() - 1);
        }

        return builder.toString();
    }

    /**
     * Expects maxCharNum of at least 1, so that every pass removes characters from text and the
     * loop ends.
     */
    private static List<String> splitLine(String text, int maxCharNum) {
        List<String> lines = new ArrayList<>();

        while (text.length() > 0) {
            if (text.length() > maxCharNum) {
                String subText = text.substring(0, maxCharNum);
                char nextChar = text.charAt(maxCharNum);
                // When the character right after the limit is CJK, the cut is made at exactly
                // maxCharNum with no search for a space.
                if (isCjkChar(nextChar)) {
                    lines.add(subText);
                    text = text.substring(maxCharNum);
                } else {
                    // break text in a word, add word to next line
                    int pos = subText.lastIndexOf(" ");
                    // With no space in the first maxCharNum characters, the word is split at the
                    // limit.
                    if (pos == -1) {
                        lines.add(subText);
                        text = text.substring(maxCharNum);
                    } else {
                        // Breaks at the last space and drops that space. With maxCharNum 8, "ab cd
                        // efgh" gives the line "ab cd" and continues with "efgh".
                        lines.add(text.substring(0, pos));
                        if (pos < text.length() - 1) {
                            text = text.substring(pos + 1);
                        } else {
                            text = "";
                        }
                    }
                }
            } else {
                lines.add(text);
                text = "";
            }
        }

        return lines;
    }

    /**
     * 判断是否是中文字符
     */
    public static boolean isCjkChar(char c) {
        // Covers the CJK Unified Ideographs block and 0xF900–0xFA2D of the compatibility
        // ideographs. Kana, Hangul and CJK punctuation return false.
        if ((c >= 0x4E00) && (c <= 0x9FEF)) {
            return true;
        }
        if ((c >= 0xF900) && (c <= 0xFA2D)) {
            return true;
        }

        return false;
    }

    public interface HTEmptyListener {

    }

    public interface HTSimpleListener {
        void onComplete();
    }

    public static float shadowOpacityToFloat(int percent) {
        return percent / 100f;
    }

    public static int getShadowOpacityPercent(HTTextItem item) {
        return (int) (item.shadowOpacity * 100f);
    }

    public static float shadowBlurToFloat(int percent) {
        return percent / 100f;
    }

    public static int getShadowBlurPercent(HTTextItem item) {
        return (int) (item.shadowBlur * 100f);
    }

    public static float shadowAngleToFloat(int angle) {
        // The angle is passed through unscaled, unlike the percentage-based values.
        return angle;
    }

    public static int getShadowAngle(HTTextItem item) {
        return (int) (item.shadowAngle);
    }

    public static float shadowOffsetToFloat(int percent) {
        return percent / 100f;
    }

    public static int getShadowOffsetPercent(HTTextItem item) {
        return (int) (item.shadowOffset * 100f);
    }

    public static float shadowOffsetBaseToFloat(int percent) {
        // Shifts by 20 before scaling: 20 maps to 0, 70 to 0.5, and 0 to -0.2.
        return (percent - 20) / 100f;
    }

    public static float spacingToFloat(int percent) {
        return percent / 100f;
    }

    public interface HTTextAnimListener {
        void onAnimStart(HTTextAnimItem animItem, int type, int page, int index, int flag);

        void onAnimEnd(HTTextAnimItem animItem, int type, int page, int index, int flag);
    }
}
