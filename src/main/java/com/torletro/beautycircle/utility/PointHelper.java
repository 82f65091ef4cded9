/*
 * Keeps a per-day, per-action tally of point-earning actions for the signed-in user in a single
 * enum instance. Its cache is loaded from the key-value store at startup and written back as JSON
 * after syncs and counted actions. Credit types come from the server through fetchCredits, which
 * queries credits when the point system is available and merges the returned types via
 * syncPointTypes. markActionShown handles a user action: once the point-system check succeeds, it
 * triggers a point refresh, shows a hint and bumps that action's count. Counts are zeroed once 24
 * hours have passed since the stored day start.
 */
package com.torletro.beautycircle.utility;

import app.ui.ToastHelper;
import app.util.BooleanUtils;
import com.torletro.beautycircle.model.network.NetworkCredit;
import com.google.common.util.concurrent.FutureCallback;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.Credit;
import com.pf.common.annotation.FieldsAreNullableByDefault;
import com.pf.common.database.CacheStore;
import com.pf.common.utility.PromisedTask;
import app.futures.FutureCallbacks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public enum PointHelper {
    INSTANCE;

    /**
     * Assigned once in the constructor and never replaced, so every caller of getPointCache gets
     * the same object.
     */
    private final PointCache pointCache;

    PointHelper() {
        String pointCacheJson = CacheStore.getInstance().getString("CUSTOM_KEY_POINT_CACHE");
        // A stored cache is restored with its counts, so a restart on the same day keeps today's
        // tallies. Otherwise a fresh cache stamped with the start of today is created, with no
        // action types until the server sends them.
        if (pointCacheJson != null){
            pointCache = Model.parseFromJSON(PointCache.class, pointCacheJson);
        }else {
            pointCache = new PointCache();
            pointCache.cacheTimeStamps = PointCache.startOf(pointCache);
        }
    }

    @FieldsAreNullableByDefault
    public static class PointCache extends com.renvivel.model.Model{
        /**
         * Start-of-day time in milliseconds for the current tally period; isDayExpired measures 24
         * hours from it.
         */
        public Long cacheTimeStamps;
        /**
         * Null or empty until credit types arrive; findAction treats that as a cue to fetch them.
         */
        public ArrayList<PointAction> pointTypes;

        public static long startOf(PointCache pointCache) {
            return pointCache.getTodayStartMillis();
        }

        /**
         * Rolls the counts over first if the day has expired, so the toast shows today's count.
         */
        public boolean checkAvailable(String codeName) {
            resetIfNewDay();
            PointAction action = findAction(codeName);
            if (action == null){
                return true;
            }else{
                ToastHelper.show("Type:" + action.codeName +" currentCount: " + action.currentCount);
                // Always reported as available; the count is only shown
                return true;
            }
        }

        public static void checkExpiry(PointCache pointCache){
            pointCache.resetIfNewDay();
        }

        public static void resetOf(PointCache pointCache){
            pointCache.resetCounts();
        }

        /**
         * Unknown code names are ignored, and nothing is persisted here; the caller writes the
         * cache back.
         */
        public void incrementCount(String codeName) {
            resetIfNewDay();
            PointAction action = findAction(codeName);
            if (action == null){
                return;
            }else {
                action.currentCount++;
            }
        }

        /** Takes back one counted action of today (an unfollow undoes the follow it counted). */
        public void removeAction(String codeName) {
            resetIfNewDay();
            PointAction action = findAction(codeName);
            // The count never goes below zero, so an undo with no counted action today does
            // nothing.
            if (action != null && action.currentCount > 0) {
                action.currentCount--;
            }
        }

        public final void resetIfNewDay() {
            if (isDayExpired()) {
                resetCounts();
            }
        }

        /**
         * With no types the stamp is left unchanged, so isDayExpired stays true and the reset is
         * tried again on each later check.
         */
        public final void resetCounts() {
            if (pointTypes == null || pointTypes.isEmpty()) {
                return;
            }

            for (PointAction pointAction : pointTypes) {
                pointAction.currentCount = 0;
            }
            // Re-stamps to today's start: a reset at 15:00 stamps 00:00 today, so the next reset
            // happens at the first check from 00:00 tomorrow onward.
            cacheTimeStamps = getTodayStartMillis();
        }

        public PointAction findAction(String codeName){
            if (pointTypes == null || pointTypes.isEmpty()){
                // Empty types start a fetch that returns at once when no user is signed in; the
                // lookup below then uses the list as it stands, so it can return null before the
                // fetch has merged any types.
                PointHelper.INSTANCE.fetchCredits(AccountManager.getUserId() != null ? String.valueOf(AccountManager.getUserId()) : null);
            }
            if (pointTypes == null){
                return null;
            }
            for (PointAction pointAction : pointTypes){
                if (pointAction.codeName.equals(codeName)){
                    return pointAction;
                }
            }
            return null;
        }

        /**
         * Zeroes the hour, minute and second of the current time in the default time zone.
         */
        public final long getTodayStartMillis() {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            long dayStart = cal.getTimeInMillis();
            return dayStart;
        }

        public final boolean isDayExpired() {
            Long currentTs = System.currentTimeMillis();
            Long expireTs = BooleanUtils.toLong(cacheTimeStamps);
            Long expDiffs = currentTs - expireTs;
            // Measured as 24 hours of elapsed time from the stamp, so counts stamped at the start
            // of today reset at the first check from the same time tomorrow.
            return expDiffs >= TimeUnit.HOURS.toMillis(24);
        }
    }


    /**
     * One server credit type: dailyLimit and amount come from the server, while currentCount is
     * the local tally for today.
     */
    public static class PointAction extends Model{
        public String codeName;
        public Long dailyLimit;
        public Long amount;
        public int currentCount;
    }

    public void refreshPointCache(){
        PointTaskHelper.setEnabled(false);
        FutureCallbacks.addCallback(PointSystemHelper.hasPointSystem(), new FutureCallback<Boolean> () {
            @Override
            public void onFailure(Throwable throwable) {
            }

            @Override
            public void onSuccess(Boolean done) {
                // Only a TRUE result resets, so null, false or a failed check leave the counts
                // untouched; the reset is not persisted here.
                if (Boolean.TRUE.equals(done)) {
                    if (pointCache != null) {
                        PointCache.resetOf(pointCache);
                    }
                }
            }
        });
    }

    public void updatePointTypes(List<Credit.Type> types){
        if(types == null || types.isEmpty()){
            return;
        }
        // Replaces the whole list, so every count restarts at zero, and re-stamps the day; a null
        // or empty input keeps the old list.
        pointCache.pointTypes = new ArrayList<>();
        for (Credit.Type type : types){
            PointAction pointAction = new PointAction();
            pointAction.codeName = type.codeName;
            pointAction.dailyLimit = type.limit;
            pointAction.amount = type.amount;
            pointCache.pointTypes.add(pointAction);
        }
        pointCache.cacheTimeStamps = PointCache.startOf(pointCache);
    }

    public void markActionShown(PointActionSetting setting, Long productId, boolean isShow) {
        // Signed-out users are skipped here and checked again after the asynchronous check, since
        // the user can sign out while it runs.
        if (AccountManager.getUserId() == null){
            return;
        }
        FutureCallbacks.addCallback(PointSystemHelper.hasPointSystem(), new FutureCallback<Boolean>() {
            @Override
            public void onFailure(Throwable throwable) {
            }

            @Override
            public void onSuccess(Boolean done) {
                if (Boolean.TRUE.equals(done) && AccountManager.getUserId() != null) {
                    RefreshManager.pointRefresh.refresh(null);
                    // Only an action not yet shown is counted. A first-hint action shows its hint
                    // through its preference key and message, while others run the generic hint
                    // check; the count is then bumped and the whole cache saved.
                    if (!isShow && pointCache.checkAvailable(setting.getCodeName())){
                        if (setting.isNeedShowFirstHint()){
                            PointTaskHelper.showPointHint(setting.getPrefKey(), setting.getMessageId());
                        }else{
                            PointTaskHelper.checkPointHint();
                        }
                        pointCache.incrementCount(setting.getCodeName());
                        CacheStore.getInstance().put("CUSTOM_KEY_POINT_CACHE", Model.toJson(pointCache));
                    }
                }
            }
        });
    }

    public void syncPointTypes(List<Credit.Type> types) {
        if(types == null || types.isEmpty()){
            return;
        }

        // A cache missing its types or its stamp is rebuilt wholesale; otherwise the types are
        // merged so existing counts survive.
        if (pointCache.pointTypes == null || pointCache.cacheTimeStamps == null){
            updatePointTypes(types);
        }else{
            // Known types get their limit and amount updated in place, and new types are appended
            // with a zero count.
            for(Credit.Type type : types){
                PointAction pointAction = pointCache.findAction(type.codeName);
                if(pointAction != null){
                    pointAction.dailyLimit = type.limit;
                    pointAction.amount = type.amount;
                }else{
                    pointAction = new PointAction();
                    pointAction.codeName = type.codeName;
                    pointAction.dailyLimit = type.limit;
                    pointAction.amount = type.amount;

                    pointCache.pointTypes.add(pointAction);
                }
            }

            // Iterates over a copy so entries can be removed from the live list mid-loop; any
            // cached type missing from the server list is dropped, e.g. cache {A,B,C} with server
            // {A,C} leaves {A,C}.
            final ArrayList<PointAction> actionsReadOnly =  new ArrayList<PointAction>(pointCache.pointTypes);
            for(PointAction action: actionsReadOnly){
                boolean foundMatch = false;
                for(Credit.Type type : types){
                    if(type.codeName !=null
                            && type.codeName.equals(action.codeName)
                            ){
                        foundMatch = true;
                        break;
                    }
                }

                if(!foundMatch){
                    int pos = pointCache.pointTypes.indexOf(action);
                    pointCache.pointTypes.remove(pos);
                }
            }

            // Runs after the merge, so expired counts are zeroed on the updated list before it is
            // saved.
            PointCache.checkExpiry(pointCache);

        }

        // Reached from both branches, so a full rebuild is persisted as well as a merge.
        CacheStore.getInstance().put("CUSTOM_KEY_POINT_CACHE", Model.toJson(pointCache));
    }

    public void fetchCredits(final String accountId){
        // findAction passes null here when no user is signed in, which makes the whole call a
        // no-op.
        if (accountId == null){
            return;
        }
        FutureCallbacks.addCallback(PointSystemHelper.hasPointSystem(), new FutureCallback<Boolean> () {
            @Override
            public void onFailure(Throwable throwable) {
            }

            @Override
            public void onSuccess(Boolean done) {
                if (Boolean.TRUE.equals(done)) {
                    // Sends both the signed-in user id and the given account id; the response
                    // types then go to syncPointTypes, which merges and saves them.
                    NetworkCredit.queryCredit("Info", AccountManager.getUserId(), accountId)
                            .chainTo(new PromisedTask.ResultTask<Credit.CreditResponse>(){
                                @Override
                                public void onResult(Credit.CreditResponse response) {
                                    syncPointTypes(response.types);
                                }
                            });
                }
            }
        });
    }

    /**
     * Returns the shared instance itself, so changes callers make are stored only at the next
     * save.
     */
    public PointCache getPointCache() {
        return pointCache;
    }
}
