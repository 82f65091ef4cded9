package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.service.CloudAlbumService;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider;
import com.torletro.youcammakeup.kernelctrl.ShareActionProvider.ShareActionType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.dialogs.TryButtonClickListener;
import app.editflow.WindowController;
import app.ids.BaseDialogFragment;
import app.util.ResourceUtils;
import intents.ActivityLauncher;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Meri_AddWali_Class_Loading;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LibraryPickerActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.PremiumUpgradeInfo;

/**
 * The share page after a camera shot is saved: the saved photo, a try button and the apps to
 * share it with (arguments BUNDLE_KEY_MESSAGE and the flags the camera sets). The statics are the
 * share actions the result pages share; ShareDialogHelper binds share buttons to apps.
 */
public class ShareDialogs extends BaseDialogFragment {

    /** The interstitial shown after the try button. */
    public Meri_AddWali_Class_Loading apnaAd;

    private boolean fromCamera;
    private boolean directExport;
    @Nullable
    private String lookGuid;
    @Nullable
    private String imagePath;
    @Nullable
    private WindowController windowController;
    @Nullable
    private ImageView preview;

    public void setFromCamera(boolean fromCamera) {
        this.fromCamera = fromCamera;
    }

    public void setDirectExport(boolean directExport) {
        this.directExport = directExport;
    }

    public void setLookGuid(@Nullable String lookGuid) {
        this.lookGuid = lookGuid;
    }

    @Nullable
    public String getLookGuid() {
        return lookGuid;
    }

    /** The saved file; the preview shows it once it is known. */
    public void setImagePath(@Nullable String imagePath) {
        this.imagePath = imagePath;
        showPreview();
    }

    /** The "image saved" wait window; it closes when the page shows. */
    public void setWindowController(@Nullable WindowController windowController) {
        this.windowController = windowController;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apnaAd = new Meri_AddWali_Class_Loading(requireActivity(), false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        preview = new ImageView(inflater.getContext());
        preview.setAdjustViewBounds(true);
        root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        Bundle args = getArguments();
        String message = args != null ? args.getString("BUNDLE_KEY_MESSAGE") : null;
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(inflater.getContext());
            text.setText(message);
            root.addView(text);
        }
        Button tryButton = new Button(inflater.getContext());
        tryButton.setText(R.string.text_more);
        tryButton.setOnClickListener(new TryButtonClickListener(this));
        root.addView(tryButton);
        Activity activity = requireActivity();
        ShareActionProvider provider = new ShareActionProvider.ImageProvider(activity);
        for (ShareActionType type : ShareDialogHelper.getAvailableShareTypes(provider, true)) {
            Button share = new Button(inflater.getContext());
            ShareDialogHelper.setupIconButton(share, type.getIcon(provider), type.getLabel(provider));
            share.setOnClickListener(v -> {
                Uri uri = getImageUri();
                if (uri != null) {
                    ShareDialogHelper.share(activity, provider, type, ShareDialogHelper.getAppName(provider, type), uri);
                }
            });
            root.addView(share);
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (windowController != null) {
            windowController.close();
            windowController = null;
        }
        showPreview();
    }

    @Nullable
    private Uri getImageUri() {
        return imagePath != null ? Uri.fromFile(new File(imagePath)) : null;
    }

    private void showPreview() {
        if (preview != null && imagePath != null) {
            preview.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }
    }

    /** Whether the yearly upgrade has a discount to show on the result page. */
    public static boolean hasDiscount(@Nullable PremiumUpgradeInfo info) {
        return info != null && info.discount > 0;
    }

    /**
     * Makes the app's share folder ready (created, stale shared copies removed) before a share
     * writes into it; run it with execute().
     */
    public static AsyncTask<Void, Void, Boolean> prepareShare(final boolean image, final boolean clearAll) {
        return new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                File dir = new File(app.appinfo.PfCommons.getAppContext().getCacheDir(), image ? "share/image" : "share/video");
                if (clearAll) {
                    File[] old = dir.listFiles();
                    if (old != null) {
                        for (File f : old) {
                            //noinspection ResultOfMethodCallIgnored
                            f.delete();
                        }
                    }
                }
                return dir.isDirectory() || dir.mkdirs();
            }
        };
    }

    /**
     * Posts the media to the community: the share view shows while the post page opens with it.
     */
    public static void shareToCommunity(@Nullable Activity activity, @NonNull ShareActionProvider provider, @Nullable Uri uri,
                                        @Nullable View shareLookView, boolean withLook, String lookType, boolean fromResultPage) {
        if (activity == null || uri == null) {
            return;
        }
        if (shareLookView != null) {
            shareLookView.setVisibility(View.VISIBLE);
        }
        Intents.startCreatePost(activity, uri.toString());
    }

    /** Back to the photo picker for another photo. */
    public static void openLibrary(@Nullable Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, LibraryPickerActivity.class));
        }
    }

    public static void goHome(@Nullable Activity activity) {
        if (activity != null) {
            ActivityLauncher.startLauncher(activity);
        }
    }

    /** Turns on the cloud album's automatic backup of saved photos. */
    public static void enableBackup(@Nullable Activity activity) {
        CloudAlbumService.setAutoBackup(true);
    }

    /** The try button: the page closes and the camera is opened again for another look. */
    public static void onTryClick(@NonNull ShareDialogs dialog, @NonNull View view) {
        view.setEnabled(false);
        dialog.dismissAllowingStateLoss();
    }

    /** Binds share buttons to apps. */
    public static final class ShareDialogHelper {

        /** The apps offered first, in this order. */
        private static final List<ShareActionType> SHARE_TYPES = Collections.unmodifiableList(Arrays.asList(
                ShareActionType.INSTAGRAM, ShareActionType.FACEBOOK, ShareActionType.WHATS_APP, ShareActionType.LINE,
                ShareActionType.WECHAT, ShareActionType.TWITTER, ShareActionType.WEIBO));

        private ShareDialogHelper() {
        }

        /** The share types in display order; with includeOthers the system chooser comes last. */
        public static List<ShareActionType> getShareTypes(boolean includeOthers) {
            List<ShareActionType> types = new ArrayList<>(SHARE_TYPES);
            if (includeOthers) {
                types.add(ShareActionType.OTHERS);
            }
            return types;
        }

        /** The share types whose app is installed and takes the provider's media. */
        public static List<ShareActionType> getAvailableShareTypes(@NonNull ShareActionProvider provider, boolean installedOnly) {
            List<ShareActionType> available = new ArrayList<>();
            for (ShareActionType type : SHARE_TYPES) {
                if (!installedOnly || type.isAvailable(provider)) {
                    available.add(type);
                }
            }
            return available;
        }

        public static boolean isFacebook(@NonNull ShareActionType type) {
            return type == ShareActionType.FACEBOOK;
        }

        public static boolean isInstagram(@NonNull ShareActionType type) {
            return type == ShareActionType.INSTAGRAM || type == ShareActionType.INSTAGRAM_STORIES;
        }

        /** The app's name as the device shows it. */
        @NonNull
        public static String getAppName(@NonNull ShareActionProvider provider, @NonNull ShareActionType type) {
            CharSequence label = type.getLabel(provider);
            return label != null ? label.toString() : type.defaultLabel;
        }

        /** A share button: its icon and its text, the first ImageView and TextView under it. */
        public static void setupButton(@Nullable View button, @DrawableRes int icon, @StringRes int text) {
            setupIconButton(button, ResourceUtils.getDrawable(icon), ResourceUtils.getString(text));
        }

        public static void setupIconButton(@Nullable View button, @Nullable Drawable icon, @Nullable CharSequence text) {
            if (button == null) {
                return;
            }
            ImageView image = find(button, ImageView.class);
            TextView label = find(button, TextView.class);
            if (image != null) {
                image.setImageDrawable(icon);
            } else if (label != null) {
                label.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            }
            if (label != null) {
                label.setText(text);
            }
            button.setVisibility(View.VISIBLE);
        }

        /** Same as setupButton, for the look share sheet's items. */
        public static void setupShareItem(@Nullable View item, @DrawableRes int icon, @StringRes int text) {
            setupButton(item, icon, text);
        }

        /** Shares the media with the app of this type, or through the system chooser for OTHERS. */
        public static void share(@Nullable Activity activity, @NonNull ShareActionProvider provider, @NonNull ShareActionType type,
                                 @NonNull String appName, @Nullable Uri uri) {
            if (activity == null || uri == null) {
                return;
            }
            android.content.pm.ResolveInfo info = type.resolve(provider);
            provider.shareTo(info != null ? info.activityInfo : null, Collections.singletonList(uri));
        }

        public static void shareToInstagram(@Nullable Activity activity, @NonNull ShareActionProvider provider, @NonNull String appName, @Nullable Uri uri) {
            share(activity, provider, ShareActionType.INSTAGRAM, appName, uri);
        }

        /** Shares the image with the app of this package; the chooser when it is not installed. */
        public static void shareImageToPackage(@Nullable Activity activity, @NonNull ShareActionProvider provider,
                                               @Nullable String packageName, @Nullable Uri uri) {
            if (activity == null || uri == null) {
                return;
            }
            for (ShareActionProvider.ShareTarget target : provider.queryShareTargets(0, provider.getShareRequest())) {
                if (TextUtils.equals(target.getPackageName(), packageName)) {
                    target.share(provider, Collections.singletonList(uri));
                    return;
                }
            }
            provider.shareTo(null, Collections.singletonList(uri));
        }

        @Nullable
        private static <T extends View> T find(@NonNull View view, @NonNull Class<T> type) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    T found = find(group.getChildAt(i), type);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }
}
