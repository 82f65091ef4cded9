/*
 * Keeps a registry of image state listeners, keyed by the ImageStateListener class, and fans each
 * change event out to them.
 */
package app.imagecache;

import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;

import app.util.ListenerRegistry;

public abstract class ImageStateNotifier implements ImageStateObservable {
    public final ListenerRegistry listeners = new ListenerRegistry();

    @Override
    public void addListener(final ImageStateListener listener) {
        listeners.register(ImageStateListener.class, listener);
    }

    @Override
    public void removeListener(final ImageStateListener listener) {
        listeners.unregister(ImageStateListener.class, listener);
    }

    /**
     * register and unregister route through addListener and removeListener, so a subclass that
     * overrides those methods changes both entry points.
     */
    public void register(final ImageStateListener listener) {
        addListener(listener);
    }

    public void unregister(final ImageStateListener listener) {
        removeListener(listener);
    }

    public final void clearListeners() {
        listeners.clear();
    }

    /**
     * The anonymous callback captures event and is invoked for each listener the registry
     * dispatches to.
     */
    public void notifyImageStateChanged(final ImageStateChangedEvent event) {
        listeners.dispatch(ImageStateListener.class, new ListenerRegistry.Callback<ImageStateListener>() {
            @Override
            public void invoke(final ImageStateListener listener) {
                listener.onImageStateChanged(event);
            }
        });
    }
}
