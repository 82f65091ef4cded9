package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import app.daltarex.pages.live.fragment.LiveFragmentFactory;

/** The replay of an ended live show (the show's post): the live screen with the replay page. */
public class LiveReplayActivity extends LiveAudienceActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        isPostLive = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public LiveFragmentFactory.AudienceType getAudienceType() {
        return LiveFragmentFactory.AudienceType.REPLAY;
    }
}
