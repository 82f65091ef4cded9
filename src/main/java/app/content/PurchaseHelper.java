package app.content;

import android.app.Activity;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries one purchase a store page started through to its result: the purchase screen answers
 * in onActivityResult (handleResult); coming back without an answer counts as a failure.
 */
public final class PurchaseHelper {
    @Nullable
    private PurchaseCallback pending;
    private final List<Object> pendingProducts = new ArrayList<>();
    private boolean awaitingResume;

    /** Starts waiting for the purchase of the given products; none to buy fails at once. */
    public void startPurchase(@Nullable List<?> productIds, PurchaseCallback callback) {
        if (productIds == null || productIds.isEmpty()) {
            callback.onFailure();
            return;
        }
        pendingProducts.clear();
        pendingProducts.addAll(productIds);
        pending = callback;
        awaitingResume = true;
    }

    public List<Object> getPendingProducts() {
        return new ArrayList<>(pendingProducts);
    }

    /** The purchase screen's answer. */
    public void handleResult(int resultCode) {
        PurchaseCallback callback = pending;
        removeCompleteListener();
        if (callback != null) {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
    }

    /** Back on the page: the first resume after starting is the purchase screen opening; a later one without an answer means it was left. */
    public void onResume() {
        if (pending == null) {
            return;
        }
        if (awaitingResume) {
            awaitingResume = false;
            return;
        }
        handleResult(Activity.RESULT_CANCELED);
    }

    public void reset() {
        removeCompleteListener();
    }

    public void removeCompleteListener() {
        pending = null;
        pendingProducts.clear();
        awaitingResume = false;
    }
}
