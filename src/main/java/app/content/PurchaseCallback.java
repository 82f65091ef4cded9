package app.content;

/** The outcome of a purchase the store page started. */
public interface PurchaseCallback {
    void onSuccess();

    void onFailure();
}
