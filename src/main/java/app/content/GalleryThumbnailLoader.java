/*
 * Fills a panel with thumbnails of recent local images and videos that lie under the album
 * service's local paths. It works only when those paths are non-null, the activity is alive and
 * INTERNET permission is held. It queries the external MediaStore files table, newest first, and
 * matches each DATA column as a prefix of one of the paths. It skips excluded paths and names,
 * inflates one view per thumbnail it decodes, and stops after six.
 */
package app.content;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.beautycircle.BcLib;
import com.torletro.beautycircle.service.CloudAlbumService;
import com.torletro.beautycircle.utility.VideoUtils;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.pf.common.io.IO;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import permissions.PermissionRequest;

import app.util.HangupListeners;

public final class GalleryThumbnailLoader {

    public void loadLocalThumbnails(Activity activity, LinearLayout panelCloudAlbum) {
        List<String> localPaths = BcLib.getInstance().getAlbumService().getLocalPaths();
        if (localPaths != null &&
                HangupListeners.activityAlive(activity).check() &&
                PermissionRequest.hasAllPermissions(activity, Manifest.permission.INTERNET)) {

            final ContentResolver resolver = activity.getContentResolver();
            final String[] projection = new String[] {
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA
            };
            // The selection has one "DATA LIKE ?" clause per local path, joined by OR. For
            // example, two paths give "(type image OR type video) AND (_data LIKE ? OR _data LIKE
            // ?)".
            final String selection = "(" +
                MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE +
                " OR " +
                MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO +
                ") AND (" +
                TextUtils.join(
                    " OR ",
                    Collections.nCopies(
                        localPaths.size(),
                        MediaStore.MediaColumns.DATA + " LIKE ?"
                    )
                ) +
                ")";
            // Turns each path into a prefix pattern, so "/sdcard/DCIM" becomes "/sdcard/DCIM%". An
            // empty or null path maps to null. Lists.transform is a lazy view that is evaluated by
            // toArray below.
            final List<String> args = Lists.transform(localPaths, new Function<String, String>() {
                @Nullable
                @Override
                public String apply(@Nullable String input) {
                    return TextUtils.isEmpty(input) ?
                        null :
                        input + "%";
                }
            });
            final Uri uri = MediaStore.Files.getContentUri("external");

            Cursor cursor = null;
            try {
                // If the query throws, cursor stays null and the panel is left untouched.
                cursor = resolver.query(
                    uri,
                    projection,
                    selection,
                    args.toArray(new String[args.size()]),
                    MediaStore.MediaColumns.DATE_ADDED + " DESC"
                );
            } catch (Exception e) {
                // Do nothing
            }

            if (cursor != null) {
                int count = 0;
                LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                while (cursor.moveToNext()) {
                    try {
                        String path = cursor.getString(cursor.getColumnIndex(
                            MediaStore.MediaColumns.DATA
                        ));
                        File file = new File(path);

                        // Files on the album service's excluded paths or names are skipped before
                        // any view is inflated.
                        if (CloudAlbumService.isExcludedPath(file.getAbsolutePath()) ||
                                CloudAlbumService.isExcludedName(file.getName())) {
                            continue;
                        }

                        Objects.requireNonNull(inflater);
                        final View viewEmptyImage = inflater.inflate(
                            R.layout.share_page_cloud_album_empty_imageview,
                            panelCloudAlbum,
                            false
                        );
                        final ImageView ivMoreImage = (ImageView)viewEmptyImage.findViewById(R.id.cloud_album_more_image);
                        final ImageView tvMoreImage = (ImageView)viewEmptyImage.findViewById(R.id.cloud_album_more_image_video_icon);
                        // The type comes from the file URI, not from the cursor's media type. It
                        // picks the video or the image thumbnail API for the same row id.
                        final boolean isVideo = VideoUtils.isVideoUri(Uri.fromFile(file));
                        final long id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        final Bitmap bmp = isVideo ?
                            MediaStore.Video.Thumbnails.getThumbnail(resolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null) :
                            MediaStore.Images.Thumbnails.getThumbnail(resolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null);

                        // A row with no decodable thumbnail adds nothing and does not count toward
                        // the limit of six.
                        if (bmp != null) {
                            tvMoreImage.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                            ivMoreImage.setImageBitmap(bmp);
                            panelCloudAlbum.addView(viewEmptyImage);
                            ++count;
                            if (count >= 6) {
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // Do nothing
                    }
                }

                IO.closeQuietly(cursor);
            }
        }
    }
}
