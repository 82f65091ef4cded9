// Members to add to veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals once the cycle
// compiles (see README.md). Imports: androidx.work.Configuration, androidx.work.WorkManager,
// com.pf.common.push.PushRegistry, com.pf.heartbeat.PfWorkManager, app.heartbeat.tasks.FlushTask,
// app.heartbeat.tasks.LiveTask, app.heartbeat.tasks.NotificationTask,
// veltavo...makeover.heartbeat.YMKTorterraProvider, veltavo...makeover.push.PushListener,
// com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper.

    // in onCreate(), after initAnalytics():
        initPush();
        // and startHeartbeat() only when !QuickLaunchPreferenceHelper.isHeartbeatPaused()

    /** Push messages go to the app's handler; without a Firebase app (no project set up) no token is fetched. */
    private void initPush() {
        try {
            PushRegistry.setupProviders(this, new PushListener());
        } catch (IllegalStateException e) {
            com.pf.common.utility.Log.warn("Globals", "push token not fetched: " + e.getMessage());
        }
    }

    /** startHeartbeat (already in Globals) also registers the tasks once they compile: */
    //     final PfWorkManager manager = PfWorkManager.getInstance();
    //     manager.addTask(new FlushTask());
    //     manager.addTask(new NotificationTask());
    //     manager.addTask(new LiveTask());
    //     manager.addProvider(new YMKTorterraProvider());
    // before manager.initialize(getAppContext(), true).

