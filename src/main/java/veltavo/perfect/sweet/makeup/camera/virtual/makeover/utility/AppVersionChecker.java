package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility;

import android.text.TextUtils;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import app.about.ProductInfo;

/**
 * Compares this build's version with the latest version the server announced (kept by
 * QuickLaunchPreferenceHelper from the init answer), for the deep-link error path: a link this
 * build can't open is "coming soon" on the latest version and "update the app" otherwise.
 */
public final class AppVersionChecker {
    private AppVersionChecker() {
    }

    /** No newer version is known: none was announced, it can't be read, or it is not above this build's. */
    public static boolean isLatestVersion() {
        return !hasNewerVersion();
    }

    /** The server announced a version above this build's. */
    public static boolean hasNewerVersion() {
        String latest = QuickLaunchPreferenceHelper.getLatestVersion();
        if (TextUtils.isEmpty(latest)) {
            return false;
        }
        VersionUtils.Version latestVersion = VersionUtils.parseVersion(latest);
        VersionUtils.Version buildVersion = VersionUtils.parseVersion(ProductInfo.getVersionName());
        if (latestVersion == VersionUtils.Version.INVALID || buildVersion == VersionUtils.Version.INVALID) {
            return false;
        }
        return VersionUtils.versionComparator.compare(latestVersion, buildVersion) > 0;
    }
}
