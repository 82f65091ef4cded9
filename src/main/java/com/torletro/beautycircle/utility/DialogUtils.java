package com.torletro.beautycircle.utility;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.BCMTriggerParam;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import w.dialogs.AlertDialog;

/**
 * The community's small shared dialogs and messages: the empty-list message (with its retry),
 * the post-not-found dialog, the choice of sign-in ways and of photo source, and the short
 * in-page toasts.
 */
public final class DialogUtils {
    private static final long TOAST_DURATION = 2500L;

    private DialogUtils() {
    }

    /**
     * Shows the message in the empty layout (its empty_message_text) and, when retry is given,
     * makes the layout a retry button. hideAnimated fades the layout out when it is hidden.
     */
    public static void setupEmptyLayout(@Nullable View emptyLayout, @StringRes int messageRes, boolean hideAnimated, @Nullable View.OnClickListener retry) {
        if (emptyLayout == null) {
            return;
        }
        updateEmptyMessage(emptyLayout, messageRes);
        emptyLayout.setOnClickListener(retry);
        emptyLayout.setClickable(retry != null);
        if (hideAnimated && emptyLayout instanceof ViewGroup && ((ViewGroup) emptyLayout).getLayoutTransition() == null) {
            ((ViewGroup) emptyLayout).setLayoutTransition(new android.animation.LayoutTransition());
        }
    }

    /** Replaces the text of the empty layout's message (0 clears it). */
    public static void updateEmptyMessage(@Nullable View emptyLayout, @StringRes int messageRes) {
        if (emptyLayout == null) {
            return;
        }
        final TextView text = emptyLayout instanceof TextView ? (TextView) emptyLayout : (TextView) emptyLayout.findViewById(R.id.empty_message_text);
        if (text != null) {
            if (messageRes != 0) {
                text.setText(messageRes);
            } else {
                text.setText(null);
            }
        }
    }

    /**
     * The post (or what it points to) is gone: says so, and closes the activity when the dialog
     * closes if finishActivity is set.
     */
    public static void showPostNotFoundDialog(@Nullable final Activity activity, final boolean finishActivity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessageRes(R.string.bc_error_post_not_found)
                .setPositiveButtonRes(android.R.string.ok, null)
                .setOnDismissListener(dialog -> {
                    if (finishActivity) {
                        activity.finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * The ways to sign in or join that the entry page does not show, each opening the
     * registration flow it stands for (as Intents.startRegistration takes them).
     */
    public static void showMoreLoginOptions(final Activity activity, final boolean isOneOnOne) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final List<String> items = Arrays.asList(
                activity.getString(R.string.bc_register_with_email),
                activity.getString(R.string.bc_register_with_facebook),
                activity.getString(R.string.bc_register_with_wechat),
                activity.getString(R.string.bc_register_with_weibo),
                activity.getString(R.string.bc_register_have_account));
        // mode and source of each item, in the order above
        final int[][] flows = {{0, 0}, {2, 1}, {2, 5}, {2, 2}, {1, 0}};
        new AlertDialog.StyledBuilder(activity)
                .setRadioGroup(items, -1, (dialog, which) -> {
                    dialog.dismiss();
                    if (which >= 0 && which < flows.length) {
                        Intents.startRegistration(activity, flows[which][0], flows[which][1], 0, isOneOnOne);
                    }
                })
                .setTitleRes(R.string.bc_register_more_options)
                .create()
                .show();
    }

    /**
     * Take a photo (into photoPath, answered to cameraRequest) or pick one from the gallery
     * (answered to galleryRequest).
     */
    public static void showPhotoPicker(final Activity activity, final int cameraRequest, final int galleryRequest, @Nullable final String photoPath) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final List<String> items = new ArrayList<>();
        items.add(activity.getString(R.string.bc_photo_take));
        items.add(activity.getString(R.string.bc_photo_from_gallery));
        new AlertDialog.StyledBuilder(activity)
                .setRadioGroup(items, -1, (dialog, which) -> {
                    dialog.dismiss();
                    if (which == 0) {
                        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (photoPath != null) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                        }
                        activity.startActivityForResult(intent, cameraRequest);
                    } else if (which == 1) {
                        pickFromGallery(activity, galleryRequest);
                    }
                })
                .create()
                .show();
    }

    public static void pickFromGallery(Activity activity, int requestCode) {
        final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** Shows the in-page toast (a TextView already holding its text) for a moment. */
    public static void showToastView(@Nullable final TextView toast) {
        if (toast == null) {
            return;
        }
        toast.removeCallbacks((Runnable) toast.getTag(R.id.customToast));
        toast.animate().cancel();
        toast.setAlpha(1f);
        toast.setVisibility(View.VISIBLE);
        final Runnable hide = () -> hideToast(toast);
        toast.setTag(R.id.customToast, hide);
        toast.postDelayed(hide, TOAST_DURATION);
    }

    public static void hideToast(@Nullable TextView toast) {
        if (toast == null) {
            return;
        }
        toast.removeCallbacks((Runnable) toast.getTag(R.id.customToast));
        toast.animate().alpha(0f).withEndAction(() -> toast.setVisibility(View.GONE)).start();
    }

    /**
     * Acts on a message the chat module sent while the page shows: "showToast" puts its text (such
     * as "shared to ...") over the page for a moment.
     */
    public static void showTriggerDialog(@Nullable Activity activity, @Nullable ViewGroup parent, @Nullable BCMTriggerParam param) {
        if (activity == null || parent == null || param == null || !"showToast".equals(param.status)) {
            return;
        }
        final TextView toast = (TextView) activity.getLayoutInflater().inflate(R.layout.bc_view_trigger_toast, parent, false);
        toast.setText(param.text);
        parent.addView(toast);
        toast.postDelayed(() -> parent.removeView(toast), TOAST_DURATION);
    }
}
