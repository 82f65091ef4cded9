/*
 * Static helpers that turn a makeup item's ItemConfig into rendering inputs, keeping no state of
 * their own. The getCurrent methods read the alpha, intensity or value of the ColorData that the
 * config's index selects. loadAlphaBitmap resolves a mask image path through LiveSettings and
 * loads it. When the image is not already ALPHA_8, it converts it with toByteArray into a
 * one-byte-per-pixel ALPHA_8 bitmap, and getMaskOrigin returns the same mask's origin.
 * buildContourProfile copies a bitmap's raw pixels and an ROI start point into a
 * FaceContourProfile.
 */
package com.pf.makeupcam.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.appinfo.PfCommons;
import bitmap.BitmapLoader;
import app.util.CollectionUtils;
import com.pf.makeupcam.camera.HighlightContour.ItemConfig;
import com.pf.ymk.model.YMKPrimitiveData;
import checks.Preconditions2;

import java.nio.ByteBuffer;
import java.util.List;

public final class ImageUtils2
{

      @NonNull
      public static byte[] toByteArray(@NonNull Bitmap bitmap)
      {
            Preconditions2.checkNotNull(bitmap, "bitmap is null!!!");
            try
            {
                  // EyeModel.bitmapToBytes is tried first; any Throwable from it, errors included,
                  // switches to the per-pixel path below.
                  return EyeModel.bitmapToBytes(bitmap);
            }
            catch (Throwable throwable)
            {
                  // Fallback: take the red channel of every pixel as one byte
                  int width = bitmap.getWidth();
                  int height = bitmap.getHeight();
                  int rowBytes = bitmap.getRowBytes();
                  // Rejection needs both conditions: a bitmap whose config is not ARGB_8888 still
                  // passes when its stride works out to 4 bytes per pixel, e.g. width 100 with
                  // rowBytes 400.
                  if (((bitmap.getConfig() != Bitmap.Config.ARGB_8888) && (rowBytes / width != 4))) {
                        throw new IllegalArgumentException("Unsupported bitmap!!! config=" + bitmap.getConfig() + ", stride=" + rowBytes + ", width=" + width);
                  }
                  // One byte per pixel with no row padding, written row by row, so a 100x50 bitmap
                  // gives a 5000-byte array.
                  ByteBuffer buffer = ByteBuffer.allocate(width * height);
                  int y = 0;
                  while (y < height)
                  {
                        int x = 0;
                        while (x < width)
                        {
                              buffer.put((byte) Color.red(bitmap.getPixel(x, y)));

                              x++;
                        }
                        y++;
                  }
                  return buffer.array();
            }
      }

      /**
       * Returns 0 for a null config or an index outside 0 to size-1; e.g. index 2 with three
       * colors returns the third entry's alpha, while index 3 returns 0.
       */
      public static int getCurrentAlpha(ItemConfig itemConfig)
      {
            int result = 0;
            if (itemConfig == null) {
                  return 0;
            }
            int index = itemConfig.getIndex();
            if ((index > -1) && (index < itemConfig.getColors().size())) {
                  return ((YMKPrimitiveData.ColorData) itemConfig.getColors().get(index)).getAlpha();
            }
            return result;
      }

      /**
       * Same bounds rule as getCurrentAlpha, reading the selected entry's intensity instead.
       */
      public static int getCurrentIntensity(ItemConfig itemConfig)
      {
            int result = 0;
            if (itemConfig == null) {
                  return 0;
            }
            int index = itemConfig.getIndex();
            if ((index > -1) && (index < itemConfig.getColors().size())) {
                  return ((YMKPrimitiveData.ColorData) itemConfig.getColors().get(index)).getIntensity();
            }
            return result;
      }

      /**
       * Same bounds rule again, reading the selected entry's getValue.
       */
      public static int getCurrentValue(ItemConfig itemConfig)
      {
            int result = 0;
            if (itemConfig == null) {
                  return 0;
            }
            int index = itemConfig.getIndex();
            if ((index > -1) && (index < itemConfig.getColors().size())) {
                  return ((YMKPrimitiveData.ColorData) itemConfig.getColors().get(index)).getValue();
            }
            return result;
      }

      /**
       * Returns null for a null config, an empty item id, a negative intensity or no mask path;
       * the config's intensity, not its color index, picks the mask.
       */
      public static Bitmap loadAlphaBitmap(ItemConfig itemConfig)
      {
            if ((itemConfig == null) || (TextUtils.isEmpty(itemConfig.getItemId())) || (itemConfig.getIntensity() < 0)) {
                  return null;
            }
            String maskPath = getMaskPath(itemConfig.getItemId(), itemConfig.getIntensity());
            if (TextUtils.isEmpty(maskPath)) {
                  return null;
            }
            Bitmap maskBitmap = Preconditions2.checkNotNull(BitmapLoader.loadBitmap(PfCommons.getAppContext(), maskPath, BitmapLoader.decodeOptions));
            // A mask that is already single-channel is returned as loaded, skipping the
            // conversion.
            if (maskBitmap.getConfig() == Bitmap.Config.ALPHA_8) {
                  return maskBitmap;
            }
            byte[] alphaBytes = toByteArray(maskBitmap);
            Bitmap alphaBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ALPHA_8);
            // Recycling comes only after the bytes and the new bitmap's size have been taken from
            // maskBitmap, because a recycled bitmap can no longer be read.
            maskBitmap.recycle();
            // Each byte from toByteArray becomes one pixel's alpha, so the fallback path makes the
            // red channel drive the mask.
            alphaBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(alphaBytes));
            return alphaBitmap;
      }

      /**
       * Returns null when either argument is null.
       */
      public static FaceContourProfile buildContourProfile(Bitmap bitmap, Point roiStart)
      {
            if ((bitmap == null) || (roiStart == null))
            {
                  return null;
            }else {
                  FaceContourProfile profile = new FaceContourProfile();
                  profile.m_height = bitmap.getHeight();
                  profile.m_width = bitmap.getWidth();
                  profile.m_stride = bitmap.getRowBytes();
                  // rowBytes times height covers the bitmap's full pixel data, so
                  // copyPixelsToBuffer has room; m_data keeps any row padding, which m_stride
                  // records.
                  ByteBuffer buffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
                  bitmap.copyPixelsToBuffer(buffer);
                  profile.m_data = buffer.array();
                  // The coordinates are written into the profile's own point rather than storing
                  // roiStart, so later changes to the caller's Point do not reach the profile.
                  Point profileRoiStart = profile.m_roi_start;
                  profileRoiStart.x = roiStart.x;
                  profileRoiStart.y = roiStart.y;
                  return profile;
            }
      }

      /**
       * Falls back to a new Point at (0,0) when the config is unusable or the item has no masks.
       */
      public static Point getMaskOrigin(ItemConfig itemConfig)
      {
            if ((itemConfig == null) || (TextUtils.isEmpty(itemConfig.getItemId())) || (itemConfig.getIntensity() < 0)) {
                  return new Point();
            }
            List<YMKPrimitiveData.Mask> masks = LiveSettings.getInstance().getMasks(itemConfig.getItemId());
            if (CollectionUtils.isEmpty(masks)) {
                  return new Point();
            }
            // intensity must be below the mask count, otherwise List.get throws.
            return masks.get(itemConfig.getIntensity()).getOrigin();
      }

      public static String getMaskPath(String itemId, int maskIndex)
      {
            // Masks come from the LiveSettings singleton, keyed by item id; null is returned when
            // the item has none, and maskIndex must be within the list.
            List<YMKPrimitiveData.Mask> masks = LiveSettings.getInstance().getMasks(itemId);
            if (CollectionUtils.isEmpty(masks)) {
                  return null;
            }

            return masks.get(maskIndex).getImagePath();
      }

}
