/*
 * Backs a list of share targets for one or more image or other URIs and dispatches the chosen
 * share. The constructor picks a ShareActionProvider from the consultation brand preference, the
 * MIME type and single versus multi selection, then starts an asynchronous load whose result
 * replaces items and refreshes the list. Until that load finishes, items is null and the adapter
 * shows no rows. Each share stores the provider's future in pendingFuture so cancelPending can
 * cancel it. Instagram targets first show a hashtag dialog and share only from its callback.
 */
package share.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.content.ToastUtils;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import app.ui.HashtagDialogHelper;
import app.util.CollectionUtils;
import app.util.ResourceUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.shareview.ShareItemView;

import com.torletro.youcammakeup.kernelctrl.ShareActionProvider;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider.ShareActionType;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider.ShareTarget;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.SettableFuture;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import w.dialogs.AlertDialog;

public class ShareListAdapter extends BaseAdapter {

    /**
     * Because the field is static, one random value is created per class load and shared by every
     * adapter instance.
     */
    public static final UUID instanceId = UUID.randomUUID();

    public final Activity activity;
    public final ShareActionProvider provider;

    /**
     * Overwritten by each share, so only the latest share can be cancelled through cancelPending.
     */
    public Future pendingFuture;

    public List<ShareTarget> items;
    /**
     * This is the only place this class assigns items. A failed load never calls onSuccess, so
     * items keeps its previous value.
     */
    public final FutureCallback<List<ShareActionProvider.ShareTarget>> resultCallback = new DefaultFutureCallback<List<ShareActionProvider.ShareTarget>>() {
        @Override
        public void onSuccess(List<ShareActionProvider.ShareTarget> result) {
            ShareListAdapter.this.items = result;
            ShareListAdapter.this.notifyDataSetChanged();
        }
    };

    public ShareListAdapter(Activity activity, String mimeType) {
        this(activity, mimeType, false);
    }

    public ShareListAdapter(Activity activity, String mimeType, boolean isMultiSelection) {
        this.activity=activity;
        // A consultation brand id overrides the MIME type: such sessions use the chooser provider
        // whatever the selection mode.
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            this.provider = new ShareActionProvider.ChooserShareProvider(activity);
        } else if ("image/*".equals(mimeType)) {
            this.provider = isMultiSelection ? new ShareActionProvider.ImageMultiShareProvider(activity) : new ShareActionProvider.ImageSingleShareProvider(activity);
        } else {
            this.provider = isMultiSelection ? new ShareActionProvider.MultiShareProvider(activity) : new ShareActionProvider.SingleShareProvider(activity);
        }
        // Runs from the constructor, so targets start loading as soon as the adapter exists; call
        // refresh again to reload them.
        refresh();
    }

    private void performShare(final List<Uri> list, final ShareTarget item) {
        // Reached only from the Instagram dialog callback; an empty URI list shares nothing.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        // Ensure the app is still installed.
        if (item.isAvailable()) {
            pendingFuture = item.share(provider, list);

        } else {
            ToastUtils.showRes(R.string.app_uninstall);
        }
    }

    public void cancelPending(boolean mayInterruptIfRunning) {
        if (pendingFuture != null) {
            pendingFuture.cancel(mayInterruptIfRunning);
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public ShareTarget getItem(int position) {
        if(items != null) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Assumes position is below getCount, which means items is loaded and getItem is non-null.
        ShareTarget item = getItem(position);
        Drawable icon = item.getIcon();
        CharSequence label = item.getLabel();

        if (convertView == null) {
            // A null convertView gets a fresh ShareItemView. Recycled views are reused, and only
            // the icon, label and divider visibility are rebound.
            convertView = new ShareItemView(activity);
        }

        ImageView itemIcon = (ImageView) convertView.findViewById(R.id.shareItemIcon);
        TextView itemLabel = (TextView) convertView.findViewById(R.id.shareItemLabel);
        View itemDivider = convertView.findViewById(R.id.shareItemDivider);
        itemIcon.setImageDrawable(icon);
        itemLabel.setText(label);

        // Hide the divider if this is the last item.
        if (position == getCount() - 1) {
            itemDivider.setVisibility(View.GONE);
        } else {
            itemDivider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Does nothing while items is still loading; otherwise position indexes items directly.
     * Installed Instagram-capable targets go through the hashtag dialog, and all others share
     * immediately.
     */
    public void shareAt(int position, final List<Uri> selectedImagesUri){
        if (items == null) {
            return;
        }

        final ShareTarget item = items.get(position);
        if (item.isAvailable()) {
            if(item.supports(ShareActionType.INSTAGRAM)){
                showInstagramDialog(item, selectedImagesUri);
            }
            else {
                pendingFuture = item.share(provider, selectedImagesUri);
            }
        } else {
            ToastUtils.showRes(R.string.app_uninstall);
        }
    }

    /**
     * Returns a SettableFuture that mirrors the task. On success it is set to the targets; on
     * error it receives the exception, and the task rethrows so it fails as well. SERIAL_EXECUTOR
     * runs this one at a time, after earlier serial AsyncTask work.
     */
    public final ListenableFuture<List<ShareTarget>> loadItems(){
        final SettableFuture<List<ShareTarget>> future = SettableFuture.create();
        ListenableFutureTask<List<ShareTarget>> task = ListenableFutureTask.create(new Callable<List<ShareTarget>>() {
            @Override
            public List<ShareTarget> call() throws Exception {
                List<ShareTarget> _items;
                try {
                    _items = provider.queryShareTargets(1, provider.getShareRequest());
                } catch (Exception e) {
                    future.setException(e);
                    throw e;
                }
                future.set(_items);
                return _items;
            }
        });

        AsyncTask.SERIAL_EXECUTOR.execute(task);
        return future;
    }

    public void refresh() {
        FutureCallbacks.addCallback(loadItems(), resultCallback);
    }

    public final void showInstagramDialog(final ShareTarget shareTarget, final List<Uri> selectedImagesUri){
        final AlertDialog.StyledBuilder dialogBuilder = new AlertDialog.StyledBuilder(activity);
        // Character.toChars turns the code point into its UTF-16 chars before they are appended to
        // the localized title.
        String head = ResourceUtils.getString(R.string.ig_dialog_title) + new String(Character.toChars(0x2764));
        // The positive button only dismisses the dialog; the share itself runs from the callback
        // passed to the hashtag helper.
        dialogBuilder.setTitle(head).setMessageRes(R.string.ig_dialog_description).
                setButtonRes(DialogInterface.BUTTON_POSITIVE, R.string.bc_dialog_button_ok, (dialog, which) -> dialog.dismiss()).
                setButtonTextColor(DialogInterface.BUTTON_POSITIVE, ResourceUtils.getColor(R.color.alert_dialog_text_highlight_color));
        // The lambda captures the target and URIs, so the share uses the selection as it was when
        // the dialog opened.
        HashtagDialogHelper.showHashtagDialog(dialogBuilder,ResourceUtils.getString(R.string.ig_hash_tag), 0,
                () -> performShare(selectedImagesUri, shareTarget));
    }
}
