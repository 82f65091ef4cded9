package com.renvivel.model.network.account;

import com.renvivel.model.Model;

import java.util.ArrayList;

/** A user's coin balance: bought coins, coins that expire, and coins from in-app purchases. */
public class Credit extends Model {
    public Long credit;
    public Long timeLimitCoin;
    public Long IAPCredit;

    /** The credit service's answer: the balance, the point actions and the coin packs on sale. */
    public static class CreditResponse extends Model {
        public Credit credit;
        public ArrayList<Type> types;
        public ArrayList<PayType> payTypes;
    }

    /** A point action: how many coins it gives and how often a day. */
    public static class Type extends Model {
        public String codeName;
        public Long limit;
        public Long amount;
    }

    /** A coin pack sold through the store (productId is the in-app product). */
    public static class PayType extends Model {
        public String productId;
        public PayInfo info;
    }

    public static class PayInfo extends Model {
        public Long amount;
    }

    /** A kind of redeemable reward (matched to a log by codeName). */
    public static class LogType extends Model {
        public String codeName;
        public String name;
    }

    /** A reward the user won; redeemInfo is filled once it is claimed. */
    public static class RedeemLog extends Model {
        public Long logId;
        public String type;
        public RedeemInfo redeemInfo;
    }

    public static class RedeemInfo extends Model {
        public String code;
    }

    /** The user's rewards, the reward kinds, and the instructions page (HTML). */
    public static class RedeemLogResponse extends Model {
        public String descPage;
        public ArrayList<RedeemLog> logs;
        public ArrayList<LogType> logType;
    }
}
