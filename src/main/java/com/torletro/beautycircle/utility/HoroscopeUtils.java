package com.torletro.beautycircle.utility;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.pf.common.utility.PromisedTask;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.network.NetworkPost;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.resources.StringResources;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * The twelve signs in the app's order (Aquarius first, Capricorn last, as the sign pages and the
 * horoscope boards list them), the sign of a date, the signed-in user's birthday, the time-of-day
 * greeting and the daily horoscope (one post per sign, from the "Daily" board).
 */
public final class HoroscopeUtils {

    public static final String[] signs = {"Aquarius", "Pisces", "Aries", "Taurus", "Gemini", "Cancer",
            "Leo", "Virgo", "Libra", "Scorpio", "Sagittarius", "Capricorn"};

    /** The sign names as the horoscope tags and boards spell them. */
    public static final String[] TYPES = {"AQUARIUS", "PISCES", "ARIES", "TAURUS", "GEMINI", "CANCER",
            "LEO", "VIRGO", "LIBRA", "SCORPIO", "SAGITTARIUS", "CAPRICORN"};

    public static final int[] signNameIds = {
            StringResources.bc_horoscope_title_aquarius,
            StringResources.bc_horoscope_title_pisces,
            StringResources.bc_horoscope_title_aries,
            StringResources.bc_horoscope_title_taurus,
            StringResources.bc_horoscope_title_gemini,
            StringResources.bc_horoscope_title_cancer,
            StringResources.bc_horoscope_title_leo,
            StringResources.bc_horoscope_title_virgo,
            StringResources.bc_horoscope_title_libra,
            StringResources.bc_horoscope_title_scorpio,
            StringResources.bc_horoscope_title_sagittarius,
            StringResources.bc_horoscope_title_capricorn,
    };

    public static final int[] signImageIds = {
            R.drawable.bc_horoscope_sign_aquarius,
            R.drawable.bc_horoscope_sign_pisces,
            R.drawable.bc_horoscope_sign_aries,
            R.drawable.bc_horoscope_sign_taurus,
            R.drawable.bc_horoscope_sign_gemini,
            R.drawable.bc_horoscope_sign_cancer,
            R.drawable.bc_horoscope_sign_leo,
            R.drawable.bc_horoscope_sign_virgo,
            R.drawable.bc_horoscope_sign_libra,
            R.drawable.bc_horoscope_sign_scorpio,
            R.drawable.bc_horoscope_sign_sagittarius,
            R.drawable.bc_horoscope_sign_capricorn,
    };

    /** Month (1-12) and day each sign starts on, in the order of signs. */
    private static final int[][] SIGN_STARTS = {{1, 20}, {2, 19}, {3, 21}, {4, 20}, {5, 21}, {6, 21},
            {7, 23}, {8, 23}, {9, 23}, {10, 23}, {11, 22}, {12, 22}};

    /** One day's horoscope: a post per sign (in the order of signs), and the user's sign. */
    public static class DailyHoroscope extends Model {
        public ArrayList<Post> posts;
        public Long timeStamp;
        public int signIndex;
        public boolean isBirthday;
    }

    private HoroscopeUtils() {
    }

    /** The signed-in user's birthday (local midnight), or null when none is known. */
    public static Long getStoredTime() {
        UserInfo info = AccountManager.getUserInfo();
        if (info == null || TextUtils.isEmpty(info.birthDay)) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(info.birthDay).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    /** The sign whose dates hold the given time (Capricorn from 22 December to 19 January). */
    public static String toSignDate(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int index = SIGN_STARTS.length - 1;
        for (int i = 0; i < SIGN_STARTS.length; i++) {
            if (month > SIGN_STARTS[i][0] || (month == SIGN_STARTS[i][0] && day >= SIGN_STARTS[i][1])) {
                index = i;
            }
        }
        return signs[index];
    }

    /** Index of a sign name in any case, or -1 for an unknown name. */
    public static int toSignIndex(String sign) {
        if (sign != null) {
            for (int i = 0; i < signs.length; i++) {
                if (signs[i].equalsIgnoreCase(sign)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The sign at an index, or null outside 0..11. */
    public static String toSignName(int index) {
        return index >= 0 && index < signs.length ? signs[index] : null;
    }

    public static boolean isBirthday(long now) {
        Long birthday = getStoredTime();
        if (birthday == null) {
            return false;
        }
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(birthday);
        Calendar n = Calendar.getInstance();
        n.setTimeInMillis(now);
        return b.get(Calendar.MONTH) == n.get(Calendar.MONTH) && b.get(Calendar.DAY_OF_MONTH) == n.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Today's horoscope from the "Daily" board. With refresh the server answers afresh, else a cached
     * answer may do. The launcher also marks the user's birthday.
     */
    public static PromisedTask<?, ?, DailyHoroscope> fetchHoroscope(final boolean launcherMode, boolean refresh) {
        final long now = System.currentTimeMillis();
        return NetworkPost.listBoardPosts(null, signs.length, "Daily", now, AccountManager.getUserId(), !refresh)
                .setNext(new PromisedTask<NetworkPost.BoardPostsResponse, Void, DailyHoroscope>() {
                    @Override
                    public DailyHoroscope doWork(NetworkPost.BoardPostsResponse response) {
                        DailyHoroscope horoscope = new DailyHoroscope();
                        horoscope.timeStamp = now;
                        if (response != null && response.results != null && !response.results.isEmpty()) {
                            horoscope.posts = response.results.get(0);
                        }
                        Long birthday = getStoredTime();
                        horoscope.signIndex = toSignIndex(toSignDate(birthday != null ? birthday : now));
                        horoscope.isBirthday = launcherMode && isBirthday(now);
                        return horoscope;
                    }
                });
    }

    /** Greeting for the hour: morning 5-12, afternoon 12-18, evening 18-22, else night; by name when signed in. */
    public static void applyGreeting(Context context, ImageView icon, TextView greeting) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        UserInfo info = AccountManager.getUserInfo();
        String name = info != null ? info.displayName : null;
        boolean guest = TextUtils.isEmpty(name);
        int text;
        if (hour >= 5 && hour < 12) {
            text = guest ? StringResources.bc_daily_horoscope_good_morning_guest : StringResources.bc_daily_horoscope_good_morning;
        } else if (hour >= 12 && hour < 18) {
            text = guest ? StringResources.bc_daily_horoscope_good_afternoon_guest : StringResources.bc_daily_horoscope_good_afternoon;
        } else if (hour >= 18 && hour < 22) {
            text = guest ? StringResources.bc_daily_horoscope_good_evening_guest : StringResources.bc_daily_horoscope_good_evening;
        } else {
            text = guest ? StringResources.bc_daily_horoscope_good_night_guest : StringResources.bc_daily_horoscope_good_night;
        }
        greeting.setText(guest ? context.getString(text) : context.getString(text, name));
        icon.setImageResource(hour >= 5 && hour < 18 ? R.drawable.bc_horoscope_greeting_day : R.drawable.bc_horoscope_greeting_night);
    }

    public static void bindGreeting(Activity activity, ImageView icon, TextView greeting) {
        applyGreeting(activity, icon, greeting);
    }
}
