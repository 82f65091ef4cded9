package com.renvivel.model.network.account;

import com.renvivel.model.Model;

/** A user's coin balance: bought coins, coins that expire, and coins from in-app purchases. */
public class Credit extends Model {
    public Long credit;
    public Long timeLimitCoin;
    public Long IAPCredit;
}
