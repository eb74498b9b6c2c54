precision mediump float;
varying vec2 vTexCoord;
uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;
uniform float alpha;

// The frame with the particle layer drawn over it.
void main() {
    vec4 base = texture2D(inputImageTexture, vTexCoord);
    vec4 particles = texture2D(inputImageTexture2, vTexCoord);
    gl_FragColor = mix(base, particles, particles.a * alpha);
}
