package com.torletro.beautycircle.controller.activity;

import com.torletro.beautycircle.controller.fragment.PlayerFragment;
import com.torletro.beautycircle.model.PostBase;
import com.torletro.beautycircle.utility.post.PostPlayerHost;
import com.torletro.beautycircle.view.widgetpool.video.VideoPlayCtrl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.controller.fragment.PostPageFragment;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.utility.RefreshManager;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * A post's page (PostPageFragment, which pages through the posts of the list it was opened from):
 * extras PostId or Post (JSON), ShowTopPanel, ScrollPosition, SourceType, referrerCampaign, lSrc.
 */
public class PostActivity extends BaseArcMenuActivity implements PostPlayerHost {
    /** How the page was opened: "push_notification" or "in_app". */
    public String launchSource = "in_app";
    /** The post of the extras, before its page loaded it. */
    @Nullable
    public Post initialPost;
    /** The post on screen. */
    @Nullable
    public Post currentPost;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setTopBarVisible(getIntent().getBooleanExtra("ShowTopPanel", true));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_main_panel, new PostPageFragment())
                    .commitNow();
        }
    }

    /** The player of the post videos, made when a post with a video first shows. */
    @Nullable
    public PlayerFragment playerFragment;
    @Nullable
    public VideoPlayCtrl videoPlayCtrl;

    /** The post on screen hands its video here (null when it goes): it plays over the page. */
    @Override
    public void setPostBase(@Nullable PostBase postBase) {
        if (videoPlayCtrl == null) {
            if (postBase == null) {
                return;
            }
            playerFragment = new PlayerFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.general_bottom_bar, playerFragment).commitNowAllowingStateLoss();
            videoPlayCtrl = new VideoPlayCtrl(playerFragment);
        }
        videoPlayCtrl.setPost(postBase);
    }

    @Nullable
    @Override
    public VideoPlayCtrl getVideoPlayCtrl() {
        return videoPlayCtrl;
    }

    @Nullable
    @Override
    public PlayerFragment getPlayerFragment() {
        return playerFragment;
    }

    public int getLayoutId() {
        return R.layout.bc_activity_post;
    }

    public void setInitialPost(@Nullable Post post) {
        initialPost = post;
        currentPost = post;
    }

    public void setCurrentPost(@Nullable Post post) {
        currentPost = post;
        if (post != null && post.title != null) {
            setTopBarTitle(post.title);
        }
    }

    /** The post is gone (deleted or hidden): says so and closes the page. */
    public void showPostNotFound(@Nullable DialogInterface.OnCancelListener onClose) {
        DialogUtils.showPostNotFoundDialog(this, true);
    }

    /** A post was shared into (circled) from this page: the lists showing it reload. */
    public void handleShareResult(Activity activity, @Nullable Intent data) {
        Bundle event = new Bundle();
        if (data != null) {
            event.putString("ShareInPost", data.getStringExtra("ShareInPost"));
        }
        RefreshManager.newPostEvent.refresh(event);
    }

    public void closePage() {
        finish();
    }
}
