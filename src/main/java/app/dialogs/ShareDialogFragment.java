/*
 * Builds a share sheet in code: an optional title above a list whose rows come from a
 * ShareActionProvider chosen by share type (video when the type starts with "video", otherwise
 * image). refresh fills two parallel lists, targets and the adapter's labels, so one row position
 * indexes both; a null entry at the front stands for the ibon print row. onIbonEnabled may arrive
 * before or after the view exists, so refresh does nothing until both adapter and activity are
 * present, and onCreateView calls it again. A tap passes the URI to the chosen target, or opens
 * the ibon web view for the null row, then dismisses the sheet.
 */
package app.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.kernelctrl.ShareActionProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ids.BaseDialogFragment;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.IbonWebViewActivity;

/**
 * The share sheet of a saved photo or video: the apps that take the file (arguments
 * BUNDLE_KEY_URI, BUNDLE_KEY_SHARE_TYPE, default a photo) under the title BUNDLE_KEY_TITLE. A tap
 * shares the file with that app and closes the sheet. Where the ibon print service is on, it
 * comes first in the list.
 */
public class ShareDialogFragment extends BaseDialogFragment {

    /**
     * Kept aligned index by index with the adapter's labels; a null entry marks the ibon row.
     */
    private final List<ShareActionProvider.ShareTarget> targets = new ArrayList<>();
    private ArrayAdapter<CharSequence> adapter;
    /**
     * Set only by onIbonEnabled and never cleared, so the ibon row stays offered for this
     * fragment's life.
     */
    private boolean ibonEnabled;

    /** The ibon print service answered that it is available: it is offered first. */
    public void onIbonEnabled() {
        ibonEnabled = true;
        refresh();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        setDismissListener(listener);
    }

    @Nullable
    private Uri getUri() {
        Bundle args = getArguments();
        return args != null ? args.getParcelable("BUNDLE_KEY_URI") : null;
    }

    /**
     * For example, "video/mp4" counts as video, while a missing type or "image/jpeg" gives the
     * photo provider.
     */
    private boolean isVideo() {
        Bundle args = getArguments();
        String type = args != null ? args.getString("BUNDLE_KEY_SHARE_TYPE") : null;
        return type != null && type.startsWith("video");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        Bundle args = getArguments();
        String title = args != null ? args.getString("BUNDLE_KEY_TITLE") : null;
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(inflater.getContext());
            titleView.setText(title);
            // 16dp converted to pixels: at density 2.0 this is 32 px on three sides and 16 px at
            // the bottom.
            int pad = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
            titleView.setPadding(pad, pad, pad, pad / 2);
            root.addView(titleView);
        }
        ListView list = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> onTargetClicked(position));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        refresh();
        return root;
    }

    private ShareActionProvider provider(Activity activity) {
        return isVideo() ? new ShareActionProvider.VideoProvider(activity) : new ShareActionProvider.ImageProvider(activity);
    }

    private void refresh() {
        Activity activity = getActivity();
        // Before onCreateView or after detach there is nothing to fill; onCreateView calls refresh
        // again once the adapter exists.
        if (adapter == null || activity == null) {
            return;
        }
        targets.clear();
        adapter.clear();
        ShareActionProvider provider = provider(activity);
        List<ShareActionProvider.ShareTarget> found = provider.queryShareTargets(0, provider.getShareRequest());
        targets.addAll(found);
        // Videos never get the ibon row. The null goes in at index 0 before any labels are added,
        // so "ibon" is also row 0 and each found target moves down one row in both lists.
        if (ibonEnabled && !isVideo()) {
            targets.add(0, null);
            adapter.add("ibon");
        }
        for (ShareActionProvider.ShareTarget target : found) {
            adapter.add(target.getLabel());
        }
        adapter.notifyDataSetChanged();
    }

    private void onTargetClicked(int position) {
        Activity activity = getActivity();
        Uri uri = getUri();
        // Guards against a missing URI argument and a position left stale by a refresh that
        // shortened the list.
        if (activity == null || uri == null || position < 0 || position >= targets.size()) {
            return;
        }
        ShareActionProvider.ShareTarget target = targets.get(position);
        // The null entry is the ibon row: the file's URI becomes the intent data for the web view.
        if (target == null) {
            activity.startActivity(new Intent(activity, IbonWebViewActivity.class).setData(uri));
        } else {
            target.share(provider(activity), Collections.singletonList(uri));
        }
        // dismissAllowingStateLoss still closes the sheet when the activity's state has already
        // been saved, where a plain dismiss would throw.
        dismissAllowingStateLoss();
    }
}
