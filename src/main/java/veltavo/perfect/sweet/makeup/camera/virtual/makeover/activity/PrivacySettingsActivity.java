/*
 * Loads the signed-in user's privacy settings on a background task, then adds switch rows for
 * auto-follow and, when messaging is available, for auto-accepting message requests. Each switch
 * sends only its own field to the server with the account token, passing null for the other field.
 * The busy indicator is shown at the start and hidden on every outcome. A shared loadFailed flag
 * lets the result callback skip adding rows when the background fetch failed.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BcLib;
import com.torletro.beautycircle.controller.fragment.TopBarFragment;
import com.torletro.beautycircle.model.UserSetting;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import w.PreferenceView;

public class PrivacySettingsActivity extends BaseActivity {

    public final CompoundButton.OnCheckedChangeListener messageRequestListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Without a token nothing is sent, though the switch still changes on screen.
            String access_token = AccountManager.getAccountToken();
            if (access_token != null) {
                // The second argument is null and the third carries the value, so only the
                // message-request setting is updated.
                NetworkUser.updateUserSetting(access_token, null, isChecked);
            }
        }
    };


    public final CompoundButton.OnCheckedChangeListener autoFollowListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            String access_token = AccountManager.getAccountToken();
            if (access_token != null) {
                // Mirror of messageRequestListener: the auto-follow value goes in the second
                // argument and the third stays null.
                NetworkUser.updateUserSetting(access_token, isChecked, null);
            }
        }
    };

    public void loadPrivacySettings() {
        showBusyIndicator();
        // Written in doWork and read in onResult, so it is an AtomicBoolean held in a final local
        // that both anonymous classes can capture.
        final AtomicBoolean loadFailed = new AtomicBoolean(false);
        new PromisedTask<Void, Void, UserSetting>() {
            @Override
            public UserSetting doWork(Void mv) {
                Long userId = AccountManager.getUserId();
                // With no user id, doWork returns null without marking a failure, so onResult
                // still adds the rows, each with its switch off.
                if (userId != null) {
                    try {
                        // get2 blocks this background thread until the settings request finishes
                        // or fails.
                        return (UserSetting) NetworkUser.getUserSetting(userId).get2();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag that catching InterruptedException cleared.
                        Thread.currentThread().interrupt();
                        // On failure this returns null and marks the load as failed, so onResult
                        // adds no rows and hides loading again.
                        loadFailed.set(true);
                        PrivacySettingsActivity.this.hideBusyIndicator();
                        Log.errorThrowable("PrivacySettingsActivity", "", e);
                    } catch (CancellationException | ExecutionException e) {
                        loadFailed.set(true);
                        PrivacySettingsActivity.this.hideBusyIndicator();
                        Log.errorThrowable("PrivacySettingsActivity", "", e);
                    }
                }
                return null;
            }
        }.execute2(null).chainTo(new PromisedTask.ResultTask<UserSetting>() {
            @Override
            public void onResult(UserSetting userSetting) {
                if (loadFailed.get()) {
                    PrivacySettingsActivity.this.hideBusyIndicator();
                    return;
                }
                boolean autoAccept = false, autoFollow = false;
                if (userSetting != null) {
                    // A null field counts as false; for example, messageNotFollowed null with
                    // autoFollow true gives an off message switch and an on follow switch.
                    autoAccept = userSetting.messageNotFollowed != null ? userSetting.messageNotFollowed : false;
                    autoFollow = userSetting.autoFollow != null ? userSetting.autoFollow : false;
                }
                // The rows go into the container from the notification settings layout set in
                // onCreate.
                LinearLayout layout = (LinearLayout) findViewById(R.id.item_notify_linearLayout);

                // The message-request row is added only when hasBCMessage is true; the auto-follow
                // row is always added.
                if (BcLib.hasBCMessage()) {
                    layout.addView(new PreferenceView.PreferenceViewBuilder(PrivacySettingsActivity.this)
                            .setLeftTextRes(R.string.privacy_auto_accept_message_request)
                            .setOnCheckedChangeListener(messageRequestListener)
                            .setCheckedValue(autoAccept)
                            .build()
                    );
                }
                layout.addView(new PreferenceView.PreferenceViewBuilder(PrivacySettingsActivity.this)
                        .setLeftTextRes(R.string.privacy_auto_follow_new_followers)
                        .setOnCheckedChangeListener(autoFollowListener)
                        .setCheckedValue(autoFollow)
                        .build()
                );
                PrivacySettingsActivity.this.hideBusyIndicator();
            }

            @Override
            public void onErrorCode(int i) {
                // Hides the busy indicator before the default error-code handling runs.
                PrivacySettingsActivity.this.hideBusyIndicator();
                super.onErrorCode(i);
            }
        });
    }

    @Override
    public void setTopBarTitle(int titleId) {
        TopBarFragment topBarFragment = getTopBarFragment();
        if (topBarFragment != null) {
            topBarFragment.setTitleMode(2);
        }
        super.setTopBarTitle(titleId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_settings);
        setTopBarTitle(R.string.setting_privacy);

        // Called only from onCreate, so the rows are added once per activity instance.
        loadPrivacySettings();
    }

    @Override
    public void onPause() {
        // Records the same page name as the notification settings screen.
        Globals.getInstance().setPreviousPage("notificationsSettingPage");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Globals.getInstance().setPreviousPage(null);
    }

}
