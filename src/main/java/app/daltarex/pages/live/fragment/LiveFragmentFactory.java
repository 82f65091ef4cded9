package app.daltarex.pages.live.fragment;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ycl.daltarex.pages.live.LiveRoomInfo;

/**
 * Builds the audience page of a live show for where it is shown: the embedded player, the launcher
 * banner, the interactive live page or the replay. The options travel as the fragment's arguments
 * (the room as "BaseLiveFragment_KEY_LIVE_ROOM_INFO", as AudienceFragment reads it).
 */
public final class LiveFragmentFactory {

    public enum AudienceType {EMBEDDED, BANNER, LIVE_INTERACTIVE, REPLAY}

    private LiveFragmentFactory() {
    }

    public static Builder create(AudienceType type) {
        return new Builder(type);
    }

    public static Builder newBuilder(AudienceType type) {
        return new Builder(type);
    }

    public static final class Builder {
        private final AudienceType type;
        private final Bundle args = new Bundle();

        Builder(AudienceType type) {
            this.type = type;
        }

        public Builder setContainerId(int containerId) {
            args.putInt("ARG_CONTAINER_ID", containerId);
            return this;
        }

        public Builder setRoomInfo(LiveRoomInfo roomInfo) {
            if (roomInfo != null) {
                args.putString("BaseLiveFragment_KEY_LIVE_ROOM_INFO", roomInfo.toString());
            } else {
                args.remove("BaseLiveFragment_KEY_LIVE_ROOM_INFO");
            }
            return this;
        }

        public Builder setLiveRoomInfo(LiveRoomInfo roomInfo) {
            return setRoomInfo(roomInfo);
        }

        public Builder setAutoStart(boolean autoStart) {
            args.putBoolean("ARG_AUTO_START", autoStart);
            return this;
        }

        public Builder setLauncherUri(Uri uri) {
            args.putParcelable("ARG_LAUNCHER_URI", uri);
            return this;
        }

        public Builder setScheduleUri(Uri uri) {
            args.putParcelable("ARG_SCHEDULE_URI", uri);
            return this;
        }

        public Builder setLiveUri(Uri uri) {
            args.putParcelable("ARG_LIVE_URI", uri);
            return this;
        }

        /** A launcher card shows the card cover (PromotionLiveBannerFragment's liveCard). */
        public Builder setLauncherCard(boolean launcherCard) {
            args.putBoolean("ARG_LIVE_CARD", launcherCard);
            return this;
        }

        /** A cover preview shows the cover only and plays no live stream. */
        public Builder setPreviewCover(boolean previewCover) {
            args.putBoolean("ARG_DISABLE_LIVE", previewCover);
            return this;
        }

        public Builder setEmbedded(boolean embedded) {
            args.putBoolean("ARG_IS_EMBEDDED", embedded);
            return this;
        }

        /** Fills the options not set: auto start on, no launcher card, no cover preview, not embedded. */
        public Builder applyDefaults() {
            if (!args.containsKey("ARG_AUTO_START")) {
                setAutoStart(true);
            }
            if (!args.containsKey("ARG_LIVE_CARD")) {
                setLauncherCard(false);
            }
            if (!args.containsKey("ARG_DISABLE_LIVE")) {
                setPreviewCover(false);
            }
            if (!args.containsKey("ARG_IS_EMBEDDED")) {
                setEmbedded(type == AudienceType.EMBEDDED);
            }
            return this;
        }

        public Fragment build() {
            Fragment fragment;
            switch (type) {
                case EMBEDDED:
                    fragment = new LiveEmbeddedFragment();
                    break;
                case BANNER:
                    fragment = new PromotionLiveBannerFragment();
                    break;
                case REPLAY:
                    fragment = new ReplayFragment();
                    break;
                case LIVE_INTERACTIVE:
                default:
                    fragment = new LiveInteractiveFragment();
                    break;
            }
            fragment.setArguments(new Bundle(args));
            return fragment;
        }
    }
}
