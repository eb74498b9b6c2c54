/*
 * One pass's settings for EffectChain; the Jackson-ignored shapeFilter and transform are built by
 * setPasses, not read from JSON.
 */
package com.prilaren.xefx.media.shader.effect;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class EffectPass {

    public String shaderName;
    @JsonIgnore
    public ShapeFilter shapeFilter;
    public float scale = 1.0f;
    public float alpha = 0.5f;
    public boolean halfResolution;
    public boolean blurEnabled;
    @JsonIgnore
    public float[] transform;

}
