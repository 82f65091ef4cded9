/*
 * Holds a conversion tracking reply: its ad events, error strings and an attributed flag, all
 * three set non-null by the no-arg constructor.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.data.appconversiontracking;

import androidx.annotation.NonNull;

import com.renvivel.model.Model;

import java.util.ArrayList;
import java.util.List;

public class ConversionTrackingResponse extends Model {
    public List<AdEvent> ad_events;
    public List<String> errors;
    public Boolean attributed;

    public ConversionTrackingResponse() {
        ad_events = new ArrayList<>();
        errors = new ArrayList<>();
        attributed = false;
    }

    @NonNull
    public List<AdEvent> getAdEvents() {
        // Returns a fresh empty list when ad_events was later set to null; that list is not
        // stored, so anything added to it is lost.
        return ad_events == null ? new ArrayList<>() : ad_events;
    }

}
