/*
 * Builds a "YMK_PushNotificationShow" event from a notification id and either kind of provider,
 * storing the provider's enum name. The first-install time is sent as initial_id, and the global
 * initial source and id are left out of buildParams.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import java.util.HashMap;
import java.util.Map;

import push.PushProvider;

public final class PushNotificationShowEvent extends FlurryEvent {
    public PushNotificationShowEvent(String nid, YMKPushNotificationReceivedEvent.Provider provider, String firstInstallTime, String appVersion) {
        super("YMK_PushNotificationShow");
        putPushFields(nid, provider.name(), firstInstallTime);
    }

    public PushNotificationShowEvent(String nid, PushProvider provider, String firstInstallTime, String appVersion) {
        super("YMK_PushNotificationShow");
        putPushFields(nid, provider.name(), firstInstallTime);
    }

    public final void putPushFields(String nid, String providerName, String initialId) {
        Map<String, String> map = new HashMap<>();
        // Merged through mergeSessionParams, so any null argument drops its key.
        map.put("Nid", nid);
        map.put("Provider", providerName);
        map.put("initial_id", initialId);
        map.put("ver", "1");
        mergeSessionParams(map);
    }

    @Override
    public boolean skipsInitialSource() {
        return true;
    }
 }
