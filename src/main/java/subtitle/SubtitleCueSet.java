/*
 * Holds two parallel arrays, cues and their times, and answers the Landmark time queries by
 * searching cueTimesUs with the UrlUtils binary-search helpers. getCues returns at most one cue
 * for a given time: the one at the index the floor search yields.
 */
package subtitle;

import util.UrlUtils;

import com.pf.base.exoplayer2.text.Cue;

import java.util.Collections;
import java.util.List;

import text.Landmark;

public final class SubtitleCueSet implements Landmark {
    public final Cue[] cues;
    public final long[] cueTimesUs;

    public SubtitleCueSet(Cue[] cues, long[] cueTimesUs) {
        this.cues = cues;
        this.cueTimesUs = cueTimesUs;
    }

    @Override
    public int getNextCueIndex(long timeUs) {
        int index = UrlUtils.binarySearchCeil(cueTimesUs, timeUs,
                false,
                false);
        // Indexes at or past the end of cueTimesUs are reported as -1.
        return index < cueTimesUs.length ? index : -1;
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        int index = UrlUtils.binarySearchFloor(cueTimesUs, timeUs, true, false);
        if (index == -1 || cues[index] == null) {
            // No matching cue, or the cue stored at that index is null.
            return Collections.emptyList();
        } else {
            return Collections.singletonList(cues[index]);
        }
    }

    @Override
    public long getEventTime(int index) {
        // Both bounds are checked before cueTimesUs is read.
        util.CameraBasePanel.checkArgument(index >= 0);
        util.CameraBasePanel.checkArgument(index < cueTimesUs.length);
        return cueTimesUs[index];
    }

    @Override
    public int getEventTimeCount() {
        return cueTimesUs.length;
    }
}
