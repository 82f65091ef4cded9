/*
 * Observer contract for image state: listeners register and unregister here and receive
 * ImageStateChangedEvent callbacks.
 */
package app.imagecache;

import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;

import app.util.ListenerRegistry;

public interface ImageStateObservable {
    void addListener(ImageStateListener listener);

    void removeListener(ImageStateListener listener);

    /**
     * 需要接收ImageStateChangedEvent的class實現interface的接口
     */
    interface ImageStateListener extends ListenerRegistry.Listener {
        void onImageStateChanged(ImageStateChangedEvent event);
    }
}
