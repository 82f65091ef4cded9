package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.renvivel.model.Model;
import com.torletro.beautycircle.model.Post;

import app.daltarex.pages.live.fragment.LiveFragmentFactory;
import ycl.daltarex.model.Live;
import ycl.daltarex.pages.live.LiveRoomInfo;

/**
 * The replay of an ended live show (the show's post): the live screen with the replay page. Its
 * room comes in "BaseLiveFragment_KEY_LIVE_ROOM_INFO", or is the show that the post in "Post"
 * (the launcher's live post entry) tells of: its live id and its recording.
 */
public class LiveReplayActivity extends LiveAudienceActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        isPostLive = true;
        final String postJson = getIntent().getStringExtra("Post");
        if (getIntent().getStringExtra("BaseLiveFragment_KEY_LIVE_ROOM_INFO") == null && postJson != null) {
            final Post post = Model.parseFromJSON(Post.class, postJson);
            if (post != null && post.tags != null && post.tags.liveTag != null && post.tags.liveTag.replayUrl != null) {
                final Live.GetLiveInfoResponse live = new Live.GetLiveInfoResponse();
                live.liveId = post.tags.liveTag.liveId;
                live.status = post.tags.liveTag.status;
                live.type = post.tags.liveTag.type;
                live.hostName = post.tags.liveTag.hostName;
                live.title = post.title;
                live.postId = post.postId;
                live.replayUrl = post.tags.liveTag.replayUrl.toString();
                getIntent().putExtra("BaseLiveFragment_KEY_LIVE_ROOM_INFO", new LiveRoomInfo.LiveRoomInfoBuilder()
                        .setLiveInfo(live)
                        .setPlayUrl(live.replayUrl)
                        .setUrlType(com.google.android.exoplayer2.util.Util.inferContentType(live.replayUrl))
                        .build().toString());
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public LiveFragmentFactory.AudienceType getAudienceType() {
        return LiveFragmentFactory.AudienceType.REPLAY;
    }
}
