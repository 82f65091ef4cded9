// Members to add to veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals once the cycle
// compiles (see README.md). Imports: androidx.work.Configuration, androidx.work.WorkManager,
// com.pf.common.push.PushRegistry, com.pf.heartbeat.PfWorkManager, app.heartbeat.tasks.FlushTask,
// app.heartbeat.tasks.LiveTask, app.heartbeat.tasks.NotificationTask,
// veltavo...makeover.heartbeat.YMKTorterraProvider, veltavo...makeover.push.PushListener,
// com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper.

    // in onCreate(), after initAnalytics():
        initPush();
        if (!QuickLaunchPreferenceHelper.isHeartbeatPaused()) {
            startHeartbeat();
        }

    /** Push messages go to the app's handler; without a Firebase app (no project set up) no token is fetched. */
    private void initPush() {
        try {
            PushRegistry.setupProviders(this, new PushListener());
        } catch (IllegalStateException e) {
            com.pf.common.utility.Log.warn("Globals", "push token not fetched: " + e.getMessage());
        }
    }

    /** The background work: the analytics flush, the notice ping, live shows and the device report, checked at start and every 24 hours. */
    public static void startHeartbeat() {
        try {
            WorkManager.getInstance();
        } catch (IllegalStateException notYet) {
            // The library's start-up provider is not in this manifest, so the app sets it up itself.
            WorkManager.initialize(getAppContext(), new Configuration.Builder().build());
        }
        final PfWorkManager manager = PfWorkManager.getInstance();
        manager.addTask(new FlushTask());
        manager.addTask(new NotificationTask());
        manager.addTask(new LiveTask());
        manager.addProvider(new YMKTorterraProvider());
        manager.initialize(getAppContext(), true);
    }

    public static void stopHeartbeat() {
        PfWorkManager.getInstance().stop();
    }
