/*
 * Turns text into its UTF-8 bytes, then into URL-safe Base64 with no padding or line breaks; null
 * or empty input gives an empty string.
 */
package app.util;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class Base64Encoder {
  @NonNull
  public static String encode(@Nullable String string) {
    if (!TextUtils.isEmpty(string)) {
      return Base64.encodeToString(string.getBytes(com.google.common.base.Charsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
    return "";
  }
}
