/*
 * Extends the account user record with a sign-in token, email, account source and consent flag,
 * and builds one from an existing user.
 */
package com.torletro.beautycircle.model;

import com.torletro.beautycircle.utility.AccountManager;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.annotation.FieldsAreNullableByDefault;

@FieldsAreNullableByDefault
public class ShareAccountInfo extends UserInfo {

    public String token;
    public String accountEmail;
    public String accountSource;
    public boolean isConsentShowed;

    public static ShareAccountInfo fromUserInfo(UserInfo userInfo, String accessToken, String email, AccountManager.AccountSource accountSource) {
        if (userInfo == null)
            return null;
        // Copies the user by parsing its toString() text with Model.parseFromJSON into this
        // subclass; when that yields null, null is returned and no extra field is set.
        ShareAccountInfo result = Model.parseFromJSON(ShareAccountInfo.class, userInfo.toString());
        if (result != null) {
            result.token = accessToken;
            result.accountEmail = email;
            result.accountSource = accountSource != null ? accountSource.toString() : null;
        }
        return result;
    }
}
