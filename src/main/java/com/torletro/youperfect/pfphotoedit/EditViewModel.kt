/*
 * Exposes PlaybackClock's play/pause state and its playback time in seconds as LiveData for the
 * UI. Both start as false and 0.0. Each clock subject is observed on the main thread and forwarded
 * into its LiveData. The two subscriptions are held in one group that is disposed in onCleared,
 * which stops further updates.
 */
package com.torletro.youperfect.pfphotoedit

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pf.common.utility.Log
import io.reactivex.disposables.CompositeDisposable as DisposableGroup
import schedulers.SchedulerProvider

class EditViewModel : ViewModel() {

    private val visibilityLiveData = MutableLiveData<Boolean>()
    private val progressLiveData = MutableLiveData<Double>()

    private val disposables = DisposableGroup()

    init {
        Log.errorArgs("Init view model")

        // setValue is the main-thread setter, so the view model must be constructed on the main
        // thread.
        visibilityLiveData.setValue(false)
        progressLiveData.setValue(0.0)

        // listens to playback state
        PlaybackClock.getStateSubject()
                .observeOn(SchedulerProvider.mainThread())
                .subscribe(
                        { b: Boolean? -> setVisibility(b) },
                        { e: Throwable? -> onStateError(e) }
                )
                .let { disposables.add(it) }

        // listens to playback progress
        PlaybackClock.getTimeSubject()
                .observeOn(SchedulerProvider.mainThread())
                .subscribe(
                        { d: Double? -> setProgress(d) },
                        { e: Throwable? -> onProgressError(e) }
                )
                .let { disposables.add(it) }
    }

    private fun setVisibility(b: Boolean?) {
        visibilityLiveData.setValue(b)
    }

    /**
     * Errors from the state stream are ignored, so visibility keeps its last value.
     */
    private fun onStateError(e: Throwable?) {

    }

    private fun setProgress(d: Double?) {
        progressLiveData.setValue(d)
    }

    /**
     * Errors from the time stream are ignored, so progress keeps its last value.
     */
    private fun onProgressError(e: Throwable?) {

    }

    override fun onCleared() {
        disposables.dispose()
    }

    fun getProgressLiveData(): MutableLiveData<Double> {
        return progressLiveData
    }

    fun getVisibilityLiveData(): MutableLiveData<Boolean> {
        return visibilityLiveData
    }
}
