package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * The "how to" web pages of a brand's looks: one page a look button with a link, kept per brand
 * and language next to the other consultation web pages.
 */
public final class ConsultationLookHowToUnit {

    private ConsultationLookHowToUnit() {
    }

    /** The look the camera or the look toolbar has on ("" for none): the look a how-to page is for. */
    public static volatile String currentLookGuid = "";

    public static void setCurrentLook(String lookGuid) {
        currentLookGuid = lookGuid == null ? "" : lookGuid;
    }

    /** The button a consultation look shows (LookButtonInfo.lookButtonType, parsed by of). */
    public enum LookButtonType {
        NONE, SHOPPING_CART, FREE_GIFT;

        public static LookButtonType of(String name) {
            for (LookButtonType type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return NONE;
        }
    }

    /** Told which look the list selected, so its how-to page can be offered. */
    public interface HowToListener {
        void onLookSelected(String guid);
    }

    /** The button the current brand gives the look, NONE when the brand lists no button for it. */
    @NonNull
    public static LookButtonType getHowToUnit(String guid) {
        if (TextUtils.isEmpty(guid)) {
            return LookButtonType.NONE;
        }
        for (ConsultationModeUnit.LookButtonInfo info : ConsultationModeUnit.getCurrentBrandSetting().lookButtons) {
            if (guid.equals(info.guid)) {
                return LookButtonType.of(info.lookButtonType);
            }
        }
        return LookButtonType.NONE;
    }

    public static boolean hasHowToUnit(String guid) {
        return getHowToUnit(guid) != LookButtonType.NONE;
    }

    /** The link of the button the current brand gives the look ("" when it lists none). */
    @NonNull
    public static String getShopUrl(String guid) {
        if (!TextUtils.isEmpty(guid)) {
            for (ConsultationModeUnit.LookButtonInfo info : ConsultationModeUnit.getCurrentBrandSetting().lookButtons) {
                if (guid.equals(info.guid)) {
                    return info.lookButtonLink;
                }
            }
        }
        return "";
    }

    /** The guid the current brand lists the look's button under ("" when it lists none): the item its shop event names. */
    @NonNull
    public static String getSkuGuid(String guid) {
        if (!TextUtils.isEmpty(guid)) {
            for (ConsultationModeUnit.LookButtonInfo info : ConsultationModeUnit.getCurrentBrandSetting().lookButtons) {
                if (guid.equals(info.guid)) {
                    return info.guid;
                }
            }
        }
        return "";
    }

    /** The label the look's button shows in the look list (by its type); null when the brand gives it none. */
    @androidx.annotation.Nullable
    public static CharSequence getHowToLabel(String guid) {
        switch (getHowToUnit(guid)) {
            case SHOPPING_CART:
                return app.util.ResourceUtils.getString(veltavo.perfect.sweet.makeup.camera.virtual.makeover.R.string.product_promotion_shop_now);
            case FREE_GIFT:
                return app.util.ResourceUtils.getString(veltavo.perfect.sweet.makeup.camera.virtual.makeover.R.string.consultation_look_free_gift);
            default:
                return null;
        }
    }

    /** Where the look's how-to page is saved on the device ("" until it is downloaded); the editor offers it from there. */
    @NonNull
    public static String getHowToImagePath(String guid) {
        return TextUtils.isEmpty(guid) ? "" : getHowToUrl(guid);
    }

    /** The look's how-to page as saved by its downloader ("" until it is downloaded). */
    @NonNull
    public static String getHowToUrl(@NonNull String guid) {
        return QuickLaunchPreferenceHelper.ConsultationPrefs.getLookHowToPage(ConsultationModeUnit.getBrandId(),
                QuickLaunchPreferenceHelper.ConsultationPrefs.getLanguage() + "_" + guid);
    }

    /** Opens a look's saved how-to page (getHowToUrl) in the web viewer; nothing when none is saved. */
    public static void openHowTo(android.app.Activity activity, String url) {
        if (activity != null && !TextUtils.isEmpty(url)) {
            intents.ActivityLauncher.startWebViewerExSimple(activity, url, false);
        }
    }

    public static ConsultationWebPages.WebPageDownloader getLookHowToPageDownloader(@NonNull final String guid) {
        final String brandId = ConsultationModeUnit.getBrandId();
        final String language = QuickLaunchPreferenceHelper.ConsultationPrefs.getLanguage();
        return new ConsultationWebPages.CachedPageDownloader(
                new File(DownloadFolderHelper.getDownloadFolder() + "/consultation_web_page/LOOK_HOW_TO/" + guid),
                new ConsultationWebPages.PagePreference() {
                    @Override
                    public void clearUrl() {
                        QuickLaunchPreferenceHelper.ConsultationPrefs.clearLookHowToPage(brandId, language + "_" + guid);
                    }

                    @NonNull
                    @Override
                    public String getUrl() {
                        return QuickLaunchPreferenceHelper.ConsultationPrefs.getLookHowToPage(brandId, language + "_" + guid);
                    }

                    @Override
                    public void setUrl(@NonNull String pageUrl) {
                        QuickLaunchPreferenceHelper.ConsultationPrefs.setLookHowToPage(brandId, language + "_" + guid, pageUrl);
                    }
                });
    }

    /**
     * The look buttons of the current brand whose page is not saved yet.
     */
    public static List<ConsultationWebPages.PageDownloader> createDownloaders() {
        List<ConsultationWebPages.PageDownloader> downloaders = new ArrayList<>();
        for (ConsultationModeUnit.LookButtonInfo info : ConsultationModeUnit.getCurrentBrandSetting().lookButtons) {
            if (TextUtils.isEmpty(info.guid) || TextUtils.isEmpty(info.lookButtonLink)) {
                continue;
            }
            ConsultationWebPages.WebPageDownloader downloader = getLookHowToPageDownloader(info.guid);
            if (downloader.getExistingDirectory() == null) {
                downloaders.add(new ConsultationWebPages.PageDownloader("LOOK_HOW_TO_PAGE", info.lookButtonLink, downloader));
            }
        }
        return downloaders;
    }

    public static Single<Integer> getLookHowToDownloadCount() {
        return Single.fromCallable(() -> createDownloaders().size());
    }

    public static Completable downloadLookHowTo(final ConsultationModeUnit.CompletionCallback callback) {
        return Observable.defer(() -> Observable.fromIterable(createDownloaders()))
                .flatMapCompletable(downloader -> ConsultationWebPages.downloadAndApplyPage(callback, downloader), true);
    }

    public static Completable deleteFiles(@NonNull Collection<String> guids) {
        List<Completable> clears = new ArrayList<>();
        for (String guid : guids) {
            clears.add(getLookHowToPageDownloader(guid).clearCache());
        }
        return Completable.mergeDelayError(clears);
    }
}
