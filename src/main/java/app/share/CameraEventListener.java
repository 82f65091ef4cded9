/*
 * Callback interface for camera UI events: readiness, flash state, zoom level with animate and
 * boost flags, facing toggles, a selected file Uri, cancel, view attachment and enabled changes.
 */
package app.share;

import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;

public interface CameraEventListener {
    void onReady();

    void onFlashChanged(final boolean on);

    void onZoomChanged(final boolean animate, final float level, final boolean boost);

    void onToggled(final boolean toFront);

    void onFileSelected(@NonNull final Uri uri);

    void onCancel();

    void onViewAttached(final View view, boolean attached);

    void onEnabledChanged(final boolean enabled);
}
