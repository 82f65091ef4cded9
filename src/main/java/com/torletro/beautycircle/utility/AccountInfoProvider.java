/*
 * Supplies the account token, user id, user info and locale to the host interface by forwarding
 * each call to the matching static getter of AccountManager, holding no state of its own.
 */
package com.torletro.beautycircle.utility;

import com.renvivel.model.network.account.UserInfo;

import app.host.DaltaRexHost;

public class AccountInfoProvider implements DaltaRexHost {
    @Override
    public String getAccountToken() {
        return AccountManager.getAccountToken();
    }

    @Override
    public Long getUserId() {
        return AccountManager.getUserId();
    }

    @Override
    public UserInfo getUserInfo() {
        return AccountManager.getUserInfo();
    }

    @Override
    public String getLocale() {
        return AccountManager.getLocale();
    }
}
