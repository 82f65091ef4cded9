package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pf.common.network.DownloadUnits;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;

import java.io.File;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;
import network.NetworkTaskProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

/**
 * The ibon (kiosk printing) setting: the server's app info names the ibon HTML page, its pack and
 * the collage frames. IbonSupport keeps them in PreferenceHelper; the frames are downloaded here.
 */
public final class IbonRequests {
    private IbonRequests() {
    }

    /** Asks the server for the ibon setting and stores it; true when it names an ibon page or pack. */
    public static Single<Boolean> requestIbonSetting() {
        return Factory.submit(RequestBuilderHelper.fetchTemplates()).map(response -> {
            if (TextUtils.isEmpty(response.htmlUrl)) {
                PreferenceHelper.removeIbonHtmlUrl();
            } else {
                PreferenceHelper.setIbonHtmlUrl(response.htmlUrl);
            }
            if (TextUtils.isEmpty(response.htmlPackUrl)) {
                PreferenceHelper.removeIbonHtmlPackUrl();
            } else {
                PreferenceHelper.setIbonHtmlPackUrl(response.htmlPackUrl);
            }
            PreferenceHelper.setIbonCollages(response.collages == null ? Collections.<String>emptyList() : response.collages);
            return !TextUtils.isEmpty(response.htmlUrl) || !TextUtils.isEmpty(response.htmlPackUrl);
        });
    }

    /** Downloads the stored collage frames, in their order; the first failure fails the whole. */
    public static Single<List<File>> downloadCollages() {
        return Observable.fromIterable(PreferenceHelper.getIbonCollages())
                .concatMapSingle(IbonRequests::downloadCollage)
                .toList();
    }

    private static Single<File> downloadCollage(@NonNull String url) {
        return Single.defer(() -> {
            URI uri = URI.create(url);
            File directory = new File(DownloadFolderHelper.getDownloadFolder() + "/ibon_collages");
            directory.mkdirs();
            return new DownloadUnits.DownloadUnitBuilder()
                    .setUri(uri)
                    .setFile(DownloadFolderHelper.createDownloadFile(uri))
                    .setTempDir(directory)
                    .build(NetworkTaskProvider.getTaskManager())
                    .observeDefault()
                    .map(filePair -> filePair.getFile());
        });
    }
}
