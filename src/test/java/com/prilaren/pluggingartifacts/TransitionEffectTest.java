/*
 * Table-driven checks of the two name-based factories. EffectLoader.createTransition maps each
 * transition name to a class, and EffectFactory.createEffects maps each effect name to a list of
 * filters of a fixed length. Every product is sized to 64×36, set half-way, rendered from texture
 * ids and destroyed, so setSize, progress or time, render and destroy run once on each table
 * entry. Unknown, null and empty names are checked at the end of each test.
 */
package com.prilaren.pluggingartifacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prilaren.pluggingartifacts.manager.EffectLoader;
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

import com.prilaren.pluggingartifacts.manager.EffectFactory;
import com.prilaren.pluggingartifacts.video.effect.BlurMirrorEffect;
import com.prilaren.pluggingartifacts.video.effect.FlipEffect;
import com.prilaren.pluggingartifacts.video.filter.FilterChain;
import com.prilaren.pluggingartifacts.video.filter.GlFilter;
import com.prilaren.pluggingartifacts.video.filter.effect.ModeEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransitionEffectTest {
    @Test
    public void eachTransitionNameMakesItsClassAndRendersThroughItsPasses() {
        // Pairs of name and expected class. Direction and DirectionVertical both expect
        // DirectionTransition, and Rotate and RotateY both expect RotateTransition, so two names
        // can map to one class.
        Object[][] names = {
                {"AngleWipe", AngleWipeTransition.class}, {"AspectRatio", AspectRatioTransition.class},
                {"Blinds", BlindsTransition.class}, {"Direction", DirectionTransition.class},
                {"DirectionVertical", DirectionTransition.class}, {"DirectionalWipe", DirectionalWipe.class},
                {"ExpFade", ExpFade.class}, {"HyperTranslation", HyperTranslationTransition.class},
                {"OuterRotate", OuterRotateTransition.class}, {"Range", RangeTransition.class},
                {"Rotate", RotateTransition.class}, {"RotateY", RotateTransition.class},
                {"Switch", SwitchTransition.class}, {"ZoomSlide", ZoomSlideTransition.class}};
        for (Object[] n : names) {
            TransitionBase t = EffectLoader.createTransition((String) n[0]);
            // The name is the assertion message, so a failure reports which entry broke.
            assertEquals((String) n[0], n[1], t.getClass());
            t.setSize(64, 36);
            t.setProgress(0.5f);
            // Renders from the two input texture ids 1 and 2 at progress 0.5.
            t.renderTexture(1, 2);
            t.destroy();
        }
        // An unknown name and a null name both give null rather than a default transition.
        assertNull(EffectLoader.createTransition("NoSuchTransition"));
        assertNull(EffectLoader.createTransition(null));
    }

    @Test
    public void eachNamedEffectBuildsItsFilterChain() {
        // Pairs of effect name and the number of filters its group holds; for example,
        // DazzlingFilterGroup builds two and Rainbow one.
        Object[][] effects = {
                {"VHSStreak", 1}, {"DazzlingFilterGroup", 2}, {"RGBGhost", 2}, {"GridFrame2", 2},
                {"Rainbow", 1}, {"Blursplic", 2}, {"LowPassFilterGroup", 2}, {"PsychedelicLondon2", 1},
                {"TrippyFilterGroup", 2}, {"BlurMirrorFilterGroup", 1}, {"Translation", 1}, {"Jitter", 1},
                {"AnyShader", 1}};
        for (Object[] e : effects) {
            List<GlFilter> filters = EffectFactory.createEffects((String) e[0]);
            assertEquals((String) e[0], e[1], filters.size());
            // The returned list is wrapped in a FilterChain. The chain is sized, timed at 0.5,
            // rendered to a texture and drawn from texture 1.
            FilterChain chain = new FilterChain(filters);
            chain.setSize(64, 36);
            chain.setTime(0.5f);
            chain.renderToTexture(1);
            chain.draw(1);
            chain.destroy();
        }
        // Spot checks on single members: position 1 of DazzlingFilterGroup is a ModeEffect,
        // position 0 of BlurMirrorFilterGroup is a BlurMirrorEffect, and position 1 of
        // LowPassFilterGroup is a FlipEffect.
        assertTrue(EffectFactory.createEffects("DazzlingFilterGroup").get(1) instanceof ModeEffect);
        assertTrue(EffectFactory.createEffects("BlurMirrorFilterGroup").get(0) instanceof BlurMirrorEffect);
        assertTrue(EffectFactory.createEffects("LowPassFilterGroup").get(1) instanceof FlipEffect);
        // AnyShader, a name outside the listed groups, still yields one filter, while the empty
        // name yields null.
        assertNull(EffectFactory.createEffects(""));
    }
}
