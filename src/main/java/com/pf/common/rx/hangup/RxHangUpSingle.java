/*
 * Ties a Single to a Hangup.Condition. For each subscriber, the transformer's source wraps the
 * observer in a HangUpSingleObserver that checks lifecycle.isAlive() at subscription and before
 * the success or error signal. A dead condition disposes upstream and drops the signal, so
 * downstream never learns the outcome. Errors that arrive once terminated is set go to
 * RxJavaPlugins.
 */
package com.pf.common.rx.hangup;

import checks.Preconditions2;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

public enum RxHangUpSingle {
    ;

    /**
     * The null check runs here through Preconditions2, not at subscribe time.
     */
    public static <T> SingleTransformer<T, T> hangUp(final Hangup.Condition lifecycle) {
        return new HangUpSingle<>(Preconditions2.checkNotNull(lifecycle, "lifecycle can't be null"));
    }

    public static final class HangUpSingle<T> implements SingleTransformer<T, T> {

        public final Hangup.Condition lifecycle;

        public HangUpSingle(final Hangup.Condition lifecycle) {
            this.lifecycle = lifecycle;
        }

        @Override
        public SingleSource<T> apply(final Single<T> upstream) {
            return new SingleSource<T>() {
                @Override
                public void subscribe(final SingleObserver<? super T> observer) {
                    // Each subscriber gets its own observer, so terminated and upstream are never
                    // shared.
                    upstream.subscribe(new HangUpSingleObserver<>(observer, lifecycle));
                }
            };
        }

        public static final class HangUpSingleObserver<T> implements SingleObserver<T>, Disposable {

            public final SingleObserver<? super T> downstream;
            public final Hangup.Condition lifecycle;

            /**
             * Only onError sets this flag.
             */
            public boolean terminated;
            public Disposable upstream;

            public HangUpSingleObserver(final SingleObserver<? super T> downstream,
                    final Hangup.Condition lifecycle) {
                this.downstream = downstream;
                this.lifecycle = lifecycle;
            }

            @Override
            public void onSubscribe(final Disposable upstream) {
                // DisposableHelper.validate keeps the first handle; a repeated onSubscribe
                // disposes and reports the new one.
                if (DisposableHelper.validate(this.upstream, upstream)) {
                    this.upstream = upstream;
                    // If the condition is already dead, downstream.onSubscribe is skipped and
                    // upstream is cancelled, so the subscriber receives nothing.
                    if (!lifecycle.isAlive()) {
                        dispose();
                        return;
                    }
                    downstream.onSubscribe(this);
                }
            }

            @Override
            public void dispose() {
                // After this, isDisposed reads from the disposed placeholder and returns true.
                upstream.dispose();
                upstream = Disposables.disposed();
            }

            @Override
            public void onError(final Throwable e) {
                // A late error cannot go downstream, so it goes to the global plugin handler
                // instead.
                if (terminated) {
                    RxJavaPlugins.onError(e);
                    return;
                }
                if (!lifecycle.isAlive()) {
                    dispose();
                    return;
                }
                terminated = true;
                dispose();
                downstream.onError(e);
            }

            @Override
            public void onSuccess(final T result) {
                // A success that arrives after the condition fails is dropped and upstream is
                // disposed.
                if (!lifecycle.isAlive()) {
                    dispose();
                    return;
                }
                if (!terminated) {
                    // Success is forwarded without setting terminated or calling dispose, unlike
                    // onError.
                    downstream.onSuccess(result);
                }
            }

            @Override
            public boolean isDisposed() {
                return upstream.isDisposed();
            }
        }
    }
}
