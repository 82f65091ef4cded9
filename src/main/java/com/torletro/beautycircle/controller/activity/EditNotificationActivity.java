package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.torletro.beautycircle.BaseActivity;

import app.resources.AppPreferences;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import w.PreferenceView;

/**
 * The community's notification settings: one switch per kind of news (new followers, likes,
 * comments), kept in the app's preferences. Pages built on it give their layout (layoutResId, with
 * item_notify_linearLayout) and add their own rows in addPreferenceView; defaultItemsEnabled off
 * leaves the community's rows out.
 */
public class EditNotificationActivity extends BaseActivity {
    public static final String KEY_NOTIFY_FOLLOW = "bc_notify_follow";
    public static final String KEY_NOTIFY_LIKE = "bc_notify_like";
    public static final String KEY_NOTIFY_COMMENT = "bc_notify_comment";

    @LayoutRes
    public int layoutResId = R.layout.activity_notification_settings;
    public boolean defaultItemsEnabled = true;
    public ViewGroup itemContainer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        setTopBarTitle(R.string.bc_notification_settings);
        itemContainer = findViewById(R.id.item_notify_linearLayout);
        addPreferenceView();
    }

    /** Adds the community's switches (when defaultItemsEnabled). */
    public void addPreferenceView() {
        if (!defaultItemsEnabled) {
            return;
        }
        addSwitch(R.string.bc_notify_follow, KEY_NOTIFY_FOLLOW);
        addSwitch(R.string.bc_notify_like, KEY_NOTIFY_LIKE);
        addSwitch(R.string.bc_notify_comment, KEY_NOTIFY_COMMENT);
    }

    public void addSwitch(int textRes, final String key) {
        itemContainer.addView(new PreferenceView.PreferenceViewBuilder(this)
                .setLeftTextRes(textRes)
                .setCheckedValue(isEnabled(key))
                .setOnCheckedChangeListener((button, checked) -> AppPreferences.getInstance().edit().putBoolean(key, checked).apply())
                .build());
    }

    /** Whether the user wants news of this kind (on until switched off). */
    public static boolean isEnabled(String key) {
        return AppPreferences.getInstance().getBoolean(key, true);
    }
}
