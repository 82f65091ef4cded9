/*
 * Turns a stream of per-frame lighting scores (back light, over-exposure, under-exposure, uneven)
 * into warning text, a resolved signal, and an analytics event that times each bad-lighting spell.
 * onLightingReport is the entry point. It checks each score against a base threshold, lowered by
 * 0.1 for any category already BAD, so that states switch with hysteresis. Two state sets are
 * kept: currentStates follows every valid report, while pendingStates and lastReport move only
 * when a warning is issued or cleared, which lets the code see the bad-to-good edge. LightingTimer
 * records the start and end of a spell, and reportDuration sends the spell's length and clears the
 * timer.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import analytics2.BadLightingEvent;

import app.content.ToastUtils;

import app.util.ResourceUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.youcammakeup.jniproxy.VN_BadLightingReport;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.List;

public final class BadLighting {

    public static final class LightingWording {

        /**
         * Loaded once, on first use of this class. buildWording shows this general warning for
         * under-exposure rather than a dedicated text.
         */
        public static final String warningText = ResourceUtils.getString(R.string.skin_care_light_warning);
        public static final String backLightText = ResourceUtils.getString(R.string.face_lighting_back_light);
        public static final String tooLightText = ResourceUtils.getString(R.string.face_lighting_too_light);
        public static final String unevenText = ResourceUtils.getString(R.string.face_lighting_uneven);
    }

    /**
     * Both callbacks run synchronously inside onLightingReport on the caller's thread.
     * onWordingReady fires on every bad report, not only the first one.
     */
    public interface LightingListener {

        void onWordingReady(@NonNull String badLightingWording);

        void onLightingResolved();
    }

    public final String tag = "BadLighting";

    /**
     * Times one bad-lighting spell at a time and is cleared by reportDuration.
     */
    public final LightingTimer timer;

    /**
     * A score counts as bad only when it is strictly greater than this value, or greater than this
     * value minus 0.1 when the category is already BAD.
     */
    public final float threshold;

    public enum State {
        BAD,
        GOOD
    }

    /**
     * Holds the hysteresis memory for each category, and every field starts GOOD. The static
     * setters return the state they store.
     */
    public static final class BadLightingStates {
        public State backLightState = State.GOOD;
        public State overExposureState = State.GOOD;
        public State underExposureState = State.GOOD;
        public State unevenState = State.GOOD;

        public static State getBackLightState(BadLightingStates states) {
            return states.backLightState;
        }

        public static State setBackLightState(
                BadLightingStates states, State state) {
            states.backLightState = state;
            return state;
        }

        public static State getOverExposureState(BadLightingStates states) {
            return states.overExposureState;
        }

        public static State setOverExposureState(
                BadLightingStates states, State state) {
            states.overExposureState = state;
            return state;
        }

        public static State getUnderExposureState(BadLightingStates states) {
            return states.underExposureState;
        }

        public static State setUnderExposureState(
                BadLightingStates states, State state) {
            states.underExposureState = state;
            return state;
        }

        public static State getUnevenState(BadLightingStates states) {
            return states.unevenState;
        }

        public static State setUnevenState(BadLightingStates states, State state) {
            states.unevenState = state;
            return state;
        }
    }

    /**
     * Updated at the end of every valid, non-forced report. During buildWording it therefore still
     * holds the result of the previous report.
     */
    public BadLightingStates currentStates;
    /**
     * Moves only together with lastReport, when a warning is applied or cleared. Checked against
     * lastReport, it tells whether the last announced condition was bad.
     */
    public BadLightingStates pendingStates;
    /**
     * The report that last produced a warning or a resolution, which is not necessarily the latest
     * incoming report.
     */
    public VN_BadLightingReport lastReport;

    @WorkerThread
    public BadLighting(float threshold) {
        this.threshold = threshold;
        this.timer = new BadLighting.LightingTimer();
        this.lastReport = new VN_BadLightingReport();
        this.currentStates = new BadLightingStates();
        this.pendingStates = new BadLightingStates();
        // Reading the default wording touches LightingWording, so its resource strings are loaded
        // during construction rather than on the first report.
        getDefaultWording();
    }

    public void onLightingReport(@NonNull VN_BadLightingReport report, LightingListener listener) {
        Log.debug(
                tag,
                "onLightingReport, isValid: "
                        + report.isValid()
                        + ", backLight: "
                        + report.getBackLight()
                        + ", overExposure: "
                        + report.getOverExposure()
                        + ", underExposure: "
                        + report.getUnderExposure()
                        + ", uneven: "
                        + report.getUneven());

        if (TestConfigHelper.getInstance().isFaceLightingDebugToast()) {
            ToastUtils.show(
                    "underExposure: "
                            + report.getUnderExposure()
                            + "\n"
                            + "backLight: "
                            + report.getBackLight()
                            + "\n"
                            + "overExposure: "
                            + report.getOverExposure()
                            + "\n"
                            + "uneven: "
                            + report.getUneven());
        }

        // Any forced test flag bypasses validity and hysteresis. The wording is rebuilt on every
        // report, and currentStates is not updated.
        if (isLightingTestEnabled()) {
            applyReport(report, listener);
            return;
        }

        // An invalid report changes nothing: no state, no timer and no callback.
        if (!report.isValid()) {
            return;
        }

        // Badness is judged with currentStates, which carry the previous report's hysteresis.
        // Every bad report issues the wording again.
        if (isLightingBad(report, threshold, currentStates)) {
            applyReport(report, listener);
        } else if (isLightingBad(lastReport, threshold, pendingStates)) {
            timer.markEndIfRecovered(lastReport, report, threshold, currentStates, pendingStates);
            reportDuration();
            lastReport = report;
            updateStates(report, threshold, pendingStates);
            if (listener != null) {
                listener.onLightingResolved();
            }
        }
        // Runs for every valid report after the decisions above, so those decisions used the
        // previous report's states.
        updateStates(report, threshold, currentStates);
    }

    /**
     * Starts the timer on a good-to-bad edge, checked before lastReport is replaced. It then
     * builds the wording from currentStates and records this report as the announced one. The
     * listener may be null.
     */
    public void applyReport(
            @NonNull VN_BadLightingReport report, @Nullable LightingListener listener) {
        timer.markStartIfBad(lastReport, report, threshold, currentStates, pendingStates);

        String wording = buildWording(report);
        lastReport = report;
        updateStates(report, threshold, pendingStates);
        if (listener != null) {
            listener.onWordingReady(wording);
        }
    }

    /**
     * Checks the categories in a fixed order (under-exposure, back light, over-exposure, uneven),
     * and each test flag can force its category on. Example: with under-exposure and uneven bad,
     * the result is warningText + " | " + unevenText. With all four bad, only the warning and
     * back-light texts appear. Returns "" when no category applies.
     */
    public String buildWording(@NonNull VN_BadLightingReport report) {
        final List<String> allWording = new ArrayList<>();
        if (isUnderExposed(report, threshold, currentStates)
                || TestConfigHelper.getInstance().isForceBadLightingTooDark()) {
            allWording.add(LightingWording.warningText);
        }

        if (isBackLight(report, threshold, currentStates)
                || TestConfigHelper.getInstance().isForceBadLightingBackLight()) {
            allWording.add(LightingWording.backLightText);
        }

        if (isOverExposed(report, threshold, currentStates)
                || TestConfigHelper.getInstance().isForceBadLightingTooLight()) {
            allWording.add(LightingWording.tooLightText);
        }

        if (isUneven(report, threshold, currentStates)
                || TestConfigHelper.getInstance().isForceBadLightingUnevenLight()) {
            allWording.add(LightingWording.unevenText);
        }

        if (allWording.isEmpty()) {
            Log.debug(tag, "setupBadLightingWording, wording is empty");
            return "";
        }
        final StringBuilder stringBuilder = new StringBuilder();
        // Caps the message at two entries. The loop reads allWording, whose first two items are
        // the same as this sublist's.
        final List<String> selectedWording = allWording.subList(0, Math.min(allWording.size(), 2));
        for (int i = 0; i < selectedWording.size(); i++) {
            if (i > 0) {
                stringBuilder.append(" | ");
            }
            stringBuilder.append(allWording.get(i));
        }
        return stringBuilder.toString();
    }

    /**
     * True when any of the four force flags is set, in which case onLightingReport applies every
     * report.
     */
    public boolean isLightingTestEnabled() {
        return TestConfigHelper.getInstance().isForceBadLightingTooDark()
                || TestConfigHelper.getInstance().isForceBadLightingTooLight()
                || TestConfigHelper.getInstance().isForceBadLightingBackLight()
                || TestConfigHelper.getInstance().isForceBadLightingUnevenLight();
    }

    /**
     * An invalid report is never bad; otherwise one category above its adjusted threshold is
     * enough. The states argument selects which hysteresis memory is used.
     */
    public boolean isLightingBad(
            VN_BadLightingReport report, float threshold, BadLightingStates states) {
        return report.isValid()
                && (isBackLight(report, threshold, states)
                        || isOverExposed(report, threshold, states)
                        || isUnderExposed(report, threshold, states)
                        || isUneven(report, threshold, states));
    }

    /**
     * Clears the stored report and states, and reports any pending bad-lighting duration.
     */
    public void reset() {
        lastReport = new VN_BadLightingReport();
        pendingStates = new BadLightingStates();
        currentStates = new BadLightingStates();
        // Closing the timer first lets reportDuration send a spell that is still open. If no spell
        // started, startTime is 0, getDuration returns 0 and nothing is sent.
        timer.markEnd();
        reportDuration();
    }

    /**
     * Sends an event only when the duration is positive, and clears the timer in every case so the
     * next spell can start.
     */
    public void reportDuration() {
        final long duration = timer.getDuration();
        if (duration > 0) {
            new BadLightingEvent.BadLightingEventBuilder(duration).build().send();
        }
        timer.reset();
    }

    /**
     * Non-static so it can call the enclosing isLightingBad. A startTime of 0 means no spell has
     * started.
     */
    public final class LightingTimer {
        public long startTime;
        public long endTime;

        public void reset() {
            startTime = 0;
            endTime = 0;
        }

        /**
         * Example: start 1000 and end 4500 give 3500 ms. A start of 0, or an end not later than
         * the start, gives 0.
         */
        public long getDuration() {
            if (startTime > 0 && endTime > startTime) {
                return endTime - startTime;
            }
            return 0;
        }

        public void markEnd() {
            endTime = System.currentTimeMillis();
        }

        /**
         * Sets the end only on the bad-to-good edge: the last announced report is bad under
         * pendingStates and the new one is good under currentStates.
         */
        public void markEndIfRecovered(
                VN_BadLightingReport lastReport,
                VN_BadLightingReport currentReport,
                float threshold,
                BadLightingStates currentStates,
                BadLightingStates pendingStates) {
            if (BadLighting.this.isLightingBad(lastReport, threshold, pendingStates)
                    && !BadLighting.this.isLightingBad(currentReport, threshold, currentStates)) {
                endTime = System.currentTimeMillis();
            }
        }

        public void markStartIfBad(
                VN_BadLightingReport lastReport,
                VN_BadLightingReport currentReport,
                float threshold,
                BadLightingStates currentStates,
                BadLightingStates pendingStates) {
            // Keeps the first start of a spell. Repeated bad reports do not move it until
            // reportDuration clears the timer.
            if (startTime != 0) return;
            // Starts the spell only on the good-to-bad edge.
            if (!BadLighting.this.isLightingBad(lastReport, threshold, pendingStates)
                    && BadLighting.this.isLightingBad(currentReport, threshold, currentStates)) {
                startTime = System.currentTimeMillis();
            }
        }
    }

    // A state that is already bad uses a lower threshold, so it only turns good after a clear improvement.
    public float adjustThreshold(State state, float baseThreshold) {
        // Example with threshold 0.5: a GOOD category needs a score above 0.5 to turn bad, while a
        // BAD one stays bad for any score above 0.4. A score of 0.45 therefore keeps whichever
        // state the category already had.
        return (state == State.BAD) ? baseThreshold - 0.1f : baseThreshold;
    }

    public boolean isBackLight(
            VN_BadLightingReport report, float threshold, BadLightingStates states) {
        return report.getBackLight()
                > adjustThreshold(
                        BadLightingStates.getBackLightState(states), threshold);
    }

    public boolean isUnderExposed(
            VN_BadLightingReport report, float threshold, BadLightingStates states) {
        return report.getUnderExposure()
                > adjustThreshold(
                        BadLightingStates.getUnderExposureState(states),
                        threshold);
    }

    public boolean isOverExposed(
            VN_BadLightingReport report, float threshold, BadLightingStates states) {
        return report.getOverExposure()
                > adjustThreshold(
                        BadLightingStates.getOverExposureState(states),
                        threshold);
    }

    public boolean isUneven(
            VN_BadLightingReport report, float threshold, BadLightingStates states) {
        return report.getUneven()
                > adjustThreshold(BadLightingStates.getUnevenState(states), threshold);
    }

    /**
     * Sets only the back-light state.
     */
    public void updateOverallState(
            VN_BadLightingReport report, float threshold, BadLightingStates states) {
        BadLightingStates.setBackLightState(
                states,
                (isBackLight(report, threshold, states)) ? State.BAD : State.GOOD);
    }

    /**
     * Each updater reads the state it is about to overwrite, so the new value already includes
     * hysteresis. The four updaters touch separate fields, so their order does not affect the
     * result.
     */
    public void updateStates(
            VN_BadLightingReport report, float threshold, BadLightingStates states) {
        updateOverallState(report, threshold, states);
        updateOverExposure(report, threshold, states);
        updateUnderExposure(report, threshold, states);
        updateUneven(report, threshold, states);
    }

    public void updateOverExposure(
            VN_BadLightingReport report, float threshold, BadLightingStates states) {
        BadLightingStates.setOverExposureState(
                states,
                (isOverExposed(report, threshold, states)) ? State.BAD : State.GOOD);
    }

    public void updateUnderExposure(
            VN_BadLightingReport report, float threshold, BadLightingStates states) {
        BadLightingStates.setUnderExposureState(
                states,
                (isUnderExposed(report, threshold, states)) ? State.BAD : State.GOOD);
    }

    public void updateUneven(
            VN_BadLightingReport report, float threshold, BadLightingStates states) {
        BadLightingStates.setUnevenState(
                states,
                (isUneven(report, threshold, states)) ? State.BAD : State.GOOD);
    }

    /**
     * Always returns the general warning text.
     */
    public String getDefaultWording() {
        return LightingWording.warningText;
    }
}
