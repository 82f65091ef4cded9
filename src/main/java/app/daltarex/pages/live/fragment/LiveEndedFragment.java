/*
 * Shows the screen after a live stream ends: host name and avatar, follow controls, an optional
 * survey button, a close control and a blurred background. Back presses trigger the same close
 * action. onCreate reads an optional default cover, onActivityCreated wires the views from
 * roomInfo, and loadBlurBackground picks the background image. The player and live lifecycle
 * callbacks do nothing here.
 */
package app.daltarex.pages.live.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;

import blur.BackgroundBlurTransformation;
import app.daltarex.DrawableIds;
import app.daltarex.LayoutIds;
import app.daltarex.ViewIds;
import app.util.BooleanUtils;
import app.util.CollectionUtils;

import w.PfImageView;

public class LiveEndedFragment extends AudienceFragment {
    /**
     * Kept so onBackPressed can trigger the same close action as a tap.
     */
    public View closeContainer;

    /**
     * Optional cover from the ARG_DEFAULT_COVER argument. It is used for the background only when
     * its scheme is file.
     */
    public Uri defaultCover;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.daltarex_fragment_live_ended, container, false);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        View root = getView();
        // Without both an activity and a root view, nothing is wired.
        if (activity == null || root == null) {
            return;
        }
        TextView btnTakeSurvey = (TextView) root.findViewById(ViewIds.btn_take_survey);
        // Shown only when surveyEnabled is set. A tap asks pageLauncher to open the survey URL for
        // "live" and does nothing when that URL is null.
        btnTakeSurvey.setVisibility(surveyEnabled ? View.VISIBLE : View.GONE);
        btnTakeSurvey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String surveyUrl = getSurveyUrl("live");
                if (surveyUrl != null) {
                    pageLauncher.onSurveyRequested(surveyUrl);
                }
            }
        });
        TextView followButton = (TextView) root.findViewById(ViewIds.follow_btn);
        TextView followingText = (TextView) root.findViewById(ViewIds.following_text);
        // The follow state starts from whether the host id is already followed; the same button is
        // passed for both button arguments.
        actionHandler.setupFollowViews(followButton, followButton, followingText, BooleanUtils.isFollowing(roomInfo.live.hostId), false);

        TextView tv = (TextView) root.findViewById(ViewIds.live_title);
        if (tv != null) {
            tv.setText(roomInfo.live.hostName);
        }
        PfImageView imageView = (PfImageView) root.findViewById(ViewIds.broadcaster_avatar);
        if (imageView != null) {
            try {
                // The small avatar is preferred, and the full one is used when it is empty. Any
                // failure while parsing or setting the image falls back to the placeholder
                // drawable.
                imageView.setImageURI(Uri.parse(!TextUtils.isEmpty(roomInfo.live.hostAvatarSmall) ? roomInfo.live.hostAvatarSmall : roomInfo.live.hostAvatar));
            } catch (Throwable t) {
                imageView.setImageResource(DrawableIds.daltarex_bc_avatar_mugshot);
            }
        }
        closeContainer = root.findViewById(ViewIds.live_close_container);
        if (closeContainer != null) {
            closeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pageLauncher.onCloseClicked(v);
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back behaves like tapping close and returns whether a click listener ran. Without the
        // container, the superclass decides.
        if (closeContainer != null) {
            return closeContainer.performClick();
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            defaultCover = getArguments().getParcelable("ARG_DEFAULT_COVER");
        }
    }

    @Override
    public void loadBlurBackground() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        ImageView blurredBG = (ImageView) activity.findViewById(ViewIds.background_blur);
        if (blurredBG == null || roomInfo == null || roomInfo.live == null) {
            return;
        }

        // Background order: a file-scheme default cover is shown directly, without blur. With
        // fewer than two snapshots, the host avatar is blurred, but only when it is non-empty.
        // Otherwise the last snapshot is blurred; with three snapshots, for example, the one at
        // index 2 is used.
        if (defaultCover != null && defaultCover.getScheme() != null && defaultCover.getScheme().equals("file")) {
            blurredBG.setImageURI(defaultCover);
        } else if (CollectionUtils.isEmpty(roomInfo.live.snapshots) || roomInfo.live.snapshots.size() <= 1) {
            if (!TextUtils.isEmpty(roomInfo.live.hostAvatar)) {
                Glide.with(this)
                        .load(Uri.parse(roomInfo.live.hostAvatar))
                        .apply(new RequestOptions().transform(new BackgroundBlurTransformation(activity, 0.1f, 4)))
                        .into(blurredBG);
            }
        } else {
            Glide.with(this)
                    .load(Uri.parse(roomInfo.live.snapshots.get(roomInfo.live.snapshots.size() - 1)))
                    .apply(new RequestOptions().transform(new BackgroundBlurTransformation(activity, 0.1f, 4)))
                    .into(blurredBG);
        }
    }

    @Override
    public void onPlayerLoaded() {

    }

    @Override
    public void onPlayerBuffering() {

    }

    @Override
    public void onPlayerFirstFrame() {

    }

    @Override
    public void onPlayerRelease() {

    }

    @Override
    public void onVideoSizeChanged() {

    }

    @Override
    public void onPlayerError(IOException e, int errorCount) {

    }

    @Override
    public void onPlayerStateChanged(int state) {

    }

    @Override
    public void onLivePause() {
        // do nothing
    }

    @Override
    public void onLiveStart() {
        // do nothing
    }

    @Override
    public void onLiveStop() {
        // do nothing
    }
}
