package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.torletro.beautycircle.model.PreferenceKey;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * Whether videos in the community play by themselves: one switch (on until switched off), kept in
 * the app's preferences under PreferenceKey.PREF_KEY_AUTO_PLAY_SETTING.
 */
public class AutoPlaySettingActivity extends EditNotificationActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        defaultItemsEnabled = false;
        super.onCreate(savedInstanceState);
        setTopBarTitle(R.string.setting_video_autoplay);
        addSwitch(R.string.setting_video_autoplay, PreferenceKey.PREF_KEY_AUTO_PLAY_SETTING);
    }
}
