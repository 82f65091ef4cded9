/*
 * Reads the first picked image and cuts the largest centred region that has the chosen aspect. It
 * scales that region to the target pixel size and shows it. Done writes the bitmap as a JPEG in
 * the cache directory on a background thread. When cropping for Avatar it also uploads the file,
 * then it returns the file URI to the caller. A read failure cancels and closes the page; a save
 * or upload failure shows a toast and keeps the page open.
 */
package com.torletro.beautycircle.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.renvivel.model.network.account.UserInfo;
import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.ui.ToastHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * Crops a photo (ImageUris extra, the first one) to the shape its use needs (CropSettings extra):
 * the centre of the photo at the use's aspect, scaled to its size. A cropped avatar is uploaded
 * and set on the signed-in user's profile; the result (RESULT_OK) carries the cropped
 * file's URI as data.
 */
public class CropImageActivity extends BaseActivity {
    private static final String TAG = "CropImageActivity";

    /** What the photo is cropped for: its width and height in pixels. */
    public enum CropSettings {
        Avatar(256, 256), Square(1080, 1080);

        public final int width;
        public final int height;

        CropSettings(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    @Nullable
    public Uri source;
    /**
     * Stays Square when the extra is missing or is not a CropSettings.
     */
    public CropSettings settings = CropSettings.Square;
    @Nullable
    public Bitmap cropped;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc_activity_crop_image);
        ArrayList<Uri> uris = getIntent().getParcelableArrayListExtra("ImageUris");
        Object extra = getIntent().getSerializableExtra("CropSettings");
        if (extra instanceof CropSettings) {
            settings = (CropSettings) extra;
        }
        // Only the first URI is used. A null or empty list leaves nothing to crop.
        source = uris != null && !uris.isEmpty() ? uris.get(0) : null;
        cropped = source != null ? crop(source, settings) : null;
        // Covers a missing URI, an unreadable stream and undecodable data alike: the page cancels
        // and closes before any view is bound.
        if (cropped == null) {
            ToastHelper.showResText(R.string.bc_error_network_error);
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.crop_image_view)).setImageBitmap(cropped);
        findViewById(R.id.crop_image_done).setOnClickListener(v -> done());
        findViewById(R.id.crop_image_cancel).setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
    }

    /** The centre of the photo at the settings' aspect, scaled to their size; null if unreadable. */
    @Nullable
    public Bitmap crop(Uri uri, CropSettings crop) {
        Bitmap photo;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            photo = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.errorThrowable(TAG, "read " + uri, e);
            return null;
        }
        if (photo == null) {
            return null;
        }
        // Example: a 4000x3000 photo cropped Square has aspect 1.0. 4000/3000 is wider, so width
        // becomes round(3000*1.0)=3000, the cut starts at x=(4000-3000)/2=500, y=0, and the
        // 3000x3000 square is scaled to 1080x1080. A portrait photo takes the else branch and
        // trims height instead.
        float aspect = crop.width / (float) crop.height;
        int width = photo.getWidth();
        int height = photo.getHeight();
        if (width / (float) height > aspect) {
            width = Math.round(height * aspect);
        } else {
            height = Math.round(width / aspect);
        }
        Bitmap centre = Bitmap.createBitmap(photo, (photo.getWidth() - width) / 2, (photo.getHeight() - height) / 2, width, height);
        return Bitmap.createScaledBitmap(centre, crop.width, crop.height, true);
    }

    public void done() {
        final Bitmap image = cropped;
        if (image == null) {
            return;
        }
        showProgressDialog();
        // Compressing and the avatar upload block, so they run off the UI thread. The outcome
        // comes back through runOnUiThread.
        new Thread(() -> {
            Uri result = null;
            try {
                // The timestamped name in the app cache keeps later crops from overwriting earlier
                // ones.
                File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
                try (OutputStream out = new FileOutputStream(file)) {
                    image.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                // An avatar failure throws into the catch below and leaves result null, so the
                // caller never gets a URI for an avatar that wasn't set.
                if (settings == CropSettings.Avatar) {
                    setAvatar(file);
                }
                result = Uri.fromFile(file);
            } catch (Exception e) {
                Log.errorThrowable(TAG, "crop", e);
            }
            final Uri done = result;
            runOnUiThread(() -> {
                hideProgressDialog();
                // The page stays open with the error toast, so Done can be tapped again.
                if (done == null) {
                    ToastHelper.showResText(R.string.bc_error_network_error);
                    return;
                }
                setResult(Activity.RESULT_OK, new Intent().setData(done));
                finish();
            });
        }).start();
    }

    /** Uploads the cropped avatar and sets it on the signed-in user (blocks). */
    public void setAvatar(File file) throws Exception {
        String token = AccountManager.getAccountToken();
        UserInfo me = AccountManager.getUserInfo();
        // Thrown rather than returned, so that done's catch turns it into the error toast.
        if (token == null || me == null) {
            throw new IllegalStateException("not signed in");
        }
        String url = NetworkFile.uploadFile(token, file, "avatar");
        UserInfo change = new UserInfo();
        change.id = me.id;
        change.avatarUrl = Uri.parse(url);
        // The local profile copy takes the new URL first. The server update is then awaited
        // through get2, and only after that is the account info stored.
        me.avatarUrl = change.avatarUrl;
        NetworkUser.updateUser(token, change).get2();
        AccountManager.updateUserInfo(token, me, false);
    }
}
