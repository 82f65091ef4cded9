package com.renvivel.model.network.account;

import com.renvivel.model.Model;

/**
 * An account's coin balance: coins that keep and coins that expire.
 */
public class Credit extends Model {
    public Long credit;
    public Long timeLimitCoin;
}
