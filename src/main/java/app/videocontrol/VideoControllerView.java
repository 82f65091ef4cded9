/*
 * Draws an overlay of media controls for a MediaPlayerControl and keeps it in step with playback.
 * A weakly held Handler runs two timed messages: what 1 hides the overlay and what 2 refreshes the
 * progress slider and time labels, rescheduling itself once a second while shown and playing.
 * Product or look markers are inflated onto a panel along the slider, placed in proportion to
 * their time keys, and highlighted as playback, dragging or taps reach them. Callers bind views
 * through setAnchorView, then setMediaPlayer, and feed marker data. Hiding removes the view from
 * the anchor, and show adds it back at the bottom.
 */
package app.videocontrol;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvivel.model.Model;
import com.renvivel.model.network.store.QueryProductByLookResponse;
import com.renvivel.model.network.store.QueryProductBySkuResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Formatter;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.daltarex.DimensionRes;
import app.daltarex.ViewIds;
import app.daltarex.LayoutIds;

import app.util.LocaleUtils2;

import playback.MediaPlayerControl;

import ycl.daltarex.model.Live;

/**
 * A view containing controls for a media player: pause and seek buttons,
 * a progress slider and product markers along the slider.
 */
public class VideoControllerView extends FrameLayout
{
    /**
     * Shared by every timer path; it is created without a Looper, so it posts to the looper of the
     * thread that built this view.
     */
    public final Handler handler = new ControllerHandler(this);
    public Context context;
    public MediaPlayerControl mediaPlayer;   //影片控制器(暫停 快轉 倒轉等)
    public ViewGroup anchorView;
    public View rootView;
    public ImageButton pauseButton;
    public ImageButton ffwdButton;
    public ImageButton rewButton;
    public ImageButton nextButton;
    public ImageButton prevButton;
    public ProgressBar progressBar;
    public TextView timeView;
    public TextView currentTimeView;
    public StringBuilder formatBuilder;
    public java.util.Formatter formatter;
    public FrameLayout productListPanel;
    public View pauseIconView;

    /**
     * While true, updateProgress returns early and the handler stops its refresh loop, so the
     * slider is not moved under the user's finger.
     */
    public boolean dragging;                       //滑桿拖動中
    /**
     * Set true by show and false by hideNow; the refresh loop checks it before it reschedules, and
     * show checks it so the view is added to the anchor only once.
     */
    public boolean shown;
    /**
     * Read only in bindViews to choose whether the fast-forward and rewind buttons are visible.
     */
    public boolean seekEnabled;                    //快轉倒轉可用
    public boolean showNextPrev;
    /**
     * When true, bindViews leaves the visibility of skip and next/prev buttons as the layout
     * defines it.
     */
    public boolean hideSkipControls;
    public View.OnClickListener nextClickListener;
    public View.OnClickListener prevClickListener;

    /**
     * The default is a no-op listener, so the calls in the seek paths work before
     * setExtraMediaControlListener is used; passing null there would break onStopTrackingTouch and
     * setPosition, which call it without a check.
     */
    public ExtraControlListener extraListener=new ExtraControlListener()
    {
        @Override
        public void onProductChanged(String sku)
        {

        }

        @Override
        public void onHidden()
        {

        }

        @Override
        public void onSeek(long progress)
        {

        }
    };

    public interface ExtraControlListener
    {
        void onProductChanged(String sku);

        void onHidden();

        void onSeek(long progress);
    }

    public final void cancelHide()
    {
        // Drops only a pending hide (what 1); the progress refresh loop (what 2) keeps running.
        handler.removeMessages(1);
    }

    /**
     * 重新設定hide計時器
     */
    public final void resetHideTimer()
    {
        // Refreshes progress at once, then replaces any pending hide with one due 2000 ms from
        // now, so each interaction restarts the countdown rather than adding a second one.
        handler.sendEmptyMessage(2);
        Message msg = handler.obtainMessage(1);
        handler.removeMessages(1);
        handler.sendMessageDelayed(msg, 2000);
    }

    /**
     * Returns the current position in ms so the handler can align its next tick, or 0 when there
     * is no player or a drag is in progress.
     */
    public final int updateProgress()
    {
        if (mediaPlayer == null || dragging)          //若媒體播放器為null 或是拖動滑桿中
            return 0;

        final int position = mediaPlayer.getCurrentPosition();       //取得當前播放時間
        final int duration = mediaPlayer.getDuration();              //取得影片總時間
        if (progressBar != null)
        {
            if (duration > 0)                           //若時間大於零
                progressBar.setProgress((int) (1000L * position / duration));    //設定滑桿位置
            // Buffer percentage 0..100 is scaled by 10 to the same 0..1000 scale as the slider,
            // e.g. 37% becomes 370.
            final int percent = mediaPlayer.getBufferPercentage() * 10;         //取得已緩衝百分比
            progressBar.setSecondaryProgress(percent);                          //設定滑桿已緩衝位置
        }
        if (timeView != null)
            timeView.setText(formatTime(duration));
        // Also updates the current-time label and the highlighted marker, so each tick of the loop
        // keeps them in step.
        updateProductSelection(position);
        return position;
    }

    /**
     * Holds the view through a WeakReference so pending messages do not keep the view alive;
     * messages arriving after it is collected, or while it has no player, are dropped.
     */
    public static class ControllerHandler extends Handler
    {
        public final WeakReference<VideoControllerView> controllerRef;

        public ControllerHandler(VideoControllerView controllerView)
        {
            this.controllerRef = new WeakReference<>(controllerView);
        }

        @Override
        public void handleMessage(Message msg)
        {
            VideoControllerView thisView = controllerRef.get();
            if (thisView == null || thisView.mediaPlayer == null)          //若不存在
                return;
            int pos;
            switch (msg.what)
            {
                case 1:
                    thisView.hide(true);
                    break;
                case 2:
                    pos = thisView.updateProgress();                     //更新進度
                    if (!thisView.dragging && thisView.shown && thisView.mediaPlayer.isPlaying())
                    {
                        msg = obtainMessage(2);
                        // Aims the next tick at the next whole second of playback, e.g. position
                        // 12345 ms gives a delay of 655 ms, landing near 13000.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    }

    /**
     * Set true once buildProductMarkers gets past its checks and starts placing markers; it is
     * never reset to false.
     */
    public boolean productListReady;
    public boolean lookMarkersReady;

    public final View.OnClickListener pauseIconListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            doPlayPause();
            resetHideTimer();
        }
    };

    public final OnClickListener rootClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            hide(true);
        }
    };

    /**
     * Keys are look times in seconds in natural ascending order, which buildLookMarkers and
     * highlightLookAt depend on for their scans.
     */
    public Map<Integer, Live.GetStaticLiveInfoResponse.LookInfo> lookSkuMap = new TreeMap<>(new Comparator<Integer>()
    {
        @Override
        public int compare(Integer lhs, Integer rhs)
        {
            return lhs.compareTo(rhs);
        }
    });

    /**
     * Keys are times in seconds held as strings and compared as numbers, so "9" sorts before "10";
     * a key that is not an integer throws NumberFormatException when it is inserted.
     */
    public Map<String, String> productMap = new TreeMap<>(new Comparator<String>()
    {
        @Override
        public int compare(String o1, String o2)
        {
            return Integer.valueOf(o1).compareTo(Integer.valueOf(o2));
        }
    });

    public List<QueryProductByLookResponse> productDetails = new ArrayList<>();

    /**
     * Marker views in the order they were built; indexes from indexForPosition are used directly
     * against this list.
     */
    public final ArrayList<View> productViews = new ArrayList<>();

    public OnClickListener productClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            clearSelection();
            v.setSelected(true);
            v.bringToFront();
            // The tag is the marker's time in ms, set when the marker was built.
            Integer time = (Integer) v.getTag();
            if (time != null)
                setPosition(time);
        }
    };

    public VideoControllerView(Context context)
    {
        // Defaults to showing the fast-forward and rewind buttons.
        this(context, true);

        Log.i("VideoControllerView", "VideoControllerView");
    }

    public VideoControllerView(Context context, boolean useFastForward)
    {
        super(context);

        this.context = context;
        seekEnabled = useFastForward;
        Log.i("VideoControllerView", "VideoControllerView");
    }

    public void setAnchorView(ViewGroup view)
    {
        anchorView = view;

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Replaces any earlier content, so calling this again rebuilds the controls and rebinds
        // every view reference.
        removeAllViews();
        View v = inflateView();
        addView(v, frameParams);
    }

    public View inflateView()
    {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflate.inflate(LayoutIds.daltarex_layout_unit_media_controller, null);
        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();
        // Rebinds only when controls were already inflated through inflateView.
        if (rootView != null)
            bindViews(rootView);
    }

    /**
     * Finds each control in the inflated layout, wires its listener and sets visibility from
     * seekEnabled, hideSkipControls and showNextPrev. The layout must contain the pause icon,
     * since that lookup is used without a null check.
     */
    public final void bindViews(View view)
    {
        pauseButton = (ImageButton) view.findViewById(ViewIds.pause);
        if (pauseButton != null)    //設定播放/暫停按鈕的動作
        {
            pauseButton.requestFocus();
            pauseButton.setOnClickListener(pauseClickListener);
        }

        ffwdButton = (ImageButton) view.findViewById(ViewIds.ffwd);
        if (ffwdButton != null) //設定快轉按鈕的動作
        {
            ffwdButton.setOnClickListener(ffwdListener);
            if (!hideSkipControls)   //若不需要隱藏快轉倒轉
                ffwdButton.setVisibility(seekEnabled ? View.VISIBLE : View.GONE);      //是否有快轉功能 是的話顯示按鈕
        }

        rewButton = (ImageButton) view.findViewById(ViewIds.rew);
        if (rewButton != null)
        {
            rewButton.setOnClickListener(rewListener);
            if (!hideSkipControls)
                rewButton.setVisibility(seekEnabled ? View.VISIBLE : View.GONE);
        }

        nextButton = (ImageButton) view.findViewById(ViewIds.next);
        if (nextButton != null && !hideSkipControls && !showNextPrev)
            nextButton.setVisibility(View.GONE);

        prevButton = (ImageButton) view.findViewById(ViewIds.prev);
        if (prevButton != null && !hideSkipControls && !showNextPrev)
            prevButton.setVisibility(View.GONE);

        progressBar = (SeekBar) view.findViewById(ViewIds.mediacontroller_progress);        //滑桿
        if (progressBar != null)
        {
            if (progressBar instanceof SeekBar)
                ((SeekBar) progressBar).setOnSeekBarChangeListener(seekBarListener);
            // Progress is kept per mille, which updateProgress and onProgressChanged both assume.
            progressBar.setMax(1000);
        }

        timeView = (TextView) view.findViewById(ViewIds.time);
        currentTimeView = (TextView) view.findViewById(ViewIds.time_current);
        formatBuilder = new StringBuilder();
        // The Formatter writes into formatBuilder, which formatTime empties before each use;
        // formatTime needs these objects, so it must not run before this method.
        formatter = new Formatter(formatBuilder, LocaleUtils2.getEffectiveLocale());

        productListPanel = (FrameLayout) view.findViewById(ViewIds.product_list_panel);
        pauseIconView = view.findViewById(ViewIds.pause_icon);
        pauseIconView.setOnClickListener(pauseIconListener);
        // A tap anywhere on the controls that no child consumes fades them out.
        rootView.setOnClickListener(rootClickListener);
        // Applies the current next/prev listeners, which may have been set before the views
        // existed.
        updateNavButtons();
    }

    public void setProductDetailList(List<QueryProductByLookResponse> details)
    {
        productDetails.clear();

        if (details != null)
            productDetails.addAll(details);

        buildProductMarkers();
    }

    public void setProductMap(Model.JSONMap<String> productMap)
    {
        this.productMap.clear();

        // A map with fewer than two entries leaves the product map empty, so no markers are built
        // and no selection happens.
        if (productMap != null && productMap.size() > 1)
            this.productMap.putAll(productMap);

        buildProductMarkers();
    }

    /**
     * Always refreshes the current-time label, then highlights the marker for the given time and
     * notifies the listener only when the marker index changes.
     */
    public final void updateProductSelection(int millsec)
    {
        if (currentTimeView != null)
        {
            currentTimeView.setText(formatTime(millsec));
        }
        if (productMap == null || productMap.isEmpty())
            return;
        final int index = indexForPosition(millsec);
        if (selectedIndex == index)
            return;
        selectedIndex = index;
        // Before the first marker the index is -1; it is still stored, but the old highlight is
        // left as it is and no notice is sent.
        if (selectedIndex < 0 || selectedIndex >= productViews.size())
            return;
        View v = productViews.get(selectedIndex);
        clearSelection();
        v.setSelected(true);
        v.bringToFront();
        if (extraListener != null)
        {
            extraListener.onProductChanged(productAt(index));
        }
    }

    /**
     * Index of the highlighted marker, or -1; updateProductSelection compares it to skip repeat
     * work, and setPosition resets it to force a refresh.
     */
    public int selectedIndex = -1;

    /**
     * Bringing each view to the front in list order leaves the last one on top before the chosen
     * view is raised.
     */
    public void clearSelection()
    {
        for (View v : productViews)
        {
            v.bringToFront();
            v.setSelected(false);
        }
    }

    /**
     * Set the MediaPlayerControl interface
     *
     * @param player {@link MediaPlayerControl}
     */
    public void setMediaPlayer(MediaPlayerControl player)
    {
        mediaPlayer = player;
        updatePauseButton();
        // Lets a subclass react once a player is attached.
        onShown();
    }

    public void hide(final boolean slide)
    {
        if (slide)
        {
            // Fades alpha from 1 to 0 over 200 ms; the view is removed only when the fade ends,
            // and a cancelled fade leaves it attached and transparent.
            ObjectAnimator listAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f).setDuration(200);
            listAnimator.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {

                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    hideNow();
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }
            });
            listAnimator.start();
        }
        else
        {
            hideNow();
        }
    }

    public final void hideNow()
    {
        // Without an anchor nothing changes, including the shown flag.
        if (anchorView == null)
            return;
        try
        {
            anchorView.removeView(this);        //將控制小工具移除
            // Stops the progress loop; if removeView throws because the view was already detached,
            // this line is skipped, and the loop then ends on its own at the next tick once shown
            // is false.
            handler.removeMessages(2);
        }
        catch (IllegalArgumentException ex)
        {
            Log.w("MediaController", "already removed");
        }
        shown = false;

        if (extraListener != null)
            extraListener.onHidden();
    }

    /**
     * Show the controller on screen. It will go away automatically after
     * 2 seconds of inactivity.
     *
     * @param withAnimation whether to fade the controller in
     */
    public void show(boolean withAnimation)
    {
        // Only the first show after a hide adds the view to the anchor; later calls just refresh
        // state and restart the hide timer.
        if (!shown && anchorView != null)
        {
            updateProgress();
            if (pauseButton != null)
                pauseButton.requestFocus();
            updateButtonStates();

            FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

            anchorView.addView(this, tlp);
        }

        updatePauseButton();
        onShown();

        // Besides scheduling the hide, this posts the first progress tick, which runs after shown
        // is set below and so keeps the loop going.
        resetHideTimer();

        shown = true;

        if (withAnimation)
            ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).setDuration(200).start();
        else
            setAlpha(1f);
    }

    /**
     * Called when the controller is shown or gets a player; does nothing by default.
     */
    public void onShown()
    {

    }

    /**
     * Disable pause or seek buttons if the stream cannot be paused or seeked.
     */
    public final void updateButtonStates()
    {
        if (mediaPlayer == null)
            return;
        try
        {
            if (pauseButton != null && !mediaPlayer.canPause())
                pauseButton.setEnabled(false);
            if (rewButton != null && !mediaPlayer.canSeekBackward())
                rewButton.setEnabled(false);
            if (ffwdButton != null && !mediaPlayer.canSeekForward())
                ffwdButton.setEnabled(false);
        }
        catch (IncompatibleClassChangeError ex)
        {

        }
    }

    public void updatePauseButton()
    {
        if (mediaPlayer == null || pauseIconView == null)
            return;

        // A selected icon means playback is paused.
        pauseIconView.setSelected(!mediaPlayer.isPlaying());
    }

    public void setPlaying(boolean playing)
    {
        if (mediaPlayer == null)
            return;
        if (playing)
        {
            mediaPlayer.start();
        }
        else
        {
            mediaPlayer.pause();
        }
        updatePauseButton();
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event)
    {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(VideoControllerView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info)
    {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(VideoControllerView.class.getName());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // With no player every key is consumed and nothing happens.
        if (mediaPlayer == null)
            return true;

        int keyCode = event.getKeyCode();
        // True only for the first down event, so held keys and key-up events do not toggle
        // playback twice.
        final boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE)
        {
            if (uniqueDown)
            {
                doPlayPause();
                resetHideTimer();
                if (pauseButton != null)
                    pauseButton.requestFocus();
            }
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY)
        {
            if (uniqueDown && !mediaPlayer.isPlaying())
            {
                mediaPlayer.start();
                updatePauseButton();
                resetHideTimer();
            }
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE)
        {
            if (uniqueDown && mediaPlayer.isPlaying())
            {
                mediaPlayer.pause();
                updatePauseButton();
                resetHideTimer();
            }
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE)
        {
            // Volume keys go to the normal dispatch without restarting the hide timer.
            return super.dispatchKeyEvent(event);
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_MENU)
        {
            if (uniqueDown)
                hide(true);
            return true;
        }

        // Any other key keeps the controls up for another 2000 ms.
        resetHideTimer();
        return super.dispatchKeyEvent(event);
    }

    public final View.OnClickListener pauseClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            doPlayPause();
            resetHideTimer();
        }
    };

    public final void doPlayPause()
    {
        if (mediaPlayer == null) return;
        if (mediaPlayer.isPlaying())
            mediaPlayer.pause();
        else
            mediaPlayer.start();
        updatePauseButton();
    }

    /**
     * Target of the current drag in ms, or -1 when the finger has not moved the slider since the
     * drag began.
     */
    public long seekPosition = -1;
    public final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
    {
        public void onStartTrackingTouch(SeekBar bar)
        {
            // Holds the controls on screen and stops the refresh loop for the whole drag.
            cancelHide();
            dragging = true;
            seekPosition = -1;
            handler.removeMessages(2);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser)
        {
            if (mediaPlayer == null || !fromuser)    //若非手動拖動 return
                return;

            final long duration = mediaPlayer.getDuration();
            // Maps the slider's 0..1000 value to ms, e.g. 250 of a 120000 ms video gives 30000;
            // only the marker highlight moves now, and the seek waits until release.
            final long newposition = (duration * progress) / 1000L;
            seekPosition = newposition;
            updateProductSelection((int) newposition);
        }

        public void onStopTrackingTouch(SeekBar bar)
        {
            dragging = false;
            // A tap without movement leaves seekPosition at -1 and does not seek.
            if (seekPosition != -1)
            {
                mediaPlayer.seekTo((int) seekPosition);
                extraListener.onSeek(seekPosition);
            }
            updateProgress();
            updatePauseButton();
            resetHideTimer();

            // Restarts the refresh loop stopped in onStartTrackingTouch.
            handler.sendEmptyMessage(2);
        }
    };

    @Override
    public void setEnabled(boolean enabled)
    {
        if (pauseButton != null)
            pauseButton.setEnabled(enabled);

        if (ffwdButton != null)
            ffwdButton.setEnabled(enabled);

        if (rewButton != null)
            rewButton.setEnabled(enabled);

        if (nextButton != null)
            nextButton.setEnabled(enabled && nextClickListener != null);

        if (prevButton != null)
            prevButton.setEnabled(enabled && prevClickListener != null);

        if (progressBar != null)
            progressBar.setEnabled(enabled);

        // Runs after the loop above so buttons the player cannot use are disabled again.
        updateButtonStates();
        super.setEnabled(enabled);
    }

    public View.OnClickListener rewListener = new OnClickListener()
    {
        public void onClick(View v)
        {
            if (mediaPlayer == null)
                return;

            int pos = mediaPlayer.getCurrentPosition();
            // Steps back 5000 ms; the target is not clamped here, so near the start it can be
            // negative.
            pos -= 5000;
            mediaPlayer.seekTo(pos);
            updateProgress();

            resetHideTimer();
        }
    };

    public View.OnClickListener ffwdListener = new OnClickListener()
    {
        public void onClick(View v)
        {
            if (mediaPlayer == null)
                return;

            int pos = mediaPlayer.getCurrentPosition();
            // Steps forward 15000 ms, with no clamp at the end of the video.
            pos += 15000;
            mediaPlayer.seekTo(pos);
            updateProgress();
            resetHideTimer();
        }
    };

    /**
     * Splits ms into h:mm:ss, or mm:ss under an hour, e.g. 3725000 gives 1:02:05 and 65000 gives
     * 01:05; the builder is emptied first because the Formatter appends to it.
     */
    public final String formatTime(int timeMs)
    {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        if (hours > 0)
        {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }
        else
        {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    public final void updateNavButtons()
    {
        if (nextButton != null)
        {
            nextButton.setOnClickListener(nextClickListener);
            // A button with no listener is disabled rather than left clickable with no effect.
            nextButton.setEnabled(nextClickListener != null);
        }
        if (prevButton != null)
        {
            prevButton.setOnClickListener(prevClickListener);
            prevButton.setEnabled(prevClickListener != null);
        }
    }

    /**
     * Inflates one thumbnail marker per product map entry that matches a product detail, placed
     * along the slider in proportion to its time. It needs a player with a positive duration, and
     * the context must be an Activity, since its display width is read.
     */
    public final void buildProductMarkers()
    {
        if (mediaPlayer == null || productMap.isEmpty() || productDetails.isEmpty())
            return;

        int duration = mediaPlayer.getDuration();
        if (duration <= 0)
            return;

        productListReady = true;

        RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The track is taken to start 16dp inside the slider's left margin and end 16dp inside its
        // right margin, relative to the full display width.
        float seekBarStart = progressParams.leftMargin + context.getResources().getDimension(DimensionRes.t16dp);

        float seekBarEnd = progressParams.rightMargin + context.getResources().getDimension(DimensionRes.t16dp);

        float seekBarLength = size.x - seekBarStart - seekBarEnd;

        float width = context.getResources().getDimension(DimensionRes.t48dp);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        productListPanel.removeAllViews();
        productViews.clear();

        // Entries are visited in ascending time order from the map's comparator.
        for (Map.Entry<String, String> entry : productMap.entrySet())
        {
            Integer second = Integer.valueOf(entry.getKey());

            int millsec = second * 1000;

            // Times past the end of the video are pinned to the last position.
            if (millsec > duration)
                millsec = duration;

            QueryProductByLookResponse product = findProduct(entry.getValue());

            // Entries with no matching product get no marker.
            if (product == null)
                continue;

            View child = inflater.inflate(LayoutIds.daltarex_layout_unit_product_item, null);
            productListPanel.addView(child);

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
            // Centers the marker on its point of the track, e.g. width 1000, start 40, a 96 px
            // marker and 30000 of 120000 ms give 250 + 40 - 48 = 242; the float multiply avoids
            // int overflow.
            int margin = (int) ((millsec * seekBarLength) / duration + seekBarStart - width / 2);
            lp.setMargins(margin, 0, 0, 0);
            lp.width = (int) width;

            ImageView productImage = (ImageView) child.findViewById(ViewIds.product_thumbnail);
            if (productImage != null && product.imageUrl != null)
            {
                Glide.with(productImage)
                        .load(Uri.parse(product.imageUrl))
                        .into(productImage);
            }

            // The clamped time in ms is read back by productClickListener and highlightLookAt.
            child.setTag(millsec);
            child.setOnClickListener(productClickListener);
            productViews.add(child);
        }
    }

    public final QueryProductByLookResponse findProduct(String sku)
    {
        for (QueryProductByLookResponse product : productDetails)
        {
            // Matches either identifier and returns the first hit in list order; TextUtils.equals
            // treats two nulls as equal.
            if (TextUtils.equals(product.productId, sku) || TextUtils.equals(product.skuItemGuid, sku))
                return product;
        }
        return null;
    }

    /**
     * Counts the map keys at or before the position, minus one; with keys 0, 30 and 90 seconds,
     * 45000 ms gives 1, and a position before the first key gives -1.
     */
    public final int indexForPosition(int positionMs)
    {
        int index = -1;
        if (productMap == null || productMap.isEmpty())
            return index;

        for (Map.Entry<String, String> entry : productMap.entrySet())
        {
            Integer second = Integer.valueOf(entry.getKey());
            if (positionMs < second * 1000)
                return index;
            index++;
        }
        return index;
    }

    /**
     * Returns the value of the index-th entry in key order, or null when the index is negative or
     * past the end.
     */
    public final String productAt(int index)
    {
        String key = null;
        if (productMap == null || productMap.isEmpty())
            return key;
        for (String id : productMap.values())
        {
            if (index == 0)
            {
                key = id;
                break;
            }
            index--;
        }
        return key;
    }

    public String getCurrentProduct()
    {
        String key = null;
        if (productMap == null || productMap.isEmpty())
            return key;

        // Reads getPlaybackPosition, not getCurrentPosition as updateProgress does; the result is
        // the value of the last key at or before that time.
        int millsec = (int) getPosition();

        for (Map.Entry<String, String> entry : productMap.entrySet())
        {
            Integer s = Integer.valueOf(entry.getKey());
            if (millsec < s * 1000)
                break;
            key = entry.getValue();
        }
        return key;
    }

    public long getDuration()
    {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public long getPosition()
    {
        return mediaPlayer != null ? mediaPlayer.getPlaybackPosition() : 0;
    }

    public boolean isPlayingNow()
    {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public boolean isProductListReady()
    {
        return productListReady;
    }

    public void setPosition(long position)
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.seekTo((int) position);
            extraListener.onSeek(position);

            // Clearing the cached index makes the call below highlight and notify even if the
            // marker index did not change.
            selectedIndex = -1;
            updateProductSelection((int) position);
        }
    }

    public boolean isControllerVisible()
    {
        return shown;
    }

    /**
     * Lays out look markers with the same geometry as buildProductMarkers, but shares the same
     * panel and list, so whichever of the two runs last replaces the other's markers.
     */
    public final void buildLookMarkers()
    {
        if (mediaPlayer == null || lookSkuMap.isEmpty())
            return;

        int duration = mediaPlayer.getDuration();
        if (duration <= 0)
            return;

        lookMarkersReady = true;

        RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        float seekBarStart = progressParams.leftMargin + context.getResources().getDimension(DimensionRes.t16dp);

        float seekBarEnd = progressParams.rightMargin + context.getResources().getDimension(DimensionRes.t16dp);

        float seekBarLength = size.x - seekBarStart - seekBarEnd;

        float width = context.getResources().getDimension(DimensionRes.t48dp);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        productListPanel.removeAllViews();
        productViews.clear();

        for (Map.Entry<Integer, Live.GetStaticLiveInfoResponse.LookInfo> entry : lookSkuMap.entrySet())
        {
            int millsec = entry.getKey() * 1000;

            if (millsec > duration)
                millsec = duration;

            View child = inflater.inflate(LayoutIds.daltarex_layout_unit_product_item, null);
            productListPanel.addView(child);

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
            int margin = (int) ((millsec * seekBarLength) / duration + seekBarStart - width / 2);
            lp.setMargins(margin, 0, 0, 0);
            lp.width = (int) width;

            ImageView productImage = (ImageView) child.findViewById(ViewIds.product_thumbnail);
            if (productImage != null && entry.getValue().imageUrl != null)
            {
                Glide.with(productImage)
                        .load(Uri.parse(entry.getValue().imageUrl))
                        .into(productImage);
            }

            child.setTag(millsec);
            child.setOnClickListener(productClickListener);
            productViews.add(child);
        }
    }

    public void setLookSkuMap(Map<Integer, Live.GetStaticLiveInfoResponse.LookInfo> lookMap)
    {
        lookSkuMap.clear();

        // As with products, fewer than two entries leave the map empty and no markers are built.
        if (lookMap != null && lookMap.size() > 1)
            lookSkuMap.putAll(lookMap);

        buildLookMarkers();
    }

    public boolean isLookReady()
    {
        return lookMarkersReady;
    }

    public void setExtraMediaControlListener(ExtraControlListener extraListener)
    {
        this.extraListener = extraListener;
    }

    /**
     * Highlights the marker of the last look starting at or before the given ms; before the first
     * look the key stays 0, so only a marker tagged 0 can match, and -1 means no position.
     */
    public void highlightLookAt(long position)
    {
        if (lookSkuMap == null || position == -1)
            return;

        clearSelection();

        int key = 0;

        for (Map.Entry<Integer, Live.GetStaticLiveInfoResponse.LookInfo> entry : lookSkuMap.entrySet())
        {
            if (entry.getKey() * 1000 > position)
                break;
            key = entry.getKey() * 1000;
        }

        for (View v : productViews)
        {
            // Matches against the clamped tag, so a look whose time was pinned to the duration
            // does not match its unclamped key.
            if (key == (Integer) v.getTag())
            {
                v.setSelected(true);
                v.bringToFront();
                return;
            }
        }
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev)
    {
        resetHideTimer();
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A finger on the controls holds them on screen, and lifting it restarts the 2000 ms
        // countdown; all touch events are consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            cancelHide();
        else if (event.getAction() == MotionEvent.ACTION_UP)
            resetHideTimer();
        return true;
    }
}
