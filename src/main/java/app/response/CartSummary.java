package app.response;

import java.io.IOException;

import org.json.JSONException;

/**
 * The summary of the shopping cart (getCartSummary).
 */
public class CartSummary extends ApiResponse {
    /** An empty cart. */
    public CartSummary() {
        super();
    }

    public CartSummary(String json) throws IOException, JSONException {
        super(json);
    }
}
