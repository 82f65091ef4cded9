/*
 * Country picker used in consultation mode: it supplies a CountryDialogFragment as the picker
 * fragment, and when the picker is dismissed it first runs the inherited dismiss steps and then
 * starts consultation mode in the background with an empty string and 0L.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import app.beauty2.CountryDialogFragment;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import com.torletro.beautycircle.controller.fragment.CountryPickerFragment;

public class ConsultationCountryActivity extends CountryPickerActivity {
    @Override
    public CountryPickerFragment createCountryFragment() {
        return new CountryDialogFragment();
    }

    @Override
    public void dismissPicker() {
        super.dismissPicker();
        ConsultationModeUnit.enterConsultationModeInBackground(this, "", 0L);
    }
}
