package com.torletro.beautycircle.utility;

import android.view.View;

import androidx.annotation.NonNull;

import com.pf.common.utility.PromisedTask;
import com.renvivel.model.network.account.UserInfo;
import com.torletro.beautycircle.model.network.NetworkUser;

/**
 * The follow button of a user row: a tap follows the user, or unfollows one already followed,
 * with the signed-in account. The user's isFollowed is updated when the server answers, and the
 * callback hears the new state. Without an account, or while a call is running, a tap does
 * nothing; a failed call leaves the state as it was. onRetry is the row's hook to replay the tap
 * (for example after a sign-in); this helper does not call it.
 */
public final class FollowHelper {
    private FollowHelper() {
    }

    public interface FollowCallback {
        void onRetry();

        void onFollowChanged(UserInfo info, boolean isFollowed);
    }

    public static View.OnClickListener createFollowListener(@NonNull final UserInfo user, @NonNull final FollowCallback callback) {
        return new View.OnClickListener() {
            boolean inFlight;

            @Override
            public void onClick(View view) {
                final String token = AccountManager.getAccountToken();
                if (token == null || inFlight) {
                    return;
                }
                inFlight = true;
                final boolean follow = !Boolean.TRUE.equals(user.isFollowed);
                (follow ? NetworkUser.followUser(token, user.id) : NetworkUser.unfollowUser(token, user.id))
                        .chainTo(new PromisedTask.ResultTask<Void>() {
                            @Override
                            public void onResult(Void result) {
                                inFlight = false;
                                user.isFollowed = follow;
                                callback.onFollowChanged(user, follow);
                            }

                            @Override
                            public void onError(PromisedTask.TaskError error) {
                                inFlight = false;
                                super.onError(error);
                            }
                        });
            }
        };
    }
}
