/*
 * A live-show page screen whose one page is the coin history fragment, under the coin history
 * title; LivePageActivity adds it and hands it the intent's extras.
 */
package com.torletro.beautycircle.controller.activity;

import androidx.fragment.app.Fragment;

import com.torletro.beautycircle.controller.fragment.CoinHistoryFragment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/** The user's coin history. */
public class LiveCoinHistoryActivity extends LivePageActivity {
    @Override
    public Fragment createPage() {
        return new CoinHistoryFragment();
    }

    @Override
    public int getTitleId() {
        return R.string.bc_live_coin_history_title;
    }
}
