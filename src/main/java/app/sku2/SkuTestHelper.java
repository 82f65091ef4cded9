/*
 * Test dialog that toggles a SKU info flag and copies SKU data between app storage and a backup
 * folder under the config root. Backup and restore each open a session on the hosting activity and
 * run their file work on AsyncTask's thread pool. Each one closes the session from the task's
 * success or failure callback, so the session lasts until the copy ends. The preference store and
 * the backup path are shared statics.
 */
package app.sku2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import ad.dialog.BaseDialog;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.DatabaseOpenHelper;

import com.torletro.youcammakeup.kernelctrl.BaseConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.google.common.util.concurrent.ListenableFutureTask;

import app.editflow.Session;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import app.content.ToastUtils;
import app.util.FileUtils2;
import app.util.PreferencesWrapper;

import java.io.File;
import java.util.concurrent.Callable;

public class SkuTestHelper {
    /**
     * Preference store named SkuTestUnit; the dialog's switch writes KEY_ENABLE_SKU_INFO here.
     */
    public static final PreferencesWrapper log = new PreferencesWrapper("SkuTestUnit");
    /**
     * Ends with a slash so it can be used directly as a folder path; backup writes under it and
     * restore reads from it.
     */
    public static final String backupDirectory = BaseConfigHelper.ROOT_PATH + "sku_backup/";

    public static class SkuTestDialog extends BaseDialog
    {
        public SkuTestDialog(Activity activity) {
            super(activity, R.layout.dialog_test_sku_features);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            bindViews();
        }

        @SuppressLint("SetTextI18n")
        public final void bindViews() {
            findViewById(R.id.close_sku_testing).setOnClickListener(view->dismiss());
            {
                // Each block finds an included row and sets its label through the row's own child
                // ids, so several rows can reuse the same text view id.
                View showSkuInfoView = findViewById(R.id.show_sku_information);
                ((TextView) showSkuInfoView.findViewById(R.id.bc_selector_left_text)).setText("Show Sku Information");
                ((CompoundButton) showSkuInfoView.findViewById(R.id.item_switch)).setOnCheckedChangeListener(
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                getLog().setBoolean("KEY_ENABLE_SKU_INFO", isChecked);
                            }
                        }
                );
            }

            {
                View sku_data_to_sd_backup = findViewById(R.id.backup_data_to_sd);
                ((TextView) sku_data_to_sd_backup.findViewById(R.id.bc_goto_left_text)).setText("Backup Sku Data To SD card");

                sku_data_to_sd_backup.setOnClickListener(backupClickListener);
            }

            {
                View sku_data_from_sd_restore = findViewById(R.id.restore_data_from_sd);
                ((TextView) sku_data_from_sd_restore.findViewById(R.id.bc_goto_left_text)).setText("Restore Sku Data From SD card");
                sku_data_from_sd_restore.setOnClickListener(restoreClickListener);
            }
        }

        /**
         * Field initializers run when the dialog is constructed, so this listener already exists
         * when bindViews attaches it during onCreate.
         */
        public final View.OnClickListener backupClickListener = this::backupSkuData;

        // backup sku database and download folder to sd card for test
        private void backupSkuData(View view) {
            // The session stays open until the work finishes; onSuccess and onFailure close it.
            final Session session = ((BaseFragmentActivity) getActivity2()).openSession();
            // Runs on a pool thread: it deletes and recreates the backup folder, exports the live
            // SKU database into it, then copies the downloaded sku folder beside it, so files from
            // an older backup are removed first.
            final Callable<Void> callable = () -> {
                File backupDir = new File(getBackupDirectory());
                FileUtils2.delete(backupDir);
                backupDir.mkdirs();

                final DatabaseOpenHelper sku = DatabaseOpenHelper.UnionDatabase.INSTANCE.getLiveHelper();
                sku.exportTo(backupDir);

                final File skuFolderInSd = new File(DownloadFolderHelper.getDownloadFolder(), "sku");
                FileUtils2.copy(skuFolderInSd, new File(backupDir, "sku"));

                return null;
            };

            // The callbacks are attached before execute, so they are in place when the task
            // finishes.
            ListenableFutureTask<Void> task = ListenableFutureTask.create(callable);
            FutureCallbacks.addCallback(task, new DefaultFutureCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    ToastUtils.show("back sku data to sd card");
                    session.close();
                }

                @Override
                public void onFailure(Throwable t) {
                    // Keeps the default failure handling and then closes the session, so the
                    // session closes on either outcome.
                    super.onFailure(t);
                    session.close();
                }
            });

            // The task runs on a shared pool and is not tied to the dialog, so it keeps running
            // after the dialog is dismissed.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        }

        public final View.OnClickListener restoreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Session session = ((BaseFragmentActivity) getActivity2()).openSession();
                final Callable<Void> callable = new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // first close database and replace it with database from backup folder
                        final File backupDir = new File(getBackupDirectory());
                        final DatabaseOpenHelper sku = DatabaseOpenHelper.UnionDatabase.INSTANCE.getLiveHelper();
                        // The order is close, clear, copy, then reinitialize: the live helper is
                        // shut and emptied before the backup file is copied onto its database
                        // path.
                        sku.close();
                        sku.clearData();
                        // Finds the backed-up file by the helper's own database name and copies it
                        // onto the database path that Globals reports for that name.
                        FileUtils2.copy(new File(backupDir, sku.getDatabaseName()), Globals.getInstance().getDatabasePath(sku.getDatabaseName()));
                        // get() blocks this worker until the initData future completes, so the
                        // folder swap below starts only afterwards.
                        sku.initData().get();

                        // replace download folder with backup sku folder
                        final File skuDataFolder = new File(DownloadFolderHelper.getDownloadFolder(), "sku");
                        // The current sku folder is deleted first so files absent from the backup
                        // don't survive the restore.
                        FileUtils2.delete(skuDataFolder);
                        FileUtils2.copy(new File(backupDir, "sku"), skuDataFolder);

                        return null;
                    }
                };

                ListenableFutureTask<Void> task = ListenableFutureTask.create(callable);
                FutureCallbacks.addCallback(task, new DefaultFutureCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        ToastUtils.show("restore sku data from sd card");
                        session.close();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        super.onFailure(t);
                        session.close();
                    }
                });

                AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
            }
        };
    }

    /**
     * Static accessor for the shared preference store the switch writes to.
     */
    public static PreferencesWrapper getLog() {
        return log;
    }

    public static String getBackupDirectory() {
        return backupDirectory;
    }
}
