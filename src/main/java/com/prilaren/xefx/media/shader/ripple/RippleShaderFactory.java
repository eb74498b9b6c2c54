/*
 * Builds a ripple shader from files under shader/ripple/: type 0 gives the sphere version and any
 * other type the planar one.
 */
package com.prilaren.xefx.media.shader.ripple;

public class RippleShaderFactory {

    public static PlanarRippleShader create(int type, String vertex, String fragment) {
        vertex = "shader/ripple/" + vertex;
        fragment = "shader/ripple/" + fragment;
        if (type == 0) {
            return new SphereRippleShader(vertex, fragment);
        } else {
            return new PlanarRippleShader(vertex, fragment);
        }
    }
}
