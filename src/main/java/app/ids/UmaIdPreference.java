/*
 * Writes and reads the analytics id under the "AM_UMA_ID" key of AccountHelper's user data, using
 * the application context from Globals.
 */
package app.ids;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

import com.torletro.beautycircle.utility.AccountHelper;

import metrics.analytics.AnalyticsIdManager;

public final class UmaIdPreference implements AnalyticsIdManager.IdStorage {

    @Override
    public void set(String id) {
        AccountHelper.writeUserData(Globals.getInstance().getApplicationContext(), "AM_UMA_ID", id);
    }

    @Override
    public String get() { return AccountHelper.readUserData(Globals.getInstance().getApplicationContext(), "AM_UMA_ID"); }
}
