/*
 * Breaks the text into words, packs short words two per line and scales each line's font so every
 * line fills the same width, then animates the lines. onLayoutReady computes each line's size,
 * position, colours and timing once into TextLine records. onDraw reads those records every frame.
 * Each line enters in turn with a three-stage zoom-and-tilt. In the last `duration` ms of the clip
 * the whole block swings and slides sideways out of view. Words take colours in turn from a
 * four-entry palette set through setColors.
 */
package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;

public class FilmTextView extends AnimateTextView {
    private String text = "Double\nTap to\nAdd Text";
    /**
     * Pixel width that every line's font is scaled to fill; onLayoutReady sets it to 100 dp.
     */
    private float maxLineWidth;

    private TextPaint paint = new TextPaint();
    private List<TextLine> lines;
    /**
     * Palette read with index % 4, so setColors keeps it at exactly four entries whenever it is
     * given a non-empty array.
     */
    private int[] colors = new int[4];
    private int defaultColor = 0xFF0000FF;
    /**
     * Length in ms of the closing exit animation; onLayoutReady sets it to 600, and onDraw starts
     * the exit at durationMs minus this.
     */
    private long duration;
    /**
     * Not a start time: a play length in ms that onLayoutReady computes and copies into every
     * TextLine.duration.
     */
    private long startTime;
    /**
     * When true, stacked lines get an extra 8 px gap; when false they touch baseline to top.
     */
    private boolean withIndent;

    public FilmTextView(Context context) {
        super(context);
        init();
    }

    public FilmTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * Normalises the palette to four entries: longer arrays keep their first four, and shorter
     * ones repeat cyclically, so {A, B} becomes {A, B, A, B}. A null or empty array skips this and
     * is stored as given.
     */
    private void setColors(int[] colors) {
        this.colors = colors;

        if (colors != null && colors.length > 0) {
            if (this.colors.length == 4) {
                this.colors = colors;
            } else if (this.colors.length > 4) {
                this.colors = new int[]{colors[0], colors[1], colors[2], colors[3]};
            } else {
                this.colors = new int[4];
                for (int i = 0; i < 4; i++) {
                    this.colors[i] = colors[i % colors.length];
                }
            }
        }
        resetLayout();
    }

    private void initStyles() {
        textStyles = new TextStyle[1];
        textStyles[0] = new TextStyle(0);
        textStyles[0].text = text;
        textStyles[0].fillPaint.setColor(Color.WHITE);
        baseScale = getResources().getDisplayMetrics().density * 50;
        setColors(new int[]{Color.WHITE, 0xFF46485F, 0xFF2E7BBF, 0xFFFCE86D});
    }

    @Override
    protected void onLayoutReady(StaticLayout staticLayout) {
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 25, getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        maxLineWidth = getResources().getDisplayMetrics().density * 100;
        // Tabs and newlines become spaces, so line breaks typed by the user are ignored and lines
        // are rebuilt purely from words.
        text = textStyles[0].text.replace("\t", " ");
        text = text.replace("\n", " ");
        String[] words = text.split("\\s+");

        lines = new ArrayList<>();
        float lineHeight = 0;
        float indent = this.withIndent ? 8 : 0;
        int colorIndex = 0;

        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            // Leading whitespace makes split return an empty first token, which is skipped here.
            if (word.length() == 0) {
                continue;
            }

            TextLine line = new TextLine();
            line.text = word;
            // Each word, including a paired second word, takes the next palette colour, so the
            // colours cycle across words rather than lines.
            line.color = colors[(colorIndex++) % 4];
            paint.setTextSize(textSize);
            float w1 = paint.measureText(line.text);

            // A word wider than 67% of the target stands alone and is scaled to the full width.
            // For example, with a 300 px target, a 240 px word exceeds 201 and gets fontSize =
            // 300/240 × textSize = 1.25 × textSize. A narrower word swallows the following word,
            // and the pair is scaled to fit.
            if (w1 > maxLineWidth * 0.67f) {
                line.fontSize = (maxLineWidth / w1) * textSize;
            } else {
                if (i + 1 < words.length) {
                    // Points just past the joining space, so substring(0, splitIndex) is the first
                    // word plus the space and substring(splitIndex) is the second word. Zero means
                    // an unpaired line.
                    line.splitIndex = line.text.length() + 1;
                    line.text = line.text + " " + words[++i];
                    line.color2 = colors[(colorIndex++) % 4];
                    float w2 = paint.measureText(line.text);

                    line.fontSize = (maxLineWidth / w2) * textSize;
                } else {
                    line.fontSize = (maxLineWidth / w1) * textSize;
                }
            }

            paint.setTextSize(line.fontSize);
            // Measured in a 1000 px wide layout; only its first line is read for width, baseline
            // and bottom.
            StaticLayout layout = new StaticLayout(line.text, paint, 1000, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            line.width = layout.getLineRight(0);
            line.baseline = lineHeight + layout.getLineBaseline(0);
            line.centerY = lineHeight + layout.getLineBottom(0) / 2;

            if (line.splitIndex > 0) {
                StaticLayout secondWordLayout = new StaticLayout(words[i], paint, 1000, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                // x where the second word starts: the full width minus the second word's width.
                // words[i] is the second word here because i was advanced.
                line.splitOffset = line.width - secondWordLayout.getLineRight(0);
            }

            lines.add(line);
            // The next line's top is this baseline plus the gap, so descenders overlap the next
            // line rather than adding height.
            lineHeight = line.baseline + indent;
        }

        // Shifts the stacked block so its total height is centred on center.y.
        float offsetY = center.y - lineHeight / 2;

        duration = 600;
        long maxDuration = 600;
        // Lines start `offset` ms apart, capped at 600. The shared length makes the last line end
        // exactly when the exit begins. For example, if durationMs were 4000 with 3 lines: offset
        // = min(600, 3400/3) = 600 and endTime = 4000 − 1800 − 600 = 1600. Each line then lasts
        // 2200 ms, starting at 0, 600 and 1200, so the last ends at 3400. With no lines, offset is
        // 0.
        long offset = lines.isEmpty() ? 0 : Math.min(maxDuration, (durationMs - duration) / lines.size());
        long endTime = durationMs - offset * lines.size() - duration;
        startTime = Math.max(0, endTime) + offset;

        long start = 0;
        for (TextLine line : lines) {
            line.startTime = start;
            line.baseline += offsetY;
            line.centerY += offsetY;
            line.duration = startTime;
            start += offset;
            // Each line lasts startTime ms. midTime sits half of that after the line's start and
            // endTime a quarter before its end: 1100 and 1650 ms in the example above.
            line.midTime = (long) (line.startTime + 1.0f * startTime / 2);
            line.endTime = line.startTime + line.duration - (long) (1.0f * startTime / 4);
        }
    }

    public void init() {
        initStyles();
        resetLayout();
    }

    @Override
    public int getTotalFrame() {
        return 240;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long localTime = getNewVersionLocalTime();

        // Exit: in the last 600 ms every line moves as one block. Otherwise each line runs its own
        // entrance.
        if (lines.size() > 0 && localTime > durationMs - duration) {
            long animTime = localTime - (durationMs - duration);
            float animDuration = duration - 250;

            float centerX = viewWidth / 2f - maxLineWidth / 2;
            float cameraFromY = lines.get(0).centerY;

            for (TextLine line : lines) {
                float scale, dy, rotation;

                // First 250 ms: shrink to 0.7, tilt to 45° and drift left a quarter of the view
                // width. The remaining 350 ms untilt to 0° while sliding from −1/4 to +3/4 of the
                // view width.
                if (animTime < 250) {
                    float expProgress = easeOutCubic(animTime * 1.0f / 250);

                    scale = 1 - expProgress * 0.3f;
                    dy = -viewWidth / 4f * expProgress;
                    rotation = expProgress * 45;
                } else {
                    float expProgress = easeOutCubic((animTime - 250) * 1.0f / animDuration);

                    scale = 0.7f;
                    dy = -viewWidth / 4f + expProgress * (viewWidth * 3f / 4 + viewWidth / 4f);
                    rotation = 45 - expProgress * 45;
                }

                canvas.save();
                canvas.translate(dy, 0);
                // Rotation and scale pivot on the point at the left edge of the max-width box and
                // the first line's vertical centre, so all lines turn around the same point.
                canvas.translate(centerX, cameraFromY);
                canvas.rotate(rotation);
                canvas.scale(scale, scale);
                canvas.translate(-centerX, -cameraFromY);

                paint.setTextSize(line.fontSize);
                // Works out to line.baseline itself.
                float dy2 = center.y + (line.baseline - center.y);

                float sx1 = getWidth() / 2 - line.width / 2;
                paint.setColor(line.color);
                // A paired line is drawn in two calls so each word keeps its own colour; the
                // second starts splitOffset to the right.
                if (line.splitIndex == 0) {
                    canvas.drawText(line.text, sx1, dy2, paint);
                } else {
                    canvas.drawText(line.text.substring(0, line.splitIndex), sx1, dy2, paint);
                    paint.setColor(line.color2);
                    canvas.drawText(line.text.substring(line.splitIndex), sx1 + line.splitOffset, dy2, paint);
                }

                canvas.restore();
            }
        } else {
            for (TextLine line : lines) {
                // Lines whose staggered start has not arrived yet are not drawn.
                if (localTime < line.startTime) continue;

                // 根据时间划分3个阶段
                float dy = line.baseline;
                // Half the line height from baseline to centre, times 5 to match the starting
                // scale of 5.
                float c0 = (line.centerY - line.baseline) * 5;
                float scale, rotation;

                // Stage 1 (eased): scale falls from 5 to 0.6 and tilt goes from 45° to −10°. Lines
                // below centre glide from above centre to their baseline; the others settle at
                // center.y.
                if (localTime < line.midTime) {
                    // 第1阶段
                    float expProgress = easeOutCubic(1.0f * (localTime - line.startTime) / (line.midTime - line.startTime));

                    scale = 5 - expProgress * 4.4f;
                    rotation = 45 - expProgress * 55;
                    if (line.baseline > center.y) {
                        dy = center.y - c0 + (line.baseline - center.y + c0) * expProgress;
                    } else {
                        dy = center.y - c0 + (center.y - center.y + c0) * expProgress;
                    }
                } else if (localTime < line.endTime) {
                    // 第2阶段
                    float expProgress = 1.0f * (localTime - line.midTime) / (line.endTime - line.midTime);

                    // Stage 2 (linear): scale grows from 0.6 to 1.3 and tilt from −10° to 5°.
                    // Lines at or above centre now slide up from center.y to their baseline.
                    scale = 0.6f + expProgress * 0.6999999f;
                    rotation = -10 + expProgress * 15;

                    if (line.baseline > center.y) {
                        dy = line.baseline;
                    } else {
                        dy = center.y + (line.baseline - center.y) * expProgress;
                    }
                } else {
                    // 第3阶段
                    float expProgress = (float) 1.0 * (localTime - line.endTime) / (line.startTime + line.duration - line.endTime);
                    // Clamped because stage 3 keeps being drawn after the line's play time ends,
                    // holding scale 1 and tilt 0 until the exit takes over.
                    expProgress = expProgress > 1 ? 1 : expProgress;
                    float expProgress2 = easeOutCubic(expProgress);
                    scale = 1.3f - expProgress2 * 0.29999995f;
                    rotation = 5 - expProgress2 * 5;
                }
                // Distance from baseline to the line's middle at the current scale, so the
                // rotation pivots on the line's visual centre.
                float offset = (line.centerY - line.baseline) * scale;

                canvas.save();
                float py = dy + offset;
                canvas.translate(getWidth() / 2f, py);
                canvas.rotate(rotation);
                canvas.translate(-getWidth() / 2f, -py);

                paint.setTextSize(line.fontSize * scale);
                // Centres the scaled line horizontally, and the second word's offset below is
                // scaled to match.
                float sx = getWidth() / 2f - line.width * scale / 2;

                paint.setColor(line.color);
                if (line.splitIndex == 0) {
                    canvas.drawText(line.text, sx, dy, paint);
                } else {
                    canvas.drawText(line.text.substring(0, line.splitIndex), sx, dy, paint);
                    paint.setColor(line.color2);
                    canvas.drawText(line.text.substring(line.splitIndex), sx + line.splitOffset * scale, dy, paint);
                }
                canvas.restore();
            }
        }
    }

    /**
     * Precomputed geometry and timing for one displayed line. Times are ms offsets from the clip
     * start: midTime ends stage 1, endTime ends stage 2, and startTime + duration ends stage 3.
     */
    private static class TextLine {
        public String text;
        public int splitIndex;
        public float fontSize;
        public float width;
        public float baseline;
        public float centerY;
        public int color;
        public int color2;
        public float splitOffset;
        public long startTime, duration;
        public long midTime, endTime;
    }
}
