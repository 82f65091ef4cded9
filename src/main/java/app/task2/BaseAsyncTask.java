/*
 * Gives every async task subclass its own decode options helper.
 */
package app.task2;

import android.os.AsyncTask;

import app.imagecodec.CancellableDecodeOptions;

public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    public CancellableDecodeOptions helper = new CancellableDecodeOptions();
}
