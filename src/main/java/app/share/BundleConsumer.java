/*
 * Callback interface that receives one Bundle through accept.
 */
package app.share;

import android.os.Bundle;

public interface BundleConsumer {
    void accept(final Bundle input);
}
