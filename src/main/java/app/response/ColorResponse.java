/*
 * Exposes the colorCode string from the parsed response JSON, or an empty string when the key is
 * absent.
 */
package app.response;

import java.io.IOException;

import org.json.JSONException;

public class ColorResponse extends ApiResponse {
    public ColorResponse(String response) throws IOException, JSONException {
        super(response);
    }

    public String getColorCode() {
        return json.optString("colorCode", "");
    }
}
