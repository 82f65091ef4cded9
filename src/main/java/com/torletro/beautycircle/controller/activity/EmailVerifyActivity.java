package com.torletro.beautycircle.controller.activity;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.renvivel.model.network.account.UserInfo;

/**
 * The account's e-mail check. The verification page itself is MeActivity's verify mode
 * (Intents.startEmailVerify).
 */
public final class EmailVerifyActivity {

    private EmailVerifyActivity() {
    }

    /** The account has a subscribed e-mail the server has not marked verified. */
    public static boolean needsVerification(@Nullable UserInfo userInfo) {
        return userInfo != null && userInfo.subscribeMail != null
                && !TextUtils.isEmpty(userInfo.subscribeMail.email)
                && !Boolean.TRUE.equals(userInfo.subscribeMail.isEmailVerified);
    }
}
