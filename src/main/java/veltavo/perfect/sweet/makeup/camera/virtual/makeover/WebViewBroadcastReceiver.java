/*
 * Relays connectivity broadcasts to one listener. On each broadcast, it checks whether the device
 * is connected and calls onNetworkAvailable or onNetworkLost. Broadcasts that arrive while no
 * listener is set are dropped, and the intent's contents are never read.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pf.common.utility.NetworkUtils;

public class WebViewBroadcastReceiver
        extends BroadcastReceiver
{
    public interface NetworkStateListener
    {
        void onNetworkAvailable();

        void onNetworkLost();
    }

    public NetworkStateListener listener;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (listener == null)
        {
            return;
        }
        if (NetworkUtils.isConnected(context))
        {
            listener.onNetworkAvailable();
        }
        else
        {
            listener.onNetworkLost();
        }
    }

    public void setListener(NetworkStateListener listener)
    {
        this.listener = listener;
    }
}
