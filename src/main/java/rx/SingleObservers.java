package rx;

import io.reactivex.internal.observers.ConsumerSingleObserver;

/**
 * Errors from both observers go to ErrorConsumers.errorLogger.
 */
public final class SingleObservers
{
    public static <T> ConsumerSingleObserver<T> empty()
    {
        return new ConsumerSingleObserver<>(eu.a_2.e(), ErrorConsumers.errorLogger);
    }

    public static <T> ConsumerSingleObserver<T> forSuccess(cu.f_2<? super T> onSuccess)
    {
        return new ConsumerSingleObserver<>(dr.a_2.f(onSuccess, "onSuccess can't be null"), ErrorConsumers.errorLogger);
    }
}
