/*
 * Abstract fragment base that makes subclasses implement a state reset and a data refresh.
 */
package app.bridatix;

import androidx.fragment.app.Fragment;

public abstract class BaseCustomerFragment extends Fragment {
    public abstract void resetState();
    public abstract void refreshData();
}
