package com.torletro.beautycircle.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torletro.beautycircle.CommunityServer;
import com.torletro.beautycircle.utility.LiveIntentUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraLiveAudienceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Watching a live show: the show guide (EPG) lists the ended shows from the local live server;
 * the show on air opens as the launcher's live card opens it (the room travels in a
 * ymk://camera_live_audience link, which ActionUrlHelper sends to CameraLiveAudienceActivity) and
 * its product list, opened from the product cabinet, shows the show's products from the store.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveShowTest {

    @Test
    public void watchShowWithItsProducts() throws Exception {
        CommunityServer.start();
        LiveEpgActivity epg = Robolectric.buildActivity(LiveEpgActivity.class).setup().get();
        RecyclerView shows = epg.findViewById(R.id.past_streaming_vertical_recyclerview);
        CommunityServer.waitFor(() -> shows.getChildCount() >= 2);
        assertEquals("Smoky eyes in five minutes", text(shows, 0, R.id.past_streaming_title));
        assertEquals("Everyday lips: nude to red", text(shows, 1, R.id.past_streaming_title));

        LiveIntentUtils.newLiveIntentBuilder(epg).setReplay(false).setLiveId(301L).start();
        CommunityServer.waitFor(() -> shadowOf(epg).peekNextStartedActivity() != null);
        Intent link = shadowOf(epg).getNextStartedActivity();
        assertEquals("camera_live_audience", link.getData().getHost());
        LiveAudienceActivity show = Robolectric.buildActivity(CameraLiveAudienceActivity.class,
                new Intent(epg, CameraLiveAudienceActivity.class).putExtras(link)).setup().get();
        assertEquals("Spring glow: a soft pink look", show.roomInfo.live.title);

        CommunityServer.waitFor(() -> show.findViewById(R.id.cabinet_shop_list_entry_container) != null);
        show.findViewById(R.id.cabinet_shop_list_entry_container).performClick();
        CommunityServer.waitFor(() -> show.findViewById(R.id.live_shopping_list_recyclerview) != null
                && ((RecyclerView) show.findViewById(R.id.live_shopping_list_recyclerview)).getChildCount() >= 2);
        RecyclerView products = show.findViewById(R.id.live_shopping_list_recyclerview);
        assertEquals("Velvet Matte Lipstick Ruby", text(products, 0, R.id.shopping_description));
        assertEquals("Soft Glow Blush Peach", text(products, 1, R.id.shopping_description));
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
