package com.torletro.beautycircle.controller.fragment;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.torletro.beautycircle.CommunityServer;
import com.torletro.beautycircle.utility.FeatureUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The brands' training page (live posts of the init's brand banners). */
@RunWith(RobolectricTestRunner.class)
public class EyelashConfigTest {

    /** She leaves the page before its brand list has come: no list is set up for the page that is gone. */
    @Test
    public void leavingBeforeTheBrandsComeSetsUpNoList() throws Exception {
        CommunityServer.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EyelashConfig page = new EyelashConfig();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();

        CommunityServer.await(FeatureUtils.fetchBrandIds());
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(page.adapter);
    }
}
