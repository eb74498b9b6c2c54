attribute vec2 aPosition;
attribute vec2 aTexCoord;
// x: mask value, y and z: random seeds, w: random angle
attribute vec4 aParams0;
// cell size
attribute float aParams1;
uniform vec2 uChannelResolution;
uniform vec2 uAnchor;
uniform float uStrength;
uniform float uSize;
uniform float uPointSizeFactor;
varying vec2 vTexCoord;
varying float vAlpha;

// Each point drifts toward the anchor as uStrength runs from 0.5 to 1, later seeds later.
void main() {
    float t = clamp((uStrength - 0.5) * 2.0 - aParams0.y * 0.5, 0.0, 1.0);
    vec2 dir = normalize(uAnchor - aPosition + vec2(cos(aParams0.w), sin(aParams0.w)) * 0.3);
    gl_Position = vec4(aPosition + dir * t * (0.5 + aParams0.z), 1.0 - aParams0.x, 1.0);
    gl_PointSize = max(1.0, aParams1 * uChannelResolution.x * uSize * uPointSizeFactor * 2.0);
    vTexCoord = aTexCoord;
    vAlpha = aParams0.x * (1.0 - t);
}
