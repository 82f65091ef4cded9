/*
 * Builds live-banner fragments through LiveFragmentFactory with the BANNER audience type, and
 * reads state back from a built fragment's view. The create methods form a chain in which each one
 * fills in a default and passes everything on. createLauncherBanner fixes the promotion-banner
 * container and turns the preview cover off, createBannerWithContainer sets embedded to false,
 * createBannerWithFlag passes true for the clickable flag, and createBannerWithLauncher calls
 * buildFragment with no room info. getVideoFrameId and isPreviewCoverHidden only inspect the
 * fragment's view, so they return their default until that view exists.
 */
package app.live.banner;

import android.net.Uri;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.appinfo.PfCommons;
import app.resources.StringResources;
import app.resources.ViewIds;

import com.pf.common.utility.Log;

import ycl.daltarex.pages.live.LiveRoomInfo;
import app.daltarex.pages.live.fragment.LiveFragmentFactory;

public final class BannerFragmentFactory {
    public static Fragment createLauncherBanner(@Nullable Uri launcherUri, String pollingUri, boolean isLauncherLiveCard) {
        // Logs a fresh Throwable so the stack trace shows which caller asked for a launcher
        // banner, including callers that pass isLauncherLiveCard as false.
        Log.infoThrowable("LiveBannerFragmentCreator", "create():", new Throwable("For debug, printout who set isLauncherLiveCard to false"));
        return createBannerWithContainer(launcherUri, pollingUri, isLauncherLiveCard, ViewIds.live_promotion_banner_fragment_container, false);
    }

    public static Fragment buildFragment(@Nullable Uri launcherUri, String pollingUri, boolean isLauncherLiveCard, int outerContainerId, boolean previewCover, boolean isEmbedded, boolean enableAutoStartPlay, LiveRoomInfo liveRoomInfo) {
        Uri scheduleUri;
        // pollingUri becomes the schedule URI; if parsing throws or yields null, a URI built from
        // the app scheme and the live-schedule host is used instead.
        try {
            scheduleUri = Uri.parse(pollingUri);
        } catch (Throwable t) {
            scheduleUri = null;
        }
        if (scheduleUri == null) {
            scheduleUri = new Uri.Builder()
                    .scheme(PfCommons.getAppContext().getString(StringResources.bc_appscheme))
                    .authority(PfCommons.getAppContext().getString(StringResources.bc_host_live_schedule))
                    .build();
        }

        // The live URI is always the app scheme plus the live host, whatever pollingUri held.
        return LiveFragmentFactory
                .newBuilder(LiveFragmentFactory.AudienceType.BANNER)
                .setContainerId(outerContainerId)
                .setLauncherUri(launcherUri)
                .setScheduleUri(scheduleUri)
                .setLiveUri(new Uri.Builder().scheme(PfCommons.getAppContext().getString(StringResources.bc_appscheme))
                        .authority(PfCommons.getAppContext().getString(StringResources.bc_host_live)).build())
                .setLauncherCard(isLauncherLiveCard)
                .setPreviewCover(previewCover)
                .setEmbedded(isEmbedded)
                .setAutoStart(enableAutoStartPlay)
                .setRoomInfo(liveRoomInfo)
                .build();
    }

    public static long getVideoFrameId(Fragment f) {
        // Stays 0 when the fragment or its view is missing; the empty catch also turns a missing
        // video_frame view, a null tag or a tag that is not a Long into 0.
        long videoFrameId = 0;
        if (f != null && f.getView() != null) {
            View view = f.getView();
            try {
                videoFrameId = (long) (view.findViewById(ViewIds.video_frame)).getTag();
            } catch (Throwable tr) {
            }
        }

        return videoFrameId;
    }

    /**
     * True only when the cover view exists and is INVISIBLE; a GONE or visible cover, or no view
     * yet, gives false.
     */
    public static boolean isPreviewCoverHidden(Fragment f) {
        if(f != null && f.getView() != null) {
            View previewCover = f.getView().findViewById(ViewIds.live_preview_cover);
            if(previewCover != null &&
                    previewCover.getVisibility() == View.INVISIBLE) {
                return true;
            }
        }
        return false;
    }

    public static Fragment createBannerWithContainer(@Nullable Uri launcherUri, String pollingUri, boolean isLauncherLiveCard, int outerContainerId, boolean previewCover) {
        return createBannerWithFlag(launcherUri, pollingUri, isLauncherLiveCard, outerContainerId, previewCover, false);
    }

    public static Fragment createBannerWithFlag(@Nullable Uri launcherUri, String pollingUri, boolean isLauncherLiveCard, int outerContainerId, boolean previewCover, boolean isEmbedded) {
        return createBannerWithLauncher(launcherUri, pollingUri, isLauncherLiveCard, outerContainerId, previewCover, isEmbedded, true);
    }

    /**
     * The isClickable argument is passed on as buildFragment's enableAutoStartPlay.
     */
    public static Fragment createBannerWithLauncher(@Nullable Uri launcherUri, String pollingUri, boolean isLauncherLiveCard, int outerContainerId, boolean previewCover, boolean isEmbedded, boolean isClickable) {
        return buildFragment(launcherUri, pollingUri, isLauncherLiveCard, outerContainerId, previewCover, isEmbedded, isClickable, null);
    }
}
