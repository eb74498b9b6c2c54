/*
 * Drives the dispersion effect as two GL passes per frame. The first pass draws point sprites from
 * the frame and the source texture into one pooled buffer; the final program then composites the
 * frame with that result into a second buffer, whose texture is returned. A time value advances an
 * animation phase that becomes the strength parameter. setDispersion maps a Dispersion's size,
 * direction, point factor and speed into the shared glParams array that both programs read. init
 * needs a current GL context and must come before render, which returns -1 until then and again
 * after release.
 */
package com.prilaren.xefx.media.shader.dispersion;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.prilaren.xefx.media.geometry.GlUtil;
import com.prilaren.utils.Logger;
import com.prilaren.xefx.bean.Dispersion;
import com.prilaren.xefx.media.gl.FrameBufferPool;
import com.prilaren.xefx.media.gl.FrameBufferWrapper;

public class DispersionRenderer {

    private static final String TAG = "DispersionRenderer";

    private final float[] glParams = new float[6]; // [0] unused, then strength, size, alpha, xPos, yPos

    /**
     * State for advanceTime: lastTime is the previous time argument, elapsed the accumulated
     * rounded steps, and duration the cycle length set by applySpeed.
     */
    private float lastTime, duration, elapsed;

    private Dispersion dispersion;

    private DispersionPointSpriteProgram pointSpriteProgram;
    private DispersionFinalProgram finalProgram;

    private int sourceTexture = -1;
    private boolean initialized = false;
    private boolean captureBitmap = false;

    public DispersionRenderer() {
        initGlParams();
    }

    public int render(FrameBufferPool frameBufferPool, int width, int height, int textureNm, float time) {
        if (!initialized) {
            Logger.log(TAG, "onDraw: !isInit");
            return -1;
        }

        float deltaT = advanceTime(time);

        // Mode 1 plays the phase backwards: 0.5 becomes 1.0 and 1.0 becomes 0.5.
        if (dispersion != null && dispersion.mode == 1) {
            deltaT = 1.5f - deltaT;
        }

        glParams[1] = deltaT;
        Logger.log(TAG, "onDraw: " + time + " " + glParams[1]);

        pointSpriteProgram.setParams(glParams);
        finalProgram.setParams(glParams);

        FrameBufferWrapper wrapper = frameBufferPool.obtain(width, height);
        GLES20.glViewport(0, 0, width, height);
        // The first pass draws into the first pooled buffer; its texture then feeds the final pass
        // as the shape input.
        pointSpriteProgram.draw(textureNm, sourceTexture, width, height);
        wrapper.unbind();
        int pointSpriteTexture = wrapper.getTexture();

        wrapper = frameBufferPool.obtain(width, height);
        GLES20.glViewport(0, 0, width, height);
        finalProgram.draw(textureNm, pointSpriteTexture, width, height);

        if (captureBitmap) {
            Bitmap bitmap = wrapper.readBitmap(true);
            onBitmapCaptured(bitmap);
        }

        wrapper.unbind();
        return wrapper.getTexture();
    }

    private void onBitmapCaptured(Bitmap bitmap) {
    }

    private float toClipRange(float value) {
        // Maps 0..1 to -1..1, e.g. 0.25 gives -0.5.
        return value * 2 - 1;
    }

    private float invertToClip(float value) {
        // Maps 0..1 to 1..-1, flipping the axis, e.g. 0.25 gives 0.5.
        return 1 - value * 2;
    }

    private void applyPointFactor(float factor) {
        if (pointSpriteProgram != null) {
            pointSpriteProgram.setPointSizeFactor(factor);
        }
    }

    private void applySpeed(float speed) {
        // Cycle length falls as speed rises: 0.5 gives 6000, 1 gives 1000 and 0 gives 11000.
        duration = (11f - speed * 10f) * 1000f;
    }

    private float advanceTime(float time) {
        // A time earlier than the last one resets the cycle; lastTime becomes 0 rather than time,
        // so the next step is measured from 0.
        if (time < lastTime) {
            lastTime = 0;
            elapsed = 0;
        } else {
            // Steps are rounded thousands of the time unit: a gap of 1400 adds 1, while a gap of
            // 400 adds 0.
            int ds = Math.round((time - lastTime) / 1000f);
            elapsed += ds;
            if (elapsed > duration) {
                elapsed = 0;
            }
            lastTime = time;
        }
        // Because elapsed is reset once it exceeds duration, the phase stays within 0.5..1.0, e.g.
        // elapsed 3000 of 6000 gives 0.75.
        return 0.5f + elapsed * 0.5f / duration;
    }

    private void initGlParams() {
        // strength、size、alpha、xPos、yPos
        glParams[0] = 0f;
        glParams[1] = 0f;
        glParams[2] = 0.5f;
        glParams[3] = 1f;
        glParams[4] = 0.5f;
        glParams[5] = 0.5f;

        lastTime = 0;
        elapsed = 0;
        applySpeed(0.5f);
    }

    private void createPrograms() {
        pointSpriteProgram = new DispersionPointSpriteProgram();
        finalProgram = new DispersionFinalProgram();
    }

    private void releasePrograms() {
        if (pointSpriteProgram != null) {
            pointSpriteProgram.release();
            pointSpriteProgram = null;
        }
        if (finalProgram != null) {
            finalProgram.release();
            finalProgram = null;
        }
    }

    public void init() {
        initialized = true;
        createPrograms();
        // With null, the defaults set in the constructor are pushed to the new programs along with
        // shape type 0.
        setDispersion(null);
        lastTime = 0;
        elapsed = 0;
    }

    public void setSourceTexture(int sourceTexture) {
        this.sourceTexture = sourceTexture;
    }

    public void setDispersion(Dispersion dispersion) {
        this.dispersion = dispersion;
        if (dispersion != null) {
            Logger.log(TAG, "setGLParams: " + dispersion.direction);
            glParams[2] = dispersion.sizeScale;
            glParams[3] = 1f;
            glParams[4] = toClipRange(dispersion.direction.x);
            glParams[5] = invertToClip(dispersion.direction.y);
            applyPointFactor(dispersion.pointFactor);
            applySpeed(dispersion.speed);
        }

        float[] sizeRange = new float[2];
        // Queries GL, so this method needs a current GL context; the result is only logged.
        GLES20.glGetFloatv(GLES20.GL_ALIASED_POINT_SIZE_RANGE, sizeRange, 0);
        Log.d(TAG, String.format("point size range: %f, %f", sizeRange[0], sizeRange[1]));

        if (pointSpriteProgram != null) {
            pointSpriteProgram.setParams(glParams);
            pointSpriteProgram.setShapeType(0);
        }
        if (finalProgram != null) {
            finalProgram.setParams(glParams);
            finalProgram.setShapeType(0);
        }
    }

    public int getSourceTexture() {
        return sourceTexture;
    }

    public void release() {
        initialized = false;
        releasePrograms();
        // The renderer owns the texture handed to setSourceTexture and deletes it here.
        GlUtil.deleteTexture(sourceTexture);
        sourceTexture = -1;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
