/*
 * Holds process-wide static state for a floating live video panel and builds that panel inside an
 * activity. Callers first record what to show with showInteractiveLive or showReplayLive, then
 * call showFloatingPanel, which reads that state, fills the activity's draggable panel with an
 * audience fragment and a bottom fragment, and finishes setup once the panel has been laid out. A
 * single tap on the panel is forwarded to the activity and recorded in tapHandled until
 * clearTapHandled or reset clears it.
 */
package com.torletro.beautycircle.utility;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.torletro.beautycircle.controller.activity.BaseWebShopActivity;
import com.torletro.beautycircle.controller.fragment.LiveDraggableBottomFragment;
import com.torletro.beautycircle.view.widgetpool.common.draggablepanel.DraggableLivePanel;

import app.util.ResourceUtils;
import app.resources.DimenIds;
import app.resources.ViewIds;
import app.appinfo.PfCommons;

import ycl.daltarex.pages.live.LiveRoomInfo;
import app.daltarex.pages.live.fragment.AudienceFragment;
import app.daltarex.pages.live.fragment.LiveFragmentFactory;

public class LiveFloatingState {
    /**
     * panelShown, liveRoomInfo and interactive are set together by the show methods and cleared
     * together by reset; showFloatingPanel does nothing unless panelShown is true and a room is
     * stored.
     */
    private static boolean panelShown = false;
    @Nullable
    private static LiveRoomInfo liveRoomInfo = null;
    private static boolean interactive = false;
    private static boolean tapHandled = false;

    public static void showInteractiveLive(LiveRoomInfo liveRoomInfo) {
        setPanelShown(true);
        setLiveRoomInfo(liveRoomInfo);
        setInteractive(true);
    }

    public static void showReplayLive(LiveRoomInfo liveRoomInfo) {
        setPanelShown(true);
        setLiveRoomInfo(liveRoomInfo);
        setInteractive(false);
    }

    public static void showFloatingPanel(final FragmentActivity activity) {
        LiveRoomInfo liveRoomInfo = getLiveRoomInfo();
        DraggableLivePanel livePanel = activity.findViewById(ViewIds.draggable_panel_container);

        // All three must hold, otherwise the method returns without touching the activity, for
        // example when its layout has no draggable_panel_container view.
        if (liveRoomInfo != null && LiveFloatingState.isPanelShown() && livePanel != null) {

            GestureDetector gestureDetector = new GestureDetector(
                    PfCommons.getAppContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDown(MotionEvent e) {
                            // Returning true from onDown keeps the detector receiving the rest of
                            // the gesture, which onSingleTapConfirmed needs in order to fire.
                            return true;
                        }
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            // tapHandled is set only when the host is a BaseWebShopActivity; taps
                            // in other activities are consumed but leave the flag unchanged.
                            if (activity instanceof BaseWebShopActivity) {
                                ((BaseWebShopActivity) activity).onLivePanelTapped();
                                LiveFloatingState.tapHandled = true;
                            }
                            return true;
                        }
                    }
            );

            LiveFragmentFactory.AudienceType audienceType;
            // The stored interactive flag picks the fragment type: true gives LIVE_INTERACTIVE,
            // false gives REPLAY.
            if (LiveFloatingState.isInteractive()) {
                audienceType = LiveFragmentFactory.AudienceType.LIVE_INTERACTIVE;
            } else {
                audienceType = LiveFragmentFactory.AudienceType.REPLAY;
            }

            AudienceFragment audienceFragment = (AudienceFragment) LiveFragmentFactory.create(audienceType)
                    .setContainerId(ViewIds.draggable_panel_container)
                    .setLiveRoomInfo(liveRoomInfo)
                    .applyDefaults()
                    .build();

            // The panel receives its fragment manager, both fragments, the top height and the
            // gesture detector before initializeView is called; top fragment resizing is switched
            // on only after initialization.
            livePanel.setFragmentManager(activity.getSupportFragmentManager());
            livePanel.setTopFragment(audienceFragment);

            // use the visible height of the activity's window as the top view height
            Rect visibleRect = new Rect();
            Window window = activity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(visibleRect);
            int topViewHeight = visibleRect.height();
            livePanel.setTopViewHeight(topViewHeight);

            livePanel.setBottomFragment(new LiveDraggableBottomFragment());
            livePanel.setGestureDetector(gestureDetector);
            livePanel.initializeView();
            livePanel.setTopFragmentResize(true);

            ViewTreeObserver viewTreeObserver = livePanel.getViewTreeObserver();
            ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // waiting for the panel to be layouted
                    if (livePanel.getHeight() == 0)
                        return;

                    // The listener removes itself only once the panel has a non-zero height, so
                    // the UI mode switch and the 12dp margins below are applied once, on the first
                    // real layout.
                    livePanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    audienceFragment.setUIMode(AudienceFragment.UIMode.LIVE_FLOATING_WINDOW);

                    livePanel.setTopViewMargin(
                            ResourceUtils.getDimensionPixelSize(DimenIds.t12dp), ResourceUtils.getDimensionPixelSize(DimenIds.t12dp)
                    );
                }
            };
            viewTreeObserver.addOnGlobalLayoutListener(listener);
        }
    }

    public static void reset() {
        LiveFloatingState.setPanelShown(false);
        LiveFloatingState.setLiveRoomInfo(null);
        LiveFloatingState.setInteractive(false);
        // Also clears tapHandled, so afterwards isTapHandled and isPanelShown are both false and
        // showFloatingPanel does nothing until a show method runs again.
        LiveFloatingState.clearTapHandled();
    }

    /**
     * Lets a caller consume a recorded tap without discarding the stored room or panel state.
     */
    public static void clearTapHandled() {
        tapHandled = false;
    }

    @Nullable
    public static LiveRoomInfo getLiveRoomInfo() {
        return liveRoomInfo;
    }

    public static boolean isTapHandled() {
        return tapHandled;
    }

    public static boolean isInteractive() {
        return interactive;
    }

    public static boolean isPanelShown() {
        return panelShown;
    }

    public static void setInteractive(boolean interactive) {
        LiveFloatingState.interactive = interactive;
    }

    public static void setLiveRoomInfo(LiveRoomInfo liveRoomInfo) {
        LiveFloatingState.liveRoomInfo = liveRoomInfo;
    }

    public static void setPanelShown(boolean panelShown) {
        LiveFloatingState.panelShown = panelShown;
    }
}
