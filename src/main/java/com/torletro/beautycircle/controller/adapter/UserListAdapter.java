/*
 * Binds UserInfo items to list rows (avatar, name, luxury ribbon, follow button) on top of
 * ArrayAdapter's own row creation. getView clears rows that have no user or id 0, fills the
 * others, and wires the follow button through a follow helper. updateFollowButton shows the follow
 * state and, only when a click makes a user followed, builds a page-view analytics event chosen by
 * list type and brand code. Rows that are CheckableLinearLayouts also receive the shared check
 * listener.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import analytics.BrandPageViewEvent;
import analytics.EditorialPageViewEvent;
import analytics.PageviewEvent;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.FollowHelper;
import com.torletro.beautycircle.view.widgetpool.common.CheckableLinearLayout;
import com.renvivel.model.network.account.UserInfo;
import app.resources.ViewIds;

public class UserListAdapter extends ArrayAdapter<UserInfo> {
    public void setEventSource(ProfilePostListAdapter eventSource) {
        this.eventSource = eventSource;
    }

    public void setUserListType(NetworkUser.UserListType userListType) {
        this.userListType = userListType;
    }

    public Activity activity;
    public String brandCode;
    public CheckableLinearLayout.OnCheckListener checkListener;
    /**
     * When true, both the follow button and the luxury ribbon are hidden on user rows.
     */
    public boolean hideFollowButton;
    /**
     * Supplies the last request offset recorded in editorial and brand follow events.
     */
    public ProfilePostListAdapter eventSource;
    public NetworkUser.UserListType userListType;

    public UserListAdapter(Activity activity, int resource, int textViewResourceId) {
        super(activity, resource, textViewResourceId);
        this.activity = activity;
    }

    /**
     * Events are chosen in order: EDITORIAL list with an event source, then brand code YMK or YCN
     * whatever the list type, then BRAND list with an event source. Example: a BRAND list with
     * brandCode "YMK" builds a PageviewEvent with brandId rather than a BrandPageViewEvent.
     */
    public final void updateFollowButton(ImageView followView, Boolean followed, boolean shouldTrack, long brandId) {
        // getView passes false, so rebinding rows never records events; only the follow-change
        // callback passes true.
        if(followed != null && followed && shouldTrack && userListType != null){
            if(userListType == NetworkUser.UserListType.EDITORIAL && eventSource != null){
                new EditorialPageViewEvent("follow", eventSource.getLastRequestOffset());
            } else if("YMK".equals(brandCode) || "YCN".equals(brandCode)) {
                new PageviewEvent("brand_follow", brandCode, 0L, false, brandId);
            } else if(userListType == NetworkUser.UserListType.BRAND && eventSource != null){
                new BrandPageViewEvent("follow", eventSource.getLastRequestOffset());
            }
        }
        // A null state hides the button, and otherwise its selected state mirrors whether the user
        // is followed.
        if (followed != null) {
            followView.setSelected(followed);
            followView.setVisibility(View.VISIBLE);
        } else {
            followView.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter inflates or recycles the row here, so every field below must be reset for
        // each position.
        View itemView = super.getView(position, convertView, parent);
        final UserInfo user = getItem(position);
        ImageView userImage = (ImageView) itemView.findViewById(ViewIds.bc_publications_image);
        TextView userName = (TextView) itemView.findViewById(ViewIds.bc_publications_name);
        final ImageView followButton = (ImageView) itemView.findViewById(ViewIds.bc_publications_follow);

        // Rows are recycled, so placeholder rows are fully cleared.
        if (user == null || user.id == 0) {
            itemView.setTag(null);
            userImage.setImageDrawable(null);
            userName.setText("");
            View emptyLuxuryBtn = itemView.findViewById(ViewIds.luxury_ribbon);
            if (emptyLuxuryBtn != null) {
                emptyLuxuryBtn.setVisibility(View.GONE);
            }
            if (!hideFollowButton) {
                updateFollowButton(followButton, null, false, 0);
                // Clearing the listener stops a recycled row from acting on a previous user.
                followButton.setOnClickListener(null);
            }
        } else {
            itemView.setTag(user);
            userImage.setImageURI(user.iconUrl);
            userName.setText(user.displayName);

            // Show luxury mark
            View luxuryBtn = itemView.findViewById(ViewIds.luxury_ribbon);
            final UserInfo.MoreInfo extra = user.getMoreInfo();
            if(luxuryBtn != null) {
                // The ribbon shows only for the LUXURY brand type, and only while follow buttons
                // are shown.
                if (extra != null && "LUXURY".equals(extra.brandType) && !hideFollowButton) {
                    luxuryBtn.setVisibility(View.VISIBLE);
                } else {
                    luxuryBtn.setVisibility(View.GONE);
                }
            }

            if (hideFollowButton) {
                followButton.setVisibility(View.GONE);
            } else {
                followButton.setVisibility(View.VISIBLE);
                updateFollowButton(followButton, user.isFollowed, false, user.id);
                followButton.setOnClickListener(FollowHelper.createFollowListener(user, new FollowHelper.FollowCallback() {
                    @Override
                    public void onRetry() {
                        // Retrying just repeats the click, going through the same follow listener.
                        followButton.performClick();
                    }

                    @Override
                    public void onFollowChanged(UserInfo info, boolean isFollowed) {
                        // user.id is passed as the brand id recorded in the brand follow event.
                        updateFollowButton(followButton, isFollowed, true, user.id);
                    }
                }));
            }
        }

        // Only rows that are CheckableLinearLayouts receive the check listener.
        if (itemView instanceof CheckableLinearLayout) {
            CheckableLinearLayout checkable = (CheckableLinearLayout) itemView;
            checkable.setOnCheckListener(checkListener);
        }
        return itemView;
    }
}
