/*
 * Holds a fixed in-memory catalog of two background presets stored in the app assets, each with
 * its guid, folder, version and inline JSON. findByGuid searches this catalog for a preset.
 */
package app.content;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import background.BackgroundInfo;

import com.google.common.collect.ImmutableList;

import java.util.List;

public final class BackgroundStickers {

  /**
   * Linear scan with TextUtils.equals, which tolerates null; returns null when no preset matches.
   */
  @Nullable
  public static BackgroundInfo findByGuid(final String guid) {
    for (BackgroundInfo sticker : BackgroundPresets.stickers) {
      if (TextUtils.equals(guid, sticker.guid)) {
        return sticker;
      }
    }
    return null;
  }

  public static final class BackgroundPresets {
    /**
     * Lists the same guids that the stickers entries carry.
     */
    public static final List<String> guids = ImmutableList.of(
        "BackGround_20200804_004",
        "BackGround_20200804_005"
    );

    /**
     * Each entry's JSON describes one static, centered background.jpg inside its root folder.
     */
    public static final List<BackgroundInfo> stickers = ImmutableList.of(
        BackgroundInfo.builder()
            .setGuid("BackGround_20200804_004")
            .setRootFolder("assets://background/BackGround_20200804_004")
            .setVersion(1)
            .setData("{\"version\":1,\"guid\":\"BackGround_20200804_004\",\"background_sticker\":[{\"file_name\":\"background.jpg\",\"align_mode\":\"align_center\",\"sticker_type\":\"static\"}]}")
            .build(),
        BackgroundInfo.builder()
            .setGuid("BackGround_20200804_005")
            .setRootFolder("assets://background/BackGround_20200804_005")
            .setData("{\"version\":1,\"guid\":\"BackGround_20200804_005\",\"background_sticker\":[{\"file_name\":\"background.jpg\",\"align_mode\":\"align_center\",\"sticker_type\":\"static\"}]}")
            .setVersion(1)
            .build()
    );
  }
}
