/*
 * A view pager page that shows one launcher banner, chosen by an id carried in the fragment
 * arguments. onCreateView resolves the id against the shared LauncherBannerRequest.banners list.
 * It then binds the banner's image, static image and, for video banners, the video view. Two
 * fallbacks cover ids with no match: the shared ad banner and a default image. isVideo is recorded
 * at bind time so that onPause and onDestroyView know whether the video view must be stopped.
 */
package app.banner;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.AsyncTextureVideoView;

import app.cpu.DebugFlags;

import com.pf.common.utility.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BannerFragment extends Fragment {
    private static final String ARG_BANNER_ID = "BannerFragment_ARG_BANNER_ID";
    public ImageView bannerImage;
    public ImageView staticImage;
    public AsyncTextureVideoView videoView;
    public boolean isVideo;
    public String bannerId;

    public BannerFragment() {
    }

    /**
     * Passes the id through the argument Bundle rather than a field, so the framework can restore
     * it when it recreates the fragment.
     */
    public static Fragment newInstance(@NonNull final String bannerId) {
        final Fragment fragment = new BannerFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_BANNER_ID, bannerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public @Nullable View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_launcher_banner, container, false);
        bannerImage = (ImageView) rootView.findViewById(R.id.banner_image);
        staticImage = (ImageView) rootView.findViewById(R.id.banner_static_image);
        videoView = (AsyncTextureVideoView) rootView.findViewById(R.id.launcherVideo);

        if (getArguments() != null) {
            bannerId = getArguments().getString(ARG_BANNER_ID);
        }
        // A missing or empty id falls back to the EMPTY banner's id, so the lookup below always
        // gets a non-empty key.
        if (TextUtils.isEmpty(bannerId)) {
            bannerId = LauncherBanner.EMPTY.getId();
        }

        // Three outcomes follow: a listed banner binds its own views; the literal id "ad" binds
        // the shared AD_BANNER, which also receives rootView; anything else gets the default
        // image.
        final LauncherBanner banner = LauncherBannerRequest.findBannerById(LauncherBannerRequest.banners, bannerId);
        if (banner != null) {
            Log.verbose("BannerFragment", "[BannerFragment] onCreateView banner:" + banner.getId());
            banner.bindToView(getActivity(), bannerImage, null);
            banner.setupStaticImage2(getActivity(), staticImage, null);
            isVideo = banner.hasVideo;
            if (isVideo) {
                banner.bindVideoView(getActivity(), videoView);
                // The video view is shown only for video banners and hidden otherwise, so a reused
                // layout never leaves an empty video surface visible.
                videoView.setVisibility(View.VISIBLE);
            } else {
                videoView.setVisibility(View.GONE);
            }
        } else if (bannerId.equals("ad")) {
            LauncherBanner.AD_BANNER.bindToView(getActivity(), bannerImage, rootView);
        } else {
            //default banner
            LauncherBanner.setDefaultImage2(getActivity(), bannerImage);
        }

        // Debug labels are filled only for listed banners. Any Throwable is swallowed so that
        // missing debug views cannot stop the page from showing.
        if (DebugFlags.isEnabled() && banner != null) {
            final ViewGroup debugArea = (ViewGroup) rootView.findViewById(R.id.launcher_banner_debug_area);
            try {
                ((TextView)debugArea.findViewById(R.id.launcher_banner_debug_id)).setText("id: " + bannerId);
                ((TextView)debugArea.findViewById(R.id.launcher_banner_debug_enddate)).setText("endDate: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'(UTC)'", Locale.US).format(new Date(banner.getDelay())));
                ((TextView)debugArea.findViewById(R.id.launcher_banner_debug_is_video)).setText("isVideo: " + isVideo);
            } catch (final Throwable ignore) { }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        Log.verbose("BannerFragment", "[BannerFragment] onDestroyView banner:" + bannerId);
        // isVideo stays false when no listed banner was found, so only listed video banners are
        // stopped here. The view is released in every case.
        if (isVideo) {
            videoView.stop();
        }
        videoView.release();
        // Clearing the drawables drops the image references held by views that are being
        // destroyed.
        bannerImage.setImageDrawable(null);
        staticImage.setImageDrawable(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Log.verbose("BannerFragment", "[BannerFragment] onPause banner:" + bannerId);
        if (isVideo) {
            videoView.stop();
        }
        super.onPause();
    }
}
