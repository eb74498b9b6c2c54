/*
 * Moves the eye point in X and Y and narrows the photo horizontally, each on its own cosine wave
 * driven by the frame timestamp. The constructor makes a DepthFilter over RenderConfig.bitmap the
 * pipeline output. render sets its three values and then runs the base render. setIntensity
 * rescales all six speeds and ranges from the static defaults.
 */
package com.b.a.effect;

import android.content.Context;

import com.alvivel.photo.RenderConfig;
import com.b.a.base.DepthFilter;
import com.b.a.base.ViewRegion;
import com.b.a.filter.AnimatedFilter;
import com.b.a.filter.ParamTable;
import com.b.a.gl.ShaderUtils;

public class EyeRatioEffect extends AnimatedFilter {

    public static final ParamTable params = new ParamTable();

    static {
        params.addParam("speed1eyeY", 1.f);
        params.addParam("speed2eyeX", 1.f);
        params.addParam("speed3ratio", 1.f);
        params.addParam("range1eyeY", 1.f);
        params.addParam("range2eyeX", 1.f);
        params.addParam("range3ratio", 1.f);
    }
    private static float[] defaults = params.toFloatArray();
    private DepthFilter controller;
    private float eyeYSpeed, eyeXSpeed, ratioSpeed;
    private float eyeYRange, eyeXRange, ratioRange;

    public EyeRatioEffect(final Context context, final ViewRegion region) {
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
        // All three channels use a factor of 1.5 on the raw speed. At speed 1 the phase advances
        // 1.5 units per timestamp unit, so one 2000-unit cycle takes about 1333 timestamp units.
        float angle = (float) Math.cos((int) ((long) ((timestamp + 6000000L) * 1.5 * (eyeYSpeed + 1e-5)) %
                2000L) * 0.18f * Math.PI / 180);
        // Amplitude is range * 0.015, so ±0.015 at the default range 1.
        float eyeYT = 0 + angle * (eyeYRange * 0.05f * 0.3f);
        controller.setEyeY(eyeYT);

        angle = (float) Math.cos((int) ((long) ((timestamp + 6000000L) * 1.5 * (eyeXSpeed + 1e-5)) %
                2000L) * 0.18f * Math.PI / 180);
        float eyeXT = 0 + angle * (eyeXRange * 0.05f * 0.3f);
        controller.setEyeX(eyeXT);

        angle = (float) Math.cos((int) ((long) ((timestamp + 6000000L) * 1.5 * (ratioSpeed + 1e-5)) %
                2000L) * 0.18f * Math.PI / 180);
        // Offset and swing are equal, so scale never exceeds 1 for a positive range. Range 1 moves
        // it between 0.97 and 1.0, reaching 1 when the cosine is 1.
        float ratioT = (1 - ratioRange * 0.05f * 0.3f) + angle * (ratioRange * 0.05f * 0.3f);
        controller.setScaleX(ratioT);

        return super.render(inputTex);
    }

    @Override
    public void setIntensity(float alpha) {
        // Alpha 0 leaves the eyes at 0 and fixes scale at 1.
        eyeYSpeed = defaults[1] * alpha;
        eyeXSpeed = defaults[2] * alpha;
        ratioSpeed = defaults[3] * alpha;
        eyeYRange = defaults[4] * alpha;
        eyeXRange = defaults[5] * alpha;
        ratioRange = defaults[6] * alpha;
    }
}
