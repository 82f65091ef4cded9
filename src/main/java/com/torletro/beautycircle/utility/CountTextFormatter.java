/*
 * Turns timestamps and engagement counts into short display text. formatTimeAgo picks the largest
 * unit, from weeks down to minutes, that the elapsed time exceeds, and fills a localized pattern
 * with it. bindCountText joins a localized phrase for each positive count in a fixed order,
 * separated by three spaces, and hides the TextView when there is nothing to show.
 */
package com.torletro.beautycircle.utility;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import java.util.Date;
import java.util.Locale;

import app.resources.StringResourceIds;
import app.resources.StringResources;
import app.util.ResourceUtils;

public class CountTextFormatter {

    /**
     * Returns an empty string for a null date. Each branch uses a strict greater-than, so exactly
     * one day elapsed falls to the hour branch and prints 24. Ten days elapsed gives 10 / 7 = 1
     * week, truncated.
     */
    public static String formatTimeAgo(Date date) {
        if (date == null)
            return "";

        // A date in the future gives a negative duration, which reaches the minute branch.
        long duration = System.currentTimeMillis() - date.getTime();
        if (duration > DateUtils.WEEK_IN_MILLIS) {
            int week = (int) (duration / DateUtils.WEEK_IN_MILLIS);
            return String.format(Locale.US, ResourceUtils.getString(StringResources.bc_short_time_week), week);
        }
        else if (duration > DateUtils.DAY_IN_MILLIS) {
            int day = (int) (duration / DateUtils.DAY_IN_MILLIS);
            return String.format(Locale.US, ResourceUtils.getString(StringResources.bc_short_time_day), day);
        }
        else if (duration > DateUtils.HOUR_IN_MILLIS) {
            int hour = (int) (duration / DateUtils.HOUR_IN_MILLIS);
            return String.format(Locale.US, ResourceUtils.getString(StringResources.bc_short_time_hour), hour);
        }
        else {
            int minute = (int) (duration / DateUtils.MINUTE_IN_MILLIS);
            // Clamps to at least one minute, so 30 seconds ago or a negative duration still reads
            // as 1 rather than 0.
            minute = minute < 1 ? 1 : minute;
            return String.format(Locale.US, ResourceUtils.getString(StringResources.bc_short_time_min), minute);
        }
    }

    /**
     * Returns true only when some count was positive and the text was set and shown. A null
     * TextView returns false with no side effect, and null joinCount or voteCount is skipped. For
     * likeCount 3, commentCount 0 and videoCount 5, the text is the like phrase, three spaces,
     * then the video phrase.
     */
    public static boolean bindCountText(
            TextView textView,
            long likeCount,
            long commentCount,
            long circleCount,
            long tryItCount,
            Integer joinCount,
            Long voteCount,
            long videoCount) {
        if (textView == null)
            return false;

        String countText = "";
        if (likeCount > 0) {
            // Each count is passed twice to the resource lookup, once cast to int and once as its
            // original value.
            countText += ResourceUtils.getCountString(
                    StringResourceIds.bc_countpattern_like_count_capital, (int) likeCount, likeCount);
        }

        if (commentCount > 0) {
            if (!countText.isEmpty())
                countText += "   ";
            countText += ResourceUtils.getCountString(
                    StringResourceIds.bc_countpattern_comment_count_capital, (int) commentCount, commentCount);
        }

        if (circleCount > 0) {
            if (!countText.isEmpty())
                countText += "   ";
            countText += ResourceUtils.getCountString(
                    StringResourceIds.bc_countpattern_circle_count_capital, (int) circleCount, circleCount);
        }

        if (tryItCount > 0) {
            if (!countText.isEmpty())
                countText += "   ";
            countText += ResourceUtils.getCountString(
                    StringResourceIds.bc_countpattern_try_count_capital, (int) tryItCount, tryItCount);
        }

        if (joinCount != null && joinCount > 0) {
            if (!countText.isEmpty())
                countText += "   ";
            countText += ResourceUtils.getCountString(
                    StringResourceIds.bc_countpattern_join_count_capital, joinCount, joinCount);
        }

        if (voteCount != null && voteCount > 0) {
            if (!countText.isEmpty())
                countText += "   ";
            countText += ResourceUtils.getCountString(
                    StringResourceIds.bc_countpattern_vote_count_capital, voteCount.intValue(), voteCount);
        }

        if (videoCount > 0) {
            if (!countText.isEmpty()) {
                countText += "   ";
            }
            countText += ResourceUtils.getCountString(
                    StringResourceIds.bc_countpattern_video_view_count_capital, (int) videoCount, videoCount);
        }

        // No text is set in this branch, so hiding the view is what keeps earlier text from
        // staying visible.
        if (countText.isEmpty()) {
            textView.setVisibility(View.GONE);
            return false;
        }
        else {
            try {
                textView.setText(countText);
            }
            catch (NullPointerException ignored) {}

            textView.setVisibility(View.VISIBLE);
            return true;
        }
    }

}
