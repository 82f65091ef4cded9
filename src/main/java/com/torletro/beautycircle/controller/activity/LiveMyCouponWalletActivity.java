/*
 * A live-show page screen whose one page is the coupon wallet fragment, under the my-coupon title;
 * LivePageActivity adds it and hands it the intent's extras.
 */
package com.torletro.beautycircle.controller.activity;

import androidx.fragment.app.Fragment;

import com.torletro.beautycircle.controller.fragment.MyCouponWalletFragment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/** The coupons the user holds. */
public class LiveMyCouponWalletActivity extends LivePageActivity {
    @Override
    public Fragment createPage() {
        return new MyCouponWalletFragment();
    }

    @Override
    public int getTitleId() {
        return R.string.bc_live_my_coupon_title;
    }
}
