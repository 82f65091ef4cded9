/*
 * One-shot layout listener for a fragment's content view. On the first layout change it hides the
 * view, waits on the fragment's hang-up signal, then runs AnimationStarter to slide the view back
 * in. AnimationEndListener checks the same hang-up handle before it finishes the transition.
 */
package app.beauty.settings;

import android.view.View;

import com.pf.common.rx.hangup.RxHangUpCompletable;

import app.util.HangupListeners;

/**
 * 物件布局變化偵測器，若布局改變，則以動畫方式顯示
 */
public class LayoutChangeListener implements View.OnLayoutChangeListener {

    public final LiveBaseFragment fragment;
    public HangupListeners.ActivityHandle hangUpHandle;

    public LayoutChangeListener(final LiveBaseFragment fragment) {
        this.fragment = fragment;
        this.hangUpHandle = HangupListeners.fragmentAlive(fragment);
    }

    @Override
    public void onLayoutChange(final View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Removed first, so later layout passes do not restart the animation.
        view.removeOnLayoutChangeListener(this);
        view.setVisibility(View.INVISIBLE);
        this.fragment.addDisposable(
                fragment.hangUpSignal.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).compose(RxHangUpCompletable.hangUp(hangUpHandle))
                        .subscribe(new AnimationStarter(this, view), io.reactivex.internal.functions.Functions.emptyConsumer())
        );
    }
}
