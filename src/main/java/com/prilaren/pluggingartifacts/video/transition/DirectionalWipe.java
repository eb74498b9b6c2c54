/*
 * Wipes from the first input texture to the second along one of four directions, set by
 * prepareTextures and passed to the shader as angle along with the staticBG flag. The fragment
 * shader eases progress with three smoothsteps and shifts each coordinate by (cos angle, sin
 * angle) times that value. It picks the second texture where the shifted point lands in a cell
 * whose floor coordinates differ by an odd amount, and texture samples wrap through fract.
 */
package com.prilaren.pluggingartifacts.video.transition;

import android.opengl.GLES20;

public class DirectionalWipe extends TransitionBase {
    private int angleLocation;
    private int staticBGLocation;

    private boolean staticBG;
    private float rotation;

    public DirectionalWipe() {
        super(    "precision highp float;\n" +
                "#define iChannel0 inputImageTexture\n" +
                "#define iChannel1 inputImageTexture2\n" +
                "#define texture(a,b) texture2D(a,fract(b))\n" +
                "#define fragColor gl_FragColor\n" +
                " varying vec2 textureCoordinate;\n" +
                "\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                "\n" +
                " uniform highp vec2 iResolution;\n" +
                "\n" +
                " uniform float progress;\n" +
                " uniform float angle;\n" +
                "\n" +
                " uniform int staticBG;\n" +
                "\n" +
                " void main() {\n" +
                "     highp vec2 uv = textureCoordinate;\n" +
                "\n" +
                "     float p = progress;\n" +
                "     p = smoothstep(0., 1., p);\n" +
                "     p = smoothstep(0., 1., p);\n" +
                "     p = smoothstep(0., 1., p);\n" +
                "\n" +
                "     float x = cos(angle);\n" +
                "     float y = sin(angle);\n" +
                "//     x = sign(x) * ceil(abs(x));\n" +
                "//     y = sign(y) * ceil(abs(y));\n" +
                "\n" +
                "     uv += vec2(x, y) * p;\n" +
                "\n" +
                "     float enabled = mod(abs(floor(uv.x) - floor(uv.y)), 2.0);\n" +
                "\n" +
                "     highp vec2 vv = textureCoordinate * float(staticBG) + uv * (1.0 - float(staticBG));\n" +
                "     fragColor = mix(texture(iChannel0, vv), texture(iChannel1, uv), enabled);\n" +
                " }");
    }

    /**
     * True keeps the first texture at its unshifted coordinates, so only the incoming image moves.
     */
    public void setStaticBG(boolean staticBG){
        this.staticBG = staticBG;
    }

    @Override
    protected void onInit() {
        super.onInit();
        angleLocation = GLES20.glGetUniformLocation(program, "angle");
        staticBGLocation = GLES20.glGetUniformLocation(program, "staticBG");
    }

    /**
     * Options 0 to 3 pick angles pi, 0, 1.5 pi and pi/2; any other value keeps the last angle.
     * Example with option 1 and eased progress 0.5: a pixel at x 0.7 shifts to 1.2, its cell
     * parity is 1, and it shows the second texture at x 0.2; a pixel at x 0.3 shifts to 0.8 and
     * still shows the first.
     */
    public void prepareTextures(int option) {
        switch (option) {
            case 0:
                rotation = (float) Math.PI;
                return;
            case 1:
                rotation = 0;
                return;
            case 2:
                rotation = (float) Math.PI * 1.5f;
                return;
            case 3:
                rotation = (float) Math.PI / 2;
                return;
        }
    }

    @Override
    protected void onSetUniforms() {
        setFloat(angleLocation, rotation);
        // The flag goes in as an int, 1 or 0, to match the int uniform in the shader.
        setInt(staticBGLocation, staticBG ? 1 : 0);
    }
}
