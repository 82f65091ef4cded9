package ycl.daltarex.clflurry;

import com.torletro.uma.UMA;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.Log;

import app.appinfo.PfCommons;

import event.LiveConfig;

/**
 * An enum with no constants cannot be instantiated, so this only holds static helpers.
 */
public enum CLFlurryAgentHelper  {
    ;

    public static void recordEvent(LiveConfig liveConfig) {
        // Logged before the build check, so debug and alt-store builds still show every event
        // locally.
        Log.debug(CLFlurryAgentHelper.class.getSimpleName(), "recordEvent name=" + liveConfig.getName() + ", Parameters is "+ liveConfig.getParameters()+", Count: "+liveConfig.getCount());
        // Debuggable and alt-store builds never send events to UMA.
        if(PfCommons.isDebuggable() || PackageUtils.isAltStoreBuild()){
            return;
        }


        // With no parameters, only the event name is sent and getCount() is dropped.
        if(liveConfig.getParameters() == null){
            Log.warn(CLFlurryAgentHelper.class.getSimpleName(), "Parameters is null");
            UMA.logEvent(liveConfig.getName());
        }else{
            UMA.logEventWithParameters(liveConfig.getName(),liveConfig.getParameters(),liveConfig.getCount());
        }
    }
}
