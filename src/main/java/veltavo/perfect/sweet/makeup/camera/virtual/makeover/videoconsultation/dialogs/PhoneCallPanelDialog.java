/*
 * Shows the full-screen panels for a video consultation call: the outgoing call panel, the "all
 * busy" variant, the call-back-later panel and the incoming ringing panel. Builder collects
 * listeners and display flags and picks a layout and DialogType, and PhoneCallPanelDialog wraps
 * the resulting Panel in a PanelHandle. That handle is a RingFragment for the incoming panel on
 * API 26 and up, and a PanelDialog otherwise. Panel owns the views, the dots animation, the
 * ringtone player, the vibrator and a ringer-mode receiver. Its constructor registers that
 * receiver, and its dismissPanel releases all of them when the handle is dismissed or the dialog
 * stops.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.dialogs;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.PermissionHint;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility.Logger2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility.POCBrand;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.VideoConsultationCameraCtrl;

import checks.Preconditions2;

import com.bumptech.glide.Glide;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.BipaDialogBridge;
import com.torletro.beautycircle.utility.ConsentCallback;
import com.torletro.clrtc.rtc.RTCAudioManager;
import com.renvivel.model.network.account.UserInfo;
import com.pf.common.utility.Log;

import app.appinfo.PfCommons;

import consent.BipaConsentManager;

import app.cpu.DebugFlags;

import dialog.DialogControl;

import app.ids.BaseDialogFragment;

import blur.BackgroundBlurTransformation;

import java.lang.ref.WeakReference;

import app.ui.WindowUtils;

import app.util.Exceptions;
import app.util.HangupListeners;

import ad.dialog.BaseDialog;

/**
 * Implements DialogControl by forwarding show and dismiss to the chosen handle and by posting
 * clear and setMessage onto the activity's UI thread.
 */
public class PhoneCallPanelDialog implements DialogControl {
    private static final String TAG = "PhoneCallPanelDialog";

    /**
     * Each entry is padded to three characters, so the animated status text keeps the same length
     * as the dots cycle.
     */
    public static final String[] DOTS = new String[]{".  ", ".. ", "..."};
    /**
     * A DialogControl whose four methods do nothing, for callers that need a control but no
     * visible panel.
     */
    public static final DialogControl NO_OP_DIALOG = new DialogControl() {
        @Override
        public void clear() {
        }

        @Override
        public void setMessage(String message) {
        }

        @Override
        public void dismiss() {

        }

        @Override
        public void show() {
        }
    };

    /**
     * Two implementations exist here: RingFragment (a dialog fragment) and PanelDialog (a plain
     * dialog); both must release the Panel's sound and receiver on dismiss.
     */
    public interface PanelHandle {
        void dismiss();

        void show();
    }

    /**
     * Used only for RECEIVE_PANEL on API 26 and up, where the ringing screen must appear over the
     * lock screen. The Panel is held weakly, so every method checks that it is still reachable and
     * quietly does nothing if it is not.
     */
    @SuppressLint("ValidFragment")
    @RequiresApi(Build.VERSION_CODES.O)
    public static class RingFragment extends BaseDialogFragment implements PanelHandle {

        public final WeakReference<Panel> panelRef;
        public View rootView;

        public RingFragment(Panel panel) {
            super();
            panelRef = new WeakReference<>(panel);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Lets the ringing panel appear over the lock screen; this needs the hosting activity,
            // which exists once the fragment is attached.
            WindowUtils.showOnLockScreen(Preconditions2.checkNotNull(getActivity()));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
            // The layout id is passed as a fragment argument by the PhoneCallPanelDialog
            // constructor; without it checkNotNull fails.
            final Bundle args = Preconditions2.checkNotNull(getArguments());
            int layoutId = args.getInt("PARAM_LAYOUT_ID");
            Panel panel = panelRef.get();
            rootView = inflater.inflate(layoutId, container, false);
            // If the Panel is already gone, the layout is still returned, but no views are bound
            // and no listeners are attached.
            if (panel != null) {
                panel.bindViews(rootView);
            }
            // Back presses and outside touches cannot close the ringing panel; only the panel's
            // own buttons or dismiss() can.
            setCancelable(false);
            return rootView;
        }

        /**
         * Removes any earlier fragment with the same tag before showing, so repeated show() calls
         * leave at most one ringing panel in the transaction.
         */
        public final Runnable showRunnable = new Runnable() {
            @Override
            public void run() {
                Panel panel = panelRef.get();
                if (panel == null) {
                    return;
                }

                final FragmentTransaction trans = panel.activity.getSupportFragmentManager().beginTransaction();
                final Fragment prev = panel.activity.getSupportFragmentManager().findFragmentByTag("RingPanelFragment");
                if (prev != null) {
                    trans.remove(prev);
                }
                trans.addToBackStack(null);
                show(trans, "RingPanelFragment");
            }
        };

        @Override
        public void show() {
            Panel panel = panelRef.get();
            if (panel == null || !HangupListeners.activityAlive(panel.activity).isTrue()) {
                return;
            }

            // Committing a fragment transaction after the activity has saved its state throws
            // IllegalStateException, so in that case the show is posted to run later on the UI
            // thread instead of now.
            if (panel.activity.getSupportFragmentManager().isStateSaved()) {
                panel.activity.postToUiThread(showRunnable);
            } else {
                showRunnable.run();
            }
        }

        /**
         * The fragment is dismissed only while the activity is alive, but dismissPanel still runs
         * either way. This way the ringtone, vibration and receiver are released even if the
         * activity is finishing.
         */
        @Override
        public void dismiss() {
            Panel panel = panelRef.get();
            if (panel != null && HangupListeners.activityAlive(panel.activity).isTrue()) {
                super.dismiss();
            }
            if (panel != null) {
                panel.dismissPanel();
            }
        }
    }

    /**
     * Fails fast with a wrapped exception naming the panel type when a layout lacks one of the
     * views its bind method needs, e.g. "These views in RECEIVE_PANEL should not be null".
     */
    public static void checkViewsNotNull(DialogType type, View... views) {
        for (View view : views) {
            if (view == null) throw Exceptions.wrap(new Throwable("These views in " + type + " should not be null"));
        }
    }

    /**
     * Non-static, so it reads the enclosing dialog's panel field; that field is assigned before
     * this dialog is constructed.
     */
    public class PanelDialog extends BaseDialog implements PanelHandle {

        public PanelDialog(Activity activity, int layoutId) {
            super(activity, layoutId);

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Binding happens here rather than in the constructor, because the content view only
            // exists once onCreate has run.
            panel.bindViews(getContentView());
            setCancelable(false);
        }

        @Override
        public void onStop() {
            super.onStop();
            // Stopping the dialog (including when the activity goes to the background) releases
            // the sound, animation and receiver. After that, the panel stays silent even if shown
            // again.
            panel.dismissPanel();
        }

        @Override
        public void onAttachedToWindow() {
            WindowUtils.addLockFlags(getWindow());
        }
    }

    public final PanelHandle handle;
    public final Panel panel;

    /**
     * The string value is used only in lifecycle log messages.
     */
    public enum DialogType {
        CALL_PANEL("CALL_PANEL"),
        RECEIVE_PANEL("RECEIVE_PANEL"),
        CALL_BACK_LATER("CALL_BACK_LATER"),
        ALL_BA_BUSY_PANEL("ALL_BA_BUSY_PANEL");

        private final String panelType;

        DialogType(String panelType) {
            this.panelType = panelType;
        }

        public String getPanelType() {
            return panelType;
        }
    }

    /**
     * The Panel is created first because both handles bind views into it. Creating it also
     * registers the ringer receiver, so ringing can begin when build() is called, before show().
     */
    public PhoneCallPanelDialog(Builder builder) {
        panel = new Panel(builder);
        // RingFragment carries @RequiresApi(O), so older devices always fall back to PanelDialog,
        // even for the incoming panel.
        if (builder.type == DialogType.RECEIVE_PANEL && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            RingFragment fragment = new RingFragment(panel);
            Bundle b = new Bundle();
            b.putInt("PARAM_LAYOUT_ID", builder.layoutId);
            fragment.setArguments(b);
            handle = fragment;
        } else {
            handle = new PanelDialog(builder.activity, builder.layoutId);
        }
    }

    /**
     * Reads the system "vibrate when ringing" setting, treating a missing value as 0 (off).
     */
    public static boolean isVibrateWhenRinging(ContentResolver resolver) {
        return (Settings.System.getInt(resolver, Settings.System.VIBRATE_WHEN_RINGING, 0) == 1);
    }

    @UiThread
    @Override
    public void setMessage(String message) {
        // Debug text is shown only when DebugFlags is enabled; otherwise messages are dropped
        // before reaching the UI thread.
        if (!DebugFlags.isEnabled()) return;

        panel.activity.runOnUiThread(() -> appendDebugMessage(message));
    }

    private void appendDebugMessage(String message) {
        panel.appendDebug(message);
    }

    @Override
    public void clear() {
        // Posted to the UI thread because showConnectingState changes views and starts an
        // animator.
        panel.activity.runOnUiThread(panel::showConnectingState);
    }

    @Override
    public void dismiss() {
        if (handle != null) {
            handle.dismiss();
        }
    }

    @Override
    public void show() {
        if (handle != null) {
            handle.show();
        }
    }

    /**
     * Holds everything shared between the two handle types. The listeners and flags are copied
     * from Builder, the view fields are filled by bindViews, and the player, vibrator, animator
     * and receiver stay live until dismissPanel. View fields are null until bindViews has run for
     * the matching DialogType.
     */
    public class Panel {
        public final BaseFragmentActivity activity;
        public final View.OnClickListener cancelListener;
        public final View.OnClickListener acceptListener;
        public final View.OnClickListener remindLaterListener;
        public final View.OnClickListener callOtherBaListener;
        public final View.OnClickListener liveChatListener;
        public final DialogType type;
        public final String avatarUrl;
        public final String specificBaName;
        public final boolean allBusy;
        public final boolean specificBa;
        public final boolean showCallOtherBa;
        public final VideoConsultationUtility.POCBrand brand;
        public final RTCAudioManager audioManager;

        // dialog views
        public TextView debugMessage;
        public TextView statusText;
        public TextView othersName;
        public TextView remindLaterText;
        public TextView callOtherBaText;
        public TextView liveChatText;
        public ImageView othersAvatar;
        public ImageView blackGlass;
        public ImageView background;
        public View cancelButton;
        public View receiveButton;
        public View disclaimer;
        public View promptView;
        public View receiveBackground;
        public PermissionHint permissionHint = new PermissionHint();

        /**
         * Replaced on each showStatus call; stopDotsAnimation clears it.
         */
        public ValueAnimator dotsAnimator;
        /**
         * Non-null only while a looping tone is playing; stopRingtoneAndVibrate releases it.
         */
        public MediaPlayer ringtonePlayer;
        public Vibrator vibrator;

        /**
         * Registered on the activity from construction until dismissPanel; at most one instance is
         * registered at a time.
         */
        public RingerModeReceiver ringerModeReceiver;

        public Panel(Builder builder) {
            this.activity = builder.activity;
            this.cancelListener = builder.cancelListener;
            this.acceptListener = builder.acceptListener;
            this.type = builder.type;
            this.avatarUrl = builder.avatarUrl;
            this.specificBaName = builder.specificBaName;
            this.specificBa = builder.specificBa;
            this.allBusy = builder.allBusy;
            this.audioManager = builder.audioManager;
            this.remindLaterListener = builder.remindLaterListener;
            this.callOtherBaListener = builder.callOtherBaListener;
            this.liveChatListener = builder.liveChatListener;
            this.showCallOtherBa = builder.showCallOtherBa;
            this.brand = builder.brand;
            // Only registers the ringer receiver; actual playback starts from its onReceive.
            startPlayRingerOrVibrate();
        }

        private void handleCancel(View cancelButton) {
            cancelListener.onClick(cancelButton);
            Logger2.logInfo(TAG, "[LIFECYCLE]" + type + " cancel clicked");
        }

        /**
         * The panel switches to its connecting look before the accept listener runs, so the
         * buttons disappear immediately after the tap.
         */
        private void handleAccept(View recevieButton) {
            Logger2.logInfo(TAG, "[LIFECYCLE]initReceivePanel accept clicked");
            showConnectingState();
            acceptListener.onClick(recevieButton);
        }

        private void requestPermissionsThenAccept(View recevieButton) {
            final Runnable postPermissionAction = () -> handleAccept(recevieButton);
            // The same accept action is passed in both trailing callback slots, so accepting
            // continues once the permission request finishes, whichever of the two callbacks is
            // invoked.
            permissionHint.requestPrimaryPermissions(activity, PermissionHint.Type.VIDEO_CONSULTATION_BA_CHAT_MENU,
                    VideoConsultationCameraCtrl.getCameraPermissions(), VideoConsultationCameraCtrl.collectPermissions(),
                    postPermissionAction, postPermissionAction);
        }

        /**
         * Stops any current tone and vibration first, so a ringer-mode change never stacks a
         * second player. With forCall the looping beacon plays on the voice-call stream whatever
         * the ringer mode. Otherwise the call tone plays on the ring stream only in normal ringer
         * mode, adding vibration if the system setting asks for it. In any other mode, it only
         * vibrates.
         */
        public final void playRingtoneOrVibrate(boolean forCall) {
            stopRingtoneAndVibrate();
            if (forCall || (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)) {
                final AssetFileDescriptor connectingSound = activity.getResources().openRawResourceFd(R.raw.beacon);
                final AssetFileDescriptor callSound = activity.getResources().openRawResourceFd(R.raw.call);
                // Picks which of the two descriptors must exist: the beacon for an outgoing call,
                // the call tone for an incoming one.
                if ((forCall && connectingSound != null) || (!forCall && callSound != null)) {
                    try {
                        ringtonePlayer = new MediaPlayer();
                        if (forCall) {
                            ringtonePlayer.setDataSource(connectingSound.getFileDescriptor(), connectingSound.getStartOffset(),
                                    connectingSound.getLength());
                            ringtonePlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                            // Outgoing calls also switch the RTC audio manager into call audio
                            // before playback begins.
                            audioManager.startCallAudio();
                        } else {
                            ringtonePlayer.setDataSource(callSound.getFileDescriptor(), callSound.getStartOffset(),
                                    callSound.getLength());
                            ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
                        }
                        // Looping keeps the tone going until stopRingtoneAndVibrate stops and
                        // releases the player.
                        ringtonePlayer.setLooping(true);
                        ringtonePlayer.prepare();
                        ringtonePlayer.start();
                        Logger2.logInfo(TAG, "[LIFECYCLE]ringtoneMediaPlayer.start()");
                    } catch (Exception e) {
                        Log.error(TAG, "playRingtoneOrVibrate error:" + e);
                    }
                    // Each descriptor is closed in its own try, so a failure closing one does not
                    // skip the other.
                    try {
                        connectingSound.close();
                    } catch (Exception e1) {
                        Log.error(TAG, "connectingSound.close() error:" + e1);
                    }
                    try {
                        callSound.close();
                    } catch (Exception e1) {
                        Log.error(TAG, "callSound.close() error:" + e1);
                    }
                }
                if (!forCall && isVibrateWhenRinging(activity.getContentResolver())) {
                    vibrate();
                }
            } else {
                vibrate();
            }
        }

        public final void appendDebug(String message) {
            if (!DebugFlags.isEnabled()) return;
            if (debugMessage != null) {
                // Appends to the existing text, so messages accumulate one per line, each prefixed
                // with "[DEV] ".
                String str = debugMessage.getText() + "[DEV] " + message + "\n";
                debugMessage.setText(str);
            }
        }

        public final void startDotsAnimation(TextView statusText, @StringRes final int originalText) {
            // Animates 0 to 3 over one second and repeats forever. The value 3 wraps to index 0
            // through the modulo, so the text cycles ".  ", "..", "...", ".  ", giving roughly
            // four updates per second.
            dotsAnimator = ValueAnimator.ofInt(0, 3).setDuration(1000);
            dotsAnimator.setRepeatCount(ValueAnimator.INFINITE);
            dotsAnimator.addUpdateListener(animation -> {
                final int i = (int) animation.getAnimatedValue();
                statusText.setText(PfCommons.getAppContext().getString(originalText) + DOTS[i % DOTS.length]);
            });
            dotsAnimator.start();
        }

        /**
         * Start to play ringer tone or vibrate according to ringer mode
         */
        public final void startPlayRingerOrVibrate() {
            Logger2.logInfo(TAG, "[LIFECYCLE]startPlayRingerOrVibrate:");
            unregisterRingerReceiver();
            ringerModeReceiver = new RingerModeReceiver();
            IntentFilter intentFilter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
            activity.registerReceiver(ringerModeReceiver, intentFilter);
        }

        public final void vibrate() {
            // Cancels any running pattern first; the Vibrator service is looked up once and then
            // reused.
            stopVibrator();
            vibrator = vibrator != null ? vibrator :
                    (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            // With this pattern the device waits 0 ms, vibrates for 1000 ms and pauses for 2000
            // ms. Repeat index 0 restarts the pattern from the beginning until cancel() is called.
            Preconditions2.checkNotNull(vibrator).vibrate(new long[]{0, 1000, 2000}, 0);
        }

        public final void stopDotsAnimation() {
            if (dotsAnimator != null) {
                // Listeners are removed before end(), because end() would fire one last update
                // that rewrites the status text.
                dotsAnimator.removeAllUpdateListeners();
                dotsAnimator.end();
                dotsAnimator = null;
            }
        }

        public final void stopRingtoneAndVibrate() {
            Logger2.logInfo(TAG, "[LIFECYCLE]stopPlayRingtoneAndVibrate");
            if (ringtonePlayer != null) {
                ringtonePlayer.stop();
                ringtonePlayer.release();
                ringtonePlayer = null;
            }
            stopVibrator();
        }

        public final void stopVibrator() {
            if (vibrator != null) {
                vibrator.cancel();
            }
        }

        public final void unregisterRingerReceiver() {
            if (ringerModeReceiver != null) {
                activity.unregisterReceiver(ringerModeReceiver);
                ringerModeReceiver = null;
            }
        }

        /**
         * The loop of dots restarts with the connecting text. For the incoming panel, it also
         * hides the answer controls, avatar, prompt and backgrounds, leaving the status and cancel
         * button on a transparent background. It needs bindReceivePanel to have run for that type,
         * or the hidden views are null.
         */
        public final void showConnectingState() {
            showStatus(statusText, R.string.building_connection);
            if (type == DialogType.RECEIVE_PANEL) {
                receiveButton.setVisibility(View.GONE);
                othersAvatar.setVisibility(View.GONE);
                othersName.setVisibility(View.GONE);
                promptView.setVisibility(View.GONE);
                background.setVisibility(View.GONE);
                blackGlass.setVisibility(View.GONE);
                disclaimer.setVisibility(View.GONE);
                receiveBackground.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        /**
         * A panel without a status view simply skips the animation. Otherwise the previous
         * animator is stopped before the new one starts, so only one animator ever writes the
         * text.
         */
        public final void showStatus(TextView statusText, @StringRes final int originalText) {
            if (statusText == null)
                return;
            stopDotsAnimation();
            startDotsAnimation(statusText, originalText);
        }

        /**
         * Uses the signed-in account's avatar, not the caller avatarUrl, as a blurred backdrop.
         * The dimming overlay is set to (int)(255 * 0.4) = 102 alpha, whether or not an avatar
         * exists.
         */
        public final void loadAvatar(Activity activity) {
            final UserInfo user = AccountManager.getUserInfo();
            final Uri avatarUrl = user != null ? user.avatarUrl : null;
            blackGlass.setImageAlpha((int) (255f * 0.4f));
            if (avatarUrl != null) {
                Glide.with(activity)
                        .load(avatarUrl)
                        .apply(new com.bumptech.glide.request.RequestOptions().transform(
                                new BackgroundBlurTransformation(activity, 0.1F, 32)
                        ))
                        .into(background);
            }
        }

        /**
         * Single teardown point used by both handle types; each step checks for null, so calling
         * it more than once is harmless.
         */
        public final void dismissPanel() {
            stopDotsAnimation();
            stopRingtoneAndVibrate();
            unregisterRingerReceiver();
            Logger2.logInfo(TAG, "[LIFECYCLE]" + type.getPanelType() + " dismiss.");
        }

        /**
         * CALL_PANEL and ALL_BA_BUSY_PANEL share one layout and binder; only allBusy changes what
         * it shows.
         */
        public void bindViews(View view) {
            debugMessage = view.findViewById(R.id.debug_message);
            switch (this.type) {
                case CALL_PANEL:
                case ALL_BA_BUSY_PANEL:
                    bindCallPanel(view);
                    break;
                case RECEIVE_PANEL:
                    bindReceivePanel(view);
                    break;
                case CALL_BACK_LATER:
                    bindCallBackLater(view);
                default:
                    break;
            }
        }

        /**
         * The cancel button is hidden here, so the remind-later, call-other and live-chat texts
         * are the only actions, each wired to the listener from Builder.
         */
        public final void bindCallBackLater(View view) {
            remindLaterText = view.findViewById(R.id.remindMeToCallLater);
            othersAvatar = view.findViewById(R.id.othersAvatar);
            cancelButton = view.findViewById(R.id.btnCancel);
            othersName = view.findViewById(R.id.othersName);
            statusText = view.findViewById(R.id.statusText);
            background = view.findViewById(R.id.background);
            disclaimer = view.findViewById(R.id.disclaimer);
            callOtherBaText = view.findViewById(R.id.callOtherBA);
            liveChatText = view.findViewById(R.id.liveChatWithBA);
            checkViewsNotNull(type, remindLaterText,
                    othersAvatar, cancelButton,
                    othersName, statusText,
                    background, callOtherBaText, liveChatText);

            cancelButton.setVisibility(View.GONE);
            disclaimer.setVisibility(View.GONE);
            remindLaterText.setVisibility(View.VISIBLE);
            callOtherBaText.setVisibility(showCallOtherBa ? View.VISIBLE : View.GONE);
            // Live chat is offered only for the EL brand; call-other depends on the flag passed to
            // asCallBackLater.
            liveChatText.setVisibility(POCBrand.EL == brand ? View.VISIBLE : View.GONE);

            // The DEFAULT brand throws on purpose to reach the catch, which hides the avatar but
            // keeps its space; a null or unparsable avatarUrl lands there too.
            try {
                if (brand == POCBrand.DEFAULT) {
                    throw new IllegalArgumentException("This is not POC brand");
                }
                othersAvatar.setImageURI(Uri.parse(avatarUrl));
                othersAvatar.setVisibility(View.VISIBLE);
            } catch (Throwable t) {
                othersAvatar.setVisibility(View.INVISIBLE);
            }
            // 179 of 255 leaves the background at roughly 70% opacity.
            background.setImageAlpha(179);
            // A specific BA is shown by name with a timeout message; otherwise a generic busy
            // title is shown with the brand's absent message.
            othersName.setText(specificBa ? specificBaName : PfCommons.getAppContext().getString(R.string.ba_all_busy));
            statusText.setText(specificBa ? String.format(PfCommons.getAppContext().getString(R.string.a_specific_ba_call_timeout), specificBaName) : brand.getAllBaAbsentMessage());

            remindLaterText.setText(R.string.remind_me_to_call_later);
            othersName.setTextColor(activity.getResources().getColor(R.color.call_panel_title_color_pink));

            remindLaterText.setOnClickListener(remindLaterListener);
            callOtherBaText.setOnClickListener(callOtherBaListener);
            liveChatText.setOnClickListener(liveChatListener);
        }

        public final void bindCallPanel(View callPanelView) {
            othersAvatar = callPanelView.findViewById(R.id.othersAvatar);
            othersName = callPanelView.findViewById(R.id.othersName);
            background = callPanelView.findViewById(R.id.background);
            statusText = callPanelView.findViewById(R.id.statusText);
            remindLaterText = callPanelView.findViewById(R.id.remindMeToCallLater);
            cancelButton = callPanelView.findViewById(R.id.btnCancel);
            disclaimer = callPanelView.findViewById(R.id.disclaimer);
            checkViewsNotNull(type, othersAvatar,
                    othersName, background,
                    statusText, remindLaterText,
                    cancelButton, disclaimer);

            background.setImageAlpha(179);
            // The throw routes a DEFAULT brand without a specific BA into the fallback. In the
            // fallback, a specific BA gets the placeholder mugshot and its name, and anyone else
            // gets a hidden avatar and the generic "calling" title.
            try {
                if (brand == POCBrand.DEFAULT && !specificBa) {
                    throw new IllegalArgumentException("This is not POC brand or specific BA");
                }
                othersAvatar.setImageURI(Uri.parse(avatarUrl));
                othersName.setText(specificBaName);
            } catch (Throwable t) {
                if (specificBa) {
                    othersAvatar.setImageResource(R.drawable.bc_avatar_mugshot);
                    othersName.setText(specificBaName);
                } else {
                    othersAvatar.setVisibility(View.INVISIBLE);
                    othersName.setText(PfCommons.getAppContext().getString(R.string.calling_a_ba));
                }
            }

            // The busy state overrides the name and avatar set above. A specific BA keeps its name
            // in white with an "in another call" status; otherwise the pink generic busy title is
            // shown. Without busy, the status animates the ringing text.
            if (allBusy) {
                disclaimer.setVisibility(View.GONE);
                othersAvatar.setVisibility(View.INVISIBLE);
                statusText.setText(specificBa ? String.format(PfCommons.getAppContext().getString(R.string.a_specific_ba_in_another_call), specificBaName) : PfCommons.getAppContext().getString(R.string.ba_is_all_busy_now));
                othersName.setText(specificBa ? specificBaName : PfCommons.getAppContext().getString(R.string.ba_all_busy));
                othersName.setTextColor(activity.getResources().getColor(specificBa ? R.color.white : R.color.call_panel_title_color_pink));
            } else {
                showStatus(statusText, R.string.ringing);
            }

            // When a specific BA is busy, the remind-later text takes over the cancel role with
            // "call back later" text; in every other case the regular cancel button cancels.
            if (allBusy && specificBa) {
                cancelButton.setVisibility(View.GONE);
                remindLaterText.setVisibility(View.VISIBLE);
                remindLaterText.setText(R.string.call_back_later);
                bindCancelClick(remindLaterText);
            } else {
                remindLaterText.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                bindCancelClick(cancelButton);
            }
        }

        public final void bindReceivePanel(View receivePanelView) {
            othersAvatar = receivePanelView.findViewById(R.id.othersAvatar);
            othersName = receivePanelView.findViewById(R.id.othersName);
            statusText = receivePanelView.findViewById(R.id.statusText);
            cancelButton = receivePanelView.findViewById(R.id.btnCancel);
            receiveButton = receivePanelView.findViewById(R.id.btnReceive);
            promptView = receivePanelView.findViewById(R.id.prompt);
            background = receivePanelView.findViewById(R.id.background);
            blackGlass = receivePanelView.findViewById(R.id.blackGlass);
            receiveBackground = receivePanelView.findViewById(R.id.receivePanelBackground);
            disclaimer = receivePanelView.findViewById(R.id.disclaimer);
            checkViewsNotNull(type, othersAvatar,
                    othersName, statusText,
                    cancelButton, receiveButton,
                    promptView, background,
                    blackGlass, receiveBackground, disclaimer);

            // The status animates dots after its text while the phone rings.
            showStatus(statusText, R.string.from_youcam_makeup);
            bindCancelClick(cancelButton);
            // Answering runs in three stages: consent check, permission request, then
            // handleAccept, which shows the connecting state and calls the accept listener.
            receiveButton.setOnClickListener(this::checkConsentThen);
            loadAvatar(activity);

            // An empty or null name falls back to the generic "customer is calling" text.
            othersName.setText(TextUtils.isEmpty(specificBaName) ? activity.getString(R.string.customer_is_calling) : specificBaName);

            try {
                othersAvatar.setImageURI(Uri.parse(avatarUrl));
            } catch (Throwable t) {
                othersAvatar.setVisibility(View.GONE);
            }
        }

        private void checkConsentThen(View receiveButton) {
            checkConsent(() -> Panel.this.requestPermissionsThenAccept(receiveButton));
        }

        /**
         * The action runs when consent is accepted or not required; a decline does nothing, so the
         * panel keeps ringing and can still be cancelled.
         */
        public final void checkConsent(final Runnable onContinueAction) {
            new BipaConsentManager().showConsentIfNeeded(
                    activity,
                    new BipaDialogBridge(activity, new ConsentCallback() {
                        @Override
                        public void onAccepted() {
                            onContinueAction.run();
                        }

                        @Override
                        public void onDeclined() {

                        }

                        @Override
                        public void onNotRequired() {
                            onContinueAction.run();
                        }
                    })
            );
        }

        public final void bindCancelClick(View view) {
            view.setOnClickListener(this::handleCancel);
        }

        /**
         * Inner class, so it reads and drives the enclosing Panel's audio state. The incoming
         * panel follows the ringer mode: normal rings (adding vibration if the setting asks),
         * vibrate only vibrates, and silent stops both. Outgoing and busy panels restart the
         * beacon on every delivery. Call-back-later ignores it, and nothing happens without an
         * audio manager.
         */
        public class RingerModeReceiver extends BroadcastReceiver {
            public RingerModeReceiver() {
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                // listen ringer mode change
                if (audioManager == null) return;
                if (type == DialogType.RECEIVE_PANEL) {
                    stopVibrator();
                    if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                        Logger2.logInfo(TAG, "[LIFECYCLE]RINGER_MODE_NORMAL:");
                        stopVibrator();
                        playRingtoneOrVibrate(false);
                    } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                        Logger2.logInfo(TAG, "[LIFECYCLE]RINGER_MODE_VIBRATE:");
                        stopRingtoneAndVibrate();
                        vibrate();
                    } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                        Logger2.logInfo(TAG, "[LIFECYCLE]RINGER_MODE_SILENT:");
                        stopRingtoneAndVibrate();
                    }
                } else if (type == DialogType.CALL_PANEL || type == DialogType.ALL_BA_BUSY_PANEL) {
                    playRingtoneOrVibrate(true);
                }
            }
        }
    }

    /**
     * Fields start empty and are filled by the setters and one of the as...Panel methods, which
     * choose the type and layout; the type must be set before show(), which logs it.
     */
    public static class Builder {
        public final BaseFragmentActivity activity;
        public View.OnClickListener cancelListener;
        public View.OnClickListener acceptListener;
        public View.OnClickListener remindLaterListener;
        public View.OnClickListener callOtherBaListener;
        public View.OnClickListener liveChatListener;
        public DialogType type;
        /**
         * Defaults avoid null names and URLs unless a setter passes null explicitly.
         */
        public String avatarUrl = "";
        public String specificBaName = "";
        public boolean allBusy;
        public boolean specificBa;
        public boolean showCallOtherBa;
        public POCBrand brand;
        public RTCAudioManager audioManager;

        @LayoutRes
        public int layoutId;

        public Builder(BaseFragmentActivity activity) {
            this.activity = activity;
        }

        public Builder setCancelListener(View.OnClickListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder setLiveChatListener(View.OnClickListener liveChatListener) {
            this.liveChatListener = liveChatListener;
            return this;
        }

        public Builder setRemindLaterListener(View.OnClickListener remindLaterListener) {
            this.remindLaterListener = remindLaterListener;
            return this;
        }

        public Builder setCallOtherBaListener(View.OnClickListener callOtherBaListener) {
            this.callOtherBaListener = callOtherBaListener;
            return this;
        }

        public Builder setAcceptListener(View.OnClickListener acceptListener) {
            this.acceptListener = acceptListener;
            return this;
        }

        public Builder setAudioManager(RTCAudioManager audioManager) {
            this.audioManager = audioManager;
            return this;
        }

        public Builder setAvatarUrl(String url) {
            this.avatarUrl = url;
            return this;
        }

        public Builder setSpecificBaName(String baName) {
            this.specificBaName = baName;
            return this;
        }

        /**
         * Both outgoing variants use the same layout. allBusy both selects ALL_BA_BUSY_PANEL and
         * is stored so bindCallPanel shows the busy state.
         */
        public Builder asCallPanel(boolean allBusy, boolean specificBa, POCBrand brand) {
            setLayoutId(R.layout.user_start_call_panel);
            this.type = allBusy ? DialogType.ALL_BA_BUSY_PANEL : DialogType.CALL_PANEL;
            this.specificBa = specificBa;
            this.allBusy = allBusy;
            this.brand = brand;
            return this;
        }

        /**
         * Leaves allBusy unchanged; this panel reads showCallOtherBa and brand instead.
         */
        public Builder asCallBackLater(boolean specificBa, boolean showCallOtherBa, POCBrand brand) {
            setLayoutId(R.layout.user_start_call_panel);
            this.type = DialogType.CALL_BACK_LATER;
            this.specificBa = specificBa;
            this.showCallOtherBa = showCallOtherBa;
            this.brand = brand;
            return this;
        }

        /**
         * Brand and specificBa are not set here; the incoming panel reads only the name, avatar
         * URL and listeners.
         */
        public Builder asReceivePanel() {
            setLayoutId(R.layout.ba_receive_call_panel);
            this.type = DialogType.RECEIVE_PANEL;
            return this;
        }

        public Builder setLayoutId(@LayoutRes int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        /**
         * Construction alone registers the ringer receiver, and so may start ringing or vibrating
         * before anything is shown.
         */
        public DialogControl build() {
            return new PhoneCallPanelDialog(this);
        }

        public DialogControl show() {
            DialogControl dialog = build();
            dialog.show();
            Logger2.logInfo(TAG, "[LIFECYCLE]" + this.type.getPanelType() + " show.");
            return dialog;
        }
    }
}
