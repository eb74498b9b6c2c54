precision mediump float;
varying vec2 vTexCoord;
varying float vAlpha;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform int uShapeType;

// A point takes the frame's colour under it, cut to the particle shape when one is set.
void main() {
    vec4 color = texture2D(inputImageTexture, vTexCoord);
    float shape = uShapeType == 0 ? 1.0 : texture2D(inputImageTexture2, gl_PointCoord).a;
    gl_FragColor = vec4(color.rgb, 1.0) * vAlpha * shape;
}
