/*
 * Draws a bitmap as a textured quad over a GL frame. setBitmap hands the bitmap to a
 * GLBitmapHolder, and draw2 asks the holder for a texture and passes its id, a vertex buffer and
 * the texture-coordinate buffer to a caller-supplied FrameDrawer. The vertex buffer is picked per
 * frame by orientation, so each subclass builds one quad for landscape and one for portrait.
 * WatermarkBlender places a resource image at the lower right and draws only after show().
 * TextOverlayBlender renders a look's display name into a reused bitmap along the bottom edge.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.gltexture.GLBitmapHolder;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.LookEffectPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;

import com.torletro.clgpuimage.ImageRenderer;
import com.torletro.clgpuimage.Rotation;
import com.pf.common.opengl.GLMoreUtils;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import opengl.BlendState;
import texture.TextureCoordinates;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class ImageBlender {
    /**
     * Passed as vertex positions when width > height; textureBuffer fills that same role
     * otherwise, and rotatedTextureBuffer always supplies the texture coordinates.
     */
    public final FloatBuffer vertexBuffer;
    public final FloatBuffer textureBuffer;
    public final FloatBuffer rotatedTextureBuffer;

    public final GLBitmapHolder renderer = new GLBitmapHolder();

    public ImageBlender() {
        this(ImageRenderer.FULL_SCREEN_VERTICES, ImageRenderer.FULL_SCREEN_VERTICES);
    }

    public ImageBlender(@NonNull float[] vertices, @NonNull float[] textures) {
        this(vertices, textures, TextureCoordinates.forRotation(Rotation.NORMAL, false, true));
    }

    public ImageBlender(@NonNull float[] vertices, @NonNull float[] textures, @NonNull float[] rotatedTextures) {
        // Direct buffers in native byte order, 4 bytes per float (Float.SIZE / 8), so GL can read
        // them; position(0) rewinds after put so reading starts at the first value.
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length * Float.SIZE / 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertices).position(0);

        textureBuffer = ByteBuffer.allocateDirect(textures.length * Float.SIZE / 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(textures).position(0);

        rotatedTextureBuffer = ByteBuffer.allocateDirect(rotatedTextures.length * Float.SIZE / 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        rotatedTextureBuffer.put(rotatedTextures).position(0);
    }

    public void draw2(FrameDrawer drawer, int width, int height) {
        GLMoreUtils.checkGlError("GLImageBlender");
        final int textureId = renderer.updateAndGetTexture();
        // A result of -1 skips both the draw and the blend-state step.
        if (textureId != -1) {
            // The blend state (source GL_ONE, destination GL_ONE_MINUS_SRC_ALPHA) is built before
            // drawFrame, and its apply() runs only after the draw and the error check.
            BlendState state = BlendState.ofUniform(true, GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            drawer.drawFrame(textureId, width > height ? vertexBuffer : textureBuffer, rotatedTextureBuffer);
            GLMoreUtils.checkGlError("GLImageBlender");
            state.apply();
        }
    }

    public void release() {
        GLMoreUtils.checkGlError("GLImageBlender");
        // release() calls invalidate on the holder, while recycle() below calls release on it;
        // these are two different holder operations.
        renderer.invalidate();
    }

    public void recycle() {
        renderer.release();
    }

    public void setBitmap(android.graphics.Bitmap bitmap) {
        renderer.setBitmap(bitmap);
    }

    public interface FrameDrawer {
        void drawFrame(int textureId, FloatBuffer vertices, FloatBuffer textures);
    }

    public static final class WatermarkBlender extends ImageBlender {

        /**
         * Watermark width in pixels on a 1920 by 1080 reference frame.
         */
        private static final int WIDTH = 296;

        /**
         * False by default, so nothing is drawn until show() is called.
         */
        public boolean visible;

        public WatermarkBlender() {
            super(createVertices(true), createVertices(false), TextureCoordinates.forRotation(Rotation.NORMAL, false, true));
            setBitmap(loadWatermarkBitmap());
        }

        @Override
        public void draw2(FrameDrawer drawer, int width, int height) {
            if (visible) {
                super.draw2(drawer, width, height);
            }
        }

        /**
         * vertical=true uses a 1920 wide, 1080 high reference, which gives the quad the base class
         * picks when width > height. For true, x0 = (1920−296)/1920·2−1−0.1 ≈ 0.592 and y0 =
         * 188.8/1080·2−1 ≈ −0.650, so the quad spans x 0.592 to 0.9 and y −1 to −0.650. For false,
         * x0 ≈ 0.352 and y0 ≈ −0.803.
         */
        public static float[] createVertices(boolean vertical) {
            float width = vertical ? 1920f : 1080f;
            float height = vertical ? 1080f : 1920f;
            float x0 = (width - WIDTH) / width * 2f - 1f - 0.1f;
            float x1 = 0.9f;
            float y0 = 188.8f / height * 2f - 1f;
            float y1 = -1f;
            // (x0, y0) ---- (x1, y0)
            //   |             |
            // (x0, y1) ---- (x1, y1)
            return new float[]{
                    x0, y0,
                    x1, y0,
                    x0, y1,
                    x1, y1
            };
        }

        public static Bitmap loadWatermarkBitmap() {
            return BitmapFactory.decodeResource(Globals.getInstance().getResources(), R.drawable.watermark_live_video);
        }

        public void hide() {
            visible = false;
        }

        public void show() {
            visible = true;
        }
    }

    public static final class TextOverlayBlender extends ImageBlender implements LookEffectPanel.TextRenderer {
        /**
         * Declared before textPaint because createTextPaint reads this field during static
         * initialization; in the other order it would still be null there.
         */
        public static final Typeface typeface = createTypeface();
        public static final TextPaint textPaint = createTextPaint();

        /**
         * Size in pixels of the text bitmap; StaticLayout wraps lines at WIDTH, and anything below
         * HEIGHT is cut off by the bitmap bounds.
         */
        private static final int WIDTH = 480;
        private static final int HEIGHT = 80;

        public Bitmap textBitmap;

        public TextOverlayBlender() {
            super(createVertices(true), createVertices(false));
        }

        public static TextPaint createTextPaint() {
            TextPaint textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setStrokeJoin(Paint.Join.BEVEL);

            textPaint.setTextSize(26);
            textPaint.setColor(Color.WHITE);
            textPaint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
            textPaint.setTypeface(typeface);

            return textPaint;
        }

        public static float[] createVertices(boolean vertical) {
            // For vertical=true, topY = 0.33−1−0.06 = −0.73; for false, it is −0.8725. The bottom
            // (−1.06) and right edge (1.2) lie outside the −1 to 1 clip range, so part of the
            // stretched 480 by 80 bitmap falls off screen.
            float topY = (vertical ? 0.33f : 0.1875f) + -1f - 0.06f;
            float bottomY = -1.06f;
            float leftX = -0.8f;
            float rightX = 1.2f;
            // (x0, y0) ---- (x1, y0)
            //   |             |
            // (x0, y1) ---- (x1, y1)
            return new float[]{
                    leftX, topY,
                    rightX, topY,
                    leftX, bottomY,
                    rightX, bottomY
            };
        }

        public static Typeface createTypeface() {
            try {
                // Any exception is logged, and the plain sans-serif face is returned instead.
                return Typeface.create("sans-serif-light", Typeface.NORMAL);
            } catch (Exception error) {
                Log.errorThrowable("GLImageBlender", "createTypeFace", error);
            }
            return Typeface.SANS_SERIF;
        }

        @Override
        public void updateText(YMKPrimitiveData.LookData lookData) {
            // The bitmap is allocated once and reused; erasing it to transparent on every call
            // keeps the previous name from showing through.
            if (textBitmap == null) {
                textBitmap = Bitmaps.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
            }
            textBitmap.eraseColor(Color.TRANSPARENT);

            // A null look or an empty display name still sets the cleared, fully transparent
            // bitmap.
            String text = lookData != null ? PanelDataCenter.getDisplayName(lookData) : "";
            if (!TextUtils.isEmpty(text)) {
                Canvas canvas = new Canvas(textBitmap);
                StaticLayout layout = new StaticLayout(text, textPaint, WIDTH, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                layout.draw(canvas);
            }
            setBitmap(textBitmap);
        }

        public void clear() {
            // Dropping the reference makes the next updateText allocate a fresh bitmap.
            textBitmap = null;
            setBitmap(null);
        }
    }
}
