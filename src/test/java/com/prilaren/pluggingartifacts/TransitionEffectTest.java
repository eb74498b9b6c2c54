package com.prilaren.pluggingartifacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransitionEffectTest {
    @Test
    public void eachTransitionNameMakesItsClassAndRendersThroughItsPasses() {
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
            assertEquals((String) n[0], n[1], t.getClass());
            t.setSize(64, 36);
            t.setProgress(0.5f);
            t.renderTexture(1, 2);
            t.destroy();
        }
        assertNull(EffectLoader.createTransition("NoSuchTransition"));
        assertNull(EffectLoader.createTransition(null));
    }
}
