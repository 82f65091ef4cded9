/*
 * Holds a message and a list of GUIDs, both defaulting to empty values.
 */
package app.response;

import androidx.annotation.NonNull;

import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

@Gsonlizable
public class MessageGuidsResponse extends GsonBaseResponse {
    private final String message;
    private final List<String> guids;

    public MessageGuidsResponse() {
        message = "";
        guids = Collections.emptyList();
    }

    @NonNull
    public List<String> getGuids() {
        // The null check covers guids being set to null after construction; either way the caller
        // gets a read-only list.
        return guids != null ? Collections.unmodifiableList(guids) : Collections.<String>emptyList();
    }
}
