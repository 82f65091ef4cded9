/*
 * Sends app log lines to one shared PairCallback chosen when the class loads. It is a real Logger
 * only if the consultation prefs hold a brand id; otherwise it is Logger.NO_OP, and info and both
 * error variants reach nothing until refreshLogger replaces it.
 */
package app.beauty2;

import app.appinfo.PfCommons;

import com.torletro.beautycircle.utility.doserver.Logger;
import com.torletro.beautycircle.utility.doserver.PairCallback;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.pf.common.utility.Log;

public final class AppLog {

    public static PairCallback logger = createLogger();

    /**
     * Upgrades only from NO_OP and does not re-check the brand id; a logger that is already real
     * is kept.
     */
    public static void refreshLogger() {
        if (logger == Logger.NO_OP) {
            logger = Logger.create(PfCommons.getAppContext(), 2);
        }
    }

    public static PairCallback createLogger() {
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.hasBrandId()) {
            return Logger.create(PfCommons.getAppContext(), 2);
        } else {
            return Logger.NO_OP;
        }
    }

    public static void info(String tag, String content) {
        logger.onAdd(tag, content);
    }

    public static void infoWithError(String tag, String message, Throwable e) {
        logger.onAdd(tag, message + "\n" + Log.stackTraceOf(e));
    }

    public static void warnWithError(String tag, String message, Throwable e) {
        logger.onRemove(tag, message + "\n" + Log.stackTraceOf(e));
    }
}
