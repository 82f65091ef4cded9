package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.MakeupMode;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * "Download and use": a look or a pattern/palette picked in the store or from a deep link travels
 * to the camera or the editor as a UseTemplate in the intent extra EXTRA_KEY_DOWNLOADED_TEMPLATE,
 * and is applied there once. Screens that open the store mark the intent so the store knows the
 * user may come back to use what they download.
 */
public final class DownloadUseUtils {

    public static final String EXTRA_KEY_DOWNLOADED_TEMPLATE = "EXTRA_KEY_DOWNLOADED_TEMPLATE";
    public static final String EXTRA_KEY_DOWNLOAD_AND_USE = "EXTRA_KEY_DOWNLOAD_AND_USE";

    /** Set once the template in hand has been applied, so a later resume does not apply it again. */
    private static volatile boolean templateApplied;
    /** A template waits for its download to finish before it can be applied. */
    private static volatile boolean pending;
    /** The user came from the download page meaning to use what was downloaded. */
    private static volatile boolean usingDownload;

    private DownloadUseUtils() {
    }

    public static final class UseTemplate implements Serializable {
        private static final long serialVersionUID = 1L;

        /** The guid of the look, or of the pattern/palette item (buildGuid). */
        public final String typeGUID;
        public final String templateGuid;
        public final String patternGuid;
        public final String paletteGuid;
        public final MakeupMode makeupMode;
        public final BeautyMode beautyMode;
        public final ItemSubType itemSubType;
        public final String collectionId;
        public final boolean isPremium;
        /** The effect pack, its item and the background a downloaded effect template uses ("" for none). */
        public final String effectPackGuid;
        public final String effectItemGuid;
        public final String backgroundGuid;

        private UseTemplate(Builder builder) {
            this.effectPackGuid = builder.effectPackGuid != null ? builder.effectPackGuid : "";
            this.effectItemGuid = builder.effectItemGuid != null ? builder.effectItemGuid : "";
            this.backgroundGuid = builder.backgroundGuid != null ? builder.backgroundGuid : "";
            this.patternGuid = builder.patternGuid;
            this.paletteGuid = builder.paletteGuid;
            this.makeupMode = builder.makeupMode;
            this.beautyMode = builder.beautyMode;
            this.itemSubType = builder.itemSubType;
            this.collectionId = builder.collectionId;
            this.isPremium = builder.isPremium;
            this.typeGUID = builder.lookGuid != null ? builder.lookGuid
                    : buildGuid(builder.beautyMode, builder.patternGuid, builder.paletteGuid);
            this.templateGuid = typeGUID;
        }

        /**
         * The item a pattern/palette link downloads: the pattern itself for features that have
         * patterns only, else the palette.
         */
        public static String buildGuid(BeautyMode beautyMode, String patternGuid, String paletteGuid) {
            return isPatternOnly(beautyMode) || paletteGuid == null || paletteGuid.isEmpty() ? patternGuid : paletteGuid;
        }

        /** Features whose items are patterns without palettes: the accessories and the wig. */
        public static boolean isPatternOnly(BeautyMode beautyMode) {
            if (beautyMode == null) {
                return false;
            }
            switch (beautyMode) {
                case EYE_WEAR:
                case HAIR_BAND:
                case NECKLACE:
                case EARRINGS:
                case HAT:
                case WIG:
                    return true;
                default:
                    return false;
            }
        }

        public String getPatternGuid() {
            return patternGuid;
        }

        public String getPaletteGuid() {
            return paletteGuid;
        }

        @Override
        public String toString() {
            return "UseTemplate{" + typeGUID + ", " + makeupMode + ", " + beautyMode + "}";
        }

        public static final class Builder {
            private String lookGuid;
            private String patternGuid;
            private String paletteGuid;
            private MakeupMode makeupMode = MakeupMode.UNDEFINED;
            private BeautyMode beautyMode = BeautyMode.UNDEFINED;
            private ItemSubType itemSubType;
            private String collectionId;
            private boolean isPremium;
            private String effectPackGuid;
            private String effectItemGuid;
            private String backgroundGuid;

            public Builder effectPackGuid(String effectPackGuid) {
                this.effectPackGuid = effectPackGuid;
                return this;
            }

            public Builder effectItemGuid(String effectItemGuid) {
                this.effectItemGuid = effectItemGuid;
                return this;
            }

            public Builder backgroundGuid(String backgroundGuid) {
                this.backgroundGuid = backgroundGuid;
                return this;
            }

            public Builder lookGuid(String lookGuid) {
                this.lookGuid = lookGuid;
                return this;
            }

            public Builder setLookGuid(String lookGuid) {
                return lookGuid(lookGuid);
            }

            public Builder patternGuid(String patternGuid) {
                this.patternGuid = patternGuid;
                return this;
            }

            public Builder paletteGuid(String paletteGuid) {
                this.paletteGuid = paletteGuid;
                return this;
            }

            public Builder makeupMode(MakeupMode makeupMode) {
                this.makeupMode = makeupMode;
                return this;
            }

            public Builder setMakeupMode(MakeupMode makeupMode) {
                return makeupMode(makeupMode);
            }

            public Builder beautyMode(BeautyMode beautyMode) {
                this.beautyMode = beautyMode;
                return this;
            }

            public Builder setBeautyMode(BeautyMode beautyMode) {
                return beautyMode(beautyMode);
            }

            public Builder itemSubType(ItemSubType itemSubType) {
                this.itemSubType = itemSubType;
                return this;
            }

            public Builder collectionId(String collectionId) {
                this.collectionId = collectionId;
                return this;
            }

            public Builder premium(boolean isPremium) {
                this.isPremium = isPremium;
                return this;
            }

            public UseTemplate build() {
                return new UseTemplate(this);
            }
        }
    }

    /** The template the activity was started with, or null. */
    @Nullable
    public static UseTemplate getUseTemplate(@Nullable Activity activity) {
        if (activity == null || activity.getIntent() == null) {
            return null;
        }
        Object extra = activity.getIntent().getSerializableExtra(EXTRA_KEY_DOWNLOADED_TEMPLATE);
        return extra instanceof UseTemplate ? (UseTemplate) extra : null;
    }

    /** The template, read when subscribed; the reference holds null when there is none. */
    public static Single<AtomicReference<UseTemplate>> loadUseTemplate(@Nullable final Activity activity) {
        return Single.fromCallable(() -> new AtomicReference<>(getUseTemplate(activity)));
    }

    /** Drops the template from the activity's intent once it has been used. */
    public static void clearUseTemplate(@Nullable Activity activity) {
        if (activity != null && activity.getIntent() != null) {
            activity.getIntent().removeExtra(EXTRA_KEY_DOWNLOADED_TEMPLATE);
        }
    }

    public static void setApplied(boolean applied) {
        templateApplied = applied;
    }

    public static void setTemplateApplied(boolean applied) {
        setApplied(applied);
    }

    public static boolean isApplied() {
        return templateApplied;
    }

    public static void setPending(boolean isPending) {
        pending = isPending;
    }

    public static boolean isPending() {
        return pending;
    }

    public static void setUsingDownload(boolean using) {
        usingDownload = using;
    }

    /** Marks an intent to the store: what the user downloads there may be used right away. */
    public static void putDownloadUseExtras(Intent intent, boolean downloadAndUse) {
        intent.putExtra(EXTRA_KEY_DOWNLOAD_AND_USE, downloadAndUse);
    }

    public static void setDownloadUse(Intent intent, boolean downloadAndUse) {
        putDownloadUseExtras(intent, downloadAndUse);
    }

    public static void setFromPanel(Intent intent, boolean downloadAndUse) {
        putDownloadUseExtras(intent, downloadAndUse);
    }

    public static void putFromEdit(Intent intent, boolean downloadAndUse) {
        putDownloadUseExtras(intent, downloadAndUse);
    }

    public static void putFromPhotoEdit(Intent intent, boolean downloadAndUse) {
        putDownloadUseExtras(intent, downloadAndUse);
    }

    /**
     * The template the activity still has to use, or null: leaving such an activity goes back to
     * where the download started rather than to the launcher.
     */
    @Nullable
    public static UseTemplate getPendingUse(@Nullable Activity activity) {
        UseTemplate template = getUseTemplate(activity);
        return template != null && (usingDownload || !templateApplied) ? template : null;
    }

    @Nullable
    public static UseTemplate getDownloadIntent(@Nullable Activity activity) {
        return getPendingUse(activity);
    }

    @Nullable
    public static UseTemplate getDownloadUseTarget(@Nullable Activity activity) {
        return getPendingUse(activity);
    }

    /**
     * Before a deep link starts a new flow: a template left over from an earlier one that is not
     * waiting for its download is dropped, so it is not applied to the new flow.
     */
    public static Completable checkPendingDownloads(@Nullable final Activity activity) {
        return Completable.fromAction(() -> {
            if (!pending) {
                clearUseTemplate(activity);
                templateApplied = false;
            }
        });
    }
}
