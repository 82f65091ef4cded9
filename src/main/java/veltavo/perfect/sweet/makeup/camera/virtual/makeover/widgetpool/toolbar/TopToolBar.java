package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.google.common.util.concurrent.ListenableFuture;

import apply.ApplyProvider;
import app.beautifier.BeautifierTaskProvider;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * The editor's top toolbar (back, undo, redo, compare, save): the open panel tells it whether
 * comparing is possible and what confirming applies. Its visibility and the looks mode it shows
 * are shared by every screen of the editor.
 */
public final class TopToolBar {
    private static final BehaviorSubject<Boolean> visibility = BehaviorSubject.createDefault(Boolean.TRUE);
    private static volatile boolean userMadeLookMode;
    private boolean busy;

    @Nullable private final View compareButton;
    @Nullable private ApplyProvider applyProvider;
    @Nullable private BeautifierTaskProvider taskProvider;

    public TopToolBar(@NonNull View root) {
        compareButton = root.findViewById(R.id.EditViewCompareBtn);
    }

    /** The toolbar's visibility, now and on every change. */
    public static Observable<Boolean> visibilityChanges() {
        return visibility.distinctUntilChanged();
    }

    public static void setVisible(boolean visible) {
        visibility.onNext(visible);
    }

    /** The looks list shows the user's own looks (not the store's). */
    public static boolean isUserMadeLookMode() {
        return userMadeLookMode;
    }

    public static void setUserMadeLookMode(boolean userMade) {
        userMadeLookMode = userMade;
    }

    public void setCompareEnabled(Boolean enabled) {
        if (compareButton != null) {
            compareButton.setEnabled(Boolean.TRUE.equals(enabled));
        }
    }

    /** While a tool bar task runs, comparing is off; it comes back when the task has finished. */
    public void setBusy(boolean busy) {
        this.busy = busy;
        if (compareButton != null) {
            compareButton.setEnabled(!busy);
        }
    }

    /** A tool bar task runs: no other panel may open meanwhile. */
    public boolean isLocked() {
        return busy;
    }

    public void setApplyProvider(@Nullable ApplyProvider provider) {
        applyProvider = provider;
    }

    public void setBeautifierTaskProvider(@Nullable BeautifierTaskProvider provider) {
        taskProvider = provider;
    }

    /**
     * Runs what the open panel applies on confirm: its apply provider, else its task provider;
     * null when the panel gave neither.
     */
    @Nullable
    public ListenableFuture<BeautifierTaskInfo> apply() {
        if (applyProvider != null) {
            return applyProvider.apply();
        }
        return taskProvider == null ? null : taskProvider.getTaskFuture();
    }
}
