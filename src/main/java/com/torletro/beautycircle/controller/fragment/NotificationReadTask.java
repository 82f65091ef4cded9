package com.torletro.beautycircle.controller.fragment;

import com.torletro.beautycircle.model.NotificationList;
import com.torletro.beautycircle.model.network.NotificationApi;
import com.torletro.beautycircle.utility.AccountManager;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.Date;

public class NotificationReadTask extends PromisedTask<Void, Void, String> {
    private final PfPageNotificationsFragment owner;
    final String type;
    final Date readTime;

    public NotificationReadTask(PfPageNotificationsFragment owner, String type, Date readTime) {
        this.owner = owner;
        this.type = type;
        this.readTime = readTime;
    }

    @Override
    public String doWork(Void params) {
        Long lastReadInDB = NotificationList.getLastReadTime(type);
        if (lastReadInDB != null && lastReadInDB != readTime.getTime()) {
            String accountToken = AccountManager.getAccountToken();
            if (accountToken == null || accountToken.isEmpty()) {
                return null;
            }
            try {
                final UserInfo user = AccountManager.getUserInfo();
                if (user != null) {
                    NotificationApi.markRead(user.id, type).chainTo(new NotificationReadCallback(this));
                }
            } catch (Exception e) {
                Log.errorThrowable(owner.TAG, "notifyRead", e);
            }
        }
        return null;
    }

}
