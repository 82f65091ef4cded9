/*
 * Builds up to three content cards (target, feature room and, optionally, trending) that fetch
 * article lists through a result-pages request, fill up to three post slots on each, and report
 * shows, clicks and empties through an event tracker chosen by source. A result-page unit derives
 * its keywords from a makeup look: a target keyword plus up to five shuffled feature labels, which
 * it also stores in preferences. A launcher unit takes its keywords as given. After the
 * constructor, initCards must be called once; each card's bind subscribes to a query whose Maybe
 * emits only when the response holds articles. rotateArticles then drops articles seen twice, cuts
 * a three-item page using a stored index and starts prefetching the next page, while view and
 * click counts are kept per type and source in a key-value store, except for the launcher.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import intents.ActivityLauncher;

import app.appinfo.PfCommons;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKDailyHoroscopeEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKResultPageEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.ActionTable;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory;

import checks.Preconditions2;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.controller.activity.MainActivity;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetResultPagesResponse;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.renvivel.model.Model;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.SkuBeautyMode;

import deeplink.DeepLinkParser;
import helper.KeyValueStore;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.ids.ActivityHost;
import app.ids.DisposableListener;

import makeup.state.BeautifierStateHelper;

import app.util.HangupListeners;
import app.util.PreferencesWrapper;
import app.util.RandomSource;
import app.util.ViewThrottler;

import w.PfImageView;
import w.ScrollView;

import io.reactivex.Maybe;

/**
 * A composed unit to retrieve
 * - Trending Card
 * - Feature Room Action Card
 * - Target Action Card
 * and show them on the result page or on the launcher.
 */
public final class ResultPageBCActionUnit {
  //region members
  public static final ImmutableMap<String, String> thumbnailModelNames = new ImmutableMap.Builder<String, String>()
          .put("151209_AmyAdams_thumb", "CL_Amy_Adams")

          .put("160401_Mothers_day_01", "CL_Beyonce")
          .put("160401_Mothers_day_01_usa", "CL_Beyonce")
          .put("20151204_InStyle_Emma_Roberts", "CL_Emma_Roberts")
          .put("160401_Mothers_day_02", "CL_Gwyneth_Paltrow")
          .put("160401_Mothers_day_02_usa", "CL_Gwyneth_Paltrow")
          .put("160401_Mothers_day_04", "CL_Jessica_Alba")
          .put("160401_Mothers_day_04_usa", "CL_Jessica_Alba")
          .put("160401_Mothers_day_03", "CL_Jennifer_Lopez")
          .put("160401_Mothers_day_03_usa", "CL_Jennifer_Lopez")

          .put("160323_Karrueche_Tran", "CL_Karrueche")

          .put("160503_metgala_01", "CL_Kristen_Stewart")
          .put("160503_metgala_us_01", "CL_Kristen_Stewart")

          .put("160503_metgala_02", "CL_Kylie_Jenner")
          .put("160503_metgala_us_02", "CL_Kylie_Jenner")

          .put("160229_mod_01", "CL_Olivia_Holt")

          .put("Rocky_Barnes_thumb_01", "CL_Rocky_Barnes")
          .put("20151223_Serayah_McNeill", "CL_Serayah")

          .put("160503_metgala_03", "CL_Taylor_Swift")
          .put("160503_metgala_us_03", "CL_Taylor_Swift")
          .put("zd_151021_01", "CL_Zendaya")
          .build();

  /**
   * Gives each mode its keyword label for labelForMode. Its key set is also the only list of modes
   * that BeautyModeFilter.listSupportedModes walks, so a mode missing here can never become a
   * feature-room label.
   */
  public static final ImmutableMap<BeautyMode, String> beautyModeNames = new ImmutableMap.Builder<BeautyMode, String>()
          .put(BeautyMode.LIP_STICK, "Lipstick")
          .put(BeautyMode.SKIN_TONER, "Foundation")
          .put(BeautyMode.EYE_BROW, "Eyebrows")
          .put(BeautyMode.EYE_LASHES, "Eye_lashes")
          .put(BeautyMode.EYE_LINES, "Eye_Liner")
          .put(BeautyMode.FACE_RESHAPE, "Face_Reshape")
          .put(BeautyMode.BLUSH, "Blush")
          .put(BeautyMode.TEETH_WHITENER, "Teeth_Whitener")
          .put(BeautyMode.FACE_CONTOUR, "Face_Contour")
          .put(BeautyMode.CONTOUR_NOSE, "Nose_Enhance")
          .put(BeautyMode.SHINE_REMOVAL, "Shine_Removal")
          .put(BeautyMode.EYE_SHADOW, "Eye_Shadow")
          .put(BeautyMode.WIG, "Wig")
          .put(BeautyMode.EYE_SIZE, "Eye_Enlarger")
          .put(BeautyMode.HAIR_DYE, "Hair_Color")
          .put(BeautyMode.EYE_WEAR, "Eye_Wear")
          .put(BeautyMode.BLEMISH_REMOVAL, "Blemish_Removal")
          .put(BeautyMode.EYE_BAG_REMOVAL, "Eye_bag_Removal")
          .put(BeautyMode.SKIN_SMOOTHER, "Skin_Smoother")
          .build();

  /**
   * Used only for the eyelash mode, keyed by the look's eyelash sub-type. MASCARA and NONE share
   * one label, and any other sub-type gives a null label from get.
   */
  public static final ImmutableMap<ItemSubType, String> itemSubTypeNames = ImmutableMap.of(ItemSubType.EYELASHES, "Fake_Eyelash",
      ItemSubType.MASCARA, "Eye_lashes",
      ItemSubType.NONE, "Eye_lashes");

  /**
   * Each value carries a keyword code. NONE's code is empty, and that is how resolveTargetAction
   * can end with an empty target, which makes hasTargetAction false.
   */
  public enum LipColorAction {
    NONE(""),
    RED("ARL"),
    PINK("APIL"),
    PURPLE("APUL"),
    BROWN("ABL"),
    NUDE("ANL"),
    ORANGE("AOL");

    private final String mActionCode;

    /**
     * A static accessor rather than an instance getter; the argument must be non-null.
     */
    public static String codeOf(LipColorAction a) {
      return a.mActionCode;
    }

    LipColorAction(final String code) {
      mActionCode = code;
    }
  }

  /**
   * Maps a lipstick palette id to a color action, for resolveLipColorCode. It is only consulted
   * when no brand action matched the look's palettes.
   */
  public static final ImmutableMap<String, LipColorAction> lipColorActions = new ImmutableMap.Builder<String, LipColorAction>()
          .put("EA_20151109_LS_01_01", LipColorAction.BROWN)
          .put("EA_20151109_LS_01_02", LipColorAction.PINK)
          .put("EA_20151109_LS_01_05", LipColorAction.NUDE)
          .put("EA_20151109_LS_01_03", LipColorAction.RED)

          .put("EA_20151109_LS_01_04", LipColorAction.ORANGE)
          .put("EA_20151109_LS_01_06", LipColorAction.NUDE)
          .put("EA_20151109_LS_01_07", LipColorAction.PINK)
          .put("EA_20151109_LS_02_01", LipColorAction.RED)

          .put("EA_20151109_LS_02_02", LipColorAction.ORANGE)
          .put("EA_20151109_LS_02_03", LipColorAction.NUDE)
          .put("EA_20151109_LS_02_04", LipColorAction.RED)
          .put("EA_20151109_LS_02_05", LipColorAction.PINK)

          .put("EA_20151109_LS_02_06", LipColorAction.RED)
          .put("EA_20151109_LS_02_07", LipColorAction.BROWN)
          .put("EA_20151224_LS_01_01", LipColorAction.RED)
          .put("EA_8CR2_20151109_LS_01_01", LipColorAction.RED)

          .put("EA_8CR2_20151109_LS_01_02", LipColorAction.PINK)
          .put("EA_8CR2_20151109_LS_01_07", LipColorAction.NUDE)
          .put("EA_8CR2_20151109_LS_01_03", LipColorAction.BROWN)
          .put("EA_8CR2_20151109_LS_01_04", LipColorAction.RED)

          .put("EA_8CR2_20151109_LS_01_05", LipColorAction.RED)
          .put("EA_8CR2_20151109_LS_01_06", LipColorAction.PINK)
          .put("EA_8CR2_20151109_LS_01_08", LipColorAction.PURPLE)
          .put("EA_8CR2_20151109_LS_01_09", LipColorAction.NUDE)

          .put("LAG_20160326_LS_01_01", LipColorAction.RED)
          .put("LAG_20160326_LS_01_02", LipColorAction.RED)
          .put("LAG_20160326_LS_01_03", LipColorAction.ORANGE)
          .put("LAG_20160326_LS_01_04", LipColorAction.ORANGE)

          .put("LAG_20160326_LS_01_05", LipColorAction.NUDE)
          .put("LAG_20160326_LS_02_01", LipColorAction.ORANGE)
          .put("LAG_20160326_LS_02_02", LipColorAction.RED)
          .put("LAG_20160326_LS_02_03", LipColorAction.NUDE)

          .put("lipstick_palette_02_01", LipColorAction.PINK)
          .put("lipstick_palette_02_02", LipColorAction.NUDE)
          .put("lipstick_palette_02_03", LipColorAction.PURPLE)
          .put("lipstick_palette_02_04", LipColorAction.PURPLE)

          .put("lipstick_palette_01_01", LipColorAction.PINK)
          .put("lipstick_palette_01_02", LipColorAction.PINK)
          .put("lipstick_palette_01_23_150903", LipColorAction.PINK)
          .put("lipstick_palette_01_03", LipColorAction.RED)

          .put("lipstick_palette_01_04", LipColorAction.RED)
          .put("lipstick_palette_01_05", LipColorAction.RED)
          .put("lipstick_palette_01_06", LipColorAction.PINK)
          .put("lipstick_palette_01_07", LipColorAction.NUDE)

          .put("lipstick_palette_01_08", LipColorAction.RED)
          .put("lipstick_palette_01_09", LipColorAction.PINK)
          .put("lipstick_palette_01_10", LipColorAction.PINK)
          .put("lipstick_palette_01_19", LipColorAction.PINK)
          .put("lipstick_palette_01_39", LipColorAction.PURPLE)

          .put("lipstick_palette_01_11", LipColorAction.PURPLE)
          .put("lipstick_palette_01_25", LipColorAction.PURPLE)
          .put("lipstick_palette_01_36", LipColorAction.PURPLE)
          .put("lipstick_palette_01_12", LipColorAction.PURPLE)

          .put("lipstick_palette_01_33", LipColorAction.PURPLE)
          .put("lipstick_palette_01_30", LipColorAction.PURPLE)
          .put("lipstick_palette_01_35", LipColorAction.PINK)
          .put("lipstick_palette_01_31", LipColorAction.RED)

          .put("lipstick_palette_01_13", LipColorAction.RED)
          .put("lipstick_palette_01_20", LipColorAction.RED)
          .put("lipstick_palette_01_34", LipColorAction.ORANGE)
          .put("lipstick_palette_01_38", LipColorAction.ORANGE)

          .put("lipstick_palette_01_24_150903", LipColorAction.NUDE)
          .put("lipstick_palette_01_18", LipColorAction.NUDE)
          .put("lipstick_palette_01_32", LipColorAction.NUDE)
          .put("lipstick_palette_01_37", LipColorAction.RED)

          .put("lipstick_palette_01_27", LipColorAction.RED)
          .put("lipstick_palette_01_40", LipColorAction.RED)
          .put("lipstick_palette_01_21", LipColorAction.RED)
          .put("lipstick_palette_01_29", LipColorAction.BROWN)

          .put("lipstick_palette_01_15", LipColorAction.PURPLE)
          .put("lipstick_palette_01_26", LipColorAction.PURPLE)
          .put("lipstick_palette_01_28", LipColorAction.PURPLE)
          .put("lipstick_palette_01_47", LipColorAction.ORANGE)
          .build();

  /**
   * Shared by every unit for the static pickRandomActionCode; the per-instance random below is
   * used only to pick feature-room labels.
   */
  public static final SecureRandom sharedRandom = RandomSource.newSecureRandom();
  public final SecureRandom random = RandomSource.newSecureRandom();
  public final MakeupLookSettings dataEditCenter;
  /**
   * Used as an integer store holding, for each action type name, the start index of the next
   * article page. prefetchArticles and rotateArticles read it, and ArticlePrefetchTask advances
   * it.
   */
  public final PreferencesWrapper logger = new PreferencesWrapper("ResultPageBCActionUnit");
  /**
   * Filled by initCards in the order target, feature room, trending. Binding follows the same
   * order, so the target query is issued first.
   */
  public final List<ActionCard> cards = new LinkedList<>();
  public final String targetAction;
  /**
   * Mutable on purpose: queryFeatureRoomAction removes the label it uses. On a launcher unit the
   * caller's own list is the one that shrinks.
   */
  public final List<String> featureRoomActions;
  public final String featureKey;
  public final DisposableListener disposables;
  public final Source source;
  public final CardEventTracker eventTracker;
  /**
   * Set in initCards; launcher cards pass it to updateCardsOnScroll after loading, and that method
   * returns at once on null.
   */
  public ScrollView scrollView;

  /**
   * Shared by all cards: whichever card finishes loading first runs it and clears it, so it runs
   * at most once per setting.
   */
  public Runnable pendingAction;
  //endregion

  //region public interface
  public boolean hasVisibleCard() {
    for (ActionCard card : cards) {
      if (card.isVisible()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Initialize cards with their anchor views.
   * <p>
   * This must be called before using the unit.
   *
   * @param rootView         root view for findViewById
   * @param scrollView       the ScrollView containing all the cards, used when loading of
   *                         cards caused by scrolling
   * @param includeTrending  if true the trending card will display in addition to feature room card
   *                         and target card
   */
  public void initCards(Activity activity, View rootView, @androidx.annotation.NonNull ScrollView scrollView, boolean includeTrending) {
    // A second call logs and returns, ignoring the new views and the trending flag, so each card
    // is bound and queried only once.
    if (!cards.isEmpty()) {
      Log.wtf("ResultPageBCActionUnit", "cards already initialized.", new NotAnError());
      return;
    }

    this.scrollView = scrollView;
    // Order matters for labels: with no target action the target card's query falls back to
    // queryFeatureRoomAction and takes one label, and the feature room card then draws a different
    // one.
    cards.add(new TargetCardImpl(activity, rootView, ActionType.TARGET_ACTION));
    cards.add(new FeatureRoomCardImpl(activity, rootView, ActionType.FEATURE_ROOM_ACTION));
    if (includeTrending) {
      cards.add(new TrendingCardImpl(activity, rootView, ActionType.GENERAL_ACTION_TRENDING));
    }

    // bind starts each card's network query; results arrive later through the card's CardBinder.
    for (ActionCard card : cards) {
      card.bind();
    }
  }

  /**
   * Sends the show event and one post-show event per stored article for each visible card. Unlike
   * updateCardsOnScroll it ignores the loaded flag, so calling it again repeats the events.
   */
  public void trackVisibleCards() {
    for (ActionCard card : cards) {
      if (card.isVisible()) {
        card.trackShow();
        card.trackPostShows();
      }
    }
  }

  /**
   * Clearing loaded and exposed lets updateCardsOnScroll send each card's show and empty events
   * again.
   */
  public void resetCards() {
    for (ActionCard card : cards) {
      card.resetState();
    }
  }

  /**
   * Fires each tracking step once per card: show and post-shows on the first pass where the card
   * is locally visible in the scroll view, and trackEmpty on the first pass where it is also on
   * screen. On the launcher, trackEmpty sends a card-show-end event; on the result page it is a
   * no-op.
   */
  public void updateCardsOnScroll(ScrollView sv) {
    if (sv == null) {
      return;
    }

    for (ActionCard card : cards) {
      if (!card.isVisible()) {
        continue;
      }

      final boolean isCardLocallyVisible = sv.isViewLocallyVisible(card.getView());

      // On-screen is only tested when the view is locally visible, so a card can be loaded but not
      // yet exposed.
      boolean isCardOnScreen = isCardLocallyVisible && sv.isViewOnScreen(card.getView());

      if (isCardLocallyVisible && !card.isLoaded()) {
        card.trackShow();
        card.trackPostShows();
        card.setLoaded(true);
      }

      if (isCardOnScreen && !card.isExposed()) {
        card.trackEmpty();
        card.setExposed(true);
      }
    }
  }
  //endregion

  public void setPendingAction(Runnable action) {
    pendingAction = action;
  }

  /**
   * Creates an ActionUnit from makeup state. The current Makeup state is used if the parameter is null.
   */
  public ResultPageBCActionUnit(MakeupLookSettings makeupDataCenter, DisposableListener disposables) {
    // A null argument falls back to the last saved makeup state; the following line needs a
    // non-null result.
    this.dataEditCenter = (makeupDataCenter != null) ? makeupDataCenter : BeautifierStateHelper.getLastMakeupState();
    this.featureKey = dataEditCenter.getLookGuid();
    // Must run after dataEditCenter and featureKey are set, because resolveTargetAction reads
    // both. loadLabels needs dataEditCenter too.
    targetAction = resolveTargetAction();
    featureRoomActions = loadLabels();
    this.source = Source.RESULT_PAGE;
    // Must follow targetAction: the RESULT_PAGE tracker calls hasTargetAction, which would throw
    // on a still-null targetAction.
    this.eventTracker = createEventTracker(source);
    this.disposables = disposables;

    // Stores the derived keywords and look id under preference keys.
    PreferenceHelper.setLastBcCardsTargetAction(targetAction);
    PreferenceHelper.setLastBcCardsFeatureActions(featureRoomActions);
    PreferenceHelper.setLastBcCardsLookGuid(featureKey);
  }

  /**
   * Creates launcher type ActionUnit
   */
  public ResultPageBCActionUnit(String targetAction, List<String> featureRoomActions, String featureKey, ActivityHost host) {
    // No look is kept, so resolveTargetAction, resolveLipColorCode, loadLabels and labelForMode
    // must not be called on a launcher unit.
    this.dataEditCenter = null;
    // Must be non-null, because hasTargetAction calls isEmpty on it. An empty string makes the
    // target card use feature-room labels.
    this.targetAction = targetAction;
    this.featureRoomActions = featureRoomActions;
    this.featureKey = featureKey;
    // With LAUNCHER, every history key is null, so ActionHistory does nothing and clicks leave no
    // record.
    this.source = Source.LAUNCHER;
    this.eventTracker = createEventTracker(source);
    this.disposables = host;
  }

  /**
   * Collects the brand action for each mode that has a defined feature type, is not excluded, and
   * whose palette id is in ActionTable. One entry is then picked uniformly. For example, if the
   * lipstick and blush palettes both match, each code has probability 1/2. The same action from
   * two modes is added twice and so weighs double. With no match the result is an empty string.
   */
  public static String pickRandomActionCode(MakeupLookSettings s) {
    List<ActionTable.BrandAction> list = new ArrayList<>();
    for (BeautyMode mode : BeautyMode.values()) {
      if (mode.getFeatureType() == SkuBeautyMode.FeatureType.UNDEFINED ||
              SkuTemplateUtils.isExcludedMode(mode)) {
        continue;
      }

      final MakeupLookSettings.BaseSetting setting = s.getSettingFor(mode);
      if (setting == null || setting.getPaletteId() == null) {
        continue;
      }

      ActionTable.BrandAction action = ActionTable.ACTION_BY_PATTERN_ID.get(setting.getPaletteId());
      if (action != null) {
        list.add(action);
      }
    }

    return !list.isEmpty() ? list.get(sharedRandom.nextInt(list.size()))
            .mActionCode : "";
  }

  @androidx.annotation.NonNull
  public final String resolveTargetAction() {
    // isKnownThumbnail has already confirmed the key, so checkNotNull cannot throw here.
    if (isKnownThumbnail(featureKey)) {
      return Preconditions2.checkNotNull(thumbnailModelNames.get(featureKey));
    } else {
      // The order is: fixed keyword for a known thumbnail, then a random brand code, then the lip
      // color code, which may still be empty.
      String makeupCode = pickRandomActionCode(dataEditCenter);
      if (!TextUtils.isEmpty(makeupCode)) {
        return makeupCode;
      } else {
        return resolveLipColorCode();
      }
    }
  }

  /**
   * Returns the code for the lipstick palette id. No lipstick setting, an empty palette id or an
   * id missing from lipColorActions all give NONE's empty code.
   */
  public final String resolveLipColorCode() {
    if (dataEditCenter.getLipstickSetting() != null &&
        !TextUtils.isEmpty(dataEditCenter.getLipstickSetting().getPaletteId())) {
      final String pattern = dataEditCenter.getLipstickSetting().getPaletteId();

      if (lipColorActions.containsKey(pattern)) {
        LipColorAction action = lipColorActions.get(pattern);
        return LipColorAction.codeOf(Preconditions2.checkNotNull(action));
      }

      return LipColorAction.codeOf(LipColorAction.NONE);
    }

    return LipColorAction.codeOf(LipColorAction.NONE);
  }


  /**
   * A null or empty key returns false before the map lookup.
   */
  public static boolean isKnownThumbnail(String featureKey) {
    return !TextUtils.isEmpty(featureKey) && thumbnailModelNames.containsKey(featureKey);
  }

  /**
   * The list comes from a fresh ArrayList built by listSupportedModes, so shuffling it in
   * buildRandomLabels changes no shared state.
   */
  public final List<String> loadLabels() {
    final List<BeautyMode> modes = BeautyModeFilter.listAvailableModes(dataEditCenter);
    return buildRandomLabels(modes);
  }

  public final List<String> buildRandomLabels(List<BeautyMode> modes) {
    // Shuffles in place, then keeps the first min(size, 5) entries. Eight supported modes give
    // five labels, two give two, and none give an empty list, after which queryFeatureRoomAction
    // completes empty.
    Collections.shuffle(modes);
    List<String> labels = new ArrayList<>();
    int size = Math.min(modes.size(), 5);
    for (int i = 0; i < size; ++i) {
      labels.add(labelForMode(modes.get(i)));
    }

    return labels;
  }

  /**
   * For eyelashes the label depends on the look's eyelash sub-type, so the eyelash setting and its
   * metadata must exist. Other modes come from listSupportedModes, which only returns keys of
   * beautyModeNames, so their get is non-null.
   */
  public final String labelForMode(BeautyMode mode) {
    if (mode == BeautyMode.EYE_LASHES) {
      ItemSubType lash = ItemSubType.fromName(BeautyMode.EYE_LASHES,
              dataEditCenter.getEyelashSetting().getMetadata().getSubType());
      return itemSubTypeNames.get(lash);
    } else {
      return beautyModeNames.get(mode);
    }
  }

  /**
   * Returns the tracker for this unit's source. The launcher tracker sends daily-horoscope events
   * and tracks no post shows. The result-page tracker sends result-page events, with post ids
   * parsed from article deeplinks.
   */
  public final CardEventTracker createEventTracker(Source source) {
    switch (source) {
      case LAUNCHER:
        return new CardEventTracker() {
          @Override
          public void trackTargetShow() {
            YMKDailyHoroscopeEvent.Builder event = new YMKDailyHoroscopeEvent.Builder(YMKDailyHoroscopeEvent.Operation.NONE)
                    .withCardShow(YMKDailyHoroscopeEvent.Card.TARGET_ACTION);

            event.send();
          }

          @Override
          public void trackTargetEmpty() {
            YMKDailyHoroscopeEvent.Builder event = new YMKDailyHoroscopeEvent.Builder(YMKDailyHoroscopeEvent.Operation.NONE)
                    .withCardShowEnd(YMKDailyHoroscopeEvent.Card.TARGET_ACTION);

            event.send();
          }

          @Override
          public void trackTargetPostShow(GetResultPagesResponse.ArticleItem article) {

          }

          @Override
          public void trackTrendingNoData() {
            YMKDailyHoroscopeEvent.Builder event = new YMKDailyHoroscopeEvent.Builder(YMKDailyHoroscopeEvent.Operation.FIND_INSPIRATION)
                    .withCard(YMKDailyHoroscopeEvent.Card.TRENDING);

            event.send();
          }

          @Override
          public void trackFeatureRoomShow() {
            YMKDailyHoroscopeEvent.Builder event = new YMKDailyHoroscopeEvent.Builder(YMKDailyHoroscopeEvent.Operation.NONE)
                    .withCardShow(YMKDailyHoroscopeEvent.Card.FEATURE_ROOM_ACTION);

            event.send();
          }

          @Override
          public void trackFeatureRoomEmpty() {
            YMKDailyHoroscopeEvent.Builder event = new YMKDailyHoroscopeEvent.Builder(YMKDailyHoroscopeEvent.Operation.NONE)
                    .withCardShowEnd(YMKDailyHoroscopeEvent.Card.FEATURE_ROOM_ACTION);

            event.send();
          }

          @Override
          public void trackFeatureRoomPostShow(GetResultPagesResponse.ArticleItem article) {

          }

          @Override
          public void trackTargetClick(GetResultPagesResponse.ArticleItem article) {
            YMKDailyHoroscopeEvent.Builder event = new YMKDailyHoroscopeEvent.Builder(YMKDailyHoroscopeEvent.Operation.CLICK_POST)
                    .withCard(YMKDailyHoroscopeEvent.Card.TARGET_ACTION);

            event.send();
          }

          @Override
          public void trackTrendingPostShow(GetResultPagesResponse.ArticleItem article) {

          }

          @Override
          public void trackFeatureRoomClick(GetResultPagesResponse.ArticleItem article) {
            YMKDailyHoroscopeEvent.Builder event = new YMKDailyHoroscopeEvent.Builder(YMKDailyHoroscopeEvent.Operation.CLICK_POST)
                    .withCard(YMKDailyHoroscopeEvent.Card.FEATURE_ROOM_ACTION);

            event.send();
          }

          @Override
          public void trackTrendingEmpty() {
            YMKDailyHoroscopeEvent.Builder event = new YMKDailyHoroscopeEvent.Builder(YMKDailyHoroscopeEvent.Operation.NONE)
                    .withCardShowEnd(YMKDailyHoroscopeEvent.Card.TRENDING);

            event.send();
          }

          @Override
          public void trackTrendingShow() {
            YMKDailyHoroscopeEvent.Builder event = new YMKDailyHoroscopeEvent.Builder(YMKDailyHoroscopeEvent.Operation.NONE)
                    .withCardShow(YMKDailyHoroscopeEvent.Card.TRENDING);

            event.send();
          }

          @Override
          public void trackTrendingClick(GetResultPagesResponse.ArticleItem article) {
            YMKDailyHoroscopeEvent.Builder event = new YMKDailyHoroscopeEvent.Builder(YMKDailyHoroscopeEvent.Operation.CLICK_POST)
                    .withCard(YMKDailyHoroscopeEvent.Card.TRENDING);

            event.send();
          }
        };

      case RESULT_PAGE:
        // With a target action, the target card reports BC_TARGET_ACTION and the feature room card
        // BC_FEATURE_ACTION_1. Without one, the target card actually shows feature-room results,
        // so it takes BC_FEATURE_ACTION_1 and the feature room card moves to BC_FEATURE_ACTION_2.
        YMKResultPageEvent.Operation targetOp = hasTargetAction() ?
            YMKResultPageEvent.Operation.BC_TARGET_ACTION : YMKResultPageEvent.Operation.BC_FEATURE_ACTION_1;

        final YMKResultPageEvent.Operation frOp = hasTargetAction() ?
            YMKResultPageEvent.Operation.BC_FEATURE_ACTION_1 :
            YMKResultPageEvent.Operation.BC_FEATURE_ACTION_2;

        return new CardEventTracker() {
          @Override
          public void trackTargetShow() {
            YMKResultPageEvent resultPageShow = new YMKResultPageEvent(targetOp);
            resultPageShow.send();
          }

          @Override
          public void trackTargetEmpty() {
            // nothing to track
          }

          @Override
          public void trackTargetPostShow(GetResultPagesResponse.ArticleItem article) {
            // The post id comes from the article's deeplink, so a post-show event needs a deeplink
            // that DeepLinkParser can resolve to a post id.
            final YMKResultPageEvent postShow = new YMKResultPageEvent(targetOp, YMKResultPageEvent.Operation.POST_SHOW,
                    DeepLinkParser.parse(article.deeplink).postId.longValue());
            postShow.send();
          }

          @Override
          public void trackFeatureRoomShow() {
            YMKResultPageEvent resultPageShow = new YMKResultPageEvent(frOp);
            resultPageShow.send();
          }

          @Override
          public void trackFeatureRoomEmpty() {
            // nothing to track
          }

          @Override
          public void trackFeatureRoomPostShow(GetResultPagesResponse.ArticleItem article) {
            final YMKResultPageEvent postShow = new YMKResultPageEvent(frOp, YMKResultPageEvent.Operation.POST_SHOW,
                    DeepLinkParser.parse(article.deeplink).postId.longValue());
            postShow.send();
          }

          @Override
          public void trackTargetClick(GetResultPagesResponse.ArticleItem article) {
            // A click sends two events: the card operation with a false flag, then a post-click
            // event carrying the post id.
            YMKResultPageEvent resultPageShow = new YMKResultPageEvent(targetOp, false);
            resultPageShow.send();

            YMKResultPageEvent postClick = new YMKResultPageEvent(targetOp, YMKResultPageEvent.Operation.POST_CLICK,
                    DeepLinkParser.parse(article.deeplink).postId.longValue());
            postClick.send();
          }

          @Override
          public void trackTrendingPostShow(GetResultPagesResponse.ArticleItem article) {
            final YMKResultPageEvent postShow = new YMKResultPageEvent(YMKResultPageEvent.Operation.BC_TRENDING, YMKResultPageEvent.Operation.POST_SHOW,
                    DeepLinkParser.parse(article.deeplink).postId.longValue());
            postShow.send();
          }

          @Override
          public void trackFeatureRoomClick(GetResultPagesResponse.ArticleItem article) {
            YMKResultPageEvent resultPageShow = new YMKResultPageEvent(frOp, false);
            resultPageShow.send();

            YMKResultPageEvent postClick = new YMKResultPageEvent(frOp, YMKResultPageEvent.Operation.POST_CLICK,
                    DeepLinkParser.parse(article.deeplink).postId.longValue());
            postClick.send();
          }

          @Override
          public void trackTrendingEmpty() {
            // nothing to track
          }

          @Override
          public void trackTrendingShow() {
            YMKResultPageEvent resultPageShow = new YMKResultPageEvent(YMKResultPageEvent.Operation.BC_TRENDING);
            resultPageShow.send();
          }

          @Override
          public void trackTrendingNoData() {
            YMKResultPageEvent resultPageShow = new YMKResultPageEvent(YMKResultPageEvent.Operation.BC_TRENDING, false);
            resultPageShow.send();
          }

          @Override
          public void trackTrendingClick(GetResultPagesResponse.ArticleItem article) {
            YMKResultPageEvent resultPageShow = new YMKResultPageEvent(YMKResultPageEvent.Operation.BC_TRENDING, false);
            resultPageShow.send();

            YMKResultPageEvent postClick = new YMKResultPageEvent(YMKResultPageEvent.Operation.BC_TRENDING, YMKResultPageEvent.Operation.POST_CLICK,
                    DeepLinkParser.parse(article.deeplink).postId.longValue());
            postClick.send();
          }
        };

      // Both Source values are handled above, so this branch only logs and returns a tracker whose
      // every method does nothing.
      default:
        Log.wtfThrowable("ResultPageBCActionUnit", new Throwable("invalid source"));
        return new CardEventTracker() {

          @Override
          public void trackTargetShow() {

          }

          @Override
          public void trackTargetEmpty() {

          }

          @Override
          public void trackTargetPostShow(GetResultPagesResponse.ArticleItem article) {

          }

          @Override
          public void trackFeatureRoomShow() {

          }

          @Override
          public void trackFeatureRoomEmpty() {

          }

          @Override
          public void trackFeatureRoomPostShow(GetResultPagesResponse.ArticleItem article) {

          }

          @Override
          public void trackTargetClick(GetResultPagesResponse.ArticleItem article) {

          }

          @Override
          public void trackTrendingShow() {

          }

          @Override
          public void trackTrendingEmpty() {

          }

          @Override
          public void trackTrendingNoData() {

          }

          @Override
          public void trackFeatureRoomClick(GetResultPagesResponse.ArticleItem article) {

          }

          @Override
          public void trackTrendingPostShow(GetResultPagesResponse.ArticleItem article) {

          }

          @Override
          public void trackTrendingClick(GetResultPagesResponse.ArticleItem article) {

          }
        };
    }
  }

  /**
   * Throws if targetAction is null; launcher callers must pass a string, possibly empty.
   */
  public final boolean hasTargetAction() {
    return !this.targetAction.isEmpty();
  }

  public final Source getSource() {
    return source;
  }

  public final void prefetchArticles(final List<GetResultPagesResponse.ArticleItem> articles,
                                final String historyKey) {
    // The stored start index defaults to 3. If the page from it would not fit, it wraps to 0. With
    // 7 articles and a stored 6, 6+3 > 7, so images 0..2 are prefetched; with a stored 3, 6 <= 7,
    // so images 3..5 are.
    int index = logger.getInt(historyKey, 3);

    if (index + 3 > articles.size()) {
      index = 0;
    }

    // download the images of the next page in the background
    new ArticlePrefetchTask(this, articles, index, historyKey)
        .execute2(null);
  }

  /**
   * Runs off the main thread because it reads and writes the key-value store. A count of 100
   * exceeds filterSeen's threshold, so a clicked article is left out of later pages. For the
   * launcher the key is null and nothing is stored.
   */
  public final void saveHistoryAsync(final String deeplink, final ActionType type) {
    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {
        final ActionHistory history = new ActionHistory(ActionType.historyKeyOf(type, getSource()));
        history.putCount(deeplink, 100);
        history.save();
      }
    });
  }

  /**
   * Only the first result list item is inspected; articles in later items do not count.
   */
  public final boolean hasArticles(GetResultPagesResponse response) {
    if (response == null) {
      return false;
    }

    List<GetResultPagesResponse.ResultListItem> items = response.getResultList();

    if (items != null && !items.isEmpty()) {
      GetResultPagesResponse.ResultListItem item = items.get(0);
      if (item != null) {
        ArrayList<GetResultPagesResponse.ArticleItem> articles = item.items;
        if (articles != null && !articles.isEmpty()) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Shows the page [s-3, min(s, size)) of the filtered articles, where s is the stored index,
   * default 3. With 10 articles and s = 6 that is items 3..5. With s = 12 it is item 9 only. With
   * s = 15, 12 >= 10, so s resets to 3 and items 0..2 are shown.
   */
  public final GetResultPagesResponse.ResultListItem rotateArticles(GetResultPagesResponse response, ActionType type) {
    GetResultPagesResponse.ResultListItem item = response.getResultList().get(0);
    List<GetResultPagesResponse.ArticleItem> articles = item.items;

    final String key = ActionType.historyKeyOf(type, getSource());
    final ActionHistory history = new ActionHistory(key);

    // articles is item.items itself, so filtering changes the list that the prefetch copy and the
    // page slice are both taken from.
    history.filterSeen(articles);

    int startIndex = logger.getInt(type.toString(), 3);
    if (startIndex - 3 >= articles.size()) {
      startIndex = 3;
    }

    // Uses the same stored index s as above: it downloads [s, s+3) and, once all three images
    // arrive, stores s+3. The next call therefore shows the page that was just prefetched, and the
    // first call shows 0..2 while prefetching 3..5.
    prefetchArticles(new ArrayList<>(item.items), type.toString());

    // keep only the current page
    List<GetResultPagesResponse.ArticleItem> subitems = articles.subList(startIndex - 3, Math.min(startIndex, articles.size()));
    // Copies the page so item.items no longer holds the full filtered list.
    item.items = new ArrayList<>(subitems);

    // Adds one to the view count of each shown article; after two showings an article is filtered
    // out of later pages.
    history.recordViews(item.items);
    history.save();

    return item;
  }

  /**
   * With no target action this is just the feature-room query, which uses up one label. Otherwise
   * one request is made with the target keyword. Responses without articles complete the Maybe
   * empty, and rotateArticles runs on the main thread.
   */
  public final Maybe<GetResultPagesResponse.ResultListItem> queryTargetAction() {
    if (!hasTargetAction()) {
      return queryFeatureRoomAction();
    }

    Collection<String> keywords = new ArrayList<>();
    keywords.add(targetAction);

    Log.verbose("ResultPageBCActionUnit", "QueryBC TargetAction=" + targetAction);

    return new Factory.ResultPagesRequest(keywords)
        .get()
        .filter(new Predicate<GetResultPagesResponse>() {
          @Override
          public boolean test(@NonNull GetResultPagesResponse getResultPagesResponse) throws Exception {
            return hasArticles(getResultPagesResponse);
          }
        })
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .map(new Function<GetResultPagesResponse, GetResultPagesResponse.ResultListItem>() {
          @Override
          public GetResultPagesResponse.ResultListItem apply(@NonNull GetResultPagesResponse resp) throws Exception {
            return rotateArticles(resp, ActionType.TARGET_ACTION);
          }
        });
  }

  /**
   * Removes a randomly chosen label, so successive calls never repeat one, and an empty list
   * completes at once without a request.
   */
  public final Maybe<GetResultPagesResponse.ResultListItem> queryFeatureRoomAction() {
    if (featureRoomActions.isEmpty()) {
      return Maybe.empty();
    }

    Collection<String> keywords = new ArrayList<>();
    // Random index into the remaining labels; the list is non-empty here, so nextInt gets a
    // positive bound.
    int idx = random.nextInt(featureRoomActions.size());
    String ticket = featureRoomActions.remove(idx);
    keywords.add(ticket);

    Log.verbose("ResultPageBCActionUnit", "QueryBC FeatureRoomAction=" + ticket);

    return new Factory.ResultPagesRequest(keywords)
        .get()
        .filter(new Predicate<GetResultPagesResponse>() {
          @Override
          public boolean test(@NonNull GetResultPagesResponse getResultPagesResponse) throws Exception {
            return hasArticles(getResultPagesResponse);
          }
        })
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .map(new Function<GetResultPagesResponse, GetResultPagesResponse.ResultListItem>() {
          @Override
          public GetResultPagesResponse.ResultListItem apply(@NonNull GetResultPagesResponse resp) throws Exception {
            return rotateArticles(resp, ActionType.FEATURE_ROOM_ACTION);
          }
        });
  }

  /**
   * Always queries the trending type's fixed name, with no dependence on the look.
   */
  public final Maybe<GetResultPagesResponse.ResultListItem> queryTrending() {
    Collection<String> keywords = new ArrayList<>();
    keywords.add(ActionType.GENERAL_ACTION_TRENDING.getName());

    Log.verbose("ResultPageBCActionUnit", "QueryBC Trending TD");

    return new Factory.ResultPagesRequest(keywords)
        .get()
        .filter(new Predicate<GetResultPagesResponse>() {
          @Override
          public boolean test(@NonNull GetResultPagesResponse getResultPagesResponse) throws Exception {
            return hasArticles(getResultPagesResponse);
          }
        })
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .map(new Function<GetResultPagesResponse, GetResultPagesResponse.ResultListItem>() {
          @Override
          public GetResultPagesResponse.ResultListItem apply(@NonNull GetResultPagesResponse response) throws Exception {
            return rotateArticles(response, ActionType.GENERAL_ACTION_TRENDING);
          }
        });
  }

  //region classes

  public enum Source {
    LAUNCHER("launcher"),
    RESULT_PAGE("result_age");

    private final String name;

    Source(String name) {
      this.name = name;
    }

    public static String nameOf(Source source) {
      return source.name;
    }
  }

  /**
   * The name is the trending query keyword and the first part of history keys.
   */
  public enum ActionType {
    TARGET_ACTION("TargetAction"),
    FEATURE_ROOM_ACTION("FeatureRoomAction"),
    GENERAL_ACTION_TRENDING("TD");

    private final String name;

    ActionType(String name) {
      this.name = name;
    }

    public static String nameOf(ActionType type) {
      return type.name;
    }

    public static String historyKeyOf(ActionType type, Source source) {
      return type.historyKey(source);
    }

    /**
     * For example, FEATURE_ROOM_ACTION on RESULT_PAGE gives
     * "FeatureRoomAction-result_age.history". LAUNCHER gives null, which disables ActionHistory.
     */
    public final String historyKey(Source source) {
      if (Source.LAUNCHER == source) {
        // no history is kept for the launcher
        return null;
      } else {
        return name + "-" + Source.nameOf(source) + ".history";
      }
    }

    public String getName() {
      return name;
    }
  }

  /**
   * Turns one result list item into a card's title, "more" button and up to three post slots. It
   * reports back through onArticles, onArticleClick and onNoData. The activity must implement
   * ViewThrottler.ThrottleHost, or the constructor throws IllegalArgumentException.
   */
  public abstract static class CardBinder {
    public final Activity activity;
    public final View view;
    public final ViewThrottler throttle;
    public final ActionType type;
    public final ResultPageBCActionUnit unit;
    public final List<GetResultPagesResponse.ArticleItem> articles = new LinkedList<>();
    public final Source source;

    public CardBinder(Activity activity,
               View rootView,
               ActionType type,
               ResultPageBCActionUnit unit) {
      this.activity = activity;
      this.view = rootView;
      this.type = type;
      this.unit = unit;

      if (!(activity instanceof ViewThrottler.ThrottleHost)) {
        throw new IllegalArgumentException("activity should implement throttle");
      }
      this.throttle = ((ViewThrottler.ThrottleHost) activity).getThrottler();
      // The unit's source must already be set, because its value is copied here.
      this.source = unit.getSource();
    }

    public static boolean containsItems(GetResultPagesResponse.ResultListItem item) {
      if (item == null) {
        return false;
      }

      List<GetResultPagesResponse.ArticleItem> articles = item.items;

      return !(articles == null || articles.isEmpty());
    }

    /**
     * Static accessors through which the anonymous callbacks below reach this binder's fields.
     */
    public static Activity activityOf(CardBinder b) {
      return b.activity;
    }

    public static View viewOf(CardBinder b) {
      return b.view;
    }

    public static Source sourceOf(CardBinder b) {
      return b.source;
    }

    public static ViewThrottler throttleOf(CardBinder b) {
      return b.throttle;
    }

    public static List articlesOf(CardBinder b) {
      return b.articles;
    }

    public static ActionType typeOf(CardBinder b) {
      return b.type;
    }

    public static ResultPageBCActionUnit unitOf(CardBinder b) {
      return b.unit;
    }

    // callback: called on error
    public Consumer<Throwable> createErrorHandler() {
      // Only logs the failure with source and type; the card's view and articles are left as they
      // were.
      return new Consumer<Throwable>() {
        @Override
        public void accept(@NonNull Throwable throwable) throws Exception {
          Log.errorThrowable("ResultPageBCActionUnit",
              "get action card failed with source=" + Source.nameOf(sourceOf(CardBinder.this)) +
                  " type=" + ActionType.nameOf(typeOf(CardBinder.this)), throwable);
        }
      };
    }

    // callback: called on success;
    public Consumer<GetResultPagesResponse.ResultListItem> createResultConsumer() {
      // Fills the card on success. Nothing happens if the item has no articles or the activity is
      // no longer alive; in that case onArticles is not called and afterLoad never runs for this
      // card.
      return new Consumer<GetResultPagesResponse.ResultListItem>() {
        @Override
        public void accept(@NonNull GetResultPagesResponse.ResultListItem item) throws Exception {
          if (!hasItems(item)) {
            return;
          }

          // The response can arrive after the activity has gone, so views are not touched then.
          if (!HangupListeners.activityAlive(activityOf(CardBinder.this)).check()) {
            return;
          }

          List<GetResultPagesResponse.ArticleItem> artistes = item.items;

          // This is the only place the card view becomes visible, and isVisible, tracking and
          // hasVisibleCard all depend on it.
          viewOf(CardBinder.this).setVisibility(View.VISIBLE);

          TextView titleTxt = (TextView) viewOf(CardBinder.this).findViewById(R.id.sharePageBCRTitle);
          if (titleTxt != null) {
            String title = item.actionTip;
            // An empty actionTip falls back to the trending title resource, whatever the card
            // type.
            titleTxt.setText(TextUtils.isEmpty(title) ?
                    Globals.getAppContext().getString(R.string.card_bc_trending_title) : title);
          }

          View more = viewOf(CardBinder.this).findViewById(R.id.sharePageBCRTrendingBtn);
          if (more != null) {
            more.setOnClickListener(throttleOf(CardBinder.this).throttleClick(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // When signed out on the result page, the sign-in source and page are set before
                // the main activity opens; on the launcher they are left unchanged.
                if (AccountManager.getAccountToken() == null) {
                  switch (sourceOf(CardBinder.this)) {
                    case LAUNCHER:
                      break;
                    case RESULT_PAGE:
                      ActivityLauncher.setSignInSource("null");
                      ActivityLauncher.setSignInPage("null");
                      break;
                  }
                }

                // Only the trending card overrides onNoData, so only it reports this click.
                onNoData();
                Intents.startMainActivity(activityOf(CardBinder.this), MainActivity.TabPage.DISCOVERY);
              }
            }));
          }

          View[] articleViews = new View[]{
              viewOf(CardBinder.this).findViewById(R.id.post1),
              viewOf(CardBinder.this).findViewById(R.id.post2),
              viewOf(CardBinder.this).findViewById(R.id.post3)};

          // Fills at most three slots. A missing slot view stops the loop, so later slots are
          // skipped; slots past the article count are hidden. With two articles, post1 and post2
          // are filled and post3 is gone.
          for (int idx = 0; idx < 3; ++idx) {
            View post = articleViews[idx];
            if (post == null) {
              break;
            }

            if (idx >= artistes.size()) {
              post.setVisibility(View.GONE);
            } else {
              final GetResultPagesResponse.ArticleItem article = artistes.get(idx);
              // Collects exactly the articles placed in slots, which onArticles later hands to the
              // card for post-show tracking.
              articlesOf(CardBinder.this).add(article);

              final PfImageView image = (PfImageView)post.findViewById(R.id.bcrPostImage);
              image.setImageURI(article.url);

              final TextView title = (TextView)post.findViewById(R.id.bcrPostTitle);
              title.setText(article.title);

              final View outterView = post.findViewById(R.id.post_author_outter);
              final PfImageView avatar = (PfImageView)post.findViewById(R.id.post_avatar);
              final TextView authorName = (TextView)post.findViewById(R.id.post_author);

              // The author row shows only when both avatar and user name exist; otherwise its
              // outer view is hidden.
              if (article.avatar != null && !TextUtils.isEmpty(article.userName)) {
                if (avatar != null) {
                  avatar.setImageURI(article.avatar);
                }
                if (authorName != null) {
                  authorName.setText(article.userName);
                }
              } else {
                if (outterView != null) {
                  outterView.setVisibility(View.GONE);
                }
              }

              post.setOnClickListener(throttleOf(CardBinder.this).throttleClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Without a deeplink the click does nothing: no tracking, no history, no
                  // navigation.
                  if (article.deeplink == null) {
                    return;
                  }

                  if (AccountManager.getAccountToken() == null) {
                    ActivityLauncher.setSignInSource("null");
                    ActivityLauncher.setSignInPage("null");
                  }

                  onArticleClick(article);

                  // The referrer tag passed with the opened link depends on where the card sits.
                  String ref = (sourceOf(CardBinder.this) == Source.LAUNCHER) ?
                      "YMK_Launcher_Card" : "Result_Page";

                  // The click is recorded before the link opens; saving runs in the background.
                  saveHistory(unitOf(CardBinder.this), article.deeplink.toString(), typeOf(CardBinder.this));
                  Intents.openUri(activityOf(CardBinder.this), article.deeplink, ref, null);
                }
              }));

            }
          }

          onArticles(articlesOf(CardBinder.this));
        }
      };
    }

    public static boolean hasItems(GetResultPagesResponse.ResultListItem item) {
      return CardBinder.containsItems(item);
    }

    // called with the articles put on the card
    public abstract void onArticles(List<GetResultPagesResponse.ArticleItem> articles);

    // called when the user clicks the "more" button
    public void onNoData() {}

    // called when the user clicks on an article
    // mostly used for event tracking
    public abstract void onArticleClick(GetResultPagesResponse.ArticleItem article);


  }

  /**
   * Static entry point that lets the binder's click handler record a click through the unit.
   */
  public static void saveHistory(ResultPageBCActionUnit unit, final String deeplink, final ActionType type) {
    unit.saveHistoryAsync(deeplink, type);
  }

  /**
   * Downloads the images of one page of articles; once all of them are loaded,
   * the next start index is stored.
   */
  public class ArticlePrefetchTask extends PromisedTask<Void, Void, Void> {

    public RequestListener<File> requestListener =
        new RequestListener<File>() {

          // Shared by every download submitted by this task; it counts only successful loads.
          private int loadCount = 0;

          @Override
          public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target,
                           boolean isFirstResource) {
            // Failures are not counted and return false, leaving the request's default failure
            // handling in place.
            return false;
          }

          @Override
          public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
            loadCount++;

            // Only exactly three successes store the next index, and they store it once. For
            // example, with startIndex 3, three loaded images store 6 under historyKey.
            if (loadCount == 3) {
              unit.logger.setInt(historyKey, startIndex + 3);
            }
            return false;
          }
        };
    public final List articles;
    public final int startIndex;
    public final String historyKey;
    public final ResultPageBCActionUnit unit;

    public ArticlePrefetchTask(ResultPageBCActionUnit unit,
                        List<GetResultPagesResponse.ArticleItem> articles,
                        int startIndex,
                        String historyKey) {
      this.unit = unit;
      this.articles = articles;
      this.startIndex = startIndex;
      this.historyKey = historyKey;
    }

    @Override
    public Void doWork(Void noUse) throws TaskError {
      // The slice [startIndex, min(startIndex+3, size)) is empty when startIndex equals the size.
      // submit queues each download without waiting, so doWork returns before any image loads.
      for (GetResultPagesResponse.ArticleItem article :
          (List<GetResultPagesResponse.ArticleItem>) (articles.subList(startIndex, Math.min(startIndex + 3, articles.size())))) {
        com.bumptech.glide.Glide.with(PfCommons.getAppContext())
                .download(article.url)
                .listener(requestListener)
                .submit();
      }

      return null;
    }
  }

  /**
   * Result-page feature room card: runs any pending action, then tracks either at once or
   * according to scroll visibility, depending on source.
   */
  public class FeatureRoomCardImpl extends FeatureRoomCard {
    private final ResultPageBCActionUnit unit;

    public FeatureRoomCardImpl(Activity activity, View view, ActionType type) {
      super(activity, view, type);
      this.unit = ResultPageBCActionUnit.this;
    }

    @Override
    public void afterLoad() {
      if (pendingAction != null) {
        pendingAction.run();
        pendingAction = null;
      }

      switch (unit.getSource()) {
        case RESULT_PAGE:
          // On the result page the show and post-show events are sent as soon as articles are
          // loaded.
          trackShow();
          trackPostShows();
          break;
        case LAUNCHER:
          // On the launcher, tracking waits for scroll visibility; this evaluates every card, not
          // just this one.
          updateCardsOnScroll(scrollView);
          break;
      }
    }

    @Override
    public void trackEmpty() {
      eventTracker.trackFeatureRoomEmpty();
    }

    @Override
    public void trackShow() {
      eventTracker.trackFeatureRoomShow();
    }

    @Override
    public void trackClick(GetResultPagesResponse.ArticleItem article) {
      eventTracker.trackFeatureRoomClick(article);
    }

    @Override
    public void trackPostShow(GetResultPagesResponse.ArticleItem article) {
      eventTracker.trackFeatureRoomPostShow(article);
    }
  }

  /**
   * Result-page target card: each tracking call goes to the target methods of the unit's tracker.
   */
  public class TargetCardImpl extends TargetCard {
    private final ResultPageBCActionUnit unit;

    public TargetCardImpl(Activity activity, View view, ActionType type) {
      super(activity, view, type);
      this.unit = ResultPageBCActionUnit.this;
    }

    @Override
    public void afterLoad() {
      // This check and clear run on the main thread inside onArticles, so the first loaded card
      // takes the action.
      if (pendingAction != null) {
        pendingAction.run();
        pendingAction = null;
      }

      switch (unit.getSource()) {
        case RESULT_PAGE:
          trackShow();
          trackPostShows();
          break;
        case LAUNCHER:
          updateCardsOnScroll(scrollView);
          break;
      }
    }

    @Override
    public void trackEmpty() {
      eventTracker.trackTargetEmpty();
    }

    @Override
    public void trackShow() {
      eventTracker.trackTargetShow();
    }

    @Override
    public void trackClick(GetResultPagesResponse.ArticleItem article) {
      eventTracker.trackTargetClick(article);
    }

    @Override
    public void trackPostShow(GetResultPagesResponse.ArticleItem article) {
      eventTracker.trackTargetPostShow(article);
    }
  }

  /**
   * Trending card: it also reports the "more" button click as no data.
   */
  public class TrendingCardImpl extends TrendingCard {
    private final ResultPageBCActionUnit unit;

    public TrendingCardImpl(Activity activity, View view, ActionType type) {
      super(activity, view, type);
      this.unit = ResultPageBCActionUnit.this;
    }

    @Override
    public void afterLoad() {
      if (pendingAction != null) {
        pendingAction.run();
        pendingAction = null;
      }

      switch (unit.getSource()) {
        case RESULT_PAGE:
          trackShow();
          trackPostShows();
          break;
        case LAUNCHER:
          updateCardsOnScroll(scrollView);
          break;
      }
    }

    @Override
    public void trackEmpty() {
      eventTracker.trackTrendingEmpty();
    }

    @Override
    public void trackShow() {
      eventTracker.trackTrendingShow();
    }

    @Override
    public void trackClick(GetResultPagesResponse.ArticleItem article) {
      eventTracker.trackTrendingClick(article);
    }

    @Override
    public void trackPostShow(GetResultPagesResponse.ArticleItem article) {
      eventTracker.trackTrendingPostShow(article);
    }

    @Override
    public void trackNoData() {
      eventTracker.trackTrendingNoData();
    }
  }

  /**
   * One method per card and event. The result-page and launcher variants each choose which methods
   * send something and which do nothing.
   */
  public interface CardEventTracker {
    void trackTargetShow();

    void trackTargetEmpty();

    void trackTargetPostShow(GetResultPagesResponse.ArticleItem article);

    void trackTargetClick(GetResultPagesResponse.ArticleItem article);

    void trackFeatureRoomShow();

    void trackFeatureRoomEmpty();

    void trackFeatureRoomPostShow(GetResultPagesResponse.ArticleItem article);

    void trackFeatureRoomClick(GetResultPagesResponse.ArticleItem article);

    void trackTrendingShow();

    void trackTrendingEmpty();

    void trackTrendingNoData();

    void trackTrendingPostShow(GetResultPagesResponse.ArticleItem article);

    void trackTrendingClick(GetResultPagesResponse.ArticleItem article);
  }

  /**
   * Bound to the bcCardTarget view; it takes its content from queryTargetAction, which may fall
   * back to a feature-room label.
   */
  public abstract class TargetCard extends ActionCard {
    public TargetCard(Activity activity, View rootView, ActionType type) {
      super(activity, rootView, R.id.bcCardTarget, type);
    }

    @Override
    public void bind() {
      final CardBinder binder = new CardBinder(this.cardView, this.view, this.actionType, ResultPageBCActionUnit.this) {
        @Override
        public void onArticles(List<GetResultPagesResponse.ArticleItem> articles) {
          // The consumer has just made this view visible, so the check normally passes. It then
          // stores the articles for post-show tracking and runs afterLoad.
          if (isVisible()) {
            setArticles(articles);
            afterLoad();
          }
        }

        @Override
        public void onArticleClick(GetResultPagesResponse.ArticleItem article) {
          trackClick(article);
        }
      };

      // The subscription is registered with the unit's disposables, which are the constructor
      // argument or the launcher host.
      disposables.addDisposable(queryTargetAction()
          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
          .subscribe(binder.createResultConsumer(), binder.createErrorHandler()));
    }
  }

  /**
   * Decides which modes of a look can become feature-room labels: only modes keyed in
   * beautyModeNames whose setting matches their group. Modes that appear only in these sets, such
   * as RED_EYE_REMOVAL, EYE_SPARKLE or HAT, are never returned.
   */
  public static final class BeautyModeFilter {

    public static final ImmutableSet<BeautyMode> blemishModes =
        ImmutableSet.of(BeautyMode.BLEMISH_REMOVAL, BeautyMode.RED_EYE_REMOVAL);

    public static final ImmutableSet<BeautyMode> eyeModes = ImmutableSet.of(
        BeautyMode.EYE_SIZE, BeautyMode.EYE_BAG_REMOVAL, BeautyMode.SHINE_REMOVAL, BeautyMode.SKIN_SMOOTHER,
        BeautyMode.CONTOUR_NOSE, BeautyMode.FACE_RESHAPE, BeautyMode.TEETH_WHITENER, BeautyMode.EYE_SPARKLE);

    public static final ImmutableSet<BeautyMode> makeupModes = ImmutableSet.of(
        BeautyMode.EYE_SHADOW, BeautyMode.EYE_BROW, BeautyMode.EYE_CONTACT,
        BeautyMode.DOUBLE_EYELID, BeautyMode.WIG, BeautyMode.EYE_WEAR,
        BeautyMode.HAIR_BAND, BeautyMode.NECKLACE, BeautyMode.EARRINGS,
        BeautyMode.HAT, BeautyMode.EYE_LINES, BeautyMode.EYE_LASHES, BeautyMode.BLUSH,
        BeautyMode.SKIN_TONER, BeautyMode.LIP_STICK, BeautyMode.FACE_CONTOUR,
        BeautyMode.HAIR_DYE, BeautyMode.FACE_ART, BeautyMode.MUSTACHE);

    @androidx.annotation.NonNull
    public static List<BeautyMode> listSupportedModes(MakeupLookSettings settings) {
      // Iterates in beautyModeNames' insertion order; buildRandomLabels shuffles the result
      // afterwards.
      final Iterable<BeautyMode> modeFeatures = beautyModeNames.keySet();

      List<BeautyMode> list = new ArrayList<>();
      for (BeautyMode mode : modeFeatures) {
        if (isSupported(settings, mode)) {
          list.add(mode);
        }
      }

      return list;
    }

    public static boolean isSupported(MakeupLookSettings settings, BeautyMode mode) {
      // && binds tighter than ||, so each group pairs with its own setting kind: blemish modes
      // need a boolean setting, eye modes a float setting, and makeup modes any setting. For
      // example, BLEMISH_REMOVAL with only a float setting is rejected.
      return blemishModes.contains(mode) && settings.hasBooleanSetting(mode) ||
          eyeModes.contains(mode) && settings.hasFloatSetting(mode) ||
          makeupModes.contains(mode) && settings.hasSetting(mode);
    }

    /**
     * Returns the supported-mode list under a raw List type; loadLabels treats it as a list of
     * modes.
     */
    public static List listAvailableModes(MakeupLookSettings dataEditCenter) {
      return listSupportedModes(dataEditCenter);
    }
  }

  /**
   * Base of the three cards. view is found by id inside the root view and may be null, in which
   * case isVisible is false and tracking skips the card. loaded and exposed track which
   * scroll-driven events were already sent.
   */
  public abstract static class ActionCard {
    public final Activity cardView;
    public final View view;
    public final ActionType actionType;
    public boolean loaded;
    public boolean exposed;
    public List<GetResultPagesResponse.ArticleItem> articles;

    public ActionCard(Activity cardView, @IdRes View view, int id, ActionType type) {
      this.cardView = cardView;
      this.actionType = type;
      // The id is looked up inside the root view given to initCards.
      this.view = view.findViewById(id);
    }

    public abstract void bind();

    public abstract void trackEmpty();

    public abstract void trackShow();

    public abstract void trackClick(GetResultPagesResponse.ArticleItem artist);

    public abstract void trackPostShow(GetResultPagesResponse.ArticleItem artist);

    public boolean isExposed() {
      return exposed;
    }

    public void setExposed(boolean exposed) {
      this.exposed = exposed;
    }

    public boolean isLoaded() {
      return loaded;
    }

    public void setLoaded(boolean loaded) {
      this.loaded = loaded;
    }

    public void setArticles(List<GetResultPagesResponse.ArticleItem> items) {
      this.articles = items;
    }

    public View getView() {
      return view;
    }

    public boolean isVisible() {
      return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Sends one post-show event per stored article. Before setArticles runs, articles is null and
     * nothing is sent.
     */
    public void trackPostShows() {
      if (articles == null || articles.isEmpty()) {
        return;
      }

      for (GetResultPagesResponse.ArticleItem article : articles) {
        trackPostShow(article);
      }
    }

    /**
     * Clears both flags so the next scroll pass tracks this card as if new.
     */
    public void resetState() {
      setLoaded(false);
      setExposed(false);
    }

    /**
     * Called after the articles are stored; the card subclasses override it for pending actions
     * and tracking.
     */
    public void afterLoad() {
    }
  }

  /**
   * Bound to the bcCardFeatureRoom view; its query consumes one feature label each time it is
   * bound.
   */
  public abstract class FeatureRoomCard extends ActionCard {
    public FeatureRoomCard(Activity activity, View rootView, ActionType type) {
      super(activity, rootView, R.id.bcCardFeatureRoom, type);
    }

    @Override
    public void bind() {
      final CardBinder binder = new CardBinder(this.cardView, this.view, this.actionType, ResultPageBCActionUnit.this) {
        @Override
        public void onArticles(List<GetResultPagesResponse.ArticleItem> articles) {
          if (isVisible()) {
            setArticles(articles);
            afterLoad();
          }
        }

        @Override
        public void onArticleClick(GetResultPagesResponse.ArticleItem article) {
          trackClick(article);
        }
      };

      // If no labels remain, the Maybe completes empty and the card stays as it was.
      disposables.addDisposable(queryFeatureRoomAction()
          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
          .subscribe(binder.createResultConsumer(), binder.createErrorHandler()));
    }
  }

  /**
   * Bound to the bcCardTrending view; the binder also overrides onNoData, so a "more" click calls
   * trackNoData.
   */
  public abstract class TrendingCard extends ActionCard {
    public TrendingCard(Activity activity, View rootView, ActionType type) {
      super(activity, rootView, R.id.bcCardTrending, type);
    }

    @Override
    public void bind() {
      final CardBinder binder = new CardBinder(this.cardView, this.view, this.actionType, ResultPageBCActionUnit.this) {
        @Override
        public void onArticles(List<GetResultPagesResponse.ArticleItem> articles) {
          if (isVisible()) {
            setArticles(articles);
            afterLoad();
          }
        }

        @Override
        public void onArticleClick(GetResultPagesResponse.ArticleItem article) {
          trackClick(article);
        }

        @Override
        public void onNoData() {
          trackNoData();
        }
      };

      disposables.addDisposable(queryTrending()
          .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
          .subscribe(binder.createResultConsumer(), binder.createErrorHandler()));
    }

    public abstract void trackNoData();
  }

  /**
   * Per-key map from deeplink string to count, loaded from and saved to the key-value store as
   * JSON. A null key, as with launcher units, leaves history null, and every method then returns
   * without effect.
   */
  public static class ActionHistory {
    public final Model.JSONMap<Integer> history;
    public final String historyKey;

    public ActionHistory(String key) {
      if (key == null) {
        this.history = null;
        this.historyKey = null;
      } else {
        // Parses the stored JSON for this key into the count map.
        this.history = Model.parseMap(Integer.class, KeyValueStore.get(false, key));
        this.historyKey = key;
      }
    }

    public void recordViews(List<GetResultPagesResponse.ArticleItem> articles) {
      if (articles == null || history == null) {
        return;
      }

      for (GetResultPagesResponse.ArticleItem article : articles) {
        // An absent count becomes 1, and 1 becomes 2; an article at 2 is removed by filterSeen on
        // the next rotation.
        Integer viewed = history.get(article.deeplink.toString());
        int count = (viewed == null) ? 1 : viewed + 1;

        history.put(article.deeplink.toString(), count);
      }
    }

    // removes null articles and the ones already seen at least twice
    public void filterSeen(List<GetResultPagesResponse.ArticleItem> articles) {
      if (articles == null || history == null) {
        return;
      }

      Iterator<GetResultPagesResponse.ArticleItem> it = articles.iterator();
      while (it.hasNext()) {
        GetResultPagesResponse.ArticleItem article = it.next();
        if (article == null) {
          it.remove();
        } else {
          Integer integer = history.get(article.deeplink.toString());

          // Shown-twice articles (count 2) and clicked articles (count 100) are both removed.
          if (integer != null && integer >= 2) {
            it.remove();
          }
        }
      }
    }

    public void save() {
      if (history == null) {
        return;
      }

      // Writes the whole map back as JSON under historyKey; changes are kept only after this call.
      KeyValueStore.put(false, Model.toJson(history).toString(), historyKey);
    }

    /**
     * Sets the count directly rather than adding to it, and returns null when there is no history.
     */
    public Integer putCount(String key, Integer val) {
      return history != null ? history.put(key, val) : null;
    }
  }
  //endregion

}
