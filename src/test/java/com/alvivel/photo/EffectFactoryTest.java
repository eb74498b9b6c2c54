/*
 * Robolectric test of EffectFactory.create. For each depth-effect code it checks the class of the
 * filter returned, then sets an intensity, renders three timestamps and releases the filter. An
 * unknown code must give an anonymous AnimatedFilter instead of any listed class.
 */
package com.alvivel.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.b.a.effect.BodyRatioEffect;
import com.b.a.effect.CosSwayFilter;
import com.b.a.effect.DualSwayFilter;
import com.b.a.effect.EyeMotionEffect;
import com.b.a.effect.EyeRatioEffect;
import com.b.a.effect.EyeSwayEffect;
import com.b.a.effect.FullBodyEffect;
import com.b.a.effect.HeadTiltEffect;
import com.b.a.effect.LookXEffect;
import com.b.a.effect.LookXSwayEffect;
import com.b.a.effect.LookYEffect;
import com.b.a.effect.LookYSwayEffect;
import com.b.a.effect.SwayXFilter;
import com.b.a.effect.SwayYFilter;
import com.b.a.filter.AnimatedFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EffectFactoryTest {

    /** Each depth effect code builds its pipeline on the photo and renders frames through it. */
    @Test
    public void eachCodeBuildsItsDepthEffectAndRenders() {
        // The photo is set before any create call; its 64 by 48 size matches the size passed to
        // create.
        RenderConfig.bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Each row pairs a code with the class it must produce.
        Object[][] codes = {
                {"JT01", BodyRatioEffect.class}, {"JT02", LookXEffect.class}, {"JT03", LookYEffect.class},
                {"JT04", LookYSwayEffect.class}, {"JT05", LookXSwayEffect.class},
                {"CM01", EyeMotionEffect.class}, {"CM02", EyeSwayEffect.class}, {"CM03", EyeRatioEffect.class},
                {"CM04", HeadTiltEffect.class}, {"CM05", FullBodyEffect.class},
                {"OR01", SwayXFilter.class}, {"OR02", SwayYFilter.class}, {"OR03", DualSwayFilter.class},
                {"OR04", CosSwayFilter.class}};
        for (Object[] code : codes) {
            AnimatedFilter effect = EffectFactory.create(RuntimeEnvironment.getApplication(), 64, 48, (String) code[0]);
            // The code is the assertion message, so a failure names the code that failed.
            assertEquals((String) code[0], code[1], effect.getClass());
            effect.setIntensity(0.5f);
            // Renders three frames, at t = 0, 1,000,000 and 2,000,000.
            for (long t = 0; t < 3_000_000L; t += 1_000_000L) {
                effect.setTimestamp(t);
                effect.render(7);
            }
            // Each filter is released before the next code builds its own.
            effect.release();
        }
    }

    @Test
    public void unknownCodeGivesAPlainFilter() {
        AnimatedFilter effect = EffectFactory.create(RuntimeEnvironment.getApplication(), 64, 48, "XX99");
        // The fallback is an anonymous subclass, so no listed effect class can match it.
        assertTrue(effect.getClass().isAnonymousClass());
    }
}
