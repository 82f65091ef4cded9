/*
 * Gates an action behind sign-in. The action runs at once when its Condition is satisfied or a
 * user is signed in. Otherwise the registration screen opens and the action is kept as a weak
 * pending reference. runPendingAction later posts a task through Globals.post that runs the
 * pending action, if it still exists, and then clears it.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import analytics.RegisterEvent;

import app.util.DateUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.BCRegisterActivity;

import com.torletro.beautycircle.controller.fragment.DailyHoroscopeFragment;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.pf.common.utility.References;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Date;

public class BCRegistrationUtils {

    public enum Condition{
        DOWNLOAD_LOOK{
            @Override
            public boolean isSatisfied() {
                PreferenceHelper.setIntPreference("DOWNLOAD_TEMPLATE_COUNT_5.5.0", 0); // reset
                return QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId() ||
                        PreferenceHelper.getIntPreference("DOWNLOAD_TEMPLATE_COUNT_5.5.0",0) % 5 != 0;
            }
        },
        DAILY_HOROSCOPE{
            @Override
            public boolean isSatisfied() {
                // Satisfied when the feature is enabled or when the stored last click, read as
                // epoch milliseconds, falls on a day other than today.
                return DailyHoroscopeFragment.isFeatureEnabled() ||
                        !DateUtils.isToday(new Date(DailyHoroscopeFragment.getLastClickDate()));
            }
        };

        public abstract boolean isSatisfied();
    }

    public static Reference<Runnable> pendingAction = References.empty();

    /**
     * The condition is checked before sign-in state. If neither holds and the context is null,
     * nothing opens and the action is dropped.
     */
    public static void runWhenRegistered(Context context, @NonNull Runnable action, @NonNull Condition condition) {
        if (condition.isSatisfied()){
            action.run();
        } else {
            if (AccountManager.getUserInfo() != null) {
                action.run();
            } else {
                if (context != null) {
                    RegisterEvent.setSourceType("look_store_popup");
                    context.startActivity(new Intent(context, BCRegisterActivity.class));
                    // Only a weak reference is kept, so an action nobody else holds can be
                    // collected before registration finishes and then never runs.
                    pendingAction = new WeakReference<>(action);
                }
            }
        }
    }

    public static Reference getPendingAction(){
        return pendingAction;
    }

    public static Reference setPendingAction(Reference action){
        return pendingAction = action;
    }

    public static void runPendingAction() {
        Runnable runOnJump = new Runnable() {
            @Override
            public void run() {
                // get() returns null once the action has been collected or the reference was
                // emptied, and then nothing runs.
                Runnable action = (Runnable) getPendingAction().get();
                if (action != null) {
                    action.run();
                    // Cleared only after the action has run, so the same action is not run twice.
                    // If run() throws, it stays pending.
                    setPendingAction(References.empty());
                }
            }
        };

        Globals.post(runOnJump);
    }
}
