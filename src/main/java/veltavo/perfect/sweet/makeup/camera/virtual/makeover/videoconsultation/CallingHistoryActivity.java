/*
 * Shows a call history fragment built from the launching intent's extras, with an optional
 * shopping cart and, for a guest after a call, a register panel. initHistoryFragment copies each
 * non-empty extra into the fragment's arguments; when BAInfo is present, it decodes its id into
 * baId and sets up the cart. After sign-in, onActivityResult leads to verifyUserAndContinue. That
 * method checks the server's minimum age, binds the guest call to the account, stores the saved
 * looks under baId and reloads the list. Missing user or server data, or an age below the minimum,
 * sends the user to the launcher.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation;

import app.bridatix.LoginPanelController;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.appinfo.PfCommons;
import com.google.gson.reflect.TypeToken;
import app.util.CollectionUtils;
import app.util.ResourceUtils;
import analytics.RegisterEvent;
import com.google.gson.Gson;
import rx.ErrorConsumers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.preferences.OneOnOnePreferenceHelper;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.history.CallingHistoryFragment;

import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.ShoppingCartWidget;
import com.torletro.beautycircle.utility.doserver.DoNetworkCall;
import com.torletro.beautycircle.utility.doserver.DoNetworkManager;
import com.torletro.beautycircle.utility.doserver.DoNetworkUser;
import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.utility.ApiRequest;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ViewAnimationUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallingHistoryActivity extends BaseFragmentActivity {

    private static final String TAG = "CallingHistoryActivity";

    public TextView cartIndicatorText;
    public View cartView;

    public View cartPromptView;
    public ShoppingCartWidget cartWidget;

    public CallingHistoryFragment historyFragment;

    public LoginPanelController registerPanel;
    /**
     * Empty unless the intent carries guest history, id and token; both values are passed to
     * bindGuestCall after sign-in.
     */
    public String guestCallId = "", guestAccessToken = "";
    public final List<String> guestSavedLooks = new ArrayList<>();

    /**
     * Stays -1 when there is no BAInfo extra or it cannot be parsed; in that case no saved looks
     * are stored after binding.
     */
    public long baId = -1;

    @Override
    public void handleBackPress() {
        // historyFragment is still null when initHistoryFragment finds no extras, so that case
        // falls through to the default back handling.
        if (historyFragment != null) {
            historyFragment.exitPage();
        } else {
            super.handleBackPress();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calling_history);
        findViewById(R.id.history_back_button).setOnClickListener(this::onBackClicked);

        initHistoryFragment();

        // The extras are checked again because initHistoryFragment only returns early and onCreate
        // keeps running. All three guest strings must be non-empty.
        if (getIntent().getExtras() != null
                && !TextUtils.isEmpty(getIntent().getExtras().getString("GuestCallHistory"))
                && !TextUtils.isEmpty(getIntent().getExtras().getString("GuestCallId"))
                && !TextUtils.isEmpty(getIntent().getExtras().getString("GuestAccessToken"))) {
            RegisterEvent.setSourceType("1to1_aftercall");

            this.guestCallId = getIntent().getExtras().getString("GuestCallId");
            this.guestAccessToken = getIntent().getExtras().getString("GuestAccessToken");
            ArrayList<String> lookIds = getIntent().getExtras().getStringArrayList("GuestSavedLook");
            // The saved-look list is replaced only when the extra holds at least one id.
            if (!CollectionUtils.isEmpty(lookIds)) {
                guestSavedLooks.clear();
                guestSavedLooks.addAll(lookIds);
            }

            showRegisterPanel();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only reloads the visible fragment; its arguments, built from the first intent, are not
        // rebuilt.
        refreshHistoryFragment();
    }

    public final void setupCartWidget(long baId) {
        cartView = findViewById(R.id.checkoutCart);
        cartIndicatorText = findViewById(R.id.checkoutCartIndicatorText);

        cartView.setVisibility(View.VISIBLE);
        cartIndicatorText.setVisibility(View.VISIBLE);
        cartWidget = new ShoppingCartWidget.Builder(this, cartView)
                .setIndicatorView(cartIndicatorText)
                .setOnCartClickListener(this::hideCartPrompt)
                .setCheckoutCallback(new FutureCallback<String>() {
                    @Override
                    public void onSuccess(@NonNull final String result) {
                        // The checkout result is wrapped in an ApiRequest to get the URL, and the
                        // fragment is told before the cart page opens.
                        final String url = new ApiRequest(result).getUrl();
                        Log.debug(TAG, "OnCheckoutCartCallback: " + url);
                        if (historyFragment != null) {
                            historyFragment.onCartOpened();
                        }
                        ShoppingCartWidget.openShoppingCart(CallingHistoryActivity.this, url, 1, 0L, PfCommons.getContext().getString(R.string.ycs_shopping_cart_title));
                    }

                    @Override
                    public void onFailure(@NonNull Throwable t) {
                        Log.errorThrowable(TAG, "shoppingCartWidget checkout cart server response error.", t);
                    }
                })
                .setSourceType(ShoppingCartWidget.SourceType.UNDEFINE)
                .setAffiliateType(ShoppingCartWidget.AffiliateType.ONE_ON_ONE_RECENT_CALL)
                .build();
        cartWidget.setBaId(baId);
        cartPromptView = findViewById(R.id.shoppingCartPopupPrompt);
        // The extra is removed once the prompt is shown, so later setups using this intent do not
        // show it again.
        if (getIntent().getBooleanExtra("INTENT_KEY_CHECK_OUT_CART", false)) {
            getIntent().removeExtra("INTENT_KEY_CHECK_OUT_CART");
            cartPromptView.setVisibility(View.VISIBLE);
            Animation shoppingCartPromptAnimation = AnimationUtils.loadAnimation(PfCommons.getContext(), R.anim.shopping_cart_prompt);
            cartPromptView.startAnimation(shoppingCartPromptAnimation);
        }
    }

    /**
     * Cart clicks hide the prompt; cartPromptView is assigned in setupCartWidget right after the
     * widget is built.
     */
    private void hideCartPrompt(final View v) {
        cartPromptView.clearAnimation();
        cartPromptView.setVisibility(View.GONE);
    }

    public final void initHistoryFragment() {
        // Without extras, the page leaves through back handling and no fragment is created.
        if (getIntent() == null || getIntent().getExtras() == null) {
            handleBackPress();
            return;
        }

        historyFragment = new CallingHistoryFragment();
        // commit() is asynchronous, so the arguments set at the end of this method are in place
        // before the transaction adds the fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, historyFragment)
                .commit();

        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(getIntent().getExtras().getString("BAInfo"))) {
            bundle.putString("BAInfo", getIntent().getExtras().getString("BAInfo"));
            baId = -1;
            try {
                // BAInfo arrives as URL-encoded JSON. Any failure here, including bad JSON or a
                // null parse result reaching getId, is logged and leaves baId at -1, yet the cart
                // is still set up with that value.
                final String baString = URLDecoder.decode(getIntent().getExtras().getString("BAInfo"), "UTF-8");
                DoNetworkUser.BAInfo baInfo = new Gson().fromJson(baString, new TypeToken<DoNetworkUser.BAInfo>() {
                }.getType());
                baId = baInfo.getId();
            } catch (Throwable t) {
                Log.warn(TAG, t + "");
            }
            setupCartWidget(baId);
        }
        if (!TextUtils.isEmpty(getIntent().getExtras().getString("CustomerInfo"))) {
            bundle.putString("CustomerInfo", getIntent().getExtras().getString("CustomerInfo"));
        }
        if (!TextUtils.isEmpty(getIntent().getExtras().getString("BackActivity"))) {
            bundle.putString("BackActivity", getIntent().getExtras().getString("BackActivity"));
        }
        if (!TextUtils.isEmpty(getIntent().getExtras().getString("GuestCallHistory"))) {
            bundle.putString("GuestCallHistory", getIntent().getExtras().getString("GuestCallHistory"));
        }
        if (!TextUtils.isEmpty(getIntent().getExtras().getString("GuestCallId"))) {
            bundle.putString("GuestCallId", getIntent().getExtras().getString("GuestCallId"));
        }
        if (!TextUtils.isEmpty(getIntent().getExtras().getString("GuestAccessToken"))) {
            bundle.putString("GuestAccessToken", getIntent().getExtras().getString("GuestAccessToken"));
        }
        if (!CollectionUtils.isEmpty(getIntent().getExtras().getStringArrayList("GuestSavedLook"))) {
            bundle.putStringArrayList("GuestSavedLook", getIntent().getExtras().getStringArrayList("GuestSavedLook"));
        }

        historyFragment.setArguments(bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this one request and result code pair continues; every other result is ignored.
        if (requestCode != 48144 || resultCode != 48256) {
            return;
        }
        verifyUserAndContinue(data, this);
    }

    public final void verifyUserAndContinue(final Intent intent, final Activity activity) {
        // A result without isUser set to true sends the user straight to the launcher.
        if (intent.getBooleanExtra("isUser", false)) {
            DoNetworkManager.fetch().done(new PromisedTask.ResultTask<DoNetworkManager>() {
                @Override
                public void onResult(DoNetworkManager result) {
                    // Missing server data falls through to the launcher; the return below keeps
                    // both age branches from reaching it.
                    if (result != null && result.response != null && result.response.misc != null) {
                        // Example: with a minimum age of 18 and an account age of 16, the dialog
                        // shows, and dismissing it opens the launcher.
                        if (result.response.misc.minAge > AccountManager.getAge(new Date())) {
                            // User does not satisfy minimum age requirement.
                            VideoConsultationUtility.showMessageDialog(activity,
                                    String.format(getString(R.string.min_age_prompt), result.response.misc.minAge),
                                    this::onMinAgeDismissed);
                        } else {
                            // The bind runs on the IO scheduler and the saved looks are stored in
                            // the same chain. Only on completion is the list refreshed on the main
                            // thread; an error is only logged, which leaves the panel visible.
                            CallingHistoryActivity.this.addDisposable(DoNetworkCall.bindGuestCall(AccountManager.getAccountToken(), guestAccessToken, guestCallId).toSingle()
                                    .subscribeOn(Schedulers.io())
                                    .flatMapCompletable(data -> bindSavedLooks(data))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(() -> refreshCallHistory(), ErrorConsumers.errorLogger));
                        }
                        return;
                    }
                    startLauncherActivity();
                }

                // The bind result is ignored; with baId at -1 nothing is stored, otherwise each
                // guest look id is added under baId.
                private io.reactivex.CompletableSource bindSavedLooks(Object data) throws Exception {
                    if (baId != -1) {
                        for (String lookId : guestSavedLooks) {
                            OneOnOnePreferenceHelper.SavedLookStore.addSavedLook(baId, lookId);
                            Log.debug(TAG, "bind savedLook: " + lookId);
                        }
                    }
                    return io.reactivex.Completable.complete();
                }

                private void refreshCallHistory() throws Exception {
                    // registerPanel exists only if showRegisterPanel ran, that is, on the guest
                    // path.
                    if (registerPanel != null) {
                        registerPanel.setVisible(false);
                    }
                    Log.debug(TAG, "refreshCallingHistoryFragment");
                    refreshHistoryFragment();
                }

                private void onMinAgeDismissed(DialogInterface dialog, int which) {
                    startLauncherActivity();
                }
            });
        } else {
            startLauncherActivity();
        }
    }

    public final void startLauncherActivity() {
        Intent intent = new Intent(getApplicationContext(), LauncherActivity.class);
        // NEW_TASK combined with CLEAR_TASK clears the task, so the launcher becomes its only
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.bc_fade_in, R.anim.bc_fade_out);
        finish();
    }

    public final void refreshHistoryFragment() {
        // Reloads only when the fragment is visible; otherwise the call does nothing.
        if (historyFragment != null && historyFragment.isVisible()) {
            historyFragment.reloadItems(true);
        }
    }

    private void onBackClicked(View v) {
        handleBackPress();
    }

    public ShoppingCartWidget getShoppingCartWidget() {
        return cartWidget;
    }

    @Override
    public void onPause() {
        // Reports the pause under this activity's tag before the base class handles it.
        Globals.getInstance().onActivityPaused("CALLING_HISTORY_ACTIVITY");
        super.onPause();
    }

    public final void showRegisterPanel() {
        View registerPanelView = findViewById(R.id.register_bc_panel);
        TextView registerDescSaveProduct = registerPanelView.findViewById(R.id.textview_register_desc_save_product);
        // String.format with no arguments still processes % sequences in the resource text before
        // the result is parsed as HTML.
        registerDescSaveProduct.setText(Html.fromHtml(String.format(ResourceUtils.getString(R.string.call_history_register_desc_save_product))));

        TextView registerDescCallback = registerPanelView.findViewById(R.id.textview_register_desc_callback);
        registerDescCallback.setText(Html.fromHtml(String.format(ResourceUtils.getString(R.string.call_history_register_desc_callback))));

        TextView registerDescRestore = registerPanelView.findViewById(R.id.textview_register_desc_restore);
        registerDescRestore.setText(Html.fromHtml(String.format(ResourceUtils.getString(R.string.call_history_register_desc_restore))));

        registerPanel = new LoginPanelController(CallingHistoryActivity.this, registerPanelView);

        // The panel's show animation starts after a 1000 ms delay and runs for 300 ms.
        PfCommons.runDelayed(() -> playPanelAnimation(registerPanelView), 1000L);
    }

    public static void playPanelAnimation(View panelView) {
        ViewAnimationUtils.createShowAnimator(panelView, 300L).start();
    }

}
