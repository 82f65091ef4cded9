/*
 * Reads an OK reply's "templates" array into Template objects. For any other status, templates
 * remains the immutable empty list, so callers can iterate without a null check but cannot add to
 * it.
 */
package app.response;

import app.eventtemplate.Template;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TemplateListResponse extends ApiResponse {
    public List<Template> templates = Collections.emptyList();

    public TemplateListResponse(String json) throws IOException, JSONException {
        super(json);
        if (status != YMKNetworkAPI.ResponseStatus.OK) {
            return;
        }

        templates = parseTemplates(this.json);
    }

    /**
     * A missing "templates" array throws out of the constructor. Elements whose Template
     * constructor throws are dropped, so five entries with two bad ones give three templates, kept
     * in array order.
     */
    public static List<Template> parseTemplates(JSONObject json) throws JSONException {
        JSONArray templatesJson = json.getJSONArray("templates");
        final int templateCount = templatesJson.length();

        List<Template> templates = new ArrayList<>(templateCount);
        for (int i = 0; i < templateCount; i++) {
            try {
                Template template = new Template(templatesJson.getJSONObject(i));
                templates.add(template);
            } catch (Exception ex) {
                // Templates that fail to parse are skipped.
            }
        }

        return templates;
    }

    public List<Template> getTemplates() {
        return templates;
    }
}
