/*
 * Nested Model classes give the shape of the live-show server's init answer: Response holds one
 * object per group (domain, misc, live, message, gift, replay), each a set of public string
 * fields, and Misc adds banner image strings and a list of BrandBanner. The classes hold no logic
 * and share no state; every field starts null until something sets it.
 */
package ycl.daltarex.model.network;

import com.renvivel.model.Model;

import java.util.ArrayList;

/**
 * The live-show server's keys: its init answer (Key.Init.Response).
 */
public class Key {
    public static class Init {
        public static class Response extends Model {
            public static class Domain extends Model {
                public String write;
            }

            public static class Misc extends Model {

                public static class Banner extends Model {
                    public String scheduleImg;
                    public String scheduleTopImg;
                    public String launcherGirlImg;
                    public String launcherFeedImg;
                }

                public Banner banner;
                /**
                 * Its elements are the BrandBanner type declared beside Misc inside Response, not
                 * a class nested in Misc.
                 */
                public ArrayList<BrandBanner> brandList;

            }

            public static class BrandBanner extends Model {
                /**
                 * A boxed Long, so an id that was never set stays null rather than 0, and unboxing
                 * it then throws a NullPointerException.
                 */
                public Long id;
                public String bannerUrl;
            }


            public Domain domain;
            public Misc misc;
            /**
             * Declared before its type Live further down, which Java allows for nested types of
             * the same class.
             */
            public Live live;

            /**
             * Inside Response the simple name Message means this nested class and shadows
             * ycl.daltarex.model.Message, so code here that needs the outer one must use its full
             * name.
             */
            public static class Message extends Model {
                public String host;
                public String joinRoom;
                public String sendMessage;
                /**
                 * A field of its own, apart from sendMessage: setting one leaves the other as it
                 * was.
                 */
                public String sendMsg;
            }

            public Message message;

            public static class Gift extends Model {
                public String listGift;
                public String sendGift;
            }

            public Gift gift;

            public static class Live extends Model {
                public String listLiveViewer;
                public String createNormalLive;
                public String createTrainingLive;
                public String listNotification;
                public String listEndedLive;
                public String listVideoWall;
                public String listLauncherBanner;
                public String listLive;
                public String listBrandLive;
                public String heartBeat;
                public String joinLive;
                public String leaveLive;
                public String prepareLive;
                public String startLive;
                public String stopLive;
                public String getLiveInfo;
                public String getStaticLiveInfo;
                public String getBrandInfo;
                public String getStreamStatus;
                public String updateLog;
                public String changeLivePollStatus;
                public String getCaptionOffsetByVideotime;

                public String logProductPurchase;
                public String updateSnapshots;
                public String logStatus;
                public String banUser;

            }

            public static class Replay extends Model {
                public String replayJoinLive;
                public String replayLeaveLive;
                public String replayHeartBeat;
            }

            public Replay replay;
        }
    }
}
