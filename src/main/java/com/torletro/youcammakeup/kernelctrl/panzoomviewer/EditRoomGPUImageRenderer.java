/*
 * Renders one image texture through a swappable effect filter on the GL thread and produces
 * filtered snapshots on request. Other threads enqueue work on runOnDrawQueue instead of touching
 * GL state: new bitmaps or raw buffers, view state, deletes and setting refreshes. drawFrame
 * drains that queue, draws the current texture with the shared vertex and texture buffers, then
 * drains runOnDrawEndQueue. Image and surface sizes live in volatile fields, and textureId is -1
 * while no texture exists. When a frame callback is set, each frame ends with glFinish, completion
 * of the pending image future and onFrameFinished. Snapshots build temporary filters from a
 * BeautifierSetting, run them through the current BasePanZoomRenderer filter, then destroy them.
 */
package com.torletro.youcammakeup.kernelctrl.panzoomviewer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import app.gl.GlUtils;
import app.appinfo.PfCommons;
import app.threading.ThreadChecks;

import texture.TextureCoordinates;
import checks.Preconditions2;

import com.torletro.clgpuimage.EffectFilter;
import com.torletro.clgpuimage.GPUImage;
import com.torletro.clgpuimage.GPUImageBackgroundFilter;
import com.torletro.clgpuimage.ImageOrientationFilter;
import com.torletro.clgpuimage.Rotation;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;

import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierSetting;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class EditRoomGPUImageRenderer implements GLRenderView.Renderer {
    private static final String TAG = "EditRoomGPUImageRenderer";
    /**
     * Four x,y corners of the full clip-space square, in the order top-left, top-right,
     * bottom-left, bottom-right.
     */
    public static final float[] QUAD_VERTICES = new float[] {
            -1.0f, 1.0f, 1.0f, 1.0f, -1.0f, -1.0f, 1.0f, -1.0f};

    public final AtomicReference<EffectFilter> filterRef;
    public final Queue<Runnable> runOnDrawQueue;
    public final Queue<Runnable> runOnDrawEndQueue;
    /**
     * The default buffers hold the plain quad and TextureCoordinates.DEFAULT and are written only
     * in the constructor. vertexBuffer and textureBuffer are refilled by updateTextureCoordinates.
     */
    public final FloatBuffer defaultVertexBuffer;
    public final FloatBuffer defaultTextureBuffer;
    public final FloatBuffer vertexBuffer;
    public final FloatBuffer textureBuffer;
    public final GPUImage.ScaleType scaleType = GPUImage.ScaleType.MANUALLY;
    /**
     * Alpha stays 0 because the constructor fills only the red, green and blue slots.
     */
    public final float[] clearColor = {0, 0, 0, 0};

    /**
     * Written on the GL thread and read elsewhere, hence volatile. imageWidth and imageHeight keep
     * the bitmap's own size even when an odd width is padded for upload.
     */
    public volatile int imageWidth;
    public volatile int imageHeight;
    public volatile int targetWidth;
    public volatile int targetHeight;
    public volatile int surfaceWidth;
    public volatile int surfaceHeight;
    public volatile boolean flipHorizontal;
    public volatile boolean flipVertical;
    public volatile Rotation rotation;
    /**
     * -1 means no texture is loaded; in that state drawFrame skips the filter draw and
     * getCurrentImageBuffer throws.
     */
    public int textureId = -1;
    public volatile FrameCallback frameCallback;

    public GLImageView.ViewState viewState;
    /**
     * Completed after the next finished frame while a frame callback is set; it is failed instead
     * if another bitmap replaces it first.
     */
    public volatile SettableFuture<Void> imageFuture = null;

    public EditRoomGPUImageRenderer(@NonNull EffectFilter filter) {
        int color = PfCommons.getAppContext().getResources().getColor(R.color.edit_view_background);
        // Channel ints become floats from 0 to 1, so a red channel of 255 gives 1.0 and 51 gives
        // 0.2.
        clearColor[0] = Color.red(color) / 255.0f;
        clearColor[1] = Color.green(color) / 255.0f;
        clearColor[2] = Color.blue(color) / 255.0f;

        this.filterRef = new AtomicReference<>();
        this.filterRef.set(filter);
        this.filterRef.get().setScaleType(scaleType);
        this.filterRef.get().setInputSize(targetWidth, targetHeight);

        this.runOnDrawQueue = new ConcurrentLinkedQueue<>();
        this.runOnDrawEndQueue = new ConcurrentLinkedQueue<>();

        // Sized at 4 bytes per float and set to native byte order, as GL reads client-side arrays
        // directly.
        this.vertexBuffer = ByteBuffer.allocateDirect(QUAD_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        this.vertexBuffer.put(QUAD_VERTICES).position(0);
        this.textureBuffer = ByteBuffer.allocateDirect(TextureCoordinates.DEFAULT.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // This only queues updateTextureCoordinates, so textureBuffer stays unfilled until the
        // first frame drains the queue.
        setRotationAndFlip(Rotation.NORMAL, false, false);
        this.defaultVertexBuffer = ByteBuffer.allocateDirect(QUAD_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        this.defaultVertexBuffer.put(QUAD_VERTICES).position(0);
        this.defaultTextureBuffer = ByteBuffer.allocateDirect(TextureCoordinates.DEFAULT.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        this.defaultTextureBuffer.put(TextureCoordinates.DEFAULT).position(0);
    }

    /**
     * Reapplies the scale type and the surface and target sizes to the current filter.
     */
    private void applyFilterSettings() {
        filterRef.get().setScaleType(scaleType);
        filterRef.get().onOutputSizeChanged(surfaceWidth, surfaceHeight);
        filterRef.get().setInputSize(targetWidth, targetHeight);
    }

    @Override    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new surface brings a new GL context, so any old texture id is forgotten rather than
        // deleted.
        resetTextureId();
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        this.filterRef.get().init();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        GLES20.glViewport(0, 0, width, height);
        filterRef.get().onOutputSizeChanged(surfaceWidth, surfaceHeight);
        filterRef.get().setInputSize(targetWidth, targetHeight);
        // Refills the vertex and texture buffers with the current flip flags.
        updateTextureCoordinates();
    }

    @Override    public void onDrawFrame(GL10 gl) {
        drawFrame();
    }

    public final void drawFrame() {
        // The clear comes first, so a frame with no texture shows only the background colour.
        GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        if (frameCallback != null) {
            frameCallback.onFrameStart();
        }

        // Queued work runs before drawing, so a bitmap, buffer or view state submitted since the
        // last frame is already in place when the filter draws.
        runAll(runOnDrawQueue);
        if (textureId != -1) {
            filterRef.get().onDraw(textureId, vertexBuffer, textureBuffer);
        }
        runAll(runOnDrawEndQueue);

        if (frameCallback != null) {
            // Blocks until the GPU has finished, so the image future is completed only once the
            // frame has really rendered.
            GLES20.glFinish();
            if (imageFuture != null) {
                imageFuture.set(null);
            }
            frameCallback.onFrameFinished();
        }
    }

    /**
     * Polls until the queue is empty, so tasks added while draining also run in the same pass.
     */
    public static void runAll(Queue<Runnable> queue) {
        while (true) {
            Runnable runnable = queue.poll();
            if (runnable == null) {
                break;
            }
            runnable.run();
        }
    }

    public void setRotationAndFlip(
            final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        // The flags are stored first because the queued coordinate update reads them when it runs.
        setRotation(rotation);
    }

    public void setImageBitmap(final Bitmap bitmap, final ImageLoader.LoadRequest snap) {
        queueImageBitmap(bitmap, snap, true);
    }

    private void setImageBitmapInternal(final boolean recycle, final Bitmap bitmap, final ImageLoader.LoadRequest snap) {
        // With an EmptyPanZoomFilter installed, no texture is loaded; the bitmap is still recycled
        // if requested.
        if (filterRef.get() instanceof EmptyPanZoomFilter) {
            if (recycle) { bitmap.recycle(); }
            return;
        }

        // Odd widths are padded by one pixel before the texture upload
        Bitmap fixedQuirkyBitmap = bitmap.getWidth() % 2 == 1 ?
                Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() + 1, bitmap.getHeight(), false) : null;

        // Example: a 1081x720 bitmap is scaled to a 1082x720 copy and that copy is uploaded, while
        // an even-width bitmap is uploaded as is.
        textureId = GlUtils.loadTexture(fixedQuirkyBitmap == null ? bitmap : fixedQuirkyBitmap, textureId, recycle);
        if (fixedQuirkyBitmap != null) {
            fixedQuirkyBitmap.recycle();
        }

        // Records the unpadded size, so the 1081x720 example stores a width of 1081.
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        // The source is recycled here only when a padded copy was made; otherwise the recycle flag
        // goes to loadTexture.
        if (recycle && fixedQuirkyBitmap != null) {
            bitmap.recycle();
        }
        Log.verbose(TAG, "setImageBitmap image textureId=" + textureId + ", bitmap width=" + imageWidth +
                ", bitmap height=" + imageHeight);

        updateTextureCoordinates();

        // A result request is served at once on the GL thread from the new texture, before any
        // frame is drawn.
        if (snap.resultFuture != null) {
            ImageBufferWrapper resultImage = applyFiltersAndSnapshot(textureId, snap);
            snap.resultFuture.set(resultImage);
        }

        // Fails any image future still waiting from an earlier bitmap, then keeps the new
        // request's future for drawFrame to complete.
        if (imageFuture != null) {
            imageFuture.setException(new IllegalStateException("Image been replaced before render!"));
            imageFuture = null;
        }
        imageFuture = snap.imageFuture;
    }

    /**
     * Applies the same odd-width padding as setImageBitmapInternal but changes no renderer state
     * and returns the id from GlUtils.loadTexture.
     */
    public static int loadBitmapTexture(final int textureId, final Bitmap bitmap, final boolean recycle) {
        Bitmap fixedQuirkyBitmap = bitmap.getWidth() % 2 == 1 ?
                Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() + 1, bitmap.getHeight(), false) : null;

        int newTextureId = GlUtils.loadTexture(fixedQuirkyBitmap == null ? bitmap : fixedQuirkyBitmap, textureId, recycle);
        if (fixedQuirkyBitmap != null) {
            fixedQuirkyBitmap.recycle();
            if (recycle) {
                bitmap.recycle();
            }
        }

        return newTextureId;
    }

    public ImageBufferWrapper getCurrentImageBuffer() {
        if (textureId == -1) {
            throw new IllegalStateException("text id is no image!");
        }
        // Throws ClassCastException if the current filter is not a BasePanZoomRenderer; the
        // snapshot methods use the same cast.
        return ((BasePanZoomRenderer)filterRef.get()).getImageBuffer(textureId, vertexBuffer, textureBuffer);
    }

    public void loadBitmapForResult(final Bitmap bitmap, final ImageLoader.LoadRequest snap) {
        // Must run on the GL thread and needs a result future. The bitmap goes into a separate
        // texture that is deleted after the snapshot, so the displayed textureId is left as it is.
        ThreadChecks.assertGlThread();
        Preconditions2.checkNotNull(snap.resultFuture);
        int tId = loadBitmapTexture(-1, bitmap, true);
        // -1 signals a failed upload; the future receives an exception and nothing is deleted.
        if (tId == -1) {
            snap.resultFuture.setException(new IllegalStateException("load image texture failed."));
            return;
        }
        ImageBufferWrapper resultImage = applyFiltersAndSnapshot(tId, snap);
        snap.resultFuture.set(resultImage);

        GLES20.glDeleteTextures(1, new int[]{tId}, 0);
    }

    public void setFrameCallback(final FrameCallback frameCallback) {
        this.frameCallback = frameCallback;
    }

    public void clearQueues() {
        // Runs all pending tasks rather than discarding them, draw-end tasks included, so it
        // belongs on the GL thread.
        runAll(runOnDrawQueue);
        runAll(runOnDrawEndQueue);
    }

    private void updateTextureFromBuffer(Buffer buffer, int width, int height) {
        textureId = GlUtils.loadTextureFromBuffer(buffer, width, height, textureId);
        imageWidth = width;
        imageHeight = height;
        updateTextureCoordinates();
    }

    public final void updateTextureCoordinates() {
        // Builds coordinates for Rotation.NORMAL with the current flip flags and rewrites both
        // buffers from position 0.
        float[] textureCords = TextureCoordinates.forRotation(Rotation.NORMAL, this.flipHorizontal, this.flipVertical);
        vertexBuffer.clear();
        vertexBuffer.put(QUAD_VERTICES).position(0);
        textureBuffer.clear();
        textureBuffer.put(textureCords).position(0);
    }

    /**
     * Prepares the main filter and builds temporary filters from the request's setting. Each is
     * initialised and sized to imageWidth x imageHeight, with orientation and background filters
     * configured. The snapshot runs through them in list order, and every one is destroyed
     * afterwards.
     */
    public final ImageBufferWrapper applyFiltersAndSnapshot(int tId, ImageLoader.LoadRequest snap) {
        ((BasePanZoomRenderer)filterRef.get()).prepareFilters();

        Iterable<EffectFilter> filters = collectFilters(snap.setting);

        for (EffectFilter filter : filters) {
            filter.init();
            filter.onOutputSizeChanged(imageWidth, imageHeight);
            // Orientation filters are reset to no rotation and orientation 0 without mirroring,
            // then given the request's flag.
            if (filter instanceof ImageOrientationFilter) {
                ImageOrientationFilter faceFilter = (ImageOrientationFilter)filter;
                faceFilter.setImageSize(imageWidth, imageHeight);
                faceFilter.setRotation(Rotation.NORMAL);
                faceFilter.setOrientation(0, false);
                faceFilter.setFlag(snap.flag);
            } else if (filter instanceof GPUImageBackgroundFilter) {
                BasePanZoomRenderer.applyBackgroundAlignment(filter, snap.setting.backgroundSetting);
            }
        }

        ImageBufferWrapper imageBuffer = snapshotWithFilters(tId, filters);

        for (EffectFilter filter : filters) {
            filter.destroy();
        }

        return imageBuffer;
    }

    public final ImageBufferWrapper snapshotWithFilters(int tId, Iterable<EffectFilter> filters) {
        Log.verbose(TAG, "snapShotWithFilters with textureId=" + tId);
        return ((BasePanZoomRenderer)filterRef.get()).snapshotImageBuffer(tId,
                vertexBuffer, textureBuffer, filters);
    }

    /**
     * The background filter comes first and the effect filter second. A sub-setting that is
     * present but has no filter contributes a plain EffectFilter. A null setting, or two null
     * sub-settings, gives an empty list.
     */
    public final Iterable<EffectFilter> collectFilters(BeautifierSetting setting) {
        List<EffectFilter> filterList = new ArrayList<>();
        if (setting != null) {
            if (setting.backgroundSetting != null) {
                EffectFilter filter = setting.backgroundSetting.getBackgroundFilter();
                if (filter == null) {
                    EffectFilter plainFilter = new EffectFilter();
                    filterList.add(plainFilter);
                } else {
                    filterList.add(filter);
                }
            }
            if (setting.effectSetting != null) {
                EffectFilter filter = setting.effectSetting.getFilter(false);
                if (filter == null) {
                    EffectFilter plainFilter = new EffectFilter();
                    filterList.add(plainFilter);
                } else {
                    filterList.add(filter);
                }
            }
        }
        return filterList;
    }

    public void setFilter(@NonNull final EffectFilter filter) {
        // Only swaps the reference; the new filter is not initialised or sized here. init runs in
        // onSurfaceCreated, and applyFilterSettingsRequest reapplies the sizes.
        filterRef.set(filter);
    }

    public void setRotation(final Rotation rotation) {
        this.rotation = rotation;
        // The rotation is stored at once, but the coordinate refill waits for the GL thread.
        queueRunOnDraw(this::updateTextureCoordinates);
    }

    /**
     * A null buffer is ignored; otherwise the upload into textureId and the size update run on the
     * next frame.
     */
    public void setImageBuffer(final Buffer buffer, final int width, final int height) {
        if (buffer == null) {
            return;
        }
        queueRunOnDraw(() -> updateTextureFromBuffer(buffer, width, height));
    }

    public void setViewState(final GLImageView.ViewState viewState) {
        // Copied on the caller's thread so later changes to the caller's object do not reach the
        // renderer; the copy is stored on the GL thread at the next frame.
        final GLImageView.ViewState newViewState = new GLImageView.ViewState(viewState);
        queueRunOnDraw(() -> storeViewState(newViewState));
    }

    public GLImageView.ViewState getViewState() {
        return this.viewState;
    }

    public void queueImageBitmap(final Bitmap bitmap, final ImageLoader.LoadRequest snap, final boolean recycle) {
        // A null bitmap queues nothing, so the request's futures are never completed by this call.
        if (bitmap == null) {
            return;
        }
        if (snap.resultFuture != null) {
            Log.verbose(TAG, "before runOnDraw setImageBitmap with snap shot");
        }
        queueRunOnDraw(() -> EditRoomGPUImageRenderer.this.setImageBitmapInternal(recycle, bitmap, snap));
    }

    public void applyFilterSettingsRequest() {
        queueRunOnDraw(this::applyFilterSettings);
    }

    public void queueRunOnDraw(Runnable runnable) {
        runOnDrawQueue.add(runnable);
    }

    public void queueDeleteTexture() {
        queueRunOnDraw(this::deleteTexture);
    }

    /**
     * Must run on the GL thread; queueDeleteTexture defers it there through the draw queue.
     */
    public void deleteTexture() {
        GLES20.glDeleteTextures(1, new int[] {textureId}, 0);
        textureId = -1;
    }

    public final void resetTextureId() {
        textureId = -1;
    }

    private void storeViewState(GLImageView.ViewState viewState) {
        this.viewState = viewState;
    }

    /**
     * Called at the start and end of every drawFrame while set; onFrameFinished comes after
     * glFinish and after the image future is completed.
     */
    public interface FrameCallback {
        void onFrameStart();

        void onFrameFinished();
    }
}
