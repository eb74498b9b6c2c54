/*
 * Animates eye Y, eye X, horizontal scale and up-Z together, each on its own wave of the frame
 * timestamp. It uses the same formulas as EyeMotionEffect but with its own defaults. The
 * constructor makes a DepthFilter over RenderConfig.bitmap the pipeline output. render sets all
 * four values before the base render, and setIntensity scales every speed and range by alpha.
 */
package com.b.a.effect;

import android.content.Context;

import com.alvivel.photo.RenderConfig;
import com.b.a.base.DepthFilter;
import com.b.a.base.ViewRegion;
import com.b.a.filter.AnimatedFilter;
import com.b.a.filter.ParamTable;
import com.b.a.gl.ShaderUtils;

public class FullBodyEffect extends AnimatedFilter {

    public static final ParamTable params = new ParamTable();

    static {
        params.addParam("speed1eyeY", 0.61f);
        params.addParam("speed2eyeX", 0.54f);
        params.addParam("speed3ratio", 0.57f);
        params.addParam("speed4upZ", 0.4f);
        params.addParam("range1eyeY", 1.28f);
        params.addParam("range2eyeX", 1.f);
        params.addParam("range3ratio", 1.f);
        params.addParam("range4upZ", 1.f);
    }

    private static float[] defaults = params.toFloatArray();

    private DepthFilter controller;
    private float eyeYSpeed, eyeXSpeed, ratioSpeed, upZSpeed;
    private float eyeYRange, eyeXRange, ratioRange, upZRange;

    public FullBodyEffect(final Context context, final ViewRegion region) {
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

        // Phase is ((timestamp + 6000000) * 0.5 * eyeYSpeed * 0.5) mod 2000. The default 0.61
        // gives about 0.15 phase units per timestamp unit, so one cycle takes about 13100
        // timestamp units.
        float angle = (float) Math.cos((int) ((long) ((timestamp + 6000000L) * 0.5 * (eyeYSpeed * 0.5 + 1e-5)) % 2000L) * 0.18f * Math.PI / 180);
        // Swings ±0.064 at the default range 1.28.
        float eyeYT = 0 + angle * (eyeYRange * 0.05f);
        controller.setEyeY(eyeYT);

        // This factor is four times the eye Y one. The default 0.54 gives 0.54 phase units per
        // timestamp unit, one cycle in about 3700.
        angle = (float) Math.cos((int) ((long) ((timestamp + 6000000L) * 2.0 * (eyeXSpeed * 0.5 + 1e-5)) % 2000L) * 0.18f * Math.PI / 180);
        float eyeXT = 0 + angle * (eyeXRange * 0.05f);
        controller.setEyeX(eyeXT);

        angle = (float) Math.cos((int) ((long) ((timestamp + 6000000L) * 1.5 * (ratioSpeed * 0.5 + 1e-5)) % 2000L) * 0.18f * Math.PI / 180);
        // Range 1 centres scale at 0.99 with a swing of 0.025, so it runs from 0.965 to 1.015.
        float ratioT = (1 - ratioRange * 0.01f) + angle * (ratioRange * 0.025f);
        controller.setScaleX(ratioT);

        angle = (float) Math.sin((int) ((long) ((timestamp + 6000000L) * (upZSpeed * 0.5 + 1e-5)) % 2000L) * 0.18f * Math.PI / 180);
        // Swings ±5 at the default range 1.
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
