/*
 * Base fragment for import pages; each subclass must supply a display title.
 */
package album;

import androidx.fragment.app.Fragment;

public abstract class BaseImportFragment extends Fragment {

    public abstract String getTitle();
}
