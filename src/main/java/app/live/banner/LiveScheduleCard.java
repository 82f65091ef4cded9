/*
 * Drives a launcher card that opens LiveEpgActivity when tapped and is shown only while the host
 * allows it and the live schedule is enabled. The constructor paints a decoded built-in splash as
 * the background, swaps in a remote feed image asynchronously when the live tab is enabled, and
 * then runs refreshScheduleState. That method applies the cached show flag at once, then replaces
 * it with the live-tab result once that result arrives while a network connection is available,
 * and stores the country the flag applies to. launcherAllowed and scheduleEnabled both start
 * false, and every change to either one goes through updateVisibility.
 */
package app.live.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.appinfo.PfCommons;
import checks.Preconditions2;
import app.futures.ChainedFuture;
import app.futures.FutureCallbacks;
import app.resources.AppPreferences;
import app.resources.DrawableIds;
import app.resources.ViewIds;
import app.util.HangupListeners;

import analytics.VideoWallEvent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.LiveEpgActivity;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.FeatureUtils;
import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.utility.NetworkUtils;

import ycl.daltarex.model.network.NetworkManager;

public class LiveScheduleCard {
    /**
     * The NO_OP constants give the listener fields a do-nothing default and fallback, so they are
     * not null.
     */
    public interface CardDismissListener {
        CardDismissListener NO_OP = new CardDismissListener() {
            @Override
            @UiThread
            public void onDismissed() {
                //no-op
            }
        };

        @UiThread
        void onDismissed();
    }

    public interface CardClickListener {
        CardClickListener NO_OP = new CardClickListener() {
            @Override
            @UiThread
            public void onClick() {
                //no-op
            }
        };

        @UiThread
        void onClick();
    }

    //The pre-installed splash image.
    private final static Uri placeholderUri;

    /**
     * Shared by every card; inSampleSize 2 decodes the splash at half width and half height, which
     * is a quarter of the pixels.
     */
    private final static BitmapFactory.Options decodeOptions;
    private final View cardView;
    private final ImageView backgroundImage;
    private final ImageView tvImage;

    @NonNull
    private final Context context;

    @NonNull
    private final View rootContainer;

    private CardDismissListener dismissListener = CardDismissListener.NO_OP;
    private CardClickListener clickListener = CardClickListener.NO_OP;
    /**
     * The card is visible only when both flags are true, and both start false.
     */
    private boolean launcherAllowed;
    private boolean scheduleEnabled;

    static {
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = 2;

        // The drawable id is carried as the URI path. Because a scheme is set, the builder
        // prepends '/', which the constructor strips with substring(1) to get the id back.
        placeholderUri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(DrawableIds.bc_img_ycl_schedule))
                .build();
    }

    public LiveScheduleCard(@NonNull final Activity context, @NonNull View rootContainer, @Nullable CardDismissListener dismissListener) {
        this.context = Preconditions2.checkNotNull(context, "context can't be null");
        this.rootContainer = Preconditions2.checkNotNull(rootContainer, "root can't be null");

        this.dismissListener = (dismissListener == null) ? CardDismissListener.NO_OP : dismissListener;

        // view initialization
        cardView = rootContainer;
        backgroundImage = cardView.findViewById(ViewIds.live_schedule_bg);
        tvImage = cardView.findViewById(ViewIds.live_schedule_tv);

        // set the default image first
        Integer defaultSplashImgId = placeholderUri.getPath() != null ? Integer.valueOf(placeholderUri.getPath().substring(1)) : null;
        if (defaultSplashImgId != null) {
            // The decoded splash stays as the background until a feed image is loaded.
            rootContainer.setBackground(new BitmapDrawable(PfCommons.getAppContext().getResources(),
                    BitmapFactory.decodeResource(PfCommons.getAppContext().getResources(), defaultSplashImgId, decodeOptions)));

            ChainedFuture.wrap(FeatureUtils.isLiveTabEnabledAsync()).addCallback(new FutureCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    // The result may arrive after the activity has gone, and in that case nothing
                    // is touched.
                    if(!HangupListeners.activityAlive(context).isAlive()) {
                        return;
                    }
                    // Needs the live tab enabled and a non-empty launcherFeedImg in the init
                    // response; otherwise the decoded splash stays.
                    if (Boolean.TRUE.equals(result) &&
                            NetworkManager.initResponse.misc.banner != null &&
                            !TextUtils.isEmpty(NetworkManager.initResponse.misc.banner.launcherFeedImg)) {
                        Glide
                                .with(context)
                                .load(Uri.parse(NetworkManager.initResponse.misc.banner.launcherFeedImg))
                                .apply(new RequestOptions()
                                        .placeholder(DrawableIds.bc_img_ycl_schedule))
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        tvImage.setVisibility(View.GONE);
                                        return false;
                                    }
                                }).into(backgroundImage);
                        backgroundImage.setVisibility(View.VISIBLE);
                        // Clears the decoded splash from the card background so that only
                        // backgroundImage shows.
                        cardView.setBackgroundResource(0);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                }
            });
            rootContainer.setOnClickListener(new View.OnClickListener() {
                @UiThread
                @Override
                public void onClick(View view) {
                    // clickListener is read at tap time, so a listener set later with
                    // setClickListener still gets the tap, before the analytics source is set and
                    // the schedule screen starts.
                    clickListener.onClick();

                    //Set sources
                    VideoWallEvent.setSources("YMK_Launcher_Card");

                    Intents.IntentBuilder.of(LiveScheduleCard.this.context)
                            .setClass(LiveEpgActivity.class)
                            .start();
                }
            });
        }

        // Runs even when the splash id is missing, and in that case the card has no click handler
        // and no feed image.
        refreshScheduleState();
    }

    @UiThread
    private void refreshScheduleState() {
        final String lastCountry = AppPreferences.getInstance().getString("PREF_KEY_LIVE_LAST_COUNTRY", "");
        // A stored country that differs from a non-empty current country discards the cached show
        // flag, so the getBoolean below falls back to false until the live-tab result comes in.
        if (lastCountry != null && !TextUtils.isEmpty(AccountManager.getCountryCode()) && !lastCountry.equals(AccountManager.getCountryCode())) {
            AppPreferences.getInstance().removeKey("PREF_KEY_SHOW_LIVE_SCHEDULE_CARD");
        }
        // Applies the cached flag right away, so the card does not wait for the network result.
        setScheduleEnabled(AppPreferences.getInstance().getBoolean("PREF_KEY_SHOW_LIVE_SCHEDULE_CARD", false));
        FutureCallbacks.addCallback(FeatureUtils.isLiveTabEnabledAsync(), new FutureCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean scheduleEnabled) {

                // Without a network connection, the result is neither stored nor applied.
                if (NetworkUtils.isNetworkAvailable()) {

                    AppPreferences.getInstance().setString("PREF_KEY_LIVE_LAST_COUNTRY", AccountManager.getCountryCode());
                    AppPreferences.getInstance().setBoolean("PREF_KEY_SHOW_LIVE_SCHEDULE_CARD", scheduleEnabled);
                    // The parameter shadows the field; setScheduleEnabled writes the field and
                    // recomputes visibility.
                    setScheduleEnabled(scheduleEnabled);

                    // Enabling the schedule also notifies the dismiss listener.
                    if (Boolean.TRUE.equals(scheduleEnabled)) {
                        dismissListener.onDismissed();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
            }
        });
    }

    @UiThread
    public void setClickListener(CardClickListener l) {
        this.clickListener = (l == null) ? CardClickListener.NO_OP : l;
    }

    @UiThread
    public void setLauncherAllowed(boolean allowed) {
        launcherAllowed = allowed;
        updateVisibility();
    }

    @UiThread
    private void setScheduleEnabled(boolean enabled) {
        scheduleEnabled = enabled;
        updateVisibility();
    }

    @UiThread
    private void updateVisibility() {
        // GONE rather than INVISIBLE, so a hidden card takes up no layout space.
        rootContainer.setVisibility((launcherAllowed && scheduleEnabled) ? View.VISIBLE : View.GONE);
    }

    @UiThread
    public @NonNull
    View getRootView() {
        return rootContainer;
    }

    @UiThread
    public boolean isCardVisible() {
        // cardView is rootContainer, so this reflects the result of updateVisibility.
        return cardView.getVisibility() == View.VISIBLE;
    }

    @UiThread
    public void refreshOnShow(boolean isCardVisible) {
        // False means no refresh; true reruns the whole schedule check, including the cached flag.
        if (isCardVisible) {
            refreshScheduleState();
        }
    }
}
