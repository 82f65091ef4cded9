/*
 * Parses "major.minor.patch" strings into Version values and compares them, for upgrade and
 * up-to-date checks. The previous version a user upgraded from is taken from a semicolon-separated
 * upgrade history in preferences. loadStoredVersion works this out once and caches it in
 * storedVersion. getStoredVersion, hasStoredVersion and isNewerThanStored only read that cache, so
 * they see INVALID until loadStoredVersion has run; isUpgradeUser calls it first. Version.INVALID
 * (0.0.0) is the "no version" marker and is checked by identity, so only the instance returned by
 * failed parsing counts as invalid.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.google.common.base.Objects;
import com.google.common.base.Splitter;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.about.ProductInfo;

import app.util.CollectionUtils;

/**
 * Class for parsing version.
 */
public class VersionUtils {
    public static final Version minVersion = new Version(5,30,0);
    public static boolean initialized = false;
    public static Version storedVersion = Version.INVALID;

    /**
     * Pieces are trimmed and blank ones dropped, so "5.29.0; ;5.30.0;" splits into two entries.
     */
    public static final Splitter semicolonSplitter = Splitter.on(';').trimResults().omitEmptyStrings();

    /**
     * Returns the version of the last history entry, for example "5.29.0;5.30.1" gives 5.30.1;
     * null, empty or separator-only input gives INVALID.
     */
    public static Version parseLastVersion(String versionHistory) {
        if (TextUtils.isEmpty(versionHistory)) {
            return Version.INVALID;
        }

        List<String> versions = semicolonSplitter.splitToList(versionHistory);
        if (CollectionUtils.isEmpty(versions)) {
            return Version.INVALID;
        }

        return parseVersion(versions.get(versions.size() - 1));
    }

    // True stands for that client version is newer than stored version.
    public static boolean isNewerThanStored(final Version clientVersion) {
        // Returns false whenever nothing is stored, however new clientVersion is.
        return Version.INVALID != getStoredVersion() && clientVersion.isNewerThan(getStoredVersion());
    }

    /** Set (e.g. by a brand or test build) to keep the app from asking for upgrades. */
    public static volatile boolean upgradeDisabled = false;

    public static boolean isUpgradeDisabled() {
        return upgradeDisabled;
    }

    public static boolean hasStoredVersion() {
        return Version.INVALID != getStoredVersion();
    }

    /** The app was updated from an earlier version (one is kept in the upgrade history). */
    public static boolean isUpgradeUser() {
        loadStoredVersion();
        return hasStoredVersion();
    }

    /** The saved video can be opened in the video editor: it trims and re-encodes with MediaCodec (API 21). */
    public static boolean isVideoEditSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }


    public static final class Version {
        public final int major;
        public final int minor;
        public final int patch;

        public static final Version INVALID = new Version(0, 0, 0);

        public Version(int major, int minor, int patch) {
            this.major = major;
            this.minor = minor;
            this.patch = patch;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (other instanceof Version) {
                Version that = (Version) other;
                return this.major == that.major
                        && this.minor == that.minor
                        && this.patch == that.patch;
            }
            return false;
        }

        /**
         * Compares lexicographically on major, then minor, then patch, for example 5.30.0 is newer
         * than 5.29.9 because 30 > 29 decides it before patch is looked at.
         */
        public boolean isNewerThan(Version another) {
            return (major > another.major)
                    || (major == another.major && minor > another.minor)
                    || (major == another.major && minor == another.minor && patch > another.patch);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(major, minor, patch);
        }

        @Override
        public String toString() {
            return major + "." + minor + "." + patch;
        }
    }

    /** Orders versions oldest first (major, then minor, then patch). */
    public static final java.util.Comparator<Version> COMPARATOR = (a, b) ->
            a.isNewerThan(b) ? 1 : b.isNewerThan(a) ? -1 : 0;

    public static Version parseVersion(CharSequence version) {
        if (TextUtils.isEmpty(version)) {
            return Version.INVALID;
        }
        // matches() needs the whole input to fit, so "5.30.0(123)" parses to 5.30.0 but
        // "5.30.0-beta" gives INVALID; a digit run too large for int makes parseInt throw
        // NumberFormatException.
        Pattern p = Pattern.compile("^(\\d+)\\.(\\d+)\\.(\\d+)(\\(\\d+\\))?");
        Matcher m = p.matcher(version);
        if (!m.matches()) {
            return Version.INVALID;
        }

        // These are 1-based regex group numbers; the optional build-number group 4 is never read.
        int majorVersionIndex = 1, minorVersionIndex = 2, patchVersionIndex = 3, totalGroupCount = 3;
        int[] versionValues = new int[totalGroupCount];
        for (int i = 0; i < versionValues.length; ++i) {
            versionValues[i] = Integer.parseInt(m.group(i + 1));
        }

        return new Version(versionValues[majorVersionIndex - 1], versionValues[minorVersionIndex - 1], versionValues[patchVersionIndex - 1]);
    }

    /**
     * Runs at most once per process, and storedVersion stays INVALID when the history is empty or
     * unparsable.
     */
    public static void loadStoredVersion(){
        if (initialized) {
            return;
        }
        try {
            String history = QuickLaunchPreferenceHelper.getVersionUpgradeHistory();
            Version lastVersion = VersionUtils.parseLastVersion(history);

            if (VersionUtils.parseVersion(ProductInfo.getVersionName()).equals(lastVersion)){
                // The last version is current version, so we need to retrieve older version from history.
                int index = history.lastIndexOf(lastVersion.toString());
                // Index 0 means the current version is the first entry, so no older version
                // exists. Example: history "5.29.0;5.30.0" with current 5.30.0 gives index 7.
                // substring(0, 6) then drops the ';' and yields "5.29.0", so the stored version is
                // 5.29.0.
                if (index <= 0){
                    lastVersion = Version.INVALID;
                } else {
                    lastVersion = VersionUtils.parseLastVersion(history.substring(0, index - 1));
                }
            }
            storedVersion = lastVersion;
        } finally {
            // Set even when loading throws, so a failed load is not retried.
            initialized = true;
        }
    }

    /**
     * True only when the "latest version" preference is strictly greater than the running version;
     * an unparsable preference becomes INVALID (0.0.0) and so is never greater.
     */
    public static boolean isStoredNewer(){
        Version storedVersion = parseVersion(QuickLaunchPreferenceHelper.getAboutLatestVersion());
        Version currentVersion = parseVersion(ProductInfo.getVersionName());

        return versionComparator.compare(storedVersion, currentVersion) > 0;
    }

    /**
     * Returns the difference of the first field that differs, for example compare(5.31.0, 5.30.9)
     * = 31 - 30 = 1.
     */
    public static final Comparator<Version> versionComparator = new Comparator<Version>() {
        @Override
        public int compare(Version a, Version b) {
            if (Objects.equal(a, b)) {
                return 0;
            }
            if (a.major != b.major) {
                return a.major - b.major;
            } else if (a.minor != b.minor) {
                return a.minor - b.minor;
            } else {
                return a.patch - b.patch;
            }
        }
    };

    public static String getBuildVersionKey() {
        // Joins version name and API level, for example "5.30.0_33", so the key changes on either
        // an app update or an OS update.
        return ProductInfo.getVersionName() + '_' + Build.VERSION.SDK_INT;
    }

    public static Version getStoredVersion() {
        return storedVersion;
    }

    public static Version readPreferredVersion() {
        // Reads the first (oldest) history entry, unlike parseLastVersion. String.split does not
        // trim, so " 5.29.0" fails to parse and gives INVALID. An empty history splits to [""],
        // and the method then falls back to the current version name.
        List<String> versionHistoryStringList = Arrays.asList(QuickLaunchPreferenceHelper.getVersionUpgradeHistory().split(";"));
        final CharSequence preferredVersionHistoryDate = !TextUtils.isEmpty(versionHistoryStringList.get(0)) ? versionHistoryStringList.get(0) : ProductInfo.getVersionName();
        return VersionUtils.parseVersion(preferredVersionHistoryDate);
    }

    /**
     * Result < 0 means build version > latestVersion
     */
    public static int versionDistance(Version buildVersion, Version latestVersion) {
        // Weights major by 100 and ignores patch, for example build 5.29.4 against latest 5.31.0
        // gives 531 - 529 = 2. Integer.MIN_VALUE flags an INVALID argument.
        if (buildVersion == Version.INVALID) {
            Log.error("VersionUtils", "Build version \"" + buildVersion + "\" is an invalid version.");
            return Integer.MIN_VALUE;
        }
        if (latestVersion == Version.INVALID) {
            Log.error("VersionUtils", "Latest version \"" + latestVersion + "\" is an invalid version.");
            return Integer.MIN_VALUE;
        }
        return latestVersion.major * 100 + latestVersion.minor - buildVersion.major * 100 - buildVersion.minor;
    }

    /**
     * True when the build is not newer than latest, equal included; false when the build is newer
     * or either string fails to parse.
     */
    public static boolean isBuildUpToDate(CharSequence buildVersionStr, CharSequence latestVersionStr) {
        Version buildVersion = VersionUtils.parseVersion(buildVersionStr);
        if (buildVersion == Version.INVALID) {
            Log.error("VersionUtils", "Build version \"" + buildVersionStr + "\" is a invalid version.");
            return false;
        }
        Version latestVersion = VersionUtils.parseVersion(latestVersionStr);
        if (latestVersion == Version.INVALID) {
            Log.error("VersionUtils", "Latest version \"" + latestVersionStr + "\" is a invalid version.");
            return false;
        }
        if (versionComparator.compare(buildVersion, latestVersion) > 0) {
            Log.info("VersionUtils", "Newest build!!");
            return false;
        }

        return true;
    }

    public static boolean isPackageFlagged() {

            if (!PackageUtils.isAltStoreBuild() && PackageUtils.isPromoteYcv2()) {
            }
        return false;
    }

    @SuppressLint("ObsoleteSdkInt")
    public static boolean isSdkCheckDisabled() {
        return false;
    }
}
