/*
 * Contract for a host that plays a post's video: it takes a PostBase and exposes the VideoPlayCtrl
 * and PlayerFragment that play it.
 */
package com.torletro.beautycircle.utility.post;

import com.torletro.beautycircle.controller.fragment.PlayerFragment;
import com.torletro.beautycircle.model.PostBase;
import com.torletro.beautycircle.view.widgetpool.video.VideoPlayCtrl;

public interface PostPlayerHost {
    void setPostBase(PostBase postBase);

    VideoPlayCtrl getVideoPlayCtrl();

    PlayerFragment getPlayerFragment();
}
