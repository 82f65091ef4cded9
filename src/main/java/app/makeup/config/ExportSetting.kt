/*
 * Holds every input of one export as a Gson-serializable value, built through a fluent Builder.
 * All fields are private and nullable, and each public getter replaces a null with a default:
 * empty string, 0, false, -1 or high photo quality. The exceptions are exif, which stays nullable,
 * and the four pipeline configs, which throw when null. A key missing from the JSON therefore
 * reads as its default rather than null. Builder.build() requires the source and UI sizes and the
 * four configs and leaves everything else optional.
 */
package app.makeup.config

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.PhotoQuality
import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable
import effect.BackgroundMask
import effect.EffectPipelineSetting

@Gsonlizable
class ExportSetting(
    @SerializedName("srcImagePath") private val _srcImagePath: String? = null,
    @SerializedName("srcImageCachePath") private val _srcImageCachePath: String? = null,
    @SerializedName("dstImagePath") private val _dstImagePath: String? = null,
    @SerializedName("limitWidth") private val _limitWidth: Long? = null,
    @SerializedName("limitHeight") private val _limitHeight: Long? = null,
    @SerializedName("srcWidth") private val _srcWidth: Long? = null,
    @SerializedName("srcHeight") private val _srcHeight: Long? = null,
    @SerializedName("uiSrcWidth") private val _uiSrcWidth: Long? = null,
    @SerializedName("uiSrcHeight") private val _uiSrcHeight: Long? = null,
    @SerializedName("imageOrientation") private val _imageOrientation: Int? = null,
    @SerializedName("photoQuality") private val _photoQuality: String? = null,
    @SerializedName("exif") private val _exif: Exporter.ExifData? = null,
    @SerializedName("beautifierSettingConfig") private val _beautifierSettingConfig: BeautifierSettings? = null,
    @SerializedName("accessorySettingConfig") private val _accessorySettingConfig: AccessoryConfig? = null,
    @SerializedName("effectPipelineSetting") private val _effectPipelineSetting: EffectPipelineSetting? = null,
    @SerializedName("backgroundPipelineSetting") private val _backgroundPipelineSetting: BackgroundMask? = null,
    @SerializedName("peltaRelMaskPath") private val _peltaRelMaskPath: String? = null,
    @SerializedName("wigOffsetTablePath") private val _wigOffsetTablePath: String? = null,
    @SerializedName("dumpImageCache") private val _dumpImageCache: Boolean? = null,
    @SerializedName("renderWatermark") private val _renderWatermark: Boolean? = null,
    @SerializedName("watermarkResId") private val _watermarkResId: Int? = null
) {
    val srcImagePath: String
        get() = _srcImagePath ?: ""

    val srcImageCachePath: String
        get() = _srcImageCachePath ?: ""

    val dstImagePath: String
        get() = _dstImagePath ?: ""

    // A missing limit reads as 0 here, which cannot be told apart from an explicit 0.
    val limitWidth: Long
        get() = _limitWidth ?: 0

    val limitHeight: Long
        get() = _limitHeight ?: 0

    val srcWidth: Long
        get() = _srcWidth ?: 0

    val srcHeight: Long
        get() = _srcHeight ?: 0

    val uiSrcWidth: Long
        get() = _uiSrcWidth ?: 0

    val uiSrcHeight: Long
        get() = _uiSrcHeight ?: 0

    val imageOrientation: Int
        get() = _imageOrientation ?: 0

    // Stored as a string. A missing value falls back to the toString() form of PhotoQuality.HIGH,
    // so code that parses it back must accept that form.
    val photoQuality: String
        get() = _photoQuality ?: PhotoQuality.HIGH.toString()

    // Left nullable, so a setting without EXIF data passes null through.
    val exif: Exporter.ExifData?
        get() = _exif

    // Unlike the other getters, this one has no default. Reading it when the config is null, for
    // example on a setting decoded from JSON that lacks the key, throws NullPointerException. The
    // same holds for the next three getters.
    val beautifierSettingConfig: BeautifierSettings
        get() = _beautifierSettingConfig!!

    val accessorySettingConfig: AccessoryConfig
        get() = _accessorySettingConfig!!

    val effectPipelineSetting: EffectPipelineSetting
        get() = _effectPipelineSetting!!

    val backgroundPipelineSetting: BackgroundMask
        get() = _backgroundPipelineSetting!!

    val peltaRelMaskPath: String
        get() = _peltaRelMaskPath ?: ""

    val wigOffsetTablePath: String
        get() = _wigOffsetTablePath ?: ""

    val dumpImageCache: Boolean
        get() = _dumpImageCache ?: false

    val renderWatermark: Boolean
        get() = _renderWatermark ?: false

    // An unset id reads as -1, unlike the numeric sizes, which default to 0.
    val watermarkResId: Int
        get() = _watermarkResId ?: -1

    // Mutable collector for an ExportSetting. Each setter stores its argument and returns the same
    // builder for chaining, and a later call to a setter overwrites an earlier one.
    class Builder {
        private var srcImagePath: String? = null
        private var srcImageCachePath: String? = null
        /**
         * Starts as an empty string rather than null, so the built setting carries a non-null
         * dstImagePath field even if the setter is never called.
         */
        private var dstImagePath: String = ""
        private var limitWidth: Long? = null
        private var limitHeight: Long? = null
        private var srcWidth: Long? = null
        private var srcHeight: Long? = null
        private var uiSrcWidth: Long? = null
        private var uiSrcHeight: Long? = null
        private var imageOrientation: Int? = null
        private var photoQuality: String? = null
        private var exif: Exporter.ExifData? = null
        private var beautifierSettingConfig: BeautifierSettings? = null
        private var accessorySettingConfig: AccessoryConfig? = null
        private var effectPipelineSetting: EffectPipelineSetting? = null
        private var backgroundPipelineSetting: BackgroundMask? = null
        private var peltaRelMaskPath: String? = null
        private var wigOffsetTablePath: String? = null
        private var dumpImageCache: Boolean? = null
        private var renderWatermark: Boolean? = null
        private var watermarkResId: Int? = null

        fun setSrcImagePath(srcImagePath: String): Builder {
            this.srcImagePath = srcImagePath
            return this
        }

        fun setSrcImageCachePath(srcImageCachePath: String): Builder {
            this.srcImageCachePath = srcImageCachePath
            return this
        }

        fun setDstImagePath(dstImagePath: String): Builder {
            this.dstImagePath = dstImagePath
            return this
        }

        /**
         * Width and height are set together, so the builder never holds one limit without the
         * other. If both are left unset, each getter returns 0.
         */
        fun setLimitSize(limitWidth: Long, limitHeight: Long): Builder {
            this.limitWidth = limitWidth
            this.limitHeight = limitHeight
            return this
        }

        fun setSrcSize(srcWidth: Long, srcHeight: Long): Builder {
            this.srcWidth = srcWidth
            this.srcHeight = srcHeight
            return this
        }

        fun setUiSrcSize(uiSrcWidth: Long, uiSrcHeight: Long): Builder {
            this.uiSrcWidth = uiSrcWidth
            this.uiSrcHeight = uiSrcHeight
            return this
        }

        fun setImageOrientation(imageOrientation: Int): Builder {
            this.imageOrientation = imageOrientation
            return this
        }

        fun setPhotoQuality(photoQuality: String): Builder {
            this.photoQuality = photoQuality
            return this
        }

        /**
         * Accepts null, which clears any EXIF data set earlier.
         */
        fun setExif(exif: Exporter.ExifData?): Builder {
            this.exif = exif
            return this
        }

        fun setBeautifierSettingConfig(beautifierSettingConfig: BeautifierSettings): Builder {
            this.beautifierSettingConfig = beautifierSettingConfig
            return this
        }

        fun setAccessorySettingConfig(accessorySettingConfig: AccessoryConfig): Builder {
            this.accessorySettingConfig = accessorySettingConfig
            return this
        }

        fun setEffectPipelineSetting(effectPipelineSetting: EffectPipelineSetting): Builder {
            this.effectPipelineSetting = effectPipelineSetting
            return this
        }

        fun setBackgroundPipelineSetting(backgroundPipelineSetting: BackgroundMask): Builder {
            this.backgroundPipelineSetting = backgroundPipelineSetting
            return this
        }

        fun setPeltaRelMaskPath(peltaRelMaskPath: String): Builder {
            this.peltaRelMaskPath = peltaRelMaskPath
            return this
        }

        /**
         * Accepts null, which the getter later reads back as an empty string.
         */
        fun setWigOffsetTablePath(wigOffsetTablePath: String?): Builder {
            this.wigOffsetTablePath = wigOffsetTablePath
            return this
        }

        fun setDumpImageCache(dumpImageCache: Boolean): Builder {
            this.dumpImageCache = dumpImageCache
            return this
        }

        fun setRenderWatermark(renderWatermark: Boolean): Builder {
            this.renderWatermark = renderWatermark
            return this
        }

        fun setWatermarkResId(watermarkResId: Int): Builder {
            this.watermarkResId = watermarkResId
            return this
        }

        /**
         * The !! checks make build() throw NullPointerException unless setSrcSize, setUiSrcSize
         * and all four config setters were called. Every other field may stay null and takes its
         * getter default. For example, a builder given only the required calls yields limitWidth
         * 0, imageOrientation 0 and watermarkResId -1.
         */
        fun build(): ExportSetting {
            return ExportSetting(
                srcImagePath, srcImageCachePath, dstImagePath, limitWidth, limitHeight,
                srcWidth!!, srcHeight!!, uiSrcWidth!!, uiSrcHeight!!,
                imageOrientation, photoQuality, exif, beautifierSettingConfig!!,
                accessorySettingConfig!!, effectPipelineSetting!!, backgroundPipelineSetting!!,
                peltaRelMaskPath, wigOffsetTablePath, dumpImageCache, renderWatermark, watermarkResId
            )
        }
    }
}
