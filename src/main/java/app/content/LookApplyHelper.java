package app.content;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;

import java.util.ArrayList;

import app.ids.YmkDatabase;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;

/**
 * Loading a stored look as editor settings and preparing it to apply: the look's original
 * settings (read on the query executor), copies at a look intensity, and the accessories a
 * look must not carry over. The look intensity is in percent; 100 applies the look as designed.
 */
public final class LookApplyHelper {

    public static final int FULL_INTENSITY = 100;

    private LookApplyHelper() {
    }

    /** The settings of the stored look; settings that name only the guid when it isn't stored. */
    @WorkerThread
    public static MakeupLookSettings loadOriginalLook(@Nullable String lookGuid) {
        if (lookGuid == null || lookGuid.isEmpty()) {
            return new MakeupLookSettings();
        }
        YMKPrimitiveData.LookData look = PanelDataCenter.getLook(lookGuid);
        if (look != null && look != YMKPrimitiveData.LookData.EMPTY) {
            // The look's effects (its makeup) are read in before its settings are made.
            PanelDataCenter.loadLookEffects(look, NetworkTaskHelper.defaultContext());
        }
        return look != null && look != YMKPrimitiveData.LookData.EMPTY
                ? MakeupLookSettings.fromLook(look) : MakeupLookSettings.fromLookId(lookGuid);
    }

    public static ListenableFuture<MakeupLookSettings> loadOriginalLookAsync(@Nullable String lookGuid) {
        ListenableFutureTask<MakeupLookSettings> task = ListenableFutureTask.create(() -> loadOriginalLook(lookGuid));
        YmkDatabase.queryExecutor.execute(task);
        return task;
    }

    public static ListenableFuture<MakeupLookSettings> prepareOriginalLookSettingAsync(@Nullable String lookGuid) {
        return loadOriginalLookAsync(lookGuid);
    }

    /** The look intensity a look starts at: the config's own, else full. */
    public static int getDefaultIntensity(@NonNull LookConfig config) {
        return config.intensity != null ? config.intensity : FULL_INTENSITY;
    }

    /** A copy of the settings at the look intensity; the original is left as it is. */
    public static MakeupLookSettings copyLookWithIntensity(@NonNull MakeupLookSettings settings, int intensity) {
        MakeupLookSettings copy = new MakeupLookSettings(settings);
        copy.setLookIntensity(Math.max(0, Math.min(FULL_INTENSITY, intensity)));
        return copy;
    }

    /** The look's settings at the given look intensity, ready to apply (the source is left as it is). */
    public static MakeupLookSettings generateNewSetting(@NonNull MakeupLookSettings settings, int intensity) {
        return copyLookWithIntensity(settings, intensity);
    }

    /**
     * Puts the settings on the edited photo (the Stylist renders them, with the busy indicator when
     * showBusy); emits true once rendered while the handle is alive, false when it is not.
     */
    public static io.reactivex.Single<Boolean> applyLook(@NonNull MakeupLookSettings settings, @NonNull app.util.HangupListeners.ActivityHandle handle, boolean showBusy) {
        return io.reactivex.Single.<com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo>create(emitter -> com.google.common.util.concurrent.Futures.addCallback(
                com.torletro.youcammakeup.kernelctrl.Stylist.getInstance().applyLook(new com.torletro.youcammakeup.kernelctrl.Stylist.StyleTask.StyleTaskBuilder(settings,
                        com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo.builder().withMakeup().withViewUpdate().build()).showBusyIndicator(showBusy).build()),
                new com.google.common.util.concurrent.FutureCallback<com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo>() {
                    @Override
                    public void onSuccess(com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo info) {
                        emitter.onSuccess(info);
                    }

                    @Override
                    public void onFailure(@NonNull Throwable t) {
                        emitter.onError(t);
                    }
                }, com.google.common.util.concurrent.MoreExecutors.directExecutor()))
                .map(info -> handle.isAlive());
    }

    /** Drops the accessories (wig, eyewear, hat...) from the settings: a look doesn't keep the ones worn before it. */
    public static void resetMakeupAccessories(@NonNull MakeupLookSettings settings) {
        for (BeautyMode mode : new ArrayList<>(settings.getModeSettings())) {
            if (mode.isAccessory()) {
                settings.removeSetting(mode);
            }
        }
    }

    /** How a look is applied: the look category it was picked from and, if chosen, its intensity. */
    public static final class LookConfig {
        @Nullable
        public final String category;
        @Nullable
        public final Long categoryId;
        @Nullable
        public final Integer intensity;

        private LookConfig(Builder builder) {
            this.category = builder.category;
            this.categoryId = builder.categoryId;
            this.intensity = builder.intensity;
        }

        public static LookConfig createDefault() {
            return new Builder().build();
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String category;
            private Long categoryId;
            private Integer intensity;

            public Builder setCategory(@Nullable String category) {
                this.category = category;
                return this;
            }

            public Builder categoryId(@Nullable Long categoryId) {
                this.categoryId = categoryId;
                return this;
            }

            public Builder setIntensity(int intensity) {
                this.intensity = intensity;
                return this;
            }

            public LookConfig build() {
                return new LookConfig(this);
            }
        }
    }
}
