/*
 * Factories for single observers that log errors through the shared consumer. empty, ignore and
 * create all return a no-op success observer, while forSuccess takes the caller's value handler.
 */
package rx;

import io.reactivex.internal.observers.ConsumerSingleObserver;

public final class SingleObservers
{
    public static <T> ConsumerSingleObserver<T> empty()
    {
        return new ConsumerSingleObserver<>(io.reactivex.internal.functions.Functions.emptyConsumer(), ErrorConsumers.errorLogger);
    }

    public static <T> ConsumerSingleObserver<T> forSuccess(io.reactivex.functions.Consumer<? super T> onSuccess)
    {
        // A null handler fails here with this message, not when the Single later succeeds.
        return new ConsumerSingleObserver<>(com.google.common.base.Preconditions.checkNotNull(onSuccess, "onSuccess can't be null"), ErrorConsumers.errorLogger);
    }

    /** The value is dropped; an error is logged. */
    public static <T> ConsumerSingleObserver<T> ignore()
    {
        return empty();
    }

    public static <T> ConsumerSingleObserver<T> create()
    {
        return empty();
    }
}
