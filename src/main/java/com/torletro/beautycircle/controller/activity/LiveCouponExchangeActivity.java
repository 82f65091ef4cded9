package com.torletro.beautycircle.controller.activity;

import androidx.fragment.app.Fragment;

import com.torletro.beautycircle.controller.fragment.CouponExchangeFragment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/** Exchanging coins for the coupons of a group (extras COUPON_GROUP_ID, COUPON_GROUP_INFO). */
public class LiveCouponExchangeActivity extends LivePageActivity {
    @Override
    public Fragment createPage() {
        return new CouponExchangeFragment();
    }

    @Override
    public int getTitleId() {
        return R.string.bc_live_coupon_exchange_title;
    }
}
