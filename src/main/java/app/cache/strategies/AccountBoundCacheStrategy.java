/*
 * Caches contest entries in the database and ties them to the signed-in account. getState calls
 * isAccountChanged, which compares the current user id with the owner value that convert last
 * saved and wipes the stored contests on a mismatch, so reading the state has a side effect.
 * getCached answers only when every requested key has a row. convert writes each fetched contest
 * and then records the current user id as the owner.
 */
package app.cache.strategies;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.DataHandlers;

import app.cache.CachePolicy;

import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.utility.CacheStrategies;

import checks.Preconditions2;

import app.ids.YmkDatabase;
import app.contest.ContestDao;
import app.response.ContestListResponse;

import java.util.List;

public final class AccountBoundCacheStrategy extends CacheStrategies.AbstractCacheHandler<ContestListResponse, ContestListResponse> {

    /**
     * Contest keys that getCached must find; a hit needs one stored row per key.
     */
    public final List<String> keys;

    public AccountBoundCacheStrategy(@NonNull List<String> keys) {
        this.keys = Preconditions2.checkNotNull(keys);
    }

    // clears the cached contests when the signed-in account differs from the stored one
    public static boolean isAccountChanged() {
        // String.valueOf gives the id the same text form that convert saves, so equal ids compare
        // equal here.
        String lastOwner = String.valueOf(AccountManager.getUserId());
        if (!lastOwner.equals(PreferenceHelper.getContestLanguage())) {
            ContestDao.clearContests(YmkDatabase.getWritableDatabase());
            return true;
        }
        return false;
    }

    @Override
    public CachePolicy getState() {
        return new CachePolicy.Builder()
                .expired(isAccountChanged())
                .build();
    }

    @Override
    public ListenableFuture<ContestListResponse> getCached() {
        List<ContestListResponse.Contest2> cached = ContestDao.queryContests(YmkDatabase.getReadableDatabase(), keys);
        // Counts must match exactly: with keys [a, b, c] and two rows found, the result is a
        // failed future with CacheMissingException and no partial list.
        if (cached.size() == keys.size()) {
            return Futures.immediateFuture(new ContestListResponse(cached));
        }
        return Futures.immediateFailedFuture(new DataHandlers.CacheMissingException());
    }

    @Override
    public ContestListResponse convert(ContestListResponse contests) {
        String lastOwner = String.valueOf(AccountManager.getUserId());
        for (ContestListResponse.Contest2 c : contests.getContests()) {
            ContestDao.insertContest(YmkDatabase.getWritableDatabase(), c);
        }
        // The owner is saved only after the loop, so if an insert throws, the stored owner value
        // is left as it was.
        PreferenceHelper.setContestLanguage(lastOwner);
        return contests;
    }

}
