package rx;

import io.reactivex.internal.observers.CallbackCompletableObserver;

/**
 * Errors that are not given a handler go to ErrorConsumers.errorLogger. forError replaces only the
 * error path.
 */
public final class CompletableObservers
{
    public static CallbackCompletableObserver empty()
    {
        return new CallbackCompletableObserver(ErrorConsumers.errorLogger, eu.a_2.c);
    }

    public static CallbackCompletableObserver forAction(cu.a_2 onComplete)
    {
        return new CallbackCompletableObserver(ErrorConsumers.errorLogger, dr.a_2.f(onComplete, "onComplete can't be null"));
    }

    public static CallbackCompletableObserver forError(cu.f_2<? super Throwable> onError)
    {
        return new CallbackCompletableObserver(dr.a_2.f(onError, "onError can't be null"), eu.a_2.c);
    }
}
