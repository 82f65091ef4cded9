package com.torletro.beautycircle.controller.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.ids.ViewIds;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/** The community pages' network error dialog. */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    /** A request fails while the page is not on any screen yet; a later failure, once it is, still shows the dialog. */
    @Test
    public void anErrorWithNoScreenDoesNotSilenceTheNextOne() {
        BaseFragment page = new BaseFragment();
        page.showNetworkErrorDialog(false);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        page.showNetworkErrorDialog(false);

        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotNull(shown);
        assertEquals(activity.getString(R.string.bc_error_network_off),
                ((TextView) shown.findViewById(ViewIds.alertDialog_text)).getText().toString());
    }
}
