/*
 * Classifies and inspects video sources. The URI checks work by host or by file name: YouTube and
 * Youku by host, MP4 and HLS by the extension of the last path segment. isVideoUri first turns
 * content URIs into file URIs so that those extension checks see a real file name. getFilePath
 * turns file, scheme-less and content URIs into filesystem paths, and createThumbnail and
 * isMp4File build on it. isVideoDurationValid measures a clip and shows a dialog when it falls
 * outside the allowed length.
 */
package com.torletro.beautycircle.utility;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.YouTubeActivity;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.Tags;
import com.torletro.beautycircle.view.widgetpool.video.VideoPlayCtrl;
import com.renvivel.utility.ImageUtils;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.MediaDurationUtils;
import com.pf.common.utility.UriUtils;

import java.io.File;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.appinfo.PfCommons;
import inapp.billing.ApiKeyCodec;
import app.cpu.DeviceCapabilities;
import app.resources.StringResources;
import app.util.FileUtils2;
import w.dialogs.AlertDialog;

public class VideoUtils
{
    /**
     * Resolved from string resources through the app context when the class is initialized.
     */
    public static final String youtubeDeveloperKey = PfCommons.getAppContext().getString(StringResources.youtube_developer_key);
    /**
     * Holds the literal NO_KEY when the resource is empty; otherwise it holds the key after
     * ApiKeyCodec.encode with a fixed second argument.
     */
    public static final String youtubeKeyTag = youtubeDeveloperKey.isEmpty() ? "NO_KEY" : ApiKeyCodec.encode(youtubeDeveloperKey, "PerfectCrop");

    /**
     * Square frames count as portrait: 1080x1080 gives PORTRAIT, while 1920x1080 gives LANDSCAPE.
     */
    public static VideoPlayCtrl.Orientation orientationOf(int width, int height) {
        return width > height ?
                VideoPlayCtrl.Orientation.LANDSCAPE :
                VideoPlayCtrl.Orientation.PORTRAIT;
    }

    /**
     * Where URI thumbnails are supported, file URIs are converted through UriUtils.fromFileUri and
     * other URIs are passed as they are. Otherwise the URI is resolved to a path, which stays
     * empty for schemes other than content and file, and ThumbnailUtils decodes from that path.
     */
    public static Bitmap createThumbnail(Context context, Uri uri) {
        if (DeviceCapabilities.supportsUriThumbnail()) {
            return ImageUtils.getVideoThumbnail(context, "file".equals(uri.getScheme()) ? UriUtils.fromFileUri(uri) : uri);
        } else {
            String videoFilePath = "";
            if ("content".equals(uri.getScheme())) {
                videoFilePath = VideoUtils.getFilePath(context, uri);
            } else if ("file".equals(uri.getScheme())) {
                // file://xxxx
                File video = new File(uri.getPath());
                videoFilePath = video.getAbsolutePath();
            }
            return ThumbnailUtils.createVideoThumbnail(videoFilePath, 1);
        }
    }

    /**
     * File URIs map straight to their absolute path without checking that the file exists.
     * Scheme-less URIs return the path only if the file exists. Other schemes query the content
     * resolver for the DATA column of the first row. An exception, an empty or null cursor, or a
     * missing column ends in an empty string.
     */
    public static String getFilePath(Context context, Uri uri) {
        try {
            if (uri.getScheme() != null && uri.getScheme().equals("file")) {
                // file://xxxx
                File video = new File(uri.getPath());
                return video.getAbsolutePath();
            } else if(uri.getScheme() == null) {
                File video = new File(uri.getPath());
                return video.exists() ? video.getAbsolutePath() : "";
            } else {
                // content://xxxx
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = context.getContentResolver().query(uri,
                        filePathColumn, null, null, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = columnIndex != -1 ? cursor.getString(columnIndex) : "";
                        return picturePath;
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        } catch (Exception e) {
            // Do nothing
        }
        return "";
    }

    public static String getYoutubeVideoId(Uri uri) {
        String videoId = null;
        try {
            if (uri != null) {
                String host = uri.getHost();
                Objects.requireNonNull(host);
                // The fixed locale lets a mixed-case host such as YouTube.com match the lower-case
                // suffixes.
                host = host.toLowerCase(Locale.US);
                String path = "";
                if (host.endsWith("youtube.com")) {
                    videoId = uri.getQueryParameter("v");
                } else if (host.endsWith("youtu.be")) {
                    path = uri.getPath();
                    if (path != null)
                        videoId = path.substring(1);
                }
            }
        } catch (Exception e) {
            Log.e("VideoUtils", "", e);
        }
        return videoId;
    }

    public static boolean isYoutubeUri(Uri uri) {
        return VideoUtils.getYoutubeVideoId(uri) != null;
    }

    public static boolean isMp4Uri(Uri uri) {
        if (uri == null)
            return false;
        String path = uri.getLastPathSegment();
        if (path != null && !TextUtils.isEmpty(path) && path.endsWith(".mp4"))
            return true;
        else
            return false;
    }

    public static boolean isHlsUri(Uri uri) {
        if (uri == null)
            return false;
        String path = uri.getLastPathSegment();
        return (path != null && !TextUtils.isEmpty(path) && path.endsWith(".m3u8"));
    }

    /**
     * True for hosts ending in youku.com in any letter case. A null URI gives false, and a URI
     * without a host is logged and gives false.
     */
    public static boolean isYoukuUri(Uri uri) {
        try {
            if (uri != null) {
                String host = uri.getHost();
                Objects.requireNonNull(host);
                if (host.toLowerCase(Locale.US).endsWith("youku.com"))
                    return true;
            }
        } catch (Exception e) {
            Log.e("VideoUtils", "", e);
        }
        return false;
    }

    /**
     * A content URI whose file path can be resolved is replaced by a file URI, so the extension
     * checks see the real file name. If no path is found, the content URI is tested as it is.
     */
    public static boolean isVideoUri(Uri uri) {
        // Convert Uri to File
        if (uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String actualPath = FileUtils2.getPath(PfCommons.getAppContext(), uri);
            if (actualPath != null) {
                uri = Uri.fromFile(new File(actualPath));
            }
        }
        return isYoutubeUri(uri) || isYoukuUri(uri) || isMp4Uri(uri) || isHlsUri(uri);
    }

    /**
     * Only direct MP4 files and HLS streams count; YouTube and Youku links, which isVideoUri
     * accepts, are excluded.
     */
    public static boolean isPlayableVideoUri(Uri uri) {
        return VideoUtils.isMp4Uri(uri) || VideoUtils.isHlsUri(uri);
    }

    /**
     * Returns true as soon as a YouTube ID is found, even if the launch that follows throws. The
     * in-app player is used only when it is available and the YouTube app is installed; otherwise
     * the full URI goes to Intents.viewMedia.
     */
    public static boolean openYoutubeVideo(Activity activity, Uri uri) {
        boolean opened = false;
        try {
            String videoId = VideoUtils.getYoutubeVideoId(uri);
            if (videoId != null) {
                opened = true;
                if (YouTubeActivity.isYouTubePlayerAvailable() && PackageUtils.isInstalled(PfCommons.getAppContext(), "com.google.android.youtube"))
                    Intents.viewYouTubeVideo(activity, videoId, uri.toString());
                else
                    Intents.viewMedia(activity, uri.toString(), 2);
            }
        } catch (Exception e) {
            Log.e("VideoUtils", "", e);
        }
        return opened;
    }

    /**
     * A bare media-store path starting with /external/video/media is made into a content URI, then
     * resolved to a filesystem path where possible, keeping the original string when that
     * resolution is empty. The path is then looked up in the external video store by its DATA
     * column. Only exactly one matching row whose MIME type is video/mp4 gives true; no row,
     * several rows or a missing column give false.
     */
    public static boolean isMp4File(Context context, String videoPath) {
        if (videoPath == null)
            return false;
        if(videoPath.startsWith("/external/video/media")) {
            videoPath = "content://media/" + videoPath;
        }
        String absolutePath = VideoUtils.getFilePath(context, Uri.parse(videoPath));
        String path = TextUtils.isEmpty(absolutePath) ? videoPath : absolutePath;

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Video.VideoColumns.MIME_TYPE },
                MediaStore.Video.VideoColumns.DATA + "=?",
                new String[] { path }, null);

        if (cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();

            int columnIdx = cursor.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE);
            if (columnIdx == -1) {
                cursor.close();
                return false;
            }
            String mimeType = cursor.getString(columnIdx);
            if (mimeType.equals(MediaFormat.MIMETYPE_VIDEO_MPEG4)) {
                cursor.close();
                return true;
            }
        }
        if (cursor != null)
            cursor.close();
        return false;
    }

    /**
     * True only when the post type is LIVE in any case, tags and the live tag exist, and the live
     * status is non-empty and not Pending in any case. For example, status Started passes and
     * status pending fails.
     */
    public static boolean isLiveStreamPost(Post post) {
        return !(post == null || TextUtils.isEmpty(post.postType) ||
                !"LIVE".equalsIgnoreCase(post.postType) || post.tags == null ||
                post.tags.liveTag == null || TextUtils.isEmpty(post.tags.liveTag.status) ||
                "Pending".equalsIgnoreCase(post.tags.liveTag.status));
    }

    /**
     * File URIs are switched to their path so that they take the MediaDurationUtils branch. Other
     * URIs read the MediaStore duration and fall back to MediaPlayer when it is 0. Outside the
     * range of 3 to 180 seconds, the method shows a dialog and returns false.
     */
    public static boolean isVideoDurationValid(Activity activity, String filepath, Uri videoUri) {
        long millis = 0L;
        if (videoUri != null && "file".equals(videoUri.getScheme())) {
            // file://xxxx
            filepath = videoUri.getPath();
            videoUri = null;
        }
        if (videoUri != null) {
            String[] projection = { MediaStore.Video.Media.DURATION };
            Cursor cursor = activity.getContentResolver().query(videoUri, projection, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                millis = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                cursor.close();
                // Fall back to MediaPlayer when the media store reports no duration.
                if (millis == 0) {
                    try {
                        // If create returns null or playback setup fails, the exception is caught
                        // and millis stays 0.
                        MediaPlayer mp = MediaPlayer.create(activity, videoUri);
                        millis = mp.getDuration();
                        mp.release();
                    } catch (Exception e) {
                        Log.d("VideoUtils", "Fail to get duration by MediaPlayer");
                    }
                }
            }
        } else {
            millis = MediaDurationUtils.getDuration(activity, filepath);
        }
        // The conversion truncates: 2999 ms becomes 2 s and is too short, 180999 ms becomes 180 s
        // and is accepted, and 181000 ms is too long. A null cursor leaves millis at 0, which is
        // reported as too short.
        long sec = TimeUnit.MILLISECONDS.toSeconds(millis);
        if (sec < 3) {
            new AlertDialog.StyledBuilder(activity)
                    .setNoTitle()
                    .setPositiveButtonRes(StringResources.bc_dialog_button_ok, null)
                    .setMessageRes(StringResources.bc_write_post_message_video_too_short).show10();
        } else if (sec > 180) {
            new AlertDialog.StyledBuilder(activity)
                    .setNoTitle()
                    .setPositiveButtonRes(StringResources.bc_dialog_button_ok, null)
                    .setMessageRes(StringResources.bc_write_post_message_video_too_long).show10();
        } else {
            return true;
        }
        return false;
    }
}
