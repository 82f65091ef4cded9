/*
 * Receives an inventory query's outcome: a BillingManager error code or an Inventory.
 */
package inapp.billing;

import com.android.vending.billing.util.Inventory;

public interface InventoryListener {
    void onFailure(int errorInfo);

    void onInventory(Inventory inventory);
}
