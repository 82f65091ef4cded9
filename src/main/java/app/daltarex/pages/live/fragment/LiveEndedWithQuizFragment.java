/*
 * Shows an end-of-live screen that offers a quiz before the regular ended page. onCreate reads the
 * default cover, quiz type and quiz URL from arguments. onActivityCreated shows the quiz button
 * and hides the quiz close control, both found in the activity's view tree. Returning from the
 * quiz or pressing back hands over to pageLauncher.showLiveEnded with the same cover, and
 * loadBlurBackground chooses the background by the same order as the plain ended page.
 */
package app.daltarex.pages.live.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;

import blur.BackgroundBlurTransformation;
import app.daltarex.LayoutIds;
import app.daltarex.ViewIds;
import app.util.CollectionUtils;

public class LiveEndedWithQuizFragment extends AudienceFragment {
    public Uri defaultCover;

    public View quizCloseContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.daltarex_fragment_live_ended_with_quiz, container, false);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Looked up on the activity rather than this fragment's view, so the button can sit
        // outside the fragment layout.
        View btnTakeQuiz = activity.findViewById(ViewIds.btn_take_quiz);
        if (btnTakeQuiz != null) {
            btnTakeQuiz.setVisibility(View.VISIBLE);
            btnTakeQuiz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap asks pageLauncher to open the quiz URL set in onCreate and is ignored
                    // when pageLauncher is null.
                    if (pageLauncher != null) {
                        pageLauncher.onQuizRequested(getQuizUrl());
                    }
                }
            });
        }
        quizCloseContainer = activity.findViewById(ViewIds.live_close_quiz_container);
        if (quizCloseContainer != null) {
            // The quiz close control stays hidden on this screen; back presses take its place.
            quizCloseContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            defaultCover = getArguments().getParcelable("ARG_DEFAULT_COVER");
            quizType = getArguments().getString("ARG_QUIZ_TYPE");
            setQuizUrl(getArguments().getString("ARG_QUIZ_URL"));
        }
    }

    @Override
    public void loadBlurBackground() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        ImageView blurredBG = (ImageView) activity.findViewById(ViewIds.background_blur);
        if (blurredBG == null || roomInfo == null || roomInfo.live == null) {
            return;
        }

        // uri stays null when the file-scheme cover is shown directly, or when there is neither a
        // usable snapshot nor an avatar, and then no Glide load starts. Snapshots win only when
        // there are at least two, and the last one is used; with four snapshots, index 3 is
        // loaded.
        Uri uri = null;
        String defaultScheme = defaultCover != null ? defaultCover.getScheme() : null;
        if ("file".equals(defaultScheme)) {
            blurredBG.setImageURI(defaultCover);
        } else if (!CollectionUtils.isEmpty(roomInfo.live.snapshots) && roomInfo.live.snapshots.size() > 1) {
            uri = Uri.parse(roomInfo.live.snapshots.get(roomInfo.live.snapshots.size() - 1));
        } else if (!TextUtils.isEmpty(roomInfo.live.hostAvatar)) {
            uri = Uri.parse(roomInfo.live.hostAvatar);
        }
        if (uri != null) {
            Glide.with(this)
                    .load(uri)
                    .apply(new RequestOptions().transform(new BackgroundBlurTransformation(activity, 0.1f, 4)))
                    .into(blurredBG);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the matching request code marks the quiz done and opens the regular ended page;
        // other results are ignored.
        switch (requestCode) {
            case 48180:
                quizCompleted = true;
                pageLauncher.showLiveEnded(defaultCover);
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed. It opens the regular ended page unless the session state is
        // exactly "AfterSession", in which case it does nothing.
        String currentSessionState = getSessionState();
        if (!"AfterSession".equals(currentSessionState)) {
            pageLauncher.showLiveEnded(defaultCover);
        }
        return true;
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
