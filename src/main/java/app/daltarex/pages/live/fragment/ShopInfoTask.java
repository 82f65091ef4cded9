/*
 * Takes the static live info for a live room, stores its SKUs and survey URL on the fragment, and
 * waits on the action handler's point availability future before ProductsCallback builds the
 * cabinet. showProductCabinet and showShopCabinet each create a fresh
 * ProductPromotionCabinetFragment, pass room and shop info as string arguments, attach listeners
 * that point back at this task, and swap the fragment into the cabinet container. Without an
 * action handler or its future, only a warning is logged and no cabinet appears.
 */
package app.daltarex.pages.live.fragment;

import android.os.Bundle;

import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import app.futures.FutureCallbacks;
import app.daltarex.ViewIds;
import app.util.HangupListeners;

import ycl.daltarex.model.Live;

public class ShopInfoTask extends PromisedTask.ResultTask<Live.GetStaticLiveInfoResponse> {
    public final LiveInteractiveFragment liveFragment;

    public ShopInfoTask(LiveInteractiveFragment liveInteractiveFragment) {
        this.liveFragment = liveInteractiveFragment;
    }

    /**
     * Product variant: clicks on products go to ProductClickListener, and the list entry goes to
     * ProductListClickListener, which receives this same response.
     */
    public final void showProductCabinet(Live.GetStaticLiveInfoResponse response) {
        liveFragment.setCabinetFragment(new ProductPromotionCabinetFragment());
        Bundle bundle = new Bundle();
        // roomInfo must be set before this runs.
        bundle.putString("BaseLiveFragment_KEY_LIVE_ROOM_INFO", liveFragment.roomInfo.toString());
        bundle.putString("BaseLiveFragment_KEY_LIVE_SHOP_INFO", response.toString());
        // Arguments are set before the fragment is added by the transaction below.
        liveFragment.getCabinetFragment().setArguments(bundle);
        liveFragment.getCabinetFragment().setProductClickListener(new ProductClickListener(this));
        liveFragment.getCabinetFragment().setEntryClickListener(new ProductListClickListener(this, response));
        // commitNowAllowingStateLoss runs the replace at once, does not throw if the activity
        // state was already saved, and replaces any cabinet shown before.
        liveFragment.getChildFragmentManager().beginTransaction().replace(ViewIds.product_promotion_cabinet_container, liveFragment.getCabinetFragment()).commitNowAllowingStateLoss();
    }

    /**
     * Shop variant: same arguments, but only a cabinet click listener, which opens the first shop
     * URL.
     */
    public final void showShopCabinet(Live.GetStaticLiveInfoResponse response) {
        liveFragment.setCabinetFragment(new ProductPromotionCabinetFragment());
        Bundle bundle = new Bundle();
        bundle.putString("BaseLiveFragment_KEY_LIVE_ROOM_INFO", liveFragment.roomInfo.toString());
        bundle.putString("BaseLiveFragment_KEY_LIVE_SHOP_INFO", response.toString());
        liveFragment.getCabinetFragment().setArguments(bundle);
        liveFragment.getCabinetFragment().setCabinetClickListener(new ShopClickListener(this, response));
        liveFragment.getChildFragmentManager().beginTransaction().replace(ViewIds.product_promotion_cabinet_container, liveFragment.getCabinetFragment()).commitNowAllowingStateLoss();
    }

    @Override
    public void onError(PromisedTask.TaskError error) {
        // Errors go to the base class handling unchanged.
        super.onError(error);
    }

    @Override
    public void onResult(Live.GetStaticLiveInfoResponse response) {
        final HangupListeners.ActivityHandle activityHandle = HangupListeners
                .activityAlive(liveFragment.getActivity());
        // Stored before the point future resolves, so the fragment holds them even if no cabinet
        // is built.
        liveFragment.skus = response.skus;
        liveFragment.surveyUrl = response.surveyUrl;
        // Both the handler and its future must be non-null; the future's Boolean result becomes
        // ProductsCallback's has3DSku.
        if (liveFragment.actionHandler != null && liveFragment.actionHandler.getPointAvailability() != null) {
            FutureCallbacks.addCallback(liveFragment.actionHandler.getPointAvailability(), HangupListeners.filterFutureCallback(activityHandle,
                    new ProductsCallback(this, response)), CallingThread.MAIN);
        } else {
            Log.warnThrowable("LiveInteractiveFragment", "",
                    new Throwable("No Action Handler or point system is null"));
        }
    }

    public static void showProducts(ShopInfoTask task, Live.GetStaticLiveInfoResponse response) {
        task.showProductCabinet(response);
    }

    public static void showShops(ShopInfoTask task, Live.GetStaticLiveInfoResponse response) {
        task.showShopCabinet(response);
    }

    /**
     * Used by ProductsCallback's failure path to forward a code to onErrorCode.
     */
    public static void handleError(ShopInfoTask task, int errorCode) {
        task.onErrorCode(errorCode);
    }
}
