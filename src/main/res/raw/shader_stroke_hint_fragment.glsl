precision mediump float;
// Brush hint: the brush circle (diameter strokeSize, in units of the view's shorter side) at the
// view center, outlined in color; outside it the view is tinted with glassColor. A low sharpness
// softens the edge. alpha is 0 (hidden) or 1 (shown).
varying vec2 textureCoordinate;
uniform vec4 color;
uniform vec4 glassColor;
uniform float alpha;
uniform float sharpness;
uniform float strokeSize;

void main() {
    float radius = max(strokeSize * 0.5, 0.001);
    float d = distance(textureCoordinate, vec2(0.5, 0.5));
    float feather = max(radius * (1.0 - clamp(sharpness, 0.0, 1.0)), 0.002);
    float outside = smoothstep(radius - feather, radius, d);
    float ring = 1.0 - smoothstep(0.0, 0.004, abs(d - radius));
    vec4 c = mix(glassColor * outside, color, ring);
    gl_FragColor = vec4(c.rgb, c.a * alpha);
}
