/*
 * Reads a package's version code as a long on every Android version. getLongVersionCode checks the
 * running SDK level and uses the platform's long version code from Android P onward, or the older
 * int versionCode field before that. The nested PackageApi28 class holds each API 28 call in its
 * own small method, which callers must reach only behind such an SDK check. Its signing helpers
 * pass straight through to SigningInfo and PackageManager.
 */
package app.compat.pkg;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import androidx.annotation.DoNotInline;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/**
 * Helper for accessing features in {@link PackageInfo}
 */
public final class PackageVersionHelper {

    /**
     * Get the long version code.
     *
     * @param packageInfo PackageInfo.
     * @return The long version code.
     */
    public static long getLongVersionCode(@NonNull PackageInfo packageInfo) {
        // On Android P and later the long value can carry more than the 32 bits the old field
        // holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return PackageApi28.getVersionCode(packageInfo);
        } else {
            // The int field widens to long. A negative int stays negative after widening.
            return packageInfo.versionCode;
        }
    }

    /**
     * Everything in here needs API 28; call it only when SDK_INT is at least P, as
     * getLongVersionCode does.
     */
    @RequiresApi(Build.VERSION_CODES.P)
    public static class PackageApi28 {

        @DoNotInline
        public static long getVersionCode(PackageInfo packageInfo) {
            return packageInfo.getLongVersionCode();
        }

        @DoNotInline
        @Nullable
        public static android.content.pm.Signature[] getApkSigners(@NonNull SigningInfo signingInfo) {
            // May return null, as the annotation states.
            return signingInfo.getApkContentsSigners();
        }

        @DoNotInline
        @Nullable
        public static Signature[] getSigningHistory(@NonNull SigningInfo signingInfo) {
            return signingInfo.getSigningCertificateHistory();
        }

        @DoNotInline
        public static boolean hasMultipleSigners(@NonNull SigningInfo signingInfo) {
            return signingInfo.hasMultipleSigners();
        }

        @DoNotInline
        public static boolean hasSigningCertificate(@NonNull PackageManager pm, @NonNull String packageName, @NonNull byte[] certificate, int type) {
            // The type argument is handed unchanged to PackageManager, which uses it to read the
            // certificate bytes as raw X.509 or as a SHA-256 digest.
            return pm.hasSigningCertificate(packageName, certificate, type);
        }
    }
}
