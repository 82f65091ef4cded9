/*
 * A live-show page screen whose single page is the coin purchase fragment, under the coin title;
 * refreshCoinBalance asks the server for the signed-in user's credit and stores it in the user
 * info AccountManager keeps.
 */
package com.torletro.beautycircle.controller.activity;

import androidx.fragment.app.Fragment;

import com.pf.common.utility.PromisedTask;
import com.renvivel.model.network.account.Credit;
import com.renvivel.model.network.account.UserInfo;
import com.torletro.beautycircle.controller.fragment.CoinPurchaseFragment;
import com.torletro.beautycircle.model.network.NetworkCredit;
import com.torletro.beautycircle.utility.AccountManager;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/** Buying coins (the coin packs); a purchase reads the user's coin balance again. */
public class LiveCoinActivity extends LivePageActivity {
    @Override
    public Fragment createPage() {
        return new CoinPurchaseFragment();
    }

    @Override
    public int getTitleId() {
        return R.string.bc_live_coin_title;
    }

    /** A purchase went through: the balance is read again into the signed-in user's info. */
    public void refreshCoinBalance() {
        final Long userId = AccountManager.getUserId();
        // With no known user id there is nothing to query, so the stored balance stays as it is.
        if (userId == null) {
            return;
        }
        NetworkCredit.queryCredit("Completed", AccountManager.getAppId(), String.valueOf(userId))
                .chainTo(new PromisedTask.ResultTask<Credit.CreditResponse>() {
                    @Override
                    public void onResult(Credit.CreditResponse result) {
                        // The user info is read when the answer arrives, not when the query is
                        // sent. A null info, answer or credit leaves it untouched; otherwise only
                        // its credit is replaced, and it is saved with the current token.
                        UserInfo info = AccountManager.getUserInfo();
                        if (info != null && result != null && result.credit != null) {
                            info.credit = result.credit;
                            AccountManager.updateUserInfo(AccountManager.getAccountToken(), info, true);
                        }
                    }
                });
    }
}
