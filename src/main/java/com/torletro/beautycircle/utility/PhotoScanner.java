/*
 * Builds a gallery index from MediaStore. JPEG and PNG images plus MP4 videos are grouped into one
 * PhotoFolder per parent directory, keyed by that directory's absolute path, and each item is also
 * added to a folder kept under the key "All". loadFolders runs both queries, feeds each cursor to
 * addPhotosToFolders, sorts every folder newest first and closes the cursors; addPhotosToFolders
 * adds items to All only if that entry is already in the map. The same Photo object sits in its
 * folder's list and in the All list.
 */
package com.torletro.beautycircle.utility;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.torletro.beautycircle.controller.beans.Photo;
import com.torletro.beautycircle.controller.beans.PhotoFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoScanner {

    public static Map<String, PhotoFolder> loadFolders(Context context) {
        Map<String, PhotoFolder> photoFolderList = new HashMap<>();

        // Create a PhotoFolder for all photos
        PhotoFolder allPhotoFolder = new PhotoFolder();
        allPhotoFolder.setName("All");
        allPhotoFolder.setPath("All");
        allPhotoFolder.setPhotos(new ArrayList<Photo>());

        photoFolderList.put("All", allPhotoFolder);

        String[] images = new String[]{"image/jpeg", "image/png"};
        // The selection args fill the in(?, ?) placeholders; the DATE_MODIFIED order matters
        // little, since items are merged and re-sorted below.
        Cursor mCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.MIME_TYPE + " in(?, ?)", images, MediaStore.Images.Media.DATE_MODIFIED + " desc");

        String[] videos = new String[]{"video/mp4"};
        Cursor mCursorV = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media.MIME_TYPE + " in(?)", videos, MediaStore.Video.Media.DATE_MODIFIED + " desc");

        try {
            // If either query returns null the whole result is null rather than a partial map; the
            // finally block still closes whichever cursor was opened.
            if (mCursor != null && mCursorV != null) {
                addPhotosToFolders(mCursor, photoFolderList);
                addPhotosToFolders(mCursorV, photoFolderList);

                // Sort the newest first
                for (Map.Entry<String, PhotoFolder> entry : photoFolderList.entrySet()) {
                    // Swapping lhs and rhs sorts descending: dates 300, 100, 200 come out as 300,
                    // 200, 100. Images and videos of one folder end up interleaved by date.
                    Collections.sort(entry.getValue().getPhotos(), new Comparator<Photo>() {
                        @Override
                        public int compare(Photo lhs, Photo rhs) {
                            return rhs.getDateModified().compareTo(lhs.getDateModified());
                        }
                    });
                }

                return photoFolderList;
            } else {
                return null;
            }
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            if (mCursorV != null) {
                mCursorV.close();
            }
        }
    }

    public static void addPhotosToFolders(Cursor cursor, Map<String, PhotoFolder> photoFolderList) {
        // Columns are looked up by name, so the same code reads both the image and the video
        // cursor.
        int fileColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
        int dateAddedColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
        int mimeTypeColumn = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);

        String filePath;
        Long dateAdded;
        String mime;

        if (cursor.moveToFirst()) {
            do {
                filePath = cursor.getString(fileColumn);
                dateAdded = cursor.getLong(dateAddedColumn);
                mime = cursor.getString(mimeTypeColumn);

                // Rows without a file path are skipped; continue inside a do-while still evaluates
                // moveToNext, so the loop advances.
                if (filePath == null) {
                    continue;
                }

                File file = new File(filePath);
                File parentFile = file.getParentFile();

                if (parentFile != null) {
                    String folderPath = parentFile.getAbsolutePath();
                    // A directory seen before gets the new Photo appended; the first item from a
                    // directory creates its folder instead.
                    if (photoFolderList.containsKey(folderPath)) {
                        Photo photo = new Photo(filePath);
                        photo.setDateModified(dateAdded);
                        photo.setVideo(isVideoMime(mime));
                        PhotoFolder folder = photoFolderList.get(folderPath);

                        if (folder != null) {
                            folder.getPhotos().add(photo);
                            PhotoFolder folder_all = photoFolderList.get("All");
                            if (folder_all != null) {
                                folder_all.getPhotos().add(photo);
                            }
                        }
                    } else {
                        PhotoFolder photoFolder = new PhotoFolder();
                        List<Photo> photosList = new ArrayList<>();
                        Photo photo = new Photo(filePath);
                        photo.setDateModified(dateAdded);
                        photo.setVideo(isVideoMime(mime));
                        photosList.add(photo);
                        photoFolder.setPhotos(photosList);
                        photoFolder.setPath(folderPath);
                        // The display name is the last path segment:
                        // /storage/emulated/0/DCIM/Camera gives Camera.
                        photoFolder.setName(folderPath.substring(folderPath.lastIndexOf(File.separator) + 1, folderPath.length()));
                        photoFolderList.put(folderPath, photoFolder);
                        PhotoFolder rootFolder = photoFolderList.get("All");
                        if (rootFolder != null) {
                            rootFolder.getPhotos().add(photo);
                        }
                    }
                }
            } while (cursor.moveToNext());
        }
    }

    public static boolean isVideoMime(String type) {
        // Only the exact string video/mp4 counts as video, the one type the video query asks for.
        return type.equals("video/mp4");
    }
}
