/*
 * A global looping playback clock. tick adds wall-clock milliseconds to the elapsed time while the
 * clock is running and not suspended, wraps to 0 at the 6000 ms loop length, and publishes the
 * time in seconds on timeSubject. pause and resume publish the play state on stateSubject.
 * setStepMs switches to a frozen mode in which getElapsedSeconds returns offsetMs instead;
 * advanceOffset then moves that offset by stepMs per call.
 */
package com.torletro.youperfect.pfphotoedit

import io.reactivex.subjects.PublishSubject

object PlaybackClock {
    private var lastTickMs: Long = System.currentTimeMillis()
    private var pauseStartMs: Long = System.currentTimeMillis()
    private val stateSubject: PublishSubject<Boolean> = PublishSubject.create<Boolean>()
    private val timeSubject: PublishSubject<Double> = PublishSubject.create<Double>()

    private var loopLengthMs = 6000L //ms
    private var elapsedMs = 0L
    private var running = true
    private var suspended = false

    private var frozen = false
    private var offsetMs = 0L
    private var stepMs = 100L
    private var pendingOffset = 0L

    /* Advances the looping playback time and publishes it in seconds. */
    fun tick() {

        if (running && !suspended) {
            val nowMs = System.currentTimeMillis()
            // After a pause or suspend, only the time up to pauseStartMs is counted. For example,
            // lastTick 1000 and a pause at 1500 followed by a tick at 9000 adds only 500 ms.
            val offsetMs = if (pauseStartMs > 0) pauseStartMs - lastTickMs else nowMs - lastTickMs
            pauseStartMs = 0
            lastTickMs = nowMs
            elapsedMs += offsetMs

            // Wraps to 0 and drops any overshoot past the loop length.
            if (elapsedMs >= loopLengthMs) {
                elapsedMs = 0
            }

            timeSubject.onNext(elapsedMs / 1000.0)
        }
    }

    fun pause() {
        running = false
        pauseStartMs = System.currentTimeMillis()
        stateSubject.onNext(false)
    }

    fun resume() {
        running = true
        stateSubject.onNext(true)
    }

    fun setStepMs(t: Long) {
        stepMs = t
        // A saved positive offset is restored once, after which pendingOffset is set to -1.
        // Otherwise the offset starts at -t, so the first advanceOffset brings it to 0.
        if (pendingOffset > 0) {
            offsetMs = pendingOffset
            pendingOffset = -1
        } else {
            offsetMs = -t
        }
        frozen = true
    }

    fun suspend() {
        suspended = true
        pauseStartMs = System.currentTimeMillis()
    }

    fun unsuspend() {
        suspended = false
    }

    fun getStateSubject(): PublishSubject<Boolean> = stateSubject

    fun getTimeSubject(): PublishSubject<Double> = timeSubject

    fun getElapsedSeconds(): Double {
        return if (frozen) offsetMs / 1000.0 else elapsedMs / 1000.0
    }

    fun isOffsetActive(): Boolean {
        return frozen
    }

    fun isRunning(): Boolean {
        return running
    }

    fun advanceOffset() {
        offsetMs += stepMs
    }

    fun saveOffset() {
        pendingOffset = offsetMs
    }

    fun clearOffset() {
        frozen = false
    }
}
