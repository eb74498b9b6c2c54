package com.prilaren.xefx.media.effect.layer.base;

import com.prilaren.xefx.media.effect.EffectFilter;

/**
 * An overlay layer shader: its input textures are set by index, and render() draws the first
 * one through it into the bound framebuffer.
 */
public class Effect extends EffectFilter {
    private final int[] textures = {-1, -1, -1, -1};

    public Effect(String name) {
        super("layer_vs", name);
    }

    public void setTexture(int index, int texture) {
        textures[index] = texture;
    }

    public void render() {
        draw(textures[0], null, null);
    }
}
