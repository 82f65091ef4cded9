/*
 * Builds the tryout event used during a one-to-one meeting, logged as "YMK_1to1_Tryout" with
 * Page.NONE. The constructor first copies meeting details from the delegate into extraParams, then
 * adds the operation key. The palette, yes/no, intensity and style setters are overridden to do
 * nothing, so those values never reach this event. putVersion writes "ver" as "5".
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import app.beauty.settings.LiveBaseFragment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.model.MeetingInfo;

import com.pf.common.debug.NotAnError;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKFeatures;

import java.util.Map;

import javax.annotation.Nonnull;

public class YMK1To1TryoutEvent extends YMKTryoutEvent{
    public YMK1To1TryoutEvent(@Nonnull YMKFeatures.EventFeature eventFeature, LiveBaseFragment.PanelButtonDelegate delegate, @Nonnull Operation operation) {
        super("YMK_1to1_Tryout", eventFeature, Page.NONE);
        bindMeetingInfo(delegate);
        operation.putOperation(extraParams);
    }

    /**
     * Empty override: callers' palette guid is dropped for this event, as are the three setters
     * below.
     */
    @Override
    public void setPaletteGuid(String paletteGuid) {

    }

    @Override
    public void setYesNo(boolean yesNo) {

    }

    @Override
    public void setIntensity(String intensity) {

    }

    @Override
    public void setStyle(String style) {

    }

    @Override
    public void putVersion() {
        ensureMap();
        extraParams.put("ver","5");
    }

    public final void bindMeetingInfo(LiveBaseFragment.PanelButtonDelegate delegate){
        // Teaching mode is reported as yes when the delegate's button is visible.
        boolean teachingMode = delegate.isButtonVisible();
        MeetingInfo meetingInfo = delegate.getMeetingInfo();
        // With no meeting info, a wtf log with a NotAnError carries the stack. The early return
        // leaves out every meeting key, including teaching_mode, but the operation is still added
        // afterward.
        if (meetingInfo == null){
            Log.wtf("YMK1To1TryoutEvent", "1 to 1 meeting info is null", new NotAnError());
            return;
        }
        extraParams.put("teaching_mode", yesNo(teachingMode));
        // The ids are swapped depending on which side applied the look
        if (meetingInfo.isBA) {
            // Example: with isBA true and accountId 12, ba_id is "12" and caller_bc_id is the
            // participant's id. For a user the two are reversed.
            extraParams.put("applier", "ba");
            extraParams.put("ba_id", String.valueOf(meetingInfo.accountId));
            extraParams.put("caller_bc_id", String.valueOf(meetingInfo.getParticipantBcId()));
        } else {
            extraParams.put("applier", "user");
            extraParams.put("ba_id", String.valueOf(meetingInfo.getParticipantBcId()));
            extraParams.put("caller_bc_id", String.valueOf(meetingInfo.accountId));
        }
        extraParams.put("calling_id", meetingInfo.getCallId());
        extraParams.put("brand_id", meetingInfo.getConsultId());
    }

    public enum Operation {
        TRYOUT("tryout"),
        MORE_INFO("more_info"),
        SHOP_NOW("shop_now"),
        FREE_GIFT("free_gift"),
        PRODUCT_USED("product_used"),
        ADD_CART("add_cart"),;

        public final String name;

        Operation(String name) {
            this.name = name;
        }

        /**
         * Overwrites any "operation" value already in the map.
         */
        public void putOperation(Map<String,String> map){
            map.put("operation", name);
        }
    }
}
