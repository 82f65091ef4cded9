/*
 * Maps an ad slot index to an ad unit ID string, choosing among four fixed tables by the platform
 * the package runs as and by whether the mediation source reported by BcLib is "Facebook".
 * getAdUnitId is the only entry point, and the tables are immutable and built when the class
 * loads.
 */
package com.torletro.beautycircle.utility;

import com.torletro.beautycircle.BcLib;
import com.google.common.collect.ImmutableMap;
import com.pf.common.android.PackageUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ad.AdConfig;

/**
 * The utility returns Ad Unit IDs for BC SDK
 */
public class AdUnitIds extends AdConfig{

    /**
     * Private, so the class is used only through its static members; it passes null to the
     * AdConfig constructor.
     */
    private AdUnitIds() {
        super(null);
    }

    static final ImmutableMap<Integer, String> adUnitsPrimary = new ImmutableMap.Builder<Integer, String>()
            .put(1, "ca-app-pub-0000000000000000/0000000001")
            .build();

    static final ImmutableMap<Integer, String> adUnitsFacebookPrimary = new ImmutableMap.Builder<Integer, String>()
            .put(1, "ca-app-pub-0000000000000000/0000000002")
            .build();

    static final ImmutableMap<Integer, String> adUnitsSecondary = new ImmutableMap.Builder<Integer, String>()
            .put(1, "ca-app-pub-0000000000000000/0000000003")
            .put(2, "ca-app-pub-0000000000000000/0000000004")
            .build();

    static final ImmutableMap<Integer, String> adUnitsFacebookSecondary = new ImmutableMap.Builder<Integer, String>()
            .put(1, "ca-app-pub-0000000000000000/0000000005")
            .put(2, "ca-app-pub-0000000000000000/0000000006")
            .build();

    /**
     * isYmkPlatform builds read the secondary tables, which hold indexes 1 and 2, and
     * isYcpPlatform builds read the primary tables, which hold only index 1. Any other platform,
     * or an index missing from the chosen table such as 2 on isYcpPlatform, returns null.
     */
    public static String getAdUnitId(int index){
        String adUnitId = null;
        if (true == PackageUtils.isYmkPlatform()) {
            if (BcLib.getAdMobMediationSource().equals("Facebook")) {
                adUnitId = adUnitsFacebookSecondary.get(index);
            }else{
                adUnitId = adUnitsSecondary.get(index);

            }
        }else if (true == PackageUtils.isYcpPlatform()) {
            if (BcLib.getAdMobMediationSource().equals("Facebook")) {
                adUnitId = adUnitsFacebookPrimary.get(index);
            } else {
                adUnitId = adUnitsPrimary.get(index);

            }
        }
        return adUnitId;
    }
}
