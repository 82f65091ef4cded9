/*
 * Factories for completable observers where the callback the caller does not supply is a no-op and
 * errors default to the shared logger in ErrorConsumers.
 */
package rx;

import io.reactivex.internal.observers.CallbackCompletableObserver;

public final class CompletableObservers
{
    public static CallbackCompletableObserver empty()
    {
        return new CallbackCompletableObserver(ErrorConsumers.errorLogger, io.reactivex.internal.functions.Functions.EMPTY_ACTION);
    }

    public static CallbackCompletableObserver forAction(io.reactivex.functions.Action onComplete)
    {
        // A null action fails here with a NullPointerException carrying this message, not later
        // when the completable completes.
        return new CallbackCompletableObserver(ErrorConsumers.errorLogger, com.google.common.base.Preconditions.checkNotNull(onComplete, "onComplete can't be null"));
    }

    public static CallbackCompletableObserver forError(io.reactivex.functions.Consumer<? super Throwable> onError)
    {
        return new CallbackCompletableObserver(com.google.common.base.Preconditions.checkNotNull(onError, "onError can't be null"), io.reactivex.internal.functions.Functions.EMPTY_ACTION);
    }

    /** Completion is ignored; an error is logged through ErrorConsumers.errorLogger. */
    public static CallbackCompletableObserver logging()
    {
        return empty();
    }

    public static CallbackCompletableObserver logErrors()
    {
        // Returns the same kind of observer as empty and logging.
        return empty();
    }
}
