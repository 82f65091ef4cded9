/*
 * Builds date-bounded queries that list live sessions by status and passes them to NetworkLive. It
 * also reads a live's status and start time, checks a quiz's expiry and formats a view count. Each
 * query and each parse uses a fresh UTC formatter from createUtcFormat. The day boundaries are
 * computed in the device's default time zone and only then formatted in UTC. A process-wide logger
 * is installed with setLogger and read through getLogger.
 */
package app.recycler2;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.util.HangupListeners;
import app.util.RandomSource;

import ycl.daltarex.model.Live;
import ycl.daltarex.model.network.NetworkLive;

public class LiveUtils {
    /**
     * Every formatter from createUtcFormat uses this zone, so request bounds and parsed start or
     * expiry times are all UTC.
     */
    public static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    public static final SecureRandom secureRandom = RandomSource.get();
    /**
     * Stays null until setLogger is called; read it through getLogger, which substitutes the no-op
     * logger.
     */
    public static LiveLogger logger;

    public static long lastRequestTime = 0;
    public static Object lock = new Object();

    /**
     * Lists lives that are pending, paused or started, from local midnight to 23:59:59 today, with
     * both bounds sent as UTC text; offset and lastId pass straight through for paging.
     */
    public static PromisedTask<?, ?, Live.ListLiveResponse> fetchOngoingLives(List<String> ownedPremiumLiveIds, long lastId, long offset, final long startTime) {
        DateFormat s = LiveUtils.createUtcFormat();
        List<NetworkLive.Status> status = Arrays.asList(NetworkLive.Status.Pending,
					NetworkLive.Status.Paused,
					NetworkLive.Status.Started);
		return NetworkLive.listLives(ownedPremiumLiveIds,
				s.format(getStartOfToday()),
				s.format(getEndOfToday()),
				offset,
				lastId,
				true,
				status,
				startTime);
    }

    /**
     * Uses the same statuses as fetchOngoingLives, but the window runs to the end of tomorrow, and
     * the paging arguments are fixed at offset 0 with 5 in the lastId position.
     */
    public static PromisedTask<?, ?, Live.ListLiveResponse> fetchTodayLives(List<String> ownedPremiumLiveIds, final boolean isLoggedIn,
            final long startTime) {
        DateFormat s = LiveUtils.createUtcFormat();
        final List<NetworkLive.Status> dateStatus = Arrays.asList(NetworkLive.Status.Pending,
                NetworkLive.Status.Paused, NetworkLive.Status.Started);

        return NetworkLive.listLives(ownedPremiumLiveIds,
                s.format(getStartOfToday()),
                s.format(getEndOfTomorrow()),
                0,
                5,
                isLoggedIn,
                dateStatus,
                startTime);
    }

    /**
     * Lists ended lives with an empty start bound and the current moment as the end bound.
     */
    public static PromisedTask<?, ?, Live.ListLiveResponse> fetchEndedLives(List<String> ownedPremiumLiveIds, long lastId, long offset, final long startTime) {
        DateFormat s = LiveUtils.createUtcFormat();
        List<NetworkLive.Status> status = Arrays.asList(NetworkLive.Status.Ended);
        return NetworkLive.listLives(ownedPremiumLiveIds, "", s.format(
                new Date()), offset, lastId, false, status, startTime);
    }

    /**
     * Adapts the callback task into a ListenableFuture. A result completes the future, and a
     * TaskError fails it with a RuntimeException that wraps the error. The owned premium ids
     * travel separately from liveIds.
     */
    public static ListenableFuture<Live.ListLiveResponse> fetchStartedAndPausedLives(
            @Nullable List<String> liveIds, final long startTime, @Nullable final List<String> ownedPremiumLiveIds) {
        final NetworkLive.Status[] statuses = {NetworkLive.Status.Started, NetworkLive.Status.Paused};
        final SettableFuture<Live.ListLiveResponse> future = SettableFuture.create();
        DateFormat dateFormat = LiveUtils.createUtcFormat();
        NetworkLive.listLivesWithOwned(liveIds, "", dateFormat.format(new Date()), 0, 5, false,
                Arrays.asList(statuses), startTime, ownedPremiumLiveIds).
                chainTo(new PromisedTask.ResultTask<Live.ListLiveResponse>() {
            @Override public void onError(PromisedTask.TaskError e) {
                super.onError(e);
                future.setException(new RuntimeException(e));
            }

            @Override public void onResult(Live.ListLiveResponse result) {
                future.set(result);
            }
        });
        return future;
    }

    /**
     * Lists pending lives from the start of tomorrow, with an empty end bound.
     */
    public static PromisedTask<?, ?, Live.ListLiveResponse> fetchUpcomingLives(List<String> ownedPremiumLiveIds,
            long lastId, long offset, final long startTime) {
        DateFormat s = LiveUtils.createUtcFormat();
        return NetworkLive.listLives(ownedPremiumLiveIds, s.format(
                LiveUtils.getStartOfTomorrow()), "", offset, lastId, true, Arrays.asList(
                NetworkLive.Status.Pending), startTime);
    }

    public static PromisedTask<?, ?, Live.ListBrandLiveResponse> fetchBrandLives(final @Nullable String brandId,
            long startTime, @Nullable List<Long> removeLiveIds, @Nullable Integer limit,
            @Nullable Integer offset,
            @Nullable Boolean isAscending) {
        return NetworkLive.listBrandLives(brandId, startTime, removeLiveIds, limit, offset, isAscending);
    }

    public static PromisedTask<?, ?, Live.ListVideoWallResponse> fetchVideoWalls(final long platformType,
            long startTime, @NonNull String metaData, long lastVideoWallId) {
        return NetworkLive.listVideoWalls(platformType, startTime, metaData, lastVideoWallId);
    }

    /**
     * Only the hour, minute and second are set, so the milliseconds of the moment of the call are
     * kept; the other three boundary methods work the same way.
     */
    public static Date getEndOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        return c.getTime();
    }

    public static Date getEndOfTomorrow() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        // The day is added after the clock fields are fixed, and Calendar rolls the month and year
        // over at their ends.
        c.add(Calendar.DATE, 1);
        return c.getTime();
    }

    /**
     * With the device in UTC+8, local midnight formats through createUtcFormat as 16:00:00Z of the
     * previous day, so query windows follow the local day.
     */
    public static Date getStartOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTime();
    }

    public static Date getStartOfTomorrow() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.add(Calendar.DATE, 1);
        return c.getTime();
    }

    @NonNull
    public static SimpleDateFormat createUtcFormat() {
        // Returns a new instance on each call because SimpleDateFormat holds mutable state; the Z
        // is a literal, so parsing only accepts text that is already in UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(UTC);
        return format;
    }

    /**
     * Returns epoch milliseconds, or logs and returns 0 when the text does not match the pattern.
     */
    public static long parseTime(String dateTime) {
        try {
            SimpleDateFormat format = LiveUtils.createUtcFormat();
            return format.parse(dateTime).getTime();
        } catch (ParseException e) {
            Log.errorThrowable("LiveUtils", "", e);
            return 0;
        }
    }

	/**
	 * True only when the start time is strictly before now; text that cannot be parsed counts as
	 * not started.
	 */
	public static boolean hasStarted(Live.GetLiveInfoResponse liveInfo) {
		try {
			SimpleDateFormat s = createUtcFormat();
			Date startTime = s.parse(liveInfo.startTime);
			return startTime.before(new Date());
		} catch (ParseException e) {
			Log.errorThrowable("LiveUtils", "", e);
			return false;
		}
	}

    /**
     * True when the start time is empty or cannot be parsed, or when it falls after the start of
     * tomorrow while the status is pending; a pending live that starts later today gives false.
     */
    public static boolean isPendingLater(Live.GetLiveInfoResponse liveInfo) {
        if (TextUtils.isEmpty(liveInfo.startTime)) {
            return true;
        }
        try {
            SimpleDateFormat s = createUtcFormat();
            return s.parse(liveInfo.startTime).after(getStartOfTomorrow()) &&
                    NetworkLive.Status.fromValue(liveInfo.status) == NetworkLive.Status.Pending;
        } catch (ParseException e) {
            Log.errorThrowable("LiveUtils", "", e);
            return true;
        }
    }

    public static boolean isLiveOrPaused(Live.GetLiveInfoResponse liveInfo) {
        return NetworkLive.Status.fromValue(liveInfo.status) == NetworkLive.Status.Started ||
                NetworkLive.Status.fromValue(liveInfo.status) == NetworkLive.Status.Paused;
    }

    public static boolean isPaused(Live.GetLiveInfoResponse liveInfo) {
        return NetworkLive.Status.fromValue(liveInfo.status) == NetworkLive.Status.Paused;
    }

    public static boolean isStarted(Live.GetLiveInfoResponse liveInfo) {
        return NetworkLive.Status.fromValue(liveInfo.status) == NetworkLive.Status.Started;
    }

    /**
     * Expiry text that cannot be parsed is treated as expired.
     */
    public static boolean isQuizExpired(Live.Quiz quiz) {
        try {
            DateFormat s = LiveUtils.createUtcFormat();
            Date expireTime = s.parse(quiz.quizExpireTime);
            return now().after(expireTime);
        } catch (ParseException e) {
            Log.errorThrowable("LiveUtils", "", e);
            return true;
        }
    }

	/**
	 * Values under 1000 print as they are. Below a million the count is shown in thousands, with
	 * one decimal only when the remainder is at least 100: 1050 gives 1K and 1234 gives 1.2K.
	 * Millions follow the same rule with a remainder of 100000: 3050000 gives 3M and 2500000 gives
	 * 2.5M.
	 */
	public static String formatCount(@NonNull Long count) {
		if (count < 1000) {
			return Long.toString(count);
		}
		if (count < 1000000) {
			if (count % 1000 < 100) {
				return String.format("%dK", count / 1000);
			}
			return String.format("%.1fK", count / 1000.0);
		}

		if (count % 1000000 < 100000) {
			return String.format("%dM", count / 1000000);
		}
		return String.format("%.1fM", count / 1000000.0);
	}

	public static Date now() {
		return Calendar.getInstance().getTime();
	}

	/**
	 * A null activity is not valid; otherwise HangupListeners decides whether it is still alive.
	 */
	public static boolean isActivityValid(Activity activity) {
		if (activity != null) {
			return HangupListeners.activityAlive(activity).isAlive();
		}
		return false;
    }

    public static void setLogger(@Nullable final LiveLogger logger) {
        LiveUtils.logger = logger;
    }
    @NonNull
    public static LiveLogger getLogger() {
        // Falls back to NO_OP so callers can log without checking for null.
        return logger != null ? logger : LiveLogger.NO_OP;
    }

    public interface LiveLogger {
        LiveLogger NO_OP = new LiveLogger() {
            @Override public void log(@NonNull String tag, @NonNull String message) {
                // no-op
            }
        };


        void log(@NonNull String tag, @NonNull String message);
    }


}
