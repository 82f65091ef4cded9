/*
 * Builds an auto-starting embedded live player fragment for a given live-info response and
 * container id.
 */
package app.live.banner;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;


import ycl.daltarex.model.Live;
import ycl.daltarex.pages.live.LiveRoomInfo;
import app.daltarex.pages.live.fragment.LiveFragmentFactory;
import app.daltarex.pages.live.fragment.LiveFragmentFactory.AudienceType;

public class LiveFragmentHelper {

    public static Fragment createEmbeddedFragment(Live.GetLiveInfoResponse getLiveInfoResponse, int fragment_container) {
        String pullUrl;
        //prefer the secure pull url when present
        pullUrl = TextUtils.isEmpty(getLiveInfoResponse.pullUrlSecure) ? getLiveInfoResponse.pullUrl : getLiveInfoResponse.pullUrlSecure;
        // The secure pull URL wins when it is non-empty, while setPullUrl still records the plain
        // one. The URL type comes from ExoPlayer's inferContentType on the chosen URL. No status
        // is checked here, so the response is expected to carry a playable pull URL.
        Fragment embeddedFragment = LiveFragmentFactory
                .create(AudienceType.EMBEDDED)
                .setContainerId(fragment_container)
                .setRoomInfo(
                        new LiveRoomInfo.LiveRoomInfoBuilder()
                                .setLiveInfo(getLiveInfoResponse)
                                .setPullUrl(getLiveInfoResponse.pullUrl)
                                .setPlayUrl(pullUrl)
                                .setUrlType(com.google.android.exoplayer2.util.Util.inferContentType(pullUrl))
                                .build()
                )
                .setAutoStart(true)
                .build();
        return embeddedFragment;
    }
}
