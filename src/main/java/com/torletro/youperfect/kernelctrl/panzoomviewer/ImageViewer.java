package com.torletro.youperfect.kernelctrl.panzoomviewer;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.torletro.clgpuimage.EffectFilter;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.EditRoomGPUImageRenderer;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLRenderView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;

import app.base.Viewer;

/**
 * The viewer of the single-photo tools (removal): it shows one buffer of one image, fitted into
 * the view, and knows the image size and the fit ratio the tools map strokes with.
 */
public class ImageViewer extends GLRenderView implements Viewer {

    /** How the photo is fitted (the tools use the whole view). */
    public static class DisplayOptions {
        public boolean fitInside = true;
    }

    /** Scale from photo pixels to view pixels. */
    public static class Ratio {
        public float value = 1f;
    }

    /** The photo shown: its id, its size and the fit ratio. */
    public static class ImageInfo {
        public long id = -1;
        public int width;
        public int height;
        public final Ratio ratio = new Ratio();
    }

    /** Told once the first image has been shown after initialize. */
    public interface LoadImageCompleteListener {
        void onLoadImageComplete();
    }

    public final ImageInfo imageInfo = new ImageInfo();
    protected DisplayOptions displayOptions = new DisplayOptions();
    @Nullable
    protected EditRoomGPUImageRenderer renderer;
    protected ImageLoader.BufferName bufferName = ImageLoader.BufferName.curView;
    private boolean initSessionDone;
    @Nullable
    private LoadImageCompleteListener loadImageCompleteListener;
    private final ViewState viewState = new ViewState();

    public ImageViewer(Context context) {
        this(context, null);
    }

    public ImageViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            renderer = new EditRoomGPUImageRenderer(new EffectFilter());
            setRenderView(renderer);
        }
    }

    /** Sets the image to show; the first buffer is loaded at once. */
    public void initialize(long imageId, @Nullable DisplayOptions options, @Nullable LoadImageCompleteListener listener) {
        if (options != null) {
            displayOptions = options;
        }
        if (listener != null) {
            loadImageCompleteListener = listener;
        }
        setImageId(imageId);
        showBuffer(ImageLoader.BufferName.curView);
    }

    public boolean getInitSessionDone() {
        return initSessionDone;
    }

    public void setLoadImageCompleteListener(@Nullable LoadImageCompleteListener listener) {
        loadImageCompleteListener = listener;
    }

    public void setImageId(long imageId) {
        imageInfo.id = imageId;
    }

    /** A new image under the same viewer: the old size no longer holds. */
    public void resetImageId(long imageId) {
        setImageId(imageId);
        imageInfo.width = 0;
        imageInfo.height = 0;
    }

    /** Shows the named buffer of the viewer's image; false when ViewEngine has none. */
    public boolean showBuffer(ImageLoader.BufferName name) {
        ImageBufferWrapper buffer = name == ImageLoader.BufferName.cachedImage
                ? ViewEngine.getInstance().getCachedBuffer(imageInfo.id)
                : ViewEngine.getInstance().getBuffer(imageInfo.id);
        if (buffer == null || renderer == null) {
            return false;
        }
        bufferName = name;
        imageInfo.width = (int) buffer.getWidth();
        imageInfo.height = (int) buffer.getHeight();
        updateRatio();
        renderer.setImageBuffer(buffer.getImageBuffer().getByteBuffer(), imageInfo.width, imageInfo.height);
        requestRender();
        StatusManager.getDefault().dispatchBuffer(name, imageInfo.id);
        if (!initSessionDone) {
            initSessionDone = true;
            if (loadImageCompleteListener != null) {
                loadImageCompleteListener.onLoadImageComplete();
            }
        }
        return true;
    }

    /** Loads the buffer and tells the callback how it went. */
    public void loadBuffer(ImageLoader.BufferName name, ImageLoader.LoadCallback callback) {
        if (showBuffer(name)) {
            callback.onLoaded(name);
        } else {
            callback.onFailed(name, new IllegalStateException("no buffer for image " + imageInfo.id));
        }
    }

    /** Draws the current buffer again. */
    public void redraw() {
        requestRender();
    }

    /** Loads the current buffer again (after the image changed). */
    public void refresh() {
        showBuffer(bufferName);
    }

    @Override
    public ViewState getViewState() {
        viewState.imageWidth = imageInfo.width;
        viewState.imageHeight = imageInfo.height;
        viewState.scale = imageInfo.ratio.value;
        return new ViewState(viewState.imageWidth, viewState.imageHeight, viewState.scale, viewState.offsetX, viewState.offsetY);
    }

    public void release() {
        loadImageCompleteListener = null;
        if (renderer != null) {
            queueEvent(renderer::deleteTexture);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateRatio();
    }

    private void updateRatio() {
        if (imageInfo.width <= 0 || imageInfo.height <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        float sx = (float) getWidth() / imageInfo.width;
        float sy = (float) getHeight() / imageInfo.height;
        imageInfo.ratio.value = displayOptions.fitInside ? Math.min(sx, sy) : Math.max(sx, sy);
    }
}
