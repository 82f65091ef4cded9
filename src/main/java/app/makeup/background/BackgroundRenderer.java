/*
 * Feeds background stickers from the current BackgroundConfig into two GPU background filters,
 * primary and secondary. A BackgroundLayers object owns everything loaded for one config. Static
 * stickers are decoded once into pixel buffers and pushed to the filters on each render call.
 * Animated stickers become BackgroundDecodeInfo decoders, which advanceFrames steps. setSetting
 * tears down the old layers before it builds new ones, and BackgroundDecodeInfo locks on host
 * while it uploads frames.
 */
package app.makeup.background;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.torletro.clgpuimage.GPUImageBackgroundFilter;
import com.torletro.clgpuimage.util.TextureAlignmentUtil;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.appinfo.PfCommons;
import bitmap.BitmapLoader;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.BaseVenusLive;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.VenusLiveHolder;

public class BackgroundRenderer {
    /**
     * Lock object shared with BackgroundDecodeInfo.decodeNextFrame, which holds it while pushing a
     * frame to a filter.
     */
    public final Object host;
    public final BaseVenusLive engine;
    public final Context context;
    public final GPUImageBackgroundFilter primaryFilter;
    public final GPUImageBackgroundFilter secondaryFilter;
    public BackgroundConfig setting;
    public BackgroundLayers layers;

    @NonNull
    public static byte[] extractPixels(@NonNull Bitmap bitmap) {
        Objects.requireNonNull(bitmap, "bitmap is null!!!");

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int bytesPerRow = bitmap.getRowBytes();
        // A bitmap passes if it is ARGB_8888 or if its row size divided by its width is 4.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888 && bytesPerRow / width != 4)
            throw new IllegalArgumentException("Unsupported bitmap!!! config=" + bitmap.getConfig() + ", stride=" + bytesPerRow + ", width=" + width);
        ByteBuffer byteBuffer = ByteBuffer.allocate(bytesPerRow * height);
        bitmap.copyPixelsToBuffer(byteBuffer);
        byte[] srcBytes = byteBuffer.array();

        // When rows carry no padding, the copied array itself is returned.
        if (width == bytesPerRow / 4)
            return srcBytes;
        // Example: with width 100 and 416 row bytes, each row contributes its first 400 bytes and
        // drops 16 bytes of padding, so the result holds 400 × height bytes.
        byte[] dstBytes = new byte[width * height * 4];
        for (int i = 0; i < height; ++i) {
            System.arraycopy(srcBytes, i * bytesPerRow, dstBytes, i * width * 4, width * 4);
        }
        return dstBytes;
    }

    /**
     * Re-points every decoder at its slot. If any decoders exist, the layers are then reset, which
     * releases the decoders and clears all layer images. With no decoders, static layers stay
     * untouched.
     */
    public void refresh() {
        layers.prepareDecoders();
        if (layers.primaryDecoders.isEmpty() && layers.secondaryDecoders.isEmpty())
            return;
        layers.reset(this);
    }

    public void setSetting(BackgroundConfig settingSetting) {
        // A config with the same id as the current one means there is nothing to reload. A null on
        // either side always rebuilds.
        if (setting != null && settingSetting != null && setting.isSameBackground(settingSetting))
            return;

        setting = settingSetting;
        // The old layers release their decoders and clear the filter images before the new layers
        // load, so the filters never mix stickers from two configs.
        layers.reset(this);
        // Passing null yields empty layers, which disable the background on both filters.
        layers = new BackgroundLayers(this, settingSetting);
    }

    public static BackgroundRenderer create(Context context, GPUImageBackgroundFilter primaryFilter, GPUImageBackgroundFilter secondaryFilter, Object host) {
        return new BackgroundRenderer(context, primaryFilter, secondaryFilter, host);
    }

    public BackgroundRenderer(Context context, GPUImageBackgroundFilter primaryFilter, GPUImageBackgroundFilter secondaryFilter, Object host) {
        this.engine = VenusLiveHolder.getInstance();
        // The layers are built before the filter fields are assigned, so their constructor sees
        // null filters and skips setBackgroundEnabled. Nothing loads, because the setting is null.
        this.layers = new BackgroundLayers(this, new BackgroundConfig(null));
        // Keeps the application context instead of the caller's context.
        this.context = context.getApplicationContext();
        this.primaryFilter = primaryFilter;
        this.secondaryFilter = secondaryFilter;
        this.host = host;
    }

    /**
     * Pushes static layers only. Animated frames are pushed from advanceFrames.
     */
    public void render()
    {
        layers.renderLayers();
    }

    /**
     * Steps the secondary decoders first, then the primary ones.
     */
    public void advanceFrames()
    {
        layers.advanceDecoders();
    }

    public static final class BackgroundLayers {
        public final BackgroundRenderer owner;
        /**
         * The config these layers were built from, fixed for the lifetime of the layers.
         */
        public final BackgroundConfig setting;
        public final List<BackgroundLayers.BackgroundLayer> primaryLayers = new ArrayList<>();
        public final List<BackgroundLayers.BackgroundLayer> secondaryLayers = new ArrayList<>();
        private final List<BackgroundDecodeInfo> primaryDecoders = new ArrayList<>();
        private final List<BackgroundDecodeInfo> secondaryDecoders = new ArrayList<>();
        /**
         * Set true by reset. No shown code reads or clears it.
         */
        public boolean ready;

        public static void advance(Iterable<BackgroundDecodeInfo> decoders) {
            for (BackgroundDecodeInfo info : decoders) {
                info.decodeNextFrame();
            }
        }

        /**
         * Secondary stickers load first, then primary ones. A sticker of type "animated" gets a
         * fresh engine slot and a decoder, and any other type is read as a bitmap from
         * directory/fileName. A null stickerType throws NullPointerException.
         */
        public final void loadLayers(BackgroundRenderer renderer) {
            int index = 0;
            for (BackgroundConfig.BackgroundSticker sticker : setting.getBackgroundSetting().secondaryStickers) {
                if (sticker.stickerType.equals("animated")) {
                    int originX = renderer.engine.allocateSlot();
                    secondaryDecoders.add(new BackgroundDecodeInfo.SecondaryBackgroundDecodeInfo(renderer, sticker, setting.getBackgroundSetting().directory, originX, index));
                }
                else {
                    Bitmap bitmap = BitmapLoader.loadBitmap(PfCommons.getContext(), setting.getBackgroundSetting().directory + "/" + sticker.fileName, BitmapLoader.DEFAULT_OPTIONS);
                    if (bitmap != null) {
                        // extractPixels removes stride padding before the pixels are wrapped.
                        ByteBuffer pixels = ByteBuffer.wrap(extractPixels(bitmap));
                        secondaryLayers.add(new BackgroundLayer(pixels, TextureAlignmentUtil.AlignMode.fromName(sticker.alignMode), bitmap.getWidth(), bitmap.getHeight()));
                    } else {
                        // NotAnError supplies a stack trace for the warning. The sticker is
                        // skipped and loading goes on.
                        Log.warnThrowable("BackgroundHelper", "backgroundBitmap is null. path: " + setting.getBackgroundSetting().directory + "/" + sticker.fileName, new NotAnError());
                    }
                }
                // index counts every sticker, including those whose bitmap failed to load, so a
                // decoder's position matches its place in the config list.
                ++index;
            }

            index = 0;
            for (BackgroundConfig.BackgroundSticker sticker : setting.getBackgroundSetting().primaryStickers) {
                if (sticker.stickerType.equals("animated")) {
                    int originX = renderer.engine.allocateSlot();
                    primaryDecoders.add(new BackgroundDecodeInfo.PrimaryBackgroundDecodeInfo(renderer, sticker, setting.getBackgroundSetting().directory, originX, index));
                }
                else {
                    Bitmap bitmap = BitmapLoader.loadBitmap(PfCommons.getContext(), setting.getBackgroundSetting().directory + "/" + sticker.fileName, BitmapLoader.DEFAULT_OPTIONS);
                    if (bitmap != null) {
                        // Copies getByteCount bytes as stored, row padding included, unlike the
                        // secondary path.
                        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
                        bitmap.copyPixelsToBuffer(buffer);
                        primaryLayers.add(new BackgroundLayer(buffer, TextureAlignmentUtil.AlignMode.fromName(sticker.alignMode), bitmap.getWidth(), bitmap.getHeight()));
                    } else {
                        Log.warnThrowable("BackgroundHelper", "backgroundBitmap is null. path: " + setting.getBackgroundSetting().directory + "/" + sticker.fileName, new NotAnError());
                    }
                }
                ++index;
            }
        }

        /**
         * Static layers are resent on every call with the last flag true. Animated frames are sent
         * with false from BackgroundDecodeInfo.
         */
        public void renderLayers() {
            for (BackgroundLayer layer : secondaryLayers) {
                owner.secondaryFilter.setForegroundImage(layer.pixels, layer.width, layer.height, layer.alignMode, true);
            }
            for (BackgroundLayer layer : primaryLayers) {
                owner.primaryFilter.setForegroundImage(layer.pixels, layer.width, layer.height, layer.alignMode, true);
            }
        }

        public void advanceDecoders() {
            advanceSecondaryDecoders();
            advancePrimaryDecoders();
        }

        public static class BackgroundLayer {
            private ByteBuffer pixels;
            private TextureAlignmentUtil.AlignMode alignMode;
            private int width;
            private int height;

            private BackgroundLayer(ByteBuffer pixels, TextureAlignmentUtil.AlignMode alignMode, int width, int height) {
                this.pixels = pixels;
                this.alignMode = alignMode;
                this.width = width;
                this.height = height;
            }
        }

        /**
         * Releases the decoders before clearing the layers, leaving the filters with neither
         * animated nor static foregrounds.
         */
        private void reset(BackgroundRenderer owner) {
            releaseDecoders(owner);
            clearLayers();
            ready = true;
        }

        /**
         * Each decoder is re-pointed at its slot through prepare before toggleSlot is called with
         * that slot. The lists are then cleared, so a second call finds no decoders but still
         * clears the animated foreground.
         */
        public final void releaseDecoders(BackgroundRenderer owner) {
            for (BackgroundDecodeInfo decoder : primaryDecoders) {
                decoder.prepare();
                owner.engine.toggleSlot(decoder.originX);
            }
            primaryDecoders.clear();
            owner.primaryFilter.clearAnimatedForeground();

            for (BackgroundDecodeInfo decoder : secondaryDecoders) {
                decoder.prepare();
                owner.engine.toggleSlot(decoder.originX);
            }
            secondaryDecoders.clear();
            owner.secondaryFilter.clearAnimatedForeground();
        }

        public final void clearLayers() {
            primaryLayers.clear();
            secondaryLayers.clear();
            owner.secondaryFilter.clearForegroundImages();
            owner.primaryFilter.clearForegroundImages();
        }

        private BackgroundLayers(BackgroundRenderer owner, BackgroundConfig setting) {
            this.owner = owner;
            this.setting = setting;
            // The background is enabled on each non-null filter exactly when a setting exists.
            // Layers load only when there is both an owner and a setting.
            boolean hasSetting = setting != null && setting.getBackgroundSetting() != null;
            if (owner != null) {
                if (owner.secondaryFilter != null)
                    owner.secondaryFilter.setBackgroundEnabled(hasSetting);
                if (owner.primaryFilter != null)
                    owner.primaryFilter.setBackgroundEnabled(hasSetting);
                if (hasSetting) {
                    loadLayers(owner);
                }
            }
        }

        public final void advancePrimaryDecoders() {
            advance(primaryDecoders);
        }

        public final void advanceSecondaryDecoders() {
            advance(secondaryDecoders);
        }

        /**
         * Re-points every decoder at its own slot without decoding anything, secondary ones first.
         */
        public void prepareDecoders() {
            for (BackgroundDecodeInfo decoder : secondaryDecoders) {
                decoder.prepare();
            }

            for (BackgroundDecodeInfo decoder : primaryDecoders) {
                decoder.prepare();
            }
        }
    }
}
