/*
 * Builds the analytics event for the share-to-community panel, version "2": a CommunityShareEvent
 * collects source, operation and an "option" value, and submit wraps it in a CommunityShareLog and
 * logs it synchronously.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import androidx.annotation.NonNull;

public final class CommunityShareLog extends FlurryEvent
{
    public static CommunityShareEvent communityPanel()
    {
        return new CommunityShareEvent("YMK_Share_to_YouCam_Community_panel", "2");
    }



    public CommunityShareLog(Builder<?> builder)
    {
        super(builder);
    }




    /**
     * Unlike the CircleLog builders, this one defines its own editPhoto and liveCam instead of
     * inheriting them from a shared base.
     */
    public static final class CommunityShareEvent extends Builder<CommunityShareEvent>
    {
        public CommunityShareEvent(@NonNull String name, @NonNull String version)
        {
            super(name, version);
        }

        public CommunityShareEvent click()
        {
            return operation("click");
        }

        public CommunityShareEvent show()
        {
            return operation("show");
        }

        public CommunityShareEvent editPhoto()
        {
            return source("edit_photo");
        }

        public CommunityShareEvent liveCam()
        {
            return source("livecam");
        }

        /**
         * Picks the option from whether video recording is on: true gives "share_video", false
         * gives "share_image".
         */
        public CommunityShareEvent shareVideo(boolean videoRecordEnable)
        {
            if (videoRecordEnable) {
                return put("option", "share_video");
            } else {
                return put("option", "share_image");
            }
        }



        public CommunityShareEvent shareLook()
        {
            return put("option", "share_look");
        }

        public CommunityShareEvent sendMessage()
        {
            return put("option", "send_message");
        }

        /**
         * Combined options join their parts with a caret, the same form CircleLog.joinFunction
         * produces for wrapped functions.
         */
        public CommunityShareEvent sendVideoMessage()
        {
            return put("option", "share_video^send_message");
        }

        public CommunityShareEvent shareImageMessage()
        {
            return put("option", "share_image^send_message");

        }
        public CommunityShareEvent shareLookImageMessage()
        {
            return put("option", "share_look^share_image^send_message");

        }

        public void submit()
        {
            new CommunityShareLog(this).logSync();
        }

    }
}
