/*
 * Flips the photo's horizontal scale between slightly wider and slightly narrower as a square
 * wave. The constructor wraps RenderConfig.bitmap in a DepthFilter and makes it the pipeline
 * output. render sets that filter's scale from the timestamp and then defers to the base render.
 * setIntensity rescales the tuning values copied from the static defaults.
 */
package com.b.a.effect;

import android.content.Context;

import com.alvivel.photo.RenderConfig;
import com.b.a.base.DepthFilter;
import com.b.a.base.ViewRegion;
import com.b.a.filter.AnimatedFilter;
import com.b.a.filter.ParamTable;
import com.b.a.gl.ShaderUtils;

public class BodyRatioEffect extends AnimatedFilter {

    public static final ParamTable params = new ParamTable();

    static {
        params.addParam("speed1ratio", 1.f);
        params.addParam("speed2eyeY", 1.f);
        params.addParam("range1ratio", 1.f);
        params.addParam("range2eyeY", 1.f);
    }

    private static float[] defaults = params.toFloatArray();

    private DepthFilter controller;
    private float ratioSpeed, eyeYSpeed, ratioRange, eyeYRange;

    public BodyRatioEffect(final Context context, final ViewRegion region) {
        super(context, region);

        ratioSpeed = defaults[1];
        eyeYSpeed = defaults[2];
        ratioRange = defaults[3];
        eyeYRange = defaults[4];

        controller = new DepthFilter(context, region);
        controller.setOutputTarget(ShaderUtils.loadTexture(RenderConfig.bitmap));
        controller.setZeroDepth(0);

        pipeline.addFilter(controller);
        pipeline.setOutput(controller);
    }

    // 变化图片的长宽比
    @Override
    public int render(int inputTex) {

        // ((timestamp + 6000000) * 8 * ratioSpeed) mod 2000, times 0.18, gives 0 to 360 degrees.
        // One cycle therefore spans 2000 phase units, which is 250 timestamp units at speed 1.
        double angle = Math.sin((int) ((long) ((timestamp + 6000000L) * 8L * (ratioSpeed + 1e-5)) %
                2000L) * 0.18f * Math.PI / 180);
        // Only the sign of the sine counts: range 1 gives 1.01 on the positive half and 0.99
        // otherwise, including sine 0 at phase 0.
        float ratioT = 1.f + (angle > 0 ? 1 : -1) * ratioRange * 0.01f;

        controller.setScaleX(ratioT);

        return super.render(inputTex);
    }

    @Override
    public void setIntensity(float alpha) {
        // Alpha 0 zeroes ratioRange, so ratioT stays exactly 1.
        ratioSpeed = defaults[1] * alpha;
        eyeYSpeed = defaults[2] * alpha;
        ratioRange = defaults[3] * alpha;
        eyeYRange = defaults[4] * alpha;
    }
}
