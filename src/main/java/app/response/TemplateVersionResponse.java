package app.response;

import java.io.IOException;

import org.json.JSONException;

/**
 * The template versions the server has for the type asked for (getTemplateVersion).
 */
public class TemplateVersionResponse extends ApiResponse {
    public TemplateVersionResponse(String json) throws IOException, JSONException {
        super(json);
    }
}
