package com.torletro.youcammakeup.kernelctrl.panzoomviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.torletro.clgpuimage.EffectFilter;
import com.torletro.youcammakeup.jniproxy.CImageBuffer;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import face.FaceData;

/**
 * The photo editor's image view: shows one of the edited photo's buffers (ImageLoader.BufferName)
 * through an EditRoomGPUImageRenderer, keeps the pan/zoom view state and the face list of the
 * photo, and maps view points to image points. Buffers come from ViewEngine for the status
 * manager's current image.
 */
public class GLImageView extends GLRenderView {

    /** How the image is fitted to the view. */
    public enum FitOption {
        /** the whole image inside the view */
        TOUCH_FROM_INSIDE,
        /** the view filled, the image cropped */
        TOUCH_FROM_OUTSIDE
    }

    public static class Options {
        public FitOption fitOption = FitOption.TOUCH_FROM_INSIDE;
    }

    /** What a view change was, as told to StatusManager's view listeners. */
    public enum ViewChangeType {
        SCALE, TRANSLATE, RESET
    }

    public interface ViewChangeCallback {
        void onViewChanged(ViewChangeType type, int actionWithType);
    }

    public interface ImageReadyListener {
        void onImageReady(ImageLoader.BufferName bufferName);
    }

    /** Scale and offset of the image in the view (offset in image pixels). */
    public static class ViewState {
        public float scale = 1f;
        public float offsetX;
        public float offsetY;
        public int imageWidth;
        public int imageHeight;

        public ViewState() {
        }

        public ViewState(ViewState other) {
            scale = other.scale;
            offsetX = other.offsetX;
            offsetY = other.offsetY;
            imageWidth = other.imageWidth;
            imageHeight = other.imageHeight;
        }
    }

    /** The touch in progress, handed to touch listeners. */
    public static class TouchState {
        public int pointerCount;
        public float lastX;
        public float lastY;
        public boolean scaling;
    }

    /** A feature point drawn over the image, in image pixels. */
    public static class FeaturePointData {
        private final PointF point;
        public boolean visible = true;

        public FeaturePointData(PointF point) {
            this.point = point;
        }

        public PointF getPoint() {
            return point;
        }
    }

    public static class GestureConfig {
        public boolean enabled = true;
    }

    /** What the view knows of its photo: the faces and the chosen one, and whether gestures work. */
    public static class ViewInfo {
        public final GestureConfig gestureConfig = new GestureConfig();
        private List<FaceData> faces = Collections.emptyList();
        private int faceIndex = -1;

        public void setFaces(@Nullable List<FaceData> faces, int faceIndex) {
            this.faces = faces == null ? Collections.emptyList() : new ArrayList<>(faces);
            this.faceIndex = faceIndex;
        }

        public List<FaceData> getFaces() {
            return faces;
        }

        public int getFaceIndex() {
            return faceIndex;
        }
    }

    private final ViewInfo info = new ViewInfo();
    private final SettableFuture<Boolean> initFuture = SettableFuture.create();
    private final ViewState viewState = new ViewState();
    private Options options = new Options();
    private EditRoomGPUImageRenderer renderer;
    private ImageLoader.BufferName bufferName = ImageLoader.BufferName.curView;
    private Bitmap maskOverlay;
    private boolean maskVisible;

    public GLImageView(Context context) {
        this(context, null);
    }

    public GLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            renderer = new EditRoomGPUImageRenderer(new EffectFilter());
            setRenderView(renderer);
            initFuture.set(true);
        }
    }

    public void setOptions(Options options) {
        this.options = options == null ? new Options() : options;
    }

    public Options getOptions() {
        return options;
    }

    public ViewInfo getInfo() {
        return info;
    }

    @Nullable
    public EditRoomGPUImageRenderer getRenderer() {
        return renderer;
    }

    /** Done with true once the renderer is set up. */
    public ListenableFuture<Boolean> getInitFuture() {
        return initFuture;
    }

    public ImageLoader.BufferName getBufferName() {
        return bufferName;
    }

    public ViewState getViewState() {
        return new ViewState(viewState);
    }

    /** Back to the fitted image: scale 1, no offset. */
    public void resetTransform() {
        viewState.scale = 1f;
        viewState.offsetX = 0f;
        viewState.offsetY = 0f;
        if (renderer != null) {
            renderer.setViewState(viewState);
        }
        StatusManager.getDefault().dispatchViewChange(ViewChangeType.RESET, 0);
        requestRender();
    }

    public void loadBuffer(ImageLoader.BufferName name, ImageLoader.LoadOptions options) {
        if (options != null && options.resetView) {
            resetTransform();
        }
        showBuffer(name);
    }

    public void loadBuffer(ImageLoader.BufferName name, ImageLoader.LoadCallback callback) {
        if (showBuffer(name)) {
            callback.onLoaded(name);
        } else {
            callback.onFailed(name, new IllegalStateException("no buffer for " + name));
        }
    }

    /** Loads the buffer again from ViewEngine (options.taskOptions.forceUpdate makes it anew). */
    public void reloadBuffer(ImageLoader.BufferName name, ImageLoader.LoadOptions options) {
        loadBuffer(name, options);
    }

    /**
     * Shows the named buffer of the current image: the current view image for curView, the cached
     * one for cachedImage. Returns whether there was one.
     */
    public boolean showBuffer(ImageLoader.BufferName name) {
        long imageId = StatusManager.getDefault().getImageId();
        ImageBufferWrapper buffer = name == ImageLoader.BufferName.cachedImage
                ? ViewEngine.getInstance().getCachedBuffer(imageId)
                : ViewEngine.getInstance().getBuffer(imageId);
        if (buffer == null) {
            return false;
        }
        bufferName = name;
        showBuffer(buffer);
        StatusManager.getDefault().dispatchBufferName(name);
        StatusManager.getDefault().dispatchBuffer(name, imageId);
        return true;
    }

    /** Shows this image (a preview result) without changing the named buffer. */
    public void showBuffer(@Nullable ImageBufferWrapper buffer) {
        if (buffer == null || renderer == null) {
            return;
        }
        CImageBuffer image = buffer.getImageBuffer();
        viewState.imageWidth = (int) buffer.getWidth();
        viewState.imageHeight = (int) buffer.getHeight();
        renderer.setImageBuffer(image.getByteBuffer(), viewState.imageWidth, viewState.imageHeight);
        requestRender();
    }

    /**
     * The image pixel under a view point, for the fitted image moved by the view state; with
     * clamp the point is kept inside the image.
     */
    public PointF mapToImage(float x, float y, boolean clamp) {
        int w = Math.max(1, getWidth());
        int h = Math.max(1, getHeight());
        int iw = Math.max(1, viewState.imageWidth);
        int ih = Math.max(1, viewState.imageHeight);
        float fit = options.fitOption == FitOption.TOUCH_FROM_OUTSIDE
                ? Math.max((float) w / iw, (float) h / ih)
                : Math.min((float) w / iw, (float) h / ih);
        float scale = fit * viewState.scale;
        float ix = (x - w / 2f) / scale + iw / 2f - viewState.offsetX;
        float iy = (y - h / 2f) / scale + ih / 2f - viewState.offsetY;
        if (clamp) {
            ix = Math.max(0, Math.min(iw - 1, ix));
            iy = Math.max(0, Math.min(ih - 1, iy));
        }
        return new PointF(ix, iy);
    }

    /** Shows (or, with show false, drops) a mask drawn over the image; the lock guards the bitmap. */
    public void setMaskOverlay(boolean show, @Nullable Bitmap mask, Object lock) {
        synchronized (lock) {
            maskVisible = show && mask != null;
            maskOverlay = maskVisible ? mask : null;
        }
        requestRender();
    }

    public boolean isMaskVisible() {
        return maskVisible;
    }

    /** Makes ready to draw a mask: the overlay shows from the next frame. */
    public void prepareMask() {
        maskVisible = maskOverlay != null;
    }

    /** The mask changed: draw it again. */
    public void invalidateMask() {
        requestRender();
    }

    /** A brush touched this image point: draw again. */
    public void refreshAt(int x, int y) {
        requestRender();
    }
}
