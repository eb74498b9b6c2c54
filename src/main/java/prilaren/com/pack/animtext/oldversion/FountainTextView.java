/*
 * Launches 280 copies of the whole text block as particles, 15 ms apart, each thrown in a random
 * 3-D direction. Each copy rises and falls along a parabola while growing with depth, for 2200 ms.
 * onLayoutReady creates the Droplets with fresh random values and caches the non-empty layout
 * lines. onDraw recomputes every active droplet's offset, scale and alpha from its age each frame
 * and draws all cached lines under that transform.
 */
package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.Canvas;
import android.text.StaticLayout;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.LineInfo;

public class FountainTextView extends AnimateTextView {
    private List<Droplet> particles;
    private List<LineInfo> lineChars;
    private StaticLayout layout;
    private int offsetX;
    private int offsetY;
    private long nextStart;

    public FountainTextView(Context context) {
        super(context);
        init();
    }

    public FountainTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initStyles();
        resetLayout();
    }

    private void initStyles() {
        textStyles = new TextStyle[1];
        textStyles[0] = new TextStyle(0);
        textStyles[0].text = "Double\nTap to\nAdd Text";
    }

    @Override
    protected void onLayoutReady(StaticLayout staticLayout) {
        super.onLayoutReady(staticLayout);
        layout = staticLayout;
        particles = new ArrayList<>();
        lineChars = new ArrayList<>();
        nextStart = 0;
        // Start times run 0, 15, … 4185 ms. Speed is 150–199.
        for (int i = 0; i < 280; i++) {
            Droplet droplet = new Droplet(nextStart, 150 + randomInt(50), getAngle(), randomInt(360));
            particles.add(droplet);
            nextStart += 15;
        }

        for (int i = 0; i < staticLayout.getLineCount(); i++) {
            if (staticLayout.getLineStart(i) != staticLayout.getLineEnd(i)) {
                LineInfo line = new LineInfo(staticLayout, i, textOrigin);
                lineChars.add(line);
            }
        }
    }

    /**
     * Builds a new Random per call and returns a value in [0, i).
     */
    public int randomInt(int i) {
        return new Random().nextInt(i);
    }

    public void drawAllLines(Canvas canvas) {
        for (LineInfo line : lineChars) {
            // Each line is drawn at its first character's x and its baseline.
            drawTextItem(canvas, line.text.toString(), line.charLeftX[0], line.baseline, textStyles[0]);
        }
    }

    /**
     * One in three picks a rising elevation in [30, 70)°. The rest pick [140, 170)°, whose
     * negative cosine throws the particle toward the opposite planar direction.
     */
    public int getAngle() {
        int choice = new Random().nextInt(3);
        if (choice == 1) {
            int angle = randomInt(40) + 30; //区间为[30,70)  0~40+30
            return angle;
        } else {
            int angle = randomInt(30) + 140; //区间为[140,170)  0~30+140
            return angle;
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
        // Origin near the view centre, shifted back by 5% of the layout size.
        offsetX = (int) ((getWidth() / 2) - (layout.getWidth() * 0.05));
        offsetY = (int) ((getHeight() / 2) - (layout.getHeight() * 0.05));

        for (Droplet particle : particles) {
            // Each droplet is drawn only during the 2200 ms after its start.
            if (localTime < particle.startTime || localTime > particle.startTime + 2200) {
                continue;
            }
            float deltaTime = localTime - particle.startTime;
            float xx = (float) (particle.velocityX * deltaTime) / 60;
            // Gravity term: upward speed minus 0.06·t², so the copy rises and then falls. All
            // displacements are divided by 60.
            float yy = (float) ((-particle.velocityY * deltaTime) + (0.06 * deltaTime * deltaTime)) / 60;
            float zz = (float) (particle.depth * deltaTime) / 60;
            canvas.save();
            canvas.translate(offsetX, offsetY);
            // Scale grows linearly with depth. For example, speed 150 at 30° gives depth 75; at t
            // = 1000, zz = 1250 and scale ≈ 0.083.
            float scale = zz / 15000;
            // 缩放很小时透明，逐渐显现
            float fade;
            // Invisible below 0.04, jumping to 0.4 there and ramping to full at 0.1. The 0.083
            // example gives fade 0.83.
            if (scale < 0.04) {
                fade = 0;
            } else if (scale < 0.1) {
                fade = scale / 0.1f;
            } else {
                fade = 1;
            }
            float alpha = 1;
            // Late in flight (0.12·t above both vy and 170, with vy positive) the copy fades out
            // over the next 60 units instead. Alpha falls from 1 at about 1417 ms to 0 at about
            // 1917 ms.
            if (deltaTime * 0.12 <= particle.velocityY || deltaTime * 0.12 - 170 < 0 || particle.velocityY <= 0) {
                alpha = fade;
            } else {
                alpha = 1 - (float) ((deltaTime * 0.12) - 170) / 60;
                if (alpha <= 0) {
                    alpha = 0;
                }
            }

            int alphaInt = (int) (255 * alpha);
            textStyles[0].setAlpha(alphaInt);
            // Scaling before the translate shrinks the flight offset along with the text.
            canvas.scale(scale, scale);
            canvas.translate(xx, yy);
            drawAllLines(canvas);
            canvas.restore();
        }
    }

    /**
     * Sets one copy's launch time. angle sets elevation, splitting speed into depth and planar
     * parts, and angle2 sets the planar heading in degrees.
     */
    public class Droplet {
        private long startTime;
        private double speed;
        private double angle;
        private double angle2;
        private double depth;
        private double planarSpeed;
        private double velocityX;
        private double velocityY;

        public Droplet(long startTime, float speed, int angle, int angle2) {
            this.startTime = startTime;
            this.speed = speed;
            this.angle = angle;
            this.angle2 = angle2;

            // 0.017453292519943295 is π/180, converting degrees to radians.
            double radian = this.angle * 0.017453292519943295;
            this.depth = Math.sin(radian) * this.speed;
            this.planarSpeed = Math.cos(radian) * this.speed;

            double radian2 = this.angle2 * 0.017453292519943295;
            this.velocityX = Math.cos(radian2) * this.planarSpeed;
            this.velocityY = Math.sin(radian2) * this.planarSpeed;
        }
    }
}
