/*
 * Opens and decodes images named either by asset URIs or by plain file paths. openStream maps
 * three asset prefixes onto AssetManager paths. Any other path goes through the app's
 * ContentResolver when PfCommons.canDecodeBitmap allows it, and otherwise to a FileInputStream.
 * The decode helpers build on openStream, log any failure and return null.
 */
package com.pf.common.utility;

import android.content.ContentResolver;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.appinfo.PfCommons;

public enum AssetUtils {
    ;
    /**
     * Anonymous subclass that overrides nothing, so every method keeps the StreamCodec defaults.
     */
    public static final codec.StreamCodec noOpCodec = new codec.StreamCodec() {};

    @Nullable
    public static Bitmap decodeBitmapWithOptions(@NonNull AssetManager assetManager, @NonNull String pathName, @Nullable BitmapFactory.Options options) {
        // try-with-resources closes the stream even when decoding fails; any Throwable, including
        // OutOfMemoryError, is logged and yields null.
        try (InputStream is = openStream(assetManager, pathName)) {
            return BitmapFactory.decodeStream(is, null, options);
        } catch (Throwable th) {
            Log.errorThrowable("AssetUtils", "loadImage", th);
            return null;
        }
    }

    /*
     * Expect the caller to properly closing the stream
     */
    public static InputStream openStream(AssetManager assetManager, String inputUri) throws IOException {
        if (inputUri.startsWith("assets://")) {
            return assetManager.open(inputUri.substring(9));
        } else if (inputUri.startsWith("file:///android_asset/")) {
            return assetManager.open(inputUri.substring(22));
        } else if (inputUri.startsWith("asset://")) {
            return assetManager.open(inputUri.substring(8));
        } else {
            // The path is turned into a file Uri and converted by UriUtils.toContentUri before the
            // ContentResolver opens it.
            if (PfCommons.canDecodeBitmap(inputUri)) {
                ContentResolver cr = PfCommons.getAppContext().getContentResolver();
                return cr.openInputStream(UriUtils.toContentUri(Uri.fromFile(new File(inputUri))));
            }
            return new FileInputStream(inputUri);
        }
    }

    public static String toAndroidAssetUri(@NonNull String uri) {
        return uri.replace("assets://", "file:///android_asset/");
    }

    @Nullable
    public static Bitmap decodeBitmap(@NonNull AssetManager am, @NonNull String pathName) {
        return decodeBitmapWithOptions(am, pathName, null);
    }

    @Nullable
    public static Bitmap decodeAppAsset(@NonNull String pathName) {
        return decodeBitmap(PfCommons.getAppContext().getAssets(), pathName);
    }

    public static InputStream openAppAsset(String inputUri) throws IOException {
        return openStream(PfCommons.getAppContext().getAssets(), inputUri);
    }

    public static boolean isAssetUri(String inputUri) {
        return !TextUtils.isEmpty(inputUri) && inputUri.startsWith("assets://");
    }

}
