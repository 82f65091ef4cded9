/*
 * Debug screen that shows and overrides A/B test assignments. buildStatusList, run from onCreate,
 * adds rows for the price, IAP web layout and launcher text groups; each group is stored in the
 * launcher shared preferences as an index into GROUP_OPTIONS. It also adds a force-server-download
 * toggle and a launcher test option, both held in TestConfigHelper. Choosing a group writes the
 * index, clears the cached subscription IDs and tells the user to restart. Choosing a launcher
 * option or flipping the toggle marks the row with an alert and saves the toggle through
 * TestConfigHelper.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.you.utility.UiUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.LauncherUtil;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.CacheProviders;

import com.torletro.beautycircle.BaseActivity;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.google.common.collect.FluentIterable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import w.PreferenceView;
import w.dialogs.AlertDialog;

public class ABTestingInfoActivity extends BaseActivity {

    /**
     * List positions double as the stored group index, and index 0 is treated as server-assigned.
     * The dialog writes the chosen position back unchanged, so reordering this list would change
     * what the stored indexes mean.
     */
    public static final List<String> GROUP_OPTIONS = new ArrayList<>(Arrays.asList(
            "Server",
            "A",
            "B"
    ));

    /**
     * Receives the chosen position in GROUP_OPTIONS, which is stored as the group index.
     */
    public interface OnGroupSelectedListener {
        void onSelect(int group);
    }

    /**
     * Both views are set by buildStatusList; showLauncherDialog and applyTestSetting dereference
     * them, so they are usable only after onCreate has built the list.
     */
    public PreferenceView newLauncherFragmentView;
    public PreferenceView forceServerDownloadView;

    /**
     * Display names in enum declaration order. A dialog position indexes this list, and
     * LauncherABTesting.parse turns the chosen name back into an enum value.
     */
    public final List<String> launcherOptions = FluentIterable.from(TestConfigHelper.LauncherABTesting.values())
            .transform(ABTestingInfoActivity::getDisplayName)
            .toList();

    public final CompoundButton.OnCheckedChangeListener forceServerChangeListener = (buttonView, isChecked) ->
            onForceServerToggled(buttonView, isChecked);

    public final View.OnClickListener newLauncherClickListener = view ->
            showLauncherDialog(view);

    public final View.OnClickListener priceGroupClickListener = this::onPriceGroupClick;
    public final View.OnClickListener iapWebLayoutClickListener = this::onIapWebLayoutClick;
    public final View.OnClickListener launcherTextClickListener = this::onLauncherTextClick;

    public final void buildStatusList() {
        // Rows appear on screen in the order they are added below.
        LinearLayout statusList = (LinearLayout) findViewById(R.id.status_list);

        PreferenceView priceGroupView = new PreferenceView.PreferenceViewBuilder(this)
                .setLeftText("Price A/B Group")
                .setOnClickListener2(priceGroupClickListener)
                .build();
        statusList.addView(priceGroupView);
        {
            int priceGroup = LauncherUtil.getLauncherSharedPreferenceStorage().getPriceGroupIndex();

            String localGroupName = LauncherUtil.getPriceABGroup();
            // Index 0 means server-assigned, and setGroupValue then wraps the locally reported
            // name, for example "Server(B)".
            boolean isServerGroup = priceGroup == 0;
            setGroupValue(priceGroupView, isServerGroup, localGroupName);
        }

        PreferenceView iapWebLayoutGroupView = new PreferenceView.PreferenceViewBuilder(this)
                .setLeftText("Iap Web Layout A/B Group")
                .setOnClickListener2(iapWebLayoutClickListener)
                .build();
        statusList.addView(iapWebLayoutGroupView);
        {
            int iapWebLayoutGroup = LauncherUtil.getLauncherSharedPreferenceStorage().getIapWebLayoutGroupIndex();
            String localGroupName = LauncherUtil.getIapWebLayoutABGroup();
            boolean isServerGroup = iapWebLayoutGroup == 0;
            setGroupValue(iapWebLayoutGroupView, isServerGroup, localGroupName);
        }

        PreferenceView launcherTextGroupView = new PreferenceView.PreferenceViewBuilder(this)
                .setLeftText("Launcher Text A/B Group")
                .setOnClickListener2(launcherTextClickListener)
                .build();
        statusList.addView(launcherTextGroupView);
        {
            int launcherTextGroup = LauncherUtil.getLauncherSharedPreferenceStorage().getLauncherTextGroupIndex();
            String localGroupName = LauncherUtil.getLauncherTextABGroup();
            boolean isServerGroup = launcherTextGroup == 0;
            setGroupValue(launcherTextGroupView, isServerGroup, localGroupName);
        }

        {
            // The toggle starts from the saved TestConfigHelper flag; its listener saves any
            // change through applyTestSetting.
            forceServerDownloadView = new TestSettingActivity.PreferenceItem(this)
                    .setLeftTextRes(R.string.test_setting_force_server_ab_test_download_case)
                    .setOnCheckedChangeListener(forceServerChangeListener)
                    .setCheckedValue(TestConfigHelper.getInstance().isForceServerAbTestDownloadCase())
                    .build();
            statusList.addView(forceServerDownloadView);
        }

        // Shows the current launcher option's display name; showLauncherDialog later looks up this
        // text to preselect the dialog.
        newLauncherFragmentView = new TestSettingActivity.PreferenceItem(this)
                .setLeftTextRes(R.string.enable_new_launcher_fragment)
                .setOnClickListener2(newLauncherClickListener)
                .setRightText(TestConfigHelper.getInstance().getLauncherABTesting().displayName)
                .build();
        statusList.addView(newLauncherFragmentView);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ab_testing_info);
        setTopBarTitle("A/B TESTING");

        // Rows are built once per creation, so they show the preferences as they were when the
        // screen opened.
        buildStatusList();
    }

    private void onPriceGroupClick(final View view) {
        // The stored index preselects the matching radio button, so a saved 0 shows Server
        // checked.
        int localPriceGroup = LauncherUtil.getLauncherSharedPreferenceStorage().getPriceGroupIndex();
        showGroupDialog(localPriceGroup, "Set Price Group", this::setPriceGroup);
    }

    private void onIapWebLayoutClick(final View view) {
        int localIapWebLayoutGroup = LauncherUtil.getLauncherSharedPreferenceStorage().getIapWebLayoutGroupIndex();
        showGroupDialog(localIapWebLayoutGroup, "Set Iap Web Layout Group", this::setIapWebLayoutGroup);
    }

    private void onLauncherTextClick(final View view) {
        int localLauncherTextGroup = LauncherUtil.getLauncherSharedPreferenceStorage().getLauncherTextGroupIndex();
        showGroupDialog(localLauncherTextGroup, "Set Launcher Text Group", this::setLauncherTextGroup);
    }

    /**
     * Writing any group also clears the subscription-IDs cache; the group change itself takes
     * effect only after an app restart.
     */
    private void setPriceGroup(int group) {
        LauncherUtil.getLauncherSharedPreferenceStorage().setPriceGroupIndex(group);
        invalidateCache();
    }

    private void setIapWebLayoutGroup(int group) {
        LauncherUtil.getLauncherSharedPreferenceStorage().setIapWebLayoutGroupIndex(group);
        invalidateCache();
    }

    private void setLauncherTextGroup(int group) {
        LauncherUtil.getLauncherSharedPreferenceStorage().setLauncherTextGroupIndex(group);
        invalidateCache();
    }

    /**
     * Invalidate cache.
     */
    public final void invalidateCache() {
        // Clears every entry of the subscription-IDs-by-country JSON cache, not only the entries
        // for the group that changed.
        CacheProviders.JSONCacheProviders.INSTANCE.subscriptionIdsByCountryHelper.getCache().clearAll();
    }

    public final void setGroupValue(@NonNull final PreferenceView view, final boolean isServerGroup, @NonNull final String localGroupName) {
        // Example: a server-assigned group with local name A shows "Server(A)", while a forced
        // group shows only its name.
        String value = (isServerGroup) ? String.format("Server(%s)", localGroupName) : localGroupName;
        view.setValue(value);
    }

    public final void showGroupDialog(int checkedGroup, @NonNull String title, @NonNull final OnGroupSelectedListener listener) {
        // The lambda receives the radio position, which onGroupChosen passes on unchanged as the
        // group index.
        new AlertDialog.StyledBuilder(this)
                .setRadioGroup(GROUP_OPTIONS, checkedGroup, (dialog, which) -> onGroupChosen(listener, dialog, which))
                .setTitle(title)
                .show10();
    }

    private void onGroupChosen(ABTestingInfoActivity.OnGroupSelectedListener listener, DialogInterface dialog, int which) {
        // Saves the choice first, then closes the dialog and shows the restart hint.
        listener.onSelect(which);
        dialog.dismiss();
        UiUtils.showMessage(this, "Restart the application for the setting to take effect.");
    }

    private void showLauncherDialog(final View view) {

        // Preselects the row whose display name matches the shown text; indexOf gives -1 when no
        // name matches.
        final int selectedItem = launcherOptions.indexOf(newLauncherFragmentView.getValue().toString());

        new AlertDialog.StyledBuilder(this)
                .setRadioGroup(launcherOptions, selectedItem, (dialog, which) ->
                    onLauncherSelected(view, dialog, which)
                )
                .setTitleRes(R.string.enable_new_launcher_fragment)
                .show10();
    }


    private void onLauncherSelected(final View view, DialogInterface dialog, int which) {
        // Marks the tapped row with an alert and saves the force-server toggle before the launcher
        // option is set.
        applyTestSetting(view);
        String displayName = launcherOptions.get(which);
        newLauncherFragmentView.setValue(displayName);
        // parse maps the chosen display name back to its enum value.
        TestConfigHelper.getInstance().setLauncherABTesting(TestConfigHelper.LauncherABTesting.parse(displayName));
        dialog.dismiss();
    }

    public static String getDisplayName(TestConfigHelper.LauncherABTesting testing) {
        return testing.displayName;
    }

    /**
     * Shared by the toggle and the launcher dialog. It flags the row when the view is a
     * PreferenceView, then copies the toggle's state into TestConfigHelper and saves. It reads
     * forceServerDownloadView directly, so buildStatusList must have run first.
     */
    public final void applyTestSetting(@Nullable final View view) {
        if (view instanceof PreferenceView) {
            ((PreferenceView)view).setAlert(true);
        }
        TestConfigHelper helper = TestConfigHelper.getInstance();
        helper.setForceServerAbTestDownloadCase(forceServerDownloadView.isChecked());
        helper.save();
    }

    private void onForceServerToggled(@NonNull final CompoundButton buttonView, boolean isChecked) {
        // The checked state is read later from forceServerDownloadView in applyTestSetting, not
        // from isChecked; the button here only serves to find its row.
        PreferenceView view = PreferenceView.fromView(buttonView);
        applyTestSetting(view);
    }

}
