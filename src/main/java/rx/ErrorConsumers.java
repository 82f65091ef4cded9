package rx;

import com.pf.common.utility.Log;

import cu.f_2;

public final class ErrorConsumers
{

    /**
     * A shared handler that logs the throwable under the tag "ErrorConsumers" and does not rethrow
     * it.
     */
    public static final f_2<Throwable> errorLogger = new f_2<Throwable>()
    {
        private final String LOG = "ErrorConsumers";

        @Override
        public void accept(Throwable throwable)
        {
            Log.errorThrowable(LOG, "onError", throwable);
        }
    };
}
