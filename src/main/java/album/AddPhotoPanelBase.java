package album;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.annotation.WorkerThread;

import com.torletro.you.pages.photoimport.VideoItem;

import java.util.List;

/** Reads the device's videos (the media store) for the video grid. */
public class AddPhotoPanelBase {
    private final Activity activity;

    public AddPhotoPanelBase(Activity activity) {
        this.activity = activity;
    }

    /** Adds the videos of the album (media store bucket id) to videos, newest first. */
    @WorkerThread
    public void loadVideos(String albumId, List<VideoItem> videos) {
        String[] columns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION};
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.Video.Media.BUCKET_ID + " = ?", new String[]{albumId}, MediaStore.Video.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                videos.add(new VideoItem(cursor.getLong(0), albumId, cursor.getString(1), cursor.getString(2), cursor.getLong(3), 1));
            }
        }
    }
}
