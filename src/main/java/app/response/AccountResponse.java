package app.response;

import java.io.IOException;

import org.json.JSONException;

/**
 * The account settings of the signed-in user (getAccount).
 */
public class AccountResponse extends ApiResponse {
    public AccountResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
