/*
 * Runs a look salon screen: a post list under a header with two tabs keyed by the salon types
 * "YMK" and "YCN", an ad slideshow, a horizontal brand strip and a full-screen brand grid popup.
 * onCreateView builds the header, creates a LookPostListAdapter, picks the first tab from the
 * "tab" intent extra, then loads ads and brands. A tab click sets tabName, brandCode and the
 * adapter's salon type, refreshes the list, moves the underline selector and reloads ads and
 * brands for that type. Brands fetched by loadBrands fill both user adapters, and tapping a brand
 * logs a PageviewEvent and opens that user's profile. The inherited adapter and headerView are
 * shared by every callback, and account changes only flag the adapter so that onResume does the
 * refresh.
 */
package com.torletro.beautycircle.controller.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.adapter.LookPostListAdapter;
import com.torletro.beautycircle.controller.adapter.PfPagingArrayAdapter;
import com.torletro.beautycircle.controller.adapter.PostAdapterListener;
import com.torletro.beautycircle.controller.adapter.ProfilePostListAdapter;
import com.torletro.beautycircle.controller.adapter.UserListAdapter;
import com.torletro.beautycircle.model.CampaignGroup;
import com.torletro.beautycircle.model.MeTabItem;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.view.widgetpool.common.SlideShowView;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.List;

import analytics.PageviewEvent;
import analytics.RegisterEvent;

import app.network.response.BaseResponse;
import app.resources.LayoutRes2;
import app.resources.StringResources;
import app.resources.ViewIds;

import android.widget.AdapterView;
import w.HorizontalGridView;

public class LookSalonFragment extends PostListFragment
{
    /**
     * Flags the list adapter for a forced refresh when account info changes; nothing reloads here,
     * and onResume performs the refresh. Registered in onCreateView and removed in onDestroy.
     */
    public final AccountManager.UserInfoListener accountListener = new AccountManager.UserInfoListener()
    {
        @Override
        public void onUserInfoChanged(final UserInfo userInfo) {
            Log.debugArgs();
            PfPagingArrayAdapter pagingAdapter = LookSalonFragment.this.adapter;
            if (pagingAdapter != null) {
                pagingAdapter.forceRefresh = true;
            }
        }
    };
    /**
     * Built once in the constructor and handed to the LookPostListAdapter created in onCreateView.
     */
    public final PostAdapterListener lookItemCallback;
    public SlideShowView adPanel;
    /**
     * Backs the horizontal strip in the header; showBrands fills it with the same users as
     * userGridAdapter, kept in server order.
     */
    public UserListAdapter brandsAdapter;
    public HorizontalGridView brandsList;

    public View toolBarSelector;
    public TextView makeupText;
    public TextView nailsText;
    /**
     * "makeup" or "nail" after a tab click, and at first the "tab" intent extra or null; passed on
     * to the profile activity when a brand is tapped.
     */
    public String tabName;
    /**
     * Salon type of the current tab, used as the brand filter in loadBrands.
     */
    public String brandCode;

    /**
     * Set to true only when a guest campaign group loads, and sent as a flag in the pageview
     * events of the tab clicks and onResume.
     */
    public boolean forcedRefresh = false;

    public ViewGroup userGridPopup;
    public UserListAdapter userGridAdapter;
    public GridView userGridView;

    public LookSalonFragment()
    {
        lookItemCallback = new BasePagingFragment.AdapterCallback();
    }

    /**
     * Needs a non-null list, because size() is read before any check, and a built header. An empty
     * list hides the brands section and leaves both adapters unchanged. Otherwise it replaces the
     * contents of the strip and grid adapters. The header is tappable only with five or more
     * brands: with 4, its listener is cleared and "see all" is hidden; with 5, a tap toggles the
     * popup.
     */
    public final void showBrands(List<UserInfo> items)
    {
        int itemCount = items.size();
        if (headerView == null)
        {
            Log.errorArgs("mHeaderView null");
            return;
        }
        View brandsOuter = headerView.findViewById(ViewIds.bc_looks_brands_outer);
        if (itemCount == 0)
        {
            if (brandsOuter != null)
            {
                brandsOuter.setVisibility(View.GONE);
            }
            Log.infoArgs("No data, hide the Brands view.");
            return;
        }

        // Clearing first makes a reload after a tab switch replace the old brands instead of
        // appending to them.
        brandsAdapter.clear();
        brandsAdapter.addAll(items);
        brandsList.setOnItemClickListener(brandItemClick);

        userGridAdapter.clear();
        userGridAdapter.addAll(items);
        userGridAdapter.setUserListType(NetworkUser.UserListType.BRAND);
        // Only the popup copy is sorted by display name; the strip keeps the order the server
        // returned.
        userGridAdapter.sort(UserInfo.comparatorOfDisplayName);
        userGridView.setOnItemClickListener(brandItemClickListener);

        if (brandsOuter != null)
        {
            brandsOuter.setVisibility(View.VISIBLE);
            View brandsHeader = brandsOuter.findViewById(ViewIds.bc_looks_brands_header);
            final View brandsSeeAll = brandsOuter.findViewById(ViewIds.bc_looks_brands_see_all);

            if (itemCount >= 5)
            {
                brandsHeader.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        toggleUserGridTask(LookSalonFragment.this, null);
                    }
                });
                if (brandsSeeAll != null) brandsSeeAll.setVisibility(View.VISIBLE);
            }
            else
            {
                brandsHeader.setOnClickListener(null);
                if (brandsSeeAll != null) brandsSeeAll.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Scales and slides the underline selector under the chosen tab: true selects nails, false
     * selects makeup. It needs the measured widths of the nails text, the makeup text and the
     * selector, checked in that order. The first one still at 0 gets a one-shot layout listener
     * that calls this again with the same direction, and the method returns, so each call adds at
     * most one listener.
     */
    public final void updateToolBarSelector(final boolean fromRight)
    {
        if (toolBarSelector == null || makeupText == null || nailsText == null)
            return;
        final int toolBarWidth = toolBarSelector.getWidth();

        int nailWidth = nailsText.getWidth();
        if (nailWidth == 0)
        {
            // nailsText width is not measured yet
            nailsText.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
            {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    // Removing the listener before re-entering keeps later layout passes from
                    // repositioning the selector again.
                    v.removeOnLayoutChangeListener(this);
                    refreshToolBarSelector(LookSalonFragment.this, fromRight);
                }
            });
            return;
        }

        int makeupWidth = makeupText.getWidth();
        if (makeupWidth == 0)
        {
            // makeupText width is not measured yet
            makeupText.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
            {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    v.removeOnLayoutChangeListener(this);
                    refreshToolBarSelector(LookSalonFragment.this, fromRight);
                }
            });
            return;
        }

        if (toolBarWidth == 0)
        {
            // toolBarSelector width is not measured yet
            toolBarSelector.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
            {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    v.removeOnLayoutChangeListener(this);
                    refreshToolBarSelector(LookSalonFragment.this, fromRight);
                }
            });
            return;
        }

        // scale factor: longest text width equals to the toolBarSelector width
        int textWidth = Math.max(nailWidth, makeupWidth);
        // The selector is scaled so its width matches the wider label. For example, labels of 120
        // and 90 px and a 60 px selector give a scale of 2.0, so it draws 120 px wide.
        float scaleFactor = textWidth / (float)toolBarWidth;

        View targetView = fromRight ? nailsText : makeupText;
        // The tab's position is taken from the label's parent, so the selector centres on the
        // whole tab cell and not only on the text.
        View parentView = (View)targetView.getParent();

        // translation: center the selector on the selected tab
        float centerX = parentView.getLeft() + parentView.getWidth() / 2.0F;
        // The left edge is placed so the scaled span of textWidth is centred on the cell. For
        // example, a cell at left 300 and 200 wide has its centre at 400, and with textWidth 120
        // the edge goes to 340, spanning 340 to 460.
        float aligned = centerX - textWidth / 2.0F;

        // Both labels are set so that exactly one of them shows as selected.
        makeupText.setSelected(!fromRight);
        nailsText.setSelected(fromRight);
        // Cancelling first lets a quick second tap start from the current position, and pivot 0
        // makes scaling grow from the left edge that the translation refers to.
        toolBarSelector.animate().cancel();
        toolBarSelector.setPivotX(0.0F);
        // While visible, the scale jumps and only the translation animates over 200 ms. The first
        // call places the selector while it is hidden and then reveals it, with no animation.
        if (toolBarSelector.getVisibility() == View.VISIBLE)
        {
            // animation case
            toolBarSelector.setScaleX(scaleFactor);
            toolBarSelector.animate()
                    .translationX(aligned)
                    .setDuration(200L)
                    .start();
        } else
        {
            // initial setup case
            toolBarSelector.setScaleX(scaleFactor);
            toolBarSelector.setTranslationX(aligned);
            toolBarSelector.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns 0 when the adapter is not a LookPostListAdapter, including when it is null, since
     * instanceof is then false.
     */
    public long getSalonId()
    {
        PfPagingArrayAdapter pagingArrayAdapter = this.adapter;
        return (pagingArrayAdapter instanceof LookPostListAdapter) ? ((LookPostListAdapter) pagingArrayAdapter).salonId : 0L;
    }

    /**
     * Does nothing for a null panel. On success it sets the fetched group and shows the panel. On
     * an error it clears the group but leaves the visibility as it was.
     */
    public final void showAdPanel(final Activity activity, final SlideShowView panel, final String campaignGroupID)
    {
        if (panel == null) {
            return;
        }
        CampaignGroup.fetch(campaignGroupID).chainTo(new PromisedTask.ResultTask<CampaignGroup>()
        {
            @Override
            public void onResult(CampaignGroup group) {
                panel.setCampaignGroup(activity, group);
                panel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onErrorCode(int errorCode) {
                panel.setCampaignGroup(activity, null);
            }
        });
    }

    /**
     * A missing account token counts as a guest. Guests try guestCampaignGroupID, and a loaded
     * group also records the "mkd" register source and sets forcedRefresh. Signed-in users go
     * straight to showAdPanel with campaignGroupID.
     */
    public final void loadAdPanel(final Activity activity, final SlideShowView panel, final String campaignGroupID, final String guestCampaignGroupID)
    {
        // Guests get the guest campaign group first and fall back to the regular one.
        if (AccountManager.getAccountToken() == null) {
            CampaignGroup.fetch(guestCampaignGroupID).chainTo(new PromisedTask.ResultTask<CampaignGroup>()
            {
                @Override
                public void onResult(CampaignGroup group) {
                    if (group == null) {
                        // A null group takes the same fallback path as a failed fetch.
                        onErrorCode(-2147483647);
                        return;
                    }
                    panel.setCampaignGroup(activity, group);
                    RegisterEvent.setSourceType("mkd");
                    forcedRefresh = true;
                    panel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onErrorCode(int errorCode) {
                    // Falls back to the regular campaign group through showAdPanel and clears the
                    // group currently on the panel.
                    showAdPanelTask(LookSalonFragment.this, activity, panel, campaignGroupID);
                    panel.setCampaignGroup(activity, null);
                }
            });
        } else {
            showAdPanel(activity, panel, campaignGroupID);
        }
    }

    /**
     * Requests users of type "Brand" filtered by the current brandCode for the signed-in user id,
     * with the arguments 0 and 999. The code is also stored on brandsAdapter. A null response or
     * null results ends in fail with an error code and showBrands is not called, so the brands of
     * the previous tab stay on screen.
     */
    public final void loadBrands()
    {
        ArrayList<String> types = new ArrayList<>();
        types.add("Brand");
        ArrayList<String> brandCodes = new ArrayList<>();
        brandCodes.add(brandCode);
        brandsAdapter.brandCode = brandCode;
        NetworkUser.listUsers(types, brandCodes, AccountManager.getUserId(), 0, 999).chainTo(new PromisedTask.ResultTask<BaseResponse<UserInfo>>() {
            @Override
            public void onResult(BaseResponse<UserInfo> resp) {
                if (resp == null || resp.results == null) {
                    fail(-2147483645);
                    return;
                }
                showBrandsTask(LookSalonFragment.this, resp.results);
            }
        });
    }

    /**
     * Null flips the popup's current state, and TRUE or FALSE force it. Showing notifies the grid
     * adapter before revealing it; hiding notifies the strip adapter so it redraws under the
     * closed popup.
     */
    public final void toggleUserGrid(Boolean visible)
    {
        if (visible == null) {
            visible = (userGridPopup.getVisibility() != View.VISIBLE);
        }

        if (Boolean.TRUE.equals(visible)) {
            userGridAdapter.notifyDataSetChanged();
            userGridPopup.setVisibility(View.VISIBLE);
        } else {
            brandsAdapter.notifyDataSetChanged();
            userGridPopup.setVisibility(View.GONE);
        }
    }


    /**
     * Click handler for the header strip. The tapped item's UserInfo is read from the view's tag,
     * and items without one are ignored. The pageview uses "YMK" when the current salon type is
     * "YMK" and "YCN" for any other value, which requires the adapter to be a LookPostListAdapter.
     */
    public final AdapterView.OnItemClickListener brandItemClick = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UserInfo data = (UserInfo) view.getTag();
            if (data != null) {
                if ("YMK".equals(((LookPostListAdapter) LookSalonFragment.this.adapter).getSalonType())) {
                    new PageviewEvent("brand", "YMK", 0L, false, data.id);
                } else {
                    new PageviewEvent("brand", "YCN", 0L, false, data.id);
                }
                Intents.startUserProfileActivity(LookSalonFragment.this.getActivity(), data.id, MeTabItem.MeListMode.Look, LookSalonFragment.this.tabName);
            }
        }
    };

    /**
     * Click handler for the popup grid, with the same tag lookup, pageview and profile launch as
     * the strip handler.
     */
    public final android.widget.AdapterView.OnItemClickListener brandItemClickListener = new android.widget.AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id)
        {
            UserInfo data = (UserInfo) view.getTag();
            if (data != null)
            {
                if ("YMK".equals(((LookPostListAdapter) adapter).getSalonType()))
                {
                    new PageviewEvent("brand", "YMK", 0L, false, data.id);
                }
                else
                {
                    new PageviewEvent("brand", "YCN", 0L, false, data.id);
                }
                Intents.startUserProfileActivity(getActivity(), data.id, MeTabItem.MeListMode.Look, tabName);
            }
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // This request code only redraws the existing list items; it does not fetch again.
        if (requestCode == 48148)
        {
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The header views must be found and their tab listeners set before the adapter is replaced at
     * the end of header setup. The first tab is "nail" only for that exact extra; a missing or any
     * other value selects the "YMK" tab. The views are not laid out yet here, so
     * updateToolBarSelector defers to a layout listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        View view = inflater.inflate(LayoutRes2.bc_fragment_pf_general, container, false);
        Intent intent = null;
        Activity a = getActivity();
        if (a != null) {
            intent = a.getIntent();
        }
        // Null when the fragment has no activity or the intent lacks the extra.
        tabName = intent != null ? intent.getStringExtra("tab") : null;
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setTopBarTitle(StringResources.bc_discovery_look);
        }
        setupViews(inflater, view, LayoutRes2.bc_view_header_look_salon, LayoutRes2.bc_view_footer);
        if (headerView != null) {
            adPanel = (SlideShowView) headerView.findViewById(ViewIds.bc_look_salon_ad_panel);
            toolBarSelector = headerView.findViewById(ViewIds.SalonToolBarSelector);
            makeupText = (TextView) headerView.findViewById(ViewIds.bc_looks_makeup_text);
            headerView.findViewById(ViewIds.bc_look_tab_makeup).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabName = "makeup";
                    if (adapter instanceof LookPostListAdapter) {
                        // Logged before the salon type changes, carrying the current salonId and
                        // forcedRefresh.
                        new PageviewEvent("show", "YMK", ((LookPostListAdapter) adapter).salonId, forcedRefresh, 0L);
                        brandCode = "YMK";
                        ((LookPostListAdapter) adapter).setSalonType("YMK");
                        // The list is refreshed after setSalonType so the reload uses the new
                        // tab's type.
                        adapter.refresh();
                        updateToolBarSelector(false);
                    }
                    loadAdPanelTab(LookSalonFragment.this, getActivity(), adPanel, "ymk_look", "LookSalonMKD");
                    // Brands are fetched again because loadBrands reads the brandCode just set.
                    loadBrandsTask(LookSalonFragment.this);
                }
            });
            nailsText = (TextView) headerView.findViewById(ViewIds.bc_looks_nails_text);
            headerView.findViewById(ViewIds.bc_look_tab_nails).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tabName = "nail";
                    if (adapter instanceof LookPostListAdapter) {
                        new PageviewEvent("show", "YCN", ((LookPostListAdapter) adapter).salonId, forcedRefresh, 0L);
                        brandCode = "YCN";
                        ((LookPostListAdapter) adapter).setSalonType("YCN");
                        adapter.refresh();
                        updateToolBarSelector(true);
                    }
                    loadAdPanelTab(LookSalonFragment.this, getActivity(), adPanel, "ycn_look", "LookSalonMKD");
                    loadBrandsTask(LookSalonFragment.this);
                }
            });
            // On China package builds the tab switch panel is hidden, so the first tab stays
            // fixed.
            if (PackageUtils.isChinaPackage()) {
                headerView.findViewById(ViewIds.bc_switch_tab_panel).setVisibility(View.GONE);
            }
            brandsList = (HorizontalGridView) headerView.findViewById(ViewIds.bc_looks_brands_list);
            brandsAdapter = new UserListAdapter(getActivity(), LayoutRes2.bc_view_item_publications, ViewIds.bc_publications_name);
            brandsList.setAdapter(brandsAdapter);
            brandsAdapter.setUserListType(NetworkUser.UserListType.BRAND);
            brandsAdapter.setEventSource((ProfilePostListAdapter) adapter);
        }
        // Replaces any adapter left from setupViews; the salon type must be set on it before the
        // first refresh below.
        adapter = new LookPostListAdapter(getActivity(), listView, LayoutRes2.bc_view_item_discover_list, lookItemCallback);
        adapter.setFooterLayout(LayoutRes2.bc_view_pf_footer);
        if ("nail".equals(tabName)) {
            brandCode = "YCN";
            ((LookPostListAdapter) adapter).setSalonType("YCN");
            updateToolBarSelector(true);
            loadAdPanel(getActivity(), adPanel, "ycn_look", "LookSalonMKD");
        } else {
            brandCode = "YMK";
            ((LookPostListAdapter) adapter).setSalonType("YMK");
            updateToolBarSelector(false);
            loadAdPanel(getActivity(), adPanel, "ymk_look", "LookSalonMKD");
        }
        // Load more is turned off, so the list shows only what a refresh returns.
        adapter.setLoadMoreEnabled(false);
        adapter.refresh();
        userGridPopup = (ViewGroup) view.findViewById(ViewIds.bc_user_grid_popup);
        // A tap on the popup's backdrop always closes it, not toggles it.
        userGridPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleUserGridTask(LookSalonFragment.this, Boolean.FALSE);
            }
        });
        userGridView = (GridView) userGridPopup.findViewById(ViewIds.bc_user_grid_view);
        userGridAdapter = new UserListAdapter(getActivity(), LayoutRes2.bc_view_item_publications, ViewIds.bc_publications_name);
        userGridView.setAdapter(userGridAdapter);
        userGridAdapter.setUserListType(NetworkUser.UserListType.BRAND);
        // Runs after the first tab is chosen so that brandCode is already set.
        loadBrands();
        setupButtons(view, true, false, false);
        setEmptyView(view, 0, true);
        // Paired with the removal in onDestroy so the listener does not outlive the fragment.
        AccountManager.addUserInfoListener(accountListener);
        attachBottomBar();
        return view;
    }

    @Override
    public void onDestroy() {
        AccountManager.removeUserInfoListener(accountListener);
        super.onDestroy();
    }

    /**
     * The pageview flag is true when forcedRefresh is set or the user is a guest. The list reloads
     * when its refresh window has expired or when the account listener flagged it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            boolean isAnonymousUser = AccountManager.getAccountToken() == null;
            if ("YMK".equals(((LookPostListAdapter) adapter).getSalonType())) {
                new PageviewEvent("show", "YMK", 0L, forcedRefresh || isAnonymousUser, 0L);
            } else {
                new PageviewEvent("show", "YCN", 0L, forcedRefresh || isAnonymousUser, 0L);
            }
            if (adapter.isRefreshExpired()) {
                adapter.forceRefresh = true;
                Log.debugArgs("Set ForcedRefresh by refresh expired.");
            }
            if (adapter.forceRefresh) {
                adapter.refresh();
            }
        }
    }

    /**
     * Consumes the back press only to close a visible brand popup; otherwise the back press is
     * left to other handling.
     */
    @Override
    public boolean handleBackPress() {
        if (userGridPopup.getVisibility() != View.VISIBLE) {
            return false;
        }
        toggleUserGrid(Boolean.FALSE);
        return true;
    }

    /**
     * Static forwarders let the anonymous callbacks reach the fragment through an explicit
     * instance.
     */
    public static boolean isForcedRefresh(LookSalonFragment fragment) {
        return fragment.forcedRefresh;
    }

    public static boolean setForcedRefresh(LookSalonFragment fragment, boolean value) {
        fragment.forcedRefresh = value;
        return value;
    }

    /**
     * Used by the one-shot layout listeners to run the selector update again once widths are
     * measured.
     */
    public static void refreshToolBarSelector(LookSalonFragment fragment, boolean fromRight) {
        fragment.updateToolBarSelector(fromRight);
    }

    public static SlideShowView getAdPanel(LookSalonFragment fragment) {
        return fragment.adPanel;
    }

    public static void loadAdPanelTab(LookSalonFragment fragment, Activity activity, SlideShowView panel, String campaignGroupID, String guestCampaignGroupID) {
        fragment.loadAdPanel(activity, panel, campaignGroupID, guestCampaignGroupID);
    }

    public static void loadBrandsTask(LookSalonFragment fragment) {
        fragment.loadBrands();
    }

    public static void toggleUserGridTask(LookSalonFragment fragment, Boolean visible) {
        fragment.toggleUserGrid(visible);
    }

    public static void showAdPanelTask(LookSalonFragment fragment, Activity activity, SlideShowView panel, String campaignGroupID) {
        fragment.showAdPanel(activity, panel, campaignGroupID);
    }

    /**
     * Takes a raw List and passes it on unchecked to showBrands, which expects UserInfo items.
     */
    public static void showBrandsTask(LookSalonFragment fragment, List items) {
        fragment.showBrands(items);
    }

}
