/*
 * Runs a skin diary screen with two line charts, one of skin scores and one of acne grades, over a
 * chosen period (1D, 1W, 1M or 3M), plus score rings, acne face thumbnails and a horizontal
 * product strip with a brand picker and a shopping cart. Records come from SkinCareDaily and
 * AcneDaily. loadInitialData reads local records off the main thread, then updateSkinRecords and
 * refreshAcneSection draw both charts, and server refreshes come back through onSkinRecordsChanged
 * and onRecordsChanged. Shared fields tie the charts, rings and product list together:
 * currentPeriod, currentScore, selectedSkinRecord, selectedAcneRecord and the *InPeriod maps.
 * buildRecordMaps must rebuild those maps before a chart is drawn or a chart index is looked up.
 * init builds the whole screen and runs again on a new intent and after an account change.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.acne.AcneDetailDialog;
import app.acne.GradeTipDialog;
import app.acne.SkinCareBrandListingDialog;
import app.acne.SkinCareDetailDialog;
import app.content.LocaleHelper;
import app.content.ToastUtils;
import app.editflow.ItemVisibilityTracker;
import app.futures.FutureCallbacks;
import intents.ActivityLauncher;
import app.ui.AlignStartLinearSnapHelper;
import app.util.CollectionUtils;
import app.util.DateUtils;
import app.util.HangupListeners;
import app.util.RandomSource;
import app.util.ResourceUtils;
import app.util.ViewThrottler;
import app.web.UrlDecorator;
import analytics.RegisterEvent;
import analytics.RegisterJoinPageViewEvent;
import analytics2.SkincarePreviewEvent;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CameraActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.CountryPickerActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LauncherFragment;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.WebViewerExActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKAcneCamEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKAcneDiagnosticEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSkinDiary;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.VenusLiveHolder;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.AcneDaily;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.Product;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.ProductMenuAdapter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.SkinCareBrandCenter;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.SkinCareDaily;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.SkinCareDaily.Period;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit.SkinCareDaily.Score;
import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import skincare.Brand;
import skincare.BrandCount;

import com.bumptech.glide.Glide;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.PfWebShopActivity;
import com.torletro.beautycircle.model.network.FeatureFlags;
import com.torletro.beautycircle.model.network.NetworkStore;
import com.torletro.beautycircle.model.network.NetworkUser;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.Labeled;
import com.torletro.beautycircle.utility.RecyclerViewUtils;
import com.torletro.beautycircle.utility.ShoppingCartWidget;
import com.torletro.beautycircle.view.widgetpool.common.PromoteRegisterView;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.FutureCallback;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.UserInfo;
import com.renvivel.model.network.store.AddProductResponse;
import com.renvivel.model.network.store.QueryShoppingCartResponse;
import com.pf.common.utility.Log;
import com.pf.common.utility.NetworkUtils;
import com.pf.common.utility.PromisedTask;

import java.io.File;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.ErrorConsumers;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import androidx.core.content.ContextCompat;

import w.ScrollView;
import w.dialogs.AlertDialog;

import io.reactivex.Single;

/**
 * Receives three kinds of callback: record changes pushed by SkinCareDaily, record changes pushed
 * by AcneDaily (both registered in loadInitialData and removed in onDestroy), and scroll changes
 * from the custom ScrollView that drive the bouncing scroll hint.
 */
public final class SkinCareDailyActivity extends BaseFragmentActivity
    implements SkinCareDaily.OnRecordsChangedListener, AcneDaily.OnRecordsChangedListener, ScrollView.OnScrollViewListener {
    private static final String TAG = "SkinCareDailyActivity";
    /**
     * Intent extra that the load callback fills with the newest skin record's avatar URL when no
     * user is logged in.
     */
    private static final String AVATAR_THUMBNAIL_KEY = "AvatarThumbnail";
    /**
     * Int extra holding a Score ordinal to preselect; -1, the default when absent, leaves the
     * choice to acneDiaryMode or to later code.
     */
    private static final String SELECTED_SCORE_KEY = "SELECTED_SCORE";
    /**
     * Boolean extra; when true, loadInitialData asks the server for the week of records even if
     * the newest record is not from today.
     */
    private static final String QUERY_WHOLE_LOG_KEY = "QUERY_WHOLE_LOG";
    /**
     * Boolean extra read by finishPage; when set, the back target activity is told to return to
     * CameraActivity in turn.
     */
    private static final String SKINCAM_BACK_TO_MAKEUPCAM_KEY = "SKINCAM_BACK_TO_MAKEUPCAM";
    /**
     * String extra from which init restores a SkinCareBrandCenter through fromKey;
     * checkAcneSupport writes an empty value so init builds and loads a new center.
     */
    private static final String BRAND_CENTER_KEY = "BRAND_CENTER_KEY";

    private View brandBorder;
    private View backMenuView;
    private View leftFaceView;
    private TextView bottomBarTextSample;
    private TextView noDataText;
    private TextView noDataTextAcne;
    private TextView detectAcneText;
    private TextView analyzeSkinText;
    private View gradeTipView;
    /**
     * Read from the "DIARY_INIT_ACNE" extra in onCreate and onNewIntent. When true the screen
     * starts on the acne ring, and the acne chart rather than the skin chart drives point
     * selection on multi-day periods.
     */
    private boolean acneDiaryMode;
    /**
     * Request flag consumed once by the scroll view's layout-change listener, which then scrolls
     * toward the acne panel or the products.
     */
    private boolean needsAcneScroll;
    private boolean productsEmpty;
    /**
     * True while the selected period is 1D. The server listeners use it to drop results whose
     * granularity does not match the screen: 1D results while a longer period is shown, or longer
     * results while 1D is shown.
     */
    private boolean isOneDay;
    /**
     * Set when the first 1D result arrives from the server; tapping the 1D tab asks the server
     * again only while this is still false.
     */
    private boolean oneDayLoaded;
    /**
     * Set by a skin period tap so that the next pending scroll is consumed without moving the
     * view.
     */
    private boolean skipNextScroll;
    /**
     * Becomes true once the user selects a skin point whose record time differs from the newest
     * local record; it is reported in the pause event and is not reset in this class.
     */
    private boolean viewingPastRecord;
    private Long cartId;

    /**
     * Infinite up-and-down animation of the scroll hint button; kept so hideScrollButton can
     * cancel it and startScrollAnimation can avoid starting a second one.
     */
    private ObjectAnimator scrollAnimator;
    private View analyzeSkinButton;
    private View detectAcneButton;
    private View scrollButton;
    private View acnePanel;
    private View skinChartPanel;
    private View scorePanel;
    private View productPanel;
    private RecyclerView productGridView;
    private ItemVisibilityTracker productVisibilityTracker;
    private TextView cartCountText;
    private View cartContainer;
    private ScrollView scrollView;
    private View frontFaceView;
    private View rightFaceView;
    private ImageView avatarView;
    private View acneRedDot;
    private View skinRedDot;
    /**
     * Captured once in initViews; buildRecordMaps measures every period from this instant, so the
     * period windows stay fixed while the screen is open and move only when init runs again.
     */
    private Date now;
    /**
     * Period maps rebuilt by buildRecordMaps; they may hold one null-valued padding entry so that
     * both charts start on the same day. Chart x positions and the index helpers count through
     * these maps.
     */
    private TreeMap<Date, AcneDaily.AcneRecord> acneRecordsInPeriod;
    private TreeMap<Date, SkinCareDaily.SkinRecord> skinRecordsInPeriod;
    /**
     * Whole maps from the last load or server callback; the period maps are filtered from them,
     * and the newest entries (lastEntry) pick the default selection.
     */
    private TreeMap<Date, AcneDaily.AcneRecord> acneRecordsAll;
    private TreeMap<Date, SkinCareDaily.SkinRecord> skinRecordsAll;
    /**
     * Both arrays are indexed by Period ordinal (0 = 1D through 3 = 3M), the same order as the
     * button id arrays below; selectPeriodView keeps the two rows selected together.
     */
    private final TextView[] skinPeriodViews = new TextView[4];
    private final TextView[] acnePeriodViews = new TextView[4];

    // Single-entry maps used to draw an empty chart when a period has no records
    private TreeMap<Date, AcneDaily.AcneRecord> placeholderAcneRecords;
    private TreeMap<Date, SkinCareDaily.SkinRecord> placeholderSkinRecords;

    private SkinCareBrandListingDialog brandDialog;
    private AcneDetailDialog acneDetailDialog;
    private SkinCareDetailDialog skinDetailDialog;
    /**
     * Order must match Period ordinals, because click handling turns the matching index back into
     * a Period through Period.values()[i].
     */
    private final int[] periodButtonIds = {
            R.id.daily_1D,
            R.id.daily_1W,
            R.id.daily_1M,
            R.id.daily_3M
    };
    private final int[] acnePeriodButtonIds = {
            R.id.daily_1D_acne,
            R.id.daily_1W_acne,
            R.id.daily_1M_acne,
            R.id.daily_3M_acne
    };
    /**
     * Indexed by Score ordinal, so the line color follows the selected ring; the last entry serves
     * the acne ring.
     */
    private final int[] scoreColors = {R.color.skin_care_main_style_color, R.color.skin_care_color_generic_red, R.color.skin_care_color_generic_green, R.color.skin_care_color_generic_purple, R.color.skin_care_color_generic_yellow, R.color.skin_care_acne_main_color};
    private final int[] scoreLightColors = {R.color.skin_care_light_blue, R.color.skin_care_color_light_red, R.color.skin_care_color_light_green, R.color.skin_care_color_light_purple, R.color.skin_care_color_light_yellow, R.color.skin_care_acne_light_color};
    /**
     * One holder per ring, created in initViews from SkinCareDaily.SCORE_IDS and indexed by Score
     * ordinal.
     */
    private final ScoreViewHolder[] scoreViewHolders = new ScoreViewHolder[6];
    /**
     * Indexed by Period ordinal in selectPeriodView to set the no-data text of both charts to the
     * selected period.
     */
    private final int[] noDataStringIds = {
            R.string.skin_care_no_data_for_this_period_D1,
            R.string.skin_care_no_data_for_this_period_D7,
            R.string.skin_care_no_data_for_this_period_D30,
            R.string.skin_care_no_data_for_this_period_D90,
            R.string.skin_care_no_data_for_this_period_D180
    };
    private LineChartView skinChart;
    private LineChartView acneChart;
    private LineChartData skinChartData;
    private LineChartData acneChartData;
    private View bottomLeftContainer;

    /**
     * Each handled message gives the skin chart random targets, animates them and posts a new
     * message 300 ms later, so once started the loop repeats until its messages are removed.
     */
    private final Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            SkinCareDailyActivity.this.randomizeChartValues();
            SkinCareDailyActivity.this.skinChart.startDataAnimation();
            SkinCareDailyActivity.this.refreshHandler.sendMessageDelayed(SkinCareDailyActivity.this.refreshHandler.obtainMessage(), 300L);
        }
    };

    private Period currentPeriod = Period.TITLE_1D;

    private final ViewThrottler viewThrottler = new ViewThrottler();

    private ShoppingCartWidget shoppingCartWidget;
    /**
     * Set when the user leaves for a checkout or buyable product page; onResume clears it and
     * reloads the cart once.
     */
    private final AtomicBoolean needCartRefresh = new AtomicBoolean(false);
    private String cartUrl;
    private Labeled cartSummary;
    private TextView recordDate;
    private TextView recordSkinAge;

    private final Map<String, String> trackedParams = new TreeMap<>();

    /**
     * Called on the main thread by watchAccountChanges. A non-null user makes the screen fetch
     * from the server and upload pending records through reloadAfterLogin; null does nothing.
     */
    private void onUserInfoChecked(UserInfo userInfo) throws Exception {
        Log.debug(TAG, "check account userInfo: " + userInfo);
        if (userInfo != null) {
            reloadAfterLogin();
        }
    }

    /**
     * Picks the record field for a ring. A null record, or a Score without a case here such as
     * ACNE, yields 0. For a record with wrinkle 63, WRINKLE returns 63 and ALL returns totalScore.
     */
    public static int scoreOf(SkinCareDaily.SkinRecord record, Score score) {
        if (record != null) {
            switch (score) {
                case SPOT:
                    return record.spot;
                case WRINKLE:
                    return record.wrinkle;
                case TEXTURE:
                    return record.texture;
                case DARK_CIRCLE:
                    return record.darkCircle;
                case ALL:
                    return record.totalScore;
                default:
                    break;
            }
        }
        return 0;
    }

    /**
     * Returns -1 for a null record; drawAcneChart treats -1 as "no point" and leaves a gap on the
     * chart.
     */
    public static int geaGradeOf(AcneDaily.AcneRecord record) {
        if (record != null) {
            return record.geaGrade;
        }
        return -1;
    }

    /**
     * Combiner for Single.zip: the entries of the last two maps are copied into the first two. The
     * caller passes its own empty temporaries first, so those temporaries end up holding the
     * fetched records. The returned TRUE only gives zip a value to emit.
     */
    public static Boolean mergeMaps(TreeMap<Date, SkinCareDaily.SkinRecord> skinRecordsAll, TreeMap<Date, AcneDaily.AcneRecord> acneRecordsAll, TreeMap<Date, SkinCareDaily.SkinRecord> tmpSkinRecords, TreeMap<Date, AcneDaily.AcneRecord> tmpAcneRecords) throws Exception {
        skinRecordsAll.putAll(tmpSkinRecords);
        acneRecordsAll.putAll(tmpAcneRecords);
        return Boolean.TRUE;
    }

    /**
     * Subscribed after the acne detail dialog reports a change. A deleted selected record only
     * redraws its card. Otherwise the other granularity is refetched with the forced flag and the
     * current one without it; for example, on 1W it forces 1D and then requests 1W.
     */
    private void refreshAcneAfterDialog(TreeMap<Date, AcneDaily.AcneRecord> acneRecordTreeMap) throws Exception {
        AcneDaily.AcneRecord record = this.selectedAcneRecord;
        if (record.isDeleted) {
            this.showAcneRecord(record, true);
        } else {
            switch (this.currentPeriod) {
            case TITLE_1D:
                AcneDaily.fetchRecordsFromServer(Period.TITLE_1W, true);
                break;
            default:
                AcneDaily.fetchRecordsFromServer(Period.TITLE_1D, true);
                break;
            }
            AcneDaily.fetchRecordsFromServer(this.currentPeriod, false);
        }
    }

    /**
     * The dialog may hand back an edited record, so it replaces selectedAcneRecord before the
     * current period is reloaded. The field is nulled even when nothing changed.
     */
    private void onAcneDialogDismissed(DialogInterface dialog) {
        if (this.acneDetailDialog.isNeedsRefresh()) {
            final Date selectedDate = this.selectedAcneRecord.date;
            this.selectedAcneRecord = this.acneDetailDialog.getAcneRecord();
            AcneDaily.loadRecordsRx(this.currentPeriod).subscribe(this::refreshAcneAfterDialog);
        }
        this.acneDetailDialog = null;
    }

    /**
     * Handles taps on either period row through three paths. Leaving 1D for a longer period
     * reloads skin and acne records for the new period and waits for both. Moving between longer
     * periods only reselects the tab from the maps already in memory. Tapping 1D loads 1D for skin
     * and acne separately and asks the server only if 1D has not arrived yet.
     */
    private void onPeriodClicked(View view) {
        // True when the tapped view is not a 1D tab in either row.
        if (view != this.skinPeriodViews[0] && view != this.acnePeriodViews[0]) {
            if (this.currentPeriod == Period.TITLE_1D) {
                // Turns the tapped view into a Period by its index in either row; if nothing
                // matches, the value stays 1D.
                Period newPeriod = Period.TITLE_1D;
                for (int i = 0; i < skinPeriodViews.length; i++) {
                    if (view == this.skinPeriodViews[i] || view == this.acnePeriodViews[i]) {
                        newPeriod = Period.values()[i];
                    }
                }
                final Period period = newPeriod;
                final TreeMap<Date, SkinCareDaily.SkinRecord> tmpSkinRecords = new TreeMap<>();
                final TreeMap<Date, AcneDaily.AcneRecord> tmpAcneRecords = new TreeMap<>();
                // zip waits for both loads; the combiner fills the temporaries on an io thread,
                // and the consumer redraws on the main thread.
                Single.zip(SkinCareDaily.fetchRecordsRx(newPeriod), AcneDaily.loadRecordsRx(newPeriod), (skinRecords, acneRecords) -> mergeMaps(tmpSkinRecords, tmpAcneRecords, skinRecords, acneRecords)).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isOk) throws Exception {
                        // Acne goes first so acneRecordsAll is already replaced when
                        // updateSkinRecords rebuilds the period maps and redraws.
                        SkinCareDailyActivity.this.onAcneRecordsReady(tmpAcneRecords, period);
                        SkinCareDailyActivity.this.updateSkinRecords(period, tmpSkinRecords);
                        if (acneDiaryMode) {
                            SkinCareDailyActivity.this.refreshAcneSection(period, true);
                        }
                        // Clears the flag set by an acne tab tap, so later redraws no longer force
                        // the newest acne point.
                        selectLastAcneBar = false;
                    }
                }, ErrorConsumers.errorLogger);
            } else {
                // No load here: selectPeriodView redraws both charts from the whole maps already
                // held.
                selectPeriodView(view);
                selectLastAcneBar = false;
            }
        } else {
            // 1D path: skin and acne load separately, and each redraws as soon as its own map
            // arrives.
            final Period periodToResume = Period.TITLE_1D;
            SkinCareDaily.fetchRecordsRx(periodToResume).subscribe(new io.reactivex.functions.Consumer<TreeMap<Date, SkinCareDaily.SkinRecord>>() {
                @Override
                public void accept(TreeMap<Date, SkinCareDaily.SkinRecord> skinRecordTreeMap) throws Exception {
                    SkinCareDailyActivity.this.updateSkinRecords(periodToResume, skinRecordTreeMap);
                    if (!oneDayLoaded) {
                        SkinCareDaily.refreshRecords(periodToResume, false);
                    }
                }
            }, ErrorConsumers.errorLogger);
            AcneDaily.loadRecordsRx(periodToResume).subscribe(new io.reactivex.functions.Consumer<TreeMap<Date, AcneDaily.AcneRecord>>() {
                @Override
                public void accept(TreeMap<Date, AcneDaily.AcneRecord> acneRecordTreeMap) throws Exception {
                    SkinCareDailyActivity.this.onAcneRecordsReady(acneRecordTreeMap, periodToResume);
                    SkinCareDailyActivity.this.refreshAcneSection(periodToResume, true);
                    // Asks the server only while no 1D result has arrived, so repeated 1D taps
                    // reuse the local load.
                    if (!oneDayLoaded) {
                        AcneDaily.fetchRecordsFromServer(periodToResume, false);
                    }
                }
            }, ErrorConsumers.errorLogger);
        }
        // Only skin row taps produce a period event, because sendPeriodEvent searches
        // skinPeriodViews alone; acne row taps send nothing.
        sendPeriodEvent(view);
    }

    /**
     * Stores the acne map. In acne diary mode it also selects the period tab and the acne ring,
     * which redraws both charts, and asks for the scroll to the acne panel after the next layout.
     */
    private void onAcneRecordsReady(TreeMap<Date, AcneDaily.AcneRecord> acneDailyAll, Period period) {
        acneRecordsAll = acneDailyAll;
        if (acneDiaryMode) {
            this.needsAcneScroll = true;
            // Passing the skin row's view is enough: selectPeriodView marks both rows at the same
            // index.
            selectPeriodView(skinPeriodViews[period.ordinal()]);
            selectScoreView(scoreViewHolders[Score.ACNE.ordinal()].getRoot());
        }
    }

    /**
     * Maps the tapped thumbnail to the index handed to AcneDetailDialog: 0 left, 1 front, 2 right.
     */
    private final View.OnClickListener faceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == leftFaceView) {
                SkinCareDailyActivity.this.showDetailDialog(0);
            } else if (v == frontFaceView) {
                SkinCareDailyActivity.this.showDetailDialog(1);
            } else if (v == rightFaceView) {
                SkinCareDailyActivity.this.showDetailDialog(2);
            }
        }
    };
    /**
     * A tap on the already selected tab does nothing. Otherwise the next automatic scroll is
     * suppressed and the acne chart is told not to jump to its last point.
     */
    private final View.OnClickListener skinPeriodClickListener = new View.OnClickListener() {
        @Override
        @SuppressLint("CheckResult")
        public void onClick(View view) {
            if (!view.isSelected()) {
                skipNextScroll = true;
                selectLastAcneBar = false;
                SkinCareDailyActivity.this.onPeriodClicked(view);
            }
        }
    };
    /**
     * Unlike the skin row, sets selectLastAcneBar, so the acne chart selects its newest point and
     * acne selection pairs with the newest skin record.
     */
    private final View.OnClickListener acnePeriodClickListener = new View.OnClickListener() {
        @Override
        @SuppressLint("CheckResult")
        public void onClick(View view) {
            if (!view.isSelected()) {
                selectLastAcneBar = true;
                SkinCareDailyActivity.this.onPeriodClicked(view);
            }
        }
    };

    /**
     * Shows or hides the acne info block. While the acne ring is selected the product panel
     * follows, but it stays hidden when there are no acne products or the acne feature is off.
     */
    private void setAcneInfoVisibility(int visibility) {
        this.acnePanel.findViewById(R.id.acneInfoPanel).setVisibility(visibility);
        if (currentScore == Score.ACNE) {
            productPanel.setVisibility(CollectionUtils.isEmpty(acneProducts) || !AcneDaily.isFeatureEnabled() ? View.GONE : visibility);
        }
    }

    /**
     * Walks the records in date order and selects the point at the position where the exact date
     * matches; the map given has no padding entry. If no date matches, nothing is selected.
     */
    private void selectSkinRecordOnChart(Map<Date, SkinCareDaily.SkinRecord> skinRecords, Date date) {
        Log.debug(TAG, "selectCurSkinRecord start");
        int i = 0;
        for (final SkinCareDaily.SkinRecord skinRecord : skinRecords.values()) {
            Log.debug(TAG, "selectCurSkinRecord");
            if (skinRecord.date.equals(date)) {
                Log.debug(TAG, "selectCurSkinRecord mLineChart selectValue");
                skinChart.selectValue(new SelectedValue(skinChartData.getLines().size() - 1, i, SelectedValue.SelectedValueType.LINE));
                break;
            }
            i++;
        }
    }

    /**
     * Server callback for skin records. The result is applied only when its granularity matches
     * the screen: a 1D result while isOneDay, or a longer one while not. It is drawn for
     * currentPeriod, and the red dot is updated either way.
     */
    @Override
    public void onSkinRecordsChanged(final Period period, TreeMap<Date, SkinCareDaily.SkinRecord> skinListFromServer) {
        if (Period.TITLE_1D == period) {
            oneDayLoaded = true;
        }
        if ((Period.TITLE_1D == period && isOneDay) || (Period.TITLE_1D != period && !isOneDay)) {
            updateSkinRecords(currentPeriod, skinListFromServer);
        }
        // The dot shows when none of the given dates falls on today.
        setVisibilityForToday(skinRedDot, skinListFromServer.keySet());
    }

    private ProductMenuAdapter productAdapter;
    private Score currentScore;

    /**
     * Leaves product detail mode: slides the left container back, hides the back arrow and
     * rebuilds the list without snapping.
     */
    private void resetBrandPanel() {
        bottomLeftContainer.setTranslationX(0.0F);
        backMenuView.setVisibility(View.INVISIBLE);
        setupProductList(getProductsForCurrentScore(), false);
    }

    /**
     * An empty date set leaves todayNotFound true, so the view becomes VISIBLE.
     */
    private void setVisibilityForToday(View view, Set<Date> dates) {
        final Date today = new Date();
        boolean todayNotFound = true;
        for (Date date : dates) {
            if (DateUtils.isSameDay(today, date)) {
                todayNotFound = false;
                break;
            }
        }
        view.setVisibility(todayNotFound ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Asks the server to delete only when the record has a uid. The local record is flagged and
     * its thumbnail strings are blanked, so the card loads no old images.
     */
    private void markRecordDeleted(AcneDaily.AcneRecord acneRecord) {
        if (!TextUtils.isEmpty(acneRecord.uid)) {
            AcneDaily.deleteServerRecord(acneRecord.uid);
        }
        acneRecord.isDeleted = true;
        acneRecord.frontFaceThumbnail = "";
        acneRecord.leftFaceThumbnail = "";
        acneRecord.rightFaceThumbnail = "";
    }

    /** The brand listing was closed on a brand: it becomes the selected one. */
    public void onBrandListingClosed(Brand brand) {
        applyBrandSelection(brand);
    }

    /**
     * Applies the brand and, unless it is NULL_BRAND, clicks the ALL ring; that click does nothing
     * if ALL is already selected.
     */
    public void applyBrandSelection(Brand brand) {
        applyBrand(brand);
        if (selectedBrand != Brand.NULL_BRAND) {
            scoreClickListener.onClick(scoreViewHolders[Score.ALL.ordinal()].getRoot());
        }
    }

    /**
     * Gap kept above the skin chart panel's bottom edge when the view scrolls to the acne section.
     */
    private final int acneScrollOffset = ResourceUtils.getDimenPixels(R.dimen.t25dp);

    /**
     * Caps grades at 4 and inverts them onto the 0..100 chart so grade 0 sits highest: 0 gives 90,
     * 2 gives 50, and 4 or more gives 10.
     */
    private int gradeToY(int grade) {
        return (4 - (grade > 4 ? 4 : grade)) * 20 + 10;
    }

    /**
     * Random source for pickBrandWithProducts when it picks a fallback brand.
     */
    private final SecureRandom randomSource = RandomSource.getSecureRandom();

    /**
     * x positions count every map entry, padding included, so the acne axis lines up day for day
     * with the skin axis. An entry with a null value or a grade of -1 keeps its slot and label but
     * gets no point.
     */
    private void drawAcneChart(final Map<Date, AcneDaily.AcneRecord> acneDailyPeriod, final Period period) {
        if (acneDailyPeriod == null) {
            return;
        }
        List<AxisValue> axisValuesX = new ArrayList<>();
        List<AxisValue> axisValuesY = new ArrayList<>();
        List<PointValue> pointValuesViewerQrCodeStatusImpl = new ArrayList<>();
        int numberOfPoints = acneDailyPeriod.size();
        int i = 0;
        for (Map.Entry<Date, AcneDaily.AcneRecord> entry : acneDailyPeriod.entrySet()) {
            // Labels are thinned by shouldShowLabel; unlabeled slots get an empty string so every
            // x position still exists.
            if (shouldShowLabel(period, i, numberOfPoints)) {
                axisValuesX.add(new AxisValue(i).setLabel(formatAxisLabel(entry.getKey(), period)));
            } else {
                axisValuesX.add(new AxisValue(i).setLabel(""));
            }
            if (entry.getValue() != null) {
                int grade = geaGradeOf(entry.getValue());
                if (grade > -1) {
                    pointValuesViewerQrCodeStatusImpl.add(new PointValue(i, gradeToY(grade)));
                }
            }
            i++;
        }
        // Last x index of the axis. For 1D it is the entry count minus 1. For other periods it is
        // getDays() minus 1, so the axis keeps its full width however few records exist; a period
        // of 30 days spans 0..29.
        final int num = (period == Period.TITLE_1D ? axisValuesX.size() : period.getDays()) - 1;
        // y labels sit at gradeToY positions, so "0" is near the top and "4+" near the bottom.
        for (int grade = 0; grade <= 4; grade++) {
            axisValuesY.add(new AxisValue(gradeToY(grade)).setLabel(grade + (grade == 4 ? "+" : "")));
        }
        Line line = new Line(pointValuesViewerQrCodeStatusImpl);
        line.setColor(ContextCompat.getColor(this, R.color.skin_care_acne_main_color));
        line.setPointColor(ContextCompat.getColor(this, R.color.skin_care_acne_main_color));
        line.setShape(ValueShape.CIRCLE);
        line.setCubic(false);
        line.setFilled(true);
        line.setHasLines(true);
        line.setAreaTransparency(30);
        // Point markers are drawn only while the last x index is below 30; longer axes show just
        // the line and its filled area.
        line.setHasPoints(num + 0 < 30);
        line.setPointRadius(4);
        line.setStrokeWidth(2);
        acneChartData = new LineChartData(Collections.singletonList(line));
        acneChartData.setAxisXBottom(new Axis(axisValuesX).setTextSize(9).setMaxLabelChars(0).setTextColor(ContextCompat.getColor(this, R.color.skin_care_dark_text_color)).setLineColor(ContextCompat.getColor(this, R.color.skin_care_line_chart_color)));
        acneChartData.setAxisYLeft(new Axis(axisValuesY).setTextSize(9).setMaxLabelChars(0).setTextColor(ContextCompat.getColor(this, R.color.skin_care_dark_text_color)).setLineColor(ContextCompat.getColor(this, R.color.transparent)));
        acneChart.setChartRenderer(acneChart.getChartRenderer());
        acneChart.setPadding(20, 0, 20, 0);
        acneChart.setLineChartData(acneChartData);
        // On multi-day periods outside acne diary mode, the acne selection follows the selected
        // skin record's date. In the other case the last plotted point is selected and touch
        // selection is turned on.
        if (!acneDiaryMode && currentPeriod != Period.TITLE_1D) {
            SkinCareDaily.SkinRecord skinRecord = selectedSkinRecord;
            if (skinRecord != null) {
                int indexOfAcneRecord = indexOfAcneRecord(findAcneRecordOn(skinRecord.date));
                // indexOfAcneRecord skips null padding, matching the position of the point in the
                // line's value list rather than its x value.
                if (indexOfAcneRecord > -1) {
                    acneChart.selectValue(new SelectedValue(acneChartData.getLines().size() - 1, indexOfAcneRecord, SelectedValue.SelectedValueType.LINE));
                }
            }
            // After an acne tab tap, the newest point wins over the date-matched one; with no
            // points at all, only an error is logged.
            if (selectLastAcneBar) {
                int size2 = pointValuesViewerQrCodeStatusImpl.size() - 1;
                if (size2 > -1) {
                    acneChart.selectValue(new SelectedValue(acneChartData.getLines().size() - 1, size2, SelectedValue.SelectedValueType.LINE));
                } else {
                    Log.error(TAG, "generateAcneLineChart: index out of bound");
                }
            }
        } else {
            acneChart.setValueSelectionEnabled(true);
            acneChart.selectValue(new SelectedValue(acneChartData.getLines().size() - 1, pointValuesViewerQrCodeStatusImpl.size() - 1, SelectedValue.SelectedValueType.LINE));
        }
        acneChart.setZoomEnabled(false);
        acneChart.setScrollEnabled(false);
        // Passing -1 for top and bottom gives the full 0..100 vertical range over x 0..num.
        setViewport(0, num, -1.0F, -1.0F, acneChart);
    }

    private Brand selectedBrand = Brand.NULL_BRAND;

    /**
     * Opens the acne detail dialog only when the selected record has all three result images.
     * Otherwise it shows the photo-deleted toast, and a null selection does nothing.
     */
    @SuppressLint("CheckResult")
    private void showDetailDialog(final int i) {
        if (selectedAcneRecord == null) {
            return;
        }
        if (!TextUtils.isEmpty(selectedAcneRecord.leftFaceResultImg) && !TextUtils.isEmpty(selectedAcneRecord.frontFaceResultImg) && !TextUtils.isEmpty(selectedAcneRecord.rightFaceResultImg)) {
            this.acneDetailDialog = new AcneDetailDialog(this, this, selectedAcneRecord, i);
            this.acneDetailDialog.show();
            this.acneDetailDialog.setOnDismissListener(dialog -> onAcneDialogDismissed(dialog));
            return;
        }
        ToastUtils.show(Globals.getInstance().getString(R.string.skin_care_photo_deleted));
    }

    /**
     * Retargets the existing points to another score and animates, instead of rebuilding the
     * chart. index advances only for non-null entries, which matches the order in which
     * drawSkinChart added the points. The line is then recolored to the ring's color.
     */
    private void updateSkinChartScores(final Score score) {
        if (skinRecordsInPeriod != null && !skinRecordsInPeriod.isEmpty()) {
            int index = 0;
            int lowestScore = 100;
            int highestScore = 0;
            for (Map.Entry<Date, SkinCareDaily.SkinRecord> entry : skinRecordsInPeriod.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                final PointValue pointValue = skinChartData.getLines().get(0).getValues().get(index);
                final int current = scoreOf(entry.getValue(), score);
                pointValue.setTarget(pointValue.getX(), current);
                if (current < lowestScore) {
                    lowestScore = current;
                }
                if (current > highestScore) {
                    highestScore = current;
                }
                ++index;
            }
            // Keeps the current horizontal range and restores the full 0..100 vertical range.
            setViewport(skinChart.getCurrentViewport().left, skinChart.getCurrentViewport().right, -1.0F, -1.0F, skinChart);
        }
        if (skinChartData != null && skinChartData.getLines().get(0) != null) {
            skinChartData.getLines().get(0)
                    .setColor(ContextCompat.getColor(this, scoreColors[score.ordinal()]))
                    .setPointColor(ContextCompat.getColor(this, scoreColors[score.ordinal()]));
        }
        if (skinChart != null) {
            skinChart.startDataAnimation();
        }
    }

    private void selectFirstBrand() {
        // Selects nothing when findDefaultBrandIndex finds no brand with products (-1).
        final int i = this.findDefaultBrandIndex();
        if (i >= 0) {
            this.applyBrandSelection(this.brands.get(i));
        }
    }

    /**
     * Brands come from the brand center, matched to the record's age and four scores; without a
     * center or record the list is empty. An automatic first pick happens only while no brand is
     * selected, so a user's choice survives later record changes.
     */
    private void updateBrands(final SkinCareDaily.SkinRecord skinRecord) {
        if (this.brandCenter != null && skinRecord != null) {
            this.brands = this.brandCenter.getBrandsFor(skinRecord.skinAge, skinRecord.spot, skinRecord.wrinkle, skinRecord.texture, skinRecord.darkCircle);
        } else {
            this.brands = Collections.emptyList();
        }
        if (this.selectedBrand == Brand.NULL_BRAND && !this.brands.isEmpty()) {
            this.selectFirstBrand();
        }
    }

    private List<Brand> brands = Collections.emptyList();

    private final AlignStartLinearSnapHelper snapHelper = new AlignStartLinearSnapHelper();

    /**
     * Returns the first enabled brand that has products. Enabled brands without products are
     * dropped from the candidates, while disabled brands stay in. If none wins, a random remaining
     * candidate with products is chosen. For example, [A enabled without products, B disabled with
     * products] returns B's index.
     */
    private int findDefaultBrandIndex() {
        List<Brand> candidates = new ArrayList<>(brands);
        Iterator<Brand> iterator = candidates.iterator();
        while (iterator.hasNext()) {
            Brand brand = iterator.next();
            if (brand.isEnabled()) {
                if (!getProductsForBrand(brand).isEmpty()) {
                    return brands.indexOf(brand);
                }
                iterator.remove();
            }
        }
        if (candidates.isEmpty()) {
            return -1;
        }
        Optional<Brand> brand = pickBrandWithProducts(candidates);
        if (brand.isPresent()) {
            return brands.indexOf(brand.get());
        }
        return -1;
    }

    /**
     * b false does nothing. A null record shows an empty card dated at the selected skin record,
     * or today if there is none. Otherwise the record becomes the selected one and its card,
     * thumbnails and per-face counts are filled.
     */
    private void showAcneRecord(final AcneDaily.AcneRecord acneRecord, final boolean b) {
        if (!b) {
            return;
        }
        if (acneRecord == null) {
            SkinCareDaily.SkinRecord skinRecord = this.selectedSkinRecord;
            this.updateAcneCard(null, (skinRecord != null) ? skinRecord.date : new Date());
            return;
        }
        this.selectedAcneRecord = acneRecord;
        this.updateAcneCard(acneRecord, acneRecord.date);
        if (AcneDaily.getRecordMap().keySet().contains(acneRecord.date)) {
            this.markRecordDeleted(acneRecord);
        }
        final ImageView frontFaceImage = (ImageView) this.acnePanel.findViewById(R.id.frontFaceImage);
        // Thumbnails load only when non-null; an empty string makes Glide load nothing useful,
        // which is how blanked records show no image.
        if (acneRecord.frontFaceThumbnail != null) {
            Glide.with(this).load(acneRecord.frontFaceThumbnail).into(frontFaceImage);
        }
        final ImageView leftFaceImage = (ImageView) this.acnePanel.findViewById(R.id.leftFaceImage);
        if (acneRecord.leftFaceThumbnail != null) {
            Glide.with(this).load(acneRecord.leftFaceThumbnail).into(leftFaceImage);
        }
        final ImageView rightFaceImage = (ImageView) this.acnePanel.findViewById(R.id.rightFaceImage);
        if (acneRecord.rightFaceThumbnail != null) {
            Glide.with(this).load(acneRecord.rightFaceThumbnail).into(rightFaceImage);
        }
        final TextView frontFaceInfo = (TextView) this.acnePanel.findViewById(R.id.frontFaceInfo);
        final TextView leftFaceInfo = (TextView) this.acnePanel.findViewById(R.id.leftFaceInfo);
        final TextView rightFaceInfo = (TextView) this.acnePanel.findViewById(R.id.rightFaceInfo);
        // The format resource takes three counts per face (pimples, blackheads, pigmented marks),
        // and the result is parsed as HTML for styling.
        frontFaceInfo.setText(Html.fromHtml(String.format(this.getString(R.string.acne_detail_info), acneRecord.frontFacePimple, acneRecord.frontFaceBlackhead, acneRecord.frontFacePigmentedMark)));
        leftFaceInfo.setText(Html.fromHtml(String.format(this.getString(R.string.acne_detail_info), acneRecord.leftFacePimple, acneRecord.leftFaceBlackhead, acneRecord.leftFacePigmentedMark)));
        rightFaceInfo.setText(Html.fromHtml(String.format(this.getString(R.string.acne_detail_info), acneRecord.rightFacePimple, acneRecord.rightFaceBlackhead, acneRecord.rightFacePigmentedMark)));
    }

    /**
     * Sets the starting ring from the intent or from acne diary mode, then chooses the starting
     * period from local data off the main thread and draws. Logged-in users also get server
     * refreshes afterwards.
     */
    @SuppressLint("CheckResult")
    private void loadInitialData() {
        int score = getIntent().getIntExtra(SELECTED_SCORE_KEY, -1);
        if (score != -1) {
            this.currentScore = Score.values()[score];
        } else if (acneDiaryMode) {
            this.currentScore = Score.ACNE;
        }
        // Both run synchronously on the caller's thread before the asynchronous load below starts.
        SkinCareDaily.syncLocalSkinRecord();
        AcneDaily.copyUploadToLocal();
        Single.just(getIntent()).map(new io.reactivex.functions.Function<Intent, DailyLoadResult>() {
            @Override
            public DailyLoadResult apply(Intent intent) throws Exception {
                boolean needsWeekRefresh = intent.getBooleanExtra(QUERY_WHOLE_LOG_KEY, false);
                // Starts from the local 1W load; the 3M filter only decides whether recent records
                // exist and which one is newest.
                Period period = Period.TITLE_1W;
                TreeMap<Date, SkinCareDaily.SkinRecord> skinRecordOnLocal = SkinCareDaily.loadRecords(period);
                TreeMap<Date, SkinCareDaily.SkinRecord> skinRecordOnLocalIn3M = SkinCareDaily.filterRecordsByPeriod(new Date(), skinRecordOnLocal, Period.TITLE_3M, false);
                TreeMap<Date, AcneDaily.AcneRecord> acneRecordOnLocal = AcneDaily.loadRecords(period);
                TreeMap<Date, AcneDaily.AcneRecord> acneRecordOnLocalIn3M = AcneDaily.filterRecordsByPeriod(new Date(), acneRecordOnLocal, Period.TITLE_3M, false);
                // These flags start true and are only ever cleared here; a cleared skin flag hides
                // the skin chart panel in the callback below.
                if (skinRecordOnLocalIn3M == null || skinRecordOnLocalIn3M.isEmpty()) {
                    hasSkinRecords = false;
                }
                if (acneRecordOnLocalIn3M == null || acneRecordOnLocalIn3M.isEmpty()) {
                    hasAcneRecords = false;
                }
                if (SkinCareDailyActivity.this.acneDiaryMode) {
                    if (acneRecordOnLocalIn3M != null && !acneRecordOnLocalIn3M.isEmpty()) {
                        AcneDaily.AcneRecord newestRecord = acneRecordOnLocalIn3M.lastEntry().getValue();
                        // A newest record from today switches the start to 1D, reloads the local
                        // records for 1D and requests a week refresh as well.
                        if (newestRecord != null && DateUtils.isSameDay(newestRecord.date, new Date())) {
                            period = Period.TITLE_1D;
                            acneRecordOnLocal = AcneDaily.loadRecords(period);
                            needsWeekRefresh = true;
                        } else {
                            // Otherwise getPeriodOf chooses the period that covers the newest
                            // record.
                            period = AcneDaily.getPeriodOf(newestRecord);
                        }
                    }
                } else if (skinRecordOnLocalIn3M != null && !skinRecordOnLocalIn3M.isEmpty()) {
                    final SkinCareDaily.SkinRecord newestRecord2 = skinRecordOnLocalIn3M.lastEntry().getValue();
                    if (newestRecord2 != null && DateUtils.isSameDay(newestRecord2.date, new Date())) {
                        period = Period.TITLE_1D;
                        skinRecordOnLocal = SkinCareDaily.loadRecords(period);
                        needsWeekRefresh = true;
                    } else {
                        period = SkinCareDaily.getPeriodOf(newestRecord2);
                    }
                }
                return new DailyLoadResult(skinRecordOnLocal, acneRecordOnLocal, period, needsWeekRefresh);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<DailyLoadResult>() {
            @Override
            public void accept(DailyLoadResult loadResult) throws Exception {
                if (!hasSkinRecords) {
                    skinChartPanel.setVisibility(View.GONE);
                }
                // Skin is drawn before acne, and the activity registers for server changes only
                // after this first local draw.
                SkinCareDailyActivity.this.updateSkinRecords(loadResult.period, loadResult.skinRecords);
                SkinCareDailyActivity.this.onAcneRecordsReady(loadResult.acneRecords, loadResult.period);
                SkinCareDailyActivity.this.refreshAcneSection(loadResult.period, true);
                SkinCareDaily.addListener(SkinCareDailyActivity.this);
                AcneDaily.addListener(SkinCareDailyActivity.this);
                // Logged-in users get 1D from the server, plus 1W when a week refresh was
                // requested. Guests instead have the newest record's avatar URL stored on the
                // intent.
                if (AccountManager.getUserInfo() != null) {
                    if (loadResult.needsWeekRefresh) {
                        SkinCareDaily.refreshRecords(Period.TITLE_1W, false);
                        AcneDaily.fetchRecordsFromServer(Period.TITLE_1W, false);
                    }
                    SkinCareDaily.refreshRecords(Period.TITLE_1D, false);
                    AcneDaily.fetchRecordsFromServer(Period.TITLE_1D, false);
                } else if (SkinCareDailyActivity.this.hasSkinData()) {
                    final SkinCareDaily.SkinRecord newestRecord = SkinCareDailyActivity.this.skinRecordsAll.lastEntry().getValue();
                    SkinCareDailyActivity.this.getIntent().putExtra(AVATAR_THUMBNAIL_KEY, newestRecord.avatarUrl.toString());
                }
            }
        }, ErrorConsumers.errorLogger);
    }

    /**
     * Screens taller than 1.78 times their width get the larger top margin: 2340x1080 (2.17) uses
     * t30dp, while 1920x1080 (1.777) uses t15dp.
     */
    private void updateChartMargins() {
        final boolean isTallScreen = (float) ResourceUtils.getScreenHeight() / ResourceUtils.getScreenWidth() > 1.78F;
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.skinChartPanel.getLayoutParams();
        layoutParams.setMargins(0, ResourceUtils.getDimenPixels(isTallScreen ? R.dimen.t30dp : R.dimen.t15dp), 0, 0);
        this.skinChartPanel.setLayoutParams(layoutParams);
    }

    /**
     * Rebuilds the period maps and draws the skin chart. With no records in the period, the
     * selection is cleared, the one-entry placeholder draws empty axes, and the no-data text
     * shows.
     */
    private void drawScoreChart(Period period, Score score) {
        if (period == null || score == null) {
            return;
        }
        buildRecordMaps(period);
        SkinCareDaily.printRecords(this.skinRecordsInPeriod);
        if (this.skinRecordsInPeriod != null && !this.skinRecordsInPeriod.isEmpty()) {
            this.drawSkinChart(this.skinRecordsInPeriod, period, score);
            this.skinChartPanel.setVisibility(View.VISIBLE);
            this.setNoDataSkinVisible(false);
        } else {
            this.setSelectedSkinRecord(null, null);
            this.drawSkinChart(this.placeholderSkinRecords, period, score);
            this.setNoDataSkinVisible(true);
        }
    }

    /**
     * Filters both whole maps to the period from now; the period maps are always fresh TreeMaps
     * even when filtering returns null.
     */
    private void buildRecordMaps(final Period period) {
        final TreeMap<Date, SkinCareDaily.SkinRecord> skinRecords = SkinCareDaily.filterRecordsByPeriod(this.now, this.skinRecordsAll, period, true);
        final TreeMap<Date, AcneDaily.AcneRecord> acneRecords = AcneDaily.filterRecordsByPeriod(this.now, this.acneRecordsAll, period, true);
        this.skinRecordsInPeriod = new TreeMap<>();
        this.acneRecordsInPeriod = new TreeMap<>();
        // Align the first dates of both charts so their x axes cover the same days
        if (period != Period.TITLE_1D && skinRecords != null && !skinRecords.isEmpty() && acneRecords != null && !acneRecords.isEmpty()
                && !DateUtils.isSameDay(skinRecords.firstKey(), acneRecords.firstKey())) {
            // One map gets a null value keyed by the other map's first date, so both period maps
            // start on the same day and the two charts line up x for x.
            if (DateUtils.compareDays(skinRecords.firstKey(), acneRecords.firstKey()) > 0L) {
                this.acneRecordsInPeriod.put(skinRecords.firstKey(), null);
            } else {
                this.skinRecordsInPeriod.put(acneRecords.firstKey(), null);
            }
        }
        if (skinRecords != null) {
            this.skinRecordsInPeriod.putAll(skinRecords);
        }
        if (acneRecords != null) {
            this.acneRecordsInPeriod.putAll(acneRecords);
        }
    }

    /**
     * For non-acne rings an empty list falls back to a random brand's products. The panel is only
     * hidden here, never shown; applyProducts makes it visible. Each call builds a new adapter.
     */
    private void setupProductList(List<Product> products, final boolean addSnap) {
        List<Product> shownProducts = CollectionUtils.isEmpty(products) && this.currentScore != Score.ACNE ? this.fallbackProducts(products) : products;
        if (CollectionUtils.isEmpty(shownProducts) || (this.currentScore == Score.ACNE && !AcneDaily.isFeatureEnabled())) {
            this.productPanel.setVisibility(View.GONE);
        }
        this.productAdapter = new ProductMenuAdapter(this, shownProducts, addSnap, currentScore, productClickListener, moreClickListener);
        this.productGridView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        this.productGridView.setAdapter(this.productAdapter);
        // Removed before it is added so repeated rebuilds keep a single listener on the strip.
        this.productGridView.removeOnScrollListener(this.productScrollListener);
        this.productGridView.addOnScrollListener(this.productScrollListener);
        // Snapping is used only in detail mode; passing null detaches the helper from any previous
        // list.
        if (addSnap) {
            this.snapHelper.attachTo(this.productGridView);
        } else {
            this.snapHelper.attachTo(null);
        }
    }

    /**
     * Every scroll reports newly visible products and the acne routine; both reports skip ids
     * already sent.
     */
    private final RecyclerView.OnScrollListener productScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            SkinCareDailyActivity.this.sendProductShowEvents();
            SkinCareDailyActivity.this.sendProductRoutineShow();
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        }
    };
    private final ProductMenuAdapter.OnProductClickListener productClickListener = this::onProductClicked;
    /**
     * Selects the item before opening it, so the adapter's selected item is the one opened.
     */
    private final ProductMenuAdapter.OnMoreClickListener moreClickListener = (final int position) -> {
        this.productAdapter.setSelectedPosition(position);
        this.openProduct(this.productAdapter.getSelectedItem().getProduct());
    };
    private ImageView brandIconView;
    private View brandIndicator;

    /**
     * Acne feature state seen by the last init; checkAcneSupport compares it with the current
     * state after an account change.
     */
    private boolean acneFeatureWasEnabled;

    /**
     * If the acne feature was on, is now off and the screen is in acne diary mode, a dialog sends
     * the user to SkinCareActivity and closes this screen. Otherwise the brand state is reset and
     * init rebuilds the whole screen.
     */
    private void checkAcneSupport() {
        if (acneFeatureWasEnabled && !AcneDaily.isFeatureEnabled() && acneDiaryMode) {
            new AlertDialog.Builder(this).setNoTitle()
                    .setPositiveButton(R.string.dialog_Ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final Intent intent = new Intent(SkinCareDailyActivity.this, SkinCareActivity.class);
                            SkinCareDailyActivity.this.startActivity(intent);
                            SkinCareDailyActivity.this.finish();
                        }
                    })
                    .setMessage(R.string.account_not_support_acne)
                    .show();
        } else {
            this.selectedBrand = Brand.NULL_BRAND;
            this.brandCenter = null;
            // An empty key makes init skip fromKey and create and load a new brand center.
            getIntent().putExtra(BRAND_CENTER_KEY, "");
            this.init();
        }
    }

    private SkinCareBrandCenter brandCenter;

    /**
     * Order matters: the layout must be set before initViews finds views, and loadInitialData and
     * initCart use those views. Pending uploads start here, and the connectivity receiver is
     * swapped so repeated init calls do not register it twice.
     */
    public final void init() {
        final String centerKey = getIntent().getStringExtra(BRAND_CENTER_KEY);
        if (!TextUtils.isEmpty(centerKey)) {
            final Optional<SkinCareBrandCenter> val = SkinCareBrandCenter.fromKey(centerKey);
            this.brandCenter = val.isPresent() ? val.get() : null;
        }
        if (brandCenter == null) {
            this.brandCenter = new SkinCareBrandCenter();
            // Brand loading runs in the background, and its subscription is handed to
            // addDisposable; its result is not awaited here.
            this.addDisposable(this.brandCenter.loadBrands().subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), ErrorConsumers.errorLogger));
        }
        final File file = new File(DownloadFolderHelper.getAcneAnimationFolder());
        // The acne animation is downloaded only when the feature is on and its folder does not
        // exist yet.
        if (AcneDaily.isFeatureEnabled() && !file.exists()) {
            addDisposable(LauncherFragment.downloadAcneAnimation());
        }
        acneFeatureWasEnabled = AcneDaily.isFeatureEnabled();
        this.selectLastAcneBar = false;
        this.acneValueSelected = false;
        this.setContentView(R.layout.activity_skin_care_acne_daily);
        this.initViews();
        this.loadInitialData();
        this.initCart();
        SkinCareDaily.uploadSkinRecords();
        AcneDaily.uploadPendingRecords();
        if (!NetworkUtils.isConnected(Globals.getInstance()) && SkinCareDaily.hasUploadSkinRecords()) {
            ToastUtils.showRes(R.string.skin_care_no_network_connection);
        }
        if (this.connectivityReceiver != null) {
            Globals.getInstance().unregisterReceiver(this.connectivityReceiver);
        }
        // Registered on the application context; onDestroy unregisters it.
        Globals.getInstance().registerReceiver(this.connectivityReceiver = new ConnectivityReceiver(getApplicationContext()), new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    private ConnectivityReceiver connectivityReceiver;

    private boolean selectLastAcneBar;

    /**
     * Empties the once-per-id lists for brand icons and products so those events fire again;
     * routineShownIds is cleared in onPause instead.
     */
    private void clearTrackedEvents() {
        if (!CollectionUtils.isEmpty(trackedParams)) {
            trackedParams.clear();
        }
        this.brandIconShownIds.clear();
        this.productShownIds.clear();
    }

    private boolean acneValueSelected;

    /**
     * Ids already reported, so each routine, product or brand icon event is sent at most once
     * until its list is cleared.
     */
    private final List<String> routineShownIds = new ArrayList<>();
    private final List<String> productShownIds = new ArrayList<>();
    private final List<String> brandIconShownIds = new ArrayList<>();
    /**
     * Brand counts are replaced with the brand dialog's maps when it closes, then sent and emptied
     * in onPause.
     */
    private Map<String, BrandCount> brandShowCounts = new HashMap<>();
    private Map<String, BrandCount> brandClickCounts = new HashMap<>();
    /**
     * Acne products from the last fetchAcneProducts; an empty result from the server leaves the
     * previous list in place.
     */
    private List<Product> acneProducts = Collections.emptyList();

    /**
     * Non-acne rings need both a brand and a selected skin record, or null is returned. ALL_BRANDS
     * concatenates every brand's products, and a single brand with none falls back to a random
     * brand. The acne ring restyles the brand area from the first acne product.
     */
    private List<Product> getProductsForCurrentScore() {
        if (currentScore != Score.ACNE) {
            if (selectedBrand != Brand.NULL_BRAND && selectedSkinRecord != null) {
                List<Product> products = new ArrayList<>();
                if (selectedBrand.getId().equals(Brand.ALL_BRANDS.getId())) {
                    for (Brand brand : this.brands) {
                        products.addAll(getProductsForBrand(brand));
                    }
                } else {
                    products = this.getProductsForBrand(selectedBrand);
                    if (products.isEmpty()) {
                        products = this.fallbackProducts(products);
                    }
                }
                applyBrand(selectedBrand);
                return products;
            }
            return null;
        }

        if (CollectionUtils.isEmpty(acneProducts)) {
            return null;
        }
        brandIndicator.setVisibility(View.GONE);
        brandBorder.setBackgroundResource(R.drawable.unit_skincare_acne_border);
        // Glide and the icon event are used only while the activity is alive.
        if (HangupListeners.activityAlive(this).isAlive()) {
            Glide.with(this).load(Uri.parse(acneProducts.get(0).brandImageUrl)).into(brandIconView);
            sendBrandIconShow(acneProducts.get(0).brandName);
        }
        return acneProducts;
    }

    /**
     * Saves the selected record to a file; it is attached to the avatar only when the test config
     * flag is on.
     */
    private final View.OnLongClickListener avatarLongClickListener = viewThrottler.throttleLongClick(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            ToastUtils.show("Processing...");
            SkinCareDaily.saveSkinRecordToFile(selectedSkinRecord);
            return true;
        }
    });

    /**
     * Opens the detail dialog for the selected skin record; an empty original URL means the photo
     * was deleted.
     */
    private final View.OnClickListener avatarClickListener = viewThrottler.throttleClick(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedSkinRecord != null && selectedSkinRecord.originalUrl != null) {
                if (selectedSkinRecord.originalUrl.toString().isEmpty()) {
                    ToastUtils.show(Globals.getInstance().getString(R.string.skin_care_photo_deleted));
                    return;
                }
                YMKSkinDiary.builder("click_photo").send();
                sendPauseEvent();
                skinDetailDialog = new SkinCareDetailDialog(SkinCareDailyActivity.this, selectedSkinRecord, SkinCareDailyActivity.this, currentScore);
                skinDetailDialog.show();
                skinDetailDialog.setOnDismissListener(dialog -> {
                    // After a change, the record's date is kept in pendingSelectDate. A deleted
                    // record redraws at once. Otherwise the other granularity is forced from the
                    // server and the current one requested, and updateSkinRecords reselects the
                    // kept date when those results arrive.
                    if (skinDetailDialog.isDataChanged()) {
                        SkinCareDailyActivity.this.pendingSelectDate = SkinCareDailyActivity.this.selectedSkinRecord.date;
                        SkinCareDaily.fetchRecordsRx(currentPeriod).subscribe(treeMap -> {
                            final SkinCareDaily.SkinRecord newRecord = treeMap.get(pendingSelectDate);
                            if (newRecord != null && newRecord.isDeleted) {
                                updateSkinRecords(currentPeriod, treeMap);
                            } else {
                                switch (currentPeriod) {
                                case TITLE_1D:
                                    SkinCareDaily.refreshRecords(Period.TITLE_1W, true);
                                    break;
                                default:
                                    SkinCareDaily.refreshRecords(Period.TITLE_1D, true);
                                    break;
                                }
                                SkinCareDaily.refreshRecords(currentPeriod, false);
                            }
                            SkinCareDailyActivity.this.clearTrackedEvents();
                        }, ErrorConsumers.errorLogger);
                    }
                    SkinCareDailyActivity.this.skinDetailDialog = null;
                    YMKSkinDiary.builder("show")
                            .withAcneRingShow(scoreViewHolders[Score.ACNE.ordinal()].getRoot().getVisibility() == View.VISIBLE)
                            .withTookAcnePhotos(acneDiaryMode)
                            .send();
                });
            }
        }
    });

    private final View.OnClickListener backClickListener = viewThrottler.throttleClick(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SkinCareDailyActivity.this.handleBack();
        }
    });

    /**
     * y of the view in window coordinates, used to place the brand listing dialog next to the
     * tapped icon.
     */
    private int getWindowTop(final View view) {
        final int[] array = new int[2];
        view.getLocationInWindow(array);
        return array[1];
    }

    /**
     * Opens the brand listing only when there is more than one brand and the ring is not acne.
     * Detail mode is left first, and the product panel is hidden while the dialog shows.
     */
    private final View.OnClickListener brandIconClickListener = viewThrottler.throttleClick(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (brands.size() > 1 && currentScore != Score.ACNE) {
                if (productAdapter != null && productAdapter.isDetailMode()) {
                    resetBrandPanel();
                }
                productPanel.setVisibility(View.INVISIBLE);
                YMKSkinDiary.builder("product_filter").send();
                getIntent().getStringExtra(BRAND_CENTER_KEY);
                brandDialog = new SkinCareBrandListingDialog(SkinCareDailyActivity.this, brands, selectedBrand, brandCenter, currentScore, selectedSkinRecord, getWindowTop(view), brandShowCounts, brandClickCounts, new SkinCareBrandListingDialog.BrandChangeListener() {
                    @Override
                    public void onBrandChanged(final Brand brand, final boolean isClicked) {
                        // A click commits the brand and switches to the ALL ring; any other change
                        // only previews that brand's products.
                        if (isClicked) {
                            SkinCareDailyActivity.this.applyBrandSelection(brand);
                        } else {
                            SkinCareDailyActivity.this.applyBrand(brand);
                            SkinCareDailyActivity.this.applyProducts(SkinCareDailyActivity.this.getProductsForCurrentScore());
                        }
                    }
                });
                brandDialog.show();
                brandDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Product show events are suppressed while the dialog shows, so they are
                        // sent here once it closes.
                        productPanel.setVisibility(View.VISIBLE);
                        applyProducts(getProductsForCurrentScore());
                        brandShowCounts = brandDialog.getBrandSelections();
                        brandClickCounts = brandDialog.getProductSelections();
                        sendProductShowEvents();
                    }
                });
            }
        }
    });

    private final View.OnClickListener backHomeClickListener = viewThrottler.throttleClick(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ActivityLauncher.startLauncher(SkinCareDailyActivity.this);
            finish();
            YMKSkinDiary.builder("home").send();
        }
    });

    private void updateSkinAge(final SkinCareDaily.SkinRecord skinRecord) {
        int skinAge = AccountManager.getAge((skinRecord != null) ? skinRecord.date : new Date());
        String.valueOf(skinAge <= 0 ? 0 : skinAge);
    }

    /**
     * Selects the matching ring and deselects the rest, then colors the no-data text of the chart
     * that ring belongs to. A change of ring either retargets the skin chart and hides the acne
     * panel, or shows the acne panel and hides the cart. The product list is then rebuilt.
     */
    private void selectScoreView(View view) {
        int viewElementIndex = -1;
        for (int i = 0; i < this.scoreViewHolders.length; ++i) {
            if (this.scoreViewHolders[i].selectIfMatches(view)) {
                viewElementIndex = i;
            }
        }
        if (viewElementIndex != -1) {
            // Index 5, the last ring, is handled as acne here and below.
            if (viewElementIndex == 5) {
                this.noDataTextAcne.setTextColor(this.getResources().getColor(scoreColors[viewElementIndex]));
            } else {
                this.noDataText.setTextColor(this.getResources().getColor(scoreColors[viewElementIndex]));
            }
            if (currentScore == null || viewElementIndex != currentScore.ordinal()) {
                currentScore = Score.values()[viewElementIndex];
                if (viewElementIndex != 5) {
                    updateSkinChartScores(currentScore);
                    this.acnePanel.setVisibility(View.GONE);
                    String countText = cartCountText.getText().toString();
                    // The cart reappears for a skin ring when its count text is "99+" or a
                    // positive number.
                    if ("99+".equals(countText) || Integer.parseInt(countText) > 0) {
                        cartContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    this.acnePanel.setVisibility(View.VISIBLE);
                    this.cartContainer.setVisibility(View.GONE);
                }
                this.applyProducts(this.getProductsForCurrentScore());
            }
        }
    }

    /**
     * Ignores a tap on the selected ring, asks for a scroll after the next layout, and sends an
     * event named after the ring that is now current.
     */
    private final View.OnClickListener scoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.isSelected()) {
                return;
            }
            needsAcneScroll = true;
            selectScoreView(v);
            String key;
            switch (currentScore) {
                case ACNE:
                    key = "acne";
                    break;
                case SPOT:
                    key = "spot";
                    break;
                case WRINKLE:
                    key = "wrinkle";
                    break;
                case TEXTURE:
                    key = "texture";
                    break;
                case DARK_CIRCLE:
                    key = "dark_circle";
                    break;
                default:
                    key = "all";
                    break;
            }
            YMKSkinDiary.builder(key).send();
        }
    };

    /**
     * Finds the tapped view's index in the skin row alone; a view that is not found sends no
     * event.
     */
    private void sendPeriodEvent(View view) {
        int period = -1;
        for (int i = 0; i < skinPeriodViews.length; i++) {
            if (skinPeriodViews[i] == view) {
                period = i;
                break;
            }
        }
        final String event;
        if (period == 0) {
            event = "one_day";
        } else if (period == 1) {
            event = "one_week";
        } else if (period == 2) {
            event = "one_month";
        } else if (period == 3) {
            event = "three_month";
        } else if (period == 4) {
            event = "six_month";
        } else {
            event = null;
        }
        if (event != null) {
            YMKSkinDiary.builder(event).send();
        }
    }

    @Override
    public boolean handleBack() {
        YMKSkinDiary.builder("back").send();
        return super.handleBack();
    }

    /**
     * When the intent names a back target class under the resource key, that activity is started,
     * carrying the camera facing flag and optionally CameraActivity as its own back target, and
     * this screen finishes. Without a target the base behavior applies.
     */
    @Override
    public boolean finishPage() {
        final String backTargetKey = getResources().getString(R.string.BACK_TARGET_CLASS);
        final Class backTarget = (Class) getIntent().getSerializableExtra(backTargetKey);
        final boolean backToCamera = getIntent().getBooleanExtra(SKINCAM_BACK_TO_MAKEUPCAM_KEY, false);
        if (backTarget != null) {
            final Intent intent = new Intent(this, backTarget);
            if (backToCamera) {
                intent.putExtra(backTargetKey, CameraActivity.class);
            }
            intent.putExtra("CAMERA_FACING_BACK", getIntent().getBooleanExtra("CAMERA_FACING_BACK", false));
            this.startActivity(intent);
            this.finish();
            return true;
        }
        return super.finishPage();
    }

    /**
     * Sends the brand listing click counts if there are any and empties the map, so each pause
     * reports only new clicks.
     */
    private void sendBrandListEvents() {
        if (!brandClickCounts.isEmpty()) {
            YMKSkinDiary.builder("brand_list_click").withBrandCounts(brandClickCounts).send();
        }
        brandClickCounts.clear();
    }

    /**
     * Sends nothing while the brand dialog shows; otherwise each brand id is reported once until
     * clearTrackedEvents.
     */
    private void sendBrandIconShow(final String id) {
        Dialog dialog = this.brandDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (!this.brandIconShownIds.contains(id)) {
            this.brandIconShownIds.add(id);
            YMKSkinDiary.builder("brand_icon_show").withBrandId(id).withPage(YMKSkinDiary.Page.fromScore(currentScore)).send();
        }
    }

    private void sendBrandListShow() {
        if (!this.brandShowCounts.isEmpty()) {
            YMKSkinDiary.builder("brand_list_show").withBrandCounts(this.brandShowCounts).send();
        }
        this.brandShowCounts.clear();
    }

    /**
     * Stores and displays the brand and shows the dropdown indicator only when there is more than
     * one brand. The border follows the current ring; ACNE has no case here, so its border is left
     * as it is.
     */
    public void applyBrand(Brand brand) {
        selectedBrand = brand;
        Glide.with(this).load(Uri.parse(selectedBrand.getEnglishName())).into(brandIconView);
        sendBrandIconShow(selectedBrand.getId());
        brandIndicator.setVisibility(brands.size() > 1 ? View.VISIBLE : View.GONE);
        switch (currentScore) {
            case SPOT:
                brandBorder.setBackgroundResource(R.drawable.unit_skincare_brand_border);
                break;
            case WRINKLE:
                brandBorder.setBackgroundResource(R.drawable.unit_skincare_wrinkles_border);
                break;
            case TEXTURE:
                brandBorder.setBackgroundResource(R.drawable.unit_skincare_texture_border);
                break;
            case DARK_CIRCLE:
                brandBorder.setBackgroundResource(R.drawable.unit_skincare_darkcircle_border);
                break;
            case ALL:
                brandBorder.setBackgroundResource(R.drawable.unit_skincare_light_green_border);
                break;
            default:
                break;
        }
    }

    /**
     * A null record clears the acne products. Otherwise the server is queried with the record's
     * grade, pimple counts, doctor and tight flags, language and country, and the returned JSON is
     * parsed into products.
     */
    private void fetchAcneProducts(AcneDaily.AcneRecord acneRecord) {
        if (acneRecord == null) {
            acneProducts = Collections.emptyList();
            return;
        }
        NetworkUser.querySkinCareProducts(AccountManager.getAccountToken(), acneRecord.geaGrade, AcneDaily.getMaxPimpleCount(acneRecord), AcneDaily.getMaxPimpleTotal(acneRecord), false, acneRecord.doctor, acneRecord.tight, Value.getLanguage(), null, null, LocaleHelper.getCountry()).setNext(new PromisedTask<String, Object, List<SkinCareDaily.Product>>() {
            @Override
            public List<SkinCareDaily.Product> doWork(String acneProductsJson) throws PromisedTask.TaskError {
                List<SkinCareDaily.Product> emptyList = Collections.emptyList();
                return !TextUtils.isEmpty(acneProductsJson) ? Model.parseList(SkinCareDaily.Product.class, acneProductsJson) : emptyList;
            }
        }).chainTo(new PromisedTask.ResultTask<List<SkinCareDaily.Product>>() {
            @Override
            public void onResult(List<SkinCareDaily.Product> result) {
                // An empty or null result keeps the previous list. New products are shown at once
                // only while the acne ring is selected.
                if (!CollectionUtils.isEmpty(result)) {
                    ImmutableList.Builder<Product> productBuilder = ImmutableList.builder();
                    for (SkinCareDaily.Product product : result) {
                        productBuilder.add(new Product(product));
                    }
                    acneProducts = productBuilder.build();
                    if (currentScore == Score.ACNE) {
                        applyProducts(acneProducts);
                    }
                }
            }
        });
    }

    private void initCart() {
        // The cart needs both views; without them the widget is not built.
        if ((this.cartContainer == null) || (this.cartCountText == null)) {
            return;
        }
        initCartWidget();
        loadCart();
    }

    /**
     * At checkout the widget hands back a URL. A URL that opens is kept for its cookies, the cart
     * is flagged for reload on resume, and the item count is reported.
     */
    private void initCartWidget() {
        this.shoppingCartWidget = new ShoppingCartWidget.Builder(this, this.cartContainer)
                .setCartCountView(this.cartCountText)
                .setCheckoutCallback(new FutureCallback<String>() {
                    @Override
                    public void onSuccess(@NonNull String result) {
                        if (SkinCareDailyActivity.this.openUrl(result)) {
                            cartUrl = result;
                            needCartRefresh.set(true);
                            cartSummary = shoppingCartWidget.getLastCheckout().getSummary();
                            YMKSkinDiary.builder("shop_cart").withNumItem(cartSummary != null ? cartSummary.getCount() : 0).send();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Throwable t) {
                        Log.errorThrowable(TAG, "shoppingCartWidget checkout cart server response error.", t);
                        if (YMKNetworkAPI.isServerUnavailable()) {
                            ToastUtils.showRes(R.string.network_server_not_available);
                        } else {
                            ToastUtils.showRes(R.string.network_not_available);
                        }
                    }
                })
                .setSourceType(ShoppingCartWidget.SourceType.UNDEFINE)
                .build();
    }

    /**
     * With no cart id the count is set to 0, which hides the cart. Cookies for the last checkout
     * URL are sent once and then forgotten. The server's cart id replaces the local one, and a
     * response without a cart id hides the cart.
     */
    private void loadCart() {
        if ((cartId = shoppingCartWidget.getCartId()) == null) {
            setCartCount(0);
            return;
        }
        HangupListeners.ActivityHandle hangUpListener = HangupListeners.activityAlive(this);
        String rawCookieString = null;
        if (!TextUtils.isEmpty(cartUrl)) {
            rawCookieString = CookieManager.getInstance().getCookie(cartUrl);
            cartUrl = null;
        }
        // The callback is dropped if the activity is no longer alive by the time the query
        // completes.
        FutureCallbacks.addCallback(NetworkStore.INSTANCE.queryCart(cartId, rawCookieString), HangupListeners.filterFutureCallback(hangUpListener, new FutureCallback<QueryShoppingCartResponse>() {
            @Override
            public void onSuccess(QueryShoppingCartResponse queryShoppingCartResponse) {
                if (queryShoppingCartResponse != null && queryShoppingCartResponse.cartId != null) {
                    cartId = Long.valueOf(queryShoppingCartResponse.cartId);
                    setCartCount(queryShoppingCartResponse.totalQuantity);
                    shoppingCartWidget.updateCart(queryShoppingCartResponse.cartId, queryShoppingCartResponse.totalQuantity);
                    return;
                }
                cartContainer.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(@NonNull Throwable throwable) {
                Log.debugThrowable(TAG, "", throwable);
            }
        }));
    }

    /**
     * 0 hides the cart, 5 shows "5", and 150 shows "99+".
     */
    private void setCartCount(int count) {
        cartContainer.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        cartCountText.setText((count < 100) ? String.valueOf(count) : "99+");
    }

    private Date pendingSelectDate;

    /**
     * Server callback for acne records, with the same granularity filter as onSkinRecordsChanged;
     * it redraws for currentPeriod and updates the acne red dot either way.
     */
    @Override
    public void onRecordsChanged(Period period, TreeMap<Date, AcneDaily.AcneRecord> acneDailyAll) {
        if ((Period.TITLE_1D == period && isOneDay) || (Period.TITLE_1D != period && !isOneDay)) {
            this.onAcneRecordsReady(acneDailyAll, period);
            this.refreshAcneSection(currentPeriod, true);
        }
        setVisibilityForToday(acneRedDot, acneDailyAll.keySet());
    }

    /**
     * Enters detail mode: the left container slides by the f_40dp dimension, the back arrow shows,
     * and the list is rebuilt with snapping.
     */
    private void showProductPanel() {
        float translation = ResourceUtils.getDimenPixels(R.dimen.f_40dp);
        this.backMenuView.setVisibility(View.VISIBLE);
        this.bottomLeftContainer.setTranslationX(translation);
        this.setupProductList(getProductsForCurrentScore(), true);
    }

    /**
     * The first tap enters detail mode and scrolls to the item. In detail mode, a buyable non-acne
     * product is added to the cart unless sold out; anything else opens its detail URL in the web
     * viewer.
     */
    private void onProductClicked(int position) {
        if (!productAdapter.isDetailMode()) {
            YMKSkinDiary.builder("product_detail_show").send();
            showProductPanel();
            productAdapter.setSelectedPosition(position);
            RecyclerViewUtils.scrollToPositionIfNeeded(productGridView, position);
            productAdapter.getSelectedItem().getProduct();
        } else {
            productAdapter.setSelectedPosition(position);
            final Product product = productAdapter.getSelectedItem().getProduct();

            if (product.isBuyable() && currentScore != Score.ACNE) {
                if (product.isSoldOut()) {
                    ToastUtils.showRes(R.string.ycs_sold_out);
                } else {
                    final Long currentCartId = this.shoppingCartWidget.getCartId();
                    // The cart id may still be null; the server's reply supplies the cart id used
                    // from then on.
                    FutureCallbacks.addCallback(NetworkStore.INSTANCE.addProduct(product.productId, currentCartId), new FutureCallback<AddProductResponse>() {
                        @Override
                        public void onSuccess(AddProductResponse result) {
                            if (result != null && result.cartId != null) {
                                cartId = Long.valueOf(result.cartId);
                                SkinCareDailyActivity.this.setCartCount(result.totalQuantity);
                                SkinCareDailyActivity.this.shoppingCartWidget.updateCart(result.cartId, result.totalQuantity);
                                ToastUtils.showRes(R.string.skin_add_to_cart);
                                YMKSkinDiary.builder("add_cart").withProductId(product.productId).withPage(YMKSkinDiary.Page.fromScore(currentScore)).send();
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Throwable t) {
                            if (YMKNetworkAPI.isServerUnavailable()) {
                                ToastUtils.showRes(R.string.skin_add_to_cart_failed);
                            } else {
                                ToastUtils.showRes(R.string.network_not_available);
                            }
                        }
                    });
                }
            } else {
                YMKSkinDiary.builder("more_info").withProductId(product.productId).withPage(YMKSkinDiary.Page.fromScore(currentScore)).send();
                Log.debug(TAG, "startWebViewerActivity.");
                final Intent intent = new Intent(SkinCareDailyActivity.this, WebViewerExActivity.class);
                intent.putExtra("RedirectUrl", product.detailUrl);
                SkinCareDailyActivity.this.startActivity(intent);
            }
        }
    }

    /**
     * Needs a detailUrl even for acne products, which then open findStoreUrl instead. Buyable
     * products open with the top bar hidden and flag the cart for reload on return; others open
     * under the app name title.
     */
    private void openProduct(final Product product) {
        if (TextUtils.isEmpty(product.detailUrl)) {
            return;
        }
        if (currentScore == Score.ACNE) {
            YMKSkinDiary.builder("find_store").withProductId(product.productId).withPage(YMKSkinDiary.Page.fromScore(currentScore)).send();
            Log.debug(TAG, "startWebViewerActivity.");
            final Intent intent = new Intent(SkinCareDailyActivity.this, WebViewerExActivity.class);
            intent.putExtra("RedirectUrl", product.findStoreUrl);
            SkinCareDailyActivity.this.startActivity(intent);
            return;
        }
        YMKSkinDiary.builder("more_info").withProductId(product.productId).withPage(YMKSkinDiary.Page.fromScore(currentScore)).send();
        final Intent intent = new Intent(SkinCareDailyActivity.this, PfWebShopActivity.class);
        intent.putExtra("RedirectUrl", product.detailUrl);
        if (!product.isBuyable()) {
            intent.putExtra("Title", Globals.getInstance().getString(R.string.app_name));
        } else {
            SkinCareDailyActivity.this.needCartRefresh.set(true);
            intent.putExtra("HideTopBar", true);
        }
        SkinCareDailyActivity.this.startActivity(intent);
    }

    /**
     * Cleared by loadInitialData when no local records from the last 3M exist.
     */
    private boolean hasSkinRecords = true;
    private boolean hasAcneRecords = true;

    /**
     * Picks a random brand that has products and applies it as the selected brand. If no brand has
     * any, the input list is returned unchanged.
     */
    private List<Product> fallbackProducts(final List<Product> products) {
        final Optional<Brand> brand = this.pickBrandWithProducts(new ArrayList<>(this.brands));
        if (brand.isPresent()) {
            final Brand randomBrand = brand.get();
            final List<Product> productsForBrand = this.getProductsForBrand(randomBrand);
            this.applyBrand(randomBrand);
            return productsForBrand;
        }
        return products;
    }

    /**
     * Panel visibility is left alone while the brand dialog shows, because its dismiss handler
     * restores it. A non-empty list keeps detail mode if it was active, or otherwise rebuilds the
     * plain strip.
     */
    private void applyProducts(final List<Product> products) {
        this.productsEmpty = CollectionUtils.isEmpty(products);
        if (!this.isBrandDialogShowing()) {
            this.productPanel.setVisibility(this.productsEmpty ? View.GONE : View.VISIBLE);
        }
        if (!this.productsEmpty) {
            if (this.productAdapter != null && this.productAdapter.isDetailMode()) {
                this.showProductPanel();
            } else {
                this.resetBrandPanel();
            }
        }
    }

    private boolean isBrandDialogShowing() {
        Dialog dialog = this.brandDialog;
        return dialog != null && dialog.isShowing();
    }

    /**
     * Hides the hint and cancels its animation if it is running.
     */
    private void hideScrollButton() {
        this.scrollButton.setVisibility(View.INVISIBLE);
        if (this.scrollAnimator != null && this.scrollAnimator.isStarted()) {
            this.scrollAnimator.cancel();
        }
    }

    private void startScrollAnimation() {
        // Starts only when no animation is running, a user is logged in and the acne feature is
        // on. The button bounces by t5dp, reversing forever, after an 800 ms delay.
        if ((this.scrollAnimator == null || !this.scrollAnimator.isStarted()) && AccountManager.getUserInfo() != null && AcneDaily.isFeatureEnabled()) {
            (this.scrollAnimator = ObjectAnimator.ofFloat(this.scrollButton, "translationY", 0.0F, (float) ResourceUtils.getDimenPixels(R.dimen.t5dp))).setInterpolator(new AccelerateInterpolator());
            this.scrollAnimator.setRepeatCount(ValueAnimator.INFINITE);
            this.scrollAnimator.setRepeatMode(ValueAnimator.REVERSE);
            this.scrollAnimator.setStartDelay(800L);
            this.scrollButton.setVisibility(View.VISIBLE);
            this.scrollAnimator.start();
        }
    }

    /**
     * Hides the hint when the user scrolls up while it shows, or on reaching the top (t == 0);
     * starts it when scrolling down while it is hidden. From 320 to 300 hides it; from 300 to 320
     * starts it.
     */
    @Override
    public void onScrollChanged2(ScrollView view, int l, int t, int oldl, int oldt) {
        if ((scrollButton.getVisibility() == View.VISIBLE && t - oldt < 0) || t == 0) {
            hideScrollButton();
        } else if (scrollButton.getVisibility() != View.VISIBLE && t - oldt > 0) {
            startScrollAnimation();
        }
    }

    /**
     * Returns false when the activity is gone or the URL fails to parse or open, so the checkout
     * callback records nothing. http and https open in the web viewer under the cart title; other
     * schemes are handed to Intents.openUri.
     */
    private boolean openUrl(final String redirectUrl) {
        if (!HangupListeners.activityAlive(this).isAlive()) {
            return false;
        }
        try {
            final Uri uri = Uri.parse(redirectUrl);
            final String scheme = uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                final String url = UrlDecorator.decorate(redirectUrl, uri, null, null);
                Log.debug(TAG, "startWebViewerActivity. url" + url);
                final Intent intent = new Intent(this, WebViewerExActivity.class);
                intent.putExtra("RedirectUrl", url);
                intent.putExtra("Title", Globals.getInstance().getString(R.string.ycs_shopping_cart_title));
                intent.putExtra("PULL_TO_REFRESH", false);
                this.startActivity(intent);
            } else {
                Intents.openUri(this, uri, "ymk", "");
            }
            return true;
        } catch (Exception e) {
            Log.debugThrowable(TAG, "", e);
            return false;
        }
    }

    /**
     * Rebuilds the period maps and draws the acne chart. On multi-day periods outside acne diary
     * mode, the card follows the selected skin record's date. Otherwise it shows the newest acne
     * record from the whole map, not just the period.
     */
    private void refreshAcneSection(Period period, final boolean shouldUpdateScore) {
        buildRecordMaps(period);
        if (acneRecordsInPeriod != null && !acneRecordsInPeriod.isEmpty()) {
            drawAcneChart(acneRecordsInPeriod, period);
            setNoDataAcneVisible(false);
            if (!acneDiaryMode) {
                SkinCareDaily.SkinRecord skinRecord = selectedSkinRecord;
                if (skinRecord != null && currentPeriod != Period.TITLE_1D) {
                    showAcneRecord(findAcneRecordOn(skinRecord.date), shouldUpdateScore);
                    return;
                }
            }
            showAcneRecord(acneRecordsAll.lastEntry().getValue(), true);
        } else {
            // With no acne data the placeholder chart and an empty card show, and the ALL ring is
            // selected unless an acne tab tap led here.
            drawAcneChart(placeholderAcneRecords, period);
            setNoDataAcneVisible(true);
            showAcneRecord(null, true);
            if (hasSkinData() && !selectLastAcneBar) {
                selectScoreView(scoreViewHolders[Score.ALL.ordinal()].getRoot());
            }
        }
    }

    /**
     * Null before initViews runs, so the call is ignored then.
     */
    private void setNoDataAcneVisible(final boolean enable) {
        if (noDataTextAcne == null) {
            return;
        }
        noDataTextAcne.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    private void setNoDataSkinVisible(final boolean enable) {
        if (noDataText == null) {
            return;
        }
        noDataText.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the skin chart the same way as the acne chart, with padding slots and null values
     * kept on the axis but unplotted. y labels sit at 20, 40, 60 and 80. lastSkinScore remembers
     * the score drawn so a period change can redraw it while the acne ring is selected.
     */
    private void drawSkinChart(Map<Date, SkinCareDaily.SkinRecord> skinDailyPeriod, Period period, Score score) {
        if (skinDailyPeriod == null || score == null) {
            return;
        }
        lastSkinScore = score;
        final List<AxisValue> axisValuesX = new ArrayList<>();
        final List<AxisValue> axisValuesY = new ArrayList<>();
        final List<PointValue> pointValuesViewerQrCodeStatusImpl = new ArrayList<>();
        final int numberOfPoints = skinDailyPeriod.size();
        int lowestScore = 100;
        int highestScore = 0;
        int i = 0;
        for (Map.Entry<Date, SkinCareDaily.SkinRecord> entry : skinDailyPeriod.entrySet()) {
            if (this.shouldShowLabel(period, i, numberOfPoints)) {
                axisValuesX.add(new AxisValue(i).setLabel(this.formatAxisLabel(entry.getKey(), period)));
            } else {
                axisValuesX.add(new AxisValue(i).setLabel(""));
            }
            if (entry.getValue() != null) {
                int yAxis = scoreOf(entry.getValue(), score);
                pointValuesViewerQrCodeStatusImpl.add(new PointValue(i, yAxis));
                if (yAxis < lowestScore) {
                    lowestScore = yAxis;
                }
                if (yAxis > highestScore) {
                    highestScore = yAxis;
                }
            }
            ++i;
        }
        final int num = ((period == Period.TITLE_1D) ? axisValuesX.size() : period.getDays()) - 1;
        for (int value = 20; value < 100; value += 20) {
            axisValuesY.add(new AxisValue(value).setLabel("" + value));
        }
        final Line line = new Line(pointValuesViewerQrCodeStatusImpl);
        line.setColor(ContextCompat.getColor(this, scoreColors[score.ordinal()]));
        line.setPointColor(ContextCompat.getColor(this, scoreColors[score.ordinal()]));
        line.setShape(ValueShape.CIRCLE);
        line.setCubic(false);
        line.setFilled(true);
        line.setHasLines(true);
        line.setAreaTransparency(30);
        line.setHasPoints(num + 0 < 30);
        line.setPointRadius(4);
        line.setStrokeWidth(2);
        this.skinChartData = new LineChartData(Collections.singletonList(line));
        this.skinChartData.setAxisXBottom(new Axis(axisValuesX).setTextSize(9).setMaxLabelChars(0).setTextColor(ContextCompat.getColor(this, R.color.skin_care_dark_text_color)).setLineColor(ContextCompat.getColor(this, R.color.skin_care_line_chart_color)));
        this.skinChartData.setAxisYLeft(new Axis(axisValuesY).setTextSize(9).setMaxLabelChars(0).setTextColor(ContextCompat.getColor(this, R.color.skin_care_dark_text_color)).setLineColor(ContextCompat.getColor(this, R.color.transparent)));
        this.skinChart.setChartRenderer(this.skinChart.getChartRenderer());
        this.skinChart.setPadding(20, 0, 20, 0);
        this.skinChart.setLineChartData(this.skinChartData);
        // The newest point is selected except in acne diary mode on a multi-day period, where the
        // acne chart drives selection.
        if (!this.acneDiaryMode || this.currentPeriod == Period.TITLE_1D) {
            this.skinChart.setValueSelectionEnabled(true);
            this.skinChart.selectValue(new SelectedValue(this.skinChartData.getLines().size() - 1, pointValuesViewerQrCodeStatusImpl.size() - 1, SelectedValue.SelectedValueType.LINE));
        }
        this.skinChart.setZoomEnabled(false);
        this.skinChart.setScrollEnabled(false);
        this.setViewport(0, num, -1.0F, -1.0F, this.skinChart);
    }

    private Score lastSkinScore;

    /**
     * 1W labels every slot. 1D labels everything up to 7 points, otherwise only the second and
     * second-to-last. Longer periods label the first slot, the last day (getDays() - 1) and every
     * getDays()/6-th slot; for 30 days that is 0, 5, 10, 15, 20, 25 and 29.
     */
    private boolean shouldShowLabel(final Period period, final int index, final int numberOfPoints) {
        if (period == Period.TITLE_1W) {
            return true;
        }
        if (period == Period.TITLE_1D) {
            if (numberOfPoints <= 7) {
                return true;
            }
            if (index == 1 || index == numberOfPoints - 2) {
                return true;
            }
        } else {
            if (index == 0 || index == period.getDays() - 1) {
                return true;
            }
            if (index % (period.getDays() / 6) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The epoch-0 placeholder and Long.MAX_VALUE dates get a single space. 1D uses
     * DateUtils.formatDay; other periods print month and day, for example 03/07.
     */
    private String formatAxisLabel(final Date date, final Period period) {
        if (date.getTime() != 0L && date.getTime() != Long.MAX_VALUE) {
            if (Period.TITLE_1D == period) {
                return DateUtils.formatDay(date);
            }
            return new SimpleDateFormat("MM/dd", Locale.US).format(date);
        }
        return " ";
    }

    /**
     * The maximum viewport spans x 0..right and y 0..100. Top and bottom of -1 give the full
     * range; otherwise top becomes the midpoint of top and 100 and bottom is scaled by 0.9, so 60
     * and 40 become 80 and 36.
     */
    private void setViewport(final float left, final float right, final float top, final float bottom, final LineChartView lineChartView) {
        final Viewport max = new Viewport(0.0F, 100.0F, right, 0.0F);
        final Viewport viewport = top > -1.0F && bottom > -1.0F ? new Viewport(left, (top + 100.0F) / 2.0F, right, bottom * 0.9F)
                : new Viewport(left, 100.0F, right, 0.0F);
        lineChartView.setMaximumViewport(max);
        lineChartView.setCurrentViewport(viewport);
    }

    /**
     * Stores the whole skin map and draws it. Outside acne diary mode the ring and period are
     * selected first, and selecting the period redraws both charts. The acne ring or no ring draws
     * as ALL. The newest record overall becomes selected, and a date kept by the detail dialog is
     * reselected once.
     */
    private void updateSkinRecords(Period period, TreeMap<Date, SkinCareDaily.SkinRecord> skinDailyAll) {
        this.skinRecordsAll = skinDailyAll;
        SkinCareDaily.printRecords(skinDailyAll);
        if (!this.acneDiaryMode) {
            this.selectScoreView(scoreViewHolders[((this.currentScore == null) ? Score.ALL : this.currentScore).ordinal()].getRoot());
            this.selectPeriodView(this.skinPeriodViews[period.ordinal()]);
        }
        final Score drawScore = (this.currentScore == null || this.currentScore == Score.ACNE) ? Score.ALL : this.currentScore;
        this.drawScoreChart(period, drawScore);
        this.setSelectedSkinRecord(this.hasSkinData() ? this.skinRecordsAll.lastEntry().getValue() : null, null);
        if (this.pendingSelectDate != null) {
            this.selectSkinRecordOnChart(SkinCareDaily.filterRecordsByPeriod(new Date(), skinDailyAll, period, false), this.pendingSelectDate);
            this.pendingSelectDate = null;
        }
    }

    /**
     * Marks the matching tab in both rows and makes it the current period, then redraws the skin
     * chart (with lastSkinScore while the acne ring is selected) and the acne section. A view that
     * matches no tab changes nothing.
     */
    private void selectPeriodView(View view) {
        Period period = null;
        for (int i = 0; i < skinPeriodViews.length; i++) {
            final boolean selected = view == skinPeriodViews[i] || view == acnePeriodViews[i];
            skinPeriodViews[i].setSelected(selected);
            skinPeriodViews[i].setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            acnePeriodViews[i].setSelected(selected);
            acnePeriodViews[i].setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            if (selected) {
                period = Period.values()[i];
                isOneDay = period == Period.TITLE_1D;
            }
        }
        if (period != null) {
            noDataText.setText(Globals.getInstance().getString(noDataStringIds[period.ordinal()]));
            noDataTextAcne.setText(Globals.getInstance().getString(noDataStringIds[period.ordinal()]));
            currentPeriod = period;
            drawScoreChart(period, currentScore == Score.ACNE ? lastSkinScore : currentScore);
            refreshAcneSection(currentPeriod, acneDiaryMode);
        }
    }

    /**
     * Called from updateAcneCard only while the acne feature is off. Without a user's acne
     * selection, the acne ring hides unless there is a record and both kinds of data; after a
     * selection it hides only on 1D with no record. The selection flag is consumed here.
     */
    private void updateAcneVisibility(AcneDaily.AcneRecord acneRecord) {
        if (!this.selectLastAcneBar && !this.acneValueSelected) {
            final boolean noAcneScore = !(acneRecord != null && this.hasAcneData() && this.hasSkinData());
            this.setAcneLayout(noAcneScore);
            if (noAcneScore) {
                this.acnePanel.setVisibility(View.GONE);
            }
        } else {
            this.setAcneLayout(acneRecord == null && this.currentPeriod == Period.TITLE_1D);
        }
        this.acneValueSelected = false;
    }

    /**
     * Hiding the acne ring adds t55dp margins beside the dark circle and ALL rings to fill the gap
     * it leaves.
     */
    private void setAcneLayout(boolean noAcneScore) {
        findViewById(R.id.view_space_acne_circle).setVisibility(noAcneScore ? View.GONE : View.VISIBLE);
        scoreViewHolders[Score.ACNE.ordinal()].getRoot().setVisibility(noAcneScore ? View.GONE : View.VISIBLE);
        gradeTipView.setVisibility(!noAcneScore ? View.VISIBLE : View.GONE);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) scoreViewHolders[Score.DARK_CIRCLE.ordinal()].getRoot().getLayoutParams();
        lp.setMargins(noAcneScore ? ResourceUtils.getDimenPixels(R.dimen.t55dp) : 0, 0, 0, 0);
        scoreViewHolders[Score.DARK_CIRCLE.ordinal()].getRoot().setLayoutParams(lp);

        ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) scoreViewHolders[Score.ALL.ordinal()].getRoot().getLayoutParams();
        lp2.setMargins(0, 0, noAcneScore ? ResourceUtils.getDimenPixels(R.dimen.t55dp) : 0, 0);
        scoreViewHolders[Score.ALL.ordinal()].getRoot().setLayoutParams(lp2);
    }

    private SkinCareDaily.SkinRecord selectedSkinRecord;
    private AcneDaily.AcneRecord selectedAcneRecord;

    /**
     * Fills the rings, header, brands, avatar and products from the record. Without a record the
     * rings get a fallback: 0 (disabled) when skin data exists, unless the given date is today,
     * and -1 (camera button) otherwise. A null record with today's date therefore shows the camera
     * prompt.
     */
    private void setSelectedSkinRecord(SkinCareDaily.SkinRecord record, final Date date) {
        this.selectedSkinRecord = record;
        final boolean todayWithoutRecord = record == null && date != null && DateUtils.isToday(date);
        final int fallbackScore = this.hasSkinData() && !todayWithoutRecord ? 0 : -1;
        this.scoreViewHolders[Score.ALL.ordinal()].setScore(record != null ? record.totalScore : fallbackScore, record != null);
        this.scoreViewHolders[Score.SPOT.ordinal()].setScore(record != null ? record.spot : fallbackScore, record != null);
        this.scoreViewHolders[Score.WRINKLE.ordinal()].setScore(record != null ? record.wrinkle : fallbackScore, record != null);
        this.scoreViewHolders[Score.TEXTURE.ordinal()].setScore(record != null ? record.texture : fallbackScore, record != null);
        this.scoreViewHolders[Score.DARK_CIRCLE.ordinal()].setScore(record != null ? record.darkCircle : fallbackScore, record != null);
        this.recordDate.setText(record != null ? DateUtils.formatDate(record.date) + " " + DateUtils.formatDay(record.date) : "");
        this.recordSkinAge.setText(record != null ? String.valueOf(record.skinAge) : "0");
        this.updateBrands(record);
        this.updateSkinAge(record);
        this.bindAvatar(record);
        this.applyProducts(this.getProductsForCurrentScore());
    }

    /**
     * The guard checks selectedSkinRecord while the image comes from the argument;
     * setSelectedSkinRecord passes the same record. The current drawable serves as placeholder,
     * the mugshot as error image, and the image is cropped to a circle.
     */
    private void bindAvatar(final SkinCareDaily.SkinRecord skinRecord) {
        if (selectedSkinRecord != null && selectedSkinRecord.originalUrl != null && !selectedSkinRecord.originalUrl.toString().isEmpty()) {
            this.avatarView.setVisibility(View.VISIBLE);
            Glide.with(this).load(skinRecord.avatarUrl)
                    .apply(new com.bumptech.glide.request.RequestOptions().placeholder(this.avatarView.getDrawable()).error(R.drawable.bc_avatar_mugshot).circleCrop())
                    .into(this.avatarView);
        } else {
            Glide.with(this).load(R.drawable.bc_avatar_mugshot).into(this.avatarView);
        }
        this.avatarView.setOnClickListener(this.avatarClickListener);
        if (TestConfigHelper.getInstance().isEnableRetrieveSkincare()) {
            this.avatarView.setOnLongClickListener(this.avatarLongClickListener);
        }
    }

    /**
     * Same-day match that skips null padding entries; it returns null before the period maps
     * exist.
     */
    private SkinCareDaily.SkinRecord findSkinRecordOn(final Date date) {
        if (this.skinRecordsInPeriod == null) {
            return null;
        }
        for (final SkinCareDaily.SkinRecord skinRecord : this.skinRecordsInPeriod.values()) {
            if (skinRecord != null && DateUtils.isSameDay(date, skinRecord.date)) {
                return skinRecord;
            }
        }
        return null;
    }

    private AcneDaily.AcneRecord findAcneRecordOn(final Date date) {
        if (this.acneRecordsInPeriod == null) {
            return null;
        }
        for (final AcneDaily.AcneRecord acneRecord : this.acneRecordsInPeriod.values()) {
            if (acneRecord != null && DateUtils.isSameDay(date, acneRecord.date)) {
                return acneRecord;
            }
        }
        return null;
    }

    /**
     * Counts only non-null entries, so the result is a position in the chart's point list, not an
     * x value: in {d1: null, d2: A, d3: B}, B gets 1 while its x is 2.
     */
    private int indexOfAcneRecord(final AcneDaily.AcneRecord acneRecord) {
        if (acneRecord == null) {
            return -1;
        }
        int n = 0;
        for (final AcneDaily.AcneRecord acneRecord2 : this.acneRecordsInPeriod.values()) {
            if (acneRecord2 != null) {
                if (acneRecord2.date.equals(acneRecord.date)) {
                    return n;
                }
                ++n;
            }
        }
        return -1;
    }

    private int indexOfSkinRecord(final SkinCareDaily.SkinRecord skinRecord) {
        if (skinRecord == null) {
            return -1;
        }
        int n = 0;
        for (final SkinCareDaily.SkinRecord skinRecord2 : this.skinRecordsInPeriod.values()) {
            if (skinRecord2 != null) {
                if (skinRecord2.date.equals(skinRecord.date)) {
                    return n;
                }
                ++n;
            }
        }
        return -1;
    }

    /**
     * Also starts fetching products for the record. Today with no record shows -1 (the camera
     * button). If acne data exists but this date has none, 0 shows disabled. A record shows its
     * grade and keeps the acne ring selected if it is current. No data at all shows 0.
     */
    private void updateAcneCard(final AcneDaily.AcneRecord acneRecord, final Date date) {
        this.fetchAcneProducts(acneRecord);
        if (DateUtils.isToday(date) && acneRecord == null) {
            scoreViewHolders[Score.ACNE.ordinal()].setScore(-1, false);
            this.setAcneInfoVisibility(View.GONE);
        } else if (this.hasAcneData()) {
            if (acneRecord == null) {
                scoreViewHolders[Score.ACNE.ordinal()].setScore(0, false);
                this.setAcneInfoVisibility(View.GONE);
            } else {
                scoreViewHolders[Score.ACNE.ordinal()].setScore(acneRecord.geaGrade, true);
                if (currentScore == Score.ACNE) {
                    View view = scoreViewHolders[Score.ACNE.ordinal()].getRoot();
                    scoreViewHolders[Score.ACNE.ordinal()].selectIfMatches(view);
                }
                this.setAcneInfoVisibility(View.VISIBLE);
            }
        } else {
            scoreViewHolders[Score.ACNE.ordinal()].setScore(0, false);
            this.setAcneInfoVisibility(View.GONE);
        }
        if (!AcneDaily.isFeatureEnabled()) {
            this.updateAcneVisibility(acneRecord);
        }
    }

    /**
     * True only when both the period map and the whole map have entries.
     */
    private boolean hasSkinData() {
        return this.skinRecordsInPeriod != null && !this.skinRecordsInPeriod.isEmpty() && this.skinRecordsAll != null && !this.skinRecordsAll.isEmpty();
    }

    private boolean hasAcneData() {
        return this.acneRecordsInPeriod != null && !this.acneRecordsInPeriod.isEmpty() && this.acneRecordsAll != null && !this.acneRecordsAll.isEmpty();
    }

    /**
     * Empties the given list as it goes, so callers pass copies. Each draw picks a random brand
     * and removes it if it has no products; with three brands of which one has products, at most
     * three draws are made.
     */
    @NonNull
    private Optional<Brand> pickBrandWithProducts(final List<Brand> list) {
        while (!list.isEmpty()) {
            final Brand brand = list.get(this.randomSource.nextInt(list.size()));
            if (!this.getProductsForBrand(brand).isEmpty()) {
                return Optional.of(brand);
            }
            list.remove(brand);
        }
        return Optional.absent();
    }

    /**
     * Uses selectedSkinRecord's age and scores, so callers only reach it with a selected record.
     * ACNE and any other ring without a case get an empty list.
     */
    private List<Product> getProductsForBrand(final Brand brand) {
        List<Product> list = Collections.emptyList();
        switch (this.currentScore) {
            case SPOT: {
                list = this.brandCenter.getProductsFor(brand.getId(), Product.Type.SPOT, this.selectedSkinRecord.skinAge, this.selectedSkinRecord.spot);
                break;
            }
            case WRINKLE: {
                list = this.brandCenter.getProductsFor(brand.getId(), Product.Type.WRINKLE, this.selectedSkinRecord.skinAge, this.selectedSkinRecord.wrinkle);
                break;
            }
            case TEXTURE: {
                list = this.brandCenter.getProductsFor(brand.getId(), Product.Type.TEXTURE, this.selectedSkinRecord.skinAge, this.selectedSkinRecord.texture);
                break;
            }
            case DARK_CIRCLE: {
                list = this.brandCenter.getProductsFor(brand.getId(), Product.Type.DARK_CIRCLE, this.selectedSkinRecord.skinAge, this.selectedSkinRecord.darkCircle);
                break;
            }
            case ALL: {
                list = this.brandCenter.getProductsForAll(brand.getId(), this.selectedSkinRecord.skinAge, this.selectedSkinRecord.spot, this.selectedSkinRecord.wrinkle, this.selectedSkinRecord.texture, this.selectedSkinRecord.darkCircle);
                break;
            }
            default:
                break;
        }
        return list;
    }

    /**
     * The event has no name and carries whether the cart is shown and whether a past record was
     * viewed.
     */
    private void sendPauseEvent() {
        YMKSkinDiary.builder(null)
                .withShopCartShow(cartContainer.getVisibility() == View.VISIBLE)
                .withViewPast(viewingPastRecord)
                .send();
    }

    /**
     * Reports the routine of the first acne product once per routine id; onPause empties the list.
     */
    private void sendProductRoutineShow() {
        if (currentScore == Score.ACNE && this.productAdapter.getItem(0) != null) {
            final String id = this.productAdapter.getItem(0).getProduct().getRoutineId();
            if (!routineShownIds.contains(id)) {
                YMKSkinDiary.builder("product_routine_show").withRoutineId(id)
                        .withPage(YMKSkinDiary.Page.fromScore(currentScore)).send();
                routineShownIds.add(id);
            }
        }
    }

    /**
     * Runs after a login: restores the account country, fetches 1W and 1D for both record kinds,
     * reloads the cart and uploads pending records.
     */
    private void reloadAfterLogin() {
        CountryPickerActivity.restoreAccountCountry(this, this);
        SkinCareDaily.refreshRecords(Period.TITLE_1W, false);
        SkinCareDaily.refreshRecords(Period.TITLE_1D, false);
        AcneDaily.fetchRecordsFromServer(Period.TITLE_1W, false);
        AcneDaily.fetchRecordsFromServer(Period.TITLE_1D, false);
        initCart();
        SkinCareDaily.uploadSkinRecords();
        AcneDaily.uploadPendingRecords();
    }

    /**
     * Reports products that became visible since the last reset, once per product id, and adds the
     * brand id for non-acne rings. Nothing is sent while the brand dialog shows; otherwise the
     * tracker is reset afterwards.
     */
    private void sendProductShowEvents() {
        if (productVisibilityTracker == null) {
            return;
        }
        Dialog dialog = this.brandDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        for (final Integer productIndex : productVisibilityTracker.getNewlyVisiblePositions()) {
            final ProductMenuAdapter.ProductItem item = this.productAdapter.getItem(productIndex);
            if (item != null) {
                final Product product = item.getProduct();
                if (!productShownIds.contains(product.productId)) {
                    productShownIds.add(product.productId);
                    final YMKSkinDiary.SkinDiaryBuilder builder = YMKSkinDiary.builder("product_show").withProductId(product.productId)
                            .withPage(YMKSkinDiary.Page.fromScore(currentScore));
                    if (currentScore != Score.ACNE) {
                        builder.withBrandId(selectedBrand.getId());
                    }
                    builder.send();
                }
            }
        }
        productVisibilityTracker.resetState();
    }

    /**
     * Reads the user info on an io thread and hands it to onUserInfoChecked on the main thread;
     * errors only get logged.
     */
    private void watchAccountChanges() {
        Single.fromCallable(AccountManager::getUserInfo)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onUserInfoChecked, SkinCareDailyActivity::logAccountError);
    }

    /**
     * On login, waits for the feature flags to initialize and then calls checkAcneSupport, which
     * rebuilds the screen for the new account. A logout (null) is ignored.
     */
    private final AccountManager.UserInfoListener userInfoListener = new AccountManager.UserInfoListener() {
        @Override
        public void onUserInfoChanged(final UserInfo userInfo) {
            if (userInfo != null) {
                FeatureFlags.initTask().chainTo(new PromisedTask.ResultTask<FeatureFlags>() {
                    @Override
                    public void onResult(FeatureFlags result) {
                        SkinCareDailyActivity.this.checkAcneSupport();
                    }
                });
            }
        }
    };

    public static void logAccountError(final Throwable t) throws Exception {
        Log.errorThrowable(TAG, "check account error: ", t);
    }

    /**
     * Gives every point a random target in 0..80; startDataAnimation then moves the points there.
     */
    private void randomizeChartValues() {
        Iterator<Line> iterator = skinChartData.getLines().iterator();
        while (iterator.hasNext()) {
            for (PointValue pointValue : iterator.next().getValues()) {
                pointValue.setTarget(pointValue.getX(), (float) Math.random() * 80.0F);
            }
        }
    }

    /**
     * In the background, compares the time of the newest local record from the last 3M with the
     * selected record's. Any difference marks viewingPastRecord; an exception, such as an empty
     * map, counts as unchanged.
     */
    private void checkRecordChanged(final SkinCareDaily.SkinRecord record) {
        new PromisedTask<Void, Void, Boolean>() {
            @Override
            public Boolean doWork(Void unused) throws PromisedTask.TaskError {
                TreeMap<Date, SkinCareDaily.SkinRecord> localRecords = SkinCareDaily.loadRecords(Period.TITLE_1W);
                TreeMap<Date, SkinCareDaily.SkinRecord> recentRecords = SkinCareDaily.filterRecordsByPeriod(new Date(), localRecords, Period.TITLE_3M, false);
                try {
                    return recentRecords.lastEntry().getValue().time.getTime() != record.time.getTime();
                } catch (Exception e) {
                    return Boolean.FALSE;
                }
            }
        }.execute2(null).chainTo(new PromisedTask.ResultTask<Boolean>() {
            @Override
            public void onResult(Boolean changed) {
                if (changed) {
                    viewingPastRecord = true;
                }
            }
        });
    }

    /**
     * Guests get the register panel over the content, with the registration source and a page view
     * set; logged-in users have it hidden. Returns whether a user is logged in.
     */
    private boolean updateRegisterPanel() {
        final boolean loggedIn = AccountManager.getUserInfo() != null;
        if (!loggedIn) {
            RegisterEvent.setSource("my_skin_diary");
            new RegisterJoinPageViewEvent(false);
        }
        View registerPanel = findViewById(R.id.register_panel);
        registerPanel.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        // Swallow touches so the content below the panel stays inactive
        registerPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        registerPanel.findViewById(R.id.promote_back_button).setOnClickListener(backClickListener);
        ((PromoteRegisterView) registerPanel.findViewById(R.id.bc_promote_register_view)).init(this, null, null);
        return loggedIn;
    }

    /**
     * Finds and wires every view. Also sets now and the placeholder maps, which buildRecordMaps
     * and the no-data charts need.
     */
    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.skinDetailListView);
        scrollView.setOnScrollViewListener(this);
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The pending scroll waits until the product panel is laid out and not GONE, and
                // is then consumed once.
                if (needsAcneScroll && productPanel.getVisibility() != View.GONE) {
                    needsAcneScroll = false;
                    if (skipNextScroll) {
                        skipNextScroll = false;
                        return;
                    }
                    switch (currentScore) {
                        case ACNE:
                            // Acne scrolls to just above the skin chart panel's bottom edge and
                            // starts the hint; any other ring scrolls to the end.
                            scrollView.smoothScrollTo(0, skinChartPanel.getBottom() - acneScrollOffset);
                            startScrollAnimation();
                            break;
                        default:
                            scrollView.smoothScrollTo(0, scrollView.getBottom());
                            break;
                    }
                }
            }
        });
        View ageHeader = findViewById(R.id.ageHeader);
        skinChartPanel = findViewById(R.id.skinLineChart);
        scorePanel = findViewById(R.id.scorePanel);
        productPanel = findViewById(R.id.productPanel);
        productGridView = (RecyclerView) findViewById(R.id.productGridView);
        productVisibilityTracker = new ItemVisibilityTracker(productGridView);
        acnePanel = findViewById(R.id.acnePanel);
        acnePanel.setVisibility(AcneDaily.isFeatureEnabled() ? View.VISIBLE : View.GONE);
        leftFaceView = findViewById(R.id.leftFace);
        frontFaceView = findViewById(R.id.frontFace);
        rightFaceView = findViewById(R.id.rightFace);
        leftFaceView.setOnClickListener(faceClickListener);
        frontFaceView.setOnClickListener(faceClickListener);
        rightFaceView.setOnClickListener(faceClickListener);
        View backButton = findViewById(R.id.back_button);
        if (backButton != null) {
            backButton.setOnClickListener(backClickListener);
        }
        View backHome = findViewById(R.id.back_home);
        if (backHome != null) {
            backHome.setOnClickListener(backHomeClickListener);
        }
        cartContainer = findViewById(R.id.cartContainer);
        cartCountText = (TextView) findViewById(R.id.cartCount);
        recordDate = (TextView) ageHeader.findViewById(R.id.record_date);
        recordSkinAge = (TextView) ageHeader.findViewById(R.id.record_skin_age);
        avatarView = (ImageView) ageHeader.findViewById(R.id.post_avatar);
        // Ring i uses SCORE_IDS[i]; the last ring is hidden when the acne feature is off.
        for (int i = 0; i < scoreViewHolders.length; i++) {
            scoreViewHolders[i] = new ScoreViewHolder(scorePanel.findViewById(SkinCareDaily.SCORE_IDS[i]), i);
            scoreViewHolders[i].getRoot().setOnClickListener(viewThrottler.throttleClick(scoreClickListener));
            if (!AcneDaily.isFeatureEnabled() && i == scoreViewHolders.length - 1) {
                scoreViewHolders[i].getRoot().setVisibility(View.GONE);
            }
        }
        for (int i = 0; i < skinPeriodViews.length; i++) {
            skinPeriodViews[i] = (TextView) skinChartPanel.findViewById(periodButtonIds[i]);
            skinPeriodViews[i].setOnClickListener(viewThrottler.throttleClick(skinPeriodClickListener));
            skinPeriodViews[i].setEnabled(true);
            acnePeriodViews[i] = (TextView) acnePanel.findViewById(acnePeriodButtonIds[i]);
            acnePeriodViews[i].setOnClickListener(viewThrottler.throttleClick(acnePeriodClickListener));
            acnePeriodViews[i].setEnabled(true);
        }
        noDataText = (TextView) skinChartPanel.findViewById(R.id.no_data_text);
        noDataTextAcne = (TextView) acnePanel.findViewById(R.id.no_data_text_acne);
        skinChart = (LineChartView) skinChartPanel.findViewById(R.id.line_chart_view);
        skinChart.setOnValueTouchListener(new SkinChartListener());
        // Automatic viewport calculation is off so setViewport alone decides the visible range.
        skinChart.setViewportCalculationEnabled(false);
        updateChartMargins();
        acneChart = (LineChartView) acnePanel.findViewById(R.id.acne_line_chart_view);
        acneChart.setOnValueTouchListener(new AcneChartListener());
        acneChart.setViewportCalculationEnabled(false);
        now = new Date(System.currentTimeMillis());
        // Each placeholder is one null entry at epoch 0: one x slot, no point, and a blank label
        // from formatAxisLabel.
        placeholderSkinRecords = new TreeMap<>();
        placeholderSkinRecords.put(new Date(0L), null);
        placeholderAcneRecords = new TreeMap<>();
        placeholderAcneRecords.put(new Date(0L), null);
        brandIconView = (ImageView) productPanel.findViewById(R.id.brandIcon);
        brandIconView.setOnClickListener(brandIconClickListener);
        brandIndicator = productPanel.findViewById(R.id.brandIndicator);
        brandBorder = productPanel.findViewById(R.id.brandBorder);
        backMenuView = productPanel.findViewById(R.id.backMenu);
        backMenuView.setOnClickListener(viewThrottler.throttleClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetBrandPanel();
            }
        }));
        bottomLeftContainer = productPanel.findViewById(R.id.bottomLeftContainer);
        acneRedDot = findViewById(R.id.acneRedDot);
        skinRedDot = findViewById(R.id.skinRedDot);
        detectAcneButton = findViewById(R.id.detectAcneBtn);
        detectAcneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YMKSkinDiary.builder("detect_acne").send();
                YMKAcneCamEvent.setSource(YMKAcneCamEvent.Source.SKIN_DIARY_BUTTON, null);
                YMKAcneDiagnosticEvent.setSource(YMKAcneDiagnosticEvent.Source.SKIN_DIARY_BUTTON, null);
                Intent intent = new Intent(SkinCareDailyActivity.this, AcneCamActivity.class);
                intent.putExtra(ResourceUtils.getString(R.string.BACK_TARGET_FINISH), true);
                SkinCareDailyActivity.this.startActivity(intent);
            }
        });
        if (AcneDaily.isFeatureEnabled()) {
            detectAcneButton.setVisibility(View.VISIBLE);
        }
        analyzeSkinButton = findViewById(R.id.analyzeSkinBtn);
        analyzeSkinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YMKSkinDiary.builder("analyze_skin").send();
                Intent intent = new Intent(SkinCareDailyActivity.this, SkinCareActivity.class);
                intent.putExtra(ResourceUtils.getString(R.string.BACK_TARGET_FINISH), true);
                SkinCareDailyActivity.this.startActivity(intent);
            }
        });
        detectAcneText = (TextView) findViewById(R.id.detectAcneText);
        analyzeSkinText = (TextView) findViewById(R.id.analyzeSkinText);
        bottomBarTextSample = (TextView) findViewById(R.id.bottomBarTextSample);
        SkinCareCtrl.setLongerLabel(bottomBarTextSample);
        // Copy the fitted text size of the sample to both bottom bar labels
        bottomBarTextSample.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Waits until the detect button is visible, then removes itself so the size is
                // copied once.
                if (detectAcneButton.getVisibility() == View.VISIBLE) {
                    bottomBarTextSample.removeOnLayoutChangeListener(this);
                    float textSize = bottomBarTextSample.getTextSize();
                    // In pixels, which matches the pixel value that getTextSize returns.
                    detectAcneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    analyzeSkinText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
            }
        });
        gradeTipView = findViewById(R.id.gradeTip);
        gradeTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int[] location = new int[2];
                gradeTipView.getLocationInWindow(location);
                // The tip dialog is anchored at the horizontal center and top edge of the tip
                // view.
                new GradeTipDialog(SkinCareDailyActivity.this, location[0] + gradeTipView.getWidth() / 2, location[1]).show();
            }
        });
        gradeTipView.setVisibility(AcneDaily.isFeatureEnabled() ? View.VISIBLE : View.GONE);
        scrollButton = findViewById(R.id.scrollBtn);
    }

    /**
     * The beautifier is initialized before super. super gets null, so no saved state is restored.
     * addRef is paired with release in onDestroy. acneDiaryMode must be read before init uses it.
     */
    @Override
    public void onCreate(Bundle bundle) {
        BeautifierManager.initialize();
        super.onCreate(null);
        Log.debug(TAG, "Create");
        VenusLiveHolder.getInstance().addRef();
        acneDiaryMode = getIntent().getBooleanExtra("DIARY_INIT_ACNE", false);
        AccountManager.addUserInfoListener(userInfoListener);
        init();
    }

    /**
     * Undoes onCreate, init and loadInitialData: clears the acne record map and removes the record
     * listeners, the receiver and the account listener before releasing the holder.
     */
    @Override
    public void onDestroy() {
        AcneDaily.clearRecordMap();
        SkinCareDaily.removeListener(this);
        AcneDaily.removeListener(this);
        Globals.getInstance().unregisterReceiver(connectivityReceiver);
        AccountManager.removeUserInfoListener(userInfoListener);
        VenusLiveHolder.getInstance().release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A tracked back key release with no fragments on the back stack goes through handleBack,
        // which also sends the back event.
        if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() == 0 && event.isTracking() && !event.isCanceled()) {
            handleBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * A new intent may switch diary mode, so the whole screen is rebuilt through init.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        acneDiaryMode = intent.getBooleanExtra("DIARY_INIT_ACNE", false);
        init();
    }

    @Override
    public void onPause() {
        Globals.getInstance().setPausedActivityName("skinCareDailyActivity");
        Dialog dialog = skinDetailDialog;
        // While the skin detail dialog shows, the pause event is not sent.
        if (dialog == null || !dialog.isShowing()) {
            sendPauseEvent();
        }
        super.onPause();
        // Flushes the brand counts and clears routine ids, so those events start over after the
        // next resume.
        sendBrandListShow();
        sendBrandListEvents();
        routineShownIds.clear();
    }

    /**
     * Refreshes the register panel, reloads the cart once if flagged, sends the show event (a
     * preview event while the detail dialog shows), resets the dedupe lists and checks the account
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateRegisterPanel();
        StatusManager.getInstance().setActivityName("skinCareDailyActivity");
        if (needCartRefresh.get()) {
            needCartRefresh.set(false);
            loadCart();
        }
        Globals.getInstance().setPausedActivityName(null);
        Dialog dialog = skinDetailDialog;
        if (dialog != null && dialog.isShowing()) {
            SkincarePreviewEvent.builder("show").withSource("diary_preview").send();
        } else {
            YMKSkinDiary.builder("show")
                    .withAcneRingShow(scoreViewHolders[Score.ACNE.ordinal()].getRoot().getVisibility() == View.VISIBLE)
                    .withTookAcnePhotos(acneDiaryMode)
                    .send();
        }
        clearTrackedEvents();
        watchAccountChanges();
    }

    /**
     * Wraps one ring. index is the ring's position, and the acne ring caps its display at "4+".
     * Views missing from the layout stay null, so most methods check them first.
     */
    public class ScoreViewHolder {
        private final View root;
        private final boolean isAcne;
        private TextView valueText;
        private TextView labelText;
        private View container;
        private View cameraButton;

        public ScoreViewHolder(final View root, final int index) {
            this.root = root;
            this.isAcne = (index == Score.ACNE.ordinal());
            if (root != null) {
                this.valueText = (TextView) root.findViewById(R.id.score_value);
                this.labelText = (TextView) root.findViewById(R.id.score_text);
                this.container = root.findViewById(R.id.score_container);
                this.cameraButton = root.findViewById(R.id.camera_button);
            }
            if (this.cameraButton != null) {
                this.cameraButton.setOnClickListener(new View.OnClickListener() {
                    private void trackClick() {
                        // The event name is chosen by the ring's position in this fixed array.
                        YMKSkinDiary.builder(new String[] { "all", "spot", "wrinkle", "texture", "dark_circle", "acne" }[index]).send();
                    }

                    @Override
                    public void onClick(final View view) {
                        trackClick();
                        YMKAcneCamEvent.setSource(YMKAcneCamEvent.Source.SKIN_DIARY_RING, null);
                        YMKAcneDiagnosticEvent.setSource(YMKAcneDiagnosticEvent.Source.SKIN_DIARY_RING, null);
                        final Intent intent = new Intent(SkinCareDailyActivity.this, isAcne ? AcneCamActivity.class : SkinCareActivity.class);
                        intent.putExtra(ResourceUtils.getString(R.string.BACK_TARGET_FINISH), true);
                        SkinCareDailyActivity.this.startActivity(intent);
                    }
                });
            }
        }

        /**
         * Disabling also drops the selection. The label stays enabled for -1 so the camera
         * prompt's label stays readable.
         */
        public void updateEnabled(final int n, final boolean b) {
            final View root = this.root;
            if (root == null) {
                return;
            }
            if (root.isSelected() && !b) {
                this.root.setSelected(false);
            }
            this.root.setEnabled(b);
            if (this.container != null) {
                this.container.setEnabled(b);
            }
            if (this.valueText != null) {
                this.valueText.setEnabled(b);
            }
            if (this.labelText != null) {
                this.labelText.setEnabled(n == -1 || b);
            }
        }

        /**
         * -1 shows empty text with the camera button and hides the value container. 0 with b false
         * shows "0" disabled. An acne grade of 6 shows "4+".
         */
        public void setScore(final int n, final boolean b) {
            if (this.valueText != null) {
                this.valueText.setText(n >= 0 ? (isAcne && n >= 4 ? "4+" : String.valueOf(n)) : "");
            }
            this.updateVisibility(n < 0);
            this.updateEnabled(n, n > 0 || b);
        }

        /**
         * b true means "no score": the camera button shows, the container hides and the selection
         * is dropped.
         */
        private void updateVisibility(final boolean b) {
            if (this.cameraButton != null) {
                this.cameraButton.setVisibility(b ? View.VISIBLE : View.GONE);
            }
            if (this.container != null) {
                this.container.setVisibility(!b ? View.VISIBLE : View.GONE);
            }
            if (this.root != null && this.root.isSelected()) {
                this.root.setSelected(!b);
            }
            if (this.labelText != null) {
                final Typeface typeface = this.labelText.getTypeface();
                this.labelText.setTypeface(null, !b && typeface != null ? typeface.getStyle() : Typeface.NORMAL);
            }
        }

        /**
         * Selects this ring only when view is its root and bolds its label; a ring whose state
         * already matches is not touched. Returns whether it matched.
         */
        public boolean selectIfMatches(final View view) {
            boolean b = false;
            if (this.root != null) {
                b = this.root == view;
                if (b != this.root.isSelected()) {
                    this.root.setSelected(b);
                    this.labelText.setTypeface(null, b ? Typeface.BOLD : Typeface.NORMAL);
                }
            }
            return b;
        }

        public View getRoot() {
            return this.root;
        }
    }

    /**
     * Maps the touched point's x back to a period map entry, padding included, and shows that acne
     * record. On multi-day periods it then selects the matching skin record: the newest one
     * overall after an acne tab tap, otherwise the same-day one. It highlights that record on the
     * skin chart.
     */
    private class AcneChartListener implements LineChartOnValueSelectListener {
        @Override
        public void onValueSelected(final int lineIndex, final int pointIndex, final PointValue value) {
            int acneIndex = (int) value.getX();
            if (acneIndex >= 0 && acneRecordsInPeriod != null && acneIndex < acneRecordsInPeriod.size()) {
                acneValueSelected = true;
                final AcneDaily.AcneRecord curAcneRecord = (AcneDaily.AcneRecord) acneRecordsInPeriod.values().toArray()[acneIndex];
                showAcneRecord(curAcneRecord, true);
                if (currentPeriod != Period.TITLE_1D && curAcneRecord != null) {
                    SkinCareDaily.SkinRecord curSkinRecord;
                    if (selectLastAcneBar && skinRecordsAll.values().size() > 0) {
                        curSkinRecord = (SkinCareDaily.SkinRecord) skinRecordsAll.values().toArray()[skinRecordsAll.size() - 1];
                    } else {
                        curSkinRecord = findSkinRecordOn(curAcneRecord.date);
                    }
                    Date curDate;
                    if (selectLastAcneBar && curSkinRecord != null) {
                        curDate = curSkinRecord.date;
                    } else {
                        curDate = curAcneRecord.date;
                    }
                    setSelectedSkinRecord(curSkinRecord, curDate);
                    int index = indexOfSkinRecord(curSkinRecord);
                    if (skinChart != null && skinChartData != null) {
                        skinChart.selectValue(new SelectedValue(skinChartData.getLines().size() - 1, index, SelectedValue.SelectedValueType.LINE));
                    }
                }
            }
        }

        @Override
        public void onValueDeselected() {
        }
    }

    /**
     * Maps the touched point's x back to a skin record and selects it. On multi-day periods it
     * selects the same-day acne record on the acne chart and switches to the ALL ring, unless an
     * acne tab tap led here.
     */
    private class SkinChartListener implements LineChartOnValueSelectListener {
        @Override
        public void onValueSelected(final int selectedLineIndex, final int selectedPointIndex, final PointValue pointValue) {
            final int skinIndex = (int) pointValue.getX();
            if (skinIndex >= 0 && skinRecordsInPeriod != null && skinIndex < skinRecordsInPeriod.size()) {
                final SkinCareDaily.SkinRecord currentSkinRecord = (SkinCareDaily.SkinRecord) skinRecordsInPeriod.values().toArray()[skinIndex];
                setSelectedSkinRecord(currentSkinRecord, null);
                if (selectedSkinRecord != null && !viewingPastRecord) {
                    checkRecordChanged(selectedSkinRecord);
                }
                if (currentPeriod != Period.TITLE_1D && currentSkinRecord != null) {
                    final AcneDaily.AcneRecord currentAcneRecord = findAcneRecordOn(currentSkinRecord.date);
                    showAcneRecord(currentAcneRecord, true);
                    final int acneIndex = indexOfAcneRecord(currentAcneRecord);
                    if (acneChart != null && acneChartData != null) {
                        acneChart.selectValue(new SelectedValue(acneChartData.getLines().size() - 1, acneIndex, SelectedValue.SelectedValueType.LINE));
                    }
                    if (hasSkinData() && !selectLastAcneBar) {
                        selectScoreView(scoreViewHolders[Score.ALL.ordinal()].getRoot());
                    }
                }
            }
        }

        @Override
        public void onValueDeselected() {
        }
    }

    /**
     * Carries the starting maps, period and week-refresh flag from the background load to the
     * main-thread consumer.
     */
    private static class DailyLoadResult {
        TreeMap<Date, SkinCareDaily.SkinRecord> skinRecords;
        TreeMap<Date, AcneDaily.AcneRecord> acneRecords;
        Period period;
        boolean needsWeekRefresh;

        DailyLoadResult(TreeMap<Date, SkinCareDaily.SkinRecord> skinRecords, TreeMap<Date, AcneDaily.AcneRecord> acneRecords, Period period, boolean needsWeekRefresh) {
            this.skinRecords = skinRecords;
            this.acneRecords = acneRecords;
            this.period = period;
            this.needsWeekRefresh = needsWeekRefresh;
        }
    }

    /**
     * Starts uploading pending records only when the network comes back after being down;
     * hadNetwork starts from the state at registration.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        private boolean hadNetwork;

        public ConnectivityReceiver(Context context) {
            hadNetwork = NetworkUtils.isConnected(context);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean hasNetwork = NetworkUtils.isConnected(context);
            // Offline followed by online triggers the uploads; repeated online broadcasts do not.
            if (!hadNetwork && hasNetwork) {
                hadNetwork = true;
                SkinCareDaily.uploadSkinRecords();
                AcneDaily.uploadPendingRecords();
            }
            hadNetwork = hasNetwork;
        }
    }
}
