/*
 * Static helpers for a shopping cart button and a products bottom bar. They build the cart widget,
 * refresh its count badge, slide views in and out with animations, place the products fragment and
 * position the live panel.
 */
package app.content;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import app.appinfo.PfCommons;
import app.dialogs.ProductsBottomBarFragment;
import app.util.HangupListeners;
import app.util.ResourceUtils;
import app.util.ViewThrottler;

import com.torletro.beautycircle.utility.ShoppingCartWidget;
import com.torletro.beautycircle.view.widgetpool.common.draggablepanel.DraggableLivePanel;

import java.util.concurrent.TimeUnit;

public class ShoppingCartHelper {
    public static ShoppingCartWidget createShoppingCartWidget(Activity activity, View buttonLayout, TextView notificationCount, View.OnClickListener listener) {
        // Each widget gets its own throttler, so its 600 ms click window is not shared with other
        // widgets.
        ViewThrottler throttler = new ViewThrottler();
        return new ShoppingCartWidget.Builder(activity, buttonLayout)
                .setNotificationView(notificationCount)
                .setOnClickListener(throttler.throttleClickWithUnit(600L, TimeUnit.MILLISECONDS, listener))
                .setSourceType(ShoppingCartWidget.SourceType.UNDEFINE)
                .build();
    }

    public static void updateCartViews(boolean active, ShoppingCartWidget cart, TextView notificationCount, View buttonLayout) {
        // The count text is set even when the badge stays hidden. The badge shows only when the
        // cart is active and the count is above 0, and any exception while reading the summary
        // hides it. The button's visibility is still updated afterwards.
        try {
            notificationCount.setText(String.valueOf(cart.getCartInfo().getSummary().getItemCount()));
            notificationCount.setVisibility(active && cart.getCartInfo().getSummary().getItemCount() > 0 ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            notificationCount.setVisibility(View.GONE);
        }
        buttonLayout.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    public static boolean slideOutView(View target) {
        // Returns true when the target is visible and the slide-out starts, and also when the
        // target is null, though nothing is animated then. It returns false when the target is
        // already hidden. GONE is set in onAnimationEnd because the animation alone leaves the
        // view visible.
        if (target == null || target.getVisibility() == View.VISIBLE) {
            Animation slideDown = AnimationUtils.loadAnimation(PfCommons.getAppContext(), R.anim.slide_out_bottom);
            slideDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (target != null) {
                        target.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            if (target != null) {
                target.startAnimation(slideDown);
            }
            return true;
        } else {
            return false;
        }
    }

    public static ProductsBottomBarFragment showCartFragment(Activity activity, int layoutId, ShoppingCartWidget cartWidget, Bundle args) {
        ProductsBottomBarFragment productsBottomAccessory = new ProductsBottomBarFragment();
        productsBottomAccessory.setCartWidget(cartWidget);
        productsBottomAccessory.setArguments(args);
        // The activity must be a FragmentActivity, or this cast throws. commitAllowingStateLoss
        // lets the replace go through even after the state has been saved, and the fragment is
        // returned before the transaction is carried out.
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(layoutId, productsBottomAccessory)
                .commitAllowingStateLoss();
        return productsBottomAccessory;
    }

    public static void slideInView(Activity activity, View target) {
        Animation slideUp = AnimationUtils.loadAnimation(PfCommons.getAppContext(), R.anim.slide_in_bottom);
        // The view is shown and animated only while the activity is alive; otherwise nothing
        // changes.
        if (HangupListeners.activityAlive(activity).isAlive()) {
            target.setVisibility(View.VISIBLE);
            target.startAnimation(slideUp);
        }
    }

    public static void positionPanel(DraggableLivePanel livePanel, boolean isVip) {
        if (isVip) {
            // The scaled size is subtracted from the panel's own width and height after the
            // dimension insets. For example, width 1000, scale 0.3 and a 45 px inset give x = 1000
            // - 45 - 300 = 655.
            float vipWidth = livePanel.getWidth() * livePanel.getXScaleRatio();
            float vipHeight = livePanel.getHeight() * livePanel.getYScaleRatio();

            float x = livePanel.getWidth()  - ResourceUtils.getDimensionPixelSize(R.dimen.t15dp)  - (int) vipWidth;
            float y = livePanel.getHeight() - ResourceUtils.getDimensionPixelSize(R.dimen.t65dp)  - (int) vipHeight;
            livePanel.moveTo((int) x, (int) y);
        } else {
            // A panel that is not VIP is hidden instead of being moved.
            livePanel.setVisibility(View.GONE);
        }
    }
}
