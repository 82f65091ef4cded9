/*
 * A live-show page screen whose one page is the coin balance fragment, under the coin balance
 * title; LivePageActivity adds it and hands it the intent's extras.
 */
package com.torletro.beautycircle.controller.activity;

import androidx.fragment.app.Fragment;

import com.torletro.beautycircle.controller.fragment.CoinBalanceFragment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/** The user's coin balance and the coin promotions. */
public class LiveCoinBalanceActivity extends LivePageActivity {
    @Override
    public Fragment createPage() {
        return new CoinBalanceFragment();
    }

    @Override
    public int getTitleId() {
        return R.string.bc_live_coin_balance_title;
    }
}
