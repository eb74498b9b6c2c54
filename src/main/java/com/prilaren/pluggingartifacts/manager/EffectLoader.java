/*
 * Turns a transition name into a new TransitionBase through one string switch. For shader-driven
 * cases it first loads the GLSL source from the asset transitions/<name>.glsl via
 * EncryptShaderUtil. Every call builds a fresh object, so two segments with the same name never
 * share a transition instance.
 */
package com.prilaren.pluggingartifacts.manager;

import com.prilaren.pluggingartifacts.video.transition.AngleWipeTransition;
import com.prilaren.pluggingartifacts.video.transition.AspectRatioTransition;
import com.prilaren.pluggingartifacts.video.transition.BlindsTransition;
import com.prilaren.pluggingartifacts.video.transition.DirectionTransition;
import com.prilaren.pluggingartifacts.video.transition.DirectionalWipe;
import com.prilaren.pluggingartifacts.video.transition.ExpFade;
import com.prilaren.pluggingartifacts.video.transition.HyperTranslationTransition;
import com.prilaren.pluggingartifacts.video.transition.OuterRotateTransition;
import com.prilaren.pluggingartifacts.video.transition.RangeTransition;
import com.prilaren.pluggingartifacts.video.transition.RotateTransition;
import com.prilaren.pluggingartifacts.video.transition.SwitchTransition;
import com.prilaren.pluggingartifacts.video.transition.TransitionBase;
import com.prilaren.pluggingartifacts.video.transition.ZoomSlideTransition;
import com.prilaren.utils.EncryptShaderUtil;

/**
 * Maps a segment's transitionName to its transition. Shader-driven ones read
 * transitions/&lt;name&gt;.glsl. A GL context must be current.
 */
public class EffectLoader {
    /** Null for a null or unknown name. */
    public static TransitionBase createTransition(String name) {
        // Checked before the switch, because switching on a null String throws
        // NullPointerException.
        if (name == null) return null;
        // Matching is exact and case-sensitive; for example "angleWipe" or "Angle Wipe" falls
        // through to the default case.
        switch (name) {
            case "AngleWipe":
                return new AngleWipeTransition(shader(name), 45f, 0);
            case "AspectRatio":
                return new AspectRatioTransition(shader(name));
            case "Blinds":
                return new BlindsTransition(shader(name), 8f, 0f, 0);
            case "Direction":
                return new DirectionTransition(shader(name), 0);
            case "DirectionVertical":
                // Reuses the Direction shader and class; only the second argument differs (1
                // instead of 0). So both names read transitions/Direction.glsl and no
                // DirectionVertical.glsl asset is looked up.
                return new DirectionTransition(shader("Direction"), 1);
            case "DirectionalWipe":
                // No shader is read here. The same holds for HyperTranslation, OuterRotate,
                // Rotate, RotateY, Switch and ZoomSlide, which are built with no source string.
                return new DirectionalWipe();
            case "ExpFade":
                return new ExpFade(shader(name), 0);
            case "HyperTranslation":
                return new HyperTranslationTransition();
            case "OuterRotate":
                return new OuterRotateTransition();
            case "Range":
                return new RangeTransition(shader(name), 0f, 1f);
            case "Rotate":
                return new RotateTransition();
            case "RotateY":
                // Same class as Rotate, but built with argument 1, the same value
                // DirectionVertical passes to DirectionTransition.
                return new RotateTransition(1);
            case "Switch":
                return new SwitchTransition();
            case "ZoomSlide":
                return new ZoomSlideTransition();
            default:
                return null;
        }
    }

    /**
     * The path is built from the raw name, and whatever EncryptShaderUtil returns for it goes to
     * the constructor unchecked.
     */
    private static String shader(String name) {
        return EncryptShaderUtil.instance.getShaderStringFromAsset("transitions/" + name + ".glsl");
    }
}
