precision mediump float;
// A photo layer: its texture (or its plain colour where the texture is empty) at uAlpha. With a
// stroke mode set, the stroke mask erases the layer where it is painted and shows the highlight
// colour over it; the stencil and the mask object's stroke mask cut the layer out as well.
// blendMode 1 multiplies and 2 screens the layer over what is already drawn (u_render_texture).
varying vec2 textureCoordinate;
varying vec2 renderTextureCoordinate;
varying vec2 maskTextureCoordinate;
uniform sampler2D u_texture;
uniform sampler2D strokeMaskTexture;
uniform sampler2D u_render_texture;
uniform sampler2D stencilTexture;
uniform sampler2D maskTexture;
uniform vec4 vColor;
uniform vec4 strokeHighlightColor;
uniform float uAlpha;
uniform int strokeMode;
uniform int blendMode;
uniform float isAnimation;
uniform float stencilAlpha;

void main() {
    vec4 tex = texture2D(u_texture, textureCoordinate);
    vec4 c = tex.a > 0.0 ? tex : vColor;
    if (strokeMode != 0) {
        float stroke = texture2D(strokeMaskTexture, textureCoordinate).a;
        c.rgb = mix(c.rgb, strokeHighlightColor.rgb, stroke * strokeHighlightColor.a);
        c.a *= 1.0 - stroke * (1.0 - strokeHighlightColor.a);
    }
    if (isAnimation > 0.5) {
        c.a *= 1.0 - texture2D(maskTexture, maskTextureCoordinate).a;
    }
    c.a *= mix(1.0, texture2D(stencilTexture, renderTextureCoordinate).a, stencilAlpha);
    vec4 dst = texture2D(u_render_texture, renderTextureCoordinate);
    if (blendMode == 1) {
        c.rgb = c.rgb * dst.rgb;
    } else if (blendMode == 2) {
        c.rgb = 1.0 - (1.0 - c.rgb) * (1.0 - dst.rgb);
    }
    gl_FragColor = vec4(c.rgb, c.a * uAlpha);
}
