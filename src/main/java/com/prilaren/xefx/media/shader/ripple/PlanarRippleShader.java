/*
 * Adds a stored buffer id and draw count to RippleShader; SphereRippleShader's initBuffers copies
 * them into its vertex buffer id and vertex count.
 */
package com.prilaren.xefx.media.shader.ripple;

public class PlanarRippleShader extends RippleShader {

    protected int drawCount;
    protected int bufferId;

    public PlanarRippleShader(String vertex, String fragment) {
        super(vertex, fragment);
    }

    public void setDrawCount(int drawCount) {
        this.drawCount = drawCount;

    }

    public void setBufferId(int bufferId) {
        this.bufferId = bufferId;
    }
}
