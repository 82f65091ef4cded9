package com.pf.base.exoplayer2.ui;

import androidx.annotation.Nullable;

/**
 * A time bar that shows a current position, buffered position, duration and ad markers.
 */
public interface TimeBar {

  /** A listener for updates to the time bar. */
  interface OnScrubListener {

    /**
     * Called when the user starts moving the scrubber.
     *
     * @param timeBar The time bar.
     * @param position The position of the scrubber.
     */
    public abstract void onScrubStart(TimeBar timeBar, long position, boolean scanning);

    /**
     * Called when the user moves the scrubber.
     *
     * @param timeBar The time bar.
     * @param position The position of the scrubber.
     */
    public abstract void onScrubMove(TimeBar timeBar, long position);

    /**
     * Called when the user stops moving the scrubber.
     *
     * @param timeBar The time bar.
     * @param position The position of the scrubber.
     */
    public abstract void onScrubStop(TimeBar timeBar, long position);
  }

  /**
   * Adds a listener for scrubbing events.
   *
   * @param listener The listener to add.
   */
  public abstract void addListener(OnScrubListener listener);

  /**
   * Duration, position and buffered position are all given as plain longs. Nothing here checks
   * that they agree with each other.
   */
  public abstract void setDuration(long duration);
  public abstract void setPosition(long position);
  public abstract void setBufferedPosition(long bufferedPosition);
  public abstract void setEnabled(boolean enabled);
  /**
   * Either array may be null. adGroupCount says how many leading entries are used, so the arrays
   * may be longer than the count.
   */
  public abstract void setAdGroupTimesMs(@Nullable long[] adGroupTimesMs, @Nullable boolean[] playedAdGroups, int adGroupCount);
}
