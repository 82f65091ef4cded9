/*
 * Renders a list of edit objects with OpenGL ES 2.0, both to a GLSurfaceView and to offscreen
 * surfaces for bitmap, GIF and animation export. Callers change state by posting Runnables into
 * preDrawTasks, and onDrawFrame drains that queue on the GL thread before it draws, so list and
 * matrix changes take effect at the next drawn frame. Drawing either goes straight to the current
 * target or ping-pongs through two framebuffers. It then repeats the pass for the TordeDex
 * helper's output when that helper is enabled. Offscreen work saves the current EGL context,
 * attaches a renderer holding copies of the matrices and the same object instances to an
 * OffscreenSurface, and restores the context and viewport afterwards.
 */
package com.torletro.youperfect.pfphotoedit;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.clgpuimage.EffectFilter;
import com.torletro.clgpuimage.QuadGeometry;
import com.torletro.youperfect.pfphotoedit.render.TordeDexRenderHelper;
import com.torletro.youperfect.widgetpool.photoAnimation.AnimationExporter;
import com.pf.common.utility.Log;

import app.animation.AnimationExportListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import texture.TextureCoordinates;

import offscreen.OffscreenSurface;

import app.common.AddPhotoPanelBase;

import app.gl2.TextureFramebuffer;
import app.gl2.FrameBuffer;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

/**
 * Draws the edit objects onto the GL surface and renders bitmaps and animations offscreen.
 */
public class PhotoEditGlRenderer implements GLSurfaceView.Renderer {
    /**
     * Filled by postTask; onDrawFrame polls until the queue is empty, so a task that posts another
     * task has it run in the same frame.
     */
    public final Queue<Runnable> preDrawTasks = new ConcurrentLinkedQueue<>();
    /**
     * Drained after drawing in onDrawFrame; nothing in this class adds to it.
     */
    public final Queue<Runnable> postDrawTasks = new ConcurrentLinkedQueue<>();
    /**
     * List order is draw order, so later objects draw over earlier ones. The add, insert, remove
     * and move calls here change it only from posted tasks, and offscreen renderers receive the
     * same instances through addAll.
     */
    public final List<GLRenderObject> filters = new ArrayList();
    /**
     * Scales x by 1/viewRect.right and y by 1/viewRect.top; rebuilt in onSurfaceChanged, or
     * replaced by applyProjectionScale on offscreen renderers.
     */
    public final float[] projectionMatrix = new float[16];
    /**
     * Pan and zoom for ordinary list objects, combined with the projection into mvMatrix on each
     * frame.
     */
    public final float[] viewMatrix = new float[16];
    /**
     * Used instead of viewMatrix for objects whose isFocus() is true, and only in the framebuffer
     * pass.
     */
    public final float[] focusMatrix = new float[16];
    /**
     * Direct native-order buffers built once by initBuffers and passed to imageRenderer for every
     * copy and blit.
     */
    public FloatBuffer textureBuffer;
    public FloatBuffer vertexBuffer;
    public int viewWidth;
    public int viewHeight;
    /**
     * Recreated with the view size by allocateFramebuffers and handed to every draw call of the
     * screen passes.
     */
    public TextureFramebuffer outputFramebuffer;
    public GLSurfaceView glSurfaceView;
    /**
     * Visible area in projection units, with top above bottom; recomputed from the aspect ratio in
     * onSurfaceChanged and passed to init of each added object.
     */
    public RectF viewRect = new RectF(-1.0f, 1f, 1f, -1f);
    /**
     * Drawn first with the bare projection as both matrices, and left out of the per-object
     * passes.
     */
    public GLRenderObject mainFilter;
    /**
     * Two ping-pong targets: index 0 is drawn into, index 1 holds the result so far. Null until
     * allocated, and allocated only when useFramebuffer is true.
     */
    public FrameBuffer[] filterFramebuffers;
    public final TordeDexRenderHelper tordeDexHelper;
    /**
     * When true, the framebuffer paths skip the list pass, leaving the main filter and, in
     * drawWithFramebuffers, the focus objects.
     */
    public boolean skipFilters = false;
    /**
     * Passed to every draw call; the offscreen bitmap renderer sets it true.
     */
    public boolean previewMode = false;
    public boolean useFramebuffer = true;
    /**
     * Scratch lists cleared and refilled on each framebuffer frame.
     */
    public ArrayList<GLRenderObject> controlFilters = new ArrayList<>();
    public ArrayList<GLRenderObject> frontFilters = new ArrayList<>();
    /**
     * Checked when an export task starts and before each frame; set by cancelExport or by a
     * failing frame, and reset by exportGif and exportAnimation.
     */
    public boolean exportCancelled = false;
    /**
     * Stops the export like a cancel, but the exporter's finish is then skipped.
     */
    public boolean exportAborted = false;
    /**
     * Copies a texture into the bound target, both between the ping-pong framebuffers and for the
     * final blit.
     */
    public EffectFilter imageRenderer;

    /**
     * Each offscreen bitmap render builds a fresh instance, so this allocates its own
     * EffectFilter, quad buffers and helper; the EffectFilter's init call happens in
     * onSurfaceChanged.
     */
    public PhotoEditGlRenderer() {
        this.imageRenderer = new EffectFilter();
        initBuffers();
        tordeDexHelper = new TordeDexRenderHelper();
    }

    /**
     * Used only to request renders; with no view set, render requests from objects and from
     * renderBitmap are dropped.
     */
    public void setSurfaceView(GLSurfaceView surfaceView) {
        this.glSurfaceView = surfaceView;
    }

    public void addFilter(GLRenderObject obj) {
        addFilter(obj, true);
    }

    /**
     * With init false the object is added without init(viewRect) or a render listener. A null
     * object is ignored on the caller's thread before anything is queued.
     */
    public void addFilter(GLRenderObject obj, boolean init) {
        if (obj == null)
            return;
        postTask(() -> addFilterInternal(obj, init));
    }

    public void addFilterAt(int index, GLRenderObject obj) {
        insertFilter(index, obj, true);
    }

    /**
     * The index is applied when the task runs, so it is checked against the list size at that
     * time; an index past that size makes ArrayList.add throw on the GL thread.
     */
    public void insertFilter(int index, GLRenderObject obj, boolean init) {
        if (obj == null)
            return;
        postTask(() -> insertFilterInternal(index, obj, init));
    }

    public void removeFilter(GLRenderObject obj) {
        removeFilter(obj, true);
    }

    /**
     * With release false the object is only unlinked, and its resources stay with the caller.
     */
    public void removeFilter(GLRenderObject obj, boolean release) {
        if (obj == null)
            return;
        postTask(() -> removeFilterInternal(release, obj));
    }

    /**
     * Null is accepted and clears the main filter when the task runs.
     */
    public void setMainFilter(GLRenderObject obj) {
        postTask(() -> setMainFilterInternal(obj));
    }

    /**
     * Moves the object to index {@code from + filters.size() - offset}, with the size taken at call time.
     */
    public void reorderFilter(@NonNull GLRenderObject obj, int from, int offset) {
        // The size is read on the caller's thread, so queued adds or removes that haven't run are
        // not counted. Example: size 5 and offset 2 give to 3; with from 1 the object is removed
        // and reinserted at index 4.
        int to = filters.size() - offset;
        postTask(() -> moveFilterInternal(obj, from, to));
    }

    // move filter to top
    public void moveFilterToTop2(@NonNull GLRenderObject obj) {
        // Appending makes the object draw last, over every other list entry.
        postTask(() -> moveFilterToTop(obj));
    }

    /**
     * The helper's lifecycle calls are queued so that they run on the GL thread.
     */
    public void pauseTordeDex() {
        postTask(tordeDexHelper::pause);
    }

    public void startTordeDex() {
        postTask(tordeDexHelper::start);
    }

    public void releaseTordeDex() {
        postTask(tordeDexHelper::release);
    }

    public void setTordeDexEnabled(boolean enabled) {
        postTask(() -> setTordeDexFlip(enabled));
    }

    /**
     * Set the crop region on tordedex underlying texture
     */
    public void setTordeDexCropRect(int left, int top, int width, int height) {
        postTask(() -> setTordeDexCrop(left, top, width, height));
    }

    public void setTordeDexSizeAsync(int size, int pixelScale) {
        postTask(() -> setTordeDexSize(size, pixelScale));
    }

    /**
     * Replaces the view matrix rather than composing with it when the task runs.
     */
    public void setViewMatrix(float scale, PointF offset) {
        postTask(() -> setViewMatrixInternal(scale, offset));
    }

    public void setFocusMatrix(float scale, PointF offset) {
        postTask(() -> setFocusMatrixInternal(scale, offset));
    }

    /**
     * Changes only the helper's offset, not viewMatrix.
     */
    public void setViewOffset(float scale, PointF offset) {
        postTask(() -> setTordeDexOffset(scale, offset));
    }

    /**
     * Nothing is queued until subscription; each subscriber queues its own render, and the Single
     * completes from the GL thread.
     */
    public Single<Bitmap> renderBitmap(int outWidth, int outHeight, RectF mvpRect) {
        return Single.create(callback -> renderBitmapOnGlThread(outWidth, outHeight, mvpRect, callback));
    }

    private void renderBitmapOnGlThread(final int outWidth, final int outHeight, final RectF mvpRect, final SingleEmitter<Bitmap> callback) throws Exception {
        // The task runs at the next onDrawFrame; requestRender asks for that frame when the view
        // only draws on demand.
        postTask(() -> renderBitmapInternal(outWidth, outHeight, mvpRect, callback));
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    /**
     * Runs inside the preDrawTasks drain on the GL thread, between the frame's clear and its
     * screen draw.
     */
    private void renderBitmapInternal(int outWidth, int outHeight, RectF mvpRect, SingleEmitter<Bitmap> callback) {
        // on Huawei devices the effect filters are detached before and after offscreen rendering
        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            // When Build.MANUFACTURER matches the checked name, each TextureRectangle's effect
            // filter is cleared before rendering and again in finally.
            for (GLRenderObject obj : filters) {
                if (obj instanceof TextureRectangle) {
                    ((TextureRectangle) obj).setEffectFilterImmediately(null, false);
                }
            }
        }
        // back up the egl context, we'll need them to switch back to screen
        EGL10 egl10 = (EGL10) EGLContext.getEGL();
        // Saved so the screen surfaces can be made current again once the offscreen surface has
        // taken over.
        EGLContext eglContext = egl10.eglGetCurrentContext();
        EGLDisplay eglDisplay = egl10.eglGetCurrentDisplay();
        EGLSurface rSurface = egl10.eglGetCurrentSurface(EGL10.EGL_READ);
        EGLSurface wSurface = egl10.eglGetCurrentSurface(EGL10.EGL_DRAW);
        final OffscreenSurface offscreenSurface = new OffscreenSurface(outWidth, outHeight, eglContext, true);
        offscreenSurface.setOutputEnabled(true);
        // A separate renderer keeps the screen renderer's framebuffers, projection and viewport
        // untouched; its list holds the same object instances, not copies.
        PhotoEditGlRenderer bitmapRenderer = new PhotoEditGlRenderer();
        bitmapRenderer.previewMode = true;
        bitmapRenderer.setUseFramebuffer(useFramebuffer);
        // copy matrices and filters
        for (int i = 0; i < 16; i++) {
            bitmapRenderer.viewMatrix[i] = viewMatrix[i];
            bitmapRenderer.focusMatrix[i] = focusMatrix[i];
        }
        bitmapRenderer.filters.addAll(filters);
        try {
            offscreenSurface.attachRenderer(bitmapRenderer);
            // Sets the output's projection from mvpRect, as worked through in
            // applyProjectionScale.
            applyProjectionScale(bitmapRenderer, mvpRect);
            Bitmap bitmap = offscreenSurface.readBitmap();
            // Drains every pending GL error. Only GL_OUT_OF_MEMORY becomes an OutOfMemoryError,
            // which the catch below routes to onError; other codes are discarded.
            for (int error = GLES20.glGetError(); error != GLES20.GL_NO_ERROR; error = GLES20.glGetError()) {
                if (error == GLES20.GL_OUT_OF_MEMORY) {
                    throw new OutOfMemoryError(String.valueOf(error));
                }
            }
            callback.onSuccess(bitmap);
        } catch (Throwable e) {
            // Catching Throwable lets out-of-memory errors reach the subscriber instead of
            // escaping on the GL thread.
            callback.onError(e);
        } finally {
            // Same check as before rendering, run over the bitmap renderer's list, which holds the
            // same objects.
            if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
                for (GLRenderObject obj : bitmapRenderer.filters) {
                    if (obj instanceof TextureRectangle) {
                        ((TextureRectangle) obj).setEffectFilterImmediately(null, false);
                    }
                }
            }
            // Frees only the bitmap renderer's framebuffers, EffectFilter and helper; the shared
            // list objects stay alive for the screen renderer.
            bitmapRenderer.releaseResources();
            offscreenSurface.release();
        }
        // Reached on success and on error, since the catch takes every Throwable.
        restoreEglContext(eglDisplay, eglContext, rSurface, wSurface);
        //restore the viewport
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
    }

    /*
    render the gif frames into an offscreen surface
     */
    private void exportGifFrames(final AnimationExporter animationExporter,
                                 final AnimationExportListener callback,
                                 final int outWidth, final int outHeight,
                                 final ClipSceneRenderer renderer, RectF mvpRect) {
        // A cancel or abort set after exportGif but before this task ran ends here with only the
        // listener told; the exporter's finish is not called.
        if (exportCancelled || exportAborted) {
            notifyExportResult(animationExporter, callback);
            return;
        }
        // Unlike renderBitmapInternal, this clears the effect filter of the screen renderer's
        // TextureRectangles on every device.
        for (GLRenderObject obj : filters) {
            if (obj instanceof TextureRectangle) {
                ((TextureRectangle) obj).setEffectFilterImmediately(null, false);
            }
        }
        // back up the egl context, we'll need them to switch back to screen
        EGL10 egl10 = (EGL10) EGLContext.getEGL();
        EGLContext eglContext = egl10.eglGetCurrentContext();
        EGLDisplay eglDisplay = egl10.eglGetCurrentDisplay();
        EGLSurface wSurface = egl10.eglGetCurrentSurface(EGL10.EGL_DRAW);
        EGLSurface rSurface = egl10.eglGetCurrentSurface(EGL10.EGL_READ);
        // create surface and drawer
        final OffscreenSurface offscreenSurface = new OffscreenSurface(outWidth, outHeight, eglContext, true);
        offscreenSurface.setOutputEnabled(true);
        // Setup runs once per exporter. A later call with an initialized exporter keeps its
        // renderer's list and resumes from getFrameIndex.
        if (!animationExporter.isInitialized()) {
            renderer.initFilter();
            // copy matrices and filters
            for (int i = 0; i < 16; i++) {
                renderer.viewMatrix[i] = viewMatrix[i];
                renderer.focusMatrix[i] = focusMatrix[i];
            }
            renderer.filters.addAll(filters);
            animationExporter.prepare();
            animationExporter.setInitialized(true);
        }
        // The shared clock gets the exporter's frame duration as its step; notifyExportResult
        // clears its offset afterwards.
        PlaybackClock.INSTANCE.setStepMs(animationExporter.getFrameDuration());
        offscreenSurface.attachRenderer(renderer);
        // Scaled to mvpRect as in renderBitmapInternal; the view rect then comes from the
        // exporter.
        applyProjectionScale(renderer, mvpRect);
        renderer.setViewRect(animationExporter.getViewRect());
        int index = animationExporter.getFrameIndex();
        try {
            // Flags and exporter errors are checked before each frame, so a cancel from another
            // thread takes effect after the current frame.
            while (index < animationExporter.getFrameCount() && !exportCancelled && !exportAborted && !animationExporter.hasError()) {
                animationExporter.addFrame(offscreenSurface.readBitmap(), animationExporter.getFrameDuration());
                // Progress is reported before the index advances, so with 10 frames it runs from
                // 0.0 to 0.9 and never reports 1.0 here.
                callback.onProgress((float) index / animationExporter.getFrameCount());
                animationExporter.setFrameIndex(++index);
                Log.error("Process gif done. index:", String.valueOf(index - 1));
            }
        } catch (Throwable e) {
            // a frame that cannot be read or added stops the export like a cancel
            Log.error("Process gif failed:", String.valueOf(e));
            exportCancelled = true;
        }
        // set the effect back to null so that effectfilter can be safely released
        for (GLRenderObject obj : renderer.filters) {
            if (obj instanceof TextureRectangle) {
                ((TextureRectangle) obj).setEffectFilterImmediately(null, false);
            }
        }
        renderer.releaseResources();
        offscreenSurface.release();
        // An abort skips finish; a cancel or an exporter error finishes the export as failed.
        if (!exportAborted) {
            animationExporter.finish(exportCancelled || animationExporter.hasError());
        }
        restoreEglContext(eglDisplay, eglContext, rSurface, wSurface);
        //restore the viewport
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        notifyExportResult(animationExporter, callback);
    }

    /**
     * Follows the GIF flow, but frames are produced with drawFrame and read back only when
     * saveFrame is true. Here finish runs before resources are released.
     */
    private void exportAnimationFrames(final AnimationExporter animationExporter,
                                       final AnimationExportListener callback,
                                       final int outWidth, final int outHeight,
                                       final boolean saveFrame,
                                       final ClipSceneRenderer renderer, RectF mvpRect) {
        if (exportCancelled || exportAborted) {
            notifyExportResult(animationExporter, callback);
            return;
        }
        for (GLRenderObject obj : filters) {
            if (obj instanceof TextureRectangle) {
                ((TextureRectangle) obj).setEffectFilterImmediately(null, false);
            }
        }
        // back up the egl context, we'll need them to switch back to screen
        EGL10 egl10 = (EGL10) EGLContext.getEGL();
        EGLContext eglContext = egl10.eglGetCurrentContext();
        EGLDisplay eglDisplay = egl10.eglGetCurrentDisplay();
        EGLSurface wSurface = egl10.eglGetCurrentSurface(EGL10.EGL_DRAW);
        EGLSurface rSurface = egl10.eglGetCurrentSurface(EGL10.EGL_READ);
        // create surface and drawer
        final OffscreenSurface offscreenSurface = new OffscreenSurface(outWidth, outHeight, eglContext, true);
        // Output is enabled only when frames are saved.
        offscreenSurface.setOutputEnabled(saveFrame);

        if (!animationExporter.isInitialized()) {
            // copy matrices and filters
            for (int i = 0; i < 16; i++) {
                renderer.viewMatrix[i] = viewMatrix[i];
                renderer.focusMatrix[i] = focusMatrix[i];
            }
            renderer.filters.addAll(filters);
            animationExporter.setSaveFrames(saveFrame);
            // With saveFrame the renderer inits its filter; otherwise it is handed the exporter.
            if (saveFrame) {
                renderer.initFilter();
            } else {
                renderer.setExporter(animationExporter);
            }
            animationExporter.prepare();
            animationExporter.setInitialized(true);
        }
        PlaybackClock.INSTANCE.setStepMs(animationExporter.getFrameDuration());
        offscreenSurface.attachRenderer(renderer);
        applyProjectionScale(renderer, mvpRect);
        renderer.setViewRect(animationExporter.getViewRect());
        // Called on every run, including runs that resume at a stored frame index.
        animationExporter.start();
        int index = animationExporter.getFrameIndex();
        try {
            while (index < animationExporter.getFrameCount() && !exportCancelled && !exportAborted && !animationExporter.hasError()) {
                offscreenSurface.drawFrame();
                if (saveFrame)
                    animationExporter.addFrame(offscreenSurface.readFrame(false), animationExporter.getFrameDuration());
                callback.onProgress((float) index / animationExporter.getFrameCount());
                animationExporter.setFrameIndex(++index);
            }
        } catch (Throwable e) {
            // a frame that cannot be drawn, read or added stops the export like a cancel
            Log.error("Process animation failed:", String.valueOf(e));
            exportCancelled = true;
        }
        if (!exportAborted) {
            animationExporter.finish(exportCancelled || animationExporter.hasError());
        }
        // set the effect back to null so that effectfilter can be safely released
        for (GLRenderObject obj : renderer.filters) {
            if (obj instanceof TextureRectangle) {
                ((TextureRectangle) obj).setEffectFilterImmediately(null, false);
            }
        }
        renderer.releaseResources();
        offscreenSurface.release();
        restoreEglContext(eglDisplay, eglContext, rSurface, wSurface);
        //restore the viewport
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        notifyExportResult(animationExporter, callback);
    }

    /**
     * Can be called from any thread: a running loop sees the flag before its next frame, and a
     * task that hasn't run yet exits at entry.
     */
    public void cancelExport(@Nullable final AnimationExporter animationExporter) {
        this.exportCancelled = true;
        if (animationExporter != null)
            animationExporter.cancel();
    }

    /**
     * force to abort export task bypassing normal onComplete, onError actions
     */
    public void abortExport() {
        // Also checked between frames; finish on the exporter is skipped when this is set.
        this.exportAborted = true;
    }

    /**
     * GIF when isGif is true, otherwise animation with saveFrame from
     * AddPhotoPanelBase.shouldSaveFrames(); both use the exporter's own mvpRect.
     */
    public void exportWithCallback(final AnimationExporter animationExporter, final AnimationExportListener exportListener) {
        if (animationExporter.isGif()) {
            exportGif(animationExporter, animationExporter.getMvpRect(), exportListener);
        } else {
            exportAnimation(animationExporter, animationExporter.getMvpRect(), exportListener, AddPhotoPanelBase.shouldSaveFrames());
        }
    }

    /**
     * Reads the sizes, resets both flags and calls prepareGif on the caller's thread; the frames
     * render later on the GL thread.
     */
    public final void exportGif(final AnimationExporter animationExporter, RectF mvpRect, final AnimationExportListener exportListener) {
        final int outWidth = animationExporter.getOutputWidth();
        final int outHeight = animationExporter.getOutputHeight();
        exportCancelled = false;
        exportAborted = false;
        animationExporter.prepareGif();
        final ClipSceneRenderer renderer = animationExporter.getRenderer();
        postTask(() -> {

            exportGifFrames(animationExporter, exportListener, outWidth, outHeight, renderer, mvpRect);
        });
    }

    /**
     * Same as exportGif, minus prepareGif.
     */
    public final void exportAnimation(final AnimationExporter animationExporter, RectF mvpRect, final AnimationExportListener exportListener, final boolean saveFrame) {
        final int outWidth = animationExporter.getOutputWidth();
        final int outHeight = animationExporter.getOutputHeight();
        exportCancelled = false;
        exportAborted = false;
        final ClipSceneRenderer renderer = animationExporter.getRenderer();
        postTask(() -> {
            exportAnimationFrames(animationExporter, exportListener, outWidth, outHeight, saveFrame, renderer, mvpRect);
        });
    }

    /**
     * Precedence is cancel, then abort, then exporter error, then success; exactly one listener
     * call is made, then the clock offset is cleared.
     */
    public final void notifyExportResult(AnimationExporter animationExporter, AnimationExportListener exportListener) {
        if (exportCancelled) {
            exportListener.onCancel();
        } else if (exportAborted) {
            exportListener.onStart();
        } else if (animationExporter.hasError()) {
            exportListener.onError(animationExporter.getError());
        } else {
            exportListener.onComplete();
        }
        PlaybackClock.INSTANCE.clearOffset();
    }

    /**
     * The null checks make repeat calls no-ops. Each float takes 4 bytes, native order matches
     * what GL reads, and position(0) rewinds after put so readers start at the first element.
     */
    public final void initBuffers() {
        if (vertexBuffer == null) {
            float[] vertices = TextureCoordinates.coords;
            vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            vertexBuffer.put(vertices).position(0);
        }

        if (this.textureBuffer == null) {
            float[] textureCords = QuadGeometry.VERTICES;
            textureBuffer = ByteBuffer.allocateDirect(textureCords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            textureBuffer.put(textureCords).position(0);
        }
    }

    /**
     * The old targets are released first, so a resize replaces the GL objects rather than adding
     * to them.
     */
    public void allocateFramebuffers(int width, int height) {
        //release framebuffers
        if (filterFramebuffers != null) {
            for (FrameBuffer fbo : filterFramebuffers)
                fbo.release();
        }
        if (outputFramebuffer != null) {
            outputFramebuffer.release();
        }
        // The two ping-pong targets are created only when useFramebuffer is set; the output
        // framebuffer is created either way.
        if (useFramebuffer)
            filterFramebuffers = FrameBuffer.createArray(2, width, height, true);
        outputFramebuffer = new TextureFramebuffer(width, height);
    }

    /**
     * The parameter order differs from eglMakeCurrent, which takes draw before read; callers pass
     * the saved read surface, then the draw surface.
     */
    public void restoreEglContext(EGLDisplay display, EGLContext context, EGLSurface read, EGLSurface draw) {
        EGL10 egl10 = (EGL10) EGLContext.getEGL();
        egl10.eglMakeCurrent(display, draw, read, context);
    }

    /**
     * Stores the flag and forwards it; it neither allocates nor frees framebuffers.
     */
    public void setUseFramebuffer(boolean use) {
        useFramebuffer = use;
        tordeDexHelper.setUseFramebuffer(use);
    }

    /**
     * Each ordinary object draws into framebuffer 0 from framebuffer 1's texture, and 0 is then
     * copied back into 1. Front, control and focus objects follow in framebuffer 0, which is
     * blitted to the binding found on entry. Requires filterFramebuffers, which exist only when
     * useFramebuffer was true at allocation.
     */
    public final void drawWithFramebuffers() {
        IntBuffer oldBinding = IntBuffer.allocate(1);
        // Saved so the final blit targets the binding on entry, which is not necessarily 0.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, oldBinding);
        PlaybackClock clock = PlaybackClock.INSTANCE;
        // Ticked once per frame, so every object drawn in this frame gets the same timeStamp.
        clock.tick();
        // bindFramebuffer returns the texture, not the framebuffer name, so fbo holds framebuffer
        // 0's texture.
        int fbo = bindFramebuffer(0);
        double currentTime = clock.getElapsedSeconds();
        float[] mvMatrix = new float[16];
        float[] baseTransform = projectionMatrix;
        // mvMatrix is projection times view and is used for list objects; the main filter gets the
        // bare projection for both matrices.
        Matrix.multiplyMM(mvMatrix, 0, baseTransform, 0, viewMatrix, 0);

        // first renderer
        if (mainFilter != null) {
            mainFilter.draw(fbo, baseTransform, baseTransform, previewMode, outputFramebuffer);
        }
        // second group is normal filters
        controlFilters.clear();
        frontFilters.clear();
        if (!skipFilters) {
            // normal filters read the texture of framebuffer 1
            int textureId = filterFramebuffers[1].getTexture();
            for (GLRenderObject obj : filters) {
                if (obj.skipDraw()) {
                    continue;
                }
                // front filters are drawn after the normal filters
                if (obj.isFront()) {
                    frontFilters.add(obj);
                    continue;
                }
                // Ordinary objects: not the main filter, not focus and not control.
                if (mainFilter != obj && !obj.isFocus() && !obj.isControl()) {
                    obj.timeStamp = currentTime;
                    fbo = bindFramebuffer(0);
                    //draw to filterFramebuffers[0]
                    obj.draw(textureId, baseTransform, mvMatrix, previewMode, outputFramebuffer);
                    //copy the result into filterFramebuffers[1]
                    bindFramebuffer(1);
                    // Copies framebuffer 0 into framebuffer 1, so the next object reads the result
                    // so far.
                    imageRenderer.draw(fbo, textureBuffer, vertexBuffer);
                    continue;
                }

                // Focus objects fall through here undrawn and are drawn in the focus pass below.
                if (obj.isControl())
                    controlFilters.add(obj);
            }
            // Front objects, then control objects, draw straight into framebuffer 0 with no copy
            // step, and are given its texture while it is bound.
            fbo = bindFramebuffer(0);
            if (!frontFilters.isEmpty()) {
                for (GLRenderObject gro : frontFilters) {
                    gro.draw(fbo, baseTransform, mvMatrix, previewMode, outputFramebuffer);
                }
            }

            if (!controlFilters.isEmpty()) {
                for (GLRenderObject gro : controlFilters) {
                    gro.draw(fbo, baseTransform, mvMatrix, previewMode, outputFramebuffer);
                }
            }
        }
        float[] focusMatrix = new float[16];
        // Focus objects use projection times focusMatrix instead of the view matrix.
        Matrix.multiplyMM(focusMatrix, 0, baseTransform, 0, this.focusMatrix, 0);

        // Checks only isFocus, so this pass runs even when skipFilters is set and ignores
        // skipDraw.
        for (GLRenderObject obj : filters) {
            if (obj.isFocus()) {
                obj.draw(fbo, baseTransform, focusMatrix, previewMode, outputFramebuffer);
            }
        }

        // Restores the entry binding and the view-sized viewport, then blits framebuffer 0's
        // texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, oldBinding.get(0));
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        imageRenderer.draw(fbo, textureBuffer, vertexBuffer);
        // tordedex screen display
        drawTordeDexFramebuffers();
    }


    /**
     * Draws every list object that isn't skipped, except the main filter, straight to target 0 in
     * list order. It makes no front, control or focus distinction, doesn't use focusMatrix, and
     * ignores skipFilters.
     */
    public final void drawDirect() {
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        float[] mvMatrix = new float[16];
        float[] baseTransform = projectionMatrix;
        Matrix.multiplyMM(mvMatrix, 0, baseTransform, 0, viewMatrix, 0);

        // first renderer
        if (mainFilter != null) {
            mainFilter.draw(0, baseTransform, baseTransform, previewMode, outputFramebuffer);
        }
        for (GLRenderObject obj : filters) {
            if (obj.skipDraw()) {
                continue;
            }

            if (mainFilter != obj) {
                obj.draw(0, baseTransform, mvMatrix, previewMode, outputFramebuffer);
            }
        }
        drawTordeDexDirect();
    }

    /**
     * Order per frame: clear, drain posted tasks, draw, drain post-draw tasks. Offscreen tasks
     * therefore run between the clear and the screen draw, and restore the screen context and
     * viewport themselves.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        //run preDraw tasks
        Runnable task;
        while ((task = preDrawTasks.poll()) != null) {
            task.run();
        }

        //draw
        if (useFramebuffer) {
            drawWithFramebuffers();
        } else {
            drawDirect();
        }

        //run postDraw
        while ((task = postDrawTasks.poll()) != null) {
            task.run();
        }
    }

    /**
     * A call with an unchanged size only makes sure the framebuffers and EffectFilter exist, for
     * example after releaseResources nulled the framebuffers. viewWidth starts at 0, so the first
     * real size takes the full path.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (viewWidth == width && viewHeight == height) {
            if (filterFramebuffers == null)
                allocateFramebuffers(viewWidth, viewHeight);
            if (!imageRenderer.isInitialized()) {
                imageRenderer.init();
            }
            return;
        }
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
        tordeDexHelper.setSurfaceWidth(viewWidth);
        // Example: 1080×1920 is portrait, so the ratio is about 1.778, viewRect spans x −1..1 and
        // y −1.778..1.778, and the projection's y scale is about 0.5625. Landscape swaps the axes.
        if (width > height) {
            float ratio = (float) width / height;
            viewRect.left = -ratio;
            viewRect.right = ratio;
            viewRect.top = 1f;
            viewRect.bottom = -1f;
        } else {
            float ratio = (float) height / width;
            viewRect.left = -1.0f;
            viewRect.right = 1f;
            viewRect.top = ratio;
            viewRect.bottom = -ratio;
        }
        // Only right and top are used, so viewRect.top maps to clip y 1.
        Matrix.setIdentityM(projectionMatrix, 0);
        Matrix.scaleM(projectionMatrix, 0, 1.0f / viewRect.right, 1.0f / viewRect.top, 1.0f);
        allocateFramebuffers(viewWidth, viewHeight);
        if (!imageRenderer.isInitialized()) {
            imageRenderer.init();
        }
        imageRenderer.onOutputSizeChanged(viewWidth, viewHeight);
    }

    /**
     * Doesn't request a render; the task waits for the next onDrawFrame, however that frame is
     * triggered.
     */
    public void postTask(Runnable runnable) {
        preDrawTasks.add(runnable);
    }

    /**
     * A recreated surface resets both matrices to identity, dropping earlier setViewMatrix and
     * setFocusMatrix values; framebuffers come from onSurfaceChanged.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        GLES20.glClearColor(0, 0, 0, 0);
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(focusMatrix, 0);
    }

    // binds the filter framebuffer and returns its texture
    public int bindFramebuffer(int index) {
        // Also sets the viewport to that framebuffer's size, so callers reset it before drawing to
        // the screen.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, filterFramebuffers[index].getFramebuffer());
        GLES20.glViewport(0, 0, filterFramebuffers[index].getWidth(), filterFramebuffers[index].getHeight());
        return filterFramebuffers[index].getTexture();
    }

    /**
     * Nulls the framebuffer references so that onSurfaceChanged reallocates them even for an
     * unchanged size; list objects are not released here.
     */
    public void releaseResources() {
        if (filterFramebuffers != null) {
            for (FrameBuffer fbo : filterFramebuffers)
                fbo.release();
            filterFramebuffers = null;
        }
        if (outputFramebuffer != null) {
            outputFramebuffer.release();
            outputFramebuffer = null;
        }
        if (imageRenderer != null) {
            imageRenderer.destroy();
        }
        tordeDexHelper.release();
    }

    // private implementations
    private void setTordeDexFlip(boolean enabled) {
        tordeDexHelper.setEnabled(enabled);
    }

    private void setTordeDexCrop(int left, int top, int width, int height) {
        tordeDexHelper.setCropRect(left, top, width, height);
    }

    private void setTordeDexSize(int size, int pixelScale) {
        tordeDexHelper.setSize(size, pixelScale);
    }

    /**
     * Listener given to objects added through addFilter; does nothing when no view is set.
     */
    private void requestRenderFromTask() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    /**
     * Same as requestRenderFromTask; used as the listener for inserted objects.
     */
    private void requestRenderFromTordeDex() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    // set the offset of main filter (for tordedex)
    private void setTordeDexOffset(float scale, PointF offset) {
        tordeDexHelper.setOffset(scale, offset);
    }

    private void setMainFilterInternal(GLRenderObject obj) {
        mainFilter = obj;
    }

    /**
     * With setViewRect false the object gets neither init nor a listener.
     */
    private void addFilterInternal(GLRenderObject obj, boolean setViewRect) {
        filters.add(obj);
        if (setViewRect) {
            obj.init(viewRect);
            obj.setRendererChangeListener(this::requestRenderFromTask);
        }
    }

    private void insertFilterInternal(int index, GLRenderObject obj, boolean setViewRect) {
        filters.add(index, obj);
        if (setViewRect) {
            obj.init(viewRect);
            obj.setRendererChangeListener(this::requestRenderFromTordeDex);
        }
    }

    /**
     * Release runs before removal, so an object missing from the list is still released; remove
     * takes the first equal entry.
     */
    private void removeFilterInternal(boolean release, GLRenderObject obj) {
        if (release) {
            obj.release();
        }
        filters.remove(obj);
    }

    private void moveFilterToTop(GLRenderObject obj) {
        filters.remove(obj);
        filters.add(obj);
    }

    /**
     * from + to is the insert index after removal; see reorderFilter for how to is derived.
     */
    private void moveFilterInternal(GLRenderObject obj, int from, int to) {
        filters.remove(obj);
        filters.add(from + to, obj);
    }

    /**
     * scaleM and translateM post-multiply, so the offset applies in unscaled units: scale 2 with
     * offset (0.5, 0) maps x 0 to 1.
     */
    private void setViewMatrixInternal(float scale, PointF offset) {
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.scaleM(viewMatrix, 0, scale, scale, scale);
        Matrix.translateM(viewMatrix, 0, offset.x, offset.y, 0f);
    }

    /**
     * Same composition as setViewMatrixInternal, written to focusMatrix.
     */
    private void setFocusMatrixInternal(float scale, PointF offset) {
        Matrix.setIdentityM(focusMatrix, 0);
        Matrix.scaleM(focusMatrix, 0, scale, scale, scale);
        Matrix.translateM(focusMatrix, 0, offset.x, offset.y, 0f);
    }

    /**
     * Uses only mvpRect.right and top. Example: right 2 and top 3 give scales 0.5 and about 0.333,
     * so a rect spanning −2..2 by −3..3 fills clip space.
     */
    public static void applyProjectionScale(PhotoEditGlRenderer renderer, RectF mvpRect) {
        Matrix.setIdentityM(renderer.projectionMatrix, 0);
        Matrix.scaleM(renderer.projectionMatrix, 0, 1.0f / mvpRect.right, 1.0f / mvpRect.top, 1.0f);
    }

    /**
     * Repeats the ping-pong pass with the helper's framebuffers, matrices and output framebuffer,
     * then blits to the entry binding with the helper's viewport. Unlike drawWithFramebuffers,
     * front objects draw in list order with the rest, control and focus objects are not drawn, and
     * framebuffer 1 is cleared first.
     */
    public final void drawTordeDexFramebuffers() {
        if (!tordeDexHelper.isEnabled()) {
            return;
        }
        IntBuffer oldBinding = IntBuffer.allocate(1);
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, oldBinding);
        float[] baseMatrix = tordeDexHelper.getProjectionMatrix();
        int fbo = tordeDexHelper.bindFramebuffer(0);
        float[] mvpMatrix = new float[16];
        Matrix.multiplyMM(mvpMatrix, 0, baseMatrix, 0, tordeDexHelper.getViewMatrix(), 0);

        if (mainFilter != null) {
            mainFilter.draw(fbo, baseMatrix, baseMatrix, previewMode, tordeDexHelper.getOutputFramebuffer());
        }

        if (!skipFilters) {
            int texture = tordeDexHelper.bindFramebuffer(1);
            // A transparent clear makes the accumulating target start empty.
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            //draw filters
            for (GLRenderObject obj : filters) {
                if (obj.skipDraw()) {
                    continue;
                }

                //do not draw focused filter here
                if (mainFilter != obj && !obj.isFocus() && !obj.isControl()) {
                    fbo = tordeDexHelper.bindFramebuffer(0);
                    obj.draw(texture, baseMatrix, mvpMatrix, previewMode, tordeDexHelper.getOutputFramebuffer());
                    tordeDexHelper.bindFramebuffer(1);
                    imageRenderer.draw(fbo, textureBuffer, vertexBuffer);
                }
            }
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, oldBinding.get(0));
        // The helper picks the viewport from the view size.
        tordeDexHelper.applyViewport(viewWidth, viewHeight);
        // fbo holds the helper's framebuffer 0 texture from the last bindFramebuffer(0).
        imageRenderer.draw(fbo, textureBuffer, vertexBuffer);
    }

    /**
     * Direct counterpart of the helper pass: every list object that isn't skipped, except the main
     * filter, draws to target 0 with the helper's matrices and output framebuffer.
     */
    public final void drawTordeDexDirect() {
        if (!tordeDexHelper.isEnabled()) {
            return;
        }
        tordeDexHelper.applyViewport(viewWidth, viewHeight);
        float[] baseMatrix = tordeDexHelper.getProjectionMatrix();
        int fbo = 0;
        float[] mvMatrix = new float[16];
        Matrix.multiplyMM(mvMatrix, 0, baseMatrix, 0, tordeDexHelper.getViewMatrix(), 0);
        // first renderer
        if (mainFilter != null) {
            mainFilter.draw(fbo, baseMatrix, baseMatrix, previewMode, tordeDexHelper.getOutputFramebuffer());
        }
        for (GLRenderObject obj : filters) {
            if (obj.skipDraw()) {
                continue;
            }
            if (mainFilter != obj) {
                obj.draw(fbo, baseMatrix, mvMatrix, previewMode, tordeDexHelper.getOutputFramebuffer());
            }
        }
    }

    public interface RenderCallback {
        void onRender();
    }
}
