package com.torletro.beautycircle.controller.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torletro.beautycircle.BaseArcMenuActivity;
import com.torletro.beautycircle.controller.fragment.BrandEditorialUserListFragment;
import com.torletro.beautycircle.controller.fragment.CampaignListFragment;
import com.torletro.beautycircle.controller.fragment.LookSalonFragment;
import com.torletro.beautycircle.controller.fragment.SearchResultFragment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * A list of posts or users (PostListType extra): looks, the posts of a circle type, the posts
 * about a product (found by its discover info), or a list of users. ShowTopPanel hides the bar
 * when false; Title names the list.
 */
public class PostListActivity extends BaseArcMenuActivity {

    /** What the list shows. */
    public enum PostListType {
        LOOK, CIRCLE_TYPE, SKU, USER_LIST, LIKED_USERS
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc_activity_search);
        setTopBarVisible(getIntent().getBooleanExtra("ShowTopPanel", true));
        String title = getIntent().getStringExtra("Title");
        if (!TextUtils.isEmpty(title)) {
            setTopBarTitle(title);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_main_panel, listFragment(getType()))
                    .commitNow();
        }
    }

    public PostListType getType() {
        Object type = getIntent().getSerializableExtra("PostListType");
        return type instanceof PostListType ? (PostListType) type : PostListType.LOOK;
    }

    public Fragment listFragment(PostListType type) {
        switch (type) {
            case CIRCLE_TYPE:
                return new CampaignListFragment();
            case SKU:
                getIntent().putExtra("SearchKeyword", getIntent().getStringExtra("DiscoverInfo"));
                return new SearchResultFragment();
            case USER_LIST:
            case LIKED_USERS:
                return new BrandEditorialUserListFragment();
            default:
                return new LookSalonFragment();
        }
    }
}
