/*
 * Zooms the outgoing picture down to a centred third of the frame and slides it off to the left.
 * The incoming picture slides in from the right and then grows to fill the frame. All motion comes
 * from the vertex shader, which maps each corner to a coordinate for each picture. Each step is a
 * scale plus offset of uv with t constant for the draw, so interpolating those coordinates across
 * the quad is exact. The fragment shader shows the first picture where its coordinate lies in the
 * unit square, otherwise the second picture, otherwise transparent black.
 */
package com.prilaren.pluggingartifacts.video.transition;

public class ZoomSlideTransition extends TransitionBase {

    /**
     * Because of the #define at the top, the vertex shader's uniform is named iTime, not progress,
     * and that is the value it clamps into t. The breakpoints split t into five phases. The zoom
     * (0–0.4) uses smoothstep. The entry (0.4–0.5) eases in by squaring, the exit (0.5–0.65) is
     * linear, and the centring (0.65–0.8) is squared. The final zoom (0.8–1) eases out with 2d −
     * d².
     */
    public ZoomSlideTransition() {
        // At t = 0.4, uv becomes 3.2·uv − 1.1, so the first picture covers screen x 0.344 to
        // 0.656. By t = 0.5 the second picture sits beside it at x 0.656 to 0.969. By 0.65 the
        // first has moved 5.2 units off to the left, and by 0.8 the second is centred. At t = 1, d
        // = 1 and uv2 = (3.2·uv − 1.1 + 1.1) / 3.2 = uv, so the second picture fills the frame
        // exactly.
        super("#define progress iTime\n" +
                        "attribute vec4 position;\n" +
                        " attribute vec4 inputTextureCoordinate;\n" +
                        " attribute vec4 inputTextureCoordinate2;\n" +
                        "\n" +
                        " varying vec2 textureCoordinate;\n" +
                        " varying vec2 textureCoordinate2;\n" +
                        "\n" +
                        " uniform float progress;\n" +
                        "\n" +
                        " void main()\n" +
                        " {\n" +
                        "     gl_Position = position;\n" +
                        "\n" +
                        "     highp vec2 uv = inputTextureCoordinate.xy;\n" +
                        "     highp vec2 uv2 = vec2(-1.);\n" +
                        "\n" +
                        "     float t = clamp(progress, 0., 1.);\n" +
                        "\n" +
                        "     float minScale = 2.2;\n" +
                        "\n" +
                        "     float t1 = 0.4;\n" +
                        "     float t2 = 0.5;\n" +
                        "     float t3 = 0.65;\n" +
                        "     float t4 = 0.8;\n" +
                        "     float t5 = 1.0;\n" +
                        "\n" +
                        "     float tt = t / t1;\n" +
                        "     tt = clamp(tt, 0.0, 1.0);\n" +
                        "     tt = smoothstep(0.0, 1.0, tt);\n" +
                        "     uv += tt * minScale * (uv - 0.5);\n" +
                        "\n" +
                        "     float a = (t - t1) / (t2 - t1);\n" +
                        "     a = clamp(a, 0.0, 1.0);\n" +
                        "     a *= a;\n" +
                        "     uv2.x = uv.x - 1.0 - minScale / 2. * (1.0 - a);\n" +
                        "\n" +
                        "     float b = (t - t2) / (t3 - t2);\n" +
                        "     b = clamp(b, 0.0, 1.0);\n" +
                        "     //b *= b;\n" +
                        "     uv.x += (minScale + 3.) * b;\n" +
                        "\n" +
                        "     float c = (t - t3) / (t4 - t3);\n" +
                        "     c = clamp(c, 0.0, 1.0);\n" +
                        "     c *= c;\n" +
                        "     uv2.x += c;\n" +
                        "\n" +
                        "     uv2.y = uv.y;\n" +
                        "\n" +
                        "     float d = (t - t4) / (t5 - t4);\n" +
                        "     d = clamp(d, 0.0, 1.0);\n" +
                        "     d = d * 2. - d * d;\n" +
                        "     uv2 = (uv2 + minScale * d * 0.5) / (minScale * d + 1.);\n" +
                        "\n" +
                        "     textureCoordinate = uv;\n" +
                        "     textureCoordinate2 = uv2;\n" +
                        " }",

                "precision highp float;\n" +
                        "#define iChannel0 inputImageTexture\n" +
                        "#define iChannel1 inputImageTexture2\n" +
                        "#define texture(a,b) texture2D(a,fract(b))\n" +
                        "#define fragColor gl_FragColor\n" +
                        " varying vec2 textureCoordinate;\n" +
                        " varying vec2 textureCoordinate2;\n" +
                        "\n" +
                        " uniform sampler2D inputImageTexture;\n" +
                        " uniform sampler2D inputImageTexture2;\n" +
                        "\n" +
                        " uniform highp vec2 iResolution;\n" +
                        "\n" +
                        " uniform float progress;\n" +
                        "\n" +
                        " void main() {\n" +
                        "     highp vec2 uv = textureCoordinate;\n" +
                        "     if (uv.x >= 0.0 && uv.y >= 0.0 && uv.x <= 1.0 && uv.y <= 1.0) {\n" +
                        "         fragColor = texture2D(iChannel0, uv);\n" +
                        "         return;\n" +
                        "     }\n" +
                        "\n" +
                        "     highp vec2 uv2 = textureCoordinate2;\n" +
                        "     if (uv2.x >= 0.0 && uv2.y >= 0.0 && uv2.x <= 1.0 && uv2.y <= 1.0) {\n" +
                        "         fragColor = texture2D(iChannel1, uv2);\n" +
                        "         return;\n" +
                        "     }\n" +
                        "\n" +
                        "     fragColor = vec4(0.0);\n" +
                        " }");
    }
}
