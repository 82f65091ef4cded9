/*
 * Receives the system's media-eject broadcasts for file-scheme data and forwards each ejected
 * mount-point Uri to one replaceable listener held by a single shared instance. Call register()
 * before any events arrive; it attaches to the application context, and later calls do nothing.
 * setListener installs the callback, and clearListener swaps in the no-op listener only if the
 * caller's listener is still the current one. onReceive drops other actions and swallows any
 * exception thrown while dispatching.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

import app.util.StringUtils2;

public class StorageMonitor extends BroadcastReceiver {
    public static final StorageMonitor instance = new StorageMonitor();
    public static final OnEjectListener noOpListener = new OnEjectListener() {
        @Override
        public void onMediaEject(Uri mountPoint) {}
    };
    public OnEjectListener listener;
    public boolean registered = false;

    public static StorageMonitor getInstance() {
        return instance;
    }

    private StorageMonitor() {
    }

    public synchronized void setListener(OnEjectListener listener) {
        this.listener= listener;
    }

    public void register(){
        if (registered) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Eject intents carry the mount point as a file Uri, and a filter with no data scheme
        // matches only intents that have no data, so this line is needed for the filter to match
        // them.
        filter.addDataScheme("file");
        // The application context outlives any one activity, so the registration is not tied to a
        // screen's lifecycle.
        Globals.getContext().getApplicationContext().registerReceiver(this, filter);
        registered = true;
    }

    public synchronized void clearListener(OnEjectListener listener) {
        if (this.listener == listener) this.listener = noOpListener;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try{
            String action = intent.getAction();
            if (StringUtils2.isEmpty(action)) return;
            if (action.compareTo(Intent.ACTION_MEDIA_EJECT) != 0) return;
            Log.w("StorageMonitor", "onReceive: " + action);
            listener.onMediaEject(intent.getData());
        } catch (Exception ignored) {}

    }

    public interface OnEjectListener {
        void onMediaEject(Uri mountPoint);
    }
}
