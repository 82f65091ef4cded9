/*
 * Wraps one video wall live info so it can be an item of ListRecyclerViewAdapter; the value is set
 * once and read through getInfo or the field.
 */
package com.torletro.beautycircle.controller.adapter;

import androidx.annotation.NonNull;

import ycl.daltarex.model.Live;

/**
 * <p> DataItem for {@link ListRecyclerViewAdapter} </p>
 */
public class VideoWallItem implements ListRecyclerViewAdapter.ListItem {
    public VideoWallItem(@NonNull Live.VideoWallLiveInfo info) {
        this.info = info;
    }

    @NonNull
    public Live.VideoWallLiveInfo getInfo() {
        return info;
    }

    @NonNull
    public final Live.VideoWallLiveInfo info;
}
