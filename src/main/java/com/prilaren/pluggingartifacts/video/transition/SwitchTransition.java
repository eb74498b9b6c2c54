/*
 * Hard cut between two textures at the midpoint of progress. The fragment shader is passed inline
 * to the base fragment-only constructor.
 */
package com.prilaren.pluggingartifacts.video.transition;

public class SwitchTransition extends TransitionBase {
    public SwitchTransition() {
        // Since TransitionBase keeps progress below 1, fract(progress) equals progress. Up to and
        // including 0.5 the first texture shows; above 0.5 the second shows. The 'progress'
        // uniform here is the one TransitionBase.onInit locates.
        super("precision mediump float;\n" +
                "\n" +
                "varying vec2 textureCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "\n" +
                "uniform highp float progress;\n" +
                "\n" +
                "vec4 transition (vec2 uv) {\n" +
                "    highp float t = fract(progress);\n" +
                "    if (t <= 0.5) {\n" +
                "        return texture2D(inputImageTexture, uv);\n" +
                "    } else {\n" +
                "        return texture2D(inputImageTexture2, uv);\n" +
                "    }\n" +
                "//    if (t <= 0.5) {\n" +
                "//    return vec4(0.0, 1.0, 1.0, 1.0);\n" +
                "//    } else {\n" +
                "//    return vec4(0.0, 1.0, 0.0, 1.0);\n" +
                "//    }\n" +
                "}\n" +
                "\n" +
                "void main() {\n" +
                "    gl_FragColor = transition(textureCoordinate);\n" +
                "}");
    }
}
