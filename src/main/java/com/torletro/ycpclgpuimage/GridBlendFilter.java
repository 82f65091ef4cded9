/*
 * Builds a grid-effect fragment shader for a chosen blend mode and hands all GL work to a Landmark
 * instance. The constructor assembles the shader text with buildShaderSource and creates the
 * Landmark from it. onInit, onDraw and release then forward the filter lifecycle to that object,
 * and each grid setter passes its value straight through. Every delegating method dereferences
 * gpuFilter, which the constructor assigns.
 */
package com.torletro.ycpclgpuimage;

import android.content.Context;

import app.gl.GlUtils;

import com.torletro.clgpuimage.EffectFilter;

import java.nio.FloatBuffer;

import filter.Landmark;

public class GridBlendFilter extends EffectFilter {

    public String logTag = "[Grid Effect][GridBlendFilter]";

    /**
     * Receives the built shader text in the constructor and handles the initialization, rendering,
     * parameter updates and destruction that this class forwards to it.
     */
    public Landmark gpuFilter;

    public FilterType filterType = FilterType.POST_EDIT;

    /**
     * Static, so it holds the shader text of the most recently constructed instance; each
     * constructor call overwrites the value seen through every instance.
     */
    public static String shaderSource;

    public BlendMode blendMode = BlendMode.BLEND_NORMAL;

    /**
     * Last value passed to setIntensity, kept here as well as forwarded to gpuFilter.
     */
    public float intensity;

    public enum FilterType {
        LIVE_PREVIEW,
        POST_EDIT
    }

    /**
     * BLEND_NORMAL has no case of its own in buildShaderSource and takes the default branch.
     */
    public enum BlendMode{
        BLEND_NORMAL,
        BLEND_MULTIPLY,
        BLEND_COLOR_BURN,
        BLEND_DARKEN,
        BLEND_LIGHTEN,
        BLEND_SCREEN,
        BLEND_OVERLAY,
        BLEND_SOFT_LIGHT,
        BLEND_HARD_LIGHT,
        BLEND_LUMINOSITY,
        BLEND_EXCLUSION,
        BLEND_SATURATION,
        BLEND_ADD,
        BLEND_COLOR_DODGE,
        BLEND_SUBTRACT
    }

    /**
     * Fills two placeholder markers in the OffGrid shader asset: "//Blending function" is replaced
     * with the text of the blend-specific asset, and "//Add Blending" with a GLSL statement that
     * calls blendingFilter. String.replace substitutes every occurrence and leaves the text
     * unchanged when a marker is absent. Argument order differs by mode: most pass (textureColor,
     * outputColor), while color burn, luminosity and saturation pass outputColor first.
     */
    public static String buildShaderSource(Context context, BlendMode blendMode) {

        String baseShaderSource = GlUtils.readShaderFromAssets(context, "GLSL/OffGrid.glsl");
        switch (blendMode) {

            // Remaps the texture color from 0..1 into 0.5..1 before blending; for example a
            // channel of 0.4 becomes 0.4 / 2.0 + 0.5 = 0.7.
            case BLEND_COLOR_BURN:
                baseShaderSource = baseShaderSource.replace("//Blending function", GlUtils.readShaderFromAssets(context,"GLSL/ColorBurnBlend.glsl"));
                baseShaderSource = baseShaderSource.replace("//Add Blending", "outputColor = blendingFilter(outputColor, textureColor / 2.0 + vec4(0.5));");
                break;

            case BLEND_DARKEN:
                baseShaderSource = baseShaderSource.replace("//Blending function", GlUtils.readShaderFromAssets(context,"GLSL/DarkenBlend.glsl"));
                baseShaderSource = baseShaderSource.replace("//Add Blending", "outputColor = blendingFilter(textureColor, outputColor);");
                break;

            case BLEND_LIGHTEN:
                baseShaderSource = baseShaderSource.replace("//Blending function", GlUtils.readShaderFromAssets(context,"GLSL/LightenBlend.glsl"));
                baseShaderSource = baseShaderSource.replace("//Add Blending", "outputColor = blendingFilter(textureColor, outputColor);");
                break;

            case BLEND_SCREEN:
                baseShaderSource = baseShaderSource.replace("//Blending function", GlUtils.readShaderFromAssets(context,"GLSL/ScreenBlend.glsl"));
                baseShaderSource = baseShaderSource.replace("//Add Blending", "outputColor = blendingFilter(textureColor, outputColor);");
                break;

            case BLEND_OVERLAY:
                baseShaderSource = baseShaderSource.replace("//Blending function", GlUtils.readShaderFromAssets(context,"GLSL/OverlayBlend.glsl"));
                baseShaderSource = baseShaderSource.replace("//Add Blending", "outputColor = blendingFilter(textureColor, outputColor);");
                break;

            case BLEND_SOFT_LIGHT:
                baseShaderSource = baseShaderSource.replace("//Blending function", GlUtils.readShaderFromAssets(context,"GLSL/SoftLightBlend.glsl"));
                baseShaderSource = baseShaderSource.replace("//Add Blending", "outputColor = blendingFilter(textureColor, outputColor);");
                break;

            case BLEND_HARD_LIGHT:
                baseShaderSource = baseShaderSource.replace("//Blending function", GlUtils.readShaderFromAssets(context,"GLSL/HardLightBlend.glsl"));
                baseShaderSource = baseShaderSource.replace("//Add Blending", "outputColor = blendingFilter(textureColor, outputColor);");
                break;

            // Luminosity and saturation (below) reverse the usual argument order and pass
            // outputColor first, textureColor second.
            case BLEND_LUMINOSITY:
                baseShaderSource = baseShaderSource.replace("//Blending function", GlUtils.readShaderFromAssets(context,"GLSL/LuminosityBlend.glsl"));
                baseShaderSource = baseShaderSource.replace("//Add Blending", "outputColor = blendingFilter(outputColor, textureColor);");
                break;

            case BLEND_EXCLUSION:
                baseShaderSource = baseShaderSource.replace("//Blending function", GlUtils.readShaderFromAssets(context,"GLSL/ExclusionBlend.glsl"));
                baseShaderSource = baseShaderSource.replace("//Add Blending", "outputColor = blendingFilter(textureColor, outputColor);");
                break;

            case BLEND_SATURATION:
                baseShaderSource = baseShaderSource.replace("//Blending function", GlUtils.readShaderFromAssets(context,"GLSL/SaturationBlend.glsl"));
                baseShaderSource = baseShaderSource.replace("//Add Blending", "outputColor = blendingFilter(outputColor, textureColor);");
                break;

            case BLEND_MULTIPLY:
                baseShaderSource = baseShaderSource.replace("//Blending function", GlUtils.readShaderFromAssets(context,"GLSL/MultiplyBlend.glsl"));
                baseShaderSource = baseShaderSource.replace("//Add Blending", "outputColor = blendingFilter(textureColor, outputColor);");
                break;

            // Halves the texture color before blending, so a channel of 0.8 enters as 0.4; color
            // dodge below does the same.
            case BLEND_ADD:
                baseShaderSource = baseShaderSource.replace("//Blending function", GlUtils.readShaderFromAssets(context,"GLSL/AddBlend.glsl"));
                baseShaderSource = baseShaderSource.replace("//Add Blending", "outputColor = blendingFilter(textureColor * 0.5, outputColor);");
                break;

            case BLEND_COLOR_DODGE:
                baseShaderSource = baseShaderSource.replace("//Blending function", GlUtils.readShaderFromAssets(context,"GLSL/ColorDodgeBlend.glsl"));
                baseShaderSource = baseShaderSource.replace("//Add Blending", "outputColor = blendingFilter(textureColor * 0.5, outputColor);");
                break;

            // Scales both inputs by 3, so 0.2 becomes 0.6, and writes only the rgb channels, so
            // outputColor keeps its existing alpha.
            case BLEND_SUBTRACT:
                baseShaderSource = baseShaderSource.replace("//Blending function", GlUtils.readShaderFromAssets(context,"GLSL/SubtractBlend.glsl"));
                baseShaderSource = baseShaderSource.replace("//Add Blending", "outputColor.rgb = blendingFilter(textureColor * 3.0, outputColor * 3.0).rgb;");
                break;

            // Reached by BLEND_NORMAL and by any other value without its own case.
            default:
                baseShaderSource = baseShaderSource.replace("//Blending function", GlUtils.readShaderFromAssets(context,"GLSL/NormalBlend.glsl"));
                baseShaderSource = baseShaderSource.replace("//Add Blending", "outputColor = blendingFilter(textureColor, outputColor);");
                break;
        }

        return baseShaderSource;
    }

    /**
     * Stores the value in intensity, then forwards that stored value to gpuFilter.
     */
    public void setIntensity(float value) {
        intensity = value;
        gpuFilter.setIntensity(intensity);
    }

    /**
     * Destroys the Landmark first and only then runs the parent release, so the parent's teardown
     * comes after gpuFilter is destroyed.
     */
    @Override
    public void release() {
        gpuFilter.destroy();
        super.release();
    }

    /**
     * Runs the parent initialization before gpuFilter.initialize, so the parent's setup is
     * complete when the Landmark sets itself up.
     */
    @Override
    public void onInit() {

        super.onInit();
        gpuFilter.initialize();
    }

    /**
     * Each grid setter from here down passes its argument unchanged to the matching Landmark
     * method; arrays are handed over as the same reference.
     */
    public void setGridSize(float value) {
        gpuFilter.setGridSize(value);
    }

    public void setGridColors(float[] value) {
        gpuFilter.setGridColors(value);
    }

    public void setGridOffsets(float[] value) {
        gpuFilter.setGridOffsets(value);
    }

    public void setGridSpacing(float value) {
        gpuFilter.setGridSpacing(value);
    }

    public void setGridRotation(float value) {
        gpuFilter.setGridRotation(value);
    }

    public void setGridOpacity(float value) {
        gpuFilter.setGridOpacity(value);
    }

    public void setGridBorder(float value) {
        gpuFilter.setGridBorder(value);
    }

    public void setGridVertices(float[] value) {
        gpuFilter.setGridVertices(value);
    }

    public void setGridTransform(float[] value) {
        gpuFilter.setGridTransform(value);
    }

    public void setGridAlpha(float value) {
        gpuFilter.setGridAlpha(value);
    }

    /**
     * Rendering is fully delegated: the parent's onDraw is not called, and the texture id and both
     * buffers go to gpuFilter.render as given.
     */
    @Override
    public void onDraw(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureCoordBuffer) {

        gpuFilter.render(textureId, vertexBuffer, textureCoordBuffer);
    }

    /**
     * Only the parent is told about the new size; gpuFilter receives no width or height here.
     */
    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);

    }

    /**
     * Creates the grid blend filter
     * @param blendMode the blending mode
     */
    public GridBlendFilter(Context context, BlendMode blendMode) {

        // The shader must be built first because its text is passed to the Landmark constructor;
        // the blendMode argument chooses the shader but is not stored in the blendMode field.
        shaderSource = buildShaderSource(context, blendMode);
        gpuFilter = new Landmark(context, shaderSource);
    }
}
