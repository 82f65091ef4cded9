/*
 * Reads the package name, version code and version name from the package manager, and label and
 * build strings from app resources, once into a singleton. The nested holder class defers
 * construction until the first getInstance call, and the static getters all read from that
 * instance.
 */
package app.about;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import app.tracing.TraceSections;
import app.util.Exceptions;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

public class ProductInfo
{
    public final String packageName;
    public final String versionCode;
    public final String versionName;
    public final String versionLabel;
    public final String buildNumber;

    public static class InstanceHolder
    {
        /**
         * Built when the holder class is first initialized, which the JVM does once and
         * thread-safely.
         */
        public static final ProductInfo INSTANCE = new ProductInfo();

        public static ProductInfo getInstance()
        {
            return INSTANCE;
        }
    }

    private ProductInfo()
    {
        TraceSections.TraceSection section = TraceSections.beginSection("ProductInfo", " - construct ProductInfo");
        final Context context = Globals.getInstance().getApplicationContext();
        this.packageName = context.getPackageName();
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // String.valueOf turns a null versionName into the text "null" rather than null.
            final String versionName = String.valueOf(packageInfo.versionName);
            String versionNumber = String.valueOf(packageInfo.versionCode);
            String versionLabel = context.getString(R.string.SR_NUMBER)
                    + " ("
                    + context.getString(R.string.VERSION_TYPE)
                    + ")";

            this.versionCode = versionNumber;
            this.versionName = versionName;
            this.versionLabel = versionLabel;
            this.buildNumber = context.getString(R.string.BUILD_NUMBER);

        } catch (PackageManager.NameNotFoundException e) {
            // Thrown during holder initialization, so the failure surfaces at the first
            // getInstance call.
            throw Exceptions.propagate(e);
        }
        section.close();
    }

    public static ProductInfo getInstance()
    {
        return ProductInfo.InstanceHolder.getInstance();
    }

    public static String getVersionCode()
    {
        return ProductInfo.getInstance().versionCode;
    }

    public static String getVersionName()
    {
        return ProductInfo.getInstance().versionName;
    }

    public static int parseMajorVersion(@NonNull String version) {
        // Integer division drops the last two digits, so "1234" gives 12; non-numeric text throws
        // NumberFormatException.
        return Integer.parseInt(version)/100;
    }

    public static String getBuildNumber()
    {
        return ProductInfo.getInstance().buildNumber;
    }
}
