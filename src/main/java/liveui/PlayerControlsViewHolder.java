package liveui;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.pf.exoplayer2.ui.LivePlayer;

/**
 * The player's controls over the live video: a tap on the controls root opens a menu of the
 * video, audio and text tracks the player offers. Track items are in group 1 with id = track
 * index + 2 (ids 0 and 1 are left to subclasses); a pick goes to {@link #onTrackMenuItem}.
 */
public class PlayerControlsViewHolder {
    /** Renderer indexes of the track kinds, as the player numbers them. */
    public static final int RENDERER_AUDIO = 1;
    public static final int RENDERER_VIDEO = 2;
    public static final int RENDERER_TEXT = 3;
    public static final int TRACK_GROUP = 1;

    public final Context context;
    public final View controlsRoot;
    public final LivePlayer livePlayer;
    public List<String> videoTracks = Collections.emptyList();
    public List<String> audioTracks = Collections.emptyList();
    public List<String> textTracks = Collections.emptyList();

    public PlayerControlsViewHolder(Context context, View controlsRoot, LivePlayer livePlayer) {
        this.context = context;
        this.controlsRoot = controlsRoot;
        this.livePlayer = livePlayer;
        if (controlsRoot != null) {
            controlsRoot.setOnClickListener(this::showTrackMenu);
        }
    }

    /** Keeps the track names of each kind; null means none. */
    public void setTracks(List<String> video, List<String> audio, List<String> text) {
        videoTracks = video != null ? new ArrayList<>(video) : Collections.<String>emptyList();
        audioTracks = audio != null ? new ArrayList<>(audio) : Collections.<String>emptyList();
        textTracks = text != null ? new ArrayList<>(text) : Collections.<String>emptyList();
    }

    public void setControlsVisible(boolean visible) {
        if (controlsRoot != null) {
            controlsRoot.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isControlsVisible() {
        return controlsRoot != null && controlsRoot.getVisibility() == View.VISIBLE;
    }

    /** Opens the menu of the kind with more than one track (video first, then audio, then text). */
    public void showTrackMenu(View anchor) {
        final int renderer;
        final List<String> tracks;
        if (videoTracks.size() > 1) {
            renderer = RENDERER_VIDEO;
            tracks = videoTracks;
        } else if (audioTracks.size() > 1) {
            renderer = RENDERER_AUDIO;
            tracks = audioTracks;
        } else if (!textTracks.isEmpty()) {
            renderer = RENDERER_TEXT;
            tracks = textTracks;
        } else {
            return;
        }
        PopupMenu popup = new PopupMenu(context, anchor);
        Menu menu = popup.getMenu();
        for (int i = 0; i < tracks.size(); i++) {
            menu.add(TRACK_GROUP, i + 2, Menu.NONE, tracks.get(i));
        }
        popup.setOnMenuItemClickListener(item -> onTrackMenuItem(item, renderer));
        popup.show();
    }

    /** A track was picked; subclasses select it on the player. */
    public boolean onTrackMenuItem(MenuItem item, int renderIndex) {
        if (livePlayer != null && item.getGroupId() == TRACK_GROUP) {
            livePlayer.selectTrack(renderIndex, item.getItemId() - 2);
            return true;
        }
        return false;
    }
}
