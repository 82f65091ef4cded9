package app.ads;

import app.util.Assertions;

import androidx.annotation.VisibleForTesting;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;

import app.timeline.WrappingTimeline;

/**
 * A {@link Timeline} with one period with ads.
 */
@VisibleForTesting
public final class AdsTimeline extends WrappingTimeline {
  public final AdPlaybackState adPlaybackState;

  /**
   * The child must return 1 from both i() and p().
   */
  public AdsTimeline(final Timeline child, final AdPlaybackState adPlaybackState) {
    super(child);
    Assertions.checkState(child.i() == 1);
    Assertions.checkState(child.p() == 1);
    this.adPlaybackState = adPlaybackState;
  }

  @Override
  public Period getPeriod(final int periodIndex, final Period period, final boolean setIds) {
    child.getPeriod(periodIndex, period, setIds);
    // When the child's d holds the constant -9223372036854775807L, adPlaybackState.d is used
    // instead.
    final long durationUs = period.d == -9223372036854775807L ? adPlaybackState.d : period.d;
    // Fills the caller's Period in place and attaches adPlaybackState to it.
    period.set(period.a, period.b, period.c, durationUs, period.m(), adPlaybackState,
        period.f);
    return period;
  }
}
