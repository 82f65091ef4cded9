/*
 * Binds a user's badge into an ImageView and returns true when a type badge or a star badge was
 * found. A good-user icon is checked last and takes priority over both.
 */
package com.torletro.beautycircle.utility;

import android.view.View;
import android.widget.ImageView;

import app.resources.DrawableIds;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.renvivel.model.network.account.UserInfo;

public class UserBadgeHelper {
    public static boolean bindUserBadge(UserInfo info, ImageView view) {
        boolean ret = false;
        if (view != null) {
            // A null view skips everything, and a null info or a null userType hides the view.
            if (info != null && info.userType != null) {
                int userTypeBadge = NetworkUser.getUserTypeBadge(info.userType, info.userSubType, info.starOfWeek);
                int starBadge = NetworkUser.getStarBadge(info.userType, info.starOfWeek);
                if (userTypeBadge == 0) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                    ret = true;
                }
                // This check runs after the type-badge check and overrides its visibility, so the
                // final visibility follows starBadge.
                if (starBadge == 0) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                    view.setImageResource(starBadge);
                    ret = true;
                }
            } else {
                view.setVisibility(View.GONE);
            }
        }
        if (view != null && info != null) {
            // Runs last and shows the good icon over any earlier result, without changing the
            // returned value.
            if (NetworkUser.isGoodUserType(info.userType)) {
                view.setVisibility(View.VISIBLE);
                view.setImageResource(DrawableIds.bc_ico_good);
            }
        }
        return ret;
    }
}
