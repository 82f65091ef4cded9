/*
 * Feeds a ViewPager a fixed run of daily horoscope fragments and also acts as its page
 * transformer, shrinking each page's header as the page slides away from the centre.
 */
package com.torletro.beautycircle.controller.adapter;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import horoscope.HoroscopeDailyFragment;
import app.resources.ViewIds;

import com.torletro.beautycircle.view.widgetpool.common.HoroscopeHeaderLinearLayout;

/**
 * PagerAdapter for Horoscope Daily fragments.
 */
public class HoroscopeDailyPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.PageTransformer {
    public Activity activity;

    public HoroscopeDailyPagerAdapter(Activity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return 12000;
    }

    @Override
    public Fragment getItem(int offset) {
        // Only offset 6000 gets factor 1; every other page starts with 0.4.
        float factor = offset == 6000 ? 1 : 0.4F;
        return HoroscopeDailyFragment.newInstance(activity, offset, factor);
    }

    @Override
    public void transformPage(View view, float positionOffset) {
        HoroscopeHeaderLinearLayout horoscopeHeaderLinearLayout = (HoroscopeHeaderLinearLayout) view.findViewById(ViewIds.bc_horo_header_zoom);
        // Scale is 1 - 0.6 × |positionOffset|: 1 when centred, 0.7 at ±0.5 and 0.4 one page away.
        // The clamp to 0 only applies beyond about ±1.67.
        float factor = positionOffset > 0 ? 1 - 0.6F * positionOffset : 1 + 0.6F * positionOffset;
        horoscopeHeaderLinearLayout.setScaleBoth(factor < 0 ? 0 : factor);
    }
}
