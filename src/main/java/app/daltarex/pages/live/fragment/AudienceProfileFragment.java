/*
 * Fills a profile panel for one live-show viewer parsed from the fragment's JSON argument, and
 * keeps its follow buttons and order label up to date. onAttach takes the host context as the
 * profile-button handler and the follow handler when it implements them. onActivityCreated parses
 * the argument and hands it to bindViewer, which stores the viewer that updateFollowState and
 * onOrderStatusChanged later compare against. Order status can arrive before any viewer is bound;
 * it is kept in fields and replayed during binding. bindViewer and onOrderStatusChanged look views
 * up through the hosting activity, while updateFollowState uses the fragment's own view.
 */
package app.daltarex.pages.live.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvivel.model.Model;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;

import app.daltarex.LayoutIds;
import app.daltarex.ViewIds;
import app.daltarex.DrawableIds;
import app.recycler2.LiveUtils;
import app.util.BooleanUtils;

import ycl.daltarex.model.Live;

/**
 * Shows a viewer's profile.
 */

public class AudienceProfileFragment extends Fragment {
    /**
     * Set from the host in onAttach when the host implements the interface, and cleared in
     * onDetach; the profile button's click handler calls it.
     */
    private OnProfileActionListener listener;

    public interface OnProfileActionListener {
        void onProfileButtonClick(@NonNull View v, @NonNull Live.Viewer viewer);
    }

    private static String TAG = "LiveAudienceProfileFragment";
    private Live.Viewer viewer;
    /**
     * Comes from the host the same way as listener; bindViewer hands it the follow views so it can
     * wire them for this viewer.
     */
    private AudienceFragment.ActionHandler profileListener;
    /**
     * Each interface is checked on its own, so a host may supply either one, both or neither; a
     * field whose interface is not implemented keeps its previous value.
     */
    private void attachListeners(@Nullable Context context) {
        if (context instanceof OnProfileActionListener) {
            listener = (OnProfileActionListener) context;
        }

        if (context instanceof AudienceFragment.ActionHandler) {
            profileListener = (AudienceFragment.ActionHandler) context;
        }
    }

    private void clearListeners() {
        listener = null;
        profileListener = null;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.daltarex_fragment_audience_profile, container, false);
    }

    /**
     * Runs only while the fragment has a view and a valid activity. Follow events for any other
     * user are ignored.
     */
    public void updateFollowState(long userId, boolean isFollowing) {
        if (getView() == null || !LiveUtils.isActivityValid(getActivity())) {
                return;
        }
        TextView followButton = (TextView) getView().findViewById(ViewIds.audience_profile_follow);
        TextView followingText = (TextView) getView().findViewById(ViewIds.audience_profile_following);

        // The primitive userId is boxed for equals, so an event for user 42 matches only a viewer
        // whose id is equal to that boxed 42; following hides the follow button and shows the
        // following text, and not following does the reverse.
        if (this.viewer != null && this.viewer.userId != null && this.viewer.userId.equals(userId)) {
            followButton.setVisibility(isFollowing ? View.GONE : View.VISIBLE);
            followingText.setVisibility(isFollowing ? View.VISIBLE : View.GONE);
        }
    }

    public void bindViewer(Live.Viewer viewer) {
        Activity activity = getActivity();
        if (viewer == null || !LiveUtils.isActivityValid(activity)) {
            return;
        }
        // Stored before any view work so later follow and order updates can check which user the
        // panel shows.
        this.viewer = viewer;
        // The empty listener makes the bar take taps, so they don't reach whatever lies behind it.
        activity.findViewById(ViewIds.audience_profile_bottom_bar_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swallow clicks on the bar.
            }
        });

        if (!TextUtils.isEmpty(viewer.avatarUrl)) {
            ((ImageView) activity.findViewById(ViewIds.audience_profile_image))
                    .setImageURI(Uri.parse(viewer.avatarUrl));
        } else {
            ((ImageView) activity.findViewById(ViewIds.audience_profile_image))
                    .setImageResource(DrawableIds.daltarex_bc_avatar_mugshot);
        }
        ((TextView) activity.findViewById(ViewIds.audience_profile_user_name)).setText(viewer.displayName);
        // Replays order status that was stored before this viewer was bound; this overwrites the
        // plain name set just above when the viewer is the signed-in user.
        if (orderNum > 0) {
            onOrderStatusChanged(orderNum, orderComplete);
        }

        // On the alternate store build the profile button is hidden and gets no click handler.
        if (PackageUtils.isAltStoreBuild()) {
            activity.findViewById(ViewIds.audience_profile_btn_profile).setVisibility(View.GONE);
        } else {
            activity.findViewById(ViewIds.audience_profile_btn_profile).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onProfileButtonClick(view, viewer);
                }
            });
        }
        final TextView followButton = (TextView) activity.findViewById(ViewIds.audience_profile_follow);
        final TextView followingText = (TextView) activity.findViewById(ViewIds.audience_profile_following);
        profileListener.setupFollowViews(followButton,followButton,followingText, BooleanUtils.toLong(viewer.userId),true);
    }

    /** The signed-in viewer's order in the show (0: none). */
    private long orderNum;
    private boolean orderComplete;

    /**
     * The signed-in viewer's order changed: while the profile shows that viewer, the order number
     * (ticked once complete) follows the name, as on the top toolbar.
     */
    public void onOrderStatusChanged(long orderNum, boolean isComplete) {
        // The values are stored before the early returns so a later bindViewer can replay them.
        this.orderNum = orderNum;
        this.orderComplete = isComplete;
        Activity activity = getActivity();
        if (viewer == null || !LiveUtils.isActivityValid(activity)) {
            return;
        }
        Object me = app.daltarex.DaltaRexConfig.requireHost().getUserId();
        // Both ids go through String.valueOf because the host id is an Object, so a host id of 42L
        // matches a viewer id of 42 when both print as "42".
        if (me == null || viewer.userId == null || !String.valueOf(me).equals(String.valueOf(viewer.userId))) {
            return;
        }
        TextView name = (TextView) activity.findViewById(ViewIds.audience_profile_user_name);
        if (name != null) {
            // For example, displayName "Ann" with orderNum 7 and a complete order gives "Ann  #7"
            // followed by a check mark; an orderNum of 0 shows only the name.
            name.setText(orderNum > 0 ? viewer.displayName + "  #" + orderNum + (orderComplete ? " \u2713" : "") : viewer.displayName);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //load from bundle.
        final Bundle args = getArguments();
        // A missing argument bundle is treated like an empty string.
        String audienceInfo = args != null ?
                args.getString("BaseLiveFragment_KEY_LIVE_AUDIENCE_INFO") : "";
        if (TextUtils.isEmpty(audienceInfo)) {
            // The empty case is only logged; parsing and binding still run, and bindViewer returns
            // early if the parse gives null.
            Log.wtfThrowable(TAG, new RuntimeException("The audience info is empty, Boundle: " + args));
        }

        bindViewer(Model.parseFromJSON(Live.Viewer.class, audienceInfo));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachListeners(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        clearListeners();
    }
}
