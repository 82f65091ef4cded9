/*
 * Debug screen for switching the app between the production and test server and for picking a
 * named server environment fetched from the network. buildSettingViews adds three rows: the URL
 * row confirms a flip of the test-server flag through setTestMode, and the env row fetches the
 * list off the main thread, shows a radio chooser and then a confirmation dialog before
 * applyEnvConfig stores the choice. Both paths save TestConfigHelper before calling
 * restartAppAsync, which cleans data, finishes the activity and kills the process.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import app.appinfo.PfCommons;
import app.content.CleanHelper;
import app.content.ToastUtils;
import com.pf.common.network.NetworkResponse;
import app.response.EnvListResponse;
import app.ui.ToastHelper;
import checks.Preconditions2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.BcLib;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import io.reactivex.Single;

import w.PreferenceView;
import w.dialogs.AlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TestEnvironmentActivity extends BaseActivity {

    /**
     * Toggling the test-server row only marks that row with an alert; the flag itself is switched
     * through the server URL row's dialog.
     */
    public final CompoundButton.OnCheckedChangeListener testServerCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton btnView, boolean isChecked) {
            markAlert(PreferenceView.fromView(btnView));
        }
    };

    public final View.OnClickListener toggleTestModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The target mode is the opposite of the current one, and it picks the dialog texts:
            // when on the test server, newStatus is false, so the production title and message are
            // shown.
            final boolean newStatus = !YMKNetworkAPI.isTestServer();

            new AlertDialog.StyledBuilder(TestEnvironmentActivity.this)
                    .setTitleRes(!newStatus ?
                            R.string.test_setting_switch_to_production_title :
                            R.string.test_setting_switch_to_testing_title)
                    .setMessageRes(!newStatus ?
                            R.string.test_setting_switch_to_production :
                            R.string.test_setting_switch_to_testing)
                    .setPositiveButtonRes(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only OK applies the change; Cancel has a null listener, so settings
                            // stay as they are.
                            setTestMode(newStatus);
                        }
                    })
                    .setNegativeButtonRes(R.string.dialog_Cancel, null)
                    .show10();
        }
    };

    @SuppressLint("CheckResult")
    public final View.OnClickListener chooseEnvListener = view -> loadEnvList(view);

    /**
     * Right-hand texts are read once here, so they show the settings as they were when the screen
     * was built.
     */
    public final void buildSettingViews() {
        LinearLayout list = (LinearLayout) findViewById(R.id.list_server_setting);

        list.addView(new TestSettingActivity.PreferenceItem(this)
                .setLeftTextRes(R.string.test_setting_server_url)
                .setOnClickListener2(toggleTestModeListener)
                .setAlert(true)
                .setRightText(YMKNetworkAPI.getServerUrl())
                .build());

        list.addView(new TestSettingActivity.PreferenceItem(this)
                .setLeftTextRes(R.string.test_setting_choose_env)
                .setRightText(TestConfigHelper.getInstance().getEnvName())
                .setOnClickListener2(chooseEnvListener)
                .build());

        list.addView(new TestSettingActivity.PreferenceItem(this)
                .setLeftTextRes(R.string.test_setting_is_test_server)
                .setOnCheckedChangeListener(testServerCheckedListener)
                .setCheckedValue(YMKNetworkAPI.isTestServer())
                .build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_environment_setting);
        // Must run after setContentView, since buildSettingViews looks up list_server_setting in
        // that layout.
        buildSettingViews();

        setTopBarTitle("Server Setting");
    }

    /**
     * The flag is saved before the restart because restartAppAsync ends the process.
     */
    public final void setTestMode(boolean isTest) {
        TestConfigHelper configHelper = TestConfigHelper.getInstance();
        configHelper.setUseTestServer(isTest);
        configHelper.save();
        restartAppAsync();
    }

    /**
     * A load or unwrap failure is toasted by logEnvListError and replaced with an empty list, so
     * subscribers never see an error; the chooser then offers only "Disable".
     */
    public final Single<List<EnvListResponse.Env>> fetchEnvList() {
        return new Factory.ServerEnvLoader(NetworkTaskHelper.getInstance())
                .load()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(response -> unwrapEnvList(response))
                .doOnError(error -> logEnvListError(error))
                .onErrorResumeNext(Single.just(Collections.<EnvListResponse.Env>emptyList()));
    }

    private void loadEnvList(View v) {
        // Results are observed on the main thread because showEnvChooser builds a dialog.
        fetchEnvList()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        envList -> showEnvChooser(envList),
                        rx.ErrorConsumers.errorLogger
                );
    }

    /**
     * A null or non-PreferenceView argument fails the instanceof check and is ignored.
     */
    public final void markAlert(View view) {
        if (view instanceof PreferenceView) {
            ((PreferenceView) view).setAlert(true);
        }
    }

    public static String getEnvName(EnvListResponse.Env env) {
        Preconditions2.checkNotNull(env);
        return env.getName();
    }

    private void showEnvChooser(List<EnvListResponse.Env> envList) throws Exception {
        final List<String> envNameList = new ArrayList<String>();
        // "Disable" takes index 0, so names sit one slot after their envs: envs [A, B] give
        // ["Disable", "A", "B"].
        envNameList.add("Disable");
        envNameList.addAll(new ArrayList<>(Lists.transform(envList, env -> getEnvName(env))));

        final String currentEnvName = TestConfigHelper.getInstance().getEnvName();
        int initialChoice = 0;
        // An empty stored name preselects "Disable"; a stored name missing from the list gives
        // indexOf -1, which is passed on as the initial choice.
        if (!TextUtils.isEmpty(currentEnvName)) {
            initialChoice = envNameList.indexOf(currentEnvName);
        }
        // HTML escaping is off so characters such as < and = appear literally in the shown and
        // stored JSON.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();

        new AlertDialog.StyledBuilder(this)
                .setRadioGroup(envNameList,
                        initialChoice,
                        (dialog, choice) -> showSwitchConfirm(envNameList, envList, gson, dialog, choice))
                .setTitle("Change server env to ")
                .show10();
    }

    private void showSwitchConfirm(List<String> envNameList,
                                   List<EnvListResponse.Env> envList,
                                   Gson gson,
                                   DialogInterface dialog,
                                   int choice) {
        // The choice is mapped back to an Env by name, not by index; "Disable" normally matches no
        // env, leaving envToParse null, which Gson prints as "null".
        final String envName = envNameList.get(choice);
        final EnvListResponse.Env envToParse = Iterables.tryFind(
                envList,
                e -> matchesEnvName(envName, e))
                .orNull();

        new AlertDialog.StyledBuilder(this)
                .setTitle("Switch to: " + envName)
                .setMessage("Do you want to switch server env and close app?\n" + gson.toJson(envToParse))
                .setPositiveButtonRes(R.string.dialog_Ok, (dialog1, choice1) -> applyEnvConfig(envToParse, gson, envList, dialog1, choice1))
                .setNegativeButtonRes(R.string.dialog_Cancel, null)
                .show10();
        // The chooser closes once the confirmation is shown; cancelling the confirmation changes
        // nothing.
        dialog.dismiss();
    }

    private void applyEnvConfig(EnvListResponse.Env envToParse,
                                Gson gson,
                                List<EnvListResponse.Env> envList,
                                DialogInterface dialog1,
                                int choice1) {
        // A null env means "Disable": the stored name and info are cleared along with the BC
        // preferences.
        if (envToParse == null) {
            TestConfigHelper.getInstance().setEnvName("");
            TestConfigHelper.getInstance().setEnvInfo("");
            BcLib.clearPreferences();
        } else {
            TestConfigHelper.getInstance().setEnvName(envToParse.getName());
            // The whole env list is stored as JSON, not just the chosen env.
            TestConfigHelper.getInstance().setEnvInfo(gson.toJson(envList));

            // BC is switched to test-env mode with that service's domain only when the chosen env
            // has a service named "bc"; otherwise BC settings are left untouched.
            EnvListResponse.Service2 bcService = Iterables.tryFind(envToParse.getServices(), (s) -> isBcEndpoint(s)).orNull();
            if (bcService != null) {
                BcLib.clearPreferences();
                BcLib.saveServerMode("TEST_ENV");
                BcLib.setTestEnvironmentDomain(bcService.getDomain());
            }
        }
        // Saving must precede the restart, which kills the process.
        TestConfigHelper.getInstance().save();
        restartAppAsync();
    }

    @SuppressLint("CheckResult")
    public final void restartAppAsync() {
        // Cleanup runs on the io scheduler, and finishing runs on the main thread; if cleanup
        // fails, the error is only logged and the process keeps running.
        CleanHelper.cleanAll()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> clearFinishAndKill(), rx.ErrorConsumers.errorLogger);
    }

    private void clearFinishAndKill() throws Exception {
        ToastUtils.createBuilder()
                .setMessage(PfCommons.getAppContext().getResources().getText(R.string.common_done))
                .show();
        // Globals are released and cleared before the activity finishes and the process is killed.
        Globals.releaseResources();
        Globals.clearState();
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        // Keep this thread busy until the process is gone
        try {
            // 30000 ms is 30 seconds; if interrupted, the interrupt flag is restored.
            Thread.sleep(30000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static boolean matchesEnvName(String envName, EnvListResponse.Env env) {
        // Exact, case-sensitive comparison; envName must not be null, but a null env name simply
        // gives false.
        return envName.equals(env.getName());
    }

    public static boolean isBcEndpoint(EnvListResponse.Service2 s) {
        // Calling equals on the literal means a service with a null name yields false.
        return "bc".equals(s.getName());
    }

    public static List<EnvListResponse.Env> unwrapEnvList(NetworkResponse networkResponse) throws Exception {
        // The body is cast to EnvListResponse; a ClassCastException or a null body becomes an
        // error that fetchEnvList turns into an empty list.
        EnvListResponse envListResponse = (EnvListResponse) networkResponse.getBody();
        return Collections.unmodifiableList(envListResponse.getEnvs());
    }

    public static void logEnvListError(Throwable e) throws Exception {
        // The throwable is not used; only a fixed toast is shown.
        ToastHelper.showText("Unable to retrieve env list from server!");
    }
}
