/*
 * Builds a launcher card event for the broadcast schedule card. Each Operation constant first
 * calls the shared addParams, which writes ver "2", and then adds its own entry. SHOW adds a card
 * key, while CLICK adds an operation key plus the launch source chosen by
 * YMKLauncherEvent.Source.applySource.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import java.util.HashMap;
import java.util.Map;

public class YMKLauncherCardEvent extends FlurryEvent {
    public enum Operation {
        SHOW {
            @Override
            public void addParams(Map<String, String> params) {
                super.addParams(params);
                params.put("card", "broadcast_schedule");
            }
        },

        CLICK {
            @Override
            public void addParams(Map<String, String> params) {
                super.addParams(params);
                params.put("operation", "broadcast_schedule");
                YMKLauncherEvent.Source.applySource(params);
            }
        };

        public void addParams(Map<String, String> params) {
            params.put("ver", "2");
        }
    }

    public YMKLauncherCardEvent(Operation operation) {
        super("YMK_Launcher_Card");
        final HashMap<String, String> params = new HashMap<>();
        // The map starts empty, so it holds only what the operation writes before it is merged as
        // session params.
        operation.addParams(params);
        mergeSessionParams(params);
    }
}
