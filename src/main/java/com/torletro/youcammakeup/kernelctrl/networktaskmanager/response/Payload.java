package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import com.pf.common.gson.Gsonlizable;

/**
 * A subscription plan offered as an upgrade: its store id, length in months, the plan it
 * upgrades to, and when the result page may show the offer.
 */
@Gsonlizable
public class Payload {
    public String subscriptionId = "";
    public int duration;
    public Payload upgradePayload;
    public ResultPage resultPage = new ResultPage();

    @Gsonlizable
    public static final class ResultPage {
        public int showAfterDays;
        public int showTimes;
    }
}
