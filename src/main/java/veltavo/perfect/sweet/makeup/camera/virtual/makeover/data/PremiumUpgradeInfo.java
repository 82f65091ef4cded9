/*
 * Plain data holder for a premium upgrade offer: before and after pid values, their prices as text
 * and as Double, a discount, a source type and three int values for the before offer.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.data;

import com.renvivel.model.Model;

public class PremiumUpgradeInfo extends Model {
    public String beforePid;
    public String afterPid;
    public String sourceType;
    public String beforePrice;
    public String afterPrice;
    public Double beforePriceValue;
    public Double afterPriceValue;
    public int discount;
    public int beforeDuration;
    public int beforeShowTimes;
    public int beforeShowAfterDays;
}
