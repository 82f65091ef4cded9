/*
 * Builds the country picker's adapter from the available locales and preselects the country code
 * passed in the fragment arguments.
 */
package app.beauty2;

import com.torletro.beautycircle.controller.adapter.CountryListAdapter;
import com.torletro.beautycircle.controller.fragment.CountryPickerFragment;
import com.google.common.util.concurrent.Uninterruptibles;
import com.pf.common.utility.Log;

import java.util.concurrent.ExecutionException;

import app.content.LocaleHelper;

public class CountryDialogFragment extends CountryPickerFragment {

    @Override
    public void createAdapter() {
        // Without arguments no adapter is created; if the locale future fails, the warning is
        // logged and countryAdapter keeps its previous value.
        if (getArguments() != null) {
            String selectCode = getArguments().getString("BUNDLE_KEY_PRE_ACTIVATED_COUNTRY_CODE");
            try {
                // Blocks the calling thread until the locales are ready and keeps waiting through
                // interrupts.
                countryAdapter = new CountryListAdapter(getActivity(),
                        Uninterruptibles.getUninterruptibly(LocaleHelper.getAvailableLocales()),
                        selectCode);
            } catch (ExecutionException ex) {
                Log.warnThrowable("CountryDialogFragment", "", ex);
            }
        }
    }
}
