/*
 * Every member here is inert: isSupported returns false, and the constructor, share and
 * setListener do nothing. Callers can therefore check isSupported and otherwise call these methods
 * with no effect, and neither interface declares a method.
 */
package com.torletro.beautycircle.utility;

import android.content.Context;
import android.net.Uri;

/*
 * Place holder for ShareHelper when unsupported
 */
public class ShareHelper {
    public interface ShareListener {
    }

    public interface ShareResultCallback {
    }

    public ShareHelper(Context context) {
    }

    public static boolean isSupported() {
        return false;
    }

    public void share(String shareTitle, String shareText, String shareStickerDesc, Uri shareImg, ShareResultCallback callback, boolean isLocalSticker) {}

    public void setListener(ShareListener listener) {}
}
