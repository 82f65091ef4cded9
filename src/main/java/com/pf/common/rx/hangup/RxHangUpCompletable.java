/*
 * Ties a Completable to a Hangup.Condition. hangUp wraps the condition in a transformer whose
 * source puts a fresh HangUpCompletableObserver between upstream and the caller's observer on
 * every subscribe. That observer calls lifecycle.isAlive() when subscribed and before each
 * terminal signal. Once the condition reports false, it disposes upstream and drops the signal, so
 * downstream hears nothing more.
 */
package com.pf.common.rx.hangup;

import checks.Preconditions2;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

public enum RxHangUpCompletable {
    ;

    /**
     * A null condition fails here through Preconditions2 rather than at the first signal.
     */
    public static <T> CompletableTransformer hangUp(final Hangup.Condition lifecycle) {
        return new HangUpCompletable<>(Preconditions2.checkNotNull(lifecycle, "lifecycle can't be null"));
    }

    public static final class HangUpCompletable<T> implements CompletableTransformer {

        public final Hangup.Condition lifecycle;

        public HangUpCompletable(final Hangup.Condition lifecycle) {
            this.lifecycle = lifecycle;
        }

        @Override
        public CompletableSource apply(final Completable upstream) {
            return new CompletableSource() {
                @Override
                public void subscribe(final CompletableObserver observer) {
                    // A new observer per subscribe keeps terminated and upstream separate for each
                    // subscriber.
                    upstream.subscribe(new HangUpCompletableObserver(observer, lifecycle));
                }
            };
        }

        public static final class HangUpCompletableObserver
                implements CompletableObserver, Disposable {

            public final CompletableObserver downstream;
            public final Hangup.Condition lifecycle;

            /**
             * Set just before a terminal signal goes downstream; any error after that goes to
             * RxJavaPlugins.onError instead.
             */
            public boolean terminated;
            public Disposable upstream;

            public HangUpCompletableObserver(final CompletableObserver downstream, final Hangup.Condition lifecycle) {
                this.downstream = downstream;
                this.lifecycle = lifecycle;
            }

            @Override
            public void onSubscribe(final Disposable upstream) {
                // DisposableHelper.validate accepts only the first non-null handle; a second
                // onSubscribe has its Disposable disposed and reported rather than stored.
                if (DisposableHelper.validate(this.upstream, upstream)) {
                    this.upstream = upstream;
                    // With the condition already dead, upstream is cancelled and
                    // downstream.onSubscribe is never called, so the caller gets no signal at all.
                    if (!lifecycle.isAlive()) {
                        dispose();
                        return;
                    }
                    downstream.onSubscribe(this);
                }
            }

            @Override
            public void dispose() {
                // The disposed placeholder makes isDisposed report true from now on.
                upstream.dispose();
                upstream = Disposables.disposed();
            }

            @Override
            public void onComplete() {
                // A dead condition swallows completion even though nothing has terminated yet.
                if (!lifecycle.isAlive()) {
                    dispose();
                    return;
                }
                if (!terminated) {
                    terminated = true;
                    // Upstream is disposed before downstream.onComplete, so the handle already
                    // reads as disposed while downstream reacts.
                    dispose();
                    downstream.onComplete();
                }
            }

            @Override
            public void onError(final Throwable e) {
                // The Rx protocol allows no second terminal signal, so a late error goes to the
                // global plugin handler.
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
