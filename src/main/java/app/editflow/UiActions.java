/*
 * Builds start/finish actions that wrap work in UI feedback. Activity builders wrap a Callable
 * that yields the activity. Their DialogAction shows the busy indicator with the builder's delay
 * and message on start and hides it on finish, skipping either step when the Callable yields null.
 * The presenter builder instead creates a pending task on start and finishes it on finish. Callers
 * set withDelay and withMessage on a builder before build().
 */
package app.editflow;

import androidx.annotation.StringRes;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;

import java.util.concurrent.Callable;

import app.beautifier.EditingSessionPanel;
import checks.Preconditions2;
import app.util.Exceptions;

/**
 * Creates actions whose {@link Action#start()} shows a busy indicator or starts a pending task
 * and whose {@link Action#finish()} ends it again.
 */
public class UiActions {
    /**
     * One shared instance whose calls do nothing, for callers that need an Action but no feedback.
     */
    public static final Action noOpAction = new NoOpAction();

    /**
     * {@link Action#start()} shows a busy indicator on the activity, {@link Action#finish()} hides it.
     */
    public static ActionBuilder forActivity(final BaseFragmentActivity activity) {
        // The captured activity is returned on every call, so start and finish always reach the
        // same one.
        return new ActionBuilder.CallableActionBuilder(new Callable<BaseFragmentActivity>() {
            @Override
            public BaseFragmentActivity call() throws Exception {
                return activity;
            }
        });
    }

    /**
     * Like {@link #forActivity(BaseFragmentActivity)}, with the activity taken from the host each time.
     */
    public static ActionBuilder forEditActivity(final EditViewActivity.EditActivityHost host) {
        // host.getEditActivity() is called again on each start and finish. The two can act on
        // different activities, and a null result skips that step.
        return new ActionBuilder.CallableActionBuilder(new Callable<BaseFragmentActivity>() {
            @Override
            public BaseFragmentActivity call() throws Exception {
                return host.getEditActivity();
            }
        });
    }

    /**
     * {@link Action#start()} hands a pending task to the presenter, {@link Action#finish()} finishes it.
     */
    public static ActionBuilder forPresenter(EditingSessionPanel.LegacyEditingPanel presenter) {
        // The presenter must also implement EditActivityHost, since start() casts it to create the
        // pending task.
        return new ActionBuilder.PresenterActionBuilder(Preconditions2.checkNotNull(presenter));
    }

    public static class NoOpAction implements Action {
        @Override
        public void start() {
        }

        @Override
        public void finish() {
        }
    }

    public abstract static class ActivityAction implements Action {
        public final Callable<BaseFragmentActivity> activityProvider;
        /**
         * These are copied from the builder when the action is built, so later withDelay or
         * withMessage calls on that builder do not change them. Both are 0 when never set.
         */
        public final int messageRes2;
        public final long delayMs2;

        public static class DialogAction extends ActivityAction {
            public DialogAction(ActionBuilder.CallableActionBuilder builder) {
                super(builder);
            }

            @Override
            public void runOnActivity(BaseFragmentActivity activity) {
                activity.hideBusyIndicator();
            }

            @Override
            public void runDelayedOnActivity(BaseFragmentActivity activity) {
                activity.showBusyIndicator(delayMs2, messageRes2);
            }
        }

        public ActivityAction(ActionBuilder.CallableActionBuilder builder) {
            this.activityProvider = ActionBuilder.CallableActionBuilder.providerOf(builder);
            this.messageRes2 = builder.messageRes;
            this.delayMs2 = builder.delayMs;
        }

        /**
         * start runs the delayed show step and finish the hide step, each with the activity
         * fetched anew from the provider.
         */
        @Override
        public void start() {
            BaseFragmentActivity activity = Exceptions.callUnchecked(activityProvider);
            if (null != activity) {
                runDelayedOnActivity(activity);
            }
        }

        @Override
        public void finish() {
            BaseFragmentActivity activity = Exceptions.callUnchecked(activityProvider);
            if (null != activity) {
                runOnActivity(activity);
            }
        }

        public abstract void runOnActivity(BaseFragmentActivity activity);

        public abstract void runDelayedOnActivity(BaseFragmentActivity activity);
    }


    public static abstract class ActionBuilder {
        public int messageRes;
        public long delayMs;

        /**
         * Each call makes a new action.
         */
        public abstract Action build();

        public ActionBuilder withDelay(long delayMs) {
            this.delayMs = delayMs;
            return this;
        }

        public ActionBuilder withMessage(@StringRes int messageRes) {
            this.messageRes = messageRes;
            return this;
        }

        public static class CallableActionBuilder extends ActionBuilder {
            public final Callable<BaseFragmentActivity> activityProvider;

            /**
             * Returns the raw Callable type, which ActivityAction stores back into a typed field.
             */
            public static Callable providerOf(CallableActionBuilder builder) {
                return builder.activityProvider;
            }

            public CallableActionBuilder(Callable<BaseFragmentActivity> activityProvider) {
                this.activityProvider = activityProvider;
            }

            @Override
            public Action build() {
                return new ActivityAction.DialogAction(this);
            }
        }

        public static class PresenterActionBuilder extends ActionBuilder {
            public final EditingSessionPanel.LegacyEditingPanel presenter;

            public static EditingSessionPanel.LegacyEditingPanel presenterOf(PresenterActionBuilder builder) {
                return builder.presenter;
            }

            public PresenterActionBuilder(EditingSessionPanel.LegacyEditingPanel presenter) {
                this.presenter = presenter;
            }

            @Override
            public Action build() {
                // Unlike DialogAction, this action reads delayMs and messageRes from the builder
                // when start runs, so builder changes after build() still take effect. It also
                // reads the presenter through presenterOf on each call.
                return new Action() {
                    @Override
                    public void start() {
                        EditingSessionPanel.LegacyEditingPanel presenter = PresenterActionBuilder.presenterOf(PresenterActionBuilder.this);
                        // A ClassCastException is thrown here if the presenter is not an
                        // EditActivityHost.
                        presenter.startTaskWithoutInfo(
                                ((EditViewActivity.EditActivityHost) presenter).createPendingTask(delayMs, messageRes));
                    }

                    @Override
                    public void finish() {
                        PresenterActionBuilder.presenterOf(PresenterActionBuilder.this).finishPendingTask();
                    }
                };
            }
        }
    }
}
