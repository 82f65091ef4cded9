package com.torletro.beautycircle.utility;

import com.renvivel.model.network.account.UserInfo;

import provider.LiveCoreHost;

/**
 * Each call reads AccountManager again, so sign-in changes show up immediately.
 */
public class AccountInfoProvider implements LiveCoreHost {
    @Override
    public String getAccountId() {
        return AccountManager.getUserId();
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
