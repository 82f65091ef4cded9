/*
 * Keeps the app's developer and test switches as text values in a config file chosen by build
 * type, and turns them into typed values. Each key in the nested Config enum carries its default
 * as a string. getString, getBoolean and getInt pass that default to the inherited read methods,
 * and most typed getters and setters wrap those three or the inherited write methods. Choice
 * settings are stored as enum constant names (display names for the NFT entry) and read back by
 * valueOf or parse, falling back to a fixed constant when the text does not match. The camera
 * choice is kept as one JSON string, and a single shared instance is reached through getInstance.
 */
package com.torletro.youcammakeup.kernelctrl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.EyeShape;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;

import com.pf.common.android.PackageUtils;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.pfcamera.PfCameraFactory;

import json.GsonHelper;

/**
 * Binds the generic base helper to Config: getConfigClass and getDefaultValue give it the key type
 * and each key's default, and getConfigFileName names the file it uses.
 */
public final class TestConfigHelper extends BaseConfigHelper<TestConfigHelper.Config> {
    /**
     * Three-way switch for the NFT entry: SERVER and NO both report isHidden as false and only YES
     * reports true, so SERVER differs from NO only by its name.
     */
    public enum HideNftEntry {
        SERVER("Server", false),
        NO("No", false),
        YES("Yes", true),
        ;
        public final String displayName;
        public final boolean isHidden;
        HideNftEntry(String displayName, boolean isHidden) {
            this.displayName = displayName;
            this.isHidden = isHidden;
        }

        /**
         * Matches either the constant name or the display name, ignoring case, so "yes", "YES" and
         * "Yes" all give YES. Null or unmatched text gives SERVER, because equalsIgnoreCase
         * returns false for null.
         */
        @NonNull
        public static HideNftEntry parse(String value) {
            for (HideNftEntry e : HideNftEntry.values()) {
                if ( e.name().equalsIgnoreCase(value) || e.displayName.equalsIgnoreCase(value)) {
                    return e;
                }
            }
            return SERVER;
        }
    }

    public enum OpeningTutorial {
        NEW_USER("New User"),
        UPGRADED_USER("Upgraded User"),
        DEFAULT("Default")
        ;
        public String displayName;
        OpeningTutorial(String displayName) {
            this.displayName = displayName;
        }

        /**
         * Same lookup as HideNftEntry.parse: "new user" matches the display name and gives
         * NEW_USER, while null or any other text gives DEFAULT.
         */
        public static OpeningTutorial parse(String value) {
            for (OpeningTutorial e : OpeningTutorial.values()) {
                if ( e.name().equalsIgnoreCase(value) || e.displayName.equalsIgnoreCase(value)) {
                    return e;
                }
            }
            return DEFAULT;
        }
    }

    /**
     * Reads with valueOf, not parse, so only an exact constant name such as "NEW_USER" is
     * accepted. "New User", a null value or any other text throws, and the catch turns that into
     * DEFAULT. setOpeningTutorial writes toString(), which for this enum is the constant name, so
     * what it writes reads back.
     */
    public OpeningTutorial getOpeningTutorial() {
        try {
            return OpeningTutorial.valueOf(getString(Config.OPENING_TUTORIAL_TYPE));
        } catch (Throwable e) {
            return OpeningTutorial.DEFAULT;
        }
    }

    public enum LauncherABTesting {
        A("A"),
        B("B"),
        DEFAULT("Default")
        ;

        /**
         * A and B have display names equal to their constant names, so only case and the word
         * "Default" separate this lookup from valueOf. Unmatched or null text gives DEFAULT.
         */
        public static LauncherABTesting parse(String value) {
            for (LauncherABTesting el : LauncherABTesting.values()) {
                if (el.name().equalsIgnoreCase(value) ||
                        el.displayName.equalsIgnoreCase(value)) {
                    return el;
                }
            }
            return DEFAULT;
        }

        public String displayName;

        LauncherABTesting(String dn) {
            displayName = dn;
        }
    }

    /**
     * Unlike the other choice getters this one goes through parse. The display name written by
     * setHideNftEntry ("Yes") and the constant name in the stored default ("SERVER") therefore
     * both read back, and the catch covers only an exception thrown by the read itself.
     */
    @NonNull
    public HideNftEntry getHideNftEntry() {
        try {
            return HideNftEntry.parse(getString(Config.HIDE_NFT_ENTRY));
        } catch (Throwable e) {
            return HideNftEntry.SERVER;
        }
    }

    public enum HairAndMakeup {
        HAIR_OR_MAKEUP_ONLY("Hair / Makeup Only"),
        BOTH("Both"),
        BY_BENCHMARK("By Benchmark")
        ;

        HairAndMakeup(String displayName) {
            this.displayName = displayName;
        }

        /**
         * Unmatched or null text gives BY_BENCHMARK, the same constant used by the Config default
         * and by getLiveApplyHairAndMakeup's fallback.
         */
        @NonNull
        public static HairAndMakeup parse(String text) {
            for (HairAndMakeup opt : HairAndMakeup.values()) {
                if (opt.name().equalsIgnoreCase(text) || opt.displayName.equalsIgnoreCase(text)) {
                    return opt;
                }
            }
            return BY_BENCHMARK;
        }

        public String displayName;
    }

    /**
     * Pairs each testable eye shape with the camera's EyeShape value. NONE carries null and is the
     * fallback of both parse and getVellezoAIEyeShape, so getEyeShape can return null and callers
     * must handle that.
     */
    public enum VellezoAIEyeShape {
        HOODED(EyeShape.HOODED, "Hooded"),
        MONOLID(EyeShape.MONOLID, "Monolid"),
        ROUND(EyeShape.ROUND, "Round"),
        DOWNTURNED(EyeShape.DOWNTURNED, "Downturned"),
        ALMOND(EyeShape.ALMOND, "Almond"),
        NONE(null, "None")
        ;

        VellezoAIEyeShape(@Nullable EyeShape eyeShape, @NonNull String displayName) {
            this.eyeShape = eyeShape;
            this.displayName = displayName;
        }

        @NonNull
        public static VellezoAIEyeShape parse(String text) {
            for (VellezoAIEyeShape s : VellezoAIEyeShape.values()) {
                if (s.name().equalsIgnoreCase(text) || s.displayName.equalsIgnoreCase(text)) {
                    return s;
                }
            }
            return NONE;
        }

        public final String getDisplayName() {
            return displayName;
        }

        @Nullable
        public final EyeShape getEyeShape() {
            return eyeShape;
        }

        @NonNull
        private final String displayName;

        @Nullable
        private final EyeShape eyeShape;
    }

    /**
     * NOP has a dash as its display name and is the fallback for parse, for the stored default and
     * for getTestDbIntegrity.
     */
    public enum DBIntegrity {
        NOP("—"),
        BUILT_IN("Built-in"),
        LIVE("Live")
        ;

        @NonNull
        public final String displayName;

        DBIntegrity(@NonNull String displayName) {
            this.displayName = displayName;
        }

        @NonNull
        public static DBIntegrity parse(String text) {
            for (DBIntegrity o : DBIntegrity.values()) {
                if (o.name().equalsIgnoreCase(text) || o.displayName.equalsIgnoreCase(text)) {
                    return o;
                }
            }
            return NOP;
        }
    }

    /**
     * setTestDbIntegrity writes name(), which is exactly the form valueOf needs: stored "LIVE"
     * gives LIVE. A display name such as "Built-in" would throw here and give NOP.
     */
    @NonNull
    public DBIntegrity getTestDbIntegrity() {
        try {
            return DBIntegrity.valueOf(getString(Config.TEST_DB_INTEGRITY));
        } catch (Throwable e) {
            return DBIntegrity.NOP;
        }
    }

    /**
     * The stored text must be an exact constant name such as "BOTH". The display text "Both", null
     * or any other failure gives BY_BENCHMARK. setLiveApplyHairAndMakeup writes name(), so its
     * values read back.
     */
    @NonNull
    public HairAndMakeup getLiveApplyHairAndMakeup() {
        try {
            return HairAndMakeup.valueOf(getString(Config.LIVE_APPLY_HAIR_AND_MAKEUP));
        } catch (Throwable e) {
            return HairAndMakeup.BY_BENCHMARK;
        }
    }

    /**
     * Exact names only: "ROUND" gives ROUND, but "Round" throws inside valueOf and gives NONE.
     * setVellezoAIEyeShape writes name(), which this accepts.
     */
    @NonNull
    public VellezoAIEyeShape getVellezoAIEyeShape() {
        try {
            return VellezoAIEyeShape.valueOf(getString(Config.VELLEZO_AI_EYE_SHAPE));
        } catch (Throwable e) {
            return VellezoAIEyeShape.NONE;
        }
    }

    /**
     * An unknown name makes valueOf throw IllegalArgumentException and a null one
     * NullPointerException. Both are caught before the write and only logged, so the stored
     * category stays as it was.
     */
    public void setStoreDownloadCategory(String category) {
        try {
            // only accept names of existing categories
            CategoryType.valueOf(category);
            writeString(Config.STORE_DOWNLOAD_CATEGORY, category);
        } catch (Throwable e) {
            Log.warn("BaseConfigHelper", "no such category: " + category);
        }
    }

    /**
     * Stores both sides as decimal text so getCameraPreviewWidth and getCameraPreviewHeight can
     * parse them back through getInt. For example, 1280 and 720 are stored as "1280" and "720",
     * and each key defaults to "0".
     */
    public void setCameraPreviewSize(int width, int height) {
        writeString(Config.CAMERA_PREVIEW_WIDTH, Integer.toString(width));
        writeString(Config.CAMERA_PREVIEW_HEIGHT, Integer.toString(height));
    }

    /**
     * Clears the JSON camera choice back to the empty default, then calls save and then reload, in
     * that order. No other setter in this class calls save or reload itself.
     */
    public void resetCameraConfig() {
        writeString(Config.CAMERA_CONFIG, "");
        save();
        reload();
    }

    public void setOpeningTutorial(OpeningTutorial ot) {
        writeString(Config.OPENING_TUTORIAL_TYPE, ot.toString());
    }

    /**
     * Only exact names pass valueOf, so stored "a" throws and gives DEFAULT even though parse
     * would accept it. setLauncherABTesting writes toString(), the constant name, which reads
     * back.
     */
    public LauncherABTesting getLauncherABTesting() {
        try {
            return LauncherABTesting.valueOf(getString(Config.LAUNCHER_AB_TESTING_TYPE));
        } catch (Throwable e) {
            return LauncherABTesting.DEFAULT;
        }
    }

    public void setLauncherABTesting(LauncherABTesting lt) {
        writeString(Config.LAUNCHER_AB_TESTING_TYPE, lt.toString());
    }

    /**
     * Returns the one instance held by InstanceHolder. It is built when that holder class is first
     * initialized, not when this class loads.
     */
    public static TestConfigHelper getInstance() {
        return InstanceHolder.getInstance();
    }

    public boolean isForceServerAbTestDownloadCase() {
        return getBoolean(Config.FORCE_SERVER_AB_TEST_DOWNLOAD_CASE);
    }

    /**
     * The PriraLin accessors all use VIDEO_CONSULT keys. This one reads VIDEO_CONSULT_PROVIDE_HD,
     * which defaults to true, while the request-HD key defaults to false.
     */
    public boolean isPriraLinProvideHd() {
        return getBoolean(Config.VIDEO_CONSULT_PROVIDE_HD);
    }

    /**
     * Each of the four FORCE_BAD_LIGHTING flags has its own key, default false, setter and
     * is-getter. Nothing in this class ties them together, so several can be set at once.
     */
    public void setForceBadLightingBackLight(boolean b) {
        writeBoolean(Config.FORCE_BAD_LIGHTING_BACK_LIGHT, b);
    }

    public boolean isForceShowEngineLoadFailDialog() {
        return getBoolean(Config.FORCE_SHOW_ENGINE_LOAD_FAIL_DIALOG);
    }

    public boolean isPriraLinRequestHd() {
        return getBoolean(Config.VIDEO_CONSULT_REQUEST_HD);
    }

    public void setForceBadLightingTooDark(boolean b) {
        writeBoolean(Config.FORCE_BAD_LIGHTING_TOO_DARK, b);
    }

    public boolean isForceShowUpgradeDialog() {
        return getBoolean(Config.FORCE_SHOW_UPGRADE_DIALOG);
    }

    public boolean isFilterLayoutByConsole() {
        return getBoolean(Config.FILTER_LAYOUT_BY_CONSOLE);
    }

    public void setForceBadLightingTooLight(boolean b) {
        writeBoolean(Config.FORCE_BAD_LIGHTING_TOO_LIGHT, b);
    }

    public String getBadLightingThreshold() {
        return getString(Config.BAD_LIGHTING_THRESHOLD);
    }

    public boolean isForceGpuBenchmark() {
        return getBoolean(Config.FORCE_GPU_BENCHMARK);
    }

    public void setForceBadLightingUnevenLight(boolean b) {
        writeBoolean(Config.FORCE_BAD_LIGHTING_UNEVEN_LIGHT, b);
    }

    public String getBannerAdUnitItemId() {
        return getString(Config.BannerAdUnitItemId);
    }

    public boolean isForceSendConsultationCountlyEvent() {
        return getBoolean(Config.FORCE_SEND_CONSULTATION_COUNTLY_EVENT);
    }

    public void setForceGpuBenchmark(boolean b) {
        writeBoolean(Config.FORCE_GPU_BENCHMARK, b);
    }

    /**
     * Parses the key's default with Boolean.parseBoolean before handing it to readBoolean. That
     * gives true only for "true", ignoring case, so VIDEO_CONSULT_PROVIDE_HD falls back to true
     * and a default of "false" to false.
     */
    public final boolean getBoolean(Config c) {
        return readBoolean(c, Boolean.parseBoolean(c.defaultValue));
    }

    public boolean isEnableGcButton() {
        return getBoolean(Config.ENABLE_GC_BUTTON);
    }

    /**
     * Parses the JSON written by setCameraConfig back into a CameraConfig. The result is marked
     * nullable, and the stored default is the empty string that resetCameraConfig also writes.
     */
    @Nullable
    public CameraConfig getCameraConfig() {
        return GsonHelper.INSTANCE.fromJson(getString(Config.CAMERA_CONFIG), CameraConfig.class);
    }

    public boolean isEnableIapFakePro() {
        return getBoolean(Config.ENABLE_IAP_FAKE_PRO);
    }

    public void setForceServerAbTestDownloadCase(boolean b) {
        writeBoolean(Config.FORCE_SERVER_AB_TEST_DOWNLOAD_CASE, b);
    }

    /**
     * The stored default is the ordinal of CameraLibrary.CAMERA_1 as text. Values here are
     * therefore ordinals of that enum, and they change meaning if its constants are reordered.
     */
    public int getCameraLibrary() {
        return getInt(Config.CAMERA_LIBRARY);
    }

    public boolean isEnableIapFakeSubscribe() {
        return getBoolean(Config.ENABLE_IAP_FAKE_SUBSCRIBE);
    }

    public void setForceShowEngineLoadFailDialog(boolean b) {
        writeBoolean(Config.FORCE_SHOW_ENGINE_LOAD_FAIL_DIALOG, b);
    }

    public int getCameraMirror() {
        return getInt(Config.CameraMirror);
    }

    public boolean isEnableIapTestMode() {
        return getBoolean(Config.ENABLE_IAP_TEST_MODE);
    }

    public void setForceShowUpgradeDialog(boolean b) {
        writeBoolean(Config.FORCE_SHOW_UPGRADE_DIALOG, b);
    }

    public int getCameraPreviewHeight() {
        return getInt(Config.CAMERA_PREVIEW_HEIGHT);
    }

    public boolean isPassConsultationLimitation() {
        return getBoolean(Config.passConsultationLimitation);
    }

    public void setForceIpCountry(String value) {
        writeString(Config.FORCE_IP_COUNTRY, value);
    }

    public int getCameraPreviewWidth() {
        return getInt(Config.CAMERA_PREVIEW_WIDTH);
    }

    public boolean isPurchaseAllNftLooks() {
        return getBoolean(Config.PURCHASE_ALL_NFT_LOOKS);
    }

    public void setEnableGcButton(boolean b) {
        writeBoolean(Config.ENABLE_GC_BUTTON, b);
    }

    public String getCountry() {
        return getString(Config.Country);
    }

    public boolean isShowPromoteNoticeDialog() {
        return getBoolean(Config.SHOW_PRMOTE_NOTICE_DIALOG);
    }

    public void setGoogleAdvertisingId(String value) {
        writeString(Config.GoogleAdvertisingId, value);
    }

    /**
     * Hands the base helper the key type, matching the type argument in the class declaration.
     */
    @Override
    public Class<Config> getConfigClass() {
        return Config.class;
    }

    public boolean isShowSkuDebugInfo() {
        return getBoolean(Config.showSkuDebugInfo);
    }

    /**
     * Reports each key's own default string. The same value is the fallback that getString,
     * getBoolean and getInt pass to the read methods.
     */
    @Override
    public String getDefaultValue(Config c) {
        return c.defaultValue;
    }

    /**
     * Writes the display name rather than the constant name, so YES is stored as "Yes".
     * getHideNftEntry reads it back through parse, which accepts either form.
     */
    public void setHideNftEntry(@NonNull HideNftEntry value) {
        writeString(Config.HIDE_NFT_ENTRY, value.displayName);
    }

    // beta builds keep their settings in a separate file
    @Override
    @NonNull
    public String getConfigFileName() {
        // isBeta is a final field, so once it is set the file name stays the same for the life of
        // this instance.
        if (isBeta) {
            return "test_beta.config";
        } else {
            return "test.config";
        }
    }

    public String getDeviceStatusChangingDialogIdleTime() {
        return getString(Config.DEVICE_STATUS_CHANGING_DIALOG_IDLE_TIME);
    }

    public boolean isShowSkuDownloadToast() {
        return getBoolean(Config.showSkuDownloadToast);
    }

    public void setTestDbIntegrity(@NonNull DBIntegrity value) {
        writeString(Config.TEST_DB_INTEGRITY, value.name());
    }

    public String getDeviceStatusCheckingInterval() {
        return getString(Config.DEVICE_STATUS_CHECKING_INTERVAL);
    }

    public boolean isEnableSkinCareScoreInputDialog() {
        return getBoolean(Config.ENABLE_SKIN_CARE_SCORE_INPUT_DIALOG);
    }

    public void setSkuBypassDateCheck(boolean b) {
        writeBoolean(Config.SkuBypassDateCheck, b);
    }

    public String getEnvInfo() {
        return getString(Config.ENV_INFO);
    }

    public boolean isSkuBypassDateCheck() {
        return getBoolean(Config.SkuBypassDateCheck);
    }

    public void setTestUpgradeFailed(boolean b) {
        writeBoolean(Config.testUpgradeFailed, b);
    }

    public String getExportLargePhotoType() {
        return getString(Config.EXPORT_LARGE_PHOTO_TYPE);
    }

    public boolean isVellezoAiSaveDetectImage() {
        return getBoolean(Config.VELLEZO_AI_SAVE_DETECT_IMAGE);
    }

    public void setUseTestServer(boolean b) {
        writeBoolean(Config.IsUseTestServer, b);
    }

    public int getFaceDetectionOrientation() {
        return getInt(Config.FACE_DETECTION_ORIENTATION);
    }

    public boolean isTestUpgradeFailed() {
        return getBoolean(Config.testUpgradeFailed);
    }

    public String getForceAdType() {
        return getString(Config.forceADType);
    }

    public boolean isUseTestServer() {
        return getBoolean(Config.IsUseTestServer);
    }

    /** The test configuration is in use (the app talks to the test server). */
    public boolean isTestConfigEnabled() {
        return isUseTestServer();
    }

    /**
     * The test configuration has no developer flag in this build, so it never makes the SKU
     * manager ignore SKU expiry: expiry checks stay in force.
     */
    public boolean isDeveloperMode() {
        return false;
    }

    public void setLiveApplyHairAndMakeup(@NonNull HairAndMakeup value) {writeString(Config.LIVE_APPLY_HAIR_AND_MAKEUP, value.name());}

    public boolean isForceBadLightingBackLight() {
        return getBoolean(Config.FORCE_BAD_LIGHTING_BACK_LIGHT);
    }

    public boolean isEnablePriraLinFrameDumperDecode() {
        return getBoolean(Config.ENABLE_VIDEO_CONSULT_FRAME_DUMPER_DECODE);
    }

    public void setPassConsultationLimitation(boolean b) {
        writeBoolean(Config.passConsultationLimitation, b);
    }

    public boolean isForceBadLightingTooDark() {
        return getBoolean(Config.FORCE_BAD_LIGHTING_TOO_DARK);
    }

    public boolean isEnablePriraLinFrameDumper() {
        return getBoolean(Config.ENABLE_VIDEO_CONSULT_FRAME_DUMPER);
    }

    public void setPrintNetworkRequest(boolean b) {
        writeBoolean(Config.PRINT_NETWORK_REQUEST, b);
    }

    public boolean isForceBadLightingTooLight() {
        return getBoolean(Config.FORCE_BAD_LIGHTING_TOO_LIGHT);
    }

    public boolean isVideoConsultationIsFreeMode() {
        return getBoolean(Config.VIDEO_CONSULTATION_IS_FREE_MODE);
    }

    public void setPurchaseAllNftLooks(boolean b) {writeBoolean(Config.PURCHASE_ALL_NFT_LOOKS, b);}

    public boolean isForceBadLightingUnevenLight() {
        return getBoolean(Config.FORCE_BAD_LIGHTING_UNEVEN_LIGHT);
    }

    public boolean isWebContentDebug() {
        return getBoolean(Config.WEB_CONTENT_DEBUG);
    }

    public void setShowPromoteNoticeDialog(boolean b) {writeBoolean(Config.SHOW_PRMOTE_NOTICE_DIALOG, b);}

    public void setAcneSaveOriginalPhoto(boolean b) {
        writeBoolean(Config.ACNE_SAVE_ORIGINAL_PHOTO, b);
    }

    public void setShowSkuDebugInfo(boolean b) {
        writeBoolean(Config.showSkuDebugInfo, b);
    }

    public String getForceIpCountry() {
        return getString(Config.FORCE_IP_COUNTRY);
    }

    public void setBadLightingThreshold(String value) {
        writeString(Config.BAD_LIGHTING_THRESHOLD, value);
    }

    public void setShowSkuDownloadToast(boolean b) {
        writeBoolean(Config.showSkuDownloadToast, b);
    }

    public void setBannerAdUnitItemId(String value) { writeString(Config.BannerAdUnitItemId, value); }

    public void setVellezoAIEyeShape(@NonNull VellezoAIEyeShape value) {
        writeString(Config.VELLEZO_AI_EYE_SHAPE, value.name());
    }

    public void setVellezoAiSaveDetectImage(boolean b) { writeBoolean(Config.VELLEZO_AI_SAVE_DETECT_IMAGE, b); }

    /**
     * Parses the key's default with Integer.parseInt before reading. It must therefore be called
     * only with keys whose default is numeric text: Country, whose default is empty, would throw
     * NumberFormatException. Every key read through it in this class has a numeric default.
     */
    public final int getInt(Config c) {
        return readInt(c, Integer.parseInt(c.defaultValue));
    }

    public void setForceSendConsultationCountlyEvent(boolean b) { writeBoolean(Config.FORCE_SEND_CONSULTATION_COUNTLY_EVENT, b); }

    public void setVideoConsultationIsFreeMode(boolean b) {
        writeBoolean(Config.VIDEO_CONSULTATION_IS_FREE_MODE, b);
    }

    public boolean isPrintNetworkRequest() {
        return getBoolean(Config.PRINT_NETWORK_REQUEST);
    }

    public void setDebugLiveFps(boolean b) {
        writeBoolean(Config.DebugLiveFps, b);
    }

    public void setWebContentDebug(boolean b) { writeBoolean(Config.WEB_CONTENT_DEBUG, b);}

    /**
     * Reads with the key's default directly, giving the same result getString would. The fallback
     * is CategoryType.NATURAL_LOOKS turned into text.
     */
    public String getStoreDownloadCategory() {
        Config config = Config.STORE_DOWNLOAD_CATEGORY;
        return readString(config, config.defaultValue);
    }

    public void setDeviceStatusChangingDialogIdleTime(String value) {
        writeString(Config.DEVICE_STATUS_CHANGING_DIALOG_IDLE_TIME, value);
    }

    public boolean isUseFlutterInterstitial() { return getBoolean(Config.USE_FLUTTER_INTERSTITIAL); }

    public boolean isFaceLightingDebugToast() {
        return getBoolean(Config.FACE_LIGHTING_DEBUG_TOAST);
    }

    /**
     * All string getters come through here, with the key's Config default as the fallback for
     * readString.
     */
    public final String getString(Config c) {
        return readString(c, c.defaultValue);
    }

    public void setDeviceStatusCheckingInterval(String value) {
        writeString(Config.DEVICE_STATUS_CHECKING_INTERVAL, value);
    }

    public String getEnvName() {
        return getString(Config.ENV_NAME);
    }

    public void setDisableAnimation(boolean b) { writeBoolean(Config.DISABLE_ANIMATION, b); }

    public String getVivoStoreVersion() {
        return getString(Config.VIVO_STORE_VERSION);
    }

    public void setDumpThreads(boolean b) {
        writeBoolean(Config.DUMP_THREADS, b);
    }

    public boolean isAcneSaveOriginalPhoto() {
        return getBoolean(Config.ACNE_SAVE_ORIGINAL_PHOTO);
    }

    public void setFaceLightingDebugToast(boolean b) {
        writeBoolean(Config.FACE_LIGHTING_DEBUG_TOAST, b);
    }

    public boolean isEnableAdaptiveCameraFpsByQvi() {
        return getBoolean(Config.ENABLE_ADAPTIVE_CAMERA_FPS_BY_QVI);
    }

    public void setFacemeBoundingBox(boolean b) {
        writeBoolean(Config.FACEME_BOUNDING_BOX, b);
    }

    public boolean isEnableForceAiTracking() { return getBoolean(Config.ENABLE_FORCE_AI_TRACKING); }

    public void setEnableForceAiTracking(boolean b) {
        writeBoolean(Config.ENABLE_FORCE_AI_TRACKING, b);
    }

    public boolean isBetaBuild() {
        return isBeta;
    }

    /**
     * Writes the LIVE_EYE_CONTACT_INTENSITY key, and isLiveAlmeZaIntensity reads the same key.
     */
    public void setLiveAlmeZaIntensity(boolean b) {writeBoolean(Config.LIVE_EYE_CONTACT_INTENSITY, b);}

    public boolean isDebugLiveFps() {
        return getBoolean(Config.DebugLiveFps);
    }

    /** Developer switch: the acne camera also saves its raw captures to the debug image folder. */
    public boolean isSaveDebugImages() {
        return getBoolean(Config.SaveDebugImages);
    }

    /**
     * The live camera's developer debug display (frame rate and engine information), which the
     * camera screens read under these names.
     */
    public boolean isDebugMode() {
        return isDebugLiveFps();
    }

    /**
     * Another alias of isDebugLiveFps, so isDebugMode, isDebugEnabled and isDebugLiveFps always
     * agree, and setDebugLiveFps drives all three.
     */
    public boolean isDebugEnabled() {
        return isDebugLiveFps();
    }

    public void setMakeupCamSaveOriginalPhoto(boolean b) {
        writeBoolean(Config.MAKEUP_CAM_SAVE_ORIGINAL_PHOTO, b);
    }

    /**
     * Stored as decimal text so getCameraMirror can parse it with getInt. Unlike the two
     * orientation setters, this value is not range-checked.
     */
    public void setCameraMirror(int value) {
        writeString(Config.CameraMirror, String.valueOf(value));
    }

    public boolean isFacemeBoundingBox() {
        return getBoolean(Config.FACEME_BOUNDING_BOX);
    }

    public void setPriraLinForceCbr(boolean b) {
        writeBoolean(Config.VIDEO_CONSULT_FORCE_CBR, b);
    }

    public boolean isDisableAnimation() {
        return getBoolean(Config.DISABLE_ANIMATION);
    }

    public void setEnableMemoryWatcher(boolean b) {
        writeBoolean(Config.enableMemoryWatcher, b);
    }

    public void setEnvName(String value) {
        writeString(Config.ENV_NAME, value);
    }

    public void setEnableAdaptiveCameraFpsByQvi(boolean b) {
        writeBoolean(Config.ENABLE_ADAPTIVE_CAMERA_FPS_BY_QVI, b);
    }

    public boolean isDumpThreads() {
        return getBoolean(Config.DUMP_THREADS);
    }

    public void setEnableChangePromoteBannerOnResume(boolean b) { writeBoolean(Config.ENABLE_CHANGE_PROMOTE_BANNER_ON_RESUME, b); }

    public void setEnableIapFakePro(boolean b) {
        writeBoolean(Config.ENABLE_IAP_FAKE_PRO, b);
    }

    public boolean isEnableChangePromoteBannerOnResume() { return getBoolean(Config.ENABLE_CHANGE_PROMOTE_BANNER_ON_RESUME); }

    public void setEnableRetrieveSkincare(boolean b) {
        writeBoolean(Config.enableRetrieveSkincare, b);
    }

    public void setEnableIapFakeSubscribe(boolean b) {
        writeBoolean(Config.ENABLE_IAP_FAKE_SUBSCRIBE, b);
    }

    public void setPriraLinProvideHd(boolean b) {
        writeBoolean(Config.VIDEO_CONSULT_PROVIDE_HD, b);
    }

    public void setEnableIapTestMode(boolean b) {
        writeBoolean(Config.ENABLE_IAP_TEST_MODE, b);
    }

    public void setPriraLinRequestHd(boolean b) {
        writeBoolean(Config.VIDEO_CONSULT_REQUEST_HD, b);
    }

    public void setEnableSkinCareScoreInputDialog(boolean b) {writeBoolean(Config.ENABLE_SKIN_CARE_SCORE_INPUT_DIALOG, b);}

    public boolean isLiveAlmeZaIntensity() { return getBoolean(Config.LIVE_EYE_CONTACT_INTENSITY); }

    public void setEnablePriraLinFrameDumper(boolean b) {
        writeBoolean(Config.ENABLE_VIDEO_CONSULT_FRAME_DUMPER, b);
    }

    public boolean isMakeupCamSaveOriginalPhoto() {
        return getBoolean(Config.MAKEUP_CAM_SAVE_ORIGINAL_PHOTO);
    }

    public void setEnvInfo(String value) {
        writeString(Config.ENV_INFO, value);
    }

    public void setEnablePriraLinFrameDumperDecode(boolean b) {
        writeBoolean(Config.ENABLE_VIDEO_CONSULT_FRAME_DUMPER_DECODE, b);
    }

    public boolean isEnableMemoryWatcher() {
        return getBoolean(Config.enableMemoryWatcher);
    }

    public void setCountry(String value) {
        writeString(Config.Country, value);
    }

    public void setExportLargePhotoType(String value) {
        writeString(Config.EXPORT_LARGE_PHOTO_TYPE, value);
    }

    /**
     * True only when EXPORT_LARGE_PHOTO_TYPE reads "MAIN_PROCESS", ignoring case. The default
     * "AUTO" leaves both this and isSecondProcess false.
     */
    public boolean isMainProcess() {
        return "MAIN_PROCESS".equalsIgnoreCase(getExportLargePhotoType());
    }

    public void setVivoStoreVersion(String value) {
        writeString(Config.VIVO_STORE_VERSION, value);
    }

    public void setUseFlutterInterstitial(boolean b) {
        writeBoolean(Config.USE_FLUTTER_INTERSTITIAL, b);
    }

    public boolean isEnableRetrieveSkincare() {
        return getBoolean(Config.enableRetrieveSkincare);
    }

    /**
     * Only right-angle rotations are kept. Any other value, for example 45 or 360, is stored as
     * -1, which is also the key's default.
     */
    public void setFaceDetectionOrientation(int value) {
        if (value != 0 && value != 90 && value != 180 && value != 270) {
            value = -1;
        }
        writeString(Config.FACE_DETECTION_ORIENTATION, String.valueOf(value));
    }

    /**
     * Compares the same stored value as isMainProcess against a different string, so the two can
     * never both be true.
     */
    public boolean isSecondProcess() {
        return "SECOND_PROCESS".equalsIgnoreCase(getExportLargePhotoType());
    }

    public boolean isPriraLinForceCbr() {
        return getBoolean(Config.VIDEO_CONSULT_FORCE_CBR);
    }

    public void setFilterLayoutByConsole(boolean b) {
        writeBoolean(Config.FILTER_LAYOUT_BY_CONSOLE, b);
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds the instance, only once
     * and on first use, even when several threads ask at the same time.
     */
    public static class InstanceHolder {
        public static final TestConfigHelper instance = new TestConfigHelper();
        public static TestConfigHelper getInstance() {
            return InstanceHolder.instance;
        }
    }

    /**
     * Computed once per instance from the app context. It selects the config file name and is what
     * isBetaBuild returns.
     */
    public final boolean isBeta = PackageUtils.isBetaBuild(Globals.getAppContext());

    /**
     * Immutable pair of facing and orientation that setCameraConfig stores as JSON.
     * toLiveMakeupConfig copies both fields into the live makeup controller's camera info type.
     */
    @Gsonlizable
    public static final class CameraConfig {
        public final boolean isFront;
        public final int orientation;

        public CameraConfig(boolean isFront, int orientation) {
            this.isFront = isFront;
            this.orientation = orientation;
        }

        public LiveMakeupCtrl.CameraInfo toLiveMakeupConfig() {
            return new LiveMakeupCtrl.CameraInfo(isFront, orientation);
        }
    }

    /**
     * Orientation outside 0, 90, 180 and 270 becomes 0, whereas setFaceDetectionOrientation uses
     * -1 instead. For example, (true, 45) is stored as a config with isFront true and orientation
     * 0, serialized to one JSON string.
     */
    public void setCameraConfig(boolean isFront, int orientation) {
        if (orientation != 0 && orientation != 90 && orientation != 180 && orientation != 270) {
            orientation = 0;
        }
        CameraConfig extra = new CameraConfig(isFront, orientation);
        writeString(Config.CAMERA_CONFIG, GsonHelper.INSTANCE.toJson(extra));
    }

    /**
     * Stored as decimal text. It should be a CameraLibrary ordinal, to match the default and
     * getCameraLibrary.
     */
    public void setCameraLibrary(int type) {
        writeString(Config.CAMERA_LIBRARY, Integer.toString(type));
    }

    /**
     * Every setting key with its default as text: booleans as "true" or "false", numbers as
     * decimal text, choices as the text of an enum constant, and free strings as given. getBoolean
     * and getInt parse these defaults on every read, so each default must be in the form its
     * getter expects.
     */
    public enum Config {
        IsUseTestServer(Boolean.toString(false)),
        Country(""),
        FORCE_IP_COUNTRY(""),
        SkuBypassDateCheck(Boolean.toString(false)),
        testUpgradeFailed(Boolean.toString(false)),
        forceADType("Auto"),
        GoogleAdvertisingId(""),
        DebugLiveFps(Boolean.toString(false)),
        SaveDebugImages(Boolean.toString(false)),
        /**
         * -1 here is the same value setFaceDetectionOrientation stores for anything that is not a
         * right angle.
         */
        FACE_DETECTION_ORIENTATION(Integer.toString(-1)),
        CameraMirror(Integer.toString(0)),
        passConsultationLimitation(Boolean.toString(false)),
        enableMemoryWatcher(Boolean.toString(false)),
        BannerAdUnitItemId(""),
        FORCE_SEND_CONSULTATION_COUNTLY_EVENT(Boolean.toString(false)),
        enableRetrieveSkincare(Boolean.toString(false)),
        ENABLE_SKIN_CARE_SCORE_INPUT_DIALOG(Boolean.toString(false)),
        OPENING_TUTORIAL_TYPE(OpeningTutorial.DEFAULT.toString()),
        LAUNCHER_AB_TESTING_TYPE(LauncherABTesting.DEFAULT.toString()),
        showSkuDownloadToast(Boolean.toString(false)),
        showSkuDebugInfo(Boolean.toString(false)),
        CAMERA_PREVIEW_WIDTH(Integer.toString(0)),
        CAMERA_PREVIEW_HEIGHT(Integer.toString(0)),
        ENABLE_GC_BUTTON(Boolean.toString(false)),
        FORCE_ENABLE_VIDEO_CONSULTATION_BUTTON(Boolean.toString(true)),
        VIDEO_CONSULTATION_IS_FREE_MODE(Boolean.toString(false)),
        ENABLE_VIDEO_CONSULT_FRAME_DUMPER(Boolean.toString(false)),
        ENABLE_VIDEO_CONSULT_FRAME_DUMPER_DECODE(Boolean.toString(false)),
        ENABLE_ADAPTIVE_CAMERA_FPS_BY_QVI(Boolean.toString(false)),
        ENABLE_IAP_FAKE_PRO(Boolean.toString(false)),
        ENABLE_IAP_FAKE_SUBSCRIBE(Boolean.toString(false)),
        ENABLE_IAP_TEST_MODE(Boolean.toString(false)),
        WEB_CONTENT_DEBUG(Boolean.toString(false)),
        MAKEUP_CAM_SAVE_ORIGINAL_PHOTO(Boolean.toString(false)),
        ACNE_SAVE_ORIGINAL_PHOTO(Boolean.toString(false)),
        VIDEO_CONSULT_PROVIDE_HD(Boolean.toString(true)),
        VIDEO_CONSULT_REQUEST_HD(Boolean.toString(false)),
        CAMERA_CONFIG(""),
        VIDEO_CONSULT_FORCE_CBR(Boolean.toString(false)),
        /**
         * Both device status values default to "60" but are read and written as strings; any
         * parsing is left to callers.
         */
        DEVICE_STATUS_CHANGING_DIALOG_IDLE_TIME(Integer.toString(60)),
        DEVICE_STATUS_CHECKING_INTERVAL(Integer.toString(60)),
        HIGHLIGHT_CONTOUR(Boolean.toString(false)),
        STORE_DOWNLOAD_CATEGORY(CategoryType.NATURAL_LOOKS.toString()),
        TEST_DB_INTEGRITY(DBIntegrity.NOP.name()),
        FILTER_LAYOUT_BY_CONSOLE(Boolean.toString(false)),
        FORCE_GPU_BENCHMARK(Boolean.toString(false)),
        /**
         * Ordinal text, for example "0" when CAMERA_1 is the first constant of CameraLibrary.
         */
        CAMERA_LIBRARY(Integer.toString(PfCameraFactory.CameraLibrary.CAMERA_1.ordinal())),
        PRINT_NETWORK_REQUEST(Boolean.toString(false)),
        LIVE_EYE_CONTACT_INTENSITY(Boolean.toString(false)),
        FACE_LIGHTING_DEBUG_TOAST(Boolean.toString(false)),
        FACEME_BOUNDING_BOX(Boolean.toString(false)),
        DISABLE_ANIMATION(Boolean.toString(false)),
        ENABLE_STORE_HTML(Boolean.toString(false)),
        /**
         * Float.toString(0.6f) gives "0.6". getBadLightingThreshold returns it as text, leaving
         * parsing to callers.
         */
        BAD_LIGHTING_THRESHOLD(Float.toString(0.6f)),
        FORCE_BAD_LIGHTING_BACK_LIGHT(Boolean.toString(false)),
        FORCE_BAD_LIGHTING_TOO_LIGHT(Boolean.toString(false)),
        FORCE_BAD_LIGHTING_TOO_DARK(Boolean.toString(false)),
        FORCE_BAD_LIGHTING_UNEVEN_LIGHT(Boolean.toString(false)),
        FORCE_SHOW_ENGINE_LOAD_FAIL_DIALOG(Boolean.toString(false)),
        ENABLE_CHANGE_PROMOTE_BANNER_ON_RESUME(Boolean.toString(false)),
        LIVE_APPLY_HAIR_AND_MAKEUP(HairAndMakeup.BY_BENCHMARK.toString()),
        ENABLE_FORCE_AI_TRACKING(Boolean.toString(false)),
        SHOW_PRMOTE_NOTICE_DIALOG(Boolean.toString(false)),
        FORCE_SERVER_AB_TEST_DOWNLOAD_CASE(Boolean.toString(false)),
        FORCE_SHOW_UPGRADE_DIALOG(Boolean.toString(false)),
        ENABLE_NEW_LAUNCHER_FRAGMENT(Boolean.toString(true)),
        /**
         * "AUTO" matches neither "MAIN_PROCESS" nor "SECOND_PROCESS", so by default neither
         * process check is true.
         */
        EXPORT_LARGE_PHOTO_TYPE("AUTO"),
        VELLEZO_AI_SAVE_DETECT_IMAGE(Boolean.toString(false)),
        VELLEZO_AI_EYE_SHAPE(VellezoAIEyeShape.NONE.toString()),
        USE_FLUTTER_INTERSTITIAL(Boolean.toString(false)),
        PURCHASE_ALL_NFT_LOOKS(Boolean.toString(false)),
        /**
         * The default is in constant-name form ("SERVER"), while setHideNftEntry writes display
         * names. parse accepts both forms.
         */
        HIDE_NFT_ENTRY(HideNftEntry.SERVER.toString()),
        DUMP_THREADS(Boolean.toString(false)),
        ENV_NAME(""),
        ENV_INFO(""),
        VIVO_STORE_VERSION(""),
        ;

        Config(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        /**
         * Public and final; it is also handed to the base helper through getDefaultValue.
         */
        public final String defaultValue;
    }
}
