/*
 * Builds and sends the "YMK_Select_Face" analytics event. A Builder holds the operation and
 * optional extra fields. send() constructs the event and logs it synchronously.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import java.util.HashMap;
import java.util.Map;

public class YMKSelectFaceEvent extends FlurryEvent {
	public YMKSelectFaceEvent(Builder builder) {
		super("YMK_Select_Face");
		// The operation name goes into the version map. The extras are added after it, so an extra
		// with the same key replaces that entry.
		Map<String, String> versionMap = buildVersionMap("1", builder.operation.getName());
		versionMap.putAll(builder.extras);
		mergeSessionParams(versionMap);
	}

	public static final class Builder {
		public final Operation operation;
		public Map<String, String> extras = new HashMap<>();

		public Builder(Operation operation) {
			this.operation = operation;
		}

		public void send() {
			new YMKSelectFaceEvent(this).logSync();
		}
	}

	public enum Operation {
		SHOW("show"),
		CONFIRM("confirm"),
		CANCEL("cancel"),
		ADD_FACE_ICON("add_face_icon"),
		CLICK_TO_ADD_FACE("click_to_add_face");

		private final String name;

		Operation(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
