/*
 * Decodes a bitmap from a path and turns an out-of-memory failure into a logged error and an app
 * restart with a low-memory message.
 */
package app.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import bitmaps.BitmapDecoder;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.pf.common.restart.RestartService;
import com.pf.common.utility.Log;

public class BitmapUtils {
  /**
   * Returns null for a null path, and also after an OutOfMemoryError once the restart has been
   * requested.
   */
  public static Bitmap decodeBitmapWithOptions(final Context context, final String path, final BitmapFactory.Options options) {
    if (path == null) {
      return null;
    }
    Bitmap bitmap = null;
    try {
      bitmap = BitmapDecoder.decode(context, path, options);
    }
    catch (OutOfMemoryError e) {
      Log.errorThrowable("BitmapUtilsWrapper", "", e);
      RestartService.restartWithMessage(Globals.getApplication(), R.string.memory_low_cannot_apply);
    }
    return bitmap;
  }

  public static Bitmap decodeBitmap(final Context context, final String path) {
    // Uses the decoder's default options.
    return decodeBitmapWithOptions(context, path, BitmapDecoder.defaultOptions);
  }
}
