/*
 * Parses a page of event templates and the total count; on a non-OK status templates stays null
 * and totalCount is -1.
 */
package app.response;

import app.eventtemplate.Template;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagedTemplateListResponse extends ApiResponse {

    public int totalCount;
    
    public List<Template> templates;

    public PagedTemplateListResponse(final String jsonString) throws IOException, JSONException {
        super(jsonString);
        if (status != YMKNetworkAPI.ResponseStatus.OK) {
            this.totalCount = -1;
            return;
        }

        final JSONObject json = this.json;

        this.templates = parseTemplates(json);

        // parse total count
        this.totalCount = json.getInt("totalCount");
    }

    /**
     * Throws JSONException when templates is missing or not an array; an entry that is not an
     * object or fails in the Template constructor is dropped silently, so five entries with one
     * bad one yield four templates.
     */
    public static List<Template> parseTemplates(final JSONObject json) throws JSONException {
        final JSONArray templatesJSON = json.getJSONArray("templates");
        final int n = templatesJSON.length();
        final List<Template> templates = new ArrayList<>(n);

        for (int i = 0; i < n; i++) {
            try {
                templates.add(new Template(templatesJSON.getJSONObject(i)));
            }
            catch (Exception ignore) {}
        }
        return templates;
    }

    public List<Template> getTemplates() {
        return templates;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
