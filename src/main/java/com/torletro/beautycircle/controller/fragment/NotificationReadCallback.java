package com.torletro.beautycircle.controller.fragment;

import com.torletro.beautycircle.model.NotificationList;
import com.pf.common.utility.PromisedTask;

public class NotificationReadCallback extends PromisedTask.ResultTask<Void> {
    private final NotificationReadTask task;

    public NotificationReadCallback(NotificationReadTask task) {
        this.task = task;
    }

    @Override
    public void onResult(Void result) {
        NotificationList.setLastReadTime(task.type, task.readTime.getTime());
    }
}
