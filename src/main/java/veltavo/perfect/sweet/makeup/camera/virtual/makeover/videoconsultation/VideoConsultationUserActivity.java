/*
 * Screen that loads a user's consultation data through several network calls and builds a one- or
 * two-tab pager from it, framed by a balance, rating and shopping-cart bar. Each onResume picks a
 * path: with no account it either shows a legal-age dialog or fetches only the brand list, and
 * with a signed-in user it runs a chained request for stats, brands and listCalledBA history. Both
 * paths fill a ConsultationState and hand it to applyConsultationState, which builds the tabs only
 * while needsRefresh is true and then logs the shown tab. The fields userInfo, balanceCredit,
 * hideBalance and tabPagerAdapter are shared by the loaders, the tab listeners, the gift popup
 * check and the balance refresh. When a main load fails, a dialog appears whose button leaves
 * through handleBack.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation;

import app.bridatix.BaseCustomerFragment;
import app.bridatix.CallingBrandWallFragment;
import app.bridatix.BridaTixFragment;
import app.appinfo.PfCommons;
import androidx.core.content.ContextCompat;
import intents.ActivityLauncher;
import schedulers.SchedulerProvider;
import app.util.HangupListeners;
import app.util.CollectionUtils;
import app.util.BooleanUtils;
import app.util.ViewSet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKOneToOneConsultationEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.dialogs.PouDialog;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.controller.fragment.AdvisorsFragment;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.ShoppingCartWidget;
import com.torletro.beautycircle.utility.doserver.DoNetworkBA;
import com.torletro.beautycircle.utility.doserver.DoNetworkBrand;
import com.torletro.beautycircle.utility.doserver.DoNetworkManager;
import com.torletro.beautycircle.utility.doserver.DoNetworkUser;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.google.android.material.tabs.TabLayout;
import com.google.common.util.concurrent.FutureCallback;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import w.dialogs.AlertDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class VideoConsultationUserActivity extends BaseActivity {

    /**
     * Mutable holder that one load path fills step by step and then passes to
     * applyConsultationState. Each load creates a new instance. The tab listener keeps the
     * instance it was built with.
     */
    public static class ConsultationState {
        public DoNetworkUser.Stats stats;
        public DoNetworkBrand.BrandResult brandResult;
        /**
         * Read by onTabSelected and logTabShown: a count above 0 logs SHOW, and 0 or less logs
         * NO_ONLINE_SHOW.
         */
        public int brandCount;
        /**
         * True only when listCalledBA returned a non-empty list. onBrandListLoaded always sets it
         * false, so signed-out users get one tab.
         */
        public boolean hasBA;
        /**
         * Set true when the brand list is empty or has exactly one entry, and false for two or
         * more.
         */
        public boolean singleBrand;

        public DoNetworkUser.Stats getStats() {
            return stats;
        }

        public DoNetworkBrand.BrandResult getBrandResult() {
            return brandResult;
        }

        public int getBrandCount() {
            return brandCount;
        }

        public boolean isSingleBrand() {
            return singleBrand;
        }

        public void setBrandResult(DoNetworkBrand.BrandResult result) {
            brandResult = result;
        }

        public void setBrandCount(int count) {
            brandCount = count;
        }

        public void setSingleBrand(boolean onlySingle) {
            singleBrand = onlySingle;
        }

        public void setHasBA(boolean isBA) {
            hasBA = isBA;
        }

        public void setStats(DoNetworkUser.Stats stats) {
            this.stats = stats;
        }

        public boolean hasBA() {
            return hasBA;
        }
    }

    /**
     * Builds the pages from tabTitles, so the page count always equals the number of titles that
     * setupViewPager added: one or two.
     */
    public static class TabPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        /**
         * setupViewPager passes state.isSingleBrand() here, so tab 0 becomes BridaTixFragment
         * exactly when the brand list had zero or one entries.
         */
        public final boolean isBAMode;
        public final List<String> tabTitles;
        /**
         * Filled by instantiateItem, keyed by position. It lets the activity reach the live page
         * fragment rather than a fresh one from getItem.
         */
        public final SparseArray<Fragment> fragmentCache = new SparseArray<>();

        public TabPagerAdapter(FragmentManager fm, List<String> tabTitles, boolean isBAMode) {
            super(fm);
            this.tabTitles = tabTitles;
            this.isBAMode = isBAMode;
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The state adapter may return a restored fragment instead of calling getItem. Caching
            // the result here is what makes getCachedFragment see the instance actually shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentCache.put(position, fragment);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // With the one or two titles that setupViewPager adds, the pager asks only for
            // positions 0 and 1.
            switch (position) {
                case 0:
                    if (isBAMode) {
                        return new BridaTixFragment();
                    }
                    Bundle bundle = new Bundle();
                    // The brand wall page always receives ONLY_DEFAULT_BRAND false.
                    bundle.putBoolean("ONLY_DEFAULT_BRAND", false);
                    Fragment fragment = new CallingBrandWallFragment();
                    fragment.setArguments(bundle);
                    return fragment;
                case 1:
                    return AdvisorsFragment.newInstance(AdvisorsFragment.Page.ONE_ON_ONE_TAB.getValue());
                default:
                    return null;
            }
        }

        public View createTabView(Activity activity, int tabIndex) {
            // The inflated view must contain R.id.tabTitle. setTabHighlight looks that id up later
            // to recolour the title.
            View v = LayoutInflater.from(activity).inflate(R.layout.vc_user_tab_title_layout, null);
            TextView tabTitle = v.findViewById(R.id.tabTitle);
            tabTitle.setText(tabTitles.get(tabIndex));
            return v;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        /**
         * Returns null until the pager has instantiated that position, so every caller checks for
         * null.
         */
        public Fragment getCachedFragment(int position) {
            return fragmentCache.get(position);
        }
    }

    public TextView userRateText;
    public TextView balanceText;
    public View balanceArea;
    public View ratingScoreArea;
    public View checkoutCartArea;
    public View checkoutCart;
    public TextView checkoutCartIndicatorText;
    public View bottomBarShadow;

    public View shoppingCartPopupPrompt;
    public View divider;
    public TextView titleText;
    public View titleDivider;

    public ViewPager userPageViewPager;
    public TabLayout tabLayout;

    public TabPagerAdapter tabPagerAdapter;
    /**
     * The adapter holds this same list, not a copy. clear() in setupViewPager therefore also
     * changes what an earlier adapter sees.
     */
    public final List<String> tabTitles = new ArrayList<>();
    public ViewSet visibilityGroup;

    /**
     * Sum of credit and timeLimitCoin from the user's credit record. For example, credit 10 and
     * timeLimitCoin 5 show as 15.
     */
    public long balanceCredit;
    /**
     * Set only by updateBalanceView. Once true, refreshBalance keeps the balance area hidden and
     * skips the user-info query.
     */
    public boolean hideBalance;

    // Lifecycle control
    public UserInfo userInfo;
    /**
     * Lets applyUserInfo build the pager only once. checkBAStatus sets it back to true so that the
     * next applied state rebuilds the pager.
     */
    public boolean needsRefresh = true;
    /**
     * Gates refreshStats in applyConsultationState and the shadow reveal in setBalanceVisible.
     * Nothing in this class sets it.
     */
    public boolean shouldRefreshStats;

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean handleBack() {
        // Always returns true after logging a BACK event tagged with the current tab name.
        super.handleBack();
        new YMKOneToOneConsultationEvent.Builder(YMKOneToOneConsultationEvent.Operation.BACK)
                .setTab(getTabEventName())
                .send();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public final void updateBalanceView(boolean forceFree) {
        // A price of 0 on the default brand, or the test config's free mode, hides the balance
        // area.
        hideBalance = (forceFree
                || TestConfigHelper.getInstance().isVideoConsultationIsFreeMode());
        balanceText.setText(String.valueOf(balanceCredit));
        balanceArea.setVisibility(hideBalance ? View.GONE : View.VISIBLE);

        Long accountId = AccountManager.getUserId();
        // Launching with the NO_SHOW_POU extra set to true skips the gift popup check. Signed-out
        // users never reach it.
        if (accountId != null && !getIntent().getBooleanExtra("NO_SHOW_POU", false)) {
            checkGiftPopup(accountId);
        }
    }

    public final String getTabEventName() {
        // Position 0 maps to CALL and position 1 to RECENT_SHOW. Any other value, such as -1 when
        // no tab is selected, yields an empty name. The single non-history tab also reports CALL.
        switch (tabLayout.getSelectedTabPosition()) {
            case 0:
                return YMKOneToOneConsultationEvent.Tab.CALL.getName();
            case 1:
                return YMKOneToOneConsultationEvent.Tab.RECENT_SHOW.getName();
        }
        return "";
    }

    public final void setTabHighlight(boolean isHighlight, int tabIndex) {
        // The first child of TabLayout is its strip of tab views, so tabIndex indexes that strip
        // directly.
        ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);
        View tab = tabs.getChildAt(tabIndex);
        TextView tabText = tab.findViewById(R.id.tabTitle);
        // A tab whose view holds no R.id.tabTitle, for example before setCustomView is applied, is
        // left uncoloured.
        if (tabText != null) {
            int color = ContextCompat.getColor(this, isHighlight ? R.color.main_style_color_ex : R.color.call_panel_text_color_black);
            tabText.setTextColor(color);
        }
    }

    public final void setBadgeVisible(boolean visible) {
        // Always targets the strip's second tab. It assumes the two-tab layout, which
        // onTabLayoutChanged checks through tabTitles before calling.
        View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(1);
        View badge = tab.findViewById(R.id.badge);
        badge.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void goToLauncher() {
        // finish() after the launch removes this screen, so back from the launcher does not return
        // here.
        startActivity(new Intent(getApplicationContext(), LauncherActivity.class));
        overridePendingTransition(R.anim.bc_slide_in_left, R.anim.bc_slide_out_right);
        finish();
    }

    public final void updateCheckoutCart(ConsultationState state) {
        // The cart bar and its shadow appear only when the state reports hasBA. A null state hides
        // both.
        if (state == null || !state.hasBA()) {
            checkoutCartArea.setVisibility(View.GONE);
            bottomBarShadow.setVisibility(View.GONE);
            return;
        }
        checkoutCartArea.setVisibility(View.VISIBLE);
        bottomBarShadow.setVisibility(View.VISIBLE);
        Intent _intent = getIntent();
        if (_intent.getBooleanExtra("INTENT_KEY_CHECK_OUT_CART", false)) {
            // Removing the extra means the cart prompt animation plays once per launching intent,
            // not on every resume.
            _intent.removeExtra("INTENT_KEY_CHECK_OUT_CART");
            shoppingCartPopupPrompt.setVisibility(View.VISIBLE);
            Animation shoppingCartPromptAnim = AnimationUtils.loadAnimation(PfCommons.getAppContext(), R.anim.shopping_cart_prompt);
            shoppingCartPopupPrompt.startAnimation(shoppingCartPromptAnim);
        }
    }

    public final void setBalanceVisible(boolean visible) {
        // The shadow is only turned on here, never off. It needs a visible request,
        // shouldRefreshStats true, and a currently hidden shadow.
        if (bottomBarShadow.getVisibility() == View.GONE && visible && shouldRefreshStats) {
            bottomBarShadow.setVisibility(View.VISIBLE);
        }
        balanceArea.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setRatingVisible(boolean visible) {
        ratingScoreArea.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setupShoppingCart() {
        // Init shoppingCartWidget
        ShoppingCartWidget.Builder shoppingCartWidgetBuilder = new ShoppingCartWidget.Builder(this, checkoutCart);
        // checkoutCart and checkoutCartIndicatorText must already be bound, which is why onCreate
        // calls this only after findViewById.
        shoppingCartWidgetBuilder
                .setIndicatorText(checkoutCartIndicatorText)
                .setOnCartClickListener(this::onCartClicked)
                .setCheckoutCallback(new FutureCallback<String>() {
                    @Override
                    public void onSuccess(@NonNull String responseJsonStr) {
                        // The checkout response JSON is parsed for the URL that openCheckoutCart
                        // then opens with the shopping cart title.
                        final ApiRequest request = new ApiRequest(responseJsonStr);
                        final String checkoutCartUrl = request.getUrl();
                        Log.debug(TAG, "OnCheckoutCartCallback: " + checkoutCartUrl);
                        ShoppingCartWidget.openCheckoutCart(VideoConsultationUserActivity.this, checkoutCartUrl, 1, 0L, PfCommons.getAppContext().getString(R.string.ycs_shopping_cart_title));
                    }

                    @Override
                    public void onFailure(@NonNull Throwable t) {
                        // A failed checkout only logs. The user sees no dialog.
                        Log.errorThrowable(TAG, "shoppingCartWidget checkout cart server response error.", t);
                    }
                }).setSourceType(ShoppingCartWidget.SourceType.UNDEFINE).build();
    }

    public final void setupTabLayout(final ConsultationState state) {
        // setupWithViewPager creates the tabs from getPageTitle. That is why the loop below can
        // replace each tab's view afterwards.
        tabLayout.setupWithViewPager(userPageViewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Looked up on each selection because the page fragment may be created or restored
                // after the listener is attached.
                BaseCustomerFragment fragment = (BaseCustomerFragment) tabPagerAdapter.getCachedFragment(0);
                switch (tab.getPosition()) {
                    case 0:
                        // Uses the brand count captured when the tabs were built, not the count
                        // from a later resume.
                        YMKOneToOneConsultationEvent.Operation operation =
                                (state.getBrandCount() > 0)
                                        ? YMKOneToOneConsultationEvent.Operation.SHOW
                                        : YMKOneToOneConsultationEvent.Operation.NO_ONLINE_SHOW;

                        new YMKOneToOneConsultationEvent.Builder(operation).send();
                        if (fragment != null) {
                            // Reselecting tab 0 after visiting another tab resets the brand page
                            // through BaseCustomerFragment.resetState.
                            fragment.resetState();
                        }
                        break;
                    case 1:
                        new YMKOneToOneConsultationEvent.Builder(YMKOneToOneConsultationEvent.Operation.RECENT_SHOW).send();
                        // Tab 1 only exists when hasBA is true, and only the signed-in chain sets
                        // that, so userInfo was non-null when the tabs were built; a later sign-out
                        // clears it in onResume without rebuilding the tabs.
                        if (userInfo != null) {
                            PreferenceHelper.setHasNewCallingHistory(userInfo.id, false);
                        }
                        // Opening the history tab clears both the stored new-history flag and the
                        // badge.
                        setBadgeVisible(false);
                        break;
                }

                // The selected tab gets main_style_color_ex. onTabUnselected turns the previous
                // tab back to black.
                setTabHighlight(true, tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabHighlight(false, tab.getPosition());
            }
        });

        // The badge is re-evaluated on every layout pass of the tab bar. This covers the case
        // where the tab views did not exist yet when the tabs were built.
        tabLayout.addOnLayoutChangeListener(this::onTabLayoutChanged);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabLayoutItem = tabLayout.getTabAt(i);
            if (null != tabLayoutItem) {
                View customTabView = tabPagerAdapter.createTabView(this, i);
                tabLayoutItem.setCustomView(customTabView);
                // Sets the starting colour for each tab, since the selection listener fires only
                // on later changes.
                setTabHighlight(tabLayoutItem.isSelected(), tabLayoutItem.getPosition());
            }
        }
    }

    public final void setupViewPager(ConsultationState state) {
        tabTitles.clear();
        // hasBA true gives two tabs (call and recents) and hides the title bar. False gives a
        // single tab whose title also appears in titleText.
        if (state.hasBA()) {
            titleText.setVisibility(View.GONE);
            titleDivider.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
            tabTitles.add(getString(R.string.history_call));
            tabTitles.add(getString(R.string.recents_call));
        } else {
            tabTitles.add(getString(R.string.beauty_advisor_one_on_one));
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(R.string.beauty_advisor_one_on_one);
            titleDivider.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }

        // Set up tabLayout & userPageViewPager
        tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabTitles, state.isSingleBrand());
        userPageViewPager.setAdapter(tabPagerAdapter);
        // Must run after setAdapter, because setupTabLayout builds its tabs from the adapter just
        // set.
        setupTabLayout(state);
    }

    /**
     * Runs after every applied state, so each successful resume logs the current tab once, even
     * when the tabs were not rebuilt.
     */
    public final void logTabShown(ConsultationState state) {
        switch (tabLayout.getSelectedTabPosition()) {
            case 0:
                YMKOneToOneConsultationEvent.Operation operation =
                        (state.getBrandCount() > 0)
                                ? YMKOneToOneConsultationEvent.Operation.SHOW
                                : YMKOneToOneConsultationEvent.Operation.NO_ONLINE_SHOW;

                new YMKOneToOneConsultationEvent.Builder(operation).send();
                break;
            case 1:
                new YMKOneToOneConsultationEvent.Builder(YMKOneToOneConsultationEvent.Operation.RECENT_SHOW).send();
                break;
        }
    }

    public static void showLegalAgeDialog(Activity activity) {
        // Returns without showing anything if the activity is already going away, so the dialog is
        // never attached to a finished window.
        if (!HangupListeners.activityAlive(activity).isAlive()) {
            return;
        }
        // Not cancelable, so the only way out is OK, which goes to the launcher and finishes this
        // screen.
        new AlertDialog.StyledBuilder(activity)
                .setNoTitle()
                .setMessageRes(R.string.legal_age_prompt)
                .setPositiveButtonRes(R.string.dialog_Ok, (d, w) -> onLegalAgeOk(activity, d, w))
                .setCancelable(false)
                .show();
    }

    public static void onLegalAgeOk(Activity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        ActivityLauncher.startLauncher(activity);
        activity.finish();
    }

    /**
     * Needs balanceArea, ratingScoreArea and the back button bound first. The listener fields are
     * initialised at construction, so they are non-null by the time onCreate runs.
     */
    private void setupUiEvents() {

        balanceArea.setOnClickListener(balanceClickListener);
        ratingScoreArea.setOnClickListener(ratingClickListener);
        findViewById(R.id.btnChatMenuBack).setOnClickListener(backClickListener);

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video_consultation_user);
        defaultBehaviorEnabled = false;

        // Bind UI
        //-- Navigation
        titleText = findViewById(R.id.title);
        titleDivider = findViewById(R.id.dividerForTitle);
        divider = findViewById(R.id.divider);

        //-- Top detail bar
        userRateText = findViewById(R.id.userRate);
        balanceText = findViewById(R.id.balance);
        balanceArea = findViewById(R.id.balanceArea);
        ratingScoreArea = findViewById(R.id.ratingScoreArea);

        //-- Bottom bar
        checkoutCartArea = findViewById(R.id.checkoutCartArea);
        checkoutCart = findViewById(R.id.checkoutCart);
        checkoutCartIndicatorText = findViewById(R.id.checkoutCartIndicatorText);
        bottomBarShadow = findViewById(R.id.bottomBarShadow);
        //-- View group
        visibilityGroup = ViewSet.ofViews(balanceArea, ratingScoreArea, checkoutCartArea, bottomBarShadow);

        shoppingCartPopupPrompt = findViewById(R.id.shoppingCartPopupPrompt);

        //-- Main body
        userPageViewPager = findViewById(R.id.userPageViewPager);
        tabLayout = findViewById(R.id.tabLayout);

        // Set up listeners
        setupUiEvents();
        setupShoppingCart();

        VideoConsultationUtility.updateDeviceInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * This runs on every resume. With no account, if VideoConsultationUtility.isUnderAgeConfirmed()
     * returns true, only the legal-age dialog shows and nothing loads. Otherwise the views are
     * hidden and only brands are fetched.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Read fresh on every resume, so a sign-out made elsewhere is seen here as a null
        // userInfo.
        userInfo = AccountManager.getUserInfo();
        if (userInfo == null) {
            if (VideoConsultationUtility.isUnderAgeConfirmed()) {
                showLegalAgeDialog(this);
                return;
            }
            hideAllViews();
            loadInitialData();
            return;
        }
        // A signed-in user skips both the age check and hideAllViews and runs the full chained
        // load.
        loadConsultationData();
    }

    public final void hideAllViews() {
        visibilityGroup.setVisibility(View.GONE);
    }

    private void onCartClicked(View view) {
        new YMKOneToOneConsultationEvent.Builder(YMKOneToOneConsultationEvent.Operation.SHOP_CART)
                .setTab(getTabEventName())
                .send();
        // Clicking the cart stops and hides the prompt started in updateCheckoutCart.
        shoppingCartPopupPrompt.clearAnimation();
        shoppingCartPopupPrompt.setVisibility(View.GONE);
    }

    private void onTabLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Check if needs to set badge point
        if (userInfo != null && tabTitles.contains(getString(R.string.recents_call))) {
            boolean isVisible = PreferenceHelper.hasNewCallingHistory(userInfo.id);
            setBadgeVisible(isVisible);
        }
    }

    private void onBackClicked(View view) {
        Log.debug("onBackSlow", "Click back button in VideoConsultationUserActivity, timestamp: " + System.currentTimeMillis());
        handleBack();
    }

    private void onRatingClicked(View view) {
        new YMKOneToOneConsultationEvent.Builder(YMKOneToOneConsultationEvent.Operation.RATING)
                .setTab(getTabEventName())
                .send();
        new AlertDialog.StyledBuilder(this)
                .setTitleRes(R.string.your_rating)
                .setMessageRes(R.string.rating_prompt)
                .setPositiveButtonRes(R.string.skin_care_detect_result_ok, null)
                .show();
    }

    private void onBalanceClicked(View view) {
        new YMKOneToOneConsultationEvent.Builder(YMKOneToOneConsultationEvent.Operation.BALANCE)
                .setTab(getTabEventName())
                .send();
        // Logs the click and then hands off to the point system flow with a null second argument.
        VideoConsultationUtility.checkPointSystem(this, null);
    }

    /**
     * These listeners are fields so that setupUiEvents can attach ready-made instances.
     */
    public final View.OnClickListener balanceClickListener = view -> {
        onBalanceClicked(view);
    };
    public final View.OnClickListener ratingClickListener = view -> {
        onRatingClicked(view);
    };
    public final View.OnClickListener backClickListener = view -> {
        onBackClicked(view);
    };

    /**
     * Runs only when shouldRefreshStats is true. It updates the cart, fetches the balance again
     * and shows the rating from the stats.
     */
    public final void refreshStats(ConsultationState state) {
        updateCheckoutCart(state);
        refreshBalance();
        showUserRate(state.getStats());

    }

    public final void loadConsultationData() {

        // Is Internet accessible?
        if (!YMKNetworkAPI.isNetworkAvailable()) {
            // Without a network, only the dialog shows and nothing loads. Its OK button leaves the
            // screen.
            VideoConsultationUtility.showNetworkUnavailableDialog(this, (d, w) -> onNoNetworkOkResume(d, w));
            return;
        }

        //Load consultation info
        showBusyIndicator(tabPagerAdapter != null ? null : (d) -> onCancelLoad(d));
        DoNetworkManager.getInstance().log(TAG, "open BusyIndicator");

        // Every step of the chain below writes into this one instance. The last step returns it to
        // onResult.
        ConsultationState state = new ConsultationState();

        // chain requests
        DoNetworkUser
                .getStats(userInfo.id)
                .setNext(new PromisedTask<DoNetworkUser.Result<DoNetworkUser.Stats>, Object, DoNetworkBrand.ListBrandResult>() {

                    @Override
                    public DoNetworkBrand.ListBrandResult doWork(DoNetworkUser.Result<DoNetworkUser.Stats> result) {
                        // A null stats result does not stop the chain. showUserRate later hides
                        // the rating for null stats.
                        state.setStats(result != null ? result.get() : null);
                        try {
                            // The brand list is requested from offset 0 with a limit of 2. Two
                            // entries are enough to tell one brand from several for the
                            // singleBrand flag.
                            final int defaultLimit = 2;
                            return DoNetworkBrand.listBrands(AccountManager.getCountryCode(), 0L, defaultLimit).get2();
                        } catch (Throwable t) {
                            // A failed call reports the error and returns null. The next step sees
                            // null and reports again, and the chain ends in onError.
                            reportError(new PromisedTask.TaskError(t));
                            VideoConsultationUtility.Logger2.logWarning(TAG, "something wrong when listBrands: " + t);
                        }
                        return null;
                    }
                })
                .setNext(new PromisedTask<DoNetworkBrand.ListBrandResult, Object, DoNetworkUser.Result<List<DoNetworkUser.BAInfo>>>() {

                    @Override
                    public DoNetworkUser.Result<List<DoNetworkUser.BAInfo>> doWork(DoNetworkBrand.ListBrandResult result) {
                        if (result == null) {
                            reportError(new PromisedTask.TaskError().withMessage("listBrandResult is null"));
                            return null;
                        }
                        state.setBrandResult(result.getDefaultBrand());
                        state.setBrandCount(result.getCount());
                        // For example, an empty list or a single brand sets singleBrand true,
                        // which the adapter turns into BridaTixFragment on tab 0.
                        if (CollectionUtils.isEmpty(result.getBrands()) || result.getBrands().size() == 1)
                            state.setSingleBrand(true);
                        else
                            state.setSingleBrand(false);

                        try {
                            // The history is requested with a limit of 1, because only its
                            // emptiness matters for hasBA.
                            return DoNetworkUser.listCalledBA(userInfo.id, 1, null, false).get2();
                        } catch (Throwable t) {
                            reportError(new PromisedTask.TaskError(t));
                            VideoConsultationUtility.Logger2.logWarning(TAG, "something wrong when listCalledBA: " + t);
                        }
                        return null;
                    }
                })
                .setNext(new PromisedTask<DoNetworkUser.Result<List<DoNetworkUser.BAInfo>>, Object, ConsultationState>() {

                    @Override
                    public ConsultationState doWork(DoNetworkUser.Result<List<DoNetworkUser.BAInfo>> result) {
                        if (result == null) {
                            reportError(new PromisedTask.TaskError().withMessage("listCalledBAResult is null"));
                            return null;
                        }
                        // hasBA decides the two-tab layout, the cart bar and the history badge.
                        state.setHasBA(!CollectionUtils.isEmpty(result.get()));
                        return state;
                    }
                })
                .chainTo(new PromisedTask.ResultTask<ConsultationState>() {

                    @Override
                    public void onResult(ConsultationState state) {
                        try {
                            // The state is applied only if the activity is still alive. The
                            // finally block hides the busy indicator on either outcome.
                            if (HangupListeners.activityAlive(VideoConsultationUserActivity.this).isAlive()) {
                                applyConsultationState(state);
                            }
                        } finally {
                            DoNetworkManager.getInstance().log(TAG, "close BusyIndicator");
                            hideBusyIndicator();
                        }
                    }

                    @Override
                    public void onError(PromisedTask.TaskError e) {
                        try {
                            if (HangupListeners.activityAlive(VideoConsultationUserActivity.this).isAlive()) {
                                onBrandLoadError(e);
                            }
                        } finally {
                            DoNetworkManager.getInstance().log(TAG, "close BusyIndicator");
                            // The error path hides the indicator through runOnUiThread, and the
                            // success path calls hideBusyIndicator directly.
                            PfCommons.runOnUiThread(() -> closeBusy());
                        }
                    }

                    private void closeBusy() {
                        hideBusyIndicator();
                    }
                })
        ;
    }

    public final void loadInitialData() {

        // Is Internet accessible?
        if (!YMKNetworkAPI.isNetworkAvailable()) {
            VideoConsultationUtility.showNetworkUnavailableDialog(this, (d, w) -> onNoNetworkOkInit(d, w));
            return;
        }

        // fetch user data from server
        showBusyIndicator(tabPagerAdapter != null ? null : (d) -> onCancelInit(d));
        DoNetworkManager.getInstance().log(TAG, "open BusyIndicator");

        ConsultationState state = new ConsultationState();

        // Same brand request as the signed-in chain, with a limit of 2. The result is observed on
        // the main thread, so onBrandListLoaded can touch views.
        DoNetworkBrand.listBrands(AccountManager.getCountryCode(), 0L, 2)
                .toSingle()
                .observeOn(SchedulerProvider.mainThread())
                .subscribe((result) -> onBrandListLoaded(state, result), this::onInitError);
    }

    // Listeners

    private void onBrandListLoaded(final ConsultationState state, DoNetworkBrand.ListBrandResult result) throws Exception {
        try {
            state.setBrandResult(result.getDefaultBrand());
            state.setBrandCount(result.getCount());
            if (CollectionUtils.isEmpty(result.getBrands()) || result.getBrands().size() == 1)
                state.setSingleBrand(true);
            else
                state.setSingleBrand(false);
            // Signed-out users never have history, so only the single tab is built and the cart
            // bar stays hidden.
            state.setHasBA(false);

            if (HangupListeners.activityAlive(VideoConsultationUserActivity.this).isAlive()) {
                applyConsultationState(state);
            }
        } finally {
            DoNetworkManager.getInstance().log(TAG, "close BusyIndicator");
            hideBusyIndicator();
        }
    }

    private void onInitError(Throwable t) throws Exception {
        try {
            // Any brand-list failure shows the check-connection dialog, whose button leaves the
            // screen.
            PfCommons.runOnUiThread(() -> showErrorCloseDialog());
        } finally {
            DoNetworkManager.getInstance().log(TAG, "close BusyIndicator");
            PfCommons.runOnUiThread(() -> hideBusy());
        }
    }

    private void onNoNetworkOkInit(DialogInterface d, int w) {
        Log.debug("onBackSlow", "Click No Network dialog OK in VideoConsultationUserActivity, timestamp: " + System.currentTimeMillis());
        handleBack();
    }

    private void onNoNetworkOkResume(DialogInterface d, int w) {
        Log.debug("onBackSlow", "Click No Network dialog OK in VideoConsultationUserActivity, timestamp: " + System.currentTimeMillis());
        handleBack();
    }

    private void onCloseDialogOk(DialogInterface o, int w) {
        handleBack();
    }

    /**
     * Reached from the chain's onError. It logs and shows the check-connection dialog, and closing
     * that dialog backs out of the screen.
     */
    public final void onBrandLoadError(PromisedTask.TaskError e) {
        DoNetworkManager.getInstance().logError(TAG, "[onError] initUI listBrands (get default brand): " + e);
        PfCommons.runOnUiThread(() -> showCloseDialog());
    }

    private void onCloseOk(DialogInterface d, int w) {
        handleBack();
    }

    private void showCloseDialog() {
        VideoConsultationUtility.showCheckConnectionDialog(this, (d, w) -> onCloseOk(d, w));
    }

    private void hideBusy() {
        hideBusyIndicator();
    }

    private void onCancelInit(DialogInterface d) {
        handleBack();
    }

    private void onCloseAfterError(DialogInterface dialog, int which) {
        handleBack();
    }

    private void showErrorCloseDialog() {
        VideoConsultationUtility.showCheckConnectionDialog(this, (d, w) -> onCloseAfterError(d, w));
    }

    private void onCancelLoad(DialogInterface d) {
        handleBack();
    }

    public final void checkGiftPopup(@NonNull Long accountId) {

        // Finds the first gift group whose trigger type and trigger "on" value both equal
        // POU_ENTER_CONSULTATION's, then fetches that group's detail for this account. Groups
        // without a trigger are skipped.
        DoNetworkUser.listGiftGroup().setNext(new PromisedTask<DoNetworkUser.Result<List<DoNetworkUser.GiftGroup>>, Void, DoNetworkUser.Result<List<DoNetworkUser.GiftDetail>>>() {
            @Override
            public DoNetworkUser.Result<List<DoNetworkUser.GiftDetail>> doWork(DoNetworkUser.Result<List<DoNetworkUser.GiftGroup>> result) {
                if (result == null || result.get() == null) {
                    VideoConsultationUtility.Logger2.logWarning(TAG, "listGiftGroup result is null");
                    return null;
                }
                for (DoNetworkUser.GiftGroup group : result.get()) {
                    if (group.getTrigger() == null) continue;
                    if (DoNetworkManager.GiftType.POU_ENTER_CONSULTATION.getType().equals(group.getTrigger().getType())
                            && DoNetworkManager.GiftType.POU_ENTER_CONSULTATION.getOn().equals(group.getTrigger().getOn())) {
                        try {
                            VideoConsultationUtility.Logger2.logInfo(TAG, "listGiftGroup result - type: " + group.getTrigger().getType() + " on: " + group.getTrigger().getOn());
                            return DoNetworkUser.getGiftDetail(group.getGroupId(), accountId).get2();
                        } catch (Throwable t) {
                            reportError(new PromisedTask.TaskError(t));
                            VideoConsultationUtility.Logger2.logWarning(TAG, "something wrong when listGiftGroup: " + t);
                        }
                    }
                }
                return null;
            }
        }).chainTo(new PromisedTask.ResultTask<DoNetworkUser.Result<List<DoNetworkUser.GiftDetail>>>() {
            @Override
            public void onResult(DoNetworkUser.Result<List<DoNetworkUser.GiftDetail>> result) {
                // The stored count of entries into this page is compared against each gift's
                // enterTimes condition.
                VideoConsultationUtility.Logger2.logInfo(TAG, "Times of entering VC user page: " + PreferenceHelper.getTimesEnteringVcUserPage(accountId));
                // If the activity is gone, the method returns before incrementing, so that entry
                // is not counted.
                if (!HangupListeners.activityAlive(VideoConsultationUserActivity.this).isAlive()) {
                    VideoConsultationUtility.Logger2.logInfo(TAG, "Already leave VideoConsultationUserActivity when GiftDetail result get");
                    return;
                }
                if (result == null || result.get() == null) {
                    VideoConsultationUtility.Logger2.logWarning(TAG, "getGiftDetail result is null");
                    // A missing detail result still counts this entry toward the enter-times
                    // condition.
                    PreferenceHelper.incrementTimesEnteringVcUserPage(accountId);
                    return;
                }
                for (DoNetworkUser.GiftDetail giftDetail : result.get()) {
                    if (giftDetail.getCondition() == null) continue;
                    // For example, a stored count of 2 and a condition enterTimes of 2 on an
                    // unreceived gift shows PouDialog. The count rises to 3 only when the dialog
                    // reports done.
                    if (PreferenceHelper.getTimesEnteringVcUserPage(accountId.longValue()) == giftDetail.getCondition().getEnterTimes() && !giftDetail.isReceived()) {
                        VideoConsultationUtility.Logger2.logInfo(TAG, "Call POUDialog");
                        // Popup PouDialog
                        PouDialog.PouDialogBuilder builder = new PouDialog.PouDialogBuilder(VideoConsultationUserActivity.this, giftDetail)
                                .setOnDone(() -> onGiftDone(accountId))
                                .setShowSuccessDialog(true);
                        builder.buildAndShow();
                        return;
                    }
                }
                VideoConsultationUtility.Logger2.logInfo(TAG, "Didn't fit conditions of calling POUDialog");
                // No gift matched, so this entry is counted and the next entry compares against
                // the new value.
                PreferenceHelper.incrementTimesEnteringVcUserPage(accountId);
            }

            @Override
            public void onError(PromisedTask.TaskError e) {
                // A failure only logs. It neither increments the count nor shows a dialog.
                VideoConsultationUtility.Logger2.logWarning(TAG, "listGiftGroup fail, task error: " + e);
            }

            // After a gift is taken, the count is incremented, the balance is refreshed and the
            // brand page reloads its data.
            private void onGiftDone(Long accountId) {
                PreferenceHelper.incrementTimesEnteringVcUserPage(accountId);
                refreshBalance();
                BaseCustomerFragment fragment = (BaseCustomerFragment) tabPagerAdapter.getCachedFragment(0);
                if (fragment != null) {
                    fragment.refreshData();
                }
            }
        });
    }

    public void refreshBalance() {


        Long accountId = AccountManager.getUserId();
        // A missing account or hideBalance hides the balance area and skips the query.
        if (accountId == null || hideBalance) {
            setBalanceVisible(false);
            return;
        }
        setBalanceVisible(true);

        String authToken = AccountManager.getAccountToken();
        NetworkUser.queryUserInfo(accountId, accountId, authToken).chainTo(new PromisedTask.ResultTask<UserInfo>() {
            @Override
            public void onResult(UserInfo result) {
                if (result != null) {
                    userInfo = result;
                    // The refreshed profile replaces the cached userInfo and is written back
                    // through AccountManager. A null result returns early and keeps the old
                    // balance text.
                    AccountManager.updateUserInfo(authToken, result, false);
                } else {
                    return;
                }

                // The same sum as applyUserInfo, recomputed from the refreshed profile. A missing
                // credit record gives 0.
                balanceCredit = result.credit != null ? BooleanUtils.toLong(result.credit.credit) + BooleanUtils.toLong(result.credit.timeLimitCoin) : 0L;

                balanceText.setText(String.valueOf(balanceCredit));
            }
        });
    }

    public final void applyConsultationState(ConsultationState state) {
        // A state without a default brand cannot price the balance view, so a check-connection
        // dialog shows instead and nothing is built.
        if (state.getBrandResult() == null) {
            VideoConsultationUtility.showCheckConnectionDialog(this, (d, w) -> onCloseDialogOk(d, w));
            return;
        }

        applyUserInfo(state);
        // Tabs are built at most once per needsRefresh cycle, but the logging below runs on every
        // applied state.
        if (shouldRefreshStats) {
            refreshStats(state);
        }
        logTabShown(state);
    }

    public final void applyUserInfo(ConsultationState state) {
        // Later resumes return here, so the pager, tab listeners and balance view keep what the
        // first successful state set.
        if (!needsRefresh) {
            return;
        }
        needsRefresh = false;

        // Set up user detail bar
        balanceCredit = userInfo != null && userInfo.credit != null ? BooleanUtils.toLong(userInfo.credit.credit) + BooleanUtils.toLong(userInfo.credit.timeLimitCoin) : 0L;
        // A default brand price of exactly 0 forces free mode in updateBalanceView, which hides
        // the balance area.
        boolean shouldFree = state.getBrandResult().getPrice() == 0;
        updateBalanceView(shouldFree);

        setupViewPager(state);
    }

    public final void showUserRate(DoNetworkUser.Stats stats) {
        // Fewer than 3 ratings, or no stats at all, hides the rating area.
        if (stats == null || stats.getRatingCount() < 3) {
            setRatingVisible(false);
            return;
        }
        setRatingVisible(true);
        // The average is rounded to at most one decimal. For example, total 14 over 3 ratings
        // gives 4.6666665, which shows as 4.7.
        float userScore = (float) stats.getRatingTotal() / stats.getRatingCount();
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(1);
        userRateText.setText(String.valueOf(format.format(userScore)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this one request and result code pair triggers checkBAStatus. Other results are
        // ignored.
        if (requestCode == 48144 && resultCode == 48256) {
            checkBAStatus();
        }
    }

    public final void checkBAStatus() {
        Long accountId = AccountManager.getUserId();
        if (accountId == null) {
            goToLauncher();
            return;
        }
        // Reloading userInfo and setting needsRefresh makes the next applied state rebuild the
        // pager.
        userInfo = AccountManager.getUserInfo();
        needsRefresh = true;
        DoNetworkBA.isBA(accountId).chainTo(new PromisedTask.ResultTask<DoNetworkBA.Result<DoNetworkBA.IsBAResult>>() {
            @Override
            public void onResult(DoNetworkBA.Result<DoNetworkBA.IsBAResult> result) {
                // Any non-null isBA result sends the user to the launcher. Otherwise the screen
                // stays as it is.
                if (result != null && result.getResult() != null) {
                    goToLauncher();
                }
            }

            @Override
            public void onError(PromisedTask.TaskError taskError) {
                DoNetworkManager.getInstance().logError(TAG, "[onError]isBA:" + taskError);
                VideoConsultationUtility.showCheckConnectionDialog(VideoConsultationUserActivity.this, (dialog, which) -> retryAfterError(dialog, which));
            }

            private void retryAfterError(DialogInterface dialog, int which) {
                // Both the error dialog's button and a positive isBA result end at the launcher.
                goToLauncher();
            }
        });
    }

    /**
     * Log tag shared by every log call in this class, including the busy-indicator open and close
     * messages.
     */
    private static final String TAG = "VideoConsultationUserActivity";
}
