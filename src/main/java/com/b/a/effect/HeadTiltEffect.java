/*
 * Swings the eye point in two directions, driving eye Y with a sine and eye X with a cosine of the
 * frame timestamp. The constructor installs a DepthFilter over RenderConfig.bitmap as the pipeline
 * output. render sets both offsets and then calls the base render. setIntensity rescales both
 * speeds and ranges.
 */
package com.b.a.effect;

import android.content.Context;

import com.alvivel.photo.RenderConfig;
import com.b.a.base.DepthFilter;
import com.b.a.base.ViewRegion;
import com.b.a.filter.AnimatedFilter;
import com.b.a.filter.ParamTable;
import com.b.a.gl.ShaderUtils;

public class HeadTiltEffect extends AnimatedFilter {

    public static final ParamTable params = new ParamTable();

    static {
        params.addParam("speed1eyeY", 0.76f);
        params.addParam("speed2eyeX", 0.81f);
        params.addParam("range1eyeY", 0.58f);
        params.addParam("range2eyeX", 0.34f);
    }

    private static float[] defaults = params.toFloatArray();

    private DepthFilter controller;
    private float eyeYSpeed, eyeXSpeed;
    private float eyeYRange, eyeXRange;

    public HeadTiltEffect(final Context context, final ViewRegion region) {
        super(context, region);

        eyeYSpeed = defaults[1];
        eyeXSpeed = defaults[2];
        eyeYRange = defaults[3];
        eyeXRange = defaults[4];

        controller = new DepthFilter(context, region);
        controller.setOutputTarget(ShaderUtils.loadTexture(RenderConfig.bitmap));
        controller.setZeroDepth(0);

        pipeline.addFilter(controller);
        pipeline.setOutput(controller);
    }

    @Override
    public int render(int inputTex) {

        // Using a sine here and a cosine for X puts the two channels a quarter cycle apart when
        // their speeds match, so the eye point traces an ellipse. The defaults 0.76 and 0.81
        // differ, so the phases drift. Eye Y swings ±0.029 at the default range 0.58.
        float angle = (float) Math.sin((int) ((long) ((timestamp + 6000000L) * 1.5 * (eyeYSpeed + 1e-5)) % 2000L) * 0.18f * Math.PI / 180);
        float eyeYT = 0 + angle * (eyeYRange * 0.05f);
        controller.setEyeY(eyeYT);

        angle = (float) Math.cos((int) ((long) ((timestamp + 6000000L) * 1.5 * (eyeXSpeed + 1e-5)) % 2000L) * 0.18f * Math.PI / 180);
        // Swings ±0.017 at the default range 0.34.
        float eyeXT = 0 + angle * (eyeXRange * 0.05f);
        controller.setEyeX(eyeXT);

        return super.render(inputTex);
    }

    @Override
    public void setIntensity(float alpha) {
        eyeYSpeed = defaults[1] * alpha;
        eyeXSpeed = defaults[2] * alpha;
        eyeYRange = defaults[3] * alpha;
        eyeXRange = defaults[4] * alpha;
    }
}
