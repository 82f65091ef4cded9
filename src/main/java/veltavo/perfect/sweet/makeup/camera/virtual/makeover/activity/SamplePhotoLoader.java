/*
 * Completable source that makes sure sample photos exist, loads them into the photo chooser and
 * publishes the first sample's record through a shared reference. When a download is needed,
 * subscribe blocks until the helper's init future finishes and hands completion to
 * SampleDownloadCallback, which reloads the samples on success. Otherwise the reload runs on the
 * AsyncTask thread pool and completes the emitter there. A reload finds the sample album by name,
 * maps its files to photo items with the cover first, and replaces the chooser's photos.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

import android.os.AsyncTask;

import app.content.SampleImageHelper;
import app.content.dao.AlbumData;
import app.content.dao.ImageFile;
import app.content.dao.MakeupItemRegistry;
import app.content.dao.MediaRecord;
import app.content.dao.PhotoDatabase;
import app.ids.MediaStoreHelper;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.FileInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.colorpicker.PhotoChooser;

import com.google.common.base.Optional;
import com.google.common.util.concurrent.Uninterruptibles;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;

public class SamplePhotoLoader implements CompletableOnSubscribe {

    /**
     * Shared with whoever built the loader. After each reload that finds the album, it holds the
     * first item's record, or null when the album has no usable files.
     */
    private final AtomicReference sampleRecord;

    private void loadAndComplete(CompletableEmitter completionEmitter) {
        updateSamples();
        completionEmitter.onComplete();
    }

    @Override
    public void subscribe(final CompletableEmitter completionEmitter) throws Exception {
        if (SampleImageHelper.isDownloadNeeded()) {
            // Blocks the subscribing thread, ignoring interrupts, until the helper is initialised.
            // Completion then comes from the callback, not from this method.
            Uninterruptibles.getUninterruptibly(SampleImageHelper.getInitFuture());
            SampleImageHelper.download(new SampleDownloadCallback(this, completionEmitter));
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                loadAndComplete(completionEmitter);
            }
        });
    }

    public final Optional<AlbumData> findSampleAlbum() {
        List<AlbumData> albums = MediaStoreHelper.getInstance().queryAlbums(false, LibraryPickerActivity.QueryType.PHOTO);
        for (AlbumData albumData : albums) {
            // The name match ignores case, and the first matching album wins. An absent result
            // makes updateSamples change nothing.
            if ("Perfect Sweet Makeup Sample".equalsIgnoreCase(albumData.getName())) {
                return Optional.of(albumData);
            }
        }
        return Optional.absent();
    }

    @NonNull
    public final List<PhotoChooser.PhotoItem> loadSampleItems(long albumId) {
        FileInfo[] fileInfos = MediaStoreHelper.getInstance().queryFiles(albumId, LibraryPickerActivity.QueryType.PHOTO);
        PhotoDatabase photoDatabase = MediaStoreHelper.getInstance();
        MakeupItemRegistry itemRegistry = MediaStoreHelper.getMakeupItemRegistry();
        List<PhotoChooser.PhotoItem> arrayList = new ArrayList<>();
        PhotoChooser.PhotoItem photoItem = null;
        // Files with no media record or no image file are skipped. If several paths contain the
        // cover name, only the last is kept. For files A, cover, B, the result is [cover, A, B].
        for (FileInfo fileInfo : fileInfos) {
            MediaRecord record = photoDatabase.getById(MediaStoreHelper.getInstance().getImageId(fileInfo.getId()));
            if (record != null) {
                ImageFile imageFile = itemRegistry.getFile(record.getImageFileId());
                if (imageFile != null) {
                    // The cover sample is moved to the front of the list
                    if (imageFile.getPath().contains(SampleImageHelper.getCoverName())) {
                        photoItem = new PhotoChooser.PhotoItem(record, imageFile, true);
                    } else {
                        arrayList.add(new PhotoChooser.PhotoItem(record, imageFile, true));
                    }
                }
            }
        }
        if (photoItem != null) {
            arrayList.add(0, photoItem);
        }
        return arrayList;
    }

    public final void updateSamples() {
        Optional<AlbumData> album = findSampleAlbum();
        // Without the album, neither the chooser's photos nor the shared record are touched.
        if (album.isPresent()) {
            List<PhotoChooser.PhotoItem> items = loadSampleItems(album.get().getId());
            PhotoChooser.replacePhotos(items);
            this.sampleRecord.set(items.isEmpty() ? null : items.get(0).getRecord());
        }
    }

    public SamplePhotoLoader(AtomicReference atomicReference) {
        this.sampleRecord = atomicReference;
    }
}
