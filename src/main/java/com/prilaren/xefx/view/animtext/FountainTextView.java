/*
 * Sprays scaled copies of the laid-out text from near the view's centre like fountain drops, each
 * following a parabola and fading. layoutText creates 280 Drop records 15 ms apart, each with a
 * random speed and angles, and collects the non-empty text lines. onDraw draws every drop still
 * inside its 2200 ms window. It translates and scales the canvas, then redraws all text lines with
 * an alpha worked out from the drop's scale and age.
 */
package com.prilaren.xefx.view.animtext;

import android.content.Context;
import android.graphics.Canvas;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FountainTextView extends AnimateTextView {

    public FountainTextView(Context context) {
        super(context);
    }

    public FountainTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private List<Drop> drops;
    private List<TextLine> textLines;
    private StaticLayout layout;
    private int offsetX;
    private int offsetY;
    private long nextDropTime;

    /**
     * Returns 0 to range - 1, so range must be positive; a new Random is made on every call.
     */
    public int randomInt(int range) {
        Random random = new Random();
        return (random.nextInt(range));
    }

    @Override
    protected void initMetrics() {
        super.initMetrics();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        margin = 50.0f * dm.density;
    }

    public void drawTextLines(Canvas canvas) {
        for (TextLine textLine : textLines) {
            canvas.drawText(textLine.text.toString(), textLine.charX[0], textLine.baseline, textPaint);
        }
    }

    @Override
    protected void layoutText(StaticLayout staticLayout) {
        super.layoutText(staticLayout);

        layout = staticLayout;
        drops = new ArrayList<>();
        textLines = new ArrayList<>();
        nextDropTime = 0;

        // The last drop starts at 4185 ms; each has a speed of 150 to 199 and a spread angle of 0
        // to 359 degrees.
        for (int i = 0; i < 280; ++i) {
            drops.add(new Drop(nextDropTime, randomInt(50) + 150, getAngle(), randomInt(360)));
            nextDropTime += 15;
        }
        for (int i = 0; i < layout.getLineCount(); ++i) {
            if (layout.getLineStart(i) == layout.getLineEnd(i))
                continue;
            TextLine line = new TextLine(layout, i, offset);
            textLines.add(line);
        }
    }

    /**
     * One call in three picks a launch angle of 30 to 69 degrees, otherwise 140 to 169.
     */
    public int getAngle() {
        Random random = new Random();
        int choice = random.nextInt(3);
        if (choice == 1) {
            return randomInt(40) + 30;
        } else {
            return randomInt(30) + 140;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(backgroundColor);
        long localTime = getLocalTime();
        // Drawing origin is half the view size minus 5% of the layout size in each direction.
        offsetX = (int) (getWidth() / 2 - layout.getWidth() * 0.05);
        offsetY = (int) (getHeight() / 2 - layout.getHeight() * 0.05);

        //绘制所有的fountain
        for (Drop drop : drops) {
            if (localTime < drop.startTime || localTime > drop.startTime + 2200) {
                continue;
            }
            // x grows linearly with driftX, and y follows 0.06·t² − driftY·t, rising first and
            // falling once the square term takes over; both are divided by 60.
            float time = localTime - drop.startTime;
            float x = (float) (drop.driftX * time) / 60;
            float y = (float) (0.06 * time * time - drop.driftY * time) / 60;
            // Scale grows with age in proportion to displacementX and is divided by 15000. For
            // example, with displacementX 100, age 60 ms gives about 0.007 and is invisible, while
            // 1000 ms gives about 0.11 at full alpha.
            float scale = (float) (drop.displacementX * time) / 60;

            canvas.save();
            canvas.translate(offsetX, offsetY);
            scale /= 15000;
            float alpha = 1.0f;
            if (scale < 0.04) {
                alpha = 0.0f;
            } else if (scale < 0.1) {
                alpha = scale / 0.1f;
            }
            // 0.12·t passing driftY is where the vertical motion turns downward. With positive
            // driftY the drop then fades from 0.12·t = 170 to 230, roughly 1417 to 1917 ms of age.
            if (0.12 * time > drop.driftY) {
                float tempAlpha = (float) (0.12 * time - 170) / 60;
                // Launch angles above 90 degrees make driftY negative, so those drops skip this
                // fade and keep the alpha their scale gave.
                if (tempAlpha >= 0 && drop.driftY > 0) {
                    if (1.0f - tempAlpha <= 0) {
                        alpha = 0;
                    } else {
                        alpha = 1.0f - tempAlpha;
                    }
                }
            }
            // Alpha is written onto the shared textPaint, so every drawn drop sets it just before
            // drawing.
            textPaint.setAlpha((int) (255 * alpha));
            canvas.scale(scale, scale);
            canvas.translate(x, y);
            drawTextLines(canvas);
            canvas.restore();
        }
    }

    /**
     * Converts degrees with pi/180. The launch angle splits speed into displacementX by sine and
     * displacementY by cosine, and the spread angle splits displacementY into driftX and driftY.
     * Launch angles above 90 degrees make displacementY negative, which reverses both drift
     * components.
     */
    public class Drop {
        private long startTime;
        private double speed;
        private double launchAngle;
        private double spreadAngle;
        private double displacementX;
        private double displacementY;
        private double driftX;
        private double driftY;

        public Drop(long startTime, float speed, int launchAngle, int spreadAngle) {
            this.startTime = startTime;
            this.speed = speed;
            this.launchAngle = launchAngle;
            this.spreadAngle = spreadAngle;

            this.displacementX = Math.sin(this.launchAngle * 0.017453292519943295) * this.speed;
            this.displacementY = Math.cos(this.launchAngle * 0.017453292519943295) * this.speed;

            this.driftX = Math.cos(this.spreadAngle * 0.017453292519943295) * this.displacementY;
            this.driftY = Math.sin(this.spreadAngle * 0.017453292519943295) * this.displacementY;
        }
    }
}
