/*
 * Uploads consultation images and sends share emails, and keeps a disk-backed queue of mails that
 * failed or were cancelled so they can be resent once the network is back. Each image file maps to
 * one cached upload Single in a per-instance map, so repeated requests for the same file share one
 * upload until it fails and is dropped. A plain mail uploads one image and posts it with an
 * address and a SKU list. A generic mail uploads a collage and, when the app payload asks for
 * products, each product icon, then posts a Gson-serialized ShareRequest. The cache variants write
 * failed or disposed mails into timestamped folders and arm a retry; UnsentEmailUnit replays both
 * folders in one send state, reporting a running count and deleting each folder once its mail goes
 * out.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.SharePageWebViewActivity;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.SendEmailRequest;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.google.common.collect.Sets;
import com.google.gson.annotations.SerializedName;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.io.IO;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetworkUtils;
import com.pf.common.utility.UriUtils;

import io.reactivex.subjects.ReplaySubject;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

import network.NetworkTaskProvider;
import app.util.CollectionUtils;
import app.util.Exceptions;
import app.util.FileUtils2;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

public final class ConsultationShareImageUnit {

    /**
     * Each queued plain mail lives in its own subfolder here, holding UnSentMail.json and
     * image.jpg.
     */
    public static final String unsentMailDir = DownloadFolderHelper.getDownloadFolder() + "/consultation_unsent_mail";

    /**
     * Same layout for queued generic mails, whose JSON is a MailRequest instead of a
     * RecipientInfo.
     */
    public static final String unsentGenericMailDir = DownloadFolderHelper.getDownloadFolder() + "/consultation_unsent_generic_mail";

    /**
     * One Gson instance writes and reads the queued mails and builds the generic mail body, so the
     * field names of the nested classes are both the on-disk and the wire format.
     */
    public static final com.google.gson.Gson gson = new com.google.gson.GsonBuilder().create();

    /**
     * The single receiver instance: registerReceiver registers it, sendUnsentMails asks it for the
     * send state, and the save methods arm its retry timer.
     */
    public static final UnsentEmailUnit unsentEmailReceiver = new UnsentEmailUnit();

    /**
     * Guarded by the synchronized getOrCreateUpload and removeUpload. Entries stay after a
     * successful upload, so a later request for the same file reuses the finished result.
     */
    public final Map<File, Single<Uri>> uploads = new HashMap<>();

    /**
     * cache() makes the upload run once, on first subscription, and replay its Uri or its error to
     * every later subscriber; subscribeOn moves that work to the IO scheduler. Nothing is uploaded
     * until someone subscribes.
     */
    public static Single<Uri> createUpload(@NonNull final File file, final int imageSize) {
        return Single.just(file)
                .flatMap(imageFile -> ConsultationModeUnit.uploadImage(imageFile, imageSize))
                .cache()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Turns the Object[] that Single.zip hands its combiner into strings, keeping order; each
     * value must be non-null.
     */
    private static List<String> toStrings(final Object[] values) {
        final List<String> strings = new ArrayList<>();
        for (final Object value : values) {
            strings.add(value.toString());
        }
        return strings;
    }

    /**
     * Builds the list toShareRequest relies on: index 0 is the collage URL, indices 1 and up are
     * the product images.
     */
    private static List<String> prependCollageUrl(final String collageUrl, final List<String> imageUrls) {
        final List<String> urls = new ArrayList<>();
        urls.add(collageUrl);
        urls.addAll(imageUrls);
        return urls;
    }

    /**
     * Writes the uploaded URLs back into the products as icons, walking products and sub-products
     * in the same order createShareRequestWithProducts queued them. Example: product A with no
     * sub-products and product B with sub-products B1 and B2 give urls [collage, a, b1, b2], so A
     * gets a, B1 gets b1, B2 gets b2, and B's own icon is left alone. The list copy is shallow, so
     * the caller's product objects change too.
     */
    private static ShareRequest toShareRequest(final Collection<SharePageWebViewActivity.ShareProduct> products,
                                               final GenericSendMailParam param,
                                               final List<String> urls) {
        final List<SharePageWebViewActivity.ShareProduct> photoProducts = new ArrayList<>(products);
        // The first URL is the collage; the product images follow in iteration order.
        int index = 1;
        for (final SharePageWebViewActivity.ShareProduct product : photoProducts) {
            if (CollectionUtils.isEmpty(product.getSubProducts())) {
                product.setProductIcon(urls.get(index));
                index++;
                continue;
            }
            for (final SharePageWebViewActivity.ShareProduct subProduct : product.getSubProducts()) {
                subProduct.setProductIcon(urls.get(index));
                index++;
            }
        }
        return new ShareRequest(param, new SharePageWebViewActivity.ProductPhotoPayload(photoProducts, urls.get(0)));
    }

    /**
     * Sends one plain mail pointing at the uploaded image URL; on success it emits the content
     * that was sent, not the server response.
     */
    private static SingleSource<SendEmailRequest.EmailContent> postImageMail(final String emailAddress,
                                                              final JSONArray skus,
                                                              final boolean receiveFlag,
                                                              final Uri uri) {
        final SendEmailRequest.EmailContent params = new SendEmailRequest.Builder(
                emailAddress,
                ConsultationModeUnit.getCurrentBrandSetting().getBrandId(),
                uri.toString()
        ).skus(skus).receiveFlag(receiveFlag).build();
        return RequestBuilderHelper.sendEmail(params)
                .submit(NetworkTaskProvider.getTaskManager(), io.reactivex.schedulers.Schedulers.io())
                .map(response -> params);
    }

    /**
     * Posts the whole ShareRequest as JSON together with the brand id and the recipient, then
     * emits the same request so the caller can read the collage URL back from it.
     */
    private static SingleSource<ShareRequest> postGenericMail(final GenericSendMailParam param,
                                                     final ShareRequest request) {
        return RequestBuilderHelper.submitEmailPayload(
                ConsultationModeUnit.getBrandId(),
                GenericSendMailParam.getEmail(param),
                gson.toJson(request)
        )
                .submit(NetworkTaskProvider.getTaskManager(), io.reactivex.schedulers.Schedulers.io())
                .map(response -> request);
    }

    /**
     * Listens for connectivity changes only when consultation mode is enabled in preferences. Each
     * broadcast refreshes the connection flag and may start a resend.
     */
    public static void registerReceiver() {
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.isEnabled()) {
            Globals.getInstance().registerReceiver(unsentEmailReceiver,
                    new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    /**
     * For each product without sub-products, or for each sub-product otherwise, an icon that
     * already parses as a URI is used as it is, and a local path is uploaded. Uploads start only
     * when the returned Single is subscribed, and any failing upload fails the whole request.
     */
    public final Single<ShareRequest> createShareRequestWithProducts(final GenericSendMailParam param,
                                                                  final String collagePath,
                                                                  final Collection<SharePageWebViewActivity.ShareProduct> products) {
        final List<Single<String>> imageUrls = new ArrayList<>();
        for (final SharePageWebViewActivity.ShareProduct product : products) {
            if (CollectionUtils.isEmpty(product.getSubProducts())) {
                final String imagePath = product.getProductIcon();
                if (UriUtils.isUri(imagePath)) {
                    imageUrls.add(Single.just(imagePath));
                    continue;
                }
                imageUrls.add(uploadShareImage(new File(imagePath)).map(Uri::toString));
                continue;
            }
            for (final SharePageWebViewActivity.ShareProduct subProduct : product.getSubProducts()) {
                final String imagePath = subProduct.getProductIcon();
                if (UriUtils.isUri(imagePath)) {
                    imageUrls.add(Single.just(imagePath));
                    continue;
                }
                imageUrls.add(uploadShareImage(new File(imagePath)).map(Uri::toString));
            }
        }
        // The outer zip waits for both the collage upload and the combined product URLs, then puts
        // the collage first so index 0 is always the collage URL.
        return Single.zip(
                uploadShareImage(new File(collagePath)).map(Uri::toString),
                Single.zip(imageUrls, ConsultationShareImageUnit::toStrings),
                ConsultationShareImageUnit::prependCollageUrl
        ).map(urls -> toShareRequest(products, param, urls));
    }

    /**
     * Returns the mapped upload for the file, or creates and stores one; imageSize only matters
     * when a new upload is created. The lock keeps two callers for the same file from starting two
     * uploads.
     */
    public final synchronized Single<Uri> getOrCreateUpload(@NonNull final File file, final int imageSize) {
        Single<Uri> upload = uploads.get(file);
        if (upload == null) {
            upload = createUpload(file, imageSize);
            uploads.put(file, upload);
        }
        return upload;
    }

    /**
     * Dropping the entry makes the next request for this file start a fresh upload instead of
     * replaying a cached failure.
     */
    public final synchronized void removeUpload(@NonNull final File file) {
        uploads.remove(file);
    }

    /**
     * Uploads at the brand's image size and then sends the plain mail; a null file throws at once
     * rather than on subscription.
     */
    public final Single<SendEmailRequest.EmailContent> uploadAndSendMail(@NonNull final File file,
                                                               @NonNull final String emailAddress,
                                                               @NonNull final JSONArray skus,
                                                               final boolean receiveFlag) {
        Objects.requireNonNull(file);
        return Single.just(file)
                .flatMap(this::uploadShareImage)
                .flatMap(uri -> postImageMail(emailAddress, skus, receiveFlag, uri));
    }

    /**
     * Builds and posts the share request, then reports it as an EmailContent carrying the
     * recipient, the brand id and the collage URL.
     */
    public final Single<SendEmailRequest.EmailContent> sendGenericMail(@NonNull final GenericSendMailParam param,
                                                             @NonNull final String collagePath,
                                                             @NonNull final Collection<SharePageWebViewActivity.ShareProduct> products) {
        return createShareRequest(param, collagePath, products)
                .flatMap(request -> postGenericMail(param, request))
                .map(request -> new SendEmailRequest.Builder(
                        GenericSendMailParam.getEmail(param),
                        ConsultationModeUnit.getBrandId(),
                        ShareRequest.getWebPhotoInfo(request).getPhotoUrl()
                ).build());
    }

    /**
     * An error and a disposal before completion both queue the mail on disk, which also arms the
     * 20-minute retry; a successful send leaves nothing on disk.
     */
    public Single<SendEmailRequest.EmailContent> sendGenericMailWithCache(@NonNull final GenericSendMailParam param,
                                                                @NonNull final String collagePath,
                                                                @NonNull final Collection<SharePageWebViewActivity.ShareProduct> products) {
        return sendGenericMail(param, collagePath, products)
                .doOnError(error -> {
                    Log.errorThrowable("ConsultationShareImageUnit", "[sendGenericMailWithCache] - error: ", error);
                    UnsentEmailUnit.saveUnsentGenericMail(param, collagePath, products);
                })
                .doOnDispose(() -> UnsentEmailUnit.saveUnsentGenericMail(param, collagePath, products));
    }

    /**
     * Same queuing rule for a plain mail; the image is copied into the queue, so the resend does
     * not need the file passed in here.
     */
    public Single<SendEmailRequest.EmailContent> sendMailWithCache(@NonNull final File file,
                                                         @NonNull final String emailAddress,
                                                         @NonNull final JSONArray skus,
                                                         final boolean receiveFlag) {
        return uploadAndSendMail(file, emailAddress, skus, receiveFlag)
                .doOnError(error -> UnsentEmailUnit.saveUnsentMail(file, emailAddress, skus, receiveFlag))
                .doOnDispose(() -> UnsentEmailUnit.saveUnsentMail(file, emailAddress, skus, receiveFlag));
    }

    public Single<Uri> uploadImage(final File file, final int imageSize) {
        // The failed upload is removed from the map so it is not replayed later; the error still
        // reaches the subscriber.
        return getOrCreateUpload(file, imageSize).doOnError(error -> removeUpload(file));
    }

    /**
     * The file uploaded as it is (one upload per file, tried up to 1 + retries times) and the
     * address it is read from; a failed upload is dropped so a later call tries again.
     */
    public Single<Uri> getUri(final File file, final int retries) {
        // defer is needed because retry resubscribes to the same source. Without it every retry
        // would get the cached Single that already failed. With it each attempt looks the file up
        // again after doOnError removed the failed entry, and so starts a new upload.
        return Single.defer(() -> getOrCreateUpload(file, 0).doOnError(error -> removeUpload(file))).retry(retries);
    }

    /**
     * Same as uploadImage, with the size read from the current brand setting at call time; since
     * uploads are cached per file, a file already uploaded at another size keeps that upload.
     */
    public Single<Uri> uploadShareImage(final File file) {
        return getOrCreateUpload(file, ConsultationModeUnit.getCurrentBrandSetting().getUploadImageSize())
                .doOnError(error -> removeUpload(file));
    }

    /**
     * Shares only the collage: the payload has no products and carries the collage URL as the
     * photo URL. Creating the File inside fromCallable delays it to subscription, so a null path
     * arrives as an error signal.
     */
    public final Single<ShareRequest> createCollageShareRequest(final GenericSendMailParam param, final String collagePath) {
        return Single.fromCallable(() -> new File(collagePath))
                .flatMap(file -> uploadShareImage(file).map(Uri::toString))
                .map(url -> new ShareRequest(param, new SharePageWebViewActivity.ProductPhotoPayload(null, url)));
    }

    public final Single<ShareRequest> createShareRequest(@NonNull final GenericSendMailParam param,
                                                      @NonNull final String collagePath,
                                                      @NonNull final Collection<SharePageWebViewActivity.ShareProduct> products) {
        // TextUtils.isEmpty treats null as empty, so a null or empty path fails the Single instead
        // of throwing.
        if (TextUtils.isEmpty(collagePath)) {
            return Single.error(new IllegalArgumentException("collage path is empty"));
        }
        // Products are included only when the app payload's includeProduct flag is set and the
        // collection is non-empty; otherwise only the collage is shared.
        return PhotoSettings.isIncludeProduct(GenericSendMailParam.getPayloadFromApp(param).getWebPhotoInfo())
                && !CollectionUtils.isEmpty(products)
                ? createShareRequestWithProducts(param, collagePath, products)
                : createCollageShareRequest(param, collagePath);
    }

    /**
     * Starts a resend if none is running and returns its state, or returns the running one, so
     * callers can watch progress and the pending count.
     */
    public static UnsentEmailUnit.SendState sendUnsentMails() {
        return unsentEmailReceiver.getOrCreateSendState();
    }

    public static ConsultationShareImageUnit newInstance() {
        return new ConsultationShareImageUnit();
    }

    public static String getUnsentMailDir() {
        return unsentMailDir;
    }

    public static com.google.gson.Gson getGson() {
        return gson;
    }

    public static UnsentEmailUnit getUnsentEmailReceiver() {
        return unsentEmailReceiver;
    }

    public static String getUnsentGenericMailDir() {
        return unsentGenericMailDir;
    }

    /**
     * These static wrappers let the anonymous resend functions call the non-queuing send paths on
     * a fresh unit, so a failed resend is not written to disk a second time.
     */
    public static io.reactivex.Completable uploadSilentlyWith(final ConsultationShareImageUnit unit,
                                            final File file,
                                            final String emailAddress,
                                            final JSONArray skus,
                                            final boolean receiveFlag) {
        return unit.uploadSilently(file, emailAddress, skus, receiveFlag);
    }

    public static Single<SendEmailRequest.EmailContent> sendGenericMailSilently(final ConsultationShareImageUnit unit,
                                                                      final GenericSendMailParam param,
                                                                      final String collagePath,
                                                                      final Collection<SharePageWebViewActivity.ShareProduct> products) {
        return unit.sendGenericMail(param, collagePath, products);
    }

    /**
     * Runs the plain upload and send, keeping only completion or error.
     */
    public final io.reactivex.Completable uploadSilently(@NonNull final File file,
                                       @NonNull final String emailAddress,
                                       @NonNull final JSONArray skus,
                                       final boolean receiveFlag) {
        return uploadAndSendMail(file, emailAddress, skus, receiveFlag).toCompletable();
    }

    /**
     * Static fields hold the connection flag, the waiting retry timer and the running send state;
     * the synchronized methods and the clear helpers all lock the receiver instance.
     */
    public static final class UnsentEmailUnit extends BroadcastReceiver {

        /**
         * Written by onReceive and read by createSendState; false until the first broadcast
         * arrives, so sending is refused before then.
         */
        public static volatile boolean connected;
        /**
         * Non-null only while a retry timer is waiting; cleared when it ends so a later
         * scheduleRetry can arm a new one.
         */
        public static io.reactivex.Completable retryTimer;
        /**
         * Non-null only while a resend is running, so repeated requests share one run.
         */
        public static SendState sendState;

        public UnsentEmailUnit() {}

        public static io.reactivex.Completable resendGenericMails(@NonNull final io.reactivex.subjects.Subject<Integer> progress,
                                                @NonNull final Counter counter) {
            // Walks every entry folder under the generic-mail directory, reads its MailRequest and
            // resends its saved image. Each entry blocks until its mail is done, so entries are
            // handled one after another in listing order.
            return Observable.fromCallable(UnsentEmailUnit::ensureGenericMailDir)
                    .flatMap(UnsentEmailUnit::listGenericEntries)
                    .flatMapCompletable(new io.reactivex.functions.Function<File, io.reactivex.CompletableSource>() {
                        @Override
                        public io.reactivex.CompletableSource apply(@NonNull final File entry) throws Exception {
                            // The copied collage is used instead of the MailRequest's collagePath,
                            // so the resend does not depend on the file at that path still
                            // existing.
                            final File imageFile = new File(entry.getAbsolutePath() + "/image.jpg");

                            FileReader fr = null;
                            try {
                                fr = new FileReader(entry.getAbsolutePath() + "/UnSentMail.json");
                                final MailRequest mailRequest = ConsultationShareImageUnit.getGson().fromJson(fr, MailRequest.class);
                                // A failed send throws out of apply, which ends the whole pass;
                                // entries not reached yet stay on disk for the next run.
                                resendMail(entry, imageFile.getAbsolutePath(), mailRequest);
                                return io.reactivex.Completable.complete();
                            } finally {
                                // The reader is closed whether parsing or sending failed.
                                IO.close(fr);
                            }
                        }

                        private void resendMail(@NonNull final File entry,
                                                @NonNull final String imagePath,
                                                @NonNull final MailRequest mailRequest) {
                            // Uses sendGenericMail rather than the caching variant, so a failure
                            // here does not write a second copy of the entry.
                            sendGenericMailSilently(
                                    newInstance(),
                                    MailRequest.getGenericSendMailParam(mailRequest),
                                    imagePath,
                                    MailRequest.getProducts(mailRequest)
                            )
                                    .doOnError(progress::onError)
                                    .toCompletable()
                                    .doOnComplete(() -> emitCountAndDelete(progress, counter, entry))
                                    .blockingAwait();
                        }

                        private void emitCountAndDelete(@NonNull final io.reactivex.subjects.Subject<Integer> progress,
                                                        @NonNull final Counter counter,
                                                        @NonNull final File file) throws Exception {
                            // The counter is shared with the plain-mail pass, so the value is the
                            // running total across both directories, starting at 1.
                            progress.onNext(Counter.nextValue(counter));
                            FileUtils2.delete(file);
                        }
                    });
        }

        public static io.reactivex.Completable resendUnsentMails(@NonNull final io.reactivex.subjects.Subject<Integer> progress,
                                               @NonNull final Counter counter) {
            // Same walk for the plain-mail directory: each entry's RecipientInfo supplies the
            // address, SKUs and flag, and image.jpg is resent.
            return Observable
                    .fromCallable(UnsentEmailUnit::ensureUnsentMailDir)
                    .flatMap(UnsentEmailUnit::listUnsentEntries)
                    .flatMapCompletable(new io.reactivex.functions.Function<File, io.reactivex.CompletableSource>() {
                        @Override
                        public io.reactivex.CompletableSource apply(@NonNull final File entry) throws Exception {
                            final File imageFile = new File(entry.getAbsolutePath() + "/image.jpg");

                            FileReader fr = null;
                            try {
                                fr = new FileReader(entry.getAbsolutePath() + "/UnSentMail.json");
                                final RecipientInfo recipientInfo = ConsultationShareImageUnit.getGson().fromJson(fr, RecipientInfo.class);
                                resendMail(
                                        entry, imageFile,
                                        RecipientInfo.getEmailAddress(recipientInfo),
                                        RecipientInfo.getSkus(recipientInfo),
                                        RecipientInfo.isReceiveFlag(recipientInfo)
                                );
                                return io.reactivex.Completable.complete();
                            } finally {
                                IO.close(fr);
                            }
                        }

                        private void resendMail(@NonNull final File entry,
                                                @NonNull final File imageFile,
                                                @NonNull final String emailAddress,
                                                @NonNull final JSONArray skus,
                                                final boolean receiveFlag) {
                            // Again the non-queuing path, so a failed resend leaves only the
                            // existing entry on disk.
                            uploadSilentlyWith(
                                    newInstance(),
                                    imageFile,
                                    emailAddress,
                                    skus,
                                    receiveFlag
                            ).doOnError(progress::onError)
                                    .doOnComplete(() -> emitCountAndDelete(progress, counter, entry))
                                    .blockingAwait();
                        }

                        private void emitCountAndDelete(@NonNull final io.reactivex.subjects.Subject<Integer> progress,
                                                        @NonNull final Counter counter,
                                                        @NonNull final File file) throws Exception {
                            // Same shared count as the generic pass, then the whole entry folder
                            // is deleted.
                            progress.onNext(Counter.nextValue(counter));
                            FileUtils2.delete(file);
                        }
                    });
        }

        /**
         * The result of mkdirs is ignored; the File is returned either way.
         */
        public static File ensureGenericMailDir() {
            final File unsentGenericMailDir = new File(ConsultationShareImageUnit.getUnsentGenericMailDir());
            unsentGenericMailDir.mkdirs();
            return unsentGenericMailDir;
        }

        public static File ensureUnsentMailDir() {
            final File unsentMailDir = new File(ConsultationShareImageUnit.getUnsentMailDir());
            unsentMailDir.mkdirs();
            return unsentMailDir;
        }

        /**
         * Runs from the timer's doFinally; it takes the same lock as scheduleRetry, so clearing
         * and arming cannot interleave.
         */
        private void clearRetryTimer() {
            synchronized (UnsentEmailUnit.this) {
                retryTimer = null;
            }
        }

        /**
         * Runs from the send's doFinally under the same lock as getOrCreateSendState, so a new run
         * is created only after the old state is cleared.
         */
        private void clearSendState() {
            synchronized (UnsentEmailUnit.this) {
                sendState = null;
            }
        }

        /**
         * Schedule a retry only if there are pending emails to be processed.
         */
        private void scheduleRetryIfPending() {
            final File unsentMailDir = UnsentEmailUnit.getUnsentMailDir();
            try {
                // Entries still present after a successful pass, such as ones saved after the
                // listing was taken, arm another retry. list() may return null, which makes the
                // set construction throw; that and any other exception are swallowed below, and
                // then no retry is armed.
                final boolean hasUnsentMails = !CollectionUtils.isEmpty(Sets.newHashSet(unsentMailDir.list()));
                if (hasUnsentMails) {
                    scheduleRetry();
                }
            } catch (final Throwable ignored) {
                // There's nothing we can do with this situation
            }
        }

        private void scheduleRetryOnError(@NonNull final Throwable error) {
            // Without a connection the next connectivity broadcast restarts sending, so only other
            // failures arm the timer.
            if (!(error instanceof YMKNetworkAPI.NoConnectionException)) {
                scheduleRetry();
            }
        }

        public static void saveUnsentGenericMail(@NonNull final GenericSendMailParam param,
                                                 @NonNull final String collagePath,
                                                 @NonNull final Collection<SharePageWebViewActivity.ShareProduct> products) {
            // Each saved mail gets a fresh folder named by System.nanoTime(), which keeps entries
            // apart.
            final File unSentMailEntryDir = new File(ConsultationShareImageUnit.getUnsentGenericMailDir() + "/" + System.nanoTime());
            unSentMailEntryDir.mkdirs();

            FileWriter fw = null;
            try {
                fw = new FileWriter(unSentMailEntryDir.getAbsolutePath() + "/UnSentMail.json");
                ConsultationShareImageUnit.getGson().toJson(
                        new MailRequest(param, collagePath, products),
                        fw
                );
                final File targetFile = new File(unSentMailEntryDir.getAbsolutePath() + "/image.jpg");
                // The collage is copied in as image.jpg, so the queued mail no longer needs the
                // file at collagePath.
                FileUtils2.copy(new File(collagePath), targetFile);
                // Arms the 20-minute timer, or leaves an already armed one alone, so a new entry
                // is retried even without a connectivity change.
                getUnsentEmailReceiver().scheduleRetry();
            } catch (final IOException e) {
                // Write and copy errors are rethrown through Exceptions.propagate rather than
                // swallowed.
                throw Exceptions.propagate(e);
            } finally {
                // Closing in finally also flushes the JSON to disk.
                IO.close(fw);
            }
        }

        public static void saveUnsentMail(@NonNull final File shareImage,
                                          @NonNull final String emailAddress,
                                          @NonNull final JSONArray skus,
                                          final boolean receiveFlag) {
            // Same folder scheme as the generic queue, under the plain-mail directory.
            final File unSentMailEntryDir = new File(ConsultationShareImageUnit.getUnsentMailDir() + "/" + System.nanoTime());
            unSentMailEntryDir.mkdirs();

            FileWriter fw = null;
            try {
                fw = new FileWriter(unSentMailEntryDir.getAbsolutePath() + "/UnSentMail.json");
                ConsultationShareImageUnit.getGson().toJson(
                        RecipientInfo.of(emailAddress, skus, receiveFlag),
                        fw
                );
                File targetFile = new File(unSentMailEntryDir.getAbsolutePath() + "/image.jpg");
                // The share image is copied, so the resend reads image.jpg and not the file passed
                // in.
                FileUtils2.copy(shareImage, targetFile);
                getUnsentEmailReceiver().scheduleRetry();
            } catch (final IOException e) {
                throw Exceptions.propagate(e);
            } finally {
                IO.close(fw);
            }
        }

        /**
         * Create a new SendState to track the unsent emails' sending state.
         */
        @NonNull
        public final synchronized SendState createSendState() {
            // When offline it returns a ready-failed state and does not read the directories.
            if (!connected) {
                return SendState.failure(new YMKNetworkAPI.NoConnectionException());
            }
            final Counter counter = new Counter();
            // A size-1 replay keeps only the latest count, so a late subscriber sees the current
            // total; toSerialized lets signals come from any thread.
            final io.reactivex.subjects.Subject<Integer> progress = ReplaySubject.<Integer>createWithSize(1).toSerialized();
            // Both passes share the counter and the progress subject, and progress completes only
            // after both passes complete.
            final io.reactivex.Completable resend = io.reactivex.Completable
                    .mergeArray(
                            resendUnsentMails(progress, counter),
                            resendGenericMails(progress, counter)
                    )
                    .doOnComplete(progress::onComplete);
            // pendingCount is read here, so it counts the entries present when the run is created.
            return SendState.success(progress, resend);
        }

        /**
         * Each connectivity broadcast refreshes the flag; a connected one starts a resend unless
         * one is already running.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            connected = NetworkUtils.isConnected(context);

            if (connected) {
               getOrCreateSendState();
            }
        }

        /**
         * Set timer after error occurs when sending unsent emails.
         */
        @SuppressLint("CheckResult")
        public final synchronized void scheduleRetry() {
            // Calls made while a timer is waiting do nothing, so several saves in a row lead to
            // one retry 20 minutes after the first. When the timer fires it starts a resend or
            // joins the running one; its error consumer discards errors.
            if (retryTimer == null) {
                retryTimer = io.reactivex.Completable.timer(20L, TimeUnit.MINUTES);
                retryTimer
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .doFinally(this::clearRetryTimer)
                        .subscribe(this::getOrCreateSendState, io.reactivex.internal.functions.Functions.emptyConsumer());
            }
        }

        /**
         * Only one resend runs at a time: the first caller creates it and subscribes it on the IO
         * scheduler, and later callers get the same state until doFinally clears it. On success
         * the plain-mail folder is checked again; on failure the timer may be armed. An offline
         * failed state is stored and cleared the same way.
         */
        @SuppressLint("CheckResult")
        @NonNull
        public final synchronized SendState getOrCreateSendState() {
            if (sendState == null) {
                sendState = createSendState();
                SendState.getCompletable(sendState)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .doFinally(this::clearSendState)
                        .subscribe(this::scheduleRetryIfPending, this::scheduleRetryOnError);
            }
            return sendState;
        }

        public static File getUnsentMailDir() {
            // Makes sure the folder exists before returning it, so listing and counting see a
            // directory.
            final File unsentMailDir = ensureUnsentMailDir();
            return unsentMailDir;
        }

        public static File getGenericMailDir() {
            // Same for the generic-mail folder.
            return ensureGenericMailDir();
        }

        public static ObservableSource<File> listGenericEntries(@NonNull final File genericMailDir) throws Exception {
            // Each child of the directory, one per queued mail, becomes one item.
            return Observable.fromArray(genericMailDir.listFiles());
        }

        public static ObservableSource<File> listUnsentEntries(@NonNull final File unsentMailDir) throws Exception {
            // Same for the plain-mail directory.
            return Observable.fromArray(unsentMailDir.listFiles());
        }

        /**
         * Running count of mails resent in one send state; the first call returns 1.
         */
        public static final class Counter {

            public int count;

            public Counter() {}

            public static int nextValue(@NonNull final Counter counter) {
                return counter.increment();
            }

            public final int increment() {
                return ++count;
            }
        }

        /**
         * What callers get back: the pending count at the start, the stream of counts, and the
         * completable for the whole run.
         */
        public static final class SendState {

            public final int pendingCount;
            public final Observable<Integer> progress;
            @NonNull
            public final io.reactivex.Completable completable;

            public SendState(final int pendingCount,
                             @NonNull final Observable<Integer> progress,
                             @NonNull final io.reactivex.Completable completable) {
                this.pendingCount = pendingCount;
                this.progress = progress;
                this.completable = completable;
            }

            @NonNull
            public static SendState success(@NonNull final Observable<Integer> progress,
                                            @NonNull final io.reactivex.Completable completable) {
                // Sum of the entries in both folders; for example 2 plain and 1 generic give 3,
                // which matches the last progress value if all three are sent.
                final int pendingCount = UnsentEmailUnit.getUnsentMailDir().list().length
                        + UnsentEmailUnit.getGenericMailDir().list().length;

                return new SendState(pendingCount, progress, completable);
            }

            @NonNull
            public static io.reactivex.Completable getCompletable(@NonNull final SendState sendState) {
                return sendState.completable;
            }

            @NonNull
            public static SendState failure(@NonNull final Throwable error) {
                return errorState(error);
            }

            @NonNull
            public static SendState errorState(@NonNull final Throwable error) {
                // A failed state has 0 pending, and both streams fail with the same error.
                return new SendState(0, Observable.error(error), io.reactivex.Completable.error(error));
            }
        }
    }

    /**
     * Stored form of a queued generic mail; on resend only the param and the products are read,
     * and image.jpg takes the place of collagePath.
     */
    @Gsonlizable
    public static final class MailRequest {

        @NonNull
        private final GenericSendMailParam genericSendMailParam;

        @NonNull
        private final String collagePath;

        @NonNull
        private final Collection<SharePageWebViewActivity.ShareProduct> products;

        public MailRequest(@NonNull final GenericSendMailParam genericSendMailParam,
                           @NonNull final String collagePath,
                           @NonNull final Collection<SharePageWebViewActivity.ShareProduct> products) {
            this.genericSendMailParam = Objects.requireNonNull(genericSendMailParam);
            this.collagePath = Objects.requireNonNull(collagePath);
            this.products = products;
        }

        @NonNull
        public static GenericSendMailParam getGenericSendMailParam(@NonNull final MailRequest mailRequest) {
            return mailRequest.genericSendMailParam;
        }

        @NonNull
        public static Collection<SharePageWebViewActivity.ShareProduct> getProducts(@NonNull final MailRequest mailRequest) {
            return mailRequest.products;
        }
    }

    /**
     * Stored form of a queued plain mail; the private constructor leaves creation to of(), which
     * rejects a null address or null SKUs, and to Gson when reading.
     */
    @Gsonlizable
    public static final class RecipientInfo {

        private String emailAddress;
        private JSONArray skus;
        private boolean receiveFlag;

        private RecipientInfo() {}

        public static RecipientInfo of(@NonNull final String emailAddress,
                                       @NonNull final JSONArray skus,
                                       final boolean receiveFlag) {
            final RecipientInfo mail = new RecipientInfo();
            mail.emailAddress = Objects.requireNonNull(emailAddress);
            mail.skus = Objects.requireNonNull(skus);
            mail.receiveFlag = receiveFlag;
            return mail;
        }

        public static String getEmailAddress(final RecipientInfo recipientInfo) {
            return recipientInfo.emailAddress;
        }

        public static JSONArray getSkus(final RecipientInfo recipientInfo) {
            return recipientInfo.skus;
        }

        public static boolean isReceiveFlag(final RecipientInfo recipientInfo) {
            return recipientInfo.receiveFlag;
        }
    }

    /**
     * Body of a generic mail, serialized with Gson, with these field names as the JSON keys.
     */
    @Gsonlizable
    public static final class ShareRequest {

        private final boolean receiveflag;
        private final String smtpServer;
        private final String type;
        private final SharePageWebViewActivity.ProductPhotoPayload webPhotoInfo;

        /**
         * No-arg constructor that Gson uses when reading, so fields missing from the JSON keep
         * these defaults.
         */
        public ShareRequest() {
            receiveflag = false;
            smtpServer = null;
            type = null;
            webPhotoInfo = new SharePageWebViewActivity.ProductPhotoPayload(null, "");
        }

        public ShareRequest(@NonNull final GenericSendMailParam param,
                            @NonNull final SharePageWebViewActivity.ProductPhotoPayload webPhotoInfo) {
            // receiveflag comes from the HTML payload; smtpServer and type take their defaults
            // only when the app payload's matching flag is true.
            this.receiveflag = GenericSendMailParam.getPayloadFromHtml(param).isReceiveflag();
            this.smtpServer = AppPayload.isSmtpServer(GenericSendMailParam.getPayloadFromApp(param)) ? defaultSmtpServer() : null;
            this.type = AppPayload.isType(GenericSendMailParam.getPayloadFromApp(param)) ? defaultType() : null;
            this.webPhotoInfo = webPhotoInfo;
        }

        @NonNull
        public static SharePageWebViewActivity.ProductPhotoPayload getWebPhotoInfo(@NonNull final ShareRequest request) {
            return request.webPhotoInfo;
        }

        public static String defaultSmtpServer() {
            return null;
        }

        public static String defaultType() {
            return null;
        }
    }

    /**
     * Gson-mapped parameters of a generic mail; the JSON keys are email, payloadFromAPP and
     * payloadFromHTML.
     */
    @Gsonlizable
    public static final class GenericSendMailParam {

        private final String email;

        private final AppPayload payloadFromAPP;

        private final HtmlPayload payloadFromHTML;

        /**
         * Defaults for when Gson builds the object and the JSON leaves a field out: an empty email
         * and default nested payloads, so a missing section does not come back as null.
         */
        public GenericSendMailParam() {
            this.email = "";
            this.payloadFromHTML = new HtmlPayload();
            this.payloadFromAPP = new AppPayload();
        }

        @NonNull
        public String getHtmlPageIndex() {
            return payloadFromHTML.getPageIndex();
        }

        @NonNull
        public static String getEmail(@NonNull final GenericSendMailParam param) {
            return param.email;
        }

        @NonNull
        public static HtmlPayload getPayloadFromHtml(@NonNull final GenericSendMailParam param) {
            return param.payloadFromHTML;
        }

        @NonNull
        public static AppPayload getPayloadFromApp(@NonNull final GenericSendMailParam param) {
            return param.payloadFromAPP;
        }

        /**
         * Reads photonumber from the app payload's photo settings; it is -1 when the JSON did not
         * set it.
         */
        public int getPhotoNumber() {
            return PhotoSettings.getPhotoNumber(payloadFromAPP.getWebPhotoInfo());
        }
    }

    /**
     * HTML-side part of the parameters; pageIndex defaults to empty and receiveflag to false.
     */
    @Gsonlizable
    public static final class HtmlPayload {

        private String pageIndex = "";
        private final boolean receiveflag;

        private HtmlPayload() {
            this.receiveflag = false;
        }

        public boolean isReceiveflag() {
            return receiveflag;
        }

        @NonNull
        public String getPageIndex() {
            return pageIndex;
        }
    }

    /**
     * App-side part of the parameters: the type and smtpServer flags used by ShareRequest, and the
     * photo settings that decide whether products are shared.
     */
    @Gsonlizable
    public static final class AppPayload {

        private final boolean type;
        private final boolean smtpServer;
        private final PhotoSettings webPhotoInfo;

        private AppPayload() {
            this.smtpServer = false;
            this.type = false;
            this.webPhotoInfo = new PhotoSettings();
        }

        public static boolean isType(@NonNull final AppPayload payload) {
            return payload.type;
        }

        public static boolean isSmtpServer(@NonNull final AppPayload payload) {
            return payload.smtpServer;
        }

        @NonNull
        public PhotoSettings getWebPhotoInfo() {
            return webPhotoInfo;
        }
    }

    @Gsonlizable
    public static final class PhotoSettings {

        /**
         * Read from the JSON key photonumber; it stays -1 when the key is absent.
         */
        @SerializedName("photonumber")
        private int photoNumber = -1;
        /**
         * When true and products are given, the share includes the uploaded product images.
         */
        private final boolean includeProduct;

        private PhotoSettings() {
            this.includeProduct = false;
        }

        public static boolean isIncludeProduct(@NonNull final PhotoSettings settings) {
            return settings.includeProduct;
        }

        public static int getPhotoNumber(@NonNull final PhotoSettings settings) {
            return settings.photoNumber;
        }
    }
}
