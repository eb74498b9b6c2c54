/*
 * Drives four DepthFilter values at once from the frame timestamp: eye Y, eye X, horizontal scale
 * and up-Z. Each has its own speed, range and cosine or sine wave, so the motions drift in and out
 * of step. The constructor installs a DepthFilter over RenderConfig.bitmap as the pipeline output.
 * render updates it before the base render runs, and setIntensity scales every speed and range.
 */
package com.b.a.effect;

import android.content.Context;

import com.alvivel.photo.RenderConfig;
import com.b.a.base.DepthFilter;
import com.b.a.base.ViewRegion;
import com.b.a.filter.AnimatedFilter;
import com.b.a.filter.ParamTable;
import com.b.a.gl.ShaderUtils;

public class EyeMotionEffect extends AnimatedFilter {

    public static final ParamTable params = new ParamTable();

    static {
        params.addParam("speed1eyeY", 1.27f);
        params.addParam("speed2eyeX", 0.74f);
        params.addParam("speed3ratio", 1.15f);
        params.addParam("speed4upZ", 0.88f);
        params.addParam("range1eyeY", 0.56f);
        params.addParam("range2eyeX", 0.54f);
        params.addParam("range3ratio", 0.68f);
        params.addParam("range4upZ", 1.6f);
    }

    /**
     * This array is shared by all instances; the constructor and setIntensity read entries 1 to 8
     * and never entry 0.
     */
    private static float[] defaults = params.toFloatArray();

    private DepthFilter controller;
    private float eyeYSpeed, eyeXSpeed, ratioSpeed, upZSpeed;
    private float eyeYRange, eyeXRange, ratioRange, upZRange;

    public EyeMotionEffect(final Context context, final ViewRegion region) {
        super(context, region);

        eyeYSpeed = defaults[1];
        eyeXSpeed = defaults[2];
        ratioSpeed = defaults[3];
        upZSpeed = defaults[4];
        eyeYRange = defaults[5];
        eyeXRange = defaults[6];
        ratioRange = defaults[7];
        upZRange = defaults[8];

        controller = new DepthFilter(context, region);
        controller.setOutputTarget(ShaderUtils.loadTexture(RenderConfig.bitmap));
        controller.setZeroDepth(0);

        pipeline.addFilter(controller);
        pipeline.setOutput(controller);
    }

    @Override
    public int render(int inputTex) {

        // Each channel's phase is ((timestamp + 6000000) * k * speed * 0.5) mod 2000, times 0.18
        // degrees. For eye Y, k is 0.5, so the default speed 1.27 advances about 0.32 phase units
        // per timestamp unit, about 6300 timestamp units per cycle.
        float angle = (float) Math.cos((int) ((long) ((timestamp + 6000000L) * 0.5 * (eyeYSpeed * 0.5 + 1e-5)) % 2000L) * 0.18f * Math.PI / 180);
        // Swings around 0 by range * 0.05, which is 0.028 at the default 0.56.
        float eyeYT = 0 + angle * (eyeYRange * 0.05f);
        controller.setEyeY(eyeYT);

        angle = (float) Math.cos((int) ((long) ((timestamp + 6000000L) * 2.0 * (eyeXSpeed * 0.5 + 1e-5)) % 2000L) * 0.18f * Math.PI / 180);
        float eyeXT = 0 + angle * (eyeXRange * 0.05f);
        controller.setEyeX(eyeXT);

        angle = (float) Math.cos((int) ((long) ((timestamp + 6000000L) * 1.5 * (ratioSpeed * 0.5 + 1e-5)) % 2000L) * 0.18f * Math.PI / 180);
        // The centre sits just under 1, and the swing is 2.5 times the offset. The default 0.68
        // gives 0.9932 ± 0.017, so scale runs from about 0.976 to 1.010.
        float ratioT = (1 - ratioRange * 0.01f) + angle * (ratioRange * 0.025f);
        controller.setScaleX(ratioT);

        angle = (float) Math.sin((int) ((long) ((timestamp + 6000000L) * (upZSpeed * 0.5 + 1e-5)) % 2000L) * 0.18f * Math.PI / 180);
        // Up-Z swings by range * 5, which is ±8 at the default 1.6.
        float upZT = 0 + angle * (upZRange * 5.f);
        controller.setUpZ(upZT);

        return super.render(inputTex);
    }

    @Override
    public void setIntensity(float alpha) {
        eyeYSpeed = defaults[1] * alpha;
        eyeXSpeed = defaults[2] * alpha;
        ratioSpeed = defaults[3] * alpha;
        upZSpeed = defaults[4] * alpha;
        eyeYRange = defaults[5] * alpha;
        eyeXRange = defaults[6] * alpha;
        ratioRange = defaults[7] * alpha;
        upZRange = defaults[8] * alpha;
    }
}
