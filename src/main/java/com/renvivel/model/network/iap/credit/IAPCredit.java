package com.renvivel.model.network.iap.credit;

import com.renvivel.model.Model;

import java.util.ArrayList;
import java.util.Map;

/** The coin packs the store sells (in-app purchase credit): what each pack gives and its price. */
public class IAPCredit extends Model {

    /** A coin pack: its store product id and how many coins it gives. */
    public static class PayType extends Model {
        public String productId;
        public PayInfo info;
    }

    public static class PayInfo extends Model {
        public Double amount;
    }

    /** A pack's price as the store shows it. */
    public static class CoinDetail extends Model {
        public String productId;
        public String price;
    }

    /** The packs on sale and, per product id, their prices. */
    public static class IAPCreditResponse extends Model {
        public ArrayList<PayType> payTypes;
        public Map<String, CoinDetail> coinDetails;
    }
}
