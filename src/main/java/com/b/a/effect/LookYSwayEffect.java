/*
 * Moves the eye Y point and the picture's vertical centre by equal and opposite amounts on a
 * square wave of the frame timestamp. A DepthFilter over RenderConfig.bitmap is the pipeline
 * output. render picks speed and size from RenderConfig.altTiming, sets both values and then runs
 * the base render. setIntensity scales the two tuning values by alpha.
 */
package com.b.a.effect;

import android.content.Context;

import com.alvivel.photo.RenderConfig;
import com.b.a.base.DepthFilter;
import com.b.a.base.ViewRegion;
import com.b.a.filter.AnimatedFilter;
import com.b.a.filter.ParamTable;
import com.b.a.gl.ShaderUtils;

public class LookYSwayEffect extends AnimatedFilter {

    public static final ParamTable params = new ParamTable();

    static {
        params.addParam("speed1lookY", 1.06f);
        params.addParam("range1lookY", 0.39f);
    }

    private static float[] defaults = params.toFloatArray();

    private DepthFilter controller;
    private float lookYSpeed;
    private float lookYRange;

    public LookYSwayEffect(final Context context, final ViewRegion region) {
        super(context, region);

        lookYSpeed = defaults[1];
        lookYRange = defaults[2];

        controller = new DepthFilter(context, region);
        controller.setOutputTarget(ShaderUtils.loadTexture(RenderConfig.bitmap));
        controller.setZeroDepth(0);

        pipeline.addFilter(controller);
        pipeline.setOutput(controller);
    }

    @Override
    public int render(int inputTex) {

        // With altTiming, the default speed 1.06 becomes about 7.4 phase units per timestamp unit,
        // a cycle in about 270 timestamp units.
        long testYSpeed = (long) ((timestamp + 6000000L) * 10.0 * (lookYSpeed * 0.7f + 1e-5)) % 2000L;
        double angle = Math.sin((int) (RenderConfig.altTiming ? testYSpeed : (long) ((timestamp + 6000000L) * 10.0 * (lookYSpeed * 0.5f + 1e-5)) %
                                               2000L) * 0.18f * Math.PI / 180);
        // The offset is ±0.0014625 at the default range 0.39.
        float eyeYT = 0 + (angle > 0 ? 1 : -1) * (lookYRange * 0.00375f);

        // Without altTiming, the angle repeats the half-speed one from above, so only the step
        // changes: it grows fourfold, to ±0.00585 at the default.
        if (!RenderConfig.altTiming) {
            angle = Math.sin((int) (RenderConfig.altTiming ? testYSpeed : (long) ((timestamp + 6000000L) * 10.0 * (lookYSpeed * 0.5f + 1e-5)) %
                                             2000L) * 0.18f * Math.PI / 180);
            eyeYT = 0 + (angle > 0 ? 1 : -1) * (lookYRange * 0.015f);
        }

        // Eye Y takes the offset, and the centre takes its negation.
        controller.setEyeY(eyeYT);
        controller.setCenterY(-eyeYT);

        return super.render(inputTex);
    }

    @Override
    public void setIntensity(float alpha) {
        lookYSpeed = defaults[1] * alpha;
        lookYRange = defaults[2] * alpha;
    }
}
