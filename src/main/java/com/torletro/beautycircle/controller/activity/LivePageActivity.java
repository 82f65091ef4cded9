package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torletro.beautycircle.BaseActivity;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * A live-show screen that is one page under the top bar (the EPG, the coin and coupon pages): the
 * page gets the intent's extras as its arguments.
 */
public abstract class LivePageActivity extends BaseActivity {

    /** The page this screen shows. */
    public abstract Fragment createPage();

    /** The top bar's title. */
    public abstract int getTitleId();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc_activity_post);
        setTopBarTitle(getTitleId());
        if (savedInstanceState == null) {
            Fragment page = createPage();
            page.setArguments(getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_main_panel, page).commitNow();
        }
    }

    @Nullable
    public Fragment getPage() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_main_panel);
    }
}
