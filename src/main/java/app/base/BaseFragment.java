package app.base;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.Disposable;

/**
 * A page of the photo editor: it shows the photo in one or more viewers, and the bottom panel
 * that drives it is set on it.
 */
public class BaseFragment extends Fragment {

    @Nullable
    private Fragment panel;

    /** A child fragment of the page (a tool's overlay) was added or replaced. */
    public void onChildFragmentUpdated(Fragment childFragment) {
    }

    /** The page's viewers, or null while it has none. */
    @Nullable
    public Collection<WeakReference<Viewer>> getViewers() {
        return null;
    }

    public void setPanel(@Nullable Fragment panel) {
        this.panel = panel;
        onPanelFragmentAttached(panel);
    }

    /** The bottom panel that drives the page was set. */
    public void onPanelFragmentAttached(@Nullable Fragment panel) {
    }

    private final Map<String, Disposable> disposables = new HashMap<>();

    /** Keeps a running task of the page under a key; the page's end disposes of what is left. */
    public void addDisposable(Disposable disposable, String key) {
        Disposable old = disposables.put(key, disposable);
        if (old != null) {
            old.dispose();
        }
    }

    /** The task of the key ended: forgets it. */
    public void removeDisposable(String key) {
        disposables.remove(key);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (Disposable disposable : disposables.values()) {
            disposable.dispose();
        }
        disposables.clear();
    }

    @Nullable
    public Fragment getPanel() {
        return panel;
    }
}
