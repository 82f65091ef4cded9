package com.torletro.youcammakeup.kernelctrl.networktaskmanager.response;

import com.renvivel.model.Model;

import java.util.ArrayList;

/**
 * Every subscription product id the store sells.
 */
public class GetSubscriptionIdsResponse extends Model {
    public String status;
    public ArrayList<String> result;
}
