package com.torletro.beautycircle.model;

import android.net.Uri;

import com.renvivel.model.Model;

import java.util.ArrayList;

/**
 * The coin system's lists as the credit server answers them: coin groups (ways to earn coins and
 * coin promotions) and the coupons a coin group offers. Each entry's display texts come as a JSON
 * string in its info field, parsed with the nested Info / CouponInfo.
 */
public class CreditEx {

    public static class ListCoinGroupResponse extends Model {
        public ArrayList<CoinGroup> results;

        public static class CoinGroup extends Model {
            public Long id;
            public String type;
            public String info;
        }

        /** What a coin group's row shows, and where a tap goes. */
        public static class Info extends Model {
            public Uri thumbnail;
            public String title;
            public String description;
            public String amount;
            public String actionUrl;
        }
    }

    public static class ListCouponDetailResponse extends Model {
        public ArrayList<Coupon> results;

        public static class Coupon extends Model {
            public Long id;
            public Long couponGroupId;
            /** Price in coins. */
            public Long amount;
            public String info;
        }

        public static class CouponInfo extends Model {
            public String title;
            public String description;
            public String discount;
        }
    }

    /** The user's coin history: coins earned and used, newest first. */
    public static class ListActLogResponse extends Model {
        public ArrayList<ActLog> results;
        public Integer totalSize;

        public static class ActLog extends Model {
            public Long id;
            /** "earn" or "use". */
            public String type;
            public Long amount;
            public String description;
            public Long createdTime;
        }
    }
}
