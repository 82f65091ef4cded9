/*
 * Lists the activities that accept a plain-text ACTION_SEND as share targets. The constructor
 * queries the PackageManager once and wraps each usable ResolveInfo in a ShareItem. It hands that
 * fixed list and one row factory to the base adapter. Each row is a bare TextView from RowFactory,
 * bound with the app's label as its text and the app's icon above it.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The apps a look link can be sent to (every app answering a plain-text send), one row each with
 * the app's icon and label. The app's own entry is listed only when includeSelf is set (the
 * separate community entry is not shown then).
 */
public class ShareItemAdapter extends ListRecyclerViewAdapter<ShareItemAdapter.ShareItem, BaseRecyclerAdapter.BaseViewHolder> {

    public ShareItemAdapter(@NonNull Activity activity, boolean includeSelf) {
        // queryItems is static because it runs inside the super(...) argument list, before the
        // instance exists, so the list is a snapshot taken when the adapter is built.
        super(activity, Collections.singletonList(new RowFactory()), queryItems(activity, includeSelf));
    }

    private static List<ShareItem> queryItems(Activity activity, boolean includeSelf) {
        final PackageManager packageManager = activity.getPackageManager();
        final Intent request = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Flags 0 adds no MATCH_DEFAULT_ONLY filter, so activities without CATEGORY_DEFAULT are
        // returned too.
        final List<ResolveInfo> infos = packageManager.queryIntentActivities(request, 0);
        final List<ShareItem> items = new ArrayList<>();
        if (infos != null) {
            for (ResolveInfo info : infos) {
                // A null activityInfo is skipped first because the package check reads it. With
                // includeSelf false, an entry whose packageName equals this app's package is
                // dropped; with true, it stays.
                if (info.activityInfo == null
                        || (!includeSelf && activity.getPackageName().equals(info.activityInfo.packageName))) {
                    continue;
                }
                items.add(new ShareItem(info));
            }
        }
        return items;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Label and icon are loaded from the PackageManager again on every bind, on the UI thread.
        final ResolveInfo info = getItem(position).resolveInfo;
        final PackageManager packageManager = activity.getPackageManager();
        // The cast holds because RowFactory, the only factory given, makes every item view a
        // TextView.
        final TextView row = (TextView) holder.itemView;
        row.setText(info.loadLabel(packageManager));
        // The icon goes in the top slot at its intrinsic size, so it sits above the label.
        row.setCompoundDrawablesWithIntrinsicBounds(null, info.loadIcon(packageManager), null, null);
    }

    public static final class ShareItem implements ListRecyclerViewAdapter.ListItem {
        @NonNull
        public final ResolveInfo resolveInfo;

        ShareItem(@NonNull ResolveInfo resolveInfo) {
            this.resolveInfo = resolveInfo;
        }
    }

    private static final class RowFactory implements ViewHolderFactory<BaseRecyclerAdapter.BaseViewHolder> {
        @NonNull
        @Override
        public BaseRecyclerAdapter.BaseViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            // The row is built in code, so the inflater goes unused.
            final TextView row = new TextView(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            return new BaseRecyclerAdapter.BaseViewHolder(row);
        }
    }
}
