/*
 * Lets another thread cancel a bitmap decode: the decoding side registers its
 * BitmapFactory.Options, and cancel() sets the flag once and calls requestCancelDecode on the
 * registered options. After cancel, setOptions stores nothing.
 */
package app.imagecodec;

import android.graphics.BitmapFactory;

public final class CancellableDecodeOptions
{
    public BitmapFactory.Options options;
    public boolean cancelled;
    
    public void cancel() {
        synchronized (this) {
            if (this.cancelled) {
                return;
            }
            this.cancelled = true;
            if (this.options == null) {
                return;
            }
        }
        // Once cancelled is true, setOptions no longer writes, so the options seen as non-null
        // above are still non-null here. The cancel request itself runs outside the lock.
        final BitmapFactory.Options options;
        synchronized (this) {
            options = this.options;
            this.options = null;
        }
        options.requestCancelDecode();
    }
    
    public synchronized void setOptions(final BitmapFactory.Options options) {
        if (!this.cancelled) {
            this.options = options;
        }
    }
    
    public synchronized boolean isCancelled() {
        return this.cancelled;
    }
}
