/*
 * Keeps app key-value data in the user data of one Android AccountManager account, found by the
 * account type from resources plus the marker AM_VERSION set to "1". Reads only look the account
 * up, while writes go through getOrCreateAccount, which adds the account on the first write. A
 * write is skipped when the stored value already matches, and each real write bumps a shared
 * counter and, in debuggable builds, is logged with a stack.
 */
package com.torletro.beautycircle.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.common.utility.Log;

import java.util.concurrent.atomic.AtomicInteger;

import app.appinfo.PfCommons;
import app.resources.StringResources;
import app.util.ResourceUtils;

public class AccountHelper {

    private static final String accountType = ResourceUtils.getString(StringResources.bc_account_manager_type);
    private static final String accountLabel = ResourceUtils.getString(StringResources.bc_account_manager_label);
    /**
     * Counts real AccountManager writes for the whole process and is incremented even when nothing
     * is logged, so the number in each debug log is the total since the class loaded.
     */
    private static AtomicInteger writeCount = new AtomicInteger();

    static {
        // Runs once when the class loads, after both resource strings above have been read.
        Log.infoWithCode("Account Manager,  ACCOUNT_TYPE: (" + accountType + "), ACCOUNT_LABEL: (" + accountLabel + ")");
    }

    private static void logWrite(String key) {
        int writeCnt = AccountHelper.writeCount.incrementAndGet();
        if (PfCommons.isDebuggable()) {
            Log.infoWithStack(10, "Write AccountManager (" + writeCnt + "), key(" + key + ")");
        }
    }

    /**
     * @return account or null if not found
     */
    @Nullable
    public static Account findAccount(Context context) {
        try {
            final AccountManager accountManager = AccountManager.get(context);
            // Takes the first account of this type whose AM_VERSION user data is "1" and passes
            // over accounts of the same type without that marker. Any exception is logged and
            // turns into a null result.
            for (Account account : accountManager.getAccountsByType(accountType)) {
                String version = accountManager.getUserData(account, "AM_VERSION");
                if ("1".equals(version)) {
                    return account;
                }
            }
        } catch (Exception e) {
            Log.debugThrowable("findAccount", "name:" + accountLabel + ", type:" + accountType, e);
        }
        return null;
    }

    /**
     * @return account or null if it cannot be created
     */
    @Nullable
    private static Account getOrCreateAccount(Context context) {
        Account account = findAccount(context);
        if (account != null) {
            return account;
        }
        // Reached only when no marked account exists; the new account is named by the label and
        // gets AM_VERSION "1" up front, so findAccount matches it from then on.
        final AccountManager accountManager = AccountManager.get(context);
        final Bundle bundle = new Bundle();
        bundle.putString("AM_VERSION", "1");
        account = new Account(accountLabel, accountType);
        try {
            // addAccountExplicitly returns false when the account cannot be added, for example
            // when one with the same name and type already exists, and then the caller writes
            // nothing.
            if (!accountManager.addAccountExplicitly(account, null, bundle)) {
                return null;
            }
        } catch (SecurityException e) {
            Log.debugThrowable("getAccount", "name:" + accountLabel + ", type:" + accountType, e);
            return null;
        }
        return account;
    }

    /**
     * @return data in user data of account or null if not found
     */
    @Nullable
    public static String readUserData(Context context, @NonNull String key) {
        Account account = findAccount(context);
        if (account != null) {
            return readAccountUserData(context, account, key);
        }
        return null;
    }

    public static String readAccountUserData(Context context, Account account, @NonNull String key) {
        if (account == null) {
            return null;
        }
        return AccountManager.get(context).getUserData(account, key);
    }

    /**
     * Write into user data of account.
     * The account is created if not found.
     */
    public static void writeUserData(Context context, @NonNull String key, String value) {
        Account account = getOrCreateAccount(context);
        if (account != null) {
            writeAccountUserData(context, account, key, value);
        }
    }

    public static void writeAccountUserData(Context context, Account account, @NonNull String key, String value) {
        if (account == null) {
            return;
        }
        AccountManager accountManager = AccountManager.get(context);
        // TextUtils.equals treats two nulls as equal, so writing null over an absent key is also
        // skipped and not counted.
        if (!TextUtils.equals(accountManager.getUserData(account, key), value)) {
            logWrite(key);
            accountManager.setUserData(account, key, value);
        }
    }

    /**
     * Builds a suffixed key, for example "token" becomes "token.AM_BC_ACCOUNT_INFO"; a null key
     * gives null.
     */
    public static String accountInfoKey(String key) {
        String retKey = null;
        if (key != null) {
            retKey = key + ".AM_BC_ACCOUNT_INFO";
        }
        return retKey;
    }
}
