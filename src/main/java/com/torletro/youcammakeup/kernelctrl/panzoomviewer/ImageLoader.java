package com.torletro.youcammakeup.kernelctrl.panzoomviewer;

import com.google.common.util.concurrent.SettableFuture;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierSetting;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;

/**
 * Loads the image buffers the pan-zoom view shows, by name, through ViewEngine.
 */
public final class ImageLoader {

    /** The buffers of the edited photo the view can show. */
    public enum BufferName {
        /** the current edit state at view size */
        curView,
        /** a cached image shown while the current one is prepared (compare, preview) */
        cachedImage
    }

    /** How a buffer is loaded. */
    public static class LoadOptions {
        /** load now instead of on the next layout */
        public boolean immediate;
        /** fit the image to the view again after loading */
        public boolean resetView;
        /** ViewEngine task options, such as forcing the buffer to be made again */
        public ViewEngine.TaskOptions taskOptions;
    }

    /** One image handed to the renderer, with the futures that report it. */
    public static class LoadRequest {
        /** the effect and background settings drawn over the image */
        public BeautifierSetting setting;
        /** flags for the face filter */
        public int flag;
        /** set with the filtered image when a snapshot is asked for */
        public SettableFuture<ImageBufferWrapper> resultFuture;
        /** set once the image has been drawn */
        public SettableFuture<Void> imageFuture;
    }

    /** Told when a requested buffer is shown or fails. */
    public interface LoadCallback {
        void onLoaded(BufferName name);

        void onFailed(BufferName name, Throwable t);
    }

    /** A LoadCallback that does nothing. */
    public static class SimpleCallback implements LoadCallback {
        @Override
        public void onLoaded(BufferName name) {
        }

        @Override
        public void onFailed(BufferName name, Throwable t) {
        }
    }

    private ImageLoader() {
    }
}
