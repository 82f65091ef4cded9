package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.cj;

import androidx.annotation.Nullable;

import com.renvivel.model.Model;

/**
 * One conversion reported to the affiliate network (CJ): the install the app was opened for, or
 * a subscription bought, under the CJ event id the install link carried. Kept as JSON (toString)
 * until it has been sent.
 */
public final class CjRequestParam extends Model {
    public String cjEvent = "";
    /**
     * The order id: the install's Firebase installation id, or the purchase's order id.
     */
    public String oid = "";
    public String currency = "";
    public double discount;
    public String skuId = "";
    public double amount;
    public boolean isPurchase;

    public CjRequestParam() {
    }

    public CjRequestParam(@Nullable String cjEvent, @Nullable String installationId) {
        this.cjEvent = cjEvent == null ? "" : cjEvent;
        this.oid = installationId == null ? "" : installationId;
    }

    public CjRequestParam(@Nullable String cjEvent, String orderId, String skuId, double amount, String currency) {
        this.cjEvent = cjEvent == null ? "" : cjEvent;
        this.oid = orderId;
        this.skuId = skuId;
        this.amount = amount;
        this.currency = currency;
        this.isPurchase = true;
    }
}
