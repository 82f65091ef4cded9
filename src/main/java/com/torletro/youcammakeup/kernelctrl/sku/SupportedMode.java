/*
 * Maps SKU metadata to the camera modes it supports, with BOTH as the default.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.youcam.sku.SkuMetadata;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

public enum SupportedMode {
    LIVE_ONLY, EDIT_ONLY, BOTH;

    /**
     * Checks run in order: null metadata or the both-mode flag gives BOTH, then live is tested
     * before edit. Metadata flagged live and edit but not both therefore yields LIVE_ONLY, and
     * metadata with no flag gives BOTH.
     */
    public static SupportedMode fromMetadata(SkuMetadata metadata) {
        if (null == metadata) {
            return BOTH;
        }
        if (metadata.isBothModeSupported()) {
            return BOTH;
        }
        if (metadata.isLiveMode()){
            return LIVE_ONLY;
        }
        if (metadata.isEditMode()) {
            return EDIT_ONLY;
        }
        return BOTH;
    }

    /**
     * Guava immutable sets: LIVE_MODES leaves out EDIT_ONLY, while ALL_MODES holds all three.
     */
    public static final Set<SupportedMode> LIVE_MODES = ImmutableSet.of(LIVE_ONLY, BOTH);
    public static final Set<SupportedMode> ALL_MODES = ImmutableSet.of(LIVE_ONLY, SupportedMode.EDIT_ONLY, BOTH);

}
