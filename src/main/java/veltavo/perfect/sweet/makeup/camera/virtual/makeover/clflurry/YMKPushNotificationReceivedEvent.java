/*
 * Builds a push-notification-received event with ver "5" from a notification id, provider, initial
 * id, filter reason and URL. The two constructors take the provider and reason either as typed
 * values or as strings. Both convert them to strings and share sendEvent, which builds the map and
 * merges it into the session parameters.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.push.PushListener;

import push.PushProvider;

import java.util.HashMap;
import java.util.Map;

public class YMKPushNotificationReceivedEvent extends FlurryEvent {
   
	   public final void sendEvent(@Nullable String nid, String provider, String initialId, String filteredReason, String url) {
	      Map<String, String> params = new HashMap<>();
	      // A null id leaves the Nid key out instead of storing null; the other values are stored
	      // as given.
	      if (null != nid) {
	         params.put("Nid", nid);
	      }

	      params.put("Provider", provider);
	      params.put("initial_id", initialId);
	      params.put("filteredReason", filteredReason);
	      params.put("url", url);
	      params.put("ver", "5");
	      mergeSessionParams(params);
	   }

	   public YMKPushNotificationReceivedEvent(String nid, PushProvider provider, String initialId, PushListener.FilteredReason filteredReason, String url) {
	      super("YMK_PushNotificationReceived");
	      // provider and filteredReason must be non-null here, since name() and getName() are
	      // called on them.
	      sendEvent(nid, provider.name(), initialId, filteredReason.getName(), url);
	   }
	   
	public YMKPushNotificationReceivedEvent(@Nullable String nid, Provider provider, String initialId, String filteredReason, String url) {
		super("YMK_PushNotificationReceived");
	    sendEvent(nid, provider.getName(), initialId, filteredReason, url);
	  }

	public enum Provider {
		  GOOGLE("GOOGLE"),
		  BAIDU("BAIDU"),
		  APP("app");
		  
		  public final String mName;
		  
		   private Provider(String name) {
		         this.mName = name;
		   }
		   
		   public String getName() {
		         return this.mName;
		   }
    }
	
	/**
	 * Returns a new empty map on every call.
	 */
	@Override
	public Map<String, String> buildParams() {
		return new HashMap<>();
	}
}
