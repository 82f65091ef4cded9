package looks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.util.concurrent.ListenableFuture;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;

import java.util.concurrent.CancellationException;

import app.content.LookApplyHelper;
import app.ids.YmkDatabase;
import app.util.HangupListeners;
import face.FaceData;
import io.reactivex.Single;

/**
 * The looks page's side of LookApplyHelper: the look intensity a look starts at, settings at an
 * intensity, and loading a stored look's settings for the photo being edited.
 */
public final class LookSettingHelper {

    private LookSettingHelper() {
    }

    public static int getIntensity(@NonNull Options options) {
        return LookApplyHelper.getDefaultIntensity(options.config);
    }

    public static MakeupLookSettings createSetting(@NonNull MakeupLookSettings applied, int intensity) {
        return LookApplyHelper.copyLookWithIntensity(applied, intensity);
    }

    public static ListenableFuture<MakeupLookSettings> loadSetting(@Nullable String lookGuid) {
        return LookApplyHelper.loadOriginalLookAsync(lookGuid);
    }

    /**
     * Makes the loaded look ready for the photo in place (accessories worn before are dropped) and
     * answers true; it fails once the page is gone (CancellationException) or when the photo has no
     * face to put makeup on (IllegalStateException).
     */
    public static Single<Boolean> prepare(@NonNull MakeupLookSettings setting,
                                          @NonNull HangupListeners.ActivityHandle checker,
                                          @Nullable FaceData face) {
        return Single.fromCallable(() -> {
            if (!checker.isAlive()) {
                throw new CancellationException("looks page closed");
            }
            if (face == null) {
                throw new IllegalStateException("no face selected");
            }
            LookApplyHelper.resetMakeupAccessories(setting);
            return Boolean.TRUE;
        }).subscribeOn(YmkDatabase.queryScheduler);
    }

    /** How the intensity is chosen: the look category the look is picked from. */
    public static final class Options {
        final LookApplyHelper.LookConfig config;

        private Options(LookApplyHelper.LookConfig config) {
            this.config = config;
        }

        public static Options defaults() {
            return new Options(LookApplyHelper.LookConfig.createDefault());
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private final LookApplyHelper.LookConfig.Builder config = LookApplyHelper.LookConfig.newBuilder();

            public Builder setCategory(long categoryId) {
                config.categoryId(categoryId);
                return this;
            }

            public Options build() {
                return new Options(config.build());
            }
        }
    }
}
