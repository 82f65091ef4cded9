/*
 * Plain data holder for a subscription offer: price texts paired with numeric values, a discount
 * text, a request time and a user type.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKChurnRecoveryEvent;

import com.renvivel.model.Model;

public class SubscriptionChurnRecoveryData extends Model {
    /**
     * Text fields start as empty strings rather than null.
     */
    public String purchaseId = "";
    public double priceValue;
    public String price = "";
    public String introductionPrice = "";
    public double introductionPriceValue;
    public String oneMonthPrice = "";
    public double oneMonthPriceValue;
    public String discount = "";
    public long lastRequestTime;
    /**
     * Stays null until assigned.
     */
    public YMKChurnRecoveryEvent.UserType userStatus;
}
