/*
 * Static helpers for media capture and checks. They name new JPEG files or MediaStore image rows
 * after the current millisecond time, hash strings to hex, read the app version code, check that a
 * video lasts 3 to 180 seconds (showing a toast when it doesn't), and ask a helper class found by
 * reflection whether a redirect URL is allowed. The class keeps no state. Only md5Hash calls
 * another member, toHexString.
 */
package app.media;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.pf.common.utility.MediaDurationUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class StorageUtils {

    /**
     * Masking with 0xFF reads each byte as 0–255 rather than a negative int, and single digits are
     * zero-padded, so each byte yields exactly two characters: -1 gives "ff" and 10 gives "0a".
     */
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte aB : b) {
            String s = Integer.toHexString(0xFF & aB);
            if (s.length() == 1) {
                sb.append('0');
            }
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Only builds a File object; nothing is created on disk. Two calls in the same millisecond
     * return the same path.
     */
    public static File createTempImageFile(Context context) {

        File tempImageFile;
        // When external storage isn't mounted, the file goes in the app's cache directory instead.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String tempName = String.valueOf(new Date().getTime());
            tempImageFile = new File(Environment.getExternalStorageDirectory() + File.separator + tempName + ".jpg");
        } else {
            File cacheDir = context.getCacheDir();
            String tempName = String.valueOf(new Date().getTime());
            tempImageFile = new File(cacheDir, tempName + ".jpg");
        }
        return tempImageFile;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Both branches insert into the external images collection; the mounted check only picks which
     * Uri form is used. The row's display name is the millisecond timestamp, filed under DCIM.
     */
    @RequiresApi
    public static Uri insertImageUri(Context context) {
        Uri imageUri;
        String tempName = String.valueOf(new Date().getTime());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, tempName + ".jpg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM");

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            Uri uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
            imageUri = context.getContentResolver().insert(uri, values);
        }
        return imageUri;
    }

    public static int getAppVersionCode(Context context) {
        // Stays 1 if the package lookup fails; the failure is only logged.
        int appVersionCode = 1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("OtherUtils", "getAppVersion", e);
        }
        return appVersionCode;
    }

    public static File getCacheFile(Context context, String fileName) {
        String cachePath = context.getCacheDir().getPath();
        return new File(cachePath + File.separator + fileName);
    }

    /**
     * If MD5 is unavailable the result is the decimal String.hashCode, which has a different
     * length and may start with '-'. getBytes uses the platform default charset.
     */
    public static String md5Hash(String url) {

        String result;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(url.getBytes());
            result = toHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            result = String.valueOf(url.hashCode());
        }

        return result;
    }

    @TargetApi(Build.VERSION_CODES.R)
    public static boolean isVideoDurationValid(Context context, String path, Uri uri) {

        long duration = 0L;
        // A file-scheme Uri is turned into a plain path so it takes the MediaDurationUtils branch
        // below.
        if (uri != null && "file".equals(uri.getScheme())) {
            path = uri.getPath();
            uri = null;
        }

        if (uri != null) {
            String[] projection = {MediaStore.Video.Media.DURATION};
            ContentResolver contentResolver = context.getContentResolver();

            try (Cursor cursor = contentResolver.query(
                    uri,
                    projection,
                    null,
                    null,
                    null)) {

                //If media is not exist, Cursor will be null

                if (cursor != null) {
                    cursor.moveToFirst();
                    // Any exception here or in the query is swallowed, leaving duration at 0,
                    // which then fails the minimum check with the short-video toast.
                    @SuppressLint("Range") long videoDuration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    // Conversion truncates: 2999 ms becomes 2 s and is rejected, 180999 ms becomes
                    // 180 s and is accepted.
                    duration = TimeUnit.MILLISECONDS.toSeconds(videoDuration);
                }
            } catch (Exception e) {
                //ignore
            }
        } else {
            long videoDuration = MediaDurationUtils.getVideoDuration(context, path);
            duration = TimeUnit.MILLISECONDS.toSeconds(videoDuration);
        }

        // Both bounds are inclusive, so exactly 3 and exactly 180 seconds pass.
        if (duration < 3) {
            Toast.makeText(context, "The duration of the video can't less than 3 seconds", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (duration > 180) {
            Toast.makeText(context, "The duration of the video can't longer than 3 minutes", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }


    /**
     * Looks up the helper class by prefixing the app's package name and calls its
     * isRedirectFileUrlValid(String). The class object passed as receiver is ignored for a static
     * method. Only a Boolean.TRUE result counts as allowed; null or anything else gives false.
     */
    public static boolean isRedirectUrlAllowed(Context context, String url) {
        try {
            String actionUrlHelper = context.getPackageName() + ".utility.ActionUrlHelper";
            Class<?> classActionUrlHelper = Class.forName(actionUrlHelper);
            Method methodHelper = classActionUrlHelper.getMethod("isRedirectFileUrlValid", String.class);
            Object resultObject = methodHelper.invoke(classActionUrlHelper, url);
            return Boolean.TRUE.equals(resultObject);

        } catch (InvocationTargetException e) {
            Log.e("OtherUtils", "redirect url check failed", e);
            return false;
        } catch (Exception e) {
            Log.e("OtherUtils", "reflection exception", e);
        }

        //When the helper cannot be reached, just return false
        return false;
    }
}
