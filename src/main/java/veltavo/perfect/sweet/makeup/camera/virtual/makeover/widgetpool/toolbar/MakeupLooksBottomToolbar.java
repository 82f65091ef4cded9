/*
 * Runs the looks panel of the photo editor's bottom toolbar. It shows a RecyclerView grid of
 * makeup looks; the active TabHandler chooses its data source (natural, costume, premium or the
 * user's looks), and collection groups can expand in place. Taps, flings and long presses pick a
 * look and download it if needed. applyLook then loads and prepares the look's settings, builds a
 * Stylist.Style and queues it on the single-thread applyExecutor, and the BeautifierTaskCallback
 * subclasses refresh the selection, seek bar, background switch and info panel. The shared state
 * includes currentSetting, appliedSetting, the busy and applying flags, and pendingTasks with
 * destroyed under lock. onActivityCreated (initViews) must run before any looks-mode entry, and
 * onDestroy's cancelPendingTasks stops later applies.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import apply.ApplyProvider;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.FlingGestureListener;
import ycl.daltarex.clflurry.CLFlurryAgentHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.EventHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.PremiumDialogEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKApplyBaseEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKDownloadLookEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKFeatureRoomOperationEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKLiveCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSavingPageEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKTryoutEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationLookHowToUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation.ConsultationModeUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.SeekBarUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.lookcategory.LookCategoryUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.DownloadUseUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ViewAnimationUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPListingHelper;
import app.store.IapCategoryPromotionHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.MakeupCollectionDownloader;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct.PayloadPreviewInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPStruct.PreviewInfoItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.InplaceHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.MakeupItemTreeManager;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.dialogs.LookTipDialog;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.lookspanel.LooksGridItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.lookspanel.MakeupStoreShoppingHelper;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.PostListActivity;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.ModelHelper;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.YCVBCrossPromotionBannerHelper;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.ImageLoader;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.SimpleGestureListener;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateChangedEvent;
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Uninterruptibles;
import com.pf.common.android.PackageUtils;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.DownloadUnits;
import com.pf.common.network.TypedPair;
import com.pf.common.network.DownloadTask;
import com.pf.common.rx.hangup.RxHangUpCompletable;
import com.pf.common.rx.hangup.RxHangUpSingle;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import app.util2.ObjectUtils;


import app.config.AppConfig;

import look.LookDao;

import app.dialogs.UnlockLookDialog;

import editsetting.EditSettingHolder;

import analytics2.FeatureRoomPageViewEvent;


import intents.ActivityLauncher;
import app.ids.YmkDatabase;

import history.HistoryEntry;

import app.imagecache.ImageBufferUtils;
import app.imagecache.ImageStateObservable;

import io.reactivex.subjects.CompletableSubject;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.renretor.LooksImageAdapter;

import looks.BackgroundSettings;
import looks.BottomBarState;
import looks.LookDownloader;
import looks.LookSettingHelper;
import looks.LooksItemAnimator;
import looks.UnlockNotification;


import org.checkerframework.checker.nullness.compatqual.NullableDecl;
import org.json.JSONException;
import org.json.JSONObject;

import rx.ErrorConsumers;
import rx.ListenableFutures;
import rx.SingleObservers;

import shop.LookShopHelper;

import template.TemplateHandler;

import app.threading.ThreadChecks;


import ui.BusyIndicator;
import app.editflow.RenreTorUnit;
import app.editflow.MakeupLooksInformationUnit;
import app.editflow.ScrollHelper;
import app.content.ColorResources;

import app.util.CollectionUtils;
import app.util.ResourceUtils;
import app.util.StringUtils2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity.TooltipController;
import app.util.ViewThrottler;

import w.BarrierView;
import w.TintableImageView;
import w.dialogs.AlertDialog;
import w.dialogs.BusyIndicatorDialog;
import android.view.ViewConfiguration;
import app.content.LookApplyHelper;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import app.renretor.LookImageViewHolder;
import app.renretor.LooksImageAdapter;
import schedulers.SchedulerProvider;
import app.tracing.TraceSections;
import app.util.HangupListeners;
import com.torletro.youcammakeup.jniproxy.UILookParameters;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.google.common.util.concurrent.Futures;
import makeup.state.BeautifierStateHelper;

/**
 * A fragment-backed bottom toolbar. It listens for image state changes, edit-mode changes and
 * panel events from EditViewActivity while looks mode is open, and it registers and unregisters
 * itself in enterLooksMode and leaveLooksMode.
 */
public class MakeupLooksBottomToolbar extends BottomToolbar
        implements ImageStateObservable.ImageStateListener, EditViewActivity.EditModeListener, EditViewActivity.PanelListener {
    /**
     * Set to 1 by enterLooksMode when the app was opened from a how-to post. onLookLoaded
     * decrements it while it is above zero and otherwise clears the global from-how-to flag.
     * Trace: 1 becomes 0 on the first apply, and the second apply sees 0 and clears the flag.
     */
    public static int firstIntentFromBcHowToCount;
    /**
     * While true, shouldConfirmReset returns false. onLookSelected sets it back to false after
     * every selection, so one assignment covers one selection only.
     */
    public static boolean suppressResetPrompt;
    public TextView lookNameTextView;
    /**
     * Grid position of the tile whose download the user started. applyIfStillPending applies the
     * finished download only if this still equals the downloaded position and the same look guid
     * still sits there.
     */
    public int pendingDownloadPosition;
    /**
     * Collection guid of the selected premium look while the user is not subscribed.
     * updateCollectionGuid sets it, applyLookWithSetting stores it on the new setting, and it is
     * cleared on purchase.
     */
    public String collectionGuid;
    public boolean forcePremium;
    /**
     * Kept so updateSelection can detach the animator for an instant group expansion and attach
     * the same instance again afterwards.
     */
    public LooksItemAnimator itemAnimator;
    public View switchButtonContainer;
    public SwitchCompat backgroundSwitch;
    public MakeupLooksInformationUnit renreTor;
    /**
     * Set under lock by cancelPendingTasks. applyStyle and ApplyLookTask test it under the same
     * lock, so no Stylist work starts once the toolbar is destroyed.
     */
    public boolean destroyed;
    /**
     * Guid of the look last sent to the information unit. updateRenreTor compares the next look
     * with it to decide whether the panel must be shown again.
     */
    public String lastInformationLookGuid;
    /**
     * Raised by leaveLooksMode and consumed by the next updateRenreTor. It forces the info panel
     * to show on re-entry, or to hide when that update carries the empty look.
     */
    public boolean forceShowInformation;
    /**
     * True from applyLook until a BeautifierTaskCallback reports success or failure, or until
     * preparing the setting fails. isSwitchLocked reads it.
     */
    public boolean applying;
    public RecyclerView looksGridView;
    public String defaultLookGuid;
    /**
     * Set on entering looks mode and cleared by each apply in onLookLoaded. Tapping the look that
     * is already applied re-applies it only while this is true.
     */
    public boolean allowReapply;
    /**
     * Tracks whether enterLooksMode has run without a later leaveLooksMode.
     */
    public boolean entered;
    public SeekBarUnit seekBarUnit;
    public LinearLayout lookTypeSwitcher;
    public View naturalButton;
    public View costumeButton;
    public View premiumButton;
    public View myLooksButton;
    public TintableImageView myLooksButtonImage;
    /**
     * After the first load, each load dims the grid to half alpha before it fades back in.
     */
    public boolean loadedOnce;
    public View myLooksRedDot;
    public View premiumRedDot;
    public LooksGridItem moreItem;
    /**
     * Once true, onLookSelected skips the reset confirmation dialog. It is set by confirming the
     * dialog or by a refresh over a non-empty session, and cleared when leaving looks mode.
     */
    public boolean resetConfirmed;
    public LooksImageAdapter adapter;
    /**
     * Read from the ApplyMakeup intent extra. While true, onLookLoaded applies the look even if it
     * is already applied, then clears the flag after the first apply.
     */
    public boolean applyMakeupFromIntent;
    /**
     * The prepared settings of the look being applied. applySetting stores it before
     * applyLookWithSetting runs, because createSetting derives the style setting from it.
     */
    public MakeupLookSettings appliedSetting = new MakeupLookSettings();
    // Last finished apply look setting
    public MakeupLookSettings currentSetting = new MakeupLookSettings();
    /**
     * LooksLoadListener instances are built with reload = !firstLoad. The first non-reload
     * listener to finish clears this flag.
     */
    public boolean firstLoad = true;
    /**
     * Updated by each apply so onResetCancelled can restore the selection the dialog cleared.
     */
    public int lastClickedPosition = -1;
    /**
     * Starts as BaseTabHandler, which has the natural data source and no UI hooks, until
     * setTabHandler installs a concrete tab.
     */
    public TabHandler currentTab = new BaseTabHandler();
    // Busy indicators of background tasks
    public final BusyIndicators busyIndicators = new BusyIndicators();
    /**
     * Set by every LooksLoadListener constructor and cleared in onLoadFinish. switchTab shows its
     * busy indicator only while a load is in flight.
     */
    public final AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Guids of use-templates already handled. loadUseTemplate skips a template already listed,
     * adds it before loading, and removes it once applied; StyleApplyCallback also adds each
     * applied look guid.
     */
    public final List<String> handledTemplateGuids = new ArrayList<>();
    /**
     * Guards pendingTasks and the destroyed check together with the Stylist submit that follows
     * it.
     */
    public final Object lock = new Object();
    /**
     * Futures of in-flight Stylist applies. BeautifierTaskCallback adds its future on construction
     * and removes it in cleanup, and cancelPendingTasks cancels every entry.
     */
    public final Collection<ListenableFuture<BeautifierTaskInfo>> pendingTasks = new HashSet<>();
    /** The look settings the seek bar applies next (the look loaded for the selected tile). */
    public MakeupLookSettings pendingSettings = new MakeupLookSettings();
    /** The template whose look the seek bar loads when the pending settings name no look. */
    public String pendingTemplateGuid;
    /** Set while a look is being applied from the seek bar; the background switch is locked meanwhile. */
    public boolean busy;
    /** Look applies run one at a time off the main thread. */
    public final java.util.concurrent.Executor applyExecutor = java.util.concurrent.Executors.newSingleThreadExecutor();
    /**
     * Toggling the background switch stores the choice globally, then re-applies the current look
     * at its current intensity as a reapply, so applyLookWithSetting reads the switch state and
     * the seek bar.
     */
    public final CompoundButton.OnCheckedChangeListener switchCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            // Written first so a later non-reapply apply, which reads BackgroundSettings instead
            // of the switch, sees the same choice.
            BackgroundSettings.setEnabled(checked);
            applyLook(currentSetting.getLookGuid(), collectionGuid, false, true, currentSetting.getLookIntensity());
        }
    };
    /**
     * Tile download button: starts the download of the look at that position, the same path as
     * tapping an undownloaded tile.
     */
    public final LooksImageAdapter.OnDownloadListener downloadListener = (view, position) -> onDownloadClick(position, getAdapter().getLookAt(position));
    public MakeupMode lastMode = MakeupMode.UNDEFINED;
    /**
     * Horizontal flings on the photo step through the grid. setFlingEnabled registers this
     * listener only in looks mode.
     */
    public final GLPanZoomView.GestureListener flingListener = new SimpleGestureListener() {
        public final FlingGestureListener.CyclicIndexer indexCalculator = FlingGestureListener.CyclicIndexer.builder()
                .setMinIndex(0).setMaxIndex(0).build();

        @Override
        public void onFling(FlingGestureListener.Direction direction) {
            EditViewActivity activity = getEditViewActivity();
            // Busy activities ignore flings so an in-progress apply is not overtaken.
            if (canFling(activity, direction) && !activity.isBusy()) {
                activity.getTooltipController().dismiss();
                LooksImageAdapter looksAdapter = getAdapter();
                if (looksAdapter != null && looksAdapter.getCount() > 0) {
                    int selected = looksAdapter.getSelectedPosition();
                    int position;
                    if (selected < 0) {
                        position = indexCalculator.getEdgeIndex(direction, looksAdapter.getCount());
                    } else {
                        position = findNextPosition(selected, direction);
                    }
                    if (position < 0) {
                        return;
                    }
                    LooksImageAdapter.LookItem item = looksAdapter.getItem(position);
                    if (item != null && item.isGroup()) {
                        LooksImageAdapter.CollectionLookItem group = (LooksImageAdapter.CollectionLookItem) item;
                        if (!group.isExpanded()) {
                            // Other groups are collapsed first, so the group's position must be
                            // looked up again before it is expanded.
                            collapseGroups();
                            position = findPosition(item.getGuid());
                            looksAdapter.expandGroupAt(position);
                            looksAdapter.setAppliedPosition(position);
                            showCollectionTitle(group.getPayload());
                            onGroupExpanded(group, false);
                        }
                        int childPosition = findFirstDownloadedChild(group, direction, position);
                        // An unchanged position means findFirstDownloadedChild found no downloaded
                        // child, so nothing is applied.
                        if (position == childPosition) {
                            return;
                        }
                        position = childPosition;
                    }
                    // The fling counts as a user change for the save event before the look is
                    // selected.
                    YMKApplyBaseEvent.markSaveChanged();
                    onLookSelected(position);
                }
            }
        }

        // After expansion a group's children sit right after it, at position+1 through
        // position+size. LEFT scans them forward and RIGHT backward, and the first downloaded,
        // non-empty look wins. Example: a group at 5 with 3 children; LEFT checks 6, 7, 8 and
        // RIGHT checks 8, 7, 6. It returns position itself when none qualifies.
        public final int findFirstDownloadedChild(LooksImageAdapter.CollectionLookItem group, FlingGestureListener.Direction direction,
                int position) {
            List<LooksImageAdapter.LookItem> children = group.getChildren();
            if (direction == FlingGestureListener.Direction.LEFT) {
                for (int offset = 1; offset <= children.size(); offset++) {
                    LooksImageAdapter looksAdapter = adapter;
                    int target = offset + position;
                    YMKPrimitiveData.LookData look = looksAdapter.getLookAt(target);
                    if (look.isDownloaded() && look != YMKPrimitiveData.LookData.EMPTY) {
                        return target;
                    }
                }
            } else if (direction == FlingGestureListener.Direction.RIGHT) {
                for (int offset = children.size(); offset > 0; offset--) {
                    LooksImageAdapter looksAdapter = adapter;
                    int target = offset + position;
                    YMKPrimitiveData.LookData look = looksAdapter.getLookAt(target);
                    if (look.isDownloaded() && look != YMKPrimitiveData.LookData.EMPTY) {
                        return target;
                    }
                }
            }
            return position;
        }

        // Recursive step through the grid in the fling direction. Dividers, null entries, expanded
        // groups, groups with nothing downloaded, and looks still needing a download are passed
        // over by recursing from them. A result below 0 wraps to the last index; one at or past
        // the count returns 0 without further checks.
        public final int findNextPosition(int position, FlingGestureListener.Direction direction) {
            int next = indexCalculator.getCyclicIndex(direction, adapter.getCount(), position);
            int skip = 0;
            if (next < 0) {
                next = adapter.getCount() - 1;
            } else if (next >= adapter.getCount()) {
                return 0;
            }
            YMKPrimitiveData.LookData look = adapter.getLookAt(next);
            LooksImageAdapter.LookItem item = adapter.getItem(next);
            if (look != null && item != null && !(item instanceof LooksImageAdapter.DividerItem)) {
                if (item.isGroup()) {
                    LooksImageAdapter.CollectionLookItem group = (LooksImageAdapter.CollectionLookItem) item;
                    if (group.isExpanded() || !hasDownloadedChild(group)) {
                        skip = 1;
                        // Group headers that are already open, or that cannot yield a downloaded
                        // child, are skipped by continuing from them.
                        return skip != 0 ? findNextPosition(next, direction) : next;
                    }
                }
                // Because && binds tighter than ||, this reads (premium and not downloaded) or
                // (downloadable and not downloaded); either case needs a download first, so the
                // tile is skipped.
                if (item.isPremium() && !look.isDownloaded() || look.isDownloadable() && !look.isDownloaded()) {
                    skip = 1;
                }
            } else {
                skip = 1;
            }
            return skip != 0 ? findNextPosition(next, direction) : next;
        }

        // True as soon as any child of the group is on the device. onFling only expands groups for
        // which findNextPosition saw this hold.
        public final boolean hasDownloadedChild(LooksImageAdapter.CollectionLookItem group) {
            for (LooksImageAdapter.LookItem child : group.getChildren()) {
                if (child.getLookData().isDownloaded()) {
                    return true;
                }
            }
            return false;
        }

        // Only LEFT and RIGHT flings count, and only while no tooltip shows, the editor is neither
        // live nor comparing, and the toolbar view is visible.
        public final boolean canFling(EditViewActivity activity, FlingGestureListener.Direction direction) {
            return activity != null && !activity.getTooltipController().isShowing() && !activity.isLiveMode()
                    && !activity.isComparing()
                    && direction != FlingGestureListener.Direction.UP
                    && direction != FlingGestureListener.Direction.DOWN
                    && getView() != null
                    && getView().getVisibility() == View.VISIBLE;
        }
    };
    public final Runnable hideLookNameRunnable = new Runnable() {
        @Override
        public void run() {
            // The view is marked invisible right after the fade-out starts. The running animation
            // keeps drawing it until the fade ends.
            Animation animation = ViewAnimationUtils.defaultFadeOut();
            lookNameTextView.clearAnimation();
            lookNameTextView.startAnimation(animation);
            lookNameTextView.setVisibility(View.INVISIBLE);
        }
    };
    public final View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The active tab decides what "more" does (store, premium page or post list). The red
            // icon is refreshed afterwards because onTryLook can change the highlight state.
            currentTab.onTryLook();
            moreItem.setMoreRedIconVisible(currentTab.getDataSource().shouldHighlightMore());
        }
    };
    public final LooksImageAdapter.OnItemClickListener itemClickListener = new LooksImageAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            onLookItemClick(position);
        }
    };
    /**
     * A long press puts the grid in edit (delete) mode, except on headers, on tiles still needing
     * a download, and on undeletable looks. While in edit mode, a touch the barrier view does not
     * consume leaves edit mode.
     */
    public final LooksImageAdapter.OnItemLongClickListener itemLongClickListener = new LooksImageAdapter.OnItemLongClickListener() {
        public final BarrierView.OnBarrierTouchListener barrierListener =
                (view, event, consumed) -> onBarrierTouch(view, event, consumed);

        @Override
        public boolean onItemLongClick(View view, int position) {
            if (!adapter.isEditMode() && !adapter.isHeader(position)) {
                YMKPrimitiveData.LookData look = getAdapter().getLookAt(position);
                // Returning false leaves the press unhandled, so looks not yet on the device never
                // enter delete mode.
                if (look.isStoreItem() && !look.isDownloaded()) {
                    return false;
                }
                if (look.isDownloadable() && !look.isDownloaded()) {
                    return false;
                }
                if (adapter.isEditMode()) {
                    exitEditMode();
                    return true;
                }
                if (!getAdapter().isUndeletable(position)) {
                    enterEditMode(looksGridView, barrierListener);
                    adapter.setEditMode(true);
                    return true;
                }
            }
            return false;
        }

        // Returns true after exiting edit mode, so the touch that closed edit mode is not passed
        // on.
        private boolean onBarrierTouch(View view, MotionEvent event, boolean consumed) {
            if (consumed) {
                return false;
            }
            exitEditMode();
            return true;
        }
    };
    /**
     * Installed only in consultation mode (see initAdapter). A store look is first marked not
     * downloaded and its tile shown as deleted, then the regular delete runs.
     */
    public final LooksImageAdapter.OnItemClickListener deleteClickListener = new LooksImageAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            LooksImageAdapter.ViewHolder holder = LooksImageAdapter.findViewHolder(looksGridView, position);
            YMKPrimitiveData.LookData look = getAdapter().getLookAt(position);
            if (look.isStoreItem() && holder != null) {
                look.setDownloaded(Boolean.FALSE);
                holder.setDeleted(true);
            }
            deleteLook(position);
        }
    };
    /**
     * Used once per registration: it unregisters itself on the first completion, clears the
     * activity's waiting flag and re-evaluates the seek bar without the intensity check, which
     * hides it.
     */
    public final EditViewActivity.ApplyCompleteListener applyCompleteListener = new EditViewActivity.ApplyCompleteListener() {
        @Override
        public void onComplete() {
            FragmentActivity activity = getActivity();
            if (!(activity instanceof EditViewActivity)) {
                return;
            }
            EditViewActivity editViewActivity = (EditViewActivity) activity;
            editViewActivity.removeApplyCompleteListener(this);
            editViewActivity.setWaitingForApply(false);
            updateSeekBarVisibility(false);
        }
    };

    /**
     * Sends the looks-click analytics event. The tab call is told whether the look is user-made by
     * comparing its source type with CUSTOM.
     */
    private void sendLookClickEvent(YMKPrimitiveData.LookData look) throws Exception {
        new YMKSavingPageEvent(YMKSavingPageEvent.Operation.LOOKS_CLICK).setLook(look, false)
                .setTab(getCurrentTab(), false, look.getGuid(),
                        look.getSourceType() == YMKPrimitiveData.SourceType.CUSTOM).send();
    }

    /**
     * A look with a background needs the Clair model. If the model isn't loaded yet, the apply
     * runs after runAfterModelCheck has downloaded and initialised it; otherwise it runs at once.
     */
    private void onSettingPrepared(String lookGuid, boolean newLook, boolean reapply, int intensity, MakeupLookSettings setting)
            throws Exception {
        if (setting.getBackground() != null && !ModelHelper.isClairLoaded()) {
            runAfterModelCheck(() -> applySetting(setting, lookGuid, newLook, reapply, intensity));
        } else {
            applySetting(setting, lookGuid, newLook, reapply, intensity);
        }
    }

    /**
     * No BeautifierTaskCallback exists for a failed prepare, so this closes all three
     * apply-related indicators and clears applying in its place.
     */
    private void onPrepareSettingFailed(Throwable throwable) throws Exception {
        busyIndicators.prepare.close();
        busyIndicators.apply.close();
        busyIndicators.render.close();
        setApplying(false);
        Log.warn("MakeupLooksBottomToolbar", "prepareOriginalLookSettingAsync failed", throwable);
    }

    /**
     * Runs on the main thread with the tab resolved on an io thread. If the mode changed in the
     * meantime the stale result is dropped. Entering looks mode installs the apply provider,
     * switches tab and animates in. Leaving only tears down when the previous mode was LOOKS or
     * NFT.
     */
    private void onMakeupModeResolved(MakeupMode mode, boolean looksMode, LookTab tab) throws Exception {
        if (mode != StatusManager.getInstance().getMakeupMode()) {
            return;
        }
        if (looksMode) {
            setApplyProvider();
            enterLooksMode();
            switchTab(tab);
            showWithAnimation(null);
            resetBottomBar(getEditViewActivity());
            // Set after entering, so the first tap on the already-applied look can still re-apply
            // it.
            allowReapply = true;
        } else {
            MakeupMode previousMode = lastMode;
            if (previousMode == MakeupMode.LOOKS || previousMode == MakeupMode.NFT) {
                leaveLooksMode();
            }
        }
        lastMode = mode;
        // Fling is on only in looks mode, and the seek bar and switch show only outside it.
        setFlingEnabled(looksMode);
        closeActivityBusyIndicator();
        setControlsVisible(!looksMode);
        StatusManager.getInstance().dispatchMakeupMode(mode);
    }

    /**
     * Runs on applyExecutor. The lock keeps cancelPendingTasks from slipping in between the
     * destroyed check and the registration of the future, which StyleApplyCallback's constructor
     * adds to pendingTasks. The callback only fires while this fragment is alive.
     */
    private void applyStyle(Stylist.Style style, MakeupLookSettings setting, boolean reapply, boolean hasBackground,
            String lookGuid) {
        synchronized (lock) {
            if (!destroyed && HangupListeners.isActivityAlive(getEditViewActivity())) {
                TraceSections.Section section = TraceSections.begin("MakeupLooksBottomToolbar", "Stylist.getInstance().applyLook(style)");
                ListenableFuture future = Stylist.getInstance().applyLook(style);
                section.close();
                FutureCallbacks.addCallback(future, HangupListeners.filterFutureCallback(HangupListeners.fragmentAlive(this),
                        new StyleApplyCallback(future, setting, reapply, hasBackground,
                                lookGuid)));
            }
        }
    }

    public static void resetEvents() {
        YMKFeatureRoomOperationEvent.resetFeatureRoomTime();
        YMKSavingPageEvent.resetState();
    }

    /**
     * After an image state change has been re-read: syncs the seek bar, bottom bar and selected
     * look. A non-empty session marks the reset as confirmed, so the next selection skips the
     * dialog.
     */
    private void onSettingRefreshed() throws Exception {
        setSeekBarProgress(currentSetting.getLookIntensity());
        updateSeekBarVisibility(true);
        resetBottomBar(getEditViewActivity());
        updateSelectedLook(currentSetting.getLookGuid());
        SessionManager manager = StatusManager.getInstance().getCurrentSession();
        resetConfirmed = manager != null && !manager.isEmpty();
    }

    /**
     * Layout of the bottom bar while looks mode is active: compare, save, share and redo visible,
     * undo invisible. A null activity does nothing.
     */
    public static void resetBottomBar(EditViewActivity activity) {
        if (activity != null) {
            activity.restoreBottomBar();
            activity.setBottomBarState(new BottomBarState.Builder().setCompareVisibility(View.VISIBLE).setSaveVisibility(View.VISIBLE)
                    .setShareVisibility(View.VISIBLE).setUndoVisibility(View.INVISIBLE).setRedoVisibility(View.VISIBLE).build());
        }
    }

    /**
     * Passes the ready flag through unchanged. When ready and the session has a cached image path,
     * it loads that buffer and builds the model's mask buffer from it, so background looks can be
     * rendered.
     */
    public static Boolean initModelIfNeeded(Boolean ready) throws Exception {
        if (ready) {
            SessionManager manager = StatusManager.getInstance().getCurrentSession();
            if (manager != null && manager.getCurrentState() != null
                    && manager.getCurrentState().cachePath != null) {
                ImageBufferWrapper wrapper = ImageBufferUtils.loadBuffer(manager.getCurrentState().cachePath, false);
                ModelHelper.getMaskBuffer(manager.getCurrentState().cachePath, ViewEngine.getInstance(), wrapper, false, true);
            }
        }
        return ready;
    }

    /**
     * The pair's first value says the look row was deleted and the second that the favorite red
     * dot should be cleared; null counts as false for both. Only a real deletion removes the tile.
     */
    private void onLookDeleted(String lookGuid, Pair pair) throws Exception {
        Object first = pair.first;
        int noFavoriteLeft = 1;
        int deleted = first != null && ((Boolean) first).booleanValue() ? 1 : 0;
        Object second = pair.second;
        if (second == null || !(Boolean) second) {
            noFavoriteLeft = 0;
        }
        if (deleted != 0) {
            getAdapter().removeLook(lookGuid);
            if (noFavoriteLeft != 0) {
                setMyLooksRedDot(false);
            }
        }
    }

    /**
     * The comparison ignores case, and only the look currently tracked by the apply event gets its
     * favorite use changed.
     */
    public static void updateFavoriteUse(String lookGuid, YMKApplyBaseEvent.FavoriteUse use) {
        if (YMKApplyBaseEvent.getLookGuid().equalsIgnoreCase(lookGuid)) {
            YMKApplyBaseEvent.setFavoriteUse(use);
        }
    }

    /**
     * Group tiles delete their whole collection look and other tiles delete the downloaded look.
     * The returned single emits whether a group was deleted once the deletion completes.
     */
    private io.reactivex.SingleSource<Boolean> deleteLookData(LooksImageAdapter.LookItem item, String lookGuid, int position, Boolean deleted)
            throws Exception {
        boolean isGroup;
        io.reactivex.Completable completable;
        if (item != null && item.isGroup()) {
            isGroup = true;
            completable = deleteCollectionLook(lookGuid);
        } else {
            completable = deleteDownloadedLook(lookGuid, position);
            isGroup = false;
        }
        return completable.toSingleDefault(isGroup);
    }

    /**
     * Applies a resolved tab and a look setting to the grid. If the look's collection group is
     * collapsed, it expands the group with no animation, updates the switch and info panel, and
     * returns without moving the selection. Otherwise the selected position is the look's index
     * when applied, 0 for an empty setting with no or original look, and -1 otherwise.
     */
    private io.reactivex.CompletableSource updateSelection(String lookGuid, MakeupLookSettings setting, boolean keepSeekBar, boolean scroll, LookTab tab)
            throws Exception {
        if (tab.type != getAdapter().getLookType()) {
            switchTab(tab);
        }
        int position;
        // The original look and an empty guid select nothing by guid; the empty-setting case below
        // maps them to tile 0.
        if (!TextUtils.isEmpty(lookGuid) && !TextUtils.equals(lookGuid, "default_original_looks")) {
            String groupGuid = findCollectionGuid(lookGuid);
            if (!TextUtils.isEmpty(groupGuid)) {
                int groupPosition = findPosition(groupGuid);
                LooksImageAdapter.CollectionLookItem group = (LooksImageAdapter.CollectionLookItem) adapter.getItem(groupPosition);
                if (group != null && !group.isExpanded()) {
                    // With the animator detached, the expansion shows at once; the same animator
                    // is attached again right after.
                    looksGridView.setItemAnimator(null);
                    expandGroup(groupPosition, false);
                    looksGridView.setItemAnimator(itemAnimator);
                    if (currentSetting.isLookApplied()) {
                        updateBackgroundSwitch(currentSetting);
                    } else {
                        setBackgroundSwitch(false, false);
                    }
                    updateRenreTor(adapter.getLookAt(findPosition(lookGuid)));
                    return io.reactivex.Completable.complete();
                }
            }
            if (setting.isLookApplied()) {
                position = findPosition(lookGuid);
            } else {
                position = -1;
            }
        } else if (setting.isEmpty()) {
            position = 0;
        } else {
            position = -1;
        }
        getAdapter().setSelectedPosition(position);
        // A selected tile gets the seek bar synced (unless kept), is optionally centred, and has
        // its background switch looked up. With no selection the switch is hidden and unchecked.
        if (position > -1) {
            if (!keepSeekBar) {
                setSeekBarProgress(setting.getLookIntensity());
            }
            if (scroll) {
                ScrollHelper.scrollToCenterItem(looksGridView, position);
            }
            updateBackgroundSwitch(setting);
        } else {
            setBackgroundSwitch(false, false);
        }
        updateShopButtons(lookGuid, false);
        updateRenreTor(adapter.getLookAt(findPosition(lookGuid)));
        return io.reactivex.Completable.complete();
    }

    /**
     * Sends the delete event, choosing the my-look or stock-look operation from whether the tile
     * is custom. The look's favorite use is then reset to NO.
     */
    private void sendDeleteEvent(int position, String lookGuid, Boolean deleted) throws Exception {
        new YMKSavingPageEvent(getAdapter().isCustomLook(position) ? YMKSavingPageEvent.Operation.DELETE_MY_LOOK
                : YMKSavingPageEvent.Operation.DELETE_PF_LOOK).send();
        updateFavoriteUse(lookGuid, YMKApplyBaseEvent.FavoriteUse.NO);
    }

    /**
     * Reloads favorites on an io thread so onLookItemDeleted can rebuild the grid from fresh data.
     */
    private io.reactivex.SingleSource<LooksImageAdapter.FavoriteResult> reloadFavorites(Boolean deleted) throws Exception {
        return getAdapter().loadFavorites(deleted).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Records the costume tab click, so shouldShowCostumeRedDot turns false, and hides the dot
     * before switching.
     */
    private void onCostumeTabClick(View view) {
        PreferenceHelper.putBoolean("IS_LOOKS_TAB_COSTUME_CLICKED", true);
        updateCostumeRedDot();
        switchTab(new LookTab(PanelDataCenter.LookType.COSTUME));
    }

    /**
     * Runs on the main thread after the deletion and favorites reload. The applied tile's index is
     * read before this look is removed. A deleted applied look falls back to the original look at
     * default intensity on tile 0. Otherwise the applied tile is reselected if it is still
     * downloaded. Edit mode ends when nothing deletable is left.
     */
    private void onLookItemDeleted(int position, String lookGuid, String appliedGuid, boolean wasApplied,
            LooksImageAdapter.FavoriteResult result) throws Exception {
        Log.debug("MakeupLooksBottomToolbar", "deleteItem succeed for position: " + position + ", with id: " + lookGuid);
        getAdapter().setFavoriteResult(result);
        int appliedPosition = getAdapter().indexOf(appliedGuid);
        LooksImageAdapter.LookItem item = getAdapter().getItem(appliedPosition);
        if (wasApplied) {
            applyLook("default_original_looks", null, false, false,
                    LookSettingHelper.getIntensity(LookSettingHelper.Options.defaults()));
            getAdapter().setSelectedPosition(0);
        } else if (appliedPosition >= 0 && item != null && item.getLookData().isDownloaded()) {
            getAdapter().setSelectedPosition(appliedPosition);
        }
        if (getAdapter().isEditMode() && !getAdapter().hasDeletableItems()) {
            exitEditMode();
        }
        getAdapter().removeLook(lookGuid);
        getAdapter().setItems(getAdapter().buildItems());
        getAdapter().notifyDataSetChanged();
        updateSeekBarVisibility(true);
        setShareTipEnabled(true);
    }

    /**
     * Hides the look in panel data and drops it from the shop helper. The guid is re-read from the
     * position given, which the caller resolved before deleting.
     */
    private void removeLookData(String lookGuid, int position) {
        PanelDataCenter.setLookVisible(lookGuid, false);
        LookShopHelper.removeLook(getAdapter().getLookAt(position).getGuid());
    }

    /**
     * Only live looks turn on the camera favorite red dot; the edit-page dot is set by
     * checkLiveLook regardless.
     */
    public static void onLiveLookChecked(Boolean isLiveLook) throws Exception {
        Log.debug("MakeupLooksBottomToolbar",
                "updateRedDotPreference isLiveLookSingle succeed isLiveLook: " + isLiveLook);
        if (isLiveLook) {
            PreferenceHelper.setShowMakeupCamFavoriteRedDot(true);
        }
    }

    /**
     * Recorded as a deleted collection look in preferences, then the grid is redrawn.
     */
    private void markCollectionLookDeleted(String lookGuid) throws Exception {
        PreferenceHelper.addDeletedCollectionLook(lookGuid);
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Builds a tryout event carrying the look guid and the setting's details. It returns TRUE so
     * it can run as a Single on the analytics scheduler.
     */
    public static Boolean sendTryoutEvent(String lookGuid, MakeupLookSettings setting) throws Exception {
        YMKTryoutEvent event = new YMKTryoutEvent(YMKFeatures.EventFeature.Looks, YMKTryoutEvent.Page.FEATURE_ROOM);
        event.setLookGuid(lookGuid);
        setting.fillTryoutEvent(event);
        return Boolean.TRUE;
    }

    /**
     * Rebuilds the grid items from the reloaded favorites. No notify is issued here;
     * onDeletableLooksRefreshed does that later in the same chain.
     */
    private void onFavoritesRefreshed(Object result) throws Exception {
        getAdapter().setFavoriteResult((LooksImageAdapter.FavoriteResult) result);
        getAdapter().setItems(getAdapter().buildItems());
    }

    /**
     * After a group's first look finishes downloading: apply it if its tile is still the pending
     * one, then download the group's other looks.
     */
    private void onFirstGroupLookDownloaded(int position, YMKPrimitiveData.LookData look, List remaining,
            LooksImageAdapter.CollectionLookItem group, LookDownloader.ProgressListener listener) {
        applyIfStillPending(position, look.getGuid());
        downloadGroupLooks(remaining, group.getPayload(), listener);
    }

    /**
     * Blocks the calling io thread until shop looks load, but only when the grid count changed
     * since the refresh began.
     */
    private void waitForShopLooks(int count) {
        try {
            if (count != getAdapter().getCount()) {
                Uninterruptibles.getUninterruptibly(LookShopHelper.loadShopLooks());
            }
        } catch (Throwable ignored) {
            // The shop data is optional here.
        }
    }

    /**
     * Finds the store entry whose payload collection guid matches the premium tile's collection
     * and downloads the look from that payload. Only the first match is used; no match downloads
     * nothing.
     */
    private void downloadPremiumLook(LooksImageAdapter.PremiumItem item, YMKPrimitiveData.LookData look,
            LookDownloader.ProgressListener listener, int position, Collection collection) throws Exception {
        for (IAPListingHelper.CollectionEntry entry : (Collection<IAPListingHelper.CollectionEntry>) collection) {
            if (ObjectUtils.equals(item.getCollectionGuid(), entry.getPayload().collectionGUID)) {
                downloadCollectionLook(look, entry.getPayload(), listener, position,
                        () -> applyIfStillPending(position, look.getGuid()));
                break;
            }
        }
    }

    /**
     * Reads the edit setting's look guid and maps it to a look type. Null or invalid guids give
     * NONE. It is marked for worker threads because PanelDataCenter is queried.
     */
    @WorkerThread
    public static PanelDataCenter.LookType getCurrentLookType() {
        String lookGuid = EditSettingHolder.getSetting().getLookGuid();
        if (lookGuid != null && PanelDataCenter.isLookValid(lookGuid)) {
            return PanelDataCenter.getLookType(lookGuid);
        }
        return PanelDataCenter.LookType.NONE;
    }

    /**
     * Callback for a non-premium download: apply if still pending, then run the payload hook with
     * the metadata guid.
     */
    private void onLookDownloaded(int position, YMKPrimitiveData.LookData look, MakeupItemMetadata metadata,
            LookDownloader.ProgressListener listener) {
        applyIfStillPending(position, look.getGuid());
        onPayloadDownloaded(metadata.getGuid(), listener);
    }

    /**
     * Rebuilds and redraws the grid. If the item count changed, the previously selected guid is
     * located again, which gives -1 and clears the selection when the look is gone. A selection
     * refresh follows under a busy indicator.
     */
    private void onDeletableLooksRefreshed(int count, String selectedGuid) {
        getAdapter().setItems(getAdapter().buildItems());
        getAdapter().notifyDataSetChanged();
        if (count != getAdapter().getCount()) {
            int position = getAdapter().indexOf(selectedGuid);
            getAdapter().setSelectedPosition(position);
        }
        BusyIndicator indicator = showBusyIndicator();
        addDisposable(refreshSelection(false, true, false).doFinally(indicator::close)
                .subscribe(() -> updateSeekBarVisibility(true), ErrorConsumers.LOG));
    }

    /**
     * Reloads the current view buffer right away; forceUpdate is handed to the viewer task
     * options. A null view does nothing.
     */
    public static void reloadView(GLPanZoomView view, boolean forceUpdate) {
        if (view == null) {
            return;
        }
        ImageLoader.LoadOptions options = new ImageLoader.LoadOptions();
        options.immediate = true;
        (options.taskOptions = new ViewEngine.TaskOptions(ViewEngine.TaskRole.ROLE_SV_VIEWER)).forceUpdate = forceUpdate;
        view.reloadBuffer(ImageLoader.BufferName.curView, options);
    }

    /**
     * The look's index is looked up by guid again, because the grid may have changed while the
     * download ran.
     */
    private void onDownloadComplete(MakeupItemMetadata metadata, Runnable runnable,
            LookDownloader.ProgressListener listener, TypedPair.FilePair result) throws Exception {
        int position = adapter.indexOf(metadata.getGuid());
        adapter.getLookAt(position).setDownloaded(Boolean.TRUE);
        if (runnable != null) {
            runnable.run();
        }
        listener.onComplete(metadata);
    }

    /**
     * Shows a dialog for the error where one applies, marks the tile as failed through the
     * listener, and logs.
     */
    private void onDownloadError(LookDownloader.ProgressListener listener, MakeupItemMetadata metadata,
            Throwable throwable) throws Exception {
        showDownloadError(throwable);
        listener.onError(metadata);
        Log.error("MakeupLooksBottomToolbar", "downloadAndApplyPosition" + throwable);
    }

    /**
     * The costume dot shows only when the natural tab has nothing new to highlight, the makeup
     * bottom tab has been clicked, and the costume tab has not.
     */
    public static boolean shouldShowCostumeRedDot() {
        return !LooksImageAdapter.NATURAL_TAB.shouldHighlightMore()
                && PreferenceHelper.getBoolean("IS_BOTTOM_BAR_TAB_MAKEUP_CLICKED", false)
                && !PreferenceHelper.getBoolean("IS_LOOKS_TAB_COSTUME_CLICKED", false);
    }

    /**
     * Marks as downloaded the tile at the position captured when the download started, runs the
     * optional follow-up, then completes the progress listener.
     */
    private void onCollectionLookDownloaded(int position, Runnable runnable, LookDownloader.ProgressListener listener,
            MakeupItemMetadata metadata, TypedPair.FilePair result) throws Exception {
        Log.debug("MakeupLooksBottomToolbar", "download complete");
        adapter.getLookAt(position).setDownloaded(Boolean.TRUE);
        if (runnable != null) {
            runnable.run();
        }
        listener.onComplete(metadata);
    }

    private void onCollectionLookDownloadError(LookDownloader.ProgressListener listener, MakeupItemMetadata metadata,
            Throwable throwable) throws Exception {
        showDownloadError(throwable);
        Log.error("MakeupLooksBottomToolbar", "download error", throwable);
        listener.onError(metadata);
    }

    /**
     * Posted after the expand animations end. onGroupExpanded is then called without download-all,
     * so the group's first look is applied.
     */
    private void notifyGroupExpanded(LooksImageAdapter.CollectionLookItem group) {
        adapter.notifyDataSetChanged();
        onGroupExpanded(group, false);
    }

    /**
     * Deletes a custom background file from the download folder's background subfolder. The single
     * emits the delete result; an empty name emits TRUE with no file touched.
     */
    public static io.reactivex.SingleSource deleteCustomBackground(String fileName) throws Exception {
        if (!TextUtils.isEmpty(fileName)) {
            boolean delete = new File(DownloadFolderHelper.getDownloadFolder() + "/background/" + fileName).delete();
            Log.debug("MakeupLooksBottomToolbar", "delete custom background success:" + delete);
            return io.reactivex.Single.just(delete);
        }
        return io.reactivex.Single.just(Boolean.TRUE);
    }

    /**
     * The confirm-reset dialog is needed only when the session is edited, its history index
     * matches the original (or pending) state, no look is applied, nothing is pending,
     * consultation is off and the prompt is not suppressed. Example: an edited session with an
     * unapplied look setting, the same history index and no pending edit gives true.
     */
    public static boolean shouldConfirmReset() {
        long imageId = StatusManager.getInstance().getImageId();
        SessionManager manager = StatusManager.getInstance().getOrCreateSession(imageId);
        boolean edited = manager.isEdited();
        boolean inConsultation = ConsultationModeUnit.isInConsultation();
        boolean confirm = true;
        boolean historyChanged;
        int pendingEdit;
        boolean lookApplied;
        if (edited) {
            ImageStateInfo info = manager.getCurrentState();
            ImageStateInfo originalInfo;
            // The baseline state is the original state, else the pending state, else none; with
            // none, isHistoryChanged returns false.
            if (manager.getOriginalState() != null) {
                originalInfo = manager.getOriginalState();
            } else if (manager.getPendingState() != null) {
                originalInfo = manager.getPendingState().getImageStateInfo();
            } else {
                originalInfo = null;
            }
            historyChanged = isHistoryChanged(originalInfo, info);
            pendingEdit = originalInfo != null && originalInfo.hasPendingEdit()
                    || info != null && info.hasPendingEdit() ? 1 : 0;
            // A state with no look setting counts as look applied, which suppresses the dialog.
            lookApplied = info != null && info.getLookState() != null && info.getLookState().getSetting() != null
                    ? info.getLookState().getSetting().isLookApplied() : true;
        } else {
            lookApplied = true;
            pendingEdit = 0;
            historyChanged = false;
        }
        return suppressResetPrompt || !edited || historyChanged || lookApplied || inConsultation || pendingEdit != 0
                ? false : confirm;
    }

    /**
     * Applies the loaded use-template, then forgets its guid so the same template can be handled
     * again if it arrives later.
     */
    private void onUseTemplateLoaded(AtomicReference reference) throws Exception {
        DownloadUseUtils.UseTemplate template = (DownloadUseUtils.UseTemplate) reference.get();
        applyUseTemplate(template);
        if (template != null) {
            handledTemplateGuids.remove(template.typeGUID);
        }
    }

    /**
     * Only looks mode acts on a use-template. The guid is recorded before the async load starts,
     * so a second resume cannot handle the same template twice.
     */
    private io.reactivex.CompletableSource loadUseTemplate(Boolean looksMode) throws Exception {
        if (!looksMode) {
            return io.reactivex.Completable.complete();
        }
        DownloadUseUtils.UseTemplate template = DownloadUseUtils.getUseTemplate(getActivity());
        // True when there is no template or its guid hasn't been handled yet. The load still runs
        // with a null template and then applies nothing.
        if ((template != null && handledTemplateGuids.contains(template.typeGUID) ? 0 : 1) != 0) {
            if (template != null) {
                handledTemplateGuids.add(template.typeGUID);
            }
            // The tab is updated first, with the chain dropped if the fragment dies, then the
            // template loads and is applied on the main thread.
            return updateTabIfNeeded().compose(RxHangUpCompletable.hangUp(HangupListeners.fragmentAlive(this)))
                    .andThen(DownloadUseUtils.loadUseTemplate(getActivity())).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnSuccess(reference -> onUseTemplateLoaded(reference)).ignoreElement();
        }
        return io.reactivex.Completable.complete();
    }

    /**
     * After the resume chain: dismiss any feature tip and wire the tab buttons.
     */
    private void onResumeCompleted() throws Exception {
        dismissActivityTip();
        initTabButtons();
    }

    /**
     * Consultation how-to tap: records the look, sets the how-to image from its local file path,
     * and shows it only when how-to is enabled and the path is non-empty.
     */
    private void onHowToClick(String lookGuid) {
        if (!HangupListeners.isActivityAlive(getActivity())) {
            return;
        }
        ConsultationLookHowToUnit.setCurrentLook(lookGuid);
        String imagePath = ConsultationLookHowToUnit.getHowToImagePath(lookGuid);
        Uri uri = Uri.parse("file://" + imagePath);
        ((EditViewActivity) getActivity()).setHowToImage(uri);
        ((EditViewActivity) getActivity()).setHowToImageVisible(isHowToEnabled() && !TextUtils.isEmpty(imagePath));
    }

    /**
     * When check is true, scans the selected look's effects and returns TRUE if any beauty mode is
     * one VenusHelper supports for intensity. Runs on the database scheduler.
     */
    private Boolean hasIntensityEffects(boolean check) throws Exception {
        if (check) {
            for (YMKPrimitiveData.Effect effect : PanelDataCenter.getEffects(
                    PanelDataCenter.getLook(getAdapter().getSelectedLook().getGuid()))) {
                if (VenusHelper.INTENSITY_MODES.contains(effect.getBeautyMode())) {
                    return Boolean.TRUE;
                }
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Non-premium taps collapse every group and emit the look only after the collapse animation
     * ends. Premium or null items emit right away, so the premium group stays open.
     */
    private io.reactivex.SingleSource<YMKPrimitiveData.LookData> collapseBeforeApply(LooksImageAdapter.LookItem item, YMKPrimitiveData.LookData look) throws Exception {
        if (item != null && !item.isPremium()) {
            // The wait is set up first. Its check is posted to the grid and so runs after
            // collapseGroups has started the collapse.
            io.reactivex.Completable animationDone = waitForAnimation();
            collapseGroups();
            return animationDone.toSingleDefault(look);
        }
        return io.reactivex.Single.just(look);
    }

    /**
     * Runs from doFinally, so the tapped look is centred and the indicator closed whether the load
     * succeeded, failed or was disposed.
     */
    private void scrollToLook(String lookGuid, BusyIndicator indicator) throws Exception {
        int position = adapter.indexOf(lookGuid);
        ScrollHelper.scrollToCenterItem(looksGridView, position);
        indicator.close();
    }

    /**
     * Clears looks, effects and face art from the stylist, plus the face art and mustache modes,
     * leaving the photo without a look.
     */
    public static void resetStylist() throws Exception {
        Stylist.getInstance().resetLooks();
        Stylist.getInstance().resetEffects();
        Stylist.getInstance().resetFaceArt();
        Stylist.getInstance().resetMode(BeautyMode.FACE_ART, true);
        Stylist.getInstance().resetMode(BeautyMode.MUSTACHE, true);
    }

    /**
     * Main-thread step of a tile apply. When the tapped look is already applied (and not forced by
     * intent): an unsubscribed premium look shows the premium dialog unless its collection is
     * free; a shop look opens the shop; a selected look with a how-to opens it; otherwise it
     * re-applies only if allowReapply. Any other case resets state, syncs seek bar and analytics,
     * and calls applyLook.
     */
    private void onLookLoaded(String lookGuid, MakeupLookSettings lastSetting, LooksImageAdapter.LookItem item, EditViewActivity activity,
            String lookName, TraceSections.Section section, YMKPrimitiveData.LookData look) throws Exception {
        int position = adapter.indexOf(lookGuid);
        lastClickedPosition = position;
        long categoryId = -1L;
        if (lastSetting != null && lookGuid.equals(lastSetting.getLookGuid()) && lastSetting.isLookApplied()
                && !applyMakeupFromIntent) {
            // Subscribed users' premium looks take the else branch, so they follow the shop and
            // how-to checks like other looks.
            if (item != null && item.isPremium() && !IAPInfo.getInstance().isSubscribed()) {
                String premiumCollectionGuid = ((LooksImageAdapter.PremiumItem) item).getCollectionGuid();
                if (PreferenceHelper.getFreeMakeupCollections().contains(premiumCollectionGuid)) {
                    return;
                }
                // When the dialog can't be shown, control falls through and the look is applied
                // again.
                if (HangupListeners.isActivityAlive(activity) && activity.canShowPremiumDialog()) {
                    activity.showPremiumDialog(null);
                    new PremiumDialogEvent.Builder().setSource("photoedit_premium").send();
                    return;
                }
            } else {
                if (LookShopHelper.isShopLook(lookGuid)) {
                    LookShopHelper.openShop(getActivity(), lookGuid);
                    YMKSavingPageEvent.setFromClick(false);
                    YMKSavingPageEvent.setSkuGuid("");
                    new YMKSavingPageEvent(YMKSavingPageEvent.Operation.HOT_SALE)
                            .setUrl(LookShopHelper.getShopUrl(LookShopHelper.getCurrentLook()).toString())
                            .setLookGuid(lookGuid).send();
                    return;
                }
                // How-to opens only on a second tap of the already-selected tile.
                if (getAdapter().hasHowToPost(lookGuid) && getAdapter().getSelectedPosition() == position
                        && !adapter.isHeader(position)) {
                    YMKSavingPageEvent.setFromClick(false);
                    EditViewActivity.setLeavingPage(true);
                    new YMKSavingPageEvent(YMKSavingPageEvent.Operation.HOW_TO).setLook(look, false).send();
                    ActivityLauncher.startYmkHowTo(getActivity(), getAdapter().getPostId(lookGuid));
                    return;
                }
                if (hasConsultationHowTo(lookGuid) && getAdapter().getSelectedPosition() == position
                        && !adapter.isHeader(position)) {
                    YMKSavingPageEvent.setFromClick(false);
                    YMKSavingPageEvent.setSkuGuid(ConsultationLookHowToUnit.getSkuGuid(lookGuid));
                    new YMKSavingPageEvent(YMKSavingPageEvent.Operation.HOT_SALE)
                            .setUrl(ConsultationLookHowToUnit.getShopUrl(lookGuid))
                            .setLookGuid(lookGuid).send();
                    String howToUrl = ConsultationLookHowToUnit.getHowToUrl(lookGuid);
                    ConsultationLookHowToUnit.openHowTo(getActivity(), howToUrl);
                    return;
                }
                if (!allowReapply) {
                    YMKSavingPageEvent.setFromClick(false);
                    return;
                }
            }
        }
        applyMakeupFromIntent = false;
        allowReapply = false;
        // The category id stays -1 when the hook returns no category, and LookSettingHelper picks
        // the intensity from that.
        LookCategoryUnit.CategoryMetadata category = getLookCategoryUnit();
        int intensity = LookSettingHelper.getIntensity(LookSettingHelper.Options.builder()
                .setCategory(category != null ? category.getId() : categoryId).build());
        getAdapter().setSelectedPosition(position);
        updateCollectionGuid();
        setSeekBarProgress(intensity);
        updateSeekBarVisibility(true);
        setShareTipEnabled(true);
        YMKApplyBaseEvent.setLook(lookGuid);
        // The favorite use recorded for analytics: MY_LOOK for a custom favorite, PF_LOOK for
        // another favorite, NO otherwise.
        YMKApplyBaseEvent.setFavoriteUse(getAdapter().isFavorite(position)
                ? getAdapter().isCustomLook(position) ? YMKApplyBaseEvent.FavoriteUse.MY_LOOK
                : YMKApplyBaseEvent.FavoriteUse.PF_LOOK
                : YMKApplyBaseEvent.FavoriteUse.NO);
        EventHelper.setLookGuid(lookGuid);
        EventHelper.setLookName(lookName);
        EventHelper.setLookSource(EventHelper.LookSource.EDIT);
        LooksImageAdapter.ViewHolder holder = LooksImageAdapter.findViewHolder(looksGridView, position);
        if (holder != null && hasConsultationHowTo(lookGuid)) {
            holder.setHowToLabel(ConsultationLookHowToUnit.getHowToLabel(lookGuid));
        }
        getAdapter().notifyLookApplied(position, false);
        Log.debug("MakeupLooksBottomToolbar",
                "onGridViewItemClick mFirstIntentFromBCHowToCount = " + firstIntentFromBcHowToCount + " position = "
                        + position);
        // Counts down the applies that keep the from-how-to flag; once it reaches zero, the next
        // apply clears the flag.
        int howToCount = firstIntentFromBcHowToCount;
        if (howToCount > 0) {
            firstIntentFromBcHowToCount = howToCount - 1;
        } else {
            Globals.getInstance().setFromBcHowTo(false);
        }
        TraceSections.Section busySection = TraceSections.begin("MakeupLooksBottomToolbar", "applyLook(View, int)::showBusyIndicator");
        // Delayed by one second, so the indicator only shows when this step is slow.
        BusyIndicator indicator = showDelayedBusyIndicator(TimeUnit.SECONDS.toMillis(1L), 0);
        busySection.close();
        TraceSections.Section applySection = TraceSections.begin("MakeupLooksBottomToolbar", "applyLook(String, boolean)");
        applyLook(lookGuid, collectionGuid, true, false, intensity);
        applySection.close();
        getAdapter().notifyDataSetChanged();
        section.close();
        indicator.close();
    }

    /**
     * Main-thread end of discardChanges: the stylist is flagged for reload, the viewer buffer is
     * force-reloaded so the reset shows, then the caller is told.
     */
    private void onStylistReset(BusyIndicator indicator, BottomToolbar.Callback callback) throws Exception {
        indicator.close();
        Stylist.setNeedsReload(Boolean.TRUE);
        GLPanZoomView view = getPanZoomView();
        if (view != null) {
            reloadView(view, true);
        }
        if (callback != null) {
            callback.onDone();
        }
    }

    /**
     * Confirming the reset first applies the current edit setting (with makeup only), records its
     * result as the last edit state, and then applies the chosen tile. canApplyAt is checked again
     * because the dialog answer arrives later.
     */
    private void onResetConfirmed(int position, DialogInterface dialog, int which) {
        if (!canApplyAt(position)) {
            return;
        }
        resetConfirmed = true;
        MakeupLookSettings setting = EditSettingHolder.getSetting();
        BeautifierTaskInfo info = BeautifierTaskInfo.builder().withMakeup().build();
        Stylist.Style style = new Stylist.Style.Builder(new MakeupLookSettings(setting), info).build();
        // Both the fragment and the activity must still be alive, since the dialog can outlive
        // them.
        if (HangupListeners.fragmentAlive(this).isAlive() && HangupListeners.forActivity(getEditViewActivity()).isAlive()) {
            FutureCallbacks.addCallback(Stylist.getInstance().applyStyle(style), new FutureCallback<BeautifierTaskInfo>() {
                @Override
                public void onSuccess(@NullableDecl BeautifierTaskInfo result) {
                    MakeupLookSettings state = result != null ? result.getMakeupState() : null;
                    getEditViewActivity().setLastEditState(state, false);
                    EditSettingHolder.CURRENT.update(setting);
                    applyLookAt(position);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    Log.error("MakeupLooksBottomToolbar", "apply look fail!", throwable);
                }
            });
        }
    }

    /**
     * LookSettingHelper.prepare emits a Boolean. keepSetting maps that back to the same setting
     * object, so the chain carries the setting on to onSettingPrepared.
     */
    public static io.reactivex.SingleSource<MakeupLookSettings> prepareLook(HangupListeners.ActivityHandle checker, MakeupLookSettings setting) throws Exception {
        return LookSettingHelper.prepare(setting, checker, EditSettingHolder.CURRENT.getFaceInfo())
                .map(prepared -> keepSetting(setting, prepared));
    }

    /**
     * Cancelling drops the apply-complete listener and restores the previous selection when the
     * dialog had left none.
     */
    private void onResetCancelled(DialogInterface dialog, int which) {
        EditViewActivity activity = getEditViewActivity();
        if (activity != null) {
            activity.removeApplyCompleteListener(applyCompleteListener);
        }
        if (getAdapter().getSelectedPosition() == -1) {
            getAdapter().setSelectedPosition(lastClickedPosition);
        }
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Ignores a second request for a guid that is already downloading. Progress reaches the
     * listener on the main thread. The optional runnable runs after the tile is marked downloaded
     * and before the listener completes.
     */
    public void downloadMetadataThenApply(MakeupItemMetadata metadata, LookDownloader.ProgressListener listener,
            @Nullable Runnable runnable) {
        if (adapter.isDownloading(metadata.getGuid())) {
            return;
        }
        adapter.markDownloading(metadata.getGuid());
        addDisposable(LookDownloader.download(metadata, getDownloadSourceType())
                .observeOn(progress -> onLookDownloadProgress(listener, metadata, progress), io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> onDownloadComplete(metadata, runnable, listener, result),
                        throwable -> onDownloadError(listener, metadata, throwable)));
    }

    /**
     * Installs the tab handler, refreshes tab badges, and disables the tab buttons until
     * LooksLoadListener.onLoadCompleted re-enables them. When setTabHandler has just started a new
     * load, loading is already true here, so a busy indicator is shown and stored until
     * onLoadFinish closes it.
     */
    public void switchTab(LookTab tab) {
        setTabHandler(tab);
        moreItem.setMoreRedIconVisible(currentTab.getDataSource().shouldHighlightMore());
        updateMyLooksButton();
        setTabsEnabled(false);
        updateSeekBarVisibility(false);
        // An indicator from an earlier switch is closed before a new one is stored in the same
        // holder.
        if (busyIndicators.switchTab.isShowing()) {
            busyIndicators.switchTab.close();
        }
        if (loading.get()) {
            BusyIndicator indicator = showBusyIndicatorWithText(BusyIndicatorDialog.Text.NO_CHANGE.stringResId);
            busyIndicators.switchTab.set(indicator);
        }
        updateCollectionTitle();
    }

    @Override
    public void onImageStateChanged(ImageStateChangedEvent event) {
        // Any state carrying a background marks the editor as having edits.
        if (event.getNewState().getDataEditCenter().getBackground() != null) {
            getEditViewActivity().setHasEdits(true);
        }
        handleImageStateChanged(event);
    }

    /**
     * Does nothing unless the fragment is alive and visible. It marks the more-looks red icon as
     * seen, tags the intent as coming from the editor's more button, and starts it.
     */
    public void startIapWebView(Intent intent) {
        if (!(HangupListeners.isFragmentAlive(this) && isVisible())) {
            return;
        }
        PreferenceHelper.putBoolean("HAS_SET_SEEN_MAKEUP_LOOK_RED_ICON", true);
        EditViewActivity.setLeavingPage(true);
        new YMKSavingPageEvent(YMKSavingPageEvent.Operation.MORE).send();
        Log.debug("MakeupLooksBottomToolbar", "startIAPWebViewActivity");
        ActivityLauncher.setSourceExtras(intent, "photo_edit_more");
        DownloadUseUtils.putFromEdit(intent, true);
        startActivity(intent);
    }

    /**
     * Downloads one look of a premium collection. Metadata that can't be read is logged (by
     * IAPListingHelper) and the download is dropped.
     */
    public final void downloadCollectionLook(YMKPrimitiveData.LookData look, IAPWebStoreHelper.Payload payload,
            LookDownloader.ProgressListener listener, int position, @Nullable Runnable runnable) {
        // Metadata is looked up again after this check; it is the same lookup that passed here.
        if (IAPListingHelper.getItemMetadata(look.getGuid()) == MakeupItemMetadata.EMPTY) {
            Log.warn("MakeupLooksBottomToolbar", "look metadata is null." + look.getGuid());
            return;
        }
        // Marked before subscribing, so downloadGroupLooks and tile taps see the look as busy at
        // once.
        adapter.markDownloading(look.getGuid());
        MakeupItemMetadata metadata = IAPListingHelper.getItemMetadata(look.getGuid());
        addDisposable(MakeupCollectionDownloader.downloadItem(payload, look.getGuid(), YMKDownloadLookEvent.Source.FEATUREROOM)
                .observeOn(progress -> onCollectionLookDownloadProgress(listener, metadata, progress), io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> onCollectionLookDownloaded(position, runnable, listener, metadata, result),
                        throwable -> onCollectionLookDownloadError(listener, metadata, throwable)));
    }

    /**
     * Opens the web store on the given category. The extras tell it to show the premium button,
     * stay in edit mode and not return to the main page. A missing activity throws.
     */
    public void openStore(CategoryType type, String source) {
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);
        Intent intent = ActivityLauncher.createIapWebViewIntent((Activity) activity,
                IAPWebStoreHelper.getCategoryUrl(type.categoryName, source), true);
        intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_ID", CategoryType.getCategoryId(type));
        intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_NAME", getString(R.string.makeup_mode_looks));
        intent.putExtra("KEY_EXTRA_DOWNLOAD_CATEGORY_TYPE", type);
        intent.putExtra("KEY_EXTRA_DOWNLOAD_DISPLAY_TYPE", MakeupItemTreeManager.DisplayMakeupType.Edit.ordinal());
        intent.putExtra("KEY_EXTRA_DOWNLOAD_BACK_TO_MAIN", false);
        intent.putExtra("KEY_EXTRA_DOWNLOAD_SHOW_PREMIUM_BUTTON", true);
        intent.putExtra("editMode", "Edit");
        startIapWebView(intent);
    }

    /**
     * Starts downloads for a group's looks that aren't downloaded, have store metadata and aren't
     * already downloading. Positions are looked up per item because the group may be expanded at a
     * different index.
     */
    public final void downloadGroupLooks(List<LooksImageAdapter.LookItem> items, IAPWebStoreHelper.Payload payload,
            LookDownloader.ProgressListener listener) {
        for (LooksImageAdapter.LookItem item : items) {
            int position = findPosition(item.getGuid());
            YMKPrimitiveData.LookData look = item.getLookData();
            if (!look.isDownloaded() && IAPListingHelper.getItemMetadata(look.getGuid()) != MakeupItemMetadata.EMPTY && !adapter.isDownloading(look.getGuid())) {
                downloadCollectionLook(look, payload, listener, position, null);
            }
        }
    }

    /**
     * Two posts around the animator: wait for the current frame, let the running animations
     * finish, then post a full redraw.
     */
    public final void refreshAfterAnimation() {
        LooksItemAnimator animator = (LooksItemAnimator) looksGridView.getItemAnimator();
        looksGridView.post(() -> runAfterAnimations(animator));
    }

    /**
     * Natural and costume tabs check intensity support with the tab's type. Other tabs first look
     * up the current look's type on the database scheduler. hasIntensitySupport only allows
     * natural, user-made and downloaded types, so the costume tab always hides the seek bar, and
     * check = false always hides it.
     */
    public void updateSeekBarVisibility(boolean check) {
        switch (getAdapter().getLookType()) {
            case COSTUME:
            case NATURAL:
                addDisposable(hasIntensitySupport(check, getAdapter().getLookType()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(supported -> onIntensitySupportChecked(supported), ErrorConsumers.LOG));
                break;
            default:
                addDisposable(io.reactivex.Single.fromCallable(MakeupLooksBottomToolbar::getCurrentLookType).subscribeOn(YmkDatabase.queryScheduler)
                        .flatMap(type -> hasIntensitySupport(check, type)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(supported -> onCurrentIntensitySupportChecked(supported),
                                throwable -> onLookTypeError(throwable)));
                break;
        }
    }

    /**
     * A template change re-checks the my-looks button and the tab, under a busy indicator, and
     * stops if the fragment dies.
     */
    @Override
    public void onLookTemplateChanged(String lookGuid) {
        updateMyLooksButton();
        BusyIndicator indicator = showBusyIndicator();
        addDisposable(updateTabIfNeeded().compose(RxHangUpCompletable.hangUp(HangupListeners.fragmentAlive(this)))
                .doFinally(indicator::close).subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.LOG));
    }

    public final void dismissActivityTip() {
        FragmentActivity activity = getActivity();
        if (activity instanceof EditViewActivity) {
            ((EditViewActivity) activity).dismissFeatureTip();
        }
    }

    /**
     * LOOKS and NFT both count as looks mode. The look to open is the pending use-template's guid,
     * else the default guid, and it counts as premium only for a premium template. Resolving the
     * tab touches IAP and the database, so it runs on an io thread and onMakeupModeResolved
     * finishes on the main thread.
     */
    @Override
    public void onMakeupModeChanged(MakeupMode mode) {
        if (!HangupListeners.fragmentAlive(this).isAlive()) {
            return;
        }
        MakeupMode looks = MakeupMode.LOOKS;
        boolean premium = true;
        boolean looksMode;
        if (mode != looks && mode != MakeupMode.NFT) {
            looksMode = false;
        } else {
            looksMode = true;
        }
        String lookGuid;
        if (looksMode) {
            DownloadUseUtils.UseTemplate template = DownloadUseUtils.getUseTemplate(getActivity());
            lookGuid = template != null ? template.typeGUID : defaultLookGuid;
            if (template == null || !template.isPremium) {
                premium = false;
            }
        } else {
            lookGuid = null;
            premium = false;
        }
        // Entering PRIVILIX uses a delayed indicator with zero delay. Other modes use the
        // immediate one.
        BusyIndicator indicator = mode == MakeupMode.PRIVILIX ? showDelayedBusyIndicator(0L, 0) : showBusyIndicator();
        // Effectively final copies for the lambda below.
        boolean isPremium = premium;
        boolean isLooksMode = looksMode;
        String guid = lookGuid;
        addDisposable(io.reactivex.Single.fromCallable(() -> resolveLookType(isPremium, isLooksMode, guid)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(indicator::close)
                .subscribe(tab -> onMakeupModeResolved(mode, isLooksMode, tab), ErrorConsumers.LOG));
    }

    /**
     * Sets up looks mode. It takes the edit setting as currentSetting, clears the shop and how-to
     * look, builds a fresh adapter, and registers this toolbar with the activity's image state
     * notifier, edit mode and panel callbacks. It copies the stylist's face data into the current
     * image state, disables compare, and resets the looks analytics.
     */
    public final void enterLooksMode() {
        entered = true;
        lastClickedPosition = -1;
        currentSetting = EditSettingHolder.getSetting();
        LookShopHelper.setCurrentLook("");
        ConsultationLookHowToUnit.setCurrentLook("");
        initAdapter();
        updateMyLooksButton();
        if (Globals.getInstance().isFromBcHowTo()) {
            firstIntentFromBcHowToCount = 1;
        }
        Stylist.getInstance().prepareLooks();
        EditViewActivity activity = Globals.getInstance().getEditViewActivity();
        if (activity != null) {
            activity.getImageStateNotifier().addListener(this);
            activity.setLooksPanelOpened(Boolean.TRUE);
            activity.addEditModeListener(this);
        }
        boolean liveMode = false;
        if (activity != null) {
            liveMode = activity.isLiveMode();
            activity.setPanelListener(this);
        }
        // Live mode reads the local session without creating one; photo mode creates the session
        // if needed.
        SessionManager manager;
        if (liveMode) {
            manager = StatusManager.getInstance().getLocalSession(StatusManager.getInstance().getImageId());
        } else {
            manager = StatusManager.getInstance().getOrCreateSession(StatusManager.getInstance().getImageId());
        }
        if (manager != null) {
            ImageStateInfo info = manager.getCurrentState();
            if (info != null && info.getLookState() != null) {
                info.getLookState().setFaceData(Stylist.getInstance().getFaceData());
            }
        }
        dismissActivityTip();
        TopToolBar bar = getTopToolBar();
        if (bar != null) {
            bar.setCompareEnabled(Boolean.FALSE);
        }
        YMKApplyBaseEvent.resetLook();
        new FeatureRoomPageViewEvent(YMKFeatures.EventFeature.Looks).send();
        YMKFeatureRoomOperationEvent.resetFeatureRoomTime();
        YMKSavingPageEvent.resetState();
    }

    /**
     * Takes currentSetting from the data edit center and mirrors it in the grid. The background
     * switch is shown and checked together when the setting has a background, the selected tile is
     * marked downloaded, and the seek bar shows the setting's intensity.
     */
    public void syncWithCurrentSetting() {
        String lookGuid = (currentSetting = StatusManager.getInstance().getDataEditCenter()).getLookGuid();
        int position = findPosition(lookGuid);
        updateRenreTor(getAdapter().getLookAt(position));
        setBackgroundSwitch(currentSetting.getBackground() != null, currentSetting.getBackground() != null);
        updateSelectedLook(lookGuid);
        getAdapter().setSelectedPosition(position);
        getAdapter().getSelectedLook().setDownloaded(Boolean.TRUE);
        getAdapter().notifyDataSetChanged();
        int intensity = currentSetting.getLookIntensity();
        seekBarUnit.setProgress(intensity);
    }

    /**
     * Only acts on collection tiles. It collapses the others, expands this one, scrolls to it, and
     * marks the applied child (or -1 when no look is applied). Animated expansion (a tap) applies
     * the group's first look after the animations end; instant expansion downloads all children.
     */
    public final void expandGroup(int position, boolean animate) {
        if (adapter.getItem(position) instanceof LooksImageAdapter.CollectionLookItem) {
            LooksImageAdapter.CollectionLookItem group = (LooksImageAdapter.CollectionLookItem) adapter.getItem(position);
            collapseGroups();
            adapter.expandGroup(group);
            scrollToPosition(findPosition(group != null ? group.getGuid() : null));
            adapter.setAppliedPosition(currentSetting.isLookApplied() ? findPosition(currentSetting.getLookGuid()) : -1);
            adapter.updateGroupState(position, false);
            if (animate) {
                LooksItemAnimator animator = (LooksItemAnimator) looksGridView.getItemAnimator();
                looksGridView.post(() -> notifyGroupExpandedAfterAnimations(animator, group));
            } else {
                adapter.notifyDataSetChanged();
                onGroupExpanded(group, true);
            }
            if (group != null) {
                showCollectionTitle(group.getPayload());
            }
        }
    }

    // The look information unit (MakeupLooksInformationUnit) asks these about the grid.
    public boolean isLookSelected(String lookGuid) {
        YMKPrimitiveData.LookData selected = getAdapter().getSelectedLook();
        return selected != null && TextUtils.equals(selected.getGuid(), lookGuid);
    }

    /**
     * True when the look has any position in the current grid, not only inside a collection group.
     */
    public boolean isGuidInCollection(String lookGuid) {
        return getAdapter().indexOf(lookGuid) >= 0;
    }

    /**
     * True while the look is still being downloaded: its information waits until it is on the device.
     * Not "listed and downloaded": that holds for every look the grid can apply, and the unit's other
     * hooks (canEditSelected, canDeleteSelected, the edit-only not-uploaded flag) show the information
     * for the selected grid look.
     */
    public boolean isLookDownloaded(String lookGuid) {
        return getAdapter().isDownloading(lookGuid);
    }

    /** Only the user's own looks can be edited. */
    public boolean canEditSelected() {
        int position = getAdapter().getSelectedPosition();
        return position >= 0 && getAdapter().isCustomLook(position);
    }

    public boolean canDeleteSelected() {
        int position = getAdapter().getSelectedPosition();
        return position >= 0 && !getAdapter().isUndeletable(position);
    }

    /** Applies the current look again at its current intensity (the look info panel asks this after a delete). */
    public void reapplyCurrent() {
        applyLook(currentSetting.getLookGuid(), collectionGuid, false, true, currentSetting.getLookIntensity());
    }

    /** Renders the current look setting on the photo again (the editor's apply provider in looks mode). */
    public ListenableFuture<BeautifierTaskInfo> applyCurrentSetting() {
        // Includes the look in the task info so the editor's apply provider renders the whole look
        // setting.
        BeautifierTaskInfo info = BeautifierTaskInfo.builder().withMakeup().withLook().build();
        return beautifyFromStylist(new Stylist.StyleTask.StyleTaskBuilder(new MakeupLookSettings(currentSetting), info).build());
    }

    public MakeupLookSettings getCurrentSettings() {
        return currentSetting;
    }

    public void setPendingSettings(@Nullable MakeupLookSettings settings) {
        // Null becomes an empty settings object, so readers of pendingSettings never see null.
        pendingSettings = settings == null ? new MakeupLookSettings() : settings;
    }

    public Object getLock() {
        return lock;
    }

    /** A destroyed toolbar applies no more looks. */
    public boolean isCancelled() {
        return destroyed;
    }

    public SwitchCompat getSwitchButton() {
        return backgroundSwitch;
    }

    public java.util.concurrent.Executor getBackgroundExecutor() {
        return applyExecutor;
    }

    public java.util.concurrent.Executor getExecutor() {
        return applyExecutor;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * The seek bar reports busy while either a seek bar apply or a tile apply is running.
     */
    public boolean isSwitchLocked() {
        return busy || applying;
    }

    /**
     * Null once the fragment is detached from its activity.
     */
    @Nullable
    public GLPanZoomView getPanZoomView() {
        Activity activity = getActivity();
        return activity == null ? null : (GLPanZoomView) activity.findViewById(R.id.glPanZoomViewer);
    }

    /** The seek bar and the background switch show only outside looks mode. */
    public void setControlsVisible(boolean visible) {
        if (seekBarUnit != null) {
            seekBarUnit.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (switchButtonContainer != null) {
            switchButtonContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The position is read before addFavorite changes the data. The my-looks dot is shown, and the
     * look is checked for live support.
     */
    public void onFavoriteAdded(String lookGuid) {
        int position = getAdapter().indexOf(lookGuid);
        getAdapter().addFavorite(lookGuid);
        updateMyLooksButton();
        refreshAfterFavoriteChange(true);
        updateFavoriteUse(lookGuid, getAdapter().isCustomLook(position) ? YMKApplyBaseEvent.FavoriteUse.MY_LOOK
                : YMKApplyBaseEvent.FavoriteUse.PF_LOOK);
        checkLiveLook(lookGuid);
    }

    /**
     * Expands the group holding a use-template without animation, so onGroupExpanded downloads all
     * of its looks. Empty guids, non-groups and already-expanded groups are left alone.
     */
    public final void expandCollection(String groupGuid) {
        if (!TextUtils.isEmpty(groupGuid)) {
            int position = findPosition(groupGuid);
            LooksImageAdapter.LookItem item = getAdapter().getItem(position);
            if (item != null && item.isGroup()) {
                LooksImageAdapter.CollectionLookItem group = (LooksImageAdapter.CollectionLookItem) getAdapter().getItem(position);
                if (group != null && !group.isExpanded()) {
                    getAdapter().expandGroupAt(position);
                    showCollectionTitle(group.getPayload());
                    onGroupExpanded(group, true);
                }
            }
        }
    }

    /**
     * Does nothing unless the removal happened. On the my-looks tab the favorites are reloaded and
     * the selection adjusted. Elsewhere the tile is removed and the grid redrawn, hiding the
     * my-looks dot when refreshRedDot is set.
     */
    public void onFavoriteRemoved(String lookGuid, boolean removed, boolean refreshRedDot) {
        if (removed) {
            int position = getAdapter().indexOf(lookGuid);
            boolean customLook = getAdapter().isCustomLook(position);
            getAdapter().removeLook(lookGuid);
            if (isMyLooksTab()) {
                onFavoriteRemovedFromTab(position, customLook);
            } else if (refreshRedDot) {
                refreshAfterFavoriteChange(false);
            } else {
                getAdapter().notifyDataSetChanged();
                updateSeekBarVisibility(true);
                setShareTipEnabled(true);
            }
            updateFavoriteUse(lookGuid, YMKApplyBaseEvent.FavoriteUse.NO);
        }
    }

    /**
     * Linear scan of grid positions by exact guid. Null, empty or unknown guids give -1.
     */
    public final int findPosition(String lookGuid) {
        if (lookGuid != null && !lookGuid.isEmpty()) {
            for (int position = 0; position < getAdapter().getCount(); position++) {
                if (lookGuid.equals(getAdapter().getLookAt(position).getGuid())) {
                    return position;
                }
            }
        }
        return -1;
    }

    /**
     * Once subscribed, the premium collection no longer needs naming and its title is hidden.
     */
    public void onPurchased() {
        if (IAPInfo.getInstance().isSubscribed()) {
            collectionGuid = null;
            updateCollectionTitle();
        }
    }

    /**
     * For a selected premium tile while not subscribed, finds the group tile whose guid equals the
     * tile's collection guid and takes its payload's collection GUID; the last match wins. With no
     * match the field keeps its previous value. All other cases set it to null.
     */
    public final void updateCollectionGuid() {
        LooksImageAdapter looksAdapter = adapter;
        if (looksAdapter != null && looksAdapter.getItem(looksAdapter.getSelectedPosition()) != null) {
            if (adapter.getItem(adapter.getSelectedPosition()).isPremium() && !IAPInfo.getInstance().isSubscribed()) {
                LooksImageAdapter.LookItem item = adapter.getItem(adapter.getSelectedPosition());
                if (item.isPremium()) {
                    String premiumCollectionGuid = ((LooksImageAdapter.PremiumItem) item).getCollectionGuid();
                    for (int position = 0; position < adapter.getItemCount(); position++) {
                        if (premiumCollectionGuid.equals(adapter.getItem(position).getGuid())) {
                            collectionGuid = ((LooksImageAdapter.CollectionLookItem) adapter.getItem(position)).getPayload().collectionGUID;
                        }
                    }
                }
                return;
            }
        }
        collectionGuid = null;
    }

    /**
     * With no look applied it reports done at once. If the activity is gone it returns without
     * calling back. Otherwise the stylist is reset on an io thread, the view reloads on the main
     * thread, and the callback runs then.
     */
    @Override
    @SuppressLint("CheckResult")
    public void discardChanges(@Nullable BottomToolbar.Callback callback) {
        if (currentSetting.getLookGuid() == null) {
            if (callback != null) {
                callback.onDone();
            }
            return;
        }
        FragmentActivity activity = getActivity();
        if (!HangupListeners.isActivityAlive(activity)) {
            return;
        }
        BusyIndicator indicator = showBusyIndicatorWithText(BusyIndicatorDialog.Text.LOOKS.stringResId);
        addDisposable(io.reactivex.Completable.fromAction(() -> resetStylist()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> onStylistReset(indicator, callback), ErrorConsumers.LOG));
        if (activity instanceof EditViewActivity) {
            ((EditViewActivity) activity).resetImageView();
        }
        GLImageView view = getPanZoomView();
        if (view != null) {
            view.requestRender();
        }
    }

    /**
     * Builds a setting from appliedSetting for the given intensity. The intensity stored on it is
     * the given value when useIntensity is true, and otherwise the current setting's intensity.
     */
    @NonNull
    public final MakeupLookSettings createSetting(int intensity, boolean useIntensity) {
        MakeupLookSettings setting = LookSettingHelper.createSetting(appliedSetting, intensity);
        if (useIntensity) {
            setting.setLookIntensity(intensity);
        } else {
            setting.setLookIntensity(currentSetting.getLookIntensity());
        }
        return setting;
    }

    /**
     * Maps the tab type to a handler; unknown types get the natural handler. Each handler's
     * constructor points the adapter at its data source. A new load listener is installed only
     * when the data source changes, and the old tab is deactivated after the new handler is built.
     */
    public void setTabHandler(LookTab tab) {
        PanelDataCenter.LookType type = tab.type;
        TabHandler handler;
        switch (type) {
            case COSTUME:
                handler = new CostumeTabHandler();
                break;
            case USERMADE:
                handler = new MyLooksTabHandler();
                break;
            case PREMIUM:
                handler = new PremiumTabHandler();
                break;
            default:
                handler = new NaturalTabHandler();
                break;
        }
        for (int index = 0; index < lookTypeSwitcher.getChildCount(); index++) {
            lookTypeSwitcher.getChildAt(index).setSelected(false);
        }
        if (currentTab.getDataSource() != handler.getDataSource()) {
            adapter.setLoadListener(new LooksLoadListener(true));
        }
        currentTab.deactivate();
        currentTab = handler;
    }

    /**
     * Skipped once the activity is gone, since the dot views belong to it.
     */
    public void setMyLooksRedDot(boolean visible) {
        if (HangupListeners.forActivity(getEditViewActivity()).isAlive()) {
            myLooksRedDot.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Completes after the grid's item animations finish, using two posts like
     * refreshAfterAnimation. A null animator never completes it.
     */
    public final io.reactivex.Completable waitForAnimation() {
        CompletableSubject subject = CompletableSubject.create();
        LooksItemAnimator animator = (LooksItemAnimator) looksGridView.getItemAnimator();
        looksGridView.post(() -> completeAfterAnimations(animator, subject));
        return subject;
    }

    /**
     * For an unsubscribed premium selection, builds a purchase preview of the first expanded
     * group's premium looks with thumbnails and download state. Free collections show nothing.
     * With no expanded group, the preview is shown with no fields filled.
     */
    public final void showPremiumPreview(LooksImageAdapter.LookItem selectedItem) {
        if (!IAPInfo.getInstance().isSubscribed() && selectedItem != null && selectedItem.isPremium()) {
            IAPStruct.PayloadPreviewInfo info = new IAPStruct.PayloadPreviewInfo();
            List groups = adapter.getExpandedGroups();
            if (!CollectionUtils.isEmpty(groups)) {
                LooksImageAdapter.CollectionLookItem group = (LooksImageAdapter.CollectionLookItem) groups.get(0);
                String groupGuid = group.getGuid();
                if (PreferenceHelper.getFreeMakeupCollections().contains(groupGuid)) {
                    return;
                }
                info.guid = groupGuid;
                info.type = "MakeupCollection";
                List<IAPStruct.PreviewInfoItem> previewItems = new ArrayList<>();
                for (LooksImageAdapter.LookItem child : group.getChildren()) {
                    if (!child.isPremium()) {
                        continue;
                    }
                    IAPStruct.PreviewInfoItem previewItem = new IAPStruct.PreviewInfoItem();
                    previewItem.guid = child.getGuid();
                    previewItem.type = "Look";
                    // The thumbnail comes from the look's own metadata JSON, else the store
                    // listing, else the in-place cache. A parse error leaves it unset, but the
                    // item is still listed.
                    try {
                        JSONObject object = child.getLookData().getMetadata();
                        MakeupItemMetadata metadata;
                        if (object == null) {
                            metadata = IAPListingHelper.getItemMetadata(previewItem.guid);
                            if (metadata == MakeupItemMetadata.EMPTY) {
                                metadata = InplaceHelper.getMetadata(previewItem.guid);
                            }
                        } else {
                            metadata = new MakeupItemMetadata(object);
                        }
                        previewItem.thumbnail = metadata.getThumbnailUrl();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    previewItem.download = child.getLookData().isDownloaded() ? "downloaded" : "not";
                    previewItems.add(previewItem);
                    if (selectedItem.getGuid().equals(child.getGuid())) {
                        info.selectedIndex = group.getChildren().indexOf(child);
                    }
                }
                info.itemList = previewItems;
                info.contentTitle = group.getPayload().title;
                info.itemSize = previewItems.size();
                info.backAction = "hide";
                info.sourceType = currentTab.getTryKey();
            }
            getEditViewActivity().showPayloadPreview(info);
        }
    }

    public void setPremiumRedDot(boolean visible) {
        if (HangupListeners.forActivity(getEditViewActivity()).isAlive()) {
            premiumRedDot.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Turns on the edit-page favorite dot now. The camera favorite dot is turned on only if the
     * look proves to be a live look.
     */
    public final void checkLiveLook(String lookGuid) {
        PreferenceHelper.setShowEditPageFavoriteRedDot(true);
        addDisposable(PanelDataCenter.isLiveLook(lookGuid).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(isLiveLook -> onLiveLookChecked(isLiveLook), throwable -> onLiveLookCheckError(throwable)));
    }

    /**
     * Runs on a worker thread and blocks on the IAP premium check. When IAP is enabled, a premium
     * template, or a current look that is neither empty nor the original look and that the check
     * finds premium, gives the premium tab. Otherwise looks mode uses the given guid's type, else
     * the current look's type; outside looks mode the result is NONE. Failures are rethrown
     * unchecked.
     */
    @WorkerThread
    public LookTab resolveLookType(boolean premium, boolean looksMode, String lookGuid) {
        try {
            if (isIapEnabled()) {
                IAPUtils.IapCheckResult check = IAPUtils.checkPremiumModesAsync(EditSettingHolder.getSetting()).get();
                if (premium || !StringUtils2.isEmpty(EditSettingHolder.getSetting().getLookGuid())
                        && !TextUtils.equals(EditSettingHolder.getSetting().getLookGuid(), "default_original_looks")
                        && check.found) {
                    return new LookTab(PanelDataCenter.LookType.PREMIUM);
                }
            }
            if (looksMode) {
                return lookGuid != null ? new LookTab(PanelDataCenter.getLookType(lookGuid))
                        : new LookTab(getCurrentLookType());
            }
            return new LookTab(PanelDataCenter.LookType.NONE);
        } catch (Throwable throwable) {
            throw io.reactivex.exceptions.Exceptions.propagate(throwable);
        }
    }

    public void updateCostumeRedDot() {
        Activity activity = getEditViewActivity();
        if (activity != null) {
            activity.findViewById(R.id.costumeTabRedIcon).setVisibility(shouldShowCostumeRedDot() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Asserts it is off the main thread. fromCurrent means the current look's type; otherwise the
     * given type is kept.
     */
    @WorkerThread
    public LookTab createLookDataForAdapter(boolean fromCurrent, PanelDataCenter.LookType type) {
        ThreadChecks.assertBackgroundThread();
        if (!fromCurrent) {
            return new LookTab(type);
        }
        return new LookTab(getCurrentLookType());
    }

    public final void refreshAfterFavoriteChange(boolean redDotVisible) {
        setMyLooksRedDot(redDotVisible);
        getAdapter().notifyDataSetChanged();
        updateSeekBarVisibility(true);
        setShareTipEnabled(true);
    }

    /**
     * A use-template decides the tab (premium, or its look's type). Otherwise forcePremium forces
     * the premium tab, and else the current tab is kept.
     */
    @WorkerThread
    public LookTab resolveTemplateType(DownloadUseUtils.UseTemplate template, LookTab tab) {
        if (template != null) {
            return template.isPremium ? new LookTab(PanelDataCenter.LookType.PREMIUM)
                    : new LookTab(PanelDataCenter.getLookType(template.typeGUID));
        }
        return forcePremium ? new LookTab(PanelDataCenter.LookType.PREMIUM) : tab;
    }

    /**
     * A changed tab is switched, and its load listener refreshes the grid. An unchanged tab
     * reloads favorites and refreshes in place.
     */
    @MainThread
    public io.reactivex.Completable switchTabIfChanged(LookTab tab) {
        if (isTabChanged(tab)) {
            switchTab(tab);
            return io.reactivex.Completable.complete();
        }
        return updateUIForLookTypeNotChange();
    }

    /**
     * The selected guid and the item count are captured first. Favorites reload on io and rebuild
     * on main, shop looks are awaited on io when the count changed, and the grid is refreshed on
     * main, unless the fragment died in between.
     */
    public io.reactivex.Completable updateUIForLookTypeNotChange() {
        String selectedGuid = getAdapter().getSelectedPosition() > -1
                ? getAdapter().getGuidAt(getAdapter().getSelectedPosition()) : null;
        int count = getAdapter().getCount();
        return getAdapter().loadFavorites(false).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnSuccess(result -> onFavoritesRefreshed(result))
                .doOnError(result -> onRefreshDeletableLooksFailed(result)).toCompletable().observeOn(io.reactivex.schedulers.Schedulers.io())
                .andThen(io.reactivex.Completable.fromRunnable(() -> waitForShopLooks(count))).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(RxHangUpCompletable.hangUp(HangupListeners.fragmentAlive(this)))
                .andThen(io.reactivex.Completable.fromRunnable(() -> onDeletableLooksRefreshed(count, selectedGuid)));
    }

    /**
     * Returns the guid of the first group with a child matching the look, or null when the look
     * belongs to no group.
     */
    public final String findCollectionGuid(String lookGuid) {
        for (LooksImageAdapter.CollectionLookItem group : (List<LooksImageAdapter.CollectionLookItem>) adapter.getGroups()) {
            for (LooksImageAdapter.LookItem child : group.getChildren()) {
                if (ObjectUtils.equals(lookGuid, child.getGuid())) {
                    return group.getGuid();
                }
            }
        }
        return null;
    }

    /**
     * Tears down looks mode. It sends the stay-time event, clears mode state and listeners, resets
     * the bottom bar with compare and redo gone, hides the shop, how-to, collection title and
     * switch, and arms forceShowInformation for the next entry.
     */
    public void leaveLooksMode() {
        new YMKFeatureRoomOperationEvent.StayTimeEvent().send();
        YMKSavingPageEvent.resetOnLeave();
        resetConfirmed = false;
        entered = false;
        currentTab.deactivate();
        defaultLookGuid = null;
        lastMode = MakeupMode.UNDEFINED;
        StatusManager.getInstance().setLooksListener(null);
        EditViewActivity activity = Globals.getInstance().getEditViewActivity();
        if (HangupListeners.forActivity(activity).isAlive()) {
            activity.removeEditModeListener(this);
            activity.getImageStateNotifier().removeListener(this);
            activity.setLooksPanelOpened(Boolean.FALSE);
            activity.removeApplyCompleteListener(applyCompleteListener);
            activity.restoreBottomBar();
            activity.setBottomBarState(new BottomBarState.Builder().setCompareVisibility(View.GONE).setSaveVisibility(View.VISIBLE)
                    .setShareVisibility(View.VISIBLE).setUndoVisibility(View.INVISIBLE).setRedoVisibility(View.GONE).build());
            activity.setShopButtonVisible(false, false);
            activity.setHowToButtonVisible(false, false);
        }
        updateSeekBarVisibility(false);
        TopToolBar bar = getTopToolBar();
        if (bar != null) {
            bar.setCompareEnabled(Boolean.FALSE);
        }
        getEditViewActivity().setCollectionTitle(null);
        getEditViewActivity().setCollectionTitleVisible(false);
        View view = switchButtonContainer;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        forceShowInformation = true;
    }

    /**
     * Stops interaction and fling, discards the look, and sets the makeup mode to UNDEFINED only
     * after the hide animation ends.
     */
    public void closeWithAnimation() {
        getAdapter().setInteractive(false);
        setFlingEnabled(false);
        discardChanges(null);
        hideWithAnimation(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                StatusManager.getInstance().setMakeupMode(MakeupMode.UNDEFINED, true);
                EditViewActivity activity = getEditViewActivity();
                if (activity != null) {
                    activity.restoreBottomBar();
                }
            }
        });
    }

    /**
     * The immediate variant: it leaves looks mode, sets the mode without the flag
     * closeWithAnimation passes, and hides the view and info panel.
     */
    public void close() {
        leaveLooksMode();
        StatusManager.getInstance().setMakeupMode(MakeupMode.UNDEFINED, false);
        setVisibility(View.GONE);
        RenreTorUnit information = renreTor;
        if (information != null) {
            information.hideLookInfo();
        }
    }

    /**
     * For a selected look with a how-to post, logs the button event with a post link built from
     * the app's scheme and host resources, then opens the how-to.
     */
    public void openShopPost() {
        int position = getAdapter().getSelectedPosition();
        String lookGuid = getAdapter().getLookAt(position).getGuid();
        if (getAdapter().hasHowToPost(lookGuid) && !adapter.isHeader(position)) {
            new YMKSavingPageEvent(YMKSavingPageEvent.Operation.SHOP_LOOK_PRODUCT_BUTTON)
                    .setUrl(Globals.getInstance().getString(R.string.bc_appscheme)
                            + "://"
                            + Globals.getInstance().getString(R.string.bc_host_post)
                            + "/" + getAdapter().getPostId(lookGuid))
                    .setButtonRoute(YMKLiveCamEvent.ButtonRoute.C).setLookGuid(lookGuid).send();
            ActivityLauncher.startYmkHowTo(getActivity(), getAdapter().getPostId(lookGuid));
        }
    }

    /**
     * Loads the look's stored setting on the database scheduler. The switch is shown when that
     * stored setting has a background and checked when the current setting still carries one.
     */
    public final void updateBackgroundSwitch(MakeupLookSettings setting) {
        addDisposable(io.reactivex.Single.fromCallable(() -> loadLookSetting(setting)).subscribeOn(YmkDatabase.queryScheduler).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(lookSetting -> onLookSettingLoaded(lookSetting), ErrorConsumers.LOG));
    }

    /**
     * Looks up the look's custom background file name on the database scheduler and deletes it on
     * io. Looks without one emit TRUE.
     */
    public final io.reactivex.Single<Boolean> deleteBackgroundIfCustom(YMKPrimitiveData.LookData look) {
        return io.reactivex.Single.fromCallable(() -> getCustomBackground(look)).subscribeOn(YmkDatabase.queryScheduler).observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(fileName -> deleteCustomBackground(fileName));
    }

    /**
     * Selecting a tile either asks for confirmation (an unapplied, edited session not yet
     * confirmed) or applies at once. Tile 0 also collapses groups. The click event is sent while
     * tracking, whichever path ran.
     */
    public void onLookSelected(int position) {
        if (shouldConfirmReset() && !resetConfirmed && HangupListeners.isActivityAlive(getActivity())) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.confirm_reset_look_title)
                    .setPositiveButton(R.string.confirm_reset_look_continue,
                            (dialog, which) -> onResetConfirmed(position, dialog, which))
                    .setNegativeButton(R.string.dialog_Cancel,
                            (dialog, which) -> onResetCancelled(dialog, which))
                    .setMessage(R.string.confirm_reset_look_description).show();
        } else {
            if (!canApplyAt(position)) {
                return;
            }
            adapter.setSelectedPosition(position);
            applyLookAt(position);
            if (position == 0) {
                collapseGroups();
                refreshAfterAnimation();
            }
        }
        suppressResetPrompt = false;
        if (YMKSavingPageEvent.isTracking()) {
            addDisposable(PanelDataCenter.getLookAsync(getAdapter().getLookAt(position).getGuid()).observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(look -> sendLookClickEvent(look), ErrorConsumers.LOG));
        }
    }

    /**
     * Guards delayed download callbacks: they apply only when the tile the user last asked to
     * download is still this guid at this position.
     */
    public void applyIfStillPending(int position, String lookGuid) {
        if (pendingDownloadPosition == position && TextUtils.equals(lookGuid, adapter.getLookAt(position).getGuid())) {
            onLookSelected(position);
        }
    }

    /**
     * The favorites are reloaded first. For a stock look, the selection is cleared if it was the
     * removed tile. For the user's own look, a removed selection falls back to the original look,
     * and a selection after it moves up one. Example: selected 5, removed 3, selection becomes 4.
     */
    public final void onFavoriteRemovedFromTab(int removedPosition, boolean customLook) {
        int selectedPosition = getAdapter().getSelectedPosition();
        Log.debug("MakeupLooksBottomToolbar",
                "Favorite remove position:" + removedPosition + ", selected position:" + selectedPosition);
        addDisposable(getAdapter().loadFavorites(false).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<LooksImageAdapter.FavoriteResult>() {
                    @Override
                    public void accept(LooksImageAdapter.FavoriteResult result) throws Exception {
                        Log.debug("MakeupLooksBottomToolbar", "onFavoriteRemoved succeed for position: " + removedPosition);
                        getAdapter().setFavoriteResult(result);
                        getAdapter().setItems(getAdapter().buildItems());
                        int selected = selectedPosition;
                        if (!customLook) {
                            if (removedPosition == selected) {
                                clearSelection();
                                getEditViewActivity().setCollectionTitleVisible(false);
                            }
                            if (getAdapter().isEditMode() && !getAdapter().hasDeletableItems()) {
                                exitEditMode();
                            }
                            updateSeekBarVisibility(true);
                            setShareTipEnabled(true);
                            return;
                        }
                        int removed = removedPosition;
                        if (selected == removed) {
                            applyLook("default_original_looks", null, false, false,
                                    LookSettingHelper.getIntensity(LookSettingHelper.Options.defaults()));
                            getAdapter().setSelectedPosition(0);
                        } else if (selected > removed) {
                            selected--;
                            getAdapter().setSelectedPosition(selected);
                        }
                        if (getAdapter().isEditMode() && !getAdapter().hasDeletableItems()) {
                            exitEditMode();
                        }
                        getAdapter().notifyDataSetChanged();
                        updateSeekBarVisibility(true);
                        setShareTipEnabled(true);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.error("MakeupLooksBottomToolbar",
                                "onFavoriteRemoved error for position: " + removedPosition + ", with error: ", throwable);
                    }
                }));
    }

    /** For the toolbar's nested callbacks: the disposable ends with the toolbar. */
    public static void addDisposableTo(MakeupLooksBottomToolbar toolbar, io.reactivex.disposables.Disposable disposable) {
        toolbar.addDisposable(disposable);
    }

    /**
     * All subscriptions are owned by the editor activity. If it is already gone, the subscription
     * is disposed at once, which cancels the work just started.
     */
    public final void addDisposable(io.reactivex.disposables.Disposable disposable) {
        BaseFragmentActivity activity = getEditViewActivity();
        if (HangupListeners.forActivity(activity).isAlive()) {
            activity.addDisposable(disposable);
        } else {
            disposable.dispose();
        }
    }

    /**
     * Checks on subscription whether looks mode is on, then handles any pending use-template,
     * under a busy indicator.
     */
    public final void checkUseTemplate() {
        BusyIndicator indicator = showBusyIndicator();
        addDisposable(io.reactivex.Single.fromCallable(() -> isLooksMode()).flatMapCompletable(looksMode -> loadUseTemplate(looksMode)).doFinally(indicator::close)
                .subscribe(() -> onResumeCompleted(), ErrorConsumers.LOG));
    }

    /**
     * Tile tap. In edit mode it only leaves edit mode. A group tile toggles expansion, and
     * collapsing recomputes the applied tile (-1 when the applied look is inside the collapsed
     * group). Dividers are ignored. A look that needs downloading is downloaded and applied
     * through pendingDownloadPosition; anything else is selected.
     */
    public final void onLookItemClick(int position) {
        String lookGuid = getAdapter().getLookAt(position).getGuid();
        TraceSections.begin("MakeupLooksBottomToolbar", "onLookItemClick lookGUID=" + lookGuid);
        if (getAdapter().isEditMode()) {
            exitEditMode();
            getAdapter().notifyDataSetChanged();
            return;
        }
        YMKApplyBaseEvent.markSaveChanged();
        TraceSections.begin("MakeupLooksBottomToolbar", "onApplyLook(View, int)");
        YMKPrimitiveData.LookData look = adapter.getLookAt(position);
        LooksImageAdapter.LookItem item = adapter.getItem(position);
        if (item != null && item.isGroup()) {
            YCVBCrossPromotionBannerHelper.hideBannerInThisLaunch();
            YMKSavingPageEvent.setFromClick(false);
            String appliedGuid = currentSetting.getLookGuid();
            if (!((LooksImageAdapter.CollectionLookItem) item).isExpanded()) {
                expandGroup(position, true);
            } else {
                adapter.collapseGroupAt(position);
                updateCollectionTitle();
                adapter.setAppliedPosition(groupContains(item, appliedGuid) ? -1 : findPosition(appliedGuid));
                refreshAfterAnimation();
            }
        } else {
            if (item instanceof LooksImageAdapter.DividerItem) {
                return;
            }
            if (!look.isDownloaded() && (look.isDownloadable() || item != null && item.isPremium())) {
                YMKSavingPageEvent.setFromClick(true);
                pendingDownloadPosition = position;
                onDownloadClick(position, look);
            } else {
                YMKSavingPageEvent.setFromClick(true);
                onLookSelected(position);
            }
        }
    }

    /**
     * Starts a tile apply. It shows the premium preview, reads the edit setting for onLookLoaded's
     * same-look check, and loads the look on io. Then it waits for group collapse, centres the
     * tile, and finishes in onLookLoaded on the main thread. Failures are logged, not thrown.
     */
    public final void applyLookAt(int position) {
        try {
            TraceSections.Section section = TraceSections.begin("MakeupLooksBottomToolbar", "applyLook(View, int)");
            showPremiumPreview(getAdapter().getItem(position));
            YMKSavingPageEvent.setApplying(true);
            this.lastClickedPosition = position;
            EditViewActivity activity = getEditViewActivity();
            if (activity == null) {
                Log.warn("MakeupLooksBottomToolbar", "applyLook", new NullPointerException("EditorActivity is null!!!"));
                return;
            }
            if (activity.isFinishing()) {
                Log.warn("MakeupLooksBottomToolbar", "applyLook",
                        new IllegalStateException("EditorActivity is finishing!!!"));
                return;
            }
            // If the edit setting can't be read, an empty setting is used, so the same-look check
            // fails and the look is applied.
            MakeupLookSettings setting = new MakeupLookSettings();
            try {
                setting = EditSettingHolder.getSetting();
            } catch (Throwable throwable) {
                Log.error("MakeupLooksBottomToolbar", "applyLook, last commit or style state is null", throwable);
            }
            MakeupLookSettings lastSetting = setting;
            if (getAdapter().getItem(position) == null) {
                return;
            }
            String lookGuid = getAdapter().getLookAt(position).getGuid();
            String lookName = getAdapter().getLookAt(position).getName();
            LooksImageAdapter.LookItem item = getAdapter().getItem(position);
            onLookChangedAt(position, lookGuid);
            BusyIndicator indicator = showBusyIndicator();
            addDisposable(io.reactivex.Single.fromCallable(() -> getLook(lookGuid)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .compose(RxHangUpSingle.hangUp(HangupListeners.forActivity(getActivity())))
                    .flatMap(look -> collapseBeforeApply(item, look)).doFinally(() -> scrollToLook(lookGuid, indicator))
                    .subscribe(look -> onLookLoaded(lookGuid, lastSetting, item, activity, lookName, section, look),
                            ErrorConsumers.LOG));
        } catch (Throwable throwable) {
            Log.error("MakeupLooksBottomToolbar", "applyLook", throwable);
        }
    }

    /**
     * Face data follows history moves: it comes from the new look state, else from the feature
     * points of the history entry at the new index. When the look itself is unchanged (same guid,
     * same intensity, applied before and after) it stops there. Otherwise the new setting becomes
     * current and the selection is refreshed.
     */
    public final void handleImageStateChanged(ImageStateChangedEvent event) {
        ImageStateInfo newInfo = null;
        MakeupLookSettings oldSetting;
        ImageStateInfo oldInfo;
        if (event != null && event.getOldState() != null && event.getOldState().getImageStateInfo() != null
                && event.getOldState().getImageStateInfo().getLookState() != null) {
            oldSetting = event.getOldState().getImageStateInfo().getLookState().getSetting();
            oldInfo = event.getOldState().getImageStateInfo();
        } else {
            oldSetting = null;
            oldInfo = null;
        }
        MakeupLookSettings newSetting;
        if (event != null && event.getNewState() != null && event.getNewState().getImageStateInfo() != null
                && event.getNewState().getImageStateInfo().getLookState() != null) {
            newSetting = event.getNewState().getImageStateInfo().getLookState().getSetting();
            newInfo = event.getNewState().getImageStateInfo();
        } else {
            newSetting = null;
        }
        if (oldInfo != null && newInfo != null && isHistoryChanged(oldInfo, newInfo)) {
            if (newInfo.getLookState() != null) {
                Stylist.getInstance().setFaceData(newInfo.getLookState().getFaceData(), false);
            } else {
                newInfo.getHistory();
                int index = newInfo.historyIndex;
                // Guards the history lookup so an index outside the list is skipped.
                if (index >= 0 && index < newInfo.getHistory().size()) {
                    Stylist.getInstance().setFaceData(
                            ((HistoryEntry) newInfo.getHistory().get(newInfo.historyIndex)).getImageState().getFeaturePoints(),
                            false);
                }
            }
        }
        if (newSetting == null) {
            return;
        }
        if (oldSetting != null && oldSetting.getLookGuid() != null && newSetting.getLookGuid() != null
                && oldSetting.getLookGuid().equals(newSetting.getLookGuid())
                && oldSetting.getLookIntensity() == newSetting.getLookIntensity()
                && oldSetting.isLookApplied() && newSetting.isLookApplied()) {
            return;
        }
        BusyIndicator indicator = showBusyIndicator();
        currentSetting = newSetting;
        addDisposable(refreshSelection(true, true, false).doFinally(indicator::close)
                .subscribe(() -> onSettingRefreshed(), ErrorConsumers.LOG));
    }

    /**
     * Tile apply pipeline: load the look's setting, prepare it while fragment and activity live,
     * then onSettingPrepared, applySetting, applyLookWithSetting, the executor, applyStyle, and
     * finally StyleApplyCallback. The collection guid argument is not read; the field is used
     * later.
     */
    public final void applyLook(String lookGuid, String unusedCollectionGuid, boolean newLook, boolean reapply,
            int intensity) {
        setApplying(true);
        // One delayed indicator serves overlapping applies; callbacks close it through the apply
        // holder.
        if (!busyIndicators.apply.isShowing()) {
            TraceSections.Section section = TraceSections.begin("MakeupLooksBottomToolbar",
                    "applyLook(String, boolean)::showBusyIndicator");
            BusyIndicator indicator = showDelayedBusyIndicator(TimeUnit.SECONDS.toMillis(1L), 0);
            section.close();
            busyIndicators.apply.set(indicator);
        }
        HangupListeners.ActivityHandle checker = HangupListeners.allOf(HangupListeners.fragmentAlive(this),
                HangupListeners.forActivity(getActivity()));
        addDisposable(ListenableFutures.fromListenable(LookSettingHelper.loadSetting(lookGuid), CallingThread.ANY)
                .flatMap(setting -> prepareLook(checker, setting))
                .subscribe(setting -> onSettingPrepared(lookGuid, newLook, reapply, intensity, setting),
                        throwable -> onPrepareSettingFailed(throwable)));
    }

    public final void showFirstLookTip() {
        EditViewActivity activity = getEditViewActivity();
        if (activity != null) {
            activity.showFirstLookTip();
        }
    }

    /**
     * Builds the style for an apply. A reapply while the seek bar shows starts from its progress;
     * otherwise the intensity given is used. The accessory, wig and eyewear are saved as the
     * originals.
     */
    public final void applyLookWithSetting(String lookGuid, String payloadCollectionGuid, boolean newLook,
            boolean reapply, int intensity) {
        TraceSections.Section section = TraceSections.begin("MakeupLooksBottomToolbar", "applyLook::generateNewSetting");
        MakeupLookSettings setting;
        // A reapply keeps the intensity the user set on the seek bar, but only when the seek bar
        // is visible (0). Any other case uses the intensity passed in and stores it on the new
        // setting.
        if (reapply && seekBarUnit.getVisibility() == View.VISIBLE) {
            setting = createSetting(seekBarUnit.getProgress(), false);
        } else {
            setting = createSetting(intensity, true);
        }
        setting.setCollectionGuid(payloadCollectionGuid);
        EventHelper.setCollectionGuid(payloadCollectionGuid);
        setting.setOriginalAccessory(setting.getAccessory());
        setting.setOriginalWig(setting.getWig());
        setting.setOriginalEyewear(setting.getEyeWear());
        // Captured before the background may be dropped, so StyleApplyCallback can still show the
        // switch for looks that have one.
        boolean hasBackground = setting.getBackground() != null;
        // && binds first, so the background is dropped for a reapply with the switch off, for a
        // new apply with backgrounds disabled, or whenever the Clair model isn't loaded.
        if (reapply && !backgroundSwitch.isChecked() || !reapply && !BackgroundSettings.isEnabled()
                || !ModelHelper.isClairLoaded()) {
            setting.setBackground(null);
        }
        section.close();
        TraceSections.Section taskSection = TraceSections.begin("MakeupLooksBottomToolbar", "applyLook::build BeautifierTaskInfo");
        BeautifierTaskInfo info = BeautifierTaskInfo.builder().withMakeup().lookGuid(lookGuid).withLook()
                .fromTemplate(newLook).build();
        taskSection.close();
        TraceSections.Section styleSection = TraceSections.begin("MakeupLooksBottomToolbar", "applyLook::build Style");
        Stylist.Style style = new Stylist.Style.Builder(setting, info).build();
        styleSection.close();
        MakeupLookSettings newSetting = setting;
        boolean backgroundApplied = hasBackground;
        // Checked here and again under lock in applyStyle, since the executor may run the task
        // after destruction.
        if (!destroyed) {
            getExecutor().execute(() -> applyStyle(style, newSetting, reapply, backgroundApplied, lookGuid));
        }
    }

    /**
     * Replaces the adapter with a fresh one. Consultation mode gets how-to and delete listeners,
     * other modes the download listener. The load listener counts as a reload after the first
     * load.
     */
    public void initAdapter() {
        BaseFragmentActivity activity = getEditViewActivity();
        if (activity != null) {
            ViewThrottler tooltipController = activity.getThrottler();
            (adapter = createAdapter(activity, looksGridView, itemClickListener, itemLongClickListener,
                    tooltipController)).setLoadListener(new LooksLoadListener(!firstLoad));
            if (QuickLaunchPreferenceHelper.ConsultationPrefs.isEnabled()) {
                adapter.setOnHowToClickListener(lookGuid -> onHowToClick(lookGuid));
            }
            if (!QuickLaunchPreferenceHelper.ConsultationPrefs.isEnabled()) {
                adapter.setOnDownloadListener(downloadListener);
            } else {
                adapter.setOnDeleteClickListener(deleteClickListener);
            }
            looksGridView.setAdapter(adapter);
        }
    }

    /**
     * Offline shows the no-network message, and template-not-found or download-failed shows
     * item-missing. Other errors are only logged, with no dialog.
     */
    public final void showDownloadError(Throwable throwable) {
        String message;
        if (!YMKNetworkAPI.isNetworkAvailable()) {
            message = ResourceUtils.getString(R.string.network_not_available);
        } else if (!(throwable instanceof YMKNetworkAPI.TemplateNotFoundException)
                && !(throwable instanceof YMKNetworkAPI.DownloadFailedException)) {
            message = null;
        } else {
            message = ResourceUtils.getString(R.string.common_error_item_does_not_exist);
        }
        Log.error("MakeupLooksBottomToolbar", "popupWarningDialog", throwable);
        if (!StringUtils2.isEmpty(message) && HangupListeners.isActivityAlive(getActivity())) {
            new AlertDialog.Builder(getActivity()).setNoTitle().setMessage(message)
                    .setPositiveButton(R.string.dialog_Ok, null).show();
        }
    }

    /**
     * Hands the runnable to ModelHelper, which downloads the model if needed and runs
     * initModelIfNeeded when ready. Nothing happens if the activity is gone.
     */
    public void runAfterModelCheck(Runnable runnable) {
        FragmentActivity activity = getEditViewActivity();
        if (!HangupListeners.isActivityAlive(activity)) {
            return;
        }
        addDisposable(ModelHelper.downloadModelIfNotLoaded(activity.getSupportFragmentManager(), activity,
                downloading -> ignoreModelDownload(downloading), ready -> initModelIfNeeded(ready), runnable));
    }

    /**
     * The switch container may be absent from the layout, leaving both fields null, and every user
     * checks for that.
     */
    public final void initBackgroundSwitch() {
        View view = findView(R.id.switchButtonContainer);
        switchButtonContainer = view;
        if (view != null) {
            (backgroundSwitch = (SwitchCompat) view.findViewById(R.id.switchBtn))
                    .setSwitchMinWidth(ResourceUtils.getDimensionPixelSize(R.dimen.t48dp));
        }
    }

    /**
     * Asserts it is off the main thread. It deletes the look only when a database row exists, and
     * handles the result on the main thread; otherwise it completes at once.
     */
    @WorkerThread
    public final io.reactivex.Completable deleteLookIfStored(String lookGuid) {
        ThreadChecks.assertBackgroundThread();
        if (LookDao.exists(YmkDatabase.getReadableDatabase(), lookGuid)) {
            return PanelDataCenter.deleteLook(lookGuid).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnSuccess(pair -> onLookDeleted(lookGuid, pair)).ignoreElement();
        }
        return io.reactivex.Completable.complete();
    }

    public boolean canAddToFavorite() {
        int position = getAdapter().getSelectedPosition();
        LooksImageAdapter.LookItem item = getAdapter().getItem(position);
        // && binds first: a selected stock, non-premium, non-group tile can be favorited, and
        // subscribers may favorite any selection.
        return item != null && !item.isUserMade() && !item.isPremium() && !item.isGroup()
                || IAPInfo.getInstance().isSubscribed();
    }

    public final void setApplyProvider() {
        TopToolBar bar = getTopToolBar();
        if (bar != null) {
            bar.setApplyProvider(new LooksApplyProvider());
        }
    }

    /**
     * Negative positions scroll to the top. The small offset keeps the tile just off the edge.
     */
    public final void scrollToPosition(int position) {
        RecyclerView gridView = looksGridView;
        if (gridView != null && gridView.getLayoutManager() != null) {
            ((LinearLayoutManager) looksGridView.getLayoutManager())
                    .scrollToPositionWithOffset(Math.max(position, 0), ResourceUtils.getDimensionPixelSize(R.dimen.t2dp));
        }
    }

    public boolean canDelete() {
        int position = getAdapter().getSelectedPosition();
        LooksImageAdapter.LookItem item = getAdapter().getItem(position);
        // True for a selected stock tile the adapter says can be saved.
        return item != null && !item.isUserMade() && getAdapter().isSavable(position);
    }

    /**
     * Binds views and builds the first adapter with stable ids, the linear item animator, the seek
     * bar listener and the background switch. It must run before any mode change uses these
     * fields.
     */
    public final void initViews() {
        ViewThrottler tooltipController = getEditViewActivity().getThrottler();
        applyMakeupFromIntent = ObjectUtils.requireNonNull(getActivity()).getIntent().getBooleanExtra("ApplyMakeup", false);
        lookTypeSwitcher = (LinearLayout) findView(R.id.lookTypeSwitcher);
        naturalButton = findView(R.id.lookTypeSwitcherNaturalButton);
        costumeButton = findView(R.id.lookTypeSwitcherCostumeButton);
        premiumButton = findView(R.id.lookTypeSwitcherPremiumButton);
        myLooksButton = findView(R.id.lookTypeSwitcherMyLooksButton);
        myLooksButtonImage = (TintableImageView) findView(R.id.lookTypeSwitcherMyLooksButtonImage);
        myLooksRedDot = findView(R.id.lookTypeSwitcherMyLooksButtonRedDot);
        premiumRedDot = findView(R.id.lookTypeSwitcherPremiumButtonRedDot);
        looksGridView = (RecyclerView) findView(R.id.makeupLooksGridView);
        (adapter = createAdapter(getActivity(), looksGridView, itemClickListener, itemLongClickListener,
                tooltipController)).setHasStableIds(true);
        LooksItemAnimator animator = itemAnimator = new LooksItemAnimator(new LinearInterpolator());
        looksGridView.setItemAnimator(animator);
        lookNameTextView = (TextView) getActivity().findViewById(R.id.lookNameTextView);
        moreItem = new LooksGridItem(getActivity());
        seekBarUnit = new LookSeekListener(this,
                getActivity().findViewById(R.id.seek_bar_unit_looks));
        initBackgroundSwitch();
        // Lite builds have no look information panel, so renreTor stays null and every use
        // checks for that.
        if (!PackageUtils.isLite()) {
            View view = findView(R.id.renreTor);
            renreTor = new MakeupLooksInformationUnit(getActivity(), view, this);
        }
    }

    /** The hair dye (the live effect) put over the look: the edited settings carry it, so the next look keeps it. */
    public void updateLiveEffect(@Nullable MakeupLookSettings.PeltaRelSetting liveEffect) {
        EditSettingHolder.getSetting().setSetting(BeautyMode.HAIR_DYE, liveEffect);
    }

    /**
     * The edit setting and adapter type are read on the calling thread. Only the tab lookup runs
     * on io, and updateSelection runs on the main thread.
     */
    public io.reactivex.Completable refreshSelection(boolean fromCurrent, boolean scroll, boolean keepSeekBar) {
        MakeupLookSettings setting = EditSettingHolder.getSetting();
        String lookGuid = setting.getLookGuid();
        PanelDataCenter.LookType type = getAdapter().getLookType();
        return io.reactivex.Single.fromCallable(() -> createLookDataForAdapter(fromCurrent, type)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMapCompletable(tab -> updateSelection(lookGuid, setting, keepSeekBar, scroll, tab));
    }

    /**
     * Outside consultation mode only: makes the look current for the shop and shows the shop and
     * how-to buttons with its thumbnail and shop info.
     */
    public final void updateShopButtons(String lookGuid, boolean animate) {
        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.isEnabled()) {
            LookShopHelper.setCurrentLook(lookGuid);
            Uri uri = app.zenvolia.ZenvoLiaUnit.getThumbnailUri(lookGuid);
            getEditViewActivity().setShopIcon(uri);
            getEditViewActivity().setShopInfo(getAdapter().getShopInfo(lookGuid));
            getEditViewActivity().setShopButtonVisible(true, animate);
            getEditViewActivity().setHowToButtonVisible(true, animate);
        }
    }

    /**
     * Setting destroyed under the lock blocks every later apply. Futures are cancelled without
     * interrupting running stylist work.
     */
    public void cancelPendingTasks() {
        synchronized (lock) {
            destroyed = true;
            for (ListenableFuture<BeautifierTaskInfo> future : pendingTasks) {
                future.cancel(false);
            }
        }
    }

    /**
     * False when the activity is gone or has no intent; otherwise the EnterFineTune extra, default
     * false.
     */
    public final boolean isEnterFineTune() {
        if (!HangupListeners.isActivityAlive(getActivity())) {
            return false;
        }
        if (getActivity().getIntent() == null) {
            return false;
        }
        return getActivity().getIntent().getBooleanExtra("EnterFineTune", false);
    }

    /**
     * Without an edit setting nothing changes. A subscriber whose current setting is premium, seen
     * outside the premium tab, turns on forcePremium. The target tab is then resolved on io and
     * switched on main.
     */
    public io.reactivex.Completable updateTabIfNeeded() {
        if (!EditSettingHolder.hasSetting()) {
            return io.reactivex.Completable.complete();
        }
        // forcePremium is set when a subscriber's current setting is premium but the adapter
        // shows another tab. Nothing in this class resets it to false.
        if (IAPInfo.getInstance().isSubscribed() && EditViewActivity.isPremiumSetting(currentSetting)
                && getAdapter().getLookType() != PanelDataCenter.LookType.PREMIUM) {
            forcePremium = true;
        }
        LookTab tab = getAdapter().getLookTab();
        return io.reactivex.Single.fromCallable(() -> resolveTemplateType(DownloadUseUtils.getUseTemplate(getActivity()), tab))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).flatMapCompletable(this::switchTabIfChanged);
    }

    /**
     * The adapter leaves edit mode before the base toolbar does.
     */
    @Override
    public void exitEditMode() {
        adapter.setEditMode(false);
        super.exitEditMode();
    }

    /**
     * The share tip shows only when requested and LookTipDialog allows it.
     */
    public final void setShareTipEnabled(boolean enabled) {
        boolean show = enabled && LookTipDialog.shouldShow();
        EditViewActivity activity = getEditViewActivity();
        if (activity != null) {
            activity.setShareTipEnabled(show);
        }
    }

    public void clearSelection() {
        getAdapter().setSelectedPosition(-1);
        getAdapter().notifyDataSetChanged();
    }

    /**
     * The premium tab shows only where IAP is enabled. The my-looks button then gets weight 1.1
     * instead of 1.0.
     */
    public final void updatePremiumButton() {
        premiumButton.setVisibility(isIapEnabled() ? View.VISIBLE : View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, isIapEnabled() ? 1.1F : 1.0F);
        myLooksButton.setLayoutParams(params);
    }

    /**
     * Clears the title text. Visibility follows the grid's visibility.
     */
    public final void updateCollectionTitle() {
        getEditViewActivity().setCollectionTitle(null);
        getEditViewActivity().setCollectionTitleVisible(looksGridView.getVisibility() == View.VISIBLE);
    }

    /**
     * The caller must pass a collection tile; the cast fails otherwise.
     */
    public final boolean groupContains(LooksImageAdapter.LookItem item, String lookGuid) {
        for (LooksImageAdapter.LookItem child : ((LooksImageAdapter.CollectionLookItem) item).getChildren()) {
            if (ObjectUtils.equals(child.getGuid(), lookGuid)) {
                return true;
            }
        }
        return false;
    }

    public final void setTabsEnabled(boolean enabled) {
        for (int index = 0; index < lookTypeSwitcher.getChildCount(); index++) {
            lookTypeSwitcher.getChildAt(index).setEnabled(enabled);
        }
    }

    /**
     * After the views are built, it refreshes store links and shop looks. Unsubscribed users load
     * the category promotion. The premium sync runs for unsubscribed users or when an in-place
     * sync is due, with needsSync re-read after that sync through defer.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        initViews();
        MakeupStoreShoppingHelper.refreshLinks();
        LookShopHelper.loadShopLooks();
        if (!IAPInfo.getInstance().isSubscribed()) {
            addDisposable(IapCategoryPromotionHelper.loadPromotion().subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(io.reactivex.internal.functions.Functions.EMPTY_ACTION, ErrorConsumers.LOG));
        }
        if (!IAPInfo.getInstance().isSubscribed() || InplaceHelper.needsSync()) {
            addDisposable(InplaceHelper.syncIfNeeded().subscribeOn(io.reactivex.schedulers.Schedulers.io()).andThen(io.reactivex.Completable.defer(() -> syncPremiumCollections()))
                    .subscribe(() -> onPremiumCollectionsSynced(), ErrorConsumers.LOG));
        }
    }

    /**
     * Ignores the request and result codes. With the photo watermark on, the forced watermark is
     * turned off and the view reloaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (PreferenceHelper.isPhotoWatermarkSwitchOn()) {
            WatermarkToolbar.WatermarkAssets.setForceVisible(false);
            reloadView(getPanZoomView(), true);
        }
    }

    /**
     * cancelPendingTasks runs before shutdown, so queued applies still run but return at the
     * destroyed check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelPendingTasks();
        ((java.util.concurrent.ExecutorService) applyExecutor).shutdown();
    }

    /**
     * Handles a use-template first. A pending unlock notification is consumed and shown as a
     * congratulation dialog, replacing any earlier one, but only while the fragment manager can
     * still commit. Event timers reset on the UI thread.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkUseTemplate();
        String pending = UnlockNotification.getPending();
        if (UnlockNotification.isValid(pending)) {
            String title = UnlockNotification.getTitle(pending);
            Globals.getInstance().setMakeupItemMetadata(IAPListingHelper.getItemMetadata(UnlockNotification.getGuid(pending)));
            UnlockNotification.clear();
            if (HangupListeners.forActivity(getActivity()).isAlive()) {
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager == null || fragmentManager.isDestroyed()) {
                    return;
                }
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                Fragment fragment = fragmentManager.findFragmentByTag("CongratulationUnlockDialog");
                if (fragment != null) {
                    transaction.remove(fragment);
                }
                // After state is saved the transaction can't be committed, so no dialog is shown
                // then.
                if (!fragmentManager.isStateSaved()) {
                    transaction.addToBackStack(null);
                    new UnlockLookDialog().setSeriesName(title).show(transaction, "CongratulationUnlockDialog");
                }
            }
        }
        getAdapter().notifyDataSetChanged();
        Globals.runOnUiThread(() -> resetEvents());
    }

    public final void closeActivityBusyIndicator() {
        EditViewActivity activity = getEditViewActivity();
        if (activity != null) {
            activity.getBusyIndicatorHolder().loading.close();
        }
    }

    /**
     * Collapses every group, forgets which ones were expanded, and hides the collection title
     * text.
     */
    public void collapseGroups() {
        adapter.collapseAll();
        adapter.clearExpandState();
        updateCollectionTitle();
    }

    public boolean isMyLook(String lookGuid) {
        int position = adapter.indexOf(lookGuid);
        LooksImageAdapter.LookItem item = adapter.getItem(position);
        return item != null && item.isUserMade();
    }

    public void setVisibility(int visibility) {
        if (getView() == null) {
            return;
        }
        getView().setVisibility(visibility);
    }

    /**
     * Tile 0 can never be deleted this way, and neither can an empty selection.
     */
    public void deleteSelectedLook() {
        if (getAdapter() != null) {
            int position = getAdapter().getSelectedPosition();
            if (position > 0) {
                getEditViewActivity().dismissFeatureTip();
                deleteLook(position);
            }
        }
    }

    public void setFlingEnabled(boolean enabled) {
        GLPanZoomView view = getPanZoomView();
        if (view != null) {
            if (enabled) {
                view.addGestureListener(flingListener);
            } else {
                view.removeGestureListener(flingListener);
            }
        }
    }

    /**
     * Removes one guid from the comma-separated Guid extra. Example: "a, b,c" without "b" becomes
     * "a,c"; entries are trimmed first.
     */
    public final void removeGuidFromIntent(String lookGuid) {
        if (!HangupListeners.isActivityAlive(getActivity())) {
            return;
        }
        if (getActivity().getIntent() == null) {
            return;
        }
        Intent intent = getActivity().getIntent();
        if (intent.getStringExtra("Guid") != null) {
            Collection remaining = new ArrayList<>();
            for (String guid : Splitter.on(",").trimResults().split(intent.getStringExtra("Guid"))) {
                if (!lookGuid.equals(guid)) {
                    remaining.add(guid);
                }
            }
            intent.putExtra("Guid", Joiner.on(",").join(remaining));
        }
    }

    public final boolean isHowToEnabled() {
        EditViewActivity activity = getEditViewActivity();
        return activity != null && activity.isHowToEnabled();
    }

    /**
     * The guid, tile and applied state are captured first. The custom background is deleted, then
     * the look or collection data, then the delete event is sent and favorites are reloaded. The
     * grid is finally rebuilt on the main thread.
     */
    public void deleteLook(int position) {
        String lookGuid = getAdapter().getLookAt(position).getGuid();
        LooksImageAdapter.LookItem item = getAdapter().getItem(position);
        String appliedGuid = currentSetting.getLookGuid();
        boolean wasApplied = TextUtils.equals(lookGuid, appliedGuid);
        addDisposable(deleteBackgroundIfCustom(getAdapter().getLookAt(position))
                .flatMap(deleted -> deleteLookData(item, lookGuid, position, deleted))
                .doOnSuccess(deleted -> sendDeleteEvent(position, lookGuid, deleted))
                .flatMap(deleted -> reloadFavorites(deleted))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> onLookItemDeleted(position, lookGuid, appliedGuid, wasApplied, result),
                        throwable -> onDeleteLookError(position, lookGuid, throwable)));
    }

    /**
     * Intensity needs how-to enabled, a natural, user-made or downloaded look type, and a selected
     * look that isn't the original look. Only then are the effects checked on the database
     * scheduler.
     */
    public final io.reactivex.Single<Boolean> hasIntensitySupport(boolean check, PanelDataCenter.LookType type) {
        boolean supported = check && isHowToEnabled() && (type == PanelDataCenter.LookType.NATURAL
                || type == PanelDataCenter.LookType.USERMADE || type == PanelDataCenter.LookType.BC_DOWNLOAD)
                && getAdapter().getSelectedPosition() >= 0 && getAdapter().getSelectedLook() != null
                && getAdapter().getSelectedLook().getGuid() != null
                && !getAdapter().getSelectedLook().getGuid().equalsIgnoreCase("default_original_looks");
        boolean checkEffects = supported;
        return io.reactivex.Single.fromCallable(() -> hasIntensityEffects(checkEffects)).subscribeOn(YmkDatabase.queryScheduler);
    }

    /**
     * Main thread only. The empty look hides the panel only when forced and visible. Any other
     * look loads its info, shown again for a new look or when forced; user-made looks pass false
     * as the second flag.
     */
    @MainThread
    public void updateRenreTor(YMKPrimitiveData.LookData look) {
        ThreadChecks.assertMainThread();
        RenreTorUnit information = renreTor;
        if (information != null) {
            if (look == YMKPrimitiveData.LookData.EMPTY) {
                if (forceShowInformation && information.isLookInfoVisible()) {
                    renreTor.hideLookInfo();
                }
                forceShowInformation = false;
                return;
            }
            String lookGuid = look.getGuid();
            boolean sameLook = lookGuid.equals(lastInformationLookGuid);
            lastInformationLookGuid = lookGuid;
            renreTor.loadLookInfo(lookGuid, look.getSourceType() != YMKPrimitiveData.SourceType.CUSTOM, true, !sameLook || forceShowInformation);
            forceShowInformation = false;
        }
    }

    /**
     * The intent guid is removed on the subscribing thread. The panel data and database row are
     * removed on the database scheduler, and it completes on main.
     */
    public final io.reactivex.Completable deleteDownloadedLook(String lookGuid, int position) {
        return io.reactivex.Completable.fromRunnable(() -> removeGuidFromIntent(lookGuid)).observeOn(YmkDatabase.queryScheduler)
                .andThen(io.reactivex.Completable.fromRunnable(() -> removeLookData(lookGuid, position)))
                .andThen(io.reactivex.Completable.defer(() -> deleteLookIfStored(lookGuid))).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Re-evaluates my-looks visibility: the button hides in consultation mode and shows otherwise.
     */
    public final void updateMyLooksButton() {
        addDisposable(LooksImageAdapter.MY_LOOKS_TAB.isEmpty().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(RxHangUpSingle.hangUp(HangupListeners.fragmentAlive(this)))
                .subscribe(empty -> onMyLooksChecked(empty), ErrorConsumers.LOG));
    }

    /**
     * On success the look is recorded as deleted in preferences and the grid redrawn on the main
     * thread.
     */
    public final io.reactivex.Completable deleteCollectionLook(String lookGuid) {
        return PanelDataCenter.deleteCollectionLook(lookGuid).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(() -> markCollectionLookDeleted(lookGuid));
    }

    /**
     * Wires the tab row and the "more" tile, and hides both when the app config hides the
     * switcher. Unsubscribed users go straight to the premium tab. Subscribers first load both
     * collection lists and get a dialog when the combined list is empty.
     */
    public final void initTabButtons() {
        lookTypeSwitcher.setVisibility(AppConfig.getInstance().isLookTypeSwitcherHidden() ? View.GONE : View.VISIBLE);
        naturalButton.setOnClickListener(view -> onNaturalTabClick(view));
        costumeButton.setOnClickListener(view -> onCostumeTabClick(view));
        premiumButton.setOnClickListener(new View.OnClickListener() {
            private List mergeCollections(Collection collection, Collection otherCollection) throws Exception {
                return ImmutableList.builder().addAll(collection).addAll(otherCollection).build();
            }

            private void onCollectionsLoaded(List collections) throws Exception {
                PanelDataCenter.LookType type = adapter.getLookType();
                PanelDataCenter.LookType premium = PanelDataCenter.LookType.PREMIUM;
                if (type == premium) {
                    return;
                }
                if (CollectionUtils.isEmpty(collections)) {
                    showNoCollectionDialog();
                } else {
                    switchTab(new LookTab(premium));
                }
            }

            private void onCollectionsError(Throwable throwable) throws Exception {
                Log.error("MakeupLooksBottomToolbar", "getMakeupCollectionData error.", throwable);
                showNoCollectionDialog();
            }

            private void openPremiumStore(DialogInterface dialog, int which) {
                String url = IAPWebStoreHelper.getPremiumUrl(null);
                Log.debug("MakeupLooksBottomToolbar", "startIAPWebViewActivity");
                ActivityLauncher.startIapWebViewWithEditMode(getActivity(), url, "Edit");
            }

            public final void showNoCollectionDialog() {
                if (HangupListeners.isActivityAlive(getActivity())
                        && HangupListeners.isFragmentAlive(MakeupLooksBottomToolbar.this)) {
                    new AlertDialog.Builder(getActivity()).setNoTitle()
                            .setPositiveButton(R.string.common_download,
                                    (dialog, which) -> openPremiumStore(dialog, which))
                            .setNegativeButton(R.string.location_promotion_setting_negative_text, null)
                            .setMessage(R.string.no_makeup_collections_in_premium_message)
                            .show();
                }
            }

            @Override
            public void onClick(View view) {
                if (!IAPInfo.getInstance().isSubscribed()) {
                    switchTab(new LookTab(PanelDataCenter.LookType.PREMIUM));
                    return;
                }
                // Both lists must load; zip merges them into one immutable list, and an error in
                // either shows the no-collection dialog.
                addDisposable(io.reactivex.Single.zip(IAPListingHelper.loadCollections(),
                        IAPListingHelper.loadCollectionGuids(Arrays.asList(PanelDataCenter.SupportMode.ALL,
                                PanelDataCenter.SupportMode.LIVE)),
                        (collection, otherCollection) -> mergeCollections(collection, otherCollection))
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(collections -> onCollectionsLoaded(collections), throwable -> onCollectionsError(throwable)));
            }
        });
        myLooksButton.setOnClickListener(new View.OnClickListener() {
            private void onFavoriteChecked(Boolean hasFavorite) throws Exception {
                Log.debug("MakeupLooksBottomToolbar",
                        "PanelDataCenter.hasEditPageFavoriteLook succeed hasFavorite: " + hasFavorite);
                if (hasFavorite) {
                    switchTab(new LookTab(PanelDataCenter.LookType.USERMADE));
                } else {
                    showNoFavoriteDialog();
                }
            }

            private void onFavoriteCheckError(Throwable throwable) throws Exception {
                Log.error("MakeupLooksBottomToolbar", "PanelDataCenter.hasEditPageFavoriteLook error: ", throwable);
                showNoFavoriteDialog();
            }

            public final void showNoFavoriteDialog() {
                if (HangupListeners.isActivityAlive(getActivity())
                        && HangupListeners.isFragmentAlive(MakeupLooksBottomToolbar.this)) {
                    new AlertDialog.Builder(getActivity()).setNoTitle()
                            .setPositiveButton(R.string.dialog_Ok, null)
                            .setMessage(R.string.preset_no_favorite_looks_message)
                            .show();
                }
            }

            @Override
            public void onClick(View view) {
                // The my-looks tab opens only when a favorite exists; otherwise, or on error, a
                // dialog explains.
                addDisposable(PanelDataCenter.hasFavoriteLook().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(hasFavorite -> onFavoriteChecked(hasFavorite), throwable -> onFavoriteCheckError(throwable)));
            }
        });
        moreItem.setOnClickListener(moreClickListener);
        moreItem.setMoreVisible(true);
        moreItem.setMoreRedIconVisible(currentTab.getDataSource().shouldHighlightMore());
        FrameLayout layout = (FrameLayout) findView(R.id.makeupLooksMoreItemContainer);
        // Old views are removed first, so the more tile is never added twice to the container.
        layout.removeAllViews();
        layout.addView(moreItem);
        if (AppConfig.getInstance().isLookTypeSwitcherHidden()) {
            layout.setVisibility(View.GONE);
        }
        seekBarUnit.setColorMode(ColorResources.getColorCompat(R.color.seek_bar_progress_bg_feature_room));
        updateMyLooksButton();
        updatePremiumButton();
    }

    /**
     * appliedSetting is stored before applyLookWithSetting because createSetting builds from it.
     * An accessory is applied through the activity, and the tryout event is built on the analytics
     * scheduler.
     */
    public final void applySetting(MakeupLookSettings setting, String lookGuid, boolean newLook, boolean reapply, int intensity) {
        appliedSetting = setting;
        applyLookWithSetting(lookGuid, collectionGuid, newLook, reapply, intensity);
        if (setting.getAccessory() != null) {
            getEditViewActivity().applyAccessory(setting.getAccessory());
        }
        io.reactivex.Single.fromCallable(() -> sendTryoutEvent(lookGuid, setting)).subscribeOn(CLFlurryAgentHelper.SCHEDULER)
                .subscribe(SingleObservers.ignore());
    }

    /**
     * The listener is detached while setChecked runs, so a programmatic change triggers no
     * reapply.
     */
    public final void setBackgroundSwitch(boolean visible, boolean checked) {
        View view = switchButtonContainer;
        if (view == null) {
            return;
        }
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        backgroundSwitch.setOnCheckedChangeListener(null);
        backgroundSwitch.setChecked(checked);
        backgroundSwitch.setOnCheckedChangeListener(switchCheckedListener);
    }

    /**
     * Special templates are handled elsewhere. Otherwise the template's collection is expanded and
     * its look selected; the template is cleared only when the look is found. With adapter updates
     * pending, this waits for the next layout pass.
     */
    public final void applyUseTemplate(DownloadUseUtils.UseTemplate template) {
        if (template == null) {
            return;
        }
        if (TemplateHandler.handleSpecial(template)) {
            return;
        }
        // Wait for the pending layout before selecting the template look.
        if (looksGridView.hasPendingAdapterUpdates()) {
            looksGridView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
                        int oldTop, int oldRight, int oldBottom) {
                    // Removed first so this runs for one layout only.
                    looksGridView.removeOnLayoutChangeListener(this);
                    String collectionId = template.collectionId;
                    expandCollection(collectionId);
                    String typeGuid = template.typeGUID;
                    int position = findPosition(typeGuid);
                    if (position >= 0) {
                        DownloadUseUtils.setApplied(true);
                        DownloadUseUtils.clearUseTemplate(getActivity());
                        if (getEditViewActivity().getIntent().getBooleanExtra("is_from_web_store", false)) {
                            getEditViewActivity().getIntent().removeExtra("is_from_web_store");
                        }
                        onLookSelected(position);
                        LooksImageAdapter.setInitialPosition(position);
                        YMKSavingPageEvent.setTemplateGuid(typeGuid);
                    }
                }
            });
        } else {
            expandCollection(template.collectionId);
            String typeGuid = template.typeGUID;
            int position = findPosition(typeGuid);
            if (position >= 0) {
                DownloadUseUtils.setApplied(true);
                DownloadUseUtils.clearUseTemplate(getActivity());
                if (getEditViewActivity().getIntent().getBooleanExtra("is_from_web_store", false)) {
                    getEditViewActivity().getIntent().removeExtra("is_from_web_store");
                }
                onLookSelected(position);
                LooksImageAdapter.setInitialPosition(position);
                YMKSavingPageEvent.setTemplateGuid(typeGuid);
            }
        }
    }

    /**
     * Only with the test config flag: shows the selected look's id, plus its collection id for
     * premium tiles.
     */
    public final void showSkuDebugInfo() {
        Activity activity = getActivity();
        if (HangupListeners.isActivityAlive(activity) && TestConfigHelper.getInstance().isShowSkuDebugInfo()) {
            TextView view = (TextView) activity.findViewById(R.id.sku_debug_info_text);
            view.setVisibility(View.VISIBLE);
            int position = adapter.getSelectedPosition();
            if (position > -1 && position < adapter.getItemCount()) {
                LooksImageAdapter.LookItem item = adapter.getItem(position);
                if (item != null) {
                    String text = "lookId:" + item.getGuid();
                    view.setText(item.isPremium()
                            ? text + "\ncollectionId:" + ((LooksImageAdapter.PremiumItem) item).getCollectionGuid() : text);
                }
            }
        }
    }

    /**
     * Hides the info panel. If the selection is a premium look from this group, it does nothing
     * more. downloadAll downloads every child. Otherwise the first child is marked pending and
     * applied, at once if downloaded or after its download, and the rest download afterwards.
     */
    public final void onGroupExpanded(LooksImageAdapter.CollectionLookItem group, boolean downloadAll) {
        RenreTorUnit information = renreTor;
        if (information != null) {
            information.hideLookInfo();
        }
        if (group == null) {
            return;
        }
        int selectedPosition = adapter.getSelectedPosition();
        if (selectedPosition != -1) {
            LooksImageAdapter.LookItem item = adapter.getItem(selectedPosition);
            if (item instanceof LooksImageAdapter.PremiumItem) {
                LooksImageAdapter.PremiumItem premiumItem = (LooksImageAdapter.PremiumItem) item;
                if (TextUtils.equals(group.getGuid(), premiumItem.getCollectionGuid())) {
                    return;
                }
            }
        }
        LookDownloader.ProgressListener listener = new LookDownloader.ProgressListener(looksGridView);
        List children = new ArrayList<>(group.getChildren());
        if (downloadAll) {
            downloadGroupLooks(children, group.getPayload(), listener);
        } else {
            // Apply the first look as soon as it is available, then download the rest.
            LooksImageAdapter.LookItem first = (LooksImageAdapter.LookItem) children.remove(0);
            int position = findPosition(first.getGuid());
            YMKPrimitiveData.LookData look = first.getLookData();
            pendingDownloadPosition = position;
            if (look.isDownloaded()) {
                onLookSelected(position);
                downloadGroupLooks(children, group.getPayload(), listener);
            } else {
                downloadCollectionLook(look, group.getPayload(), listener, position,
                        () -> onFirstGroupLookDownloaded(position, look, children, group, listener));
            }
        }
    }

    /**
     * Cancels any pending hide, shows the name with a 300 ms fade-in, and hides it one second
     * later.
     */
    public final void showLookName(CharSequence name) {
        Globals.removeCallbacks(hideLookNameRunnable);
        lookNameTextView.setVisibility(View.VISIBLE);
        lookNameTextView.setText(name);
        Globals.postDelayed(hideLookNameRunnable, 1000L);
        Animation animation = ViewAnimationUtils.createFadeInAnimation(300L);
        lookNameTextView.clearAnimation();
        lookNameTextView.startAnimation(animation);
    }

    /**
     * Hides the info panel. Off-screen tiles (no holder) are ignored. A tap during a download
     * cancels it through the premium or regular download handle. Otherwise premium looks are
     * downloaded from their collection and other looks from their metadata, each applied
     * afterwards if still pending.
     */
    public final void onDownloadClick(int position, YMKPrimitiveData.LookData look) {
        RenreTorUnit information = renreTor;
        if (information != null) {
            information.hideLookInfo();
        }
        LooksImageAdapter.ViewHolder holder = LooksImageAdapter.findViewHolder(looksGridView, position);
        if (holder == null) {
            return;
        }
        LooksImageAdapter.LookItem item = adapter.getItem(position);
        if (holder.isDownloading()) {
            holder.hideDownloadIcon();
            DownloadTask handle;
            if (item.isPremium()) {
                handle = MakeupCollectionDownloader.getDownload(look.getGuid());
            } else {
                handle = DownloadUnits.getUnit(DownloadKey.StringKey.of(look.getGuid()));
            }
            if (handle != null) {
                handle.cancel();
                adapter.cancelDownloading(look.getGuid());
            }
            return;
        }
        holder.hideDownloadIcon();
        holder.setProgress(0);
        LookDownloader.ProgressListener listener = new LookDownloader.ProgressListener(looksGridView);
        if (item != null && item.isPremium()) {
            LooksImageAdapter.PremiumItem premiumItem = (LooksImageAdapter.PremiumItem) item;
            addDisposable(currentTab.getDataSource().getCollections().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(collection -> downloadPremiumLook(premiumItem, look, listener, position, collection),
                            ErrorConsumers.LOG));
        } else {
            MakeupItemMetadata metadata;
            downloadMetadataThenApply(metadata = IAPListingHelper.getItemMetadata(look.getGuid()), listener,
                    () -> onLookDownloaded(position, look, metadata, listener));
        }
    }

    /**
     * Only for unsubscribed users: the title text is set but kept hidden.
     */
    public final void showCollectionTitle(IAPWebStoreHelper.Payload payload) {
        if (adapter != null && !IAPInfo.getInstance().isSubscribed()) {
            String title = payload.title;
            getEditViewActivity().setCollectionTitle(title);
            getEditViewActivity().setCollectionTitleVisible(false);
        }
    }

    public static void ignoreModelDownload(boolean downloading) {}

    private void onMyLooksChecked(Boolean empty) throws Exception {
        myLooksButton.setVisibility(QuickLaunchPreferenceHelper.ConsultationPrefs.isEnabled() ? View.GONE : View.VISIBLE);
    }

    private void onNaturalTabClick(View view) {
        switchTab(new LookTab(PanelDataCenter.LookType.NATURAL));
    }

    public static void onDeleteLookError(int position, String lookGuid, Throwable throwable) throws Exception {
        Log.error("MakeupLooksBottomToolbar",
                "deleteItem error for position: " + position + ", with id: " + lookGuid + ", with error: ", throwable);
    }

    private void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    private void postNotifyAdapterChanged() {
        looksGridView.post(() -> notifyAdapterChanged());
    }

    /**
     * A null animator means the grid is never redrawn here.
     */
    private void runAfterAnimations(LooksItemAnimator animator) {
        if (animator != null) {
            animator.runWhenAnimationsFinished(() -> postNotifyAdapterChanged());
        }
    }

    public static void onLiveLookCheckError(Throwable throwable) throws Exception {
        Log.error("MakeupLooksBottomToolbar", "updateRedDotPreference isLiveLookSingle error: ", throwable);
    }

    public static void onRefreshDeletableLooksFailed(Object error) throws Exception {
        Log.debug("MakeupLooksBottomToolbar", "updateUIForLookTypeNotChange failed" + error);
    }

    public static void onLookDownloadProgress(LookDownloader.ProgressListener listener, MakeupItemMetadata metadata,
            TypedPair.ProgressPair progress) throws Exception {
        listener.onProgress(metadata, progress.getProgress());
    }

    public static void onCollectionLookDownloadProgress(LookDownloader.ProgressListener listener,
            MakeupItemMetadata metadata, TypedPair.ProgressPair progress) throws Exception {
        listener.onProgress(metadata, progress.getProgress());
    }

    private void onIntensitySupportChecked(Boolean supported) throws Exception {
        seekBarUnit.setVisibility(supported.booleanValue() ? View.VISIBLE : View.GONE);
    }

    public static boolean hasConsultationHowTo(String lookGuid) {
        return QuickLaunchPreferenceHelper.ConsultationPrefs.isEnabled() && ConsultationLookHowToUnit.hasHowToUnit(lookGuid);
    }

    private void onCurrentIntensitySupportChecked(Boolean supported) throws Exception {
        seekBarUnit.setVisibility(supported.booleanValue() ? View.VISIBLE : View.GONE);
    }

    public static void onLookTypeError(Throwable throwable) throws Exception {
        Log.error("MakeupLooksBottomToolbar", "getLookType error", throwable);
    }

    private void postGroupExpanded(LooksImageAdapter.CollectionLookItem group) {
        looksGridView.post(() -> notifyGroupExpanded(group));
    }

    private void notifyGroupExpandedAfterAnimations(LooksItemAnimator animator, LooksImageAdapter.CollectionLookItem group) {
        if (animator != null) {
            animator.runWhenAnimationsFinished(() -> postGroupExpanded(group));
        }
    }

    private void postComplete(CompletableSubject subject) {
        looksGridView.post(subject::onComplete);
    }

    /**
     * IAP features are off in the China store and in consultation mode.
     */
    public static boolean isIapEnabled() {
        return !StoreProvider.CURRENT.isChina() && !QuickLaunchPreferenceHelper.ConsultationPrefs.isEnabled();
    }

    private void completeAfterAnimations(LooksItemAnimator animator, CompletableSubject subject) {
        if (animator != null) {
            animator.runWhenAnimationsFinished(() -> postComplete(subject));
        }
    }

    public static MakeupLookSettings loadLookSetting(MakeupLookSettings setting) throws Exception {
        return MakeupLookSettings.fromLookId(setting.getLookGuid());
    }

    private void onLookSettingLoaded(MakeupLookSettings lookSetting) throws Exception {
        setBackgroundSwitch(lookSetting.getBackground() != null, currentSetting.getBackground() != null);
    }

    public static String getCustomBackground(YMKPrimitiveData.LookData look) throws Exception {
        return PanelDataCenter.getCustomBackground(look);
    }

    public static Boolean isLooksMode() throws Exception {
        return StatusManager.getInstance().getMakeupMode() == MakeupMode.LOOKS;
    }

    /**
     * False when either state is missing; otherwise true when the history indexes differ.
     */
    public static boolean isHistoryChanged(ImageStateInfo info, ImageStateInfo otherInfo) {
        return info != null && otherInfo != null && info.historyIndex != otherInfo.historyIndex;
    }

    public static YMKPrimitiveData.LookData getLook(String lookGuid) throws Exception {
        return PanelDataCenter.getLook(lookGuid);
    }

    /**
     * Checked again at subscription time, after the in-place sync has run.
     */
    public static io.reactivex.CompletableSource syncPremiumCollections() throws Exception {
        return InplaceHelper.needsSync() ? IAPWebStoreHelper.syncPremiumCollections() : io.reactivex.Completable.complete();
    }

    public static void onPremiumCollectionsSynced() throws Exception {
        PreferenceHelper.setPremiumCollectionsSynced(true);
    }

    /**
     * Ignores the prepare result and passes the original setting through the chain.
     */
    public static MakeupLookSettings keepSetting(MakeupLookSettings setting, Boolean prepared) throws Exception {
        return setting;
    }

    public void onPayloadDownloaded(String lookGuid, LookDownloader.ProgressListener listener) {}

    public final <V extends View> V findView(@IdRes int id) {
        return ObjectUtils.requireNonNull(getView()).findViewById(id);
    }

    public LooksImageAdapter getAdapter() {
        return adapter;
    }

    /**
     * No category here, so onLookLoaded asks for the intensity with category id -1.
     */
    @Nullable
    public LookCategoryUnit.CategoryMetadata getLookCategoryUnit() {
        return null;
    }

    public YMKPrimitiveData.SourceType getDownloadSourceType() {
        return YMKPrimitiveData.SourceType.DOWNLOAD;
    }

    public void onLookUpdated(String lookGuid) {}

    public void onLookChangedAt(int position, String lookGuid) {}

    public LooksImageAdapter.LookMode getCurrentTab() {
        return currentTab.getDataSource();
    }

    /**
     * A finished image load re-evaluates the seek bar without the intensity check, which hides it.
     */
    @Override
    public void onImageStateLoaded(ImageStateInfo info, boolean loaded) {
        if (!loaded) {
            return;
        }
        updateSeekBarVisibility(false);
    }

    public String getPageSource() {
        return currentTab.getSourceKey();
    }

    public String getTryLookSource() {
        return currentTab.getTryKey();
    }

    public LooksImageAdapter createAdapter(Context context, RecyclerView view, LooksImageAdapter.OnItemClickListener clickListener,
            LooksImageAdapter.OnItemLongClickListener longClickListener, ViewThrottler tooltipController) {
        return new LooksImageAdapter<>(context, view, clickListener, longClickListener, tooltipController);
    }

    public boolean isHotSale(String lookGuid) {
        return app.zenvolia.ZenvoLiaUnit.containsShopItem(lookGuid);
    }

    public final boolean isApplying() {
        return applying;
    }

    public final void setApplying(boolean applying) {
        this.applying = applying;
    }

    public final boolean isMyLooksTab() {
        return getCurrentTab() == LooksImageAdapter.MY_LOOKS_TAB;
    }

    public void setDefaultLookGuid(String lookGuid) {
        defaultLookGuid = lookGuid;
    }

    /**
     * Always allowed here; onLookSelected and onResetConfirmed ask before every apply.
     */
    public boolean canApplyAt(int position) {
        return true;
    }

    public boolean isTabChanged(LookTab tab) {
        return tab.type != getAdapter().getLookType();
    }

    public boolean hasHowToPost(String lookGuid) {
        return adapter.hasHowToPost(lookGuid);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The float is truncated toward zero, e.g. 72.9 becomes 72.
     */
    public final void setSeekBarProgress(float progress) {
        seekBarUnit.setProgress((int) progress);
    }

    public void updateSelectedLook(String lookGuid) {}

    @Override
    public int getLayoutId() {
        return R.layout.bottom_toolbar_back_apply_looks;
    }

    /**
     * Busy indicator holders for separate steps: switchTab is closed by onLoadFinish, and prepare,
     * apply and render are closed by task cleanup or a failed prepare.
     */
    public static final class BusyIndicators {
        public final BusyIndicator.Holder switchTab = new BusyIndicator.Holder();
        public final BusyIndicator.Holder prepare = new BusyIndicator.Holder();
        public final BusyIndicator.Holder apply = new BusyIndicator.Holder();
        public final BusyIndicator.Holder render = new BusyIndicator.Holder();

        public BusyIndicators() {}
    }

    /**
     * Adapter load callbacks. The constructor marks a load in progress. Finishing applies any
     * pending use-template or refreshes the selection, then re-enables the tabs.
     */
    public class LooksLoadListener implements LooksImageAdapter.LoadListener {
        public final boolean reload;

        public LooksLoadListener(boolean reload) {
            this.reload = reload;
            loading.set(true);
        }

        /**
         * A pending use-template replaces the normal refresh; without one the selection is synced
         * to the edit setting and centred.
         */
        private io.reactivex.CompletableSource applyPendingTemplate() throws Exception {
            if (DownloadUseUtils.getUseTemplate(getActivity()) != null) {
                return DownloadUseUtils.loadUseTemplate(getActivity()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnSuccess(reference -> handleTemplate(reference)).ignoreElement();
            }
            return refreshSelection(false, true, false);
        }

        private void onLoadCompleted() throws Exception {
            updateSeekBarVisibility(true);
            setTabsEnabled(true);
        }

        @Override
        public void onLoadStart() {
            currentTab.onSelected();
            looksGridView.setAlpha(loadedOnce ? 0.5F : 1.0F);
            loadedOnce = true;
            Globals.runOnUiThread(() -> fadeIn());
        }

        /**
         * Clears loading. A non-reload listener also clears firstLoad. The switch-tab indicator is
         * closed after the template or refresh step, even on error.
         */
        @Override
        public void onLoadFinish() {
            loading.set(false);
            if (!reload) {
                firstLoad = false;
            }
            EditViewActivity activity = getEditViewActivity();
            if (HangupListeners.isActivityAlive(activity)) {
                activity.setCollectionTitleVisible(looksGridView.getVisibility() == View.VISIBLE);
                addDisposable(io.reactivex.Completable.defer(() -> applyPendingTemplate()).doFinally(busyIndicators.switchTab::close)
                        .subscribe(() -> onLoadCompleted(), ErrorConsumers.LOG));
            }
        }

        private void handleTemplate(AtomicReference reference) throws Exception {
            applyUseTemplate((DownloadUseUtils.UseTemplate) reference.get());
        }

        private void fadeIn() {
            looksGridView.animate().alpha(1.0F);
        }
    }

    /**
     * Base callback for stylist applies. The constructor registers the future in pendingTasks;
     * cleanup unregisters it, closes the indicators, unlocks the switch and resets the bottom bar.
     * Success updates the editor, then refreshes the selection, scrolling only when the task
     * carried a look guid.
     */
    public class BeautifierTaskCallback extends DefaultFutureCallback<BeautifierTaskInfo> {
        public boolean keepSeekBar;
        public final ListenableFuture<BeautifierTaskInfo> future;

        public BeautifierTaskCallback(ListenableFuture<BeautifierTaskInfo> future) {
            this(false, future);
        }

        @Override
        public final void cleanup() {
            synchronized (lock) {
                pendingTasks.remove(future);
            }
            busyIndicators.prepare.close();
            busyIndicators.apply.close();
            busyIndicators.render.close();
            setBusy(false);
            resetBottomBar(getEditViewActivity());
        }

        @CallSuper
        public void onSuccess(@NonNull BeautifierTaskInfo info) {
            BusyIndicator indicator = showBusyIndicator();
            addDisposable(ListenableFutures.fromListenable(getEditViewActivity().updateAfterApply(info), CallingThread.ANY)
                    .flatMapCompletable(result -> refreshAfterApply(info, result)).doFinally(indicator::close)
                    .subscribe(() -> onRefreshed(), ErrorConsumers.LOG));
            setApplying(false);
        }

        @Override
        public final void onFailure(Throwable throwable) {
            Log.error("MakeupLooksBottomToolbar", "BeautifierTaskCallback", throwable);
            setApplying(false);
        }

        public BeautifierTaskCallback(boolean keepSeekBar, ListenableFuture<BeautifierTaskInfo> future) {
            this.keepSeekBar = keepSeekBar;
            this.future = future;
            pendingTasks.add(future);
        }

        private io.reactivex.CompletableSource refreshAfterApply(BeautifierTaskInfo info, BeautifierTaskInfo result) throws Exception {
            return refreshSelection(false, !TextUtils.isEmpty(info.getLookGuid()), keepSeekBar);
        }

        private void onRefreshed() throws Exception {
            updateSeekBarVisibility(true);
        }
    }

    /**
     * A tab request: the look type, with -1 as the category id when none is given.
     */
    public static class LookTab {
        public final PanelDataCenter.LookType type;
        public final long categoryId;

        public LookTab(PanelDataCenter.LookType type) {
            this(type, -1L);
        }

        public LookTab(PanelDataCenter.LookType type, long categoryId) {
            this.type = type;
            this.categoryId = categoryId;
        }
    }

    /**
     * The editor's apply action for looks mode. The grid stops taking input while the current
     * setting renders.
     */
    public class LooksApplyProvider implements ApplyProvider {
        public LooksApplyProvider() {}

        @Override
        public ListenableFuture<BeautifierTaskInfo> apply() {
            getAdapter().setInteractive(false);
            return applyCurrentSetting();
        }
    }

    public class MyLooksTabHandler extends BaseTabHandler {
        public MyLooksTabHandler() {
            adapter.setTab(getDataSource());
        }

        /**
         * One database lookup per guid. Example: 5 favorites with 2 custom give total 5, stock
         * looks 3, user looks 2.
         */
        private io.reactivex.SingleSource<LookCounts> countLooks(List guids) throws Exception {
            int total = guids.size();
            int pfLooks = 0;
            int myLooks = 0;
            for (String guid : (List<String>) guids) {
                if (PanelDataCenter.getLook(guid).getSourceType() == YMKPrimitiveData.SourceType.CUSTOM) {
                    myLooks++;
                    continue;
                }
                pfLooks++;
            }
            return io.reactivex.Single.just(new LookCounts(total, pfLooks, myLooks));
        }

        private void sendTabShowEvent(LookCounts counts) throws Exception {
            Log.debug("MakeupLooksBottomToolbar",
                    "getEditFavoriteLookGuids succeed: favoriteTotal: " + counts.total + ", pfLookTotal: "
                            + counts.pfLooks + ", myLookTotal: " + counts.myLooks);
            new YMKSavingPageEvent(YMKSavingPageEvent.Operation.TAB_PAGE_SHOW)
                    .setLookCounts(counts.total, counts.pfLooks, counts.myLooks).send();
        }

        @Override
        public void onTryLook() {
            PreferenceHelper.markMoreLooksClicked();
            Intents.startPostListActivity(getActivity(), PostListActivity.PostListType.LOOK, true);
        }

        /**
         * Clears the selection tint that onSelected added.
         */
        @Override
        public void deactivate() {
            super.deactivate();
            myLooksButtonImage.setColorFilter((ColorStateList) null);
        }

        @Override
        public void onSelected() {
            super.onSelected();
            myLooksButton.setSelected(true);
            // The tint applies only while the tab is selected; deactivate clears it.
            myLooksButtonImage.setColorFilter(androidx.core.content.ContextCompat.getColor(app.appinfo.PfCommons.getAppContext(), R.color.preset_arc_item_background_press));
            logFavoriteClick();
            loadFavoriteCounts();
        }

        /**
         * Opening the tab clears both favorite red dots for good.
         */
        @Override
        public void updateMyLooksRedDot() {
            setMyLooksRedDot(false);
            PreferenceHelper.setShowEditPageFavoriteRedDot(false);
            PreferenceHelper.setShowMakeupCamFavoriteRedDot(false);
        }

        /**
         * Counts favorites by source and sends the tab-show event; errors are only logged.
         */
        public final void loadFavoriteCounts() {
            addDisposable(PanelDataCenter.getFavoriteLookGuids().flatMap(guids -> countLooks(guids)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(counts -> sendTabShowEvent(counts), throwable -> logFavoriteError(throwable)));
        }

        private void logFavoriteError(Throwable throwable) throws Exception {
            Log.error("MakeupLooksBottomToolbar", "getEditFavoriteLookGuids error: ", throwable);
        }

        @Override
        public final LooksImageAdapter.LookMode getDataSource() {
            return LooksImageAdapter.MY_LOOKS_TAB;
        }

        @Override
        public void showTryLookBar() {
            moreItem.setVisibility(View.GONE);
        }

        @Override
        public void updatePremiumRedDot() {
            setPremiumRedDot(!PreferenceHelper.isEditPremiumRedDotShown());
        }

        public void logFavoriteClick() {
            new YMKSavingPageEvent(YMKSavingPageEvent.Operation.TAB_MY_FAVORITE).send();
        }

        public class LookCounts {
            public final int total;
            public final int pfLooks;
            public final int myLooks;

            public LookCounts(int total, int pfLooks, int myLooks) {
                this.total = total;
                this.pfLooks = pfLooks;
                this.myLooks = myLooks;
            }
        }
    }

    public class PremiumTabHandler extends BaseTabHandler {
        public PremiumTabHandler() {
            adapter.setTab(getDataSource());
        }

        @Override
        public void onTryLook() {
            EditViewActivity activity = getEditViewActivity();
            if (HangupListeners.forActivity(activity).isAlive()) {
                Log.debug("MakeupLooksBottomToolbar", "startIAPWebViewActivity");
                ActivityLauncher.startIapWebViewWithEditMode(activity, IAPWebStoreHelper.getPremiumUrl("photoedit_premium_look"), "Edit");
            }
        }

        @Override
        public void onSelected() {
            super.onSelected();
            logPremiumClick();
            premiumButton.setSelected(true);
        }

        /**
         * Opening the premium tab marks its dot as seen.
         */
        @Override
        public void updatePremiumRedDot() {
            setPremiumRedDot(false);
            PreferenceHelper.setEditPremiumRedDotShown(true);
        }

        @Override
        public String getTryKey() {
            return "photoedit_try_look_premium";
        }

        @Override
        public String getSourceKey() {
            return "photoedit_premium";
        }

        @Override
        public final LooksImageAdapter.LookMode getDataSource() {
            return LooksImageAdapter.PREMIUM_TAB;
        }

        @Override
        public void showTryLookBar() {
            moreItem.setVisibility(View.VISIBLE);
        }

        @Override
        public void updateMyLooksRedDot() {}

        public void logPremiumClick() {
            new YMKSavingPageEvent(YMKSavingPageEvent.Operation.TAB_PREMIUM).send();
        }
    }

    public class CostumeTabHandler extends BaseTabHandler {
        public CostumeTabHandler() {
            adapter.setTab(getDataSource());
        }

        @Override
        public void onSelected() {
            super.onSelected();
            costumeButton.setSelected(true);
            new YMKSavingPageEvent(YMKSavingPageEvent.Operation.TAB_COSTUME).send();
        }

        @Override
        public void onTryLook() {
            openStore(CategoryType.COSTUME_LOOKS, "photoedit_try_look");
        }

        @Override
        public String getTryKey() {
            return "photoedit_try_look";
        }

        @Override
        public String getSourceKey() {
            return "photoedit_costume";
        }

        @Override
        public final LooksImageAdapter.LookMode getDataSource() {
            return LooksImageAdapter.COSTUME_TAB;
        }

        @Override
        public void showTryLookBar() {
            moreItem.setVisibility(View.VISIBLE);
        }

        @Override
        public void updateMyLooksRedDot() {
            setMyLooksRedDot(PreferenceHelper.shouldShowEditPageFavoriteRedDot());
        }

        @Override
        public void updatePremiumRedDot() {
            setPremiumRedDot(!PreferenceHelper.isEditPremiumRedDotShown());
        }
    }

    public class NaturalTabHandler extends BaseTabHandler {
        public NaturalTabHandler() {
            adapter.setTab(getDataSource());
        }

        @Override
        public void onSelected() {
            super.onSelected();
            naturalButton.setSelected(true);
            new YMKSavingPageEvent(YMKSavingPageEvent.Operation.TAB_NATURAL).send();
        }

        @Override
        public void onTryLook() {
            openStore(CategoryType.NATURAL_LOOKS, "photoedit_try_look");
        }

        @Override
        public String getTryKey() {
            return "photoedit_try_look";
        }

        @Override
        public String getSourceKey() {
            return "photoedit_natural";
        }

        @Override
        public final LooksImageAdapter.LookMode getDataSource() {
            return LooksImageAdapter.NATURAL_TAB;
        }

        @Override
        public void showTryLookBar() {
            moreItem.setVisibility(View.VISIBLE);
        }

        @Override
        public void updateMyLooksRedDot() {
            setMyLooksRedDot(PreferenceHelper.shouldShowEditPageFavoriteRedDot());
        }

        @Override
        public void updatePremiumRedDot() {
            setPremiumRedDot(!PreferenceHelper.isEditPremiumRedDotShown());
        }
    }

    /**
     * Default tab behaviour: the natural tab, with no more-item or red-dot changes. onSelected
     * applies the update hooks in order.
     */
    public static class BaseTabHandler implements TabHandler {
        @Override
        public void onSelected() {
            showTryLookBar();
            updateMyLooksRedDot();
            updatePremiumRedDot();
            hideFreeTrial();
        }

        @Override
        public void onTryLook() {}

        @Override
        public void deactivate() {}

        @Override
        public String getTryKey() {
            return "photoedit_try_look";
        }

        @Override
        public String getSourceKey() {
            return "photoedit_natural";
        }

        @Override
        public LooksImageAdapter.LookMode getDataSource() {
            return LooksImageAdapter.NATURAL_TAB;
        }

        public void showTryLookBar() {}

        public void updateMyLooksRedDot() {}

        public void updatePremiumRedDot() {}

        public void hideFreeTrial() {}
    }

    /**
     * One per look tab: what "more" does, which data source the grid shows, the analytics keys,
     * and the selection and teardown hooks.
     */
    public interface TabHandler {
        void onTryLook();

        void deactivate();

        String getTryKey();

        String getSourceKey();

        void onSelected();

        LooksImageAdapter.LookMode getDataSource();
    }


    /**
     * Seek bar apply step on applyExecutor. Under the toolbar lock it stops if the toolbar is
     * cancelled or its activity is gone; otherwise it submits the scaled style and attaches a
     * result callback, which registers the future.
     */
    private static class ApplyLookTask implements Runnable {
        final LookLoadCallback loadCallback;
        final Stylist.StyleTask styleTask;
        final MakeupLookSettings settings;

        ApplyLookTask(LookLoadCallback loadCallback, Stylist.StyleTask styleTask, MakeupLookSettings settings) {
            this.loadCallback = loadCallback;
            this.styleTask = styleTask;
            this.settings = settings;
        }

        @Override
        public void run() {
            // Skip the apply once the toolbar is cancelled or its activity is gone
            synchronized (loadCallback.seekListener.outer.getLock()) {
                if (loadCallback.seekListener.outer.isCancelled() ||
                        !HangupListeners.isActivityAlive(loadCallback.seekListener.outer.getEditActivity())) {
                    return;
                }
                ListenableFuture<BeautifierTaskInfo> f = Stylist.getInstance().submit(styleTask);
                BeautifierTaskCallback callback = new ApplyResultCallback(this, f);
                FutureCallbacks.addCallback(f, callback);
            }
        }
    }


    /**
     * Seek bar apply result. Before publishing the scaled settings as the data edit center, it
     * copies the lipstick, foundation and blush styles and the source id from the current
     * settings. keepSeekBar is true, so the refresh leaves the user's seek bar position alone.
     */
    private static class ApplyResultCallback extends BeautifierTaskCallback {
        final ApplyLookTask applyTask;

        ApplyResultCallback(ApplyLookTask applyTask, ListenableFuture<BeautifierTaskInfo> future) {
            // BeautifierTaskCallback is an inner class, so this static nested class must name its
            // enclosing instance explicitly in the superclass constructor call.
            applyTask.loadCallback.seekListener.outer.super(true, future);
            this.applyTask = applyTask;
        }

        @Override
        public void onSuccess(@NonNull BeautifierTaskInfo taskInfo) {
            applyTask.settings.setLipstickStyle(applyTask.loadCallback.seekListener.outer.getCurrentSettings().getLipstickStyle());
            applyTask.settings.setFoundationStyle(applyTask.loadCallback.seekListener.outer.getCurrentSettings().getFoundationStyle());
            applyTask.settings.setBlushStyle(applyTask.loadCallback.seekListener.outer.getCurrentSettings().getBlushStyle());
            applyTask.settings.setSourceId(applyTask.loadCallback.seekListener.outer.getCurrentSettings().getSourceId());
            EventHelper.setSourceId(applyTask.loadCallback.seekListener.outer.getCurrentSettings().getSourceId());
            applyTask.loadCallback.seekListener.outer.updateSelectedLook(applyTask.settings.getLookGuid());
            if (applyTask.loadCallback.seekListener.outer.getCurrentSettings().getTemplateGuid() != null) {
                applyTask.loadCallback.seekListener.outer.getEditActivity().setTemplateGuid(applyTask.loadCallback.seekListener.outer.getCurrentSettings().getTemplateGuid());
            }

            BeautifierStateHelper.statusManager.setDataEditCenter(applyTask.loadCallback.seekListener.outer.getCurrentSettings());
            super.onSuccess(taskInfo);
        }
    }


    /**
     * Runs when the look settings for a seek bar move have loaded. If they still match the
     * selected tile, they are scaled to the intensity, the background is dropped unless the switch
     * is checked, and the task is queued. Otherwise the seek bar is unlocked.
     */
    private static class LookLoadCallback extends DefaultFutureCallback<MakeupLookSettings> {
        private final LookSeekListener seekListener;
        private final int intensity;
        private final boolean premium;
        private final HangupListeners.ActivityHandle handle;

        LookLoadCallback(LookSeekListener seekListener, int intensity, boolean premium, HangupListeners.ActivityHandle handle) {
            this.seekListener = seekListener;
            this.intensity = intensity;
            this.premium = premium;
            this.handle = handle;
        }

        @Override
        public void onSuccess(MakeupLookSettings result) {
            seekListener.outer.setPendingSettings(result);
            final MakeupLookSettings lookSettings = seekListener.outer.pendingSettings;

            if (lookSettings.getLookGuid() != null && seekListener.outer.getAdapter().getSelectedLook() != null
                    && lookSettings.getLookGuid().equalsIgnoreCase(seekListener.outer.getAdapter().getSelectedLook().getGuid())) {
                final UILookParameters uiParameters = VenusHelper.toUILookParameters(lookSettings);
                // The processor rescales the look's parameters for the requested intensity before
                // they are written back into a settings copy.
                final UILookParameters scaledParameters = VenusHelper.getProcessor().process(uiParameters, intensity);

                final MakeupLookSettings scaledSettings = VenusHelper.applyParameters(lookSettings, scaledParameters);
                scaledSettings.setLookName(seekListener.outer.getCurrentSettings().getLookName());
                scaledSettings.setLookIntensity(intensity);

                // Drop the palette unless the switch is checked
                if (scaledSettings.getBackground() != null && !seekListener.outer.getSwitchButton().isChecked()) {
                    scaledSettings.setBackground(null);
                }

                // A move with restricted false adds withPremium to the task info; both variants
                // apply globally.
                BeautifierTaskInfo info = premium
                        ? BeautifierTaskInfo.builder().withPremium().withGlobal().build()
                        : BeautifierTaskInfo.builder().withGlobal().build();
                Stylist.StyleTask task = new Stylist.StyleTask.StyleTaskBuilder(scaledSettings, info).build();

                // The task runs only while the handle (fragment and activity alive) still holds.
                seekListener.outer.getBackgroundExecutor().execute(HangupListeners.filterRunnable(handle, new ApplyLookTask(this, task, scaledSettings)));
            } else {
                seekListener.outer.setBusy(false);
            }
        }

        @Override
        public void onFailure(Throwable t) {
            // A failed load is logged and the seek bar is unlocked.
            Log.error("MakeupLooksBottomToolbar", "LookLoadCallback", t);
            seekListener.outer.setBusy(false);
        }
    }


    /**
     * The looks seek bar. User moves re-apply the selected look at the new intensity; the
     * toolbar's busy state locks it while an apply runs.
     */
    private static class LookSeekListener extends SeekBarUnit.LooksSeekBarUnit {
        private final MakeupLooksBottomToolbar outer;

        LookSeekListener(MakeupLooksBottomToolbar outer, View view) {
            super(view);
            this.outer = outer;
        }

        /**
         * Locks the seek bar, then picks the settings to scale. If the current look differs from
         * the pending one, the current look's original is loaded. If the pending settings name no
         * look and a template is pending, that template is loaded. Otherwise the pending settings
         * are used as they are.
         */
        public final void applyPendingLook(int intensity, final boolean isFreeIntensity) {
            outer.setBusy(true);
            final MakeupLookSettings originalSettings = outer.pendingSettings;
            final String currentLookGuid = outer.getCurrentSettings().getLookGuid();
            ListenableFuture<MakeupLookSettings> settingsFuture;
            if (!TextUtils.isEmpty(currentLookGuid) && !currentLookGuid.equals(originalSettings.getLookGuid())) {
                settingsFuture = LookApplyHelper.loadOriginalLookAsync(currentLookGuid);
            } else if (!TextUtils.isEmpty(outer.pendingTemplateGuid) && TextUtils.isEmpty(originalSettings.getLookGuid())) {
                settingsFuture = LookApplyHelper.loadOriginalLookAsync(outer.pendingTemplateGuid);
            } else {
                settingsFuture = Futures.immediateFuture(originalSettings);
            }

            final HangupListeners.ActivityHandle handle = HangupListeners.allOf(
                    HangupListeners.fragmentAlive(outer),
                    HangupListeners.activityAlive(outer.getActivity())
            );

            FutureCallbacks.addCallback(settingsFuture, HangupListeners.filterFutureAction(handle,
                    new LookLoadCallback(this, intensity, isFreeIntensity, handle)));
        }

        @Override
        public void onProgressApplied(int progress, boolean fromUser, boolean restricted) {
            // Programmatic progress changes, such as setSeekBarProgress, apply nothing.
            if (fromUser) {
                YMKApplyBaseEvent.markSaveChanged();
                applyPendingLook(progress, !restricted);
            }
        }

        @Override
        public boolean isBusy() {
            return outer.isSwitchLocked();
        }
    }


    /**
     * Applies a style result on the UI side. Pending state is cleared and the data edit center
     * updated before updateSelectedLook and the base callback run. The buttons and palette are updated
     * after them.
     */
    private class StyleApplyCallback extends BeautifierTaskCallback {
        final MakeupLookSettings settings;
        private final boolean skipUpdate;
        private final boolean showPremium;
        private final String templateGuid;

        /**
         * Apply callers pass reapply as skipUpdate, whether the look had a background as
         * showPremium, and the look guid as templateGuid.
         */
        StyleApplyCallback(ListenableFuture<BeautifierTaskInfo> future, MakeupLookSettings settings, boolean skipUpdate, boolean showPremium, String templateGuid) {
            super(future);
            this.settings = settings;
            this.skipUpdate = skipUpdate;
            this.showPremium = showPremium;
            this.templateGuid = templateGuid;
        }

        @Override
        public void onSuccess(@NonNull BeautifierTaskInfo taskInfo) {
            final TraceSections.TraceSection section = TraceSections.beginSection("MakeupLooksBottomToolbar", "applyLook(style)::onSuccess");

            subscribeToDisplayName();

            if (hasPendingStyle()) {
                clearPendingStyle();
            }

            // Accessories are reset on the settings before they become the data edit center.
            LookApplyHelper.resetMakeupAccessories(settings);
            Stylist.getInstance().clearPending();
            StatusManager.getInstance().setDataEditCenter(settings);
            currentSetting = settings;

            MakeupLooksBottomToolbar.this.updateSelectedLook(settings.getLookGuid());

            super.onSuccess(taskInfo);
            section.close();
            setBackgroundSwitch(false, false);

            if (!skipUpdate) {
                setBackgroundSwitch(showPremium, settings.getBackground() != null);
            }

            getEditActivity().showPalette(settings.getPaletteGuid());

            handledTemplateGuids.add(templateGuid);

            // The index of the template's look selects the look data shown in the info area.
            int index = findPosition(templateGuid);
            updateRenreTor(adapter.getLookData(index));
        }

        /** Whether this apply's future is still tracked as pending (cancelPendingTasks would cancel it). */
        private boolean hasPendingStyle() {
            synchronized (lock) {
                return pendingTasks.contains(future);
            }
        }

        /** The apply is done: stop tracking its future. */
        private void clearPendingStyle() {
            synchronized (lock) {
                pendingTasks.remove(future);
            }
        }

        /**
         * Loads the look on io; the name toast is then posted to the UI thread.
         */
        private void subscribeToDisplayName() {
            addDisposableTo(MakeupLooksBottomToolbar.this, PanelDataCenter.getBeautyItemAsync(templateGuid)
                    .observeOn(SchedulerProvider.io())
                    .subscribe(this::onLookLoaded, ErrorConsumers.errorLogger));
        }

        private void updateNameText(@NonNull YMKPrimitiveData.LookData lookData) {
            showLookName(PanelDataCenter.getDisplayName(lookData));
        }

        private void onLookLoaded(YMKPrimitiveData.LookData lookData) throws Exception {
            if (null == lookData) {
                return;
            }
            Globals.runOnUiThread(() -> updateNameText(lookData));
        }
    }


    /**
     * Touch-based long press. A press held 250 ms opens the favorite menu. A release earlier
     * counts as a tap, and a move past the touch slop cancels the press. It returns false, so the
     * grid still gets every event.
     */
    private static class LongPressTouchListener implements LooksImageAdapter.OnItemTouchListener {
        private long delayMs = 250l;
        private long downTime;
        private int position = -1;
        private MotionEvent lastEvent;
        private final MakeupLooksBottomToolbar outer;
        private final Runnable longPressRunnable = new LongPressRunnable(this);

        public LongPressTouchListener(MakeupLooksBottomToolbar outer) {
            this.outer = outer;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event, int position) {
            lastEvent = event;
            this.position = position;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downTime = System.currentTimeMillis();
                v.postDelayed(longPressRunnable, delayMs);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (System.currentTimeMillis() - downTime < delayMs) {
                    v.removeCallbacks(longPressRunnable);
                    outer.onLookItemClick(position);
                }
            } else {
                if (!isInside(v, event.getX(), event.getY(), ViewConfiguration.get(v.getContext()).getScaledTouchSlop())) {
                    v.removeCallbacks(longPressRunnable);
                }
            }

            return false;
        }

        /**
         * Local coordinates grown by the slop on every side. Example: width 100 and slop 8 accept
         * x from -8 up to, but not including, 108.
         */
        private boolean isInside(View view, float x, float y, float slop) {
            return x >= -slop
                    && y >= -slop
                    && x < view.getRight() - view.getLeft() + slop
                    && y < view.getBottom() - view.getTop() + slop;
        }

        private static class LongPressRunnable implements Runnable {
            private final LongPressTouchListener touchListener;

            /**
             * Checks that the menu may open. It sends a synthetic UP so the tile drops its pressed
             * state, then shows the menu, with the category value chosen by download, purchase and
             * lock state. Finally a synthetic DOWN restores the press.
             */
            @Override
            public void run() {
                if (!canShowMenu()) {
                    return;
                }

                final LookImageViewHolder holder = LooksImageAdapter.findViewHolder(touchListener.outer.looksGridView, touchListener.position);
                final Activity activity = touchListener.outer.getActivity();
                if (holder == null ||
                        !HangupListeners.isActivityAlive(activity) ||
                        !HangupListeners.isFragmentAlive(touchListener.outer)) {
                    return;
                }
                final LooksImageAdapter.LookItem item = touchListener.outer.getAdapter().getItem(touchListener.position);
                // Selectable items return here, so the menu opens only for items the adapter marks
                // not selectable.
                if (item == null || item.isSelectable()) {
                    return;
                }

                // release the hold of the view
                activity.dispatchTouchEvent(MotionEvent.obtain(
                        touchListener.lastEvent.getDownTime(),
                        touchListener.lastEvent.getEventTime(),
                        MotionEvent.ACTION_UP,
                        touchListener.lastEvent.getX(),
                        touchListener.lastEvent.getY(),
                        touchListener.lastEvent.getMetaState()));

                if (touchListener.outer.getAdapter().isDownloadable(touchListener.position)) {
                    showMenu(!touchListener.outer.getAdapter().isCustom(touchListener.position)
                            ? 96
                            : 64);
                } else if (item.requiresPurchase() && isLockedForUser(item)) {
                    showMenu(64);
                } else if (!holder.isDownloading() && (!item.isFreeSample() && !item.requiresPurchase() || IAPInfo.getInstance().checkPurchaseState())) {
                    showMenu(32);
                }

                // recover the state of the view
                activity.dispatchTouchEvent(MotionEvent.obtain(
                        touchListener.lastEvent.getDownTime(),
                        touchListener.lastEvent.getEventTime(),
                        MotionEvent.ACTION_DOWN,
                        touchListener.lastEvent.getX(),
                        touchListener.lastEvent.getY(),
                        touchListener.lastEvent.getMetaState()));
            }

            /**
             * True when the purchase check passes. Otherwise only a free collection tile with at
             * least one unlocked child counts; all other items give false.
             */
            private boolean isLockedForUser(LooksImageAdapter.LookItem item) {
                if (IAPInfo.getInstance().checkPurchaseState()) {
                    return true;
                }

                if (PreferenceHelper.getFreeMakeupCollections().contains(item.getGuid())) {
                    if (item instanceof LooksImageAdapter.CollectionLookItem) {
                        for (LooksImageAdapter.LookItem look : ((LooksImageAdapter.CollectionLookItem) item).getChildren()) {
                            if (look.getData().isUnlocked()) {
                                return true;
                            }
                        }
                        return false;
                    }
                }
                return false;
            }

            /**
             * Excludes tile 0 and no position. Locked premium data and collection members without
             * a purchase get no menu. Items needing a purchase defer to isLockedForUser; any other
             * look qualifies when not downloaded or unlocked.
             */
            private boolean canShowMenu() {
                final boolean allowedPosition = touchListener.position != -1 && touchListener.position != 0;
                if (!allowedPosition) {
                    return false;
                }

                final YMKPrimitiveData.LookData data =
                        touchListener.outer.getAdapter().getLookData(touchListener.position);
                if (data.isPremium() && !data.isUnlocked()) {
                    return false;
                }

                LooksImageAdapter.LookItem lookItem = touchListener.outer.getAdapter().getItem(touchListener.position);
                if (lookItem != null && lookItem.isCollectionMember() && !IAPInfo.getInstance().checkPurchaseState()) {
                    return false;
                }

                if (lookItem != null && lookItem.requiresPurchase()) {
                    return isLockedForUser(lookItem);
                }
                return !data.isDownloaded() || data.isUnlocked();
            }

            /**
             * Adds the pressed look to favorites and tells the toolbar on success; empty guids do
             * nothing.
             */
            private void addToFavorite() {
                new YMKSavingPageEvent(YMKSavingPageEvent.Operation.LONG_PRESS_TO_FAVORITE).submit();
                final String lookGuid = touchListener.outer.getAdapter().getLookData(touchListener.position).getGuid();
                if (!TextUtils.isEmpty(lookGuid)) {
                    addDisposableTo(touchListener.outer, PanelDataCenter.addFavoriteLook(lookGuid)
                            .observeOn(SchedulerProvider.io())
                            .subscribe(d -> {
                                Log.debug("MakeupLooksBottomToolbar", "addToFavorite succeed favoriteLookInfo: " + d.getGuid());
                                touchListener.outer.onFavoriteAdded(lookGuid);
                            }, throwable -> {
                                Log.errorThrowable("MakeupLooksBottomToolbar", "addToFavorite error: ", throwable);
                            }));
                }
            }

            /**
             * Checks the template status first. The first flag tells the toolbar the favorite was
             * removed, and the second is passed on as the red-dot refresh flag.
             */
            private void removeFromFavorite() {
                new YMKSavingPageEvent(YMKSavingPageEvent.Operation.REMOVE_FROM_FAVORITE).submit();
                final String lookGuid = touchListener.outer.getAdapter().getLookData(touchListener.position).getGuid();
                if (!TextUtils.isEmpty(lookGuid)) {
                    addDisposableTo(touchListener.outer, PanelDataCenter.checkTemplateStatus(lookGuid)
                            .observeOn(SchedulerProvider.io())
                            .subscribe(result -> {
                                        boolean isFavorite = false;
                                        if (result.first != null && result.first) {
                                            isFavorite = true;
                                        }
                                        boolean isFavoriteWithFile = false;
                                        if (result.second != null && result.second) {
                                            isFavoriteWithFile = true;
                                        }
                                        Log.debug("MakeupLooksBottomToolbar", "removeFromFavorite succeed: " + isFavorite);

                                        touchListener.outer.onFavoriteRemoved(lookGuid, isFavorite, isFavoriteWithFile);
                                    },
                                    throwable -> Log.errorThrowable("MakeupLooksBottomToolbar", "removeFromFavorite error: ", throwable)));
                }
            }

            public LongPressRunnable(LongPressTouchListener longPressTouchListener) {
                this.touchListener = longPressTouchListener;
            }

            // A callback for executing the action when user chose the favorite menu item
            private static class EditViewCallback implements EditViewActivity.OverlayCallback {
                private final LongPressRunnable pressRunnable;
                private final boolean favorite;

                public EditViewCallback(LongPressRunnable pressRunnable, boolean favorite) {
                    this.pressRunnable = pressRunnable;
                    this.favorite = favorite;
                }

                /**
                 * Closing the menu returns the grid to normal size.
                 */
                @Override
                public void onHide() {
                    if (pressRunnable.touchListener.outer.getAdapter().isCompact()) {
                        pressRunnable.touchListener.outer.getAdapter().setCompact(false);
                    }
                }

                /**
                 * Opening the menu compacts the grid and applies the pressed look, once per
                 * compact cycle.
                 */
                @Override
                public void onShow() {
                    if (pressRunnable.touchListener.outer.adapter.isCompact()) {
                        return;
                    }
                    pressRunnable.touchListener.outer.adapter.setCompact(true);
                    pressRunnable.touchListener.outer.applyLookAt(pressRunnable.touchListener.position);
                }

                @Override
                public void onFavoriteAction() {
                    if (favorite) {
                        pressRunnable.removeFromFavorite();
                    } else {
                        pressRunnable.addToFavorite();
                    }
                }
            }

            /**
             * Only inside EditViewActivity. The adapter's hidden flag for the tile tells the menu
             * whether to offer removal or adding.
             */
            private void showMenu(int category) {
                if (touchListener.outer.getActivity() instanceof EditViewActivity) {
                    final boolean isFavorite = touchListener.outer.getAdapter().isHiddenAt(touchListener.position);
                    final EditViewCallback viewCallback = new EditViewCallback(this, isFavorite);
                    ((EditViewActivity) touchListener.outer.getActivity()).showLongPressMenu(isFavorite, category, viewCallback);
                }
            }
        }
    }
}
