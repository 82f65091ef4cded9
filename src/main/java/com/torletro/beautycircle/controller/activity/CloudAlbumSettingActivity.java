/*
 * Shows two cloud-album switches under the page title. Each switch takes its starting state from
 * CloudAlbumService and writes back to it when toggled, so this page saves nothing of its own.
 */
package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.torletro.beautycircle.service.CloudAlbumService;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import w.PreferenceView;

/**
 * The cloud album's settings (Intents.startCloudAlbumSetting): the album on or off, and automatic
 * backup of new photos. Switching the album off stops the uploads waiting.
 */
public class CloudAlbumSettingActivity extends EditNotificationActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Must be set before super.onCreate, whose addPreferenceView reads it; otherwise the
        // follow, like and comment rows would be added above these two.
        defaultItemsEnabled = false;
        super.onCreate(savedInstanceState);
        setTopBarTitle(R.string.picker_cloud_album);
        itemContainer.addView(new PreferenceView.PreferenceViewBuilder(this)
                .setLeftTextRes(R.string.picker_cloud_album)
                .setCheckedValue(CloudAlbumService.isEnabled())
                .setOnCheckedChangeListener((button, checked) -> {
                    // The flag is saved first. Only turning the album off also calls stop; turning
                    // it on starts nothing from here.
                    CloudAlbumService.setEnabled(checked);
                    if (!checked) {
                        CloudAlbumService.stop(null);
                    }
                })
                .build());
        itemContainer.addView(new PreferenceView.PreferenceViewBuilder(this)
                .setLeftTextRes(R.string.cloud_album_auto_backup)
                .setCheckedValue(CloudAlbumService.isAutoBackupOn())
                .setOnCheckedChangeListener((button, checked) -> CloudAlbumService.setAutoBackup(checked))
                .build());
    }
}
