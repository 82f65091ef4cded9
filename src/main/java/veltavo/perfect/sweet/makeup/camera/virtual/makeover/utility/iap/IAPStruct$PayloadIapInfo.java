package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import com.renvivel.model.Model;

    public final class IAPStruct$PayloadIapInfo extends Model {
        public String pid;
        public int months;
        public String price;
        public String amount;
        public String discount;
        public String discountPrice;
        public float priceValue;
        public float amountValue;
        public float discountPriceValue;
        public boolean purchase;
        public boolean canTrial;

        /**
         * Parameter order differs from field order: months comes last here but second among the
         * fields. The display strings and float values are passed separately and are not checked
         * against each other.
         */
        public IAPStruct$PayloadIapInfo(String pid, String price, String amount, boolean purchase, boolean canTrial, String discount, String discountPrice, float priceValue, float amountValue, float discountPriceValue, int months) {
            this.pid = pid;
            this.months = months;
            this.price = price;
            this.amount = amount;
            this.purchase = purchase;
            this.canTrial = canTrial;
            this.discount = discount;
            this.discountPrice = discountPrice;
            this.priceValue = priceValue;
            this.amountValue = amountValue;
            this.discountPriceValue = discountPriceValue;
        }
    }
