/*
 * Ties an Observable to a Hangup.Condition. Each subscription gets its own HangUpObserver that
 * checks lifecycle.isAlive() when subscribed, before every item and before each terminal signal.
 * When the condition goes false, upstream is disposed and the current signal is dropped, so items
 * simply stop with no completion or error downstream. After a completion or error has gone
 * downstream, further items are ignored and further errors go to RxJavaPlugins.
 */
package com.pf.common.rx.hangup;

import checks.Preconditions2;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

public enum RxHangUpObservable {
    ;

    /**
     * Rejects a null condition immediately through Preconditions2.
     */
    public static <T> ObservableTransformer<T, T> hangUp(final Hangup.Condition lifecycle) {
        return new HangUpObservable<>(Preconditions2.checkNotNull(lifecycle, "lifecycle can't be null"));
    }

    public static final class HangUpObservable<T> implements ObservableTransformer<T, T> {

        public final Hangup.Condition lifecycle;

        public HangUpObservable(final Hangup.Condition lifecycle) {
            this.lifecycle = lifecycle;
        }

        @Override
        public ObservableSource<T> apply(final Observable<T> upstream) {
            return new ObservableSource<T>() {
                @Override
                public void subscribe(final Observer<? super T> observer) {
                    // One observer per subscriber, because terminated and upstream are
                    // per-subscription state.
                    upstream.subscribe(new HangUpObserver<>(observer, lifecycle));
                }
            };
        }

        public static final class HangUpObserver<T> implements Observer<T>, Disposable {

            public final Observer<? super T> downstream;
            public final Hangup.Condition lifecycle;

            /**
             * Set only by a forwarded onComplete or onError; onNext reads it but never sets it.
             */
            public boolean terminated;
            public Disposable upstream;

            public HangUpObserver(final Observer<? super T> downstream, final Hangup.Condition lifecycle) {
                this.downstream = downstream;
                this.lifecycle = lifecycle;
            }

            @Override
            public void onSubscribe(final Disposable upstream) {
                // Only the first valid Disposable is kept; a duplicate onSubscribe is disposed and
                // reported by DisposableHelper.
                if (DisposableHelper.validate(this.upstream, upstream)) {
                    this.upstream = upstream;
                    // A condition already dead at subscribe time cancels upstream without ever
                    // calling downstream.onSubscribe.
                    if (!lifecycle.isAlive()) {
                        dispose();
                        return;
                    }
                    downstream.onSubscribe(this);
                }
            }

            @Override
            public void onNext(final T value) {
                // The first item seen after the condition fails disposes upstream and is itself
                // dropped.
                if (!lifecycle.isAlive()) {
                    dispose();
                    return;
                }
                if (!terminated) {
                    // Items arriving after a terminal signal are dropped rather than delivered out
                    // of protocol.
                    downstream.onNext(value);
                }
            }

            @Override
            public void dispose() {
                // Swapping in Disposables.disposed() lets isDisposed answer true afterwards.
                upstream.dispose();
                upstream = Disposables.disposed();
            }

            @Override
            public void onComplete() {
                // A dead condition swallows completion even if the stream had not terminated.
                if (!lifecycle.isAlive()) {
                    dispose();
                    return;
                }
                if (!terminated) {
                    terminated = true;
                    dispose();
                    downstream.onComplete();
                }
            }

            @Override
            public void onError(final Throwable e) {
                // A second terminal signal cannot go downstream, so it goes to the global
                // RxJavaPlugins error handler.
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
            public boolean isDisposed() {
                return upstream.isDisposed();
            }

        }
    }
}
