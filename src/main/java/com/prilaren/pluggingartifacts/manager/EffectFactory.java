/*
 * Turns an effect name into an ordered list of GlFilter stages for video rendering. createEffects
 * sends names in SUPPORTED_EFFECTS to createEffectGroup, which builds a fixed combination for each
 * name. Any other name becomes a single shader loaded from the effect/ assets through
 * EncryptShaderUtil. Some groups also attach a noise or film texture to a filter; that load is
 * queued with addRunOnDraw rather than done while the list is built.
 */
package com.prilaren.pluggingartifacts.manager;

import android.text.TextUtils;

import com.prilaren.xefx.util.BitmapUtils;
import com.prilaren.pluggingartifacts.video.filter.GlFilter;
import com.prilaren.xefx.util.TextureUtil;
import com.prilaren.pluggingartifacts.video.effect.BlurMirrorEffect;
import com.prilaren.pluggingartifacts.video.effect.FlickerEffect;
import com.prilaren.pluggingartifacts.video.effect.FlipEffect;
import com.prilaren.pluggingartifacts.video.filter.effect.ModeEffect;
import com.prilaren.pluggingartifacts.video.effect.OffsetEffect;
import com.prilaren.pluggingartifacts.video.effect.RippleEffect;
import com.prilaren.pluggingartifacts.video.effect.ShiftEffect;
import com.prilaren.pluggingartifacts.video.effect.SnowEffect;
import com.prilaren.pluggingartifacts.video.effect.SoftenEffect;
import com.prilaren.pluggingartifacts.video.effect.VignetteEffect;
import com.prilaren.utils.EncryptShaderUtil;

import java.util.ArrayList;
import java.util.List;

public class EffectFactory {
    /**
     * Names here go to createEffectGroup, and each needs a matching case there, or createEffects
     * returns an empty list for it; the list is public and mutable.
     */
    public static final List<String> SUPPORTED_EFFECTS = new ArrayList<>();

    static {
        SUPPORTED_EFFECTS.add("VHSStreak");
        SUPPORTED_EFFECTS.add("DazzlingFilterGroup");
        SUPPORTED_EFFECTS.add("RGBGhost");
        SUPPORTED_EFFECTS.add("GridFrame2");
        SUPPORTED_EFFECTS.add("Rainbow");
        SUPPORTED_EFFECTS.add("Blursplic");
        SUPPORTED_EFFECTS.add("LowPassFilterGroup");
        SUPPORTED_EFFECTS.add("PsychedelicLondon2");
        SUPPORTED_EFFECTS.add("TrippyFilterGroup");
        SUPPORTED_EFFECTS.add("BlurMirrorFilterGroup");
        SUPPORTED_EFFECTS.add("Translation");
        SUPPORTED_EFFECTS.add("Jitter");
    }

    public static List<GlFilter> createEffects(String name) {
        // A null or empty name yields null rather than an empty list, so callers must check the
        // result.
        if (name == null || name.equals(""))
            return null;
        List<GlFilter> filters;
        if (SUPPORTED_EFFECTS.contains(name)) {
            filters = createEffectGroup(name);
        } else {//create simple filter
            // Example: the name Foo gives a one-element list whose filter uses the shader at
            // effect/Foo.
            filters = new ArrayList<>();
            filters.add(createShaderEffect(name));
        }
        return filters;
    }

    /**
     * Loads the small noise bitmap as a texture and binds its id to the filter; VHSStreak uses it
     * as its deferred step.
     */
    private static void applyNoiseTexture(GlFilter filter) {
        int id = TextureUtil.loadTexture(BitmapUtils.decodeFromSource("effect/rgba_noise_small.png"), true);
        filter.setTextureId(id);
    }

    /**
     * Falls back to a default GlFilter when the asset shader string is null or empty, so an
     * unknown name still gives a filter rather than null.
     */
    private static GlFilter createShaderEffect(String shaderName) {
        String shaderStr = EncryptShaderUtil.instance.getShaderStringFromAsset("effect/" + shaderName);
        if (!TextUtils.isEmpty(shaderStr)) {
            return new GlFilter(shaderStr);
        }
        return new GlFilter();
    }

    /**
     * List order is stage order: for example, DazzlingFilterGroup gives the Dazzling shader
     * followed by ModeEffect(1). A name with no case falls through the switch, and the list comes
     * back empty.
     */
    private static List<GlFilter> createEffectGroup(String effectName) {
        List<GlFilter> filters = new ArrayList<>();
        switch (effectName) {

            case "VHSStreak":
                GlFilter streak = createShaderEffect("VHSStreak");
                // The texture is loaded by the runnable that the filter runs on draw, not here, so
                // building the list does no texture work.
                streak.addRunOnDraw(() -> applyNoiseTexture(streak));
                filters.add(streak);
                break;
            case "DazzlingFilterGroup":
                filters.add(createShaderEffect("Dazzling"));
                filters.add(new ModeEffect(1));
                break;
            case "RGBGhost":
                // Unlike createShaderEffect, these effect classes take the asset string directly,
                // with no fallback when it is empty.
                filters.add(new SoftenEffect(EncryptShaderUtil.instance.getShaderStringFromAsset("effect/RGB")));
                filters.add(new VignetteEffect(EncryptShaderUtil.instance.getShaderStringFromAsset("effect/Glow")));
                break;
            case "GridFrame2":
                // Asset names need not match the case label: this group reads effect/GridFrame for
                // its first stage and effect/GridFrame2 for its second.
                filters.add(new FlickerEffect(EncryptShaderUtil.instance.getShaderStringFromAsset("effect/GridFrame")));
                filters.add(createShaderEffect("GridFrame2"));
                break;
            case "Rainbow":
                filters.add(new OffsetEffect(EncryptShaderUtil.instance.getShaderStringFromAsset("effect/Rainbow")));
                break;
            case "Jitter":
                filters.add(new RippleEffect(EncryptShaderUtil.instance.getShaderStringFromAsset("effect/Jitter")));
                break;
            case "Blursplic":
                filters.add(new SnowEffect(EncryptShaderUtil.instance.getShaderStringFromAsset("effect/Slices")));
                filters.add(new ShiftEffect(EncryptShaderUtil.instance.getShaderStringFromAsset("effect/Tilt")));
                break;
            case "LowPassFilterGroup":
                filters.add(createShaderEffect("Scale"));
                filters.add(new FlipEffect(0.4f));
                break;
            case "PsychedelicLondon2":
                GlFilter psy = createShaderEffect("PsychedelicLondon2");
                // Loads the same noise texture as applyNoiseTexture, written inline.
                psy.addRunOnDraw(new Runnable() {
                    @Override
                    public void run() {
                        int id = TextureUtil.loadTexture(BitmapUtils.decodeFromSource("effect/rgba_noise_small.png"), true);
                        psy.setTextureId(id);
                    }
                });
                filters.add(psy);
                break;
            case "TrippyFilterGroup":
                filters.add(createShaderEffect("Trippy"));
                filters.add(new ModeEffect(2));
                break;
            case "BlurMirrorFilterGroup":
                filters.add(new BlurMirrorEffect());
                break;
            case "Translation":
                GlFilter translation = createShaderEffect("Translation");
                // Binds a film texture instead of the noise one, and is also deferred until draw.
                translation.addRunOnDraw(new Runnable() {
                    @Override
                    public void run() {
                        int id = TextureUtil.loadTexture(BitmapUtils.decodeFromSource("effect/film99.png"), true);
                        translation.setTextureId(id);
                    }
                });
                filters.add(translation);
                break;
        }
        return filters;
    }
}
