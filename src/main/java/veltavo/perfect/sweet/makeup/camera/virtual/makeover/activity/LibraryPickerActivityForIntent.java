/*
 * Variant of the library picker that sends the chosen photo to EditViewActivityForIntent, marks
 * the edit intent so it does not finish all activities, and uses its own edit state name. On
 * creation it shows the GDPR prompt with a callback whose action does nothing.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.content.Intent;
import android.os.Bundle;

import app.ui.GdprManager;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;

import com.torletro.youcammakeup.kernelctrl.status.StatusManager;

public final class LibraryPickerActivityForIntent extends LibraryPickerActivity {
    @Override
    public void clearStatus() {
        // Global state is reset first, then the task and status listeners are detached.
        Globals.resetState();
        Globals.getInstance().setTaskListener(null);
        StatusManager.getInstance().setListener(null);
    }

    @Override
    public void prepareEditIntent(Intent intent) {
        intent.putExtra("EXTRA_FINISH_ALL_ACTIVITIES", false);
    }

    @Override
    public Class<?> getEditActivityClass() {
        return EditViewActivityForIntent.class;
    }

    @Override
    public LibraryPickerActivity.State getEditState() {
        return new LibraryPickerActivity.State("editViewForIntent");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        GdprManager.show(this, com.torletro.beautycircle.utility.GdprCallbacks.create(this, () -> {}));
    }

    @Override
    public void clearTaskListener() {
        Globals.getInstance().setTaskListener(null);
    }
}
