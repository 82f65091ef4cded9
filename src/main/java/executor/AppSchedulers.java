package executor;

import app.threading.PfThreadPoolExecutor;
import app.threading.ThreadFactories;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * The app's own background schedulers: a small pool for panel and palette work, and one thread
 * for database queries, so queries run one at a time and in the order they were asked.
 */
public final class AppSchedulers {

    public static final Scheduler BACKGROUND = Schedulers.from(PfThreadPoolExecutor.newFixedThreadPool(
            Math.max(2, Runtime.getRuntime().availableProcessors()), ThreadFactories.named("APP_BACKGROUND")));
    public static final Scheduler background = BACKGROUND;
    public static final Scheduler WORKER = BACKGROUND;
    public static final Scheduler worker = BACKGROUND;
    public static final Scheduler QUERY = Schedulers.from(PfThreadPoolExecutor.newSingleThreadExecutor(
            ThreadFactories.named("QUERY_EXECUTOR")));

    private AppSchedulers() {
    }
}
