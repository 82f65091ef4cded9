/*
 * Country picker screen and the shared country-switch routine. The activity hosts a
 * CountryPickerFragment, and subclasses choose that fragment through createCountryFragment.
 * Tapping an entry opens a confirmation dialog. On OK, a user with no account info, or a country
 * equal to the account country, goes straight to setCountry; otherwise the account region is
 * uploaded first, and a failure restores the picker's initial country. setCountry saves the
 * locale, blocks SKU downloads, cleans SKU and network caches on a pool thread, then on the main
 * thread runs the completion work and lifts the block. The completion work passed from this screen
 * is dismissRunnable, which fetches the store region and handles back.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentTransaction;

import app.country.Country;
import app.editflow.ActionFactory;
import app.editflow.Session;
import app.banner.LauncherBannerRequest;
import app.content.CleanHelper;
import app.content.LocaleHelper;
import app.content.StoreRegionFetcher;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import app.tracing.TraceSections;
import app.util.HangupListeners;
import app.util.LocaleUtils2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import com.torletro.beautycircle.controller.fragment.CountryPickerFragment;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.FeatureUtils;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager2;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;

import java.util.Locale;
import java.util.concurrent.Callable;

import w.dialogs.AlertDialog;

public class CountryPickerActivity extends BaseFragmentActivity {

    /**
     * Passed as setCountry's completion action; the activityAlive filter lets dismissPicker run
     * only if the activity is still around when the asynchronous cleanup finishes.
     */
    public final Runnable dismissRunnable = HangupListeners.filterRunnable(HangupListeners.activityAlive(this), new Runnable() {
        @Override
        public void run() {
            dismissPicker();
        }
    });

    /**
     * The caller must pass an open session; setCountry takes ownership and closes it in cleanup.
     * onDone runs only on success.
     */
    public static void setCountry(final Country country, final Session session, final Runnable onDone) {
        final TraceSections.TraceSection traceSection = TraceSections.beginSection("CountryPickerActivity", "setCountry");

        TraceSections.TraceSection traceSection8;
        traceSection8 = TraceSections.beginSection("CountryPickerActivity", "AccountManager.setAppLocale");
        // The account locale and the saved app locale are both set right away, before the caches
        // are cleaned.
        AccountManager.setLocale(country.getCode());
        traceSection8.close();
        traceSection8 = TraceSections.beginSection("CountryPickerActivity", "SettingHelper.setCountry");
        // The block on SKU downloads set here is lifted only in the callback's cleanup, after the
        // cache cleanup finishes.
        SkuManager2.getInstance().blockSkuDownload();
        LocaleHelper.saveLocale(country);
        traceSection8.close();
        // The callback is delivered on the main thread because onDone may touch the UI.
        FutureCallbacks.addCallbackOn(cleanSkuAndCaches(), new DefaultFutureCallback<Void>() {

            @Override
            public void onSuccess(Void aVoid) {
                TraceSections.TraceSection traceSection1 = TraceSections.beginSection("CountryPickerActivity", "setCountry::onSuccess");

                // Flags the launcher banner for a forced refresh before the completion action and
                // the look category syncs run.
                LauncherBannerRequest.forceRefresh = true;
                if (onDone != null) {
                    onDone.run();
                }
                traceSection1.close();
                LookCategoryUnit.syncServer();
                LookCategoryUnit.syncNftServer();
            }

            @Override
            public void onFailure(Throwable t) {
                // A failed cleanup only logs; onDone does not run, so the picker stays open.
                Log.errorThrowable("CountryPickerActivity", "", t);
            }

            @Override
            public void cleanup() {
                SkuManager2.getInstance().allowSkuDownload();
                // The session opened by the caller ends here, alongside re-allowing SKU downloads.
                session.close();
            }

        }, CallingThread.MAIN);
        // Closed right after scheduling, so this section times only the synchronous part of the
        // switch.
        traceSection.close();
    }

    /**
     * Returns the task itself as the future; an exception thrown by the callable fails the future,
     * which reaches setCountry's onFailure.
     */
    public static ListenableFuture<Void> cleanSkuAndCaches() {
        final ListenableFutureTask<Void> task = ListenableFutureTask.create(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                TraceSections.TraceSection traceSection = TraceSections.beginSection("CountryPickerActivity", "CleanHelper.cleanSkuAndAllCaches");
                CleanHelper.cleanSkuAndAllCaches();
                Factory.clearNetworkCaches();
                traceSection.close();
                return null;
            }
        });

        // worker thread from pool
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        return task;
    }

    /**
     * Re-applies the account's country when it is non-empty and differs, ignoring case, from the
     * stored locale. The switch is posted to the main thread with a session from actionFactory,
     * and the SKU cache is cleared after success.
     */
    public static void restoreAccountCountry(final Activity activity, final ActionFactory actionFactory) {
        final String oldCountry = AccountManager.getCountryCode();
        if (!TextUtils.isEmpty(oldCountry) && !LocaleHelper.getStoredLocale().equalsIgnoreCase(oldCountry)) {
            // parts[0] becomes the language and parts[1] the country; if parsing yields null,
            // nothing changes.
            final String[] parts = LocaleHelper.parseLocale(oldCountry);
            if (parts == null) {
                return;
            }

            final Locale locale = new Locale(parts[0], parts[1]);
            Globals.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    CountryPickerActivity.setCountry(new Country(locale, LocaleUtils2.getEffectiveLocale()), actionFactory.createAction(0L, 0), new Runnable() {
                        @Override
                        public void run() {
                            SkuManager2.clearCache();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_picker);
        addCountryPickerFragment();
        setupBackButton();
    }

    /**
     * The stored locale code marks the pre-activated entry, and the arguments ask the fragment to
     * show the current country and a search bar.
     */
    public final void addCountryPickerFragment() {
        final String code = LocaleHelper.getStoredLocale();

        final Bundle params = new Bundle();
        params.putString("BUNDLE_KEY_PRE_ACTIVATED_COUNTRY_CODE", code);
        params.putBoolean("BUNDLE_KEY_SHOW_CURRENT_COUNTRY", true);
        params.putBoolean("BUNDLE_KEY_SHOW_SEARCH_BAR", true);

        final FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        // Goes through the overridable factory, so a subclass such as the consultation picker can
        // supply its own fragment type.
        final CountryPickerFragment countryPicker = createCountryFragment();
        countryPicker.setArguments(params);
        // Every item click asks for confirmation; the selection is applied only after OK.
        countryPicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showConfirmDialog(countryPicker);
            }
        });
        t.replace(R.id.country_picker_scroll_content, countryPicker);
        t.commit();
    }

    /**
     * Hook for subclasses; the default is a plain CountryPickerFragment.
     */
    public CountryPickerFragment createCountryFragment() {
        return new CountryPickerFragment();
    }

    public final void setupBackButton() {
        findViewById(R.id.countryPickerBackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });
    }

    /**
     * The first back key-down is tracked and consumed, so that onKeyUp sees isTracking; repeated
     * key-downs from a long press go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A tracked, uncanceled back key-up calls goBack only when the fragment manager's back stack count
        // returns 0; otherwise default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() == 0
                && event.isTracking() && !event.isCanceled()) {
            handleBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        // Marks this page as paused before the superclass pause and clears the mark after resume.
        Globals.getInstance().setPausedPage("countryPicker");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Globals.getInstance().setPausedPage(null);
    }

    /**
     * Opens SettingActivity and reports that the parent page was handled.
     */
    @Override
    public boolean openParentPage() {
        Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
        startActivity(intent);
        return true;
    }

    /**
     * Subclasses that override this call super so the store region fetch and handleBack still happen.
     */
    public void dismissPicker() {
        StoreRegionFetcher.fetchStoreRegion();
        handleBack();
    }

    /**
     * Cancel snaps the picker back to its initial country. OK applies the chosen country along one
     * of two paths below.
     */
    public final void showConfirmDialog(final CountryPickerFragment countryPicker) {
        new AlertDialog.StyledBuilder(this)
                .setNoTitle()
                .setNegativeButtonRes(R.string.dialog_Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        countryPicker.restoreInitialCountry();
                    }
                })
                .setPositiveButtonRes(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TraceSections.TraceSection traceSection = TraceSections.beginSection("CountryPickerActivity", "showConfirmDialog::onClick");

                        TraceSections.TraceSection traceSection2;
                        traceSection2 = TraceSections.beginSection("CountryPickerActivity", "countryPicker.getActivatedCountry");
                        // The selected entry is read only when OK is pressed, so it matches what
                        // the user last tapped.
                        final Country country = countryPicker.getSelectedCountry();
                        traceSection2.close();
                        traceSection2 = TraceSections.beginSection("CountryPickerActivity", "AccountManager.getUserInfo");
                        final UserInfo userInfo = AccountManager.getUserInfo();
                        traceSection2.close();
                        // Every path below closes this session: setCountry's cleanup, onError, or
                        // the catch block.
                        final Session session = createAction(0L, 0);
                        // With no user info, or a choice equal to the account's country, no upload
                        // is needed and the locale is applied locally right away.
                        if (userInfo == null || country.getCode().equalsIgnoreCase(AccountManager.getCountryCode())) {
                            traceSection2 = TraceSections.beginSection("CountryPickerActivity", "AccountManager.setLocale");
                            AccountManager.setLocale(country.getCode());
                            traceSection2.close();
                            traceSection2 = TraceSections.beginSection("CountryPickerActivity", "AccountManager.dispatchAccountInfo");
                            AccountManager.dispatchAccountInfo();
                            traceSection2.close();
                            setCountry(country, session, getDismissRunnable(CountryPickerActivity.this));
                        } else {
                            TraceSections.TraceSection traceSection1;
                            traceSection1 = TraceSections.beginSection("CountryPickerActivity", "country.getCode");
                            // The region is set on the user info before it is sent, so the server
                            // gets the chosen country.
                            userInfo.region = country.getCode();
                            traceSection1.close();
                            try {
                                traceSection1 = TraceSections.beginSection("CountryPickerActivity", "AccountManager.getAccountToken");
                                final String token = AccountManager.getAccountToken();
                                traceSection1.close();
                                traceSection1 = TraceSections.beginSection("CountryPickerActivity", "AccountManager.setAccountInfo");
                                AccountManager.AccountInfoCallback task = new AccountManager.AccountInfoCallback() {

                                    @Override
                                    public void onSuccess() {
                                        // The local switch starts only after the server accepted
                                        // the new region.
                                        setCountry(country, session, getDismissRunnable(CountryPickerActivity.this));
                                    }

                                    @Override
                                    public void onError(int error) {
                                        // Any error code closes the session, restores the picker
                                        // selection and shows the no-internet dialog.
                                        session.close();
                                        countryPicker.restoreInitialCountry();
                                        showNoInternetFor(CountryPickerActivity.this);
                                    }
                                };
                                NetworkUser.setAccountInfo(token, userInfo, task, false);
                                traceSection1.close();
                            } catch (Throwable notBe) {
                                Log.errorThrowable("CountryPickerActivity", "", notBe);
                                session.close();
                                countryPicker.restoreInitialCountry();
                            }
                        }
                        traceSection.close();
                    }
                })
                .setMessage(String.format(
                        Globals.getInstance().getResources().getString(R.string.confirm_select_country_description),
                        (FeatureUtils.hasCredit() ? Globals.getInstance().getResources().getString(R.string.confirm_select_country_point_system) : "")))
                .show10();
    }

    public final void showNoInternetDialog() {
        new AlertDialog.StyledBuilder(this)
                .setTitleRes(R.string.confirm_select_country_no_internet_dialog_title)
                .setMessageRes(R.string.confirm_select_country_no_internet_dialog_message)
                .setPositiveButtonRes(R.string.dialog_Ok, null)
                .show10();
    }

    /**
     * Static accessor used by the dialog listeners to reach this instance's dismissRunnable.
     */
    public static Runnable getDismissRunnable(final CountryPickerActivity activity) {
        return activity.dismissRunnable;
    }

    public static void showConfirmFor(final CountryPickerActivity activity, final CountryPickerFragment countryPicker) {
        activity.showConfirmDialog(countryPicker);
    }

    public static void showNoInternetFor(final CountryPickerActivity activity) {
        activity.showNoInternetDialog();

    }
}
