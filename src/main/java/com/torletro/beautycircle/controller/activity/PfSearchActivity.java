package com.torletro.beautycircle.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.fragment.PfPageSearchFragment;
import com.torletro.beautycircle.controller.fragment.SearchResultFragment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * The community's search page: the posts a keyword (SearchKeyword extra, or hashTag) finds, or the
 * search box and top hash tags when none is given. In pick mode (PickMode extra) a tapped post is
 * handed back to the caller ("Post" extra) instead of opened.
 */
public class PfSearchActivity extends BaseArcMenuActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc_activity_search);
        Intents.processIntent(getIntent());
        if (savedInstanceState == null) {
            showPage(getIntent());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showPage(intent);
    }

    public void showPage(Intent intent) {
        String keyword = keywordOf(intent);
        Fragment page;
        if (TextUtils.isEmpty(keyword)) {
            page = new PfPageSearchFragment();
        } else {
            intent.putExtra("SearchKeyword", keyword);
            page = new SearchResultFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_main_panel, page).commitNowAllowingStateLoss();
    }

    @Nullable
    public static String keywordOf(@Nullable Intent intent) {
        if (intent == null) {
            return null;
        }
        String hashTag = intent.getStringExtra("hashTag");
        return !TextUtils.isEmpty(hashTag) ? hashTag : intent.getStringExtra("SearchKeyword");
    }

    public boolean isPickMode() {
        return getIntent().getBooleanExtra("PickMode", false);
    }
}
