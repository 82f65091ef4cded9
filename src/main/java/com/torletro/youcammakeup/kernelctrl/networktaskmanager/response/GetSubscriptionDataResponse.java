package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import com.renvivel.model.Model;

/**
 * The subscription data of this device, kept whole by IAPPrefHelper.
 */
public class GetSubscriptionDataResponse extends Model {
    public String status;
}
