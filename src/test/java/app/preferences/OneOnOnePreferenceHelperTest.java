/*
 * Checks that saved looks are stored per plan id and per signed-in account, and that nothing is
 * kept once the account is cleared. Every store call runs on one single-thread executor, and each
 * submit is awaited with get(). The calls therefore run one after another in the written order,
 * and their exceptions surface in the test.
 */
package app.preferences;

import static org.junit.Assert.assertEquals;

import com.renvivel.model.network.account.UserInfo;
import com.torletro.beautycircle.utility.AccountManager;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The looks a customer saves during a one-on-one consultation are kept per plan and per signed-in
 * account; without an account nothing is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class OneOnOnePreferenceHelperTest {

    @Test
    public void savedLooksAreKeptPerPlanAndAccount() throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            UserInfo user = new UserInfo();
            // Id 7 is the account that the looks below are stored under.
            user.id = 7L;
            AccountManager.signedIn("token-7", user, AccountManager.AccountSource.EMAIL, "u@bc.example");
            worker.submit(() -> {
                OneOnOnePreferenceHelper.SavedLookStore.addSavedLook(1700, "{\"look\":\"a\"}");
                OneOnOnePreferenceHelper.SavedLookStore.addSavedLook(1700, "{\"look\":\"b\"}");
                // Removing "a" after adding "a" and "b" leaves a one-item list holding only "b".
                OneOnOnePreferenceHelper.SavedLookStore.removeSavedLook(1700, "{\"look\":\"a\"}");
            }).get();
            assertEquals(Collections.singletonList("{\"look\":\"b\"}"),
                    worker.submit(() -> OneOnOnePreferenceHelper.SavedLookStore.getSavedLooks(1700)).get());
            // Plan 1800 was never written, so it yields an empty list rather than null.
            assertEquals(Collections.emptyList(),
                    worker.submit(() -> OneOnOnePreferenceHelper.SavedLookStore.getSavedLooks(1800)).get());

            // get() waits for the sign-out to finish, so the next add runs with no account.
            AccountManager.clearAccount(true, false, "PRODUCTION").get();
            worker.submit(() -> OneOnOnePreferenceHelper.SavedLookStore.addSavedLook(1700, "{\"look\":\"c\"}")).get();
            // With no account, the added look is not kept, and the earlier "b" is no longer
            // returned either.
            assertEquals(Collections.emptyList(),
                    worker.submit(() -> OneOnOnePreferenceHelper.SavedLookStore.getSavedLooks(1700)).get());
        } finally {
            // The worker is shut down in finally, so its thread stops even when an assertion
            // fails.
            worker.shutdown();
        }
    }
}
