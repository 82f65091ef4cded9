package rx;

import com.pf.common.utility.Log;

import io.reactivex.functions.Consumer;

public final class ErrorConsumers
{

    /**
     * A shared handler that logs the throwable under the tag "ErrorConsumers" and does not rethrow
     * it.
     */
    public static final Consumer<Throwable> errorLogger = new Consumer<Throwable>()
    {
        private final String LOG = "ErrorConsumers";

        @Override
        public void accept(Throwable throwable)
        {
            Log.errorThrowable(LOG, "onError", throwable);
        }
    };

    public static final Consumer<Throwable> ERROR_LOGGER = errorLogger;
}
