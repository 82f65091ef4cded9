/*
 * Shows one switch for event and version-update push notifications, starting from the stored
 * preference, and sends each real change to the server. The listener disposes any earlier pending
 * request and turns an ERROR status into an exception. On the main thread it then either stores
 * the new value and enables or disables push registrations, or shows an alert and flips the switch
 * back. The pending Disposable is shared between the listener and onDestroy.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.os.Bundle;
import android.widget.CompoundButton;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;

import app.response.ApiResponse;

import io.reactivex.disposables.Disposable;

import com.torletro.beautycircle.controller.activity.EditNotificationActivity;
import com.torletro.beautycircle.controller.fragment.TopBarFragment;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.pf.common.push.PushRegistry;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import io.reactivex.annotations.NonNull;

import network.NetworkTaskProvider;

import schedulers.IoScheduler;

import w.PreferenceView;
import w.dialogs.AlertDialog;

import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class NotificationSettingsActivity extends EditNotificationActivity {

    public PreferenceView preferenceView;
    /**
     * Starts out disposed, so the first toggle's dispose() does nothing and the guard in
     * onCheckedChanged sees no pending request.
     */
    public Disposable pendingRequest = io.reactivex.disposables.Disposables.disposed();

    public final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean checked) {
            // Ignores calls that match the stored preference while no request is pending. This
            // covers the initial checked value and the revert in the error handler, so neither
            // sends a request.
            if (!isChanged(checked) && pendingRequest.isDisposed()) {
                return;
            }

            // A newer toggle supersedes the earlier request, which is disposed before this field is
            // replaced.
            pendingRequest.dispose();
            pendingRequest = requestUpdate(checked)
                    .map(new Function<ApiResponse, ApiResponse>() {
                        @Override
                        public ApiResponse apply(@NonNull final ApiResponse result) throws Exception {
                            if (result.getStatus() == YMKNetworkAPI.ResponseStatus.ERROR) {
                                throw new YMKNetworkAPI.StatusErrorException();
                            }
                            return result;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Consumer<ApiResponse>() {
                                @Override
                                public void accept(@NonNull ApiResponse result) throws Exception {
                                    // The stored preference changes only after a success, so until
                                    // then isChanged still compares against the old value.
                                    PreferenceHelper.setEventsNotificationStatus(checked);
                                    PushRegistry.enableAll(checked);
                                }
                            },
                            new Consumer<Throwable>() {
                                // Returns the same message resource for every throwable, whatever
                                // its type.
                                public final int getErrorMessage(final Throwable e) {
                                    return R.string.network_not_available;
                                }

                                @Override
                                public void accept(@NonNull Throwable throwable) throws Exception {
                                    final int msg = getErrorMessage(throwable);
                                    // The dialog has no positive-button listener, so pressing OK
                                    // only dismisses it.
                                    new AlertDialog.StyledBuilder(NotificationSettingsActivity.this).setMessageRes(msg)
                                            .setPositiveButtonRes(R.string.dialog_Ok, null).create().show();
                                    preferenceView.setChecked(!checked);
                                }
                            }
                    );
        }


        // China builds skip the server request and succeed at once
        public final Single<ApiResponse> requestUpdate(final boolean isChecked) {
            boolean isChs = StoreProvider.CURRENT.isChina();
            return isChs ?
                    Single.just(new ApiResponse()) :
                    RequestBuilderHelper.submitPhoneSetting(isChecked).setLifecycleActivity(NotificationSettingsActivity.this)
                            .submit(NetworkTaskProvider.getTaskManager(), IoScheduler.io());
        }


        // True when the switch state differs from the stored preference; for example, stored true
        // and checked false gives true, so a request is sent.
        public final boolean isChanged(final boolean isChecked) {
            return PreferenceHelper.isEventsNotificationEnabled() != isChecked;
        }
    };

    @Override
    public void addPreferenceView() {
        preferenceView = new PreferenceView.PreferenceViewBuilder(this)
                .setLeftTextRes(R.string.push_notifications_events_and_version_updates)
                .setOnCheckedChangeListener(checkedChangeListener)
                .setCheckedValue(PreferenceHelper.isEventsNotificationEnabled())
                .build();
        itemContainer.addView(preferenceView);
        super.addPreferenceView();
    }

    @Override
    public void setTopBarTitle(int titleId) {
        TopBarFragment topBarFragment = getTopBarFragment();
        if (topBarFragment != null) {
            // Title mode 2 is applied only when a top bar fragment exists; the superclass then
            // sets the title text either way.
            topBarFragment.setTitleMode(2);
        }
        super.setTopBarTitle(titleId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // layoutResId is assigned before super.onCreate and defaultItemsEnabled after it, and this
        // order decides which value the superclass sees while its own onCreate runs.
        layoutResId = R.layout.activity_notification_settings;
        super.onCreate(savedInstanceState);
        defaultItemsEnabled = false;
    }

    @Override
    public void onDestroy() {
        // Disposing here stops the success and error consumers from touching preferences, the
        // dialog or preferenceView after the activity is destroyed.
        pendingRequest.dispose();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The page name is recorded while this screen is paused and cleared again in onResume.
        Globals.getInstance().setPreviousPage("notificationsSettingPage");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Globals.getInstance().setPreviousPage(null);
    }

}
