package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import app.response.GsonBaseResponse;

import com.pf.common.gson.Gsonlizable;

/**
 * The user's current plan with the plan it can be upgraded to; no result when there is none.
 */
@Gsonlizable
public class GetPromotionUpgradeResponse extends GsonBaseResponse {
    public Payload result;
}
