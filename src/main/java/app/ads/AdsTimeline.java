/*
 * Wraps a timeline that has one window and one period so that the period reports the given ad
 * playback state. Every other query goes to the wrapped child.
 */
package app.ads;

import com.google.android.exoplayer2.util.Assertions;

import androidx.annotation.VisibleForTesting;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;

import com.google.android.exoplayer2.source.ForwardingTimeline;

/**
 * A {@link Timeline} with one period with ads.
 */
@VisibleForTesting
public final class AdsTimeline extends ForwardingTimeline {
  public final AdPlaybackState adPlaybackState;

  public AdsTimeline(final Timeline child, final AdPlaybackState adPlaybackState) {
    super(child);
    // Only one period and one window are accepted, because getPeriod attaches the same ad state to
    // whatever period is asked for.
    Assertions.checkState(child.getPeriodCount() == 1);
    Assertions.checkState(child.getWindowCount() == 1);
    this.adPlaybackState = adPlaybackState;
  }

  @Override
  public Period getPeriod(final int periodIndex, final Period period, final boolean setIds) {
    timeline.getPeriod(periodIndex, period, setIds);
    // When the child's durationUs is C.TIME_UNSET, adPlaybackState.contentDurationUs is used
    // instead.
    final long durationUs = period.durationUs == C.TIME_UNSET ? adPlaybackState.contentDurationUs : period.durationUs;
    // Rebuilds the period with its own id, uid, window index, offset and placeholder flag,
    // swapping in only the resolved duration and the ad state.
    period.set(period.id, period.uid, period.windowIndex, durationUs, period.getPositionInWindowUs(), adPlaybackState,
        period.isPlaceholder);
    return period;
  }
}
