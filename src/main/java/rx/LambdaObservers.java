package rx;

import io.reactivex.internal.observers.LambdaObserver;

/**
 * Both factories send errors to ErrorConsumers.errorLogger, so an error is logged rather than left
 * unhandled.
 */
public final class LambdaObservers
{
    public static <T> LambdaObserver<T> forNext(cu.f_2<? super T> onNext)
    {
        return new LambdaObserver<>(dr.a_2.f(onNext, "onNext can't be null"),
                ErrorConsumers.errorLogger,
                eu.a_2.c,
                eu.a_2.e());
    }

    public static <T> LambdaObserver<T> forAction(cu.a_2 onComplete)
    {
        return new LambdaObserver<>(eu.a_2.e(),
                ErrorConsumers.errorLogger,
                dr.a_2.f(onComplete, "onComplete can't be null"),
                eu.a_2.e());
    }
}
