/*
 * Activity that shows an upgrade dialog when VersionUtils reports a newer stored version, and a
 * coming-soon dialog otherwise. Cancelling the first dialog, or clicking in the second, sends the
 * user to the launcher. Window animations are disabled on create, and every pending transition is
 * passed through AnimationDisabler before reaching the platform.
 */
package app.ids;

import intents.ActivityLauncher;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ActionUrlHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VersionUtils;

import app.analytics.cj.CjEventHelper;

import app.dialogs.UpgradeDialog;

import app.ui.AnimationDisabler;

import app.util.ResourceUtils;

public class UpgradePromptActivity extends FragmentActivity {

    /**
     * Set by checkUpgradeAndShow and never cleared in this class, so only the first call on an
     * activity instance shows the upgrade dialog.
     */
    public UpgradeDialog upgradeDialog;

    public static UpgradeDialog showUpgradeDialog(final Activity activity) {
        final UpgradeDialog dialog = new UpgradeDialog(activity, ResourceUtils.getString(R.string.Need_Upgrade_To_Try_This_Look));

        // onUpgrade is empty here, so only cancelling opens the launcher.
        dialog.setListener(new UpgradeDialog.UpgradeListener() {
            @Override
            public void onUpgrade() {
            }

            @Override
            public void onCancel() {
                ActivityLauncher.startLauncher(activity);
            }
        });
        dialog.show();
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnimationDisabler.disableWindowAnimations(this);
        CjEventHelper.sendCjInstallEvent();
    }

    /**
     * Finishes the activity unless it is the task root and may not be closed.
     *
     * @return whether the activity was finished
     */
    @Deprecated
    public boolean finishIfAllowed() {
        boolean allowed;
        // With both hooks returning false by default, a task-root activity is never finished and
        // any other activity always is; a subclass that overrides either hook changes this.
        if (!hasPendingNavigation() && isTaskRoot()) {
            allowed = canFinishTaskRoot();
        } else {
            allowed = true;
        }
        if (allowed) {
            finish();
        }
        return allowed;
    }

    @Deprecated
    public boolean canFinishTaskRoot() {
        return false;
    }

    @Deprecated
    public boolean hasPendingNavigation() {
        return false;
    }

    public void checkUpgradeAndShow() {
        // When no newer version is stored, the coming-soon dialog appears on every call, because
        // no field guards it.
        if (VersionUtils.isStoredNewer()) {
            if (upgradeDialog != null) {
                return;
            }
            upgradeDialog = showUpgradeDialog(this);
        } else {
            ActionUrlHelper.showComingSoonDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityLauncher.startLauncher(UpgradePromptActivity.this);
                }
            });
        }
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(AnimationDisabler.resolveAnimationRes(enterAnim), AnimationDisabler.resolveAnimationRes(exitAnim));
    }
}
