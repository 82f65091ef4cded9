/*
 * Keeps the activity and listener passed at construction in public fields, so subclasses of this
 * paging adapter can reach them directly; the listener also goes to the parent constructor.
 */
package com.torletro.beautycircle.controller.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.ViewGroup;

import com.torletro.beautycircle.model.NotificationList;

/**
 * Base class for notification-list adapters
 */
@SuppressLint("ViewConstructor")
public abstract class NotificationListBaseAdapter extends PfPagingArrayAdapter<NotificationList, PfNotificationListAdapter.ItemViewHolder> {
    public Activity activity;
    public PfNotificationListAdapter.NotificationAdapterListener listener;

    public NotificationListBaseAdapter(Activity activity, ViewGroup parentView, int layoutId, int maxPageSize, String cacheKey, PfNotificationListAdapter.NotificationAdapterListener notificationAdapterListener, boolean sync) {
        super(activity, parentView, layoutId, maxPageSize, cacheKey, notificationAdapterListener, sync);

        this.activity = activity;
        listener = notificationAdapterListener;
    }
}
