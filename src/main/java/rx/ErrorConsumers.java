/*
 * Holds one shared, stateless error consumer that writes each throwable to the log, reachable
 * under several field aliases and through errorConsumer.
 */
package rx;

import com.pf.common.utility.Log;

import io.reactivex.functions.Consumer;

public final class ErrorConsumers
{

    public static final Consumer<Throwable> errorLogger = new Consumer<Throwable>()
    {
        // Log tag used for every error passed to this consumer.
        private final String LOG = "ErrorConsumers";

        @Override
        public void accept(Throwable throwable)
        {
            Log.errorThrowable(LOG, "onError", throwable);
        }
    };

    // The same handler under the other names the app's files use for it.
    public static final Consumer<Throwable> LOG = errorLogger;
    public static final Consumer<Throwable> DEFAULT = errorLogger;
    public static final Consumer<Throwable> DEFAULT_ERROR_LOGGER = errorLogger;
    public static final Consumer<Throwable> ERROR_LOGGER = errorLogger;
    public static final Consumer<Throwable> LOGGER = errorLogger;
    public static final Consumer<Throwable> logger = errorLogger;
    public static final Consumer<Throwable> logError = errorLogger;

    public static Consumer<Throwable> errorConsumer() {
        // Returns the shared instance, not a new consumer.
        return errorLogger;
    }
}
