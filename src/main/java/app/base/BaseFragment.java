package app.base;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.Collection;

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
    }

    @Nullable
    public Fragment getPanel() {
        return panel;
    }
}
