package com.torletro.beautycircle.controller.activity;

import androidx.fragment.app.Fragment;

import com.torletro.beautycircle.controller.fragment.LivePastStreamingFragment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/** The live shows guide (the EPG): the shows to watch again; extras LiveIntentKey_epg_mode, LiveIntentKey_private_channel. */
public class LiveEpgActivity extends LivePageActivity {
    @Override
    public Fragment createPage() {
        return new LivePastStreamingFragment();
    }

    @Override
    public int getTitleId() {
        return R.string.bc_live_epg_title;
    }
}
