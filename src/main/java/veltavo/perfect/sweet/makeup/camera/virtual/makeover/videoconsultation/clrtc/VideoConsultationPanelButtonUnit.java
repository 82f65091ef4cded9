/*
 * Drives the row of action buttons over a live consultation camera fragment: look details, add to
 * cart or buy now, and a teaching-mode switch. create returns the do-nothing NOOP unit when the
 * type is NONE or BA is not supported; otherwise it builds PanelButtonUnitImpl. The implementation
 * reads MeetingInfo from the activity's intent and registers a SessionEnterMessage listener on the
 * MessageBridge as soon as it is built. It keeps the teaching-mode flag as an extra on that same
 * intent. A switch click asks for confirmation, then sends ENTER or LEAVE and disables the switch
 * until an ack or a send failure arrives. bindButton must run before the visibility updates can
 * affect any action button, and unregisterListener detaches the message listener.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.panel.BaseCameraPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver.msg.MessageBridge;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver.msg.MessageHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.model.MeetingInfo;

import checks.Preconditions2;

import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;

import app.appinfo.PfCommons;

import consultation.SessionEnterMessage;

import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;

import javax.annotation.Nullable;

import app.beauty.settings.LiveBaseFragment;

import app.response.ProductResponse2;

import app.threading.ThreadChecks;

import app.util.HangupListeners;
import app.util.ResourceUtils;
import app.util.ViewSet;
import app.util.ViewThrottler;

import w.dialogs.AlertDialog;

public abstract class VideoConsultationPanelButtonUnit {
    /**
     * Answers false or null to every query and ignores every command, so callers can use it in
     * place of a real panel without null checks.
     */
    public static final VideoConsultationPanelButtonUnit NOOP = new VideoConsultationPanelButtonUnit() {
        @Override
        public boolean isHostMeeting() {
            return false;
        }

        @Override
        public void hide() {
            // Do nothing
        }

        @Override
        public MeetingInfo getMeetingInfo() {
            return null;
        }

        @Override
        public boolean isTeachingInMeeting() {
            return false;
        }

        @Override
        public void showTeachingIndicator() {
            // Do nothing
        }

        @Override
        public void updateCartVisibility(String sku) {
            // Do nothing
        }

        @Override
        public void bindButton(Type type, View.OnClickListener clickListener) {
            // Do nothing
        }

        @Override
        public boolean isTeachingOnly() {
            return false;
        }

        @Override
        public void show() {
            // Do nothing
        }

        @Override
        public void updateSkuButton(String sku, SkuInfo skuinfo) {
            // Do nothing
        }

        @Override
        public void updateBuyNowVisibility(String sku) {
            // Do nothing
        }

        @Override
        public void updateBuyNowState(ProductResponse2.ProductEntry entry) {
            // Do nothing
        }

        @Override
        public boolean isTeachingMode() {
            return false;
        }

        @Override
        public void unregisterListener() {
            // Do nothing
        }
    };

    public static class PanelButtonUnitImpl extends VideoConsultationPanelButtonUnit {
        public final Activity activity;
        public final LiveBaseFragment host;
        public final View panelView;
        public final View lookDetailsButton;
        public final View addToCartButton;
        public final View teachingModeArea;
        public final ViewSet buttonGroup;
        public final ViewThrottler clickWrapper;

        public final HangupListeners.ActivityHandle hostState;
        /**
         * An ENTER ack turns teaching mode on and a LEAVE ack turns it off. Every ack, whatever
         * its action, re-enables the switch that sendAction disabled.
         */
        public final MessageHelper.MessageListener<SessionEnterMessage> messageListener = new MessageHelper.MessageListener<SessionEnterMessage>() {
            @Override
            public void onAckReceive(SessionEnterMessage message) {
                if (MessageHelper.Action.ENTER.ack.equals(message.action)) {
                    enterTeachingMode();
                } else if (MessageHelper.Action.LEAVE.ack.equals(message.action)) {
                    exitTeachingMode();
                }

                teachingModeSwitch.setEnabled(true);
            }

            // Non-ack messages of this type are ignored.
            @Override
            public void onMessageReceive(SessionEnterMessage message) {
            }
        };

        public final MessageBridge messageSender;
        public final View teachingModeSwitch;
        public final View teachIndicatorView;

        /**
         * Null until bindButton assigns it; setButtonVisible and click binding do nothing while it
         * is null.
         */
        public View activeButtonView;
        public final MeetingInfo meetingInfo;
        // play indicator animation
        public ObjectAnimator translationAnimator;

        /**
         * The fragment must already have an activity and a view, or Preconditions2 rejects it; the
         * message listener is registered here, before any button is bound.
         */
        public PanelButtonUnitImpl(LiveBaseFragment fragment, MessageBridge messageSender) {
            this.host = fragment;
            this.activity = Preconditions2.checkNotNull(fragment.getActivity());

            // Reuses the activity's own ViewThrottler when it has one, so clicks here are
            // throttled together with the rest of that activity.
            this.clickWrapper = activity instanceof BaseFragmentActivity
                    ? ((BaseFragmentActivity) activity).getViewThrottler()
                    : new ViewThrottler();
            this.hostState = HangupListeners.activityAlive(activity);

            this.messageSender = messageSender;
            messageSender.registerListener(SessionEnterMessage.class, messageListener);
            // May be null when the intent lacks the extra; isHostMeeting and isPrivateMeeting then
            // both report false.
            meetingInfo = activity.getIntent().getParcelableExtra("MEETING_INFO");

            this.panelView = Preconditions2.checkNotNull(fragment.getView()).findViewById(R.id.unit_video_consultation_panel_button);
            this.lookDetailsButton = panelView.findViewById(R.id.look_details_button);
            this.addToCartButton = panelView.findViewById(R.id.add_to_cart_button);
            this.teachingModeArea = panelView.findViewById(R.id.teaching_mode_area);
            this.teachingModeSwitch = panelView.findViewById(R.id.teaching_mode_switch_button);
            this.teachIndicatorView = panelView.findViewById(R.id.indicator_teach_mode);
            // bindButton hides this group first, so only the buttons it then chooses become
            // visible.
            this.buttonGroup = ViewSet.ofViews(lookDetailsButton, addToCartButton, teachingModeArea);
        }

        public boolean isPrivateMeeting() {
            // True only when meeting info exists and its callType equals 2.
            return meetingInfo != null && meetingInfo.callType == 2;
        }

        /**
         * Returns UNDEFINED when EC links are unsupported, which keeps refreshSkuButton from ever
         * showing the buy-now label.
         */
        public SkuInfo.ButtonAction getButtonAction(SkuInfo skuInfo) {
            if (!VideoConsultationUtility.getCurrentInstance().isEcLinkSupported()) {
                return SkuInfo.ButtonAction.UNDEFINED;
            }
            return skuInfo.getRoomButtonAction();
        }

        @Override
        public void updateCartVisibility(String guid) {
            // Shows the bound button only when a look response exists for the guid; this has no
            // effect before bindButton assigns a button.
            setButtonVisible(VideoConsultationUtility.getCurrentInstance().getLookResponse(guid) != null);
        }

        @Override
        public void updateBuyNowVisibility(String guid) {
            setButtonVisible(VideoConsultationUtility.getCurrentInstance().getSkinCareProduct(guid) != null);
        }

        @Override
        public void unregisterListener() {
            messageSender.unregisterListener(SessionEnterMessage.class, messageListener);
        }

        @Override
        public boolean isHostMeeting() {
            MeetingInfo albumInfo = getMeetingInfo();
            return albumInfo != null && albumInfo.isBA;
        }

        @Override
        public boolean isTeachingOnly() {
            // Both this and isTeachingInMeeting read the same intent flag and differ only in
            // whether the meeting is hosted.
            return isTeachingMode() && !isHostMeeting();
        }

        @Override
        public boolean isTeachingInMeeting() {
            return isTeachingMode() && isHostMeeting();
        }

        /**
         * After the group is hidden, the chosen action button stays hidden until a
         * setButtonVisible call shows it. For example, in a hosted non-private meeting ADD_TO_CART
         * binds no cart button and shows the teaching switch instead. In a hosted private meeting
         * it binds the cart button and leaves the teaching area hidden.
         */
        @Override
        public void bindButton(Type type, final View.OnClickListener clickListener) {
            buttonGroup.hide();
            switch (type) {
                case LOOK_DETAILS:
                    activeButtonView = lookDetailsButton;
                    break;
                case ADD_TO_CART:
                    if (!isHostMeeting() || isPrivateMeeting()) {
                        activeButtonView = addToCartButton;
                    }
                    break;
                case NONE:
                    break;
                case NO_BUTTON:
                    break;
            }

            if (isHostMeeting() && !isPrivateMeeting()) {
                teachingModeArea.setVisibility(View.VISIBLE);
                teachingModeSwitch.setOnClickListener(clickWrapper.throttleClick(new TeachingModeClickListener()));
                // Brings the switch area's activated state in line with the flag stored on the
                // intent.
                setTeachingActive(isTeachingMode());
            }

            if (activeButtonView != null && clickListener != null) {
                activeButtonView.setOnClickListener(clickWrapper.throttleClick(clickListener));
            }
        }

        @Override
        public void show() {
            panelView.setVisibility(View.VISIBLE);
        }

        @Override
        public void hide() {
            // INVISIBLE rather than GONE, so the panel keeps its layout space while hidden.
            panelView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void showTeachingIndicator() {
            // Needs a hosted meeting, a panel currently on screen and the intent extra; removing
            // the extra makes the indicator play only once per intent.
            if (isHostMeeting() && panelView.isShown()
                    && activity.getIntent().getBooleanExtra("BUNDLE_KEY_SHOW_TEACH_MODE_INDICATOR",  false)) {
                activity.getIntent().removeExtra("BUNDLE_KEY_SHOW_TEACH_MODE_INDICATOR");
                teachIndicatorView.setVisibility(View.VISIBLE);
                playIndicatorAnimation();
            }
        }

        @Override
        public void updateSkuButton(String guid, SkuInfo skuInfo) {
            // Refreshes at once on the main thread and otherwise hands the same refresh to
            // PfCommons.post.
            if (ThreadChecks.isMainThread()) {
                refreshSkuButton(guid, skuInfo);
            } else {
                PfCommons.post(() -> updateSkuDeferred(guid, skuInfo));
            }
        }

        @Override
        public void updateBuyNowState(ProductResponse2.ProductEntry item) {
            ((TextView)addToCartButton).setText(ResourceUtils.getString(R.string.daltarex_shopping_list_buy_now));
            // Always relabels the button as buy now, then shows it only when an entry exists whose
            // product has a non-empty action URL.
            setButtonVisible(item != null && !TextUtils.isEmpty(item.getProduct().getActionUrl()));
        }

        private void updateSkuDeferred(String guid, SkuInfo skuInfo){
            refreshSkuButton(guid, skuInfo);
        }

        /**
         * Three outcomes are possible. A SKU item response for the guid shows the add-to-cart
         * label. Failing that, a non-empty shopping path together with the SHOPPING button action
         * shows the buy-now label. In every other case the button is hidden.
         */
        public final void refreshSkuButton(String guid, SkuInfo skuInfo){
            if (VideoConsultationUtility.getCurrentInstance().getSkuItemResponse(guid) != null) {
                ((TextView)addToCartButton).setText(ResourceUtils.getString(R.string.add_to_cart));
                setButtonVisible(true);
            } else {
                boolean isShoppingUrlAvailable = false;
                if (skuInfo != null && !TextUtils.isEmpty(guid)) {
                    SkuMetadata.SkuItem skuItem = skuInfo.findMetadataItem(guid);
                    if (skuItem != null) {
                        // Uses only the path of the URI resolved against the metadata's SKU guid;
                        // an empty path leaves the button hidden.
                        String shoppingUrl = skuItem.resolveUri(skuInfo.getMetadata().getSkuGuid()).getPath();
                        if (!TextUtils.isEmpty(shoppingUrl)) {
                            if (getButtonAction(skuInfo) == SkuInfo.ButtonAction.SHOPPING) {
                                ((TextView)addToCartButton).setText(ResourceUtils.getString(R.string.daltarex_shopping_list_buy_now));
                                setButtonVisible(true);
                                isShoppingUrlAvailable = true;
                            }
                        }
                    }
                }
                if (!isShoppingUrlAvailable) {
                    setButtonVisible(false);
                }
            }
        }

        public final void setButtonVisible(boolean visible) {
            if (activeButtonView != null) {
                // Hidden buttons use GONE, unlike hide(), which keeps the panel's space with
                // INVISIBLE.
                activeButtonView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public MeetingInfo getMeetingInfo() {
            return meetingInfo;
        }

        public final void setTeachingActive(boolean active) {
            teachingModeArea.setActivated(active);
        }

        /**
         * The flag lives on the activity's intent, so it is shared with any other code that reads
         * that intent and outlasts this unit.
         */
        @Override
        public boolean isTeachingMode() {
            return activity.getIntent().getBooleanExtra("BUNDLE_KEY_IS_TEACHING_MODE", false);
        }

        public final void enterTeachingMode() {
            activity.getIntent().putExtra("BUNDLE_KEY_IS_TEACHING_MODE", true);
            setTeachingActive(true);

        }

        public final void exitTeachingMode(){
            // Removing the extra, rather than storing false, is enough because isTeachingMode
            // defaults to false.
            activity.getIntent().removeExtra("BUNDLE_KEY_IS_TEACHING_MODE");
            setTeachingActive(false);
        }

        /**
         * Moves the indicator down by the t2dp dimension and back. With six reverse repeats it
         * plays seven 500 ms passes, about 3500 ms, and then hides the indicator.
         */
        public final void playIndicatorAnimation() {
            float translationYStart = teachIndicatorView.getTranslationY();
            float translationYEnd = translationYStart + ResourceUtils.getDimension(R.dimen.t2dp);
            translationAnimator = ObjectAnimator.ofFloat(teachIndicatorView, View.TRANSLATION_Y, translationYStart, translationYEnd);
            translationAnimator.setRepeatCount(6);
            translationAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            translationAnimator.setDuration(500);
            translationAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    teachIndicatorView.setVisibility(View.GONE);
                    // Clears the listeners so this end callback cannot run again for the same
                    // animator.
                    cancelAnimation();
                }
            });
            translationAnimator.start();
        }

        public final void cancelAnimation() {
            if (translationAnimator != null) {
                translationAnimator.cancel();
                translationAnimator.removeAllListeners();
            }
        }

        public class TeachingModeClickListener implements View.OnClickListener {

            /**
             * False when the bridge has no base UI.
             */
            public final boolean isLiveTeaching() {
                PriraLinBaseUI priraLinBaseUI = messageSender.getBaseUi();
                if (priraLinBaseUI != null) {
                    return priraLinBaseUI.isInLiveTeaching();
                }
                return false;
            }

            @Override
            public void onClick(View v) {
                // Clicks that arrive after the activity is gone are dropped.
                if (!hostState.isAlive()) {
                    return;
                }

                if (isLiveTeaching()) {
                    // the switch does nothing during live teaching
                    return;
                }

                // An inactive switch offers to enter teaching mode, and an active one offers to
                // leave it; the flag itself changes only when the ack arrives.
                final boolean isTeaching = !v.isActivated();
                AlertDialog.Builder builder = new AlertDialog.StyledBuilder(activity).setNoTitle();
                if (isTeaching) {
                    builder.setNegativeButtonRes(R.string.common_Cancel, (dialog, which) ->
                            dialog.dismiss())
                            .setPositiveButtonRes(R.string.teaching_mode_enter, this::confirmEnterTeaching)
                            .setMessageRes(R.string.teaching_mode_dialog_enter);
                } else {
                    builder.setNegativeButtonRes(R.string.common_Cancel, (dialog, which) ->
                            dialog.dismiss())
                            .setPositiveButtonRes(R.string.leave_app_hint, this::confirmLeaveTeaching)
                            .setMessageRes(R.string.teaching_mode_dialog_exit);
                }
                builder.enableBackgroundBlur().show();
            }

            private void confirmEnterTeaching(DialogInterface dialog, int which){
                sendAction(MessageHelper.Action.ENTER);
            }

            private void confirmLeaveTeaching(DialogInterface dialog, int which){
                sendAction(MessageHelper.Action.LEAVE);
            }

            /**
             * The switch stays disabled until the ack listener or onFailure re-enables it; a
             * successful send alone does not. func stays empty unless the host is a
             * BaseCameraPanel.
             */
            public final void sendAction(MessageHelper.Action action){
                teachingModeSwitch.setEnabled(false);
                String fragmentPageName = host.getPageName();
                String func = "";
                if (host instanceof BaseCameraPanel) {
                    func = ((BaseCameraPanel) host).getFunctionName();
                }
                FutureCallbacks.addCallback(messageSender.send(MessageHelper.createTeachModeMessage(action, fragmentPageName, func)), new DefaultFutureCallback<Void>() {
                    @Override
                    public void onSuccess(@Nullable Void result) {
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        teachingModeSwitch.setEnabled(true);
                    }
                });
            }
        }
    }

    /**
     * NONE or a missing BA feature gives NOOP; every other type, NO_BUTTON included, builds a real
     * unit that registers its listener.
     */
    public static VideoConsultationPanelButtonUnit create(Type type, boolean supportBA, LiveBaseFragment fragment, MessageBridge messageSender) {
        return (type == Type.NONE || !supportBA)
                ? VideoConsultationPanelButtonUnit.NOOP
                : new PanelButtonUnitImpl(fragment, messageSender);
    }

    public abstract boolean isHostMeeting();
    public abstract MeetingInfo getMeetingInfo();
    public abstract boolean isTeachingMode();
    public abstract void unregisterListener();
    public abstract void hide();
    public abstract void show();
    public abstract boolean isTeachingInMeeting();
    public abstract void showTeachingIndicator();
    public abstract void updateCartVisibility(String guid);
    public abstract void bindButton(Type type, final View.OnClickListener clickListener);
    public abstract boolean isTeachingOnly();
    public abstract void updateSkuButton(String guid, SkuInfo skuInfo);
    public abstract void updateBuyNowVisibility(String guid);
    public abstract void updateBuyNowState(ProductResponse2.ProductEntry item);

    public enum Type {
        LOOK_DETAILS,
        ADD_TO_CART,
        NO_BUTTON,
        NONE
    }
}
