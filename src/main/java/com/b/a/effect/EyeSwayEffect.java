/*
 * Sways the eye point in X and Y and squeezes the photo horizontally on three cosine waves tied to
 * the frame timestamp. A DepthFilter over RenderConfig.bitmap is the pipeline output. render
 * updates its eye and scale values before deferring to the base render. setIntensity multiplies
 * each default speed and range by alpha.
 */
package com.b.a.effect;

import android.content.Context;

import com.alvivel.photo.RenderConfig;
import com.b.a.base.DepthFilter;
import com.b.a.base.ViewRegion;
import com.b.a.filter.AnimatedFilter;
import com.b.a.filter.ParamTable;
import com.b.a.gl.ShaderUtils;

public class EyeSwayEffect extends AnimatedFilter {

    public static final ParamTable params = new ParamTable();

    static {
        params.addParam("speed1#eyeY", 0.25f);
        params.addParam("speed2#eyeX", 0.55f);
        params.addParam("speed3#ratio", 0.4f);
        params.addParam("range1#eyeY", 0.83f);
        params.addParam("range2#eyeX", 0.55f);
        params.addParam("range3#ratio", 0.84f);
    }

    private static float[] defaults = params.toFloatArray();

    private DepthFilter controller;
    private float eyeYSpeed, eyeXSpeed, ratioSpeed;
    private float eyeYRange, eyeXRange, ratioRange;

    public EyeSwayEffect(final Context context, final ViewRegion region) {
        super(context, region);

        eyeYSpeed = defaults[1];
        eyeXSpeed = defaults[2];
        ratioSpeed = defaults[3];
        eyeYRange = defaults[4];
        eyeXRange = defaults[5];
        ratioRange = defaults[6];

        controller = new DepthFilter(context, region);
        controller.setOutputTarget(ShaderUtils.loadTexture(RenderConfig.bitmap));
        controller.setZeroDepth(0);

        pipeline.addFilter(controller);
        pipeline.setOutput(controller);
    }

    @Override
    public int render(int inputTex) {

        // Phase advances 3.0 * speed * 0.4 per timestamp unit. The eye Y default of 0.25 gives
        // about 0.3, so a 2000-unit cycle lasts about 6670 timestamp units, the slowest of the
        // three defaults.
        float angle = (float) Math.cos((int) ((long) ((timestamp + 6000000L) * 3.0 * (eyeYSpeed * 0.4f + 1e-5)) % 2000L) * 0.18f * Math.PI / 180);
        // Swings ±0.0415 at the default range 0.83.
        float eyeYT = 0 + angle * (eyeYRange * 0.05f);
        controller.setEyeY(eyeYT);

        angle = (float) Math.cos((int) ((long) ((timestamp + 6000000L) * 3.0 * (eyeXSpeed * 0.4f + 1e-5)) % 2000L) * 0.18f * Math.PI / 180);
        float eyeXT = 0 + angle * (eyeXRange * 0.05f);
        controller.setEyeX(eyeXT);

        angle = (float) Math.cos((int) ((long) ((timestamp + 6000000L) * 3.0 * (ratioSpeed * 0.4f + 1e-5)) % 2000L) * 0.18f * Math.PI / 180);
        // Scale runs from 1 - 0.1 * range up to exactly 1 and never above it; the default 0.84
        // gives 0.916 to 1.0.
        float ratioT = (1 - ratioRange * 0.05f) + angle * (ratioRange * 0.05f);
        controller.setScaleX(ratioT);

        return super.render(inputTex);
    }

    @Override
    public void setIntensity(float alpha) {
        // Alpha 0 holds the eyes at 0 and scale at 1.
        eyeYSpeed = defaults[1] * alpha;
        eyeXSpeed = defaults[2] * alpha;
        ratioSpeed = defaults[3] * alpha;
        eyeYRange = defaults[4] * alpha;
        eyeXRange = defaults[5] * alpha;
        ratioRange = defaults[6] * alpha;
    }
}
