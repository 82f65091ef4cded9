package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.pf.common.android.PackageUtils;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.state.NewBadgeState;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import app.appinfo.PfCommons;
import app.util.PreferencesWrapper;
import network.NetworkManager2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;

/**
 * Helpers of the home screen: the two promote tiles that open the maker's other apps, the "new"
 * badges of tiles and buttons, and the sizes of the header and banner areas.
 */
public final class LauncherUtility {
    private static final PreferencesWrapper BADGES = new PreferencesWrapper("LAUNCHER_TILE_BADGES");

    /** The maker's other apps a promote tile can open. */
    public enum PromoteTile {
        YCP(R.string.pfcommon_showing_name_ycp, R.drawable.btn_ycp_icon, "TILE_NEW_BADGE_YCP") {
            @Override
            public String getPackageName() {
                return PackageUtils.getYcpPackageName();
            }
        },
        YCVB(R.string.pfcommon_showing_name_ycvb, R.drawable.btn_ycvb_icon, "TILE_NEW_BADGE_YCVB") {
            @Override
            public String getPackageName() {
                return PackageUtils.getYcvbPackage();
            }
        };

        @StringRes
        public final int titleRes;
        @DrawableRes
        public final int iconRes;
        public final String badgeKey;
        /** The tile's "new" badge, known once the tile is set up and while it is attached to a window. */
        @Nullable
        public View newIcon;

        PromoteTile(@StringRes int titleRes, @DrawableRes int iconRes, String badgeKey) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.badgeKey = badgeKey;
        }

        public abstract String getPackageName();

        /** Opens the app when it is installed, otherwise its store page. */
        public void launch(@Nullable Activity activity) {
            if (activity == null) {
                return;
            }
            if (!PackageUtils.launchApp(activity, getPackageName())) {
                PackageUtils.openStorePage(activity, getPackageName(), "ymk_launcher", "promote_tile");
            }
        }
    }

    /** The tiles of the two promote slots. */
    public static final PromoteTile FIRST_PROMOTE_TILE = PromoteTile.YCVB;
    public static final PromoteTile SECOND_PROMOTE_TILE = PromoteTile.YCP;

    /** A promote tile's click listener; it learns its tile when the tile is set up. */
    public abstract static class PromoteClickListener implements View.OnClickListener {
        public PromoteTile promoteTile;

        public PromoteTile getPromoteTile() {
            return promoteTile;
        }
    }

    private LauncherUtility() {
    }

    /**
     * Fills a promote tile (icon, title, new badge) and hands it and its tile kind to the listener.
     */
    public static void setupPromoteTile(@Nullable Activity activity, @Nullable ViewGroup tileView,
                                        @NonNull PromoteClickListener listener, @NonNull PromoteTile tile) {
        listener.promoteTile = tile;
        if (activity == null || tileView == null) {
            return;
        }
        ImageView icon = tileView.findViewById(R.id.promote_tile_icon);
        if (icon != null) {
            icon.setImageResource(tile.iconRes);
        }
        TextView title = tileView.findViewById(R.id.promote_tile_title);
        if (title != null) {
            title.setText(tile.titleRes);
        }
        tile.newIcon = tileView.findViewById(R.id.promote_tile_new_icon);
        if (tile.newIcon != null) {
            tile.newIcon.setVisibility(shouldShowNewBadge(tile.badgeKey) ? View.VISIBLE : View.GONE);
            tile.newIcon.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    tile.newIcon = v;
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (tile.newIcon == v) {
                        tile.newIcon = null;
                    }
                }
            });
        }
        tileView.setVisibility(View.VISIBLE);
        tileView.setOnClickListener(listener);
    }

    /** A tile's "new" badge shows until the user has opened the tile once. */
    public static boolean shouldShowNewBadge(String badgeKey) {
        return !BADGES.getBoolean(badgeKey, false);
    }

    public static void setBadgeSeen(String badgeKey) {
        BADGES.setBoolean(badgeKey, true);
    }

    /** Whether the server has news for a badge place (extras, notices, settings). */
    public static boolean isNewBadge(@NonNull NewBadgeState.BadgeItemType type) {
        return NetworkManager2.getInstance().getNewBadgeState().isNew(type);
    }

    /** Shows the badge view while the server has news for its place, hides it otherwise. */
    public static void showNewBadge(@Nullable Activity activity, @Nullable View badgeView, @NonNull NewBadgeState.BadgeItemType type) {
        if (activity == null || badgeView == null) {
            return;
        }
        boolean isNew = isNewBadge(type);
        activity.runOnUiThread(() -> badgeView.setVisibility(isNew ? View.VISIBLE : View.INVISIBLE));
    }

    /** The brand wall page of the web store. */
    public static String getBrandWallUrl() {
        return IAPWebStoreHelper.buildStoreUrl("brandwall", "launcher");
    }

    /** The home screen's top banner may carry an ad: never for subscribers or in consultation mode. */
    public static boolean isTopBannerAdEnabled() {
        return !IAPInfo.getInstance().checkPurchaseState() && !QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId();
    }

    public static int getStatusBarHeight() {
        int id = PfCommons.getAppResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? PfCommons.getAppResources().getDimensionPixelSize(id) : 0;
    }

    /** The window draws under the status bar (no inset at its top). */
    public static boolean isFullScreen(@NonNull View decorView) {
        Rect frame = new Rect();
        decorView.getWindowVisibleDisplayFrame(frame);
        return frame.top == 0;
    }

    /** The window leaves room for the status bar at its top. */
    public static boolean hasStatusBarInset(@NonNull View decorView) {
        return !isFullScreen(decorView);
    }

    /** Banner height per banner width. */
    public static float getBannerRatio() {
        return 9f / 16f;
    }

    /** Height of a full-width banner with the given height-per-width ratio. */
    public static int getBannerHeight(@NonNull View decorView, @NonNull Display display, float ratio) {
        int width = decorView.getWidth();
        if (width <= 0) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        }
        return Math.round(width * ratio);
    }

    /**
     * Height left for the home screen's header above a bottom area of the given height: the visible
     * window (without the status bar) less that area.
     */
    public static int calculateLayoutHeight(@NonNull View decorView, @NonNull Display display, int bottomHeight) {
        Rect frame = new Rect();
        decorView.getWindowVisibleDisplayFrame(frame);
        int windowHeight = frame.height();
        if (windowHeight <= 0) {
            Point size = new Point();
            display.getSize(size);
            windowHeight = size.y - getStatusBarHeight();
        }
        return Math.max(0, windowHeight - bottomHeight);
    }

    /** A launcher view whose being on screen the launcher event reports (yes/no) under its key. */
    public static final class MonitoredView {
        private final String key;
        private final int viewId;

        public MonitoredView(String key, int viewId) {
            this.key = key;
            this.viewId = viewId;
        }

        public String getKey() {
            return key;
        }

        public int getViewId() {
            return viewId;
        }
    }

    /** The first launcher's tiles. */
    public static final MonitoredView[] MONITORED_VIEWS = {
            new MonitoredView("cam", R.id.launcherMakeupCamBtn),
            new MonitoredView("natural", R.id.launcherNaturalMakeupBtn),
            new MonitoredView("brand_wall", R.id.launcherBrandWallBtn),
            new MonitoredView("skin_care", R.id.launcherSkinCareTile),
            new MonitoredView("aging", R.id.launcherAgingTile),
            new MonitoredView("ad_tile", R.id.launcher_native_ad_tile),
            new MonitoredView("ig_entry", R.id.launcherInstagramEntry)
    };

    /** The second launcher's entries. */
    public static final MonitoredView[] MONITORED_VIEWS_V2 = {
            new MonitoredView("cam", R.id.launcherMakeupCamBtn),
            new MonitoredView("skin_care", R.id.launcherSkinCareCamBtn),
            new MonitoredView("banner", R.id.launcher_banner_tile),
            new MonitoredView("premium_button", R.id.launcherSubscriptionEntryButton),
            new MonitoredView("setting", R.id.launcherSettingButton)
    };
}
