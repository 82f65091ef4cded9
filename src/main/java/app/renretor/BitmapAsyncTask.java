/*
 * AsyncTask base for a background step that yields a Bitmap; doInBackground throws
 * AbstractMethodError, so each subclass must override it.
 */
package app.renretor;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class BitmapAsyncTask extends AsyncTask<Void, Void, Bitmap> {
    protected Bitmap doInBackground(Void... params) {
        throw new AbstractMethodError();
    }
}
