/*
 * Shifts the picture's horizontal centre and the eye X point by equal and opposite amounts on a
 * square wave of the frame timestamp. A DepthFilter over RenderConfig.bitmap is the pipeline
 * output. render chooses speed and size from RenderConfig.altTiming, sets both values and then
 * runs the base render. setIntensity scales speed and range by alpha.
 */
package com.b.a.effect;

import android.content.Context;

import com.alvivel.photo.RenderConfig;
import com.b.a.base.DepthFilter;
import com.b.a.base.ViewRegion;
import com.b.a.filter.AnimatedFilter;
import com.b.a.filter.ParamTable;
import com.b.a.gl.ShaderUtils;

public class LookXSwayEffect extends AnimatedFilter {
    public static final ParamTable params = new ParamTable();

    static {
        params.addParam("speed1lookX", 1.48f);
        params.addParam("range1lookX", 0.5f);
    }

    private static float[] defaults = params.toFloatArray();

    private DepthFilter controller;
    private float lookXSpeed;
    private float lookXRange;

    public LookXSwayEffect(final Context context, final ViewRegion region) {
        super(context, region);

        //左右摇头
        lookXSpeed = defaults[1];
        lookXRange = defaults[2];

        controller = new DepthFilter(context, region);
        controller.setOutputTarget(ShaderUtils.loadTexture(RenderConfig.bitmap));
        controller.setZeroDepth(0);

        pipeline.addFilter(controller);
        pipeline.setOutput(controller);
    }

    @Override
    public int render(int inputTex) {

        // With altTiming, the speed is 0.7 times lookXSpeed. The default 1.48 gives about 10.4
        // phase units per timestamp unit, a cycle in about 193 timestamp units.
        long testXSpeed = (long) ((timestamp + 6000000L) * 10.0 * (lookXSpeed * 0.7f + 1e-5)) % 2000L;
        double angle = Math.sin((int) (RenderConfig.altTiming ? testXSpeed : (long) ((timestamp + 6000000L) * 10.0 * (lookXSpeed * 0.5f + 1e-5)) %
                                               2000L) * 0.18f * Math.PI / 180);
        // The offset is ±0.001875 at the default range 0.5.
        float eyeXT = 0 + (angle > 0 ? 1 : -1) * (lookXRange * 0.00375f);

        // Without altTiming, the phase is the same half-speed one already used above, so only the
        // size changes: it grows fourfold, to ±0.0075 at the default.
        if (!RenderConfig.altTiming) {
            angle = Math.sin((int) (RenderConfig.altTiming ? testXSpeed : (long) ((timestamp + 6000000L) * 10.0 * (lookXSpeed * 0.5f + 1e-5)) %
                                             2000L) * 0.18f * Math.PI / 180);
            eyeXT = 0 + (angle > 0 ? 1 : -1) * (lookXRange * 0.015f);
        }

        // The centre gets the negated offset, while eye X gets it unchanged.
        controller.setCenterX(-eyeXT);
        controller.setEyeX(eyeXT);

        return super.render(inputTex);
    }

    @Override
    public void setIntensity(float alpha) {
        lookXSpeed = defaults[1] * alpha;
        lookXRange = defaults[2] * alpha;
    }
}
