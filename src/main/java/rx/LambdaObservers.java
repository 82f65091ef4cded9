/*
 * Builds observable observers that handle either values or completion only, log any error through
 * the shared consumer, and ignore the other events.
 */
package rx;

import io.reactivex.internal.observers.LambdaObserver;

public final class LambdaObservers
{
    public static <T> LambdaObserver<T> forNext(io.reactivex.functions.Consumer<? super T> onNext)
    {
        // Arguments are ordered value, error, completion, subscription; only the value handler
        // comes from the caller.
        return new LambdaObserver<>(com.google.common.base.Preconditions.checkNotNull(onNext, "onNext can't be null"),
                ErrorConsumers.errorLogger,
                io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    public static <T> LambdaObserver<T> forAction(io.reactivex.functions.Action onComplete)
    {
        // Values are discarded and only completion runs the caller's action.
        return new LambdaObserver<>(io.reactivex.internal.functions.Functions.emptyConsumer(),
                ErrorConsumers.errorLogger,
                com.google.common.base.Preconditions.checkNotNull(onComplete, "onComplete can't be null"),
                io.reactivex.internal.functions.Functions.emptyConsumer());
    }
}
