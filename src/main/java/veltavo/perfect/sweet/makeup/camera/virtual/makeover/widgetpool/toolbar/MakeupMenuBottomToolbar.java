/*
 * Builds the editor's horizontal makeup menu and opens a feature's panel fragment over it when a
 * row is tapped or a caller names a beauty mode. enterPanelWithSubType writes the makeup mode,
 * beauty mode and sub type to the global StatusManager, marks the matching row through
 * selectPanel, and either adds the panel to the bottom toolbar's container or, for the body tuner,
 * asks the activity to open it. Four fields hold the toolbar's state: the selected row index, the
 * selected panel type, the edit flag and an optional busy session that each panel switch closes.
 * ObjectRemovalTask switches the editor into object-removal mode once an image buffer is in place,
 * rendering the full effect first when the current setting has one. The PanelItem subclasses at
 * the end only bind a panel type to a toolbar.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.blush.BlushPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.doubleeyelid.DoubleEyelidPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyebrows.EyebrowsPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyecolor.EyeColorPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyelashes.EyelashesPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyeliner.EyelinerPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyeshadow.EyeShadowPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.facepaint.FacePaintPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.foundation.CameraBasePanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength.BrowReshapePanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength.ConcealerPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength.ContourNosePanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength.DarkCircleRemovalPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength.EyeBagRemovalPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength.EyeEnlargerPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength.FaceReshaperPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength.LipPlumperPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength.LipReshapePanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength.PoreRemovalPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength.RednessRemovalPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength.ShineRemovalPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength.TeethWhitenerPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength.UnevenSkintonePanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.strength.WrinkleRemovalPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.simple.toggle.BlemishRemovalPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.makeupmenu.MakeupMenuItem;

import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.MakeupMode;

import java.util.ArrayList;
import java.util.List;

import app.beauty.feature.SmilePanel;
import app.beautifier.EditingSessionPanel;
import app.editflow.Session;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import app.futures.CleanupFutureCallback;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import app.util.HangupListeners;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKFeatures;
import com.torletro.youcammakeup.kernelctrl.BeautifierManager;
import com.torletro.youcammakeup.kernelctrl.BeautifierTaskInfo;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierEditCenter;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.BeautifierSetting;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKFeatureRoomOperationEvent;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKSavingPageEvent;

/**
 * The editor's makeup menu: one row per feature. Choosing a feature (from the menu, a template or
 * a try-it link) switches the editor's makeup and beauty mode and opens that feature's panel in
 * the bottom toolbar, over the menu, which comes back when the panel is closed.
 */
public class MakeupMenuBottomToolbar extends BottomToolbar {

    /** The kind of panel a menu row opens. */
    public enum PanelType {
        /**
         * selectPanel treats NONE as "no row"; panelTypeOf maps each beauty mode that has a
         * dedicated menu row onto one of these values.
         */
        NONE, LOOK, NFT, FACE_RESHAPER, LIP_RESHAPE, LIP_PLUMPER, LIP_ART, SMILE, TEETH_WHITENER,
        CONCEALER, DARK_CIRCLE_REMOVAL, REDNESS_REMOVAL, UNEVEN_SKINTONE, BLEMISH_REMOVAL,
        EYE_BAG_REMOVAL, SHINE_REMOVAL, PORE_REMOVAL, WRINKLE, BODY_TUNER, REMOVAL
    }

    /** A feature of the menu: its panel type and the sub item the panel opens on. */
    public class PanelItem {
        public final PanelType panelType;
        /**
         * ItemSubType.NONE here means the panel opens on its default sub item, the same value
         * enterPanelDefault passes on.
         */
        public final ItemSubType subType;

        /**
         * The one-argument form always pairs the type with ItemSubType.NONE.
         */
        public PanelItem(PanelType panelType) {
            this(panelType, ItemSubType.NONE);
        }

        public PanelItem(PanelType panelType, ItemSubType subType) {
            this.panelType = panelType;
            this.subType = subType;
        }

        /**
         * PanelItem is an inner, non-static class, so every instance carries the toolbar that
         * created it; this returns that enclosing instance.
         */
        public final MakeupMenuBottomToolbar getToolbar() {
            return MakeupMenuBottomToolbar.this;
        }
    }

    /** The menu's rows; one row at a time is selected (the open feature). */
    public static class MenuAdapter extends FlexibleAdapter<IFlexible> {
        /**
         * The list passed here becomes the adapter's first data set; setMenuItems later hands it
         * copies.
         */
        public MenuAdapter(@NonNull List<IFlexible> items) {
            super(items);
        }

        /**
         * removeSelection returns true only when the position was selected, so the row is redrawn
         * only when its selected state really changed.
         */
        public void unselect(int position) {
            if (removeSelection(position)) {
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Row positions in this list match adapter positions, because setMenuItems updates both
     * together; currentIndex indexes into it.
     */
    private final List<IFlexible> menuItems = new ArrayList<>();
    /**
     * The adapter is created with menuItems itself, so before the first setMenuItems both share
     * one list.
     */
    private final MenuAdapter adapter = new MenuAdapter(menuItems);
    @Nullable private RecyclerView menuView;
    /**
     * -1 means no row is selected; selectPanel and setMenuItems reset it to -1 before choosing
     * again.
     */
    private int currentIndex = -1;
    /**
     * Kept apart from currentIndex: it holds the requested type even when no row matches, for
     * example REMOVAL when the menu has no such row.
     */
    private PanelType selectedPanel = PanelType.NONE;
    /** Set while a feature panel was opened from this menu and its edit is not yet taken over. */
    private boolean editFlag;
    /**
     * A pending busy indicator; closeBusySession ends it at the end of each panel switch or when a
     * new one replaces it.
     */
    @Nullable private Session busySession;

    @Override
    public int getLayoutId() {
        return R.layout.bottom_toolbar_makeup_menu;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        menuView = view.findViewById(R.id.makeupMenu);
        // The fields outlive the view, so when the view is created again the rows built the first
        // time are reused rather than rebuilt.
        if (menuItems.isEmpty()) {
            // One row per makeup feature and accessory; a tapped row opens the feature's panel.
            final List<IFlexible> rows = new ArrayList<>();
            rows.add(featureRow(R.drawable.icon_makeup_lipcolor, R.string.beautifier_lip_stick, BeautyMode.LIP_STICK));
            rows.add(featureRow(R.drawable.icon_makeup_foundation, R.string.beautifier_skin_whiten, BeautyMode.SKIN_TONER));
            rows.add(featureRow(R.drawable.icon_makeup_blush, R.string.beautifier_complexion, BeautyMode.BLUSH));
            rows.add(featureRow(R.drawable.icon_makeup_eyeshadow, R.string.beautifier_eye_shadow, BeautyMode.EYE_SHADOW));
            rows.add(featureRow(R.drawable.icon_makeup_eyeliner, R.string.beautifier_eye_lines, BeautyMode.EYE_LINES));
            rows.add(featureRow(R.drawable.icon_makeup_eyelashes, R.string.beautifier_eye_lashes, BeautyMode.EYE_LASHES));
            rows.add(featureRow(R.drawable.icon_makeup_eyebrow, R.string.beautifier_eye_brow, BeautyMode.EYE_BROW));
            rows.add(featureRow(R.drawable.icon_makeup_eyecolor, R.string.beautifier_eye_contact, BeautyMode.EYE_CONTACT));
            rows.add(featureRow(R.drawable.icon_makeup_accessory, R.string.accessories_eyewear, BeautyMode.EYE_WEAR));
            rows.add(featureRow(R.drawable.icon_makeup_accessory, R.string.accessories_hair_band, BeautyMode.HAIR_BAND));
            rows.add(featureRow(R.drawable.icon_makeup_accessory, R.string.accessories_necklace, BeautyMode.NECKLACE));
            rows.add(featureRow(R.drawable.icon_makeup_accessory, R.string.accessories_earrings, BeautyMode.EARRINGS));
            rows.add(featureRow(R.drawable.icon_makeup_accessory, R.string.accessories_hat, BeautyMode.HAT));
            // The body tuner row has a panel type but no panel fragment; enterPanelWithSubType
            // sends it to the activity's full-screen tuner.
            rows.add(featureRow(R.drawable.btn_gp_adjust_body_slim_n, R.string.tutorial_body_tuner_title, BeautyMode.BODY_TUNER));
            setMenuItems(rows);
        }
        // A tap only forwards to the row's performClick; selection is not changed here but through
        // selectPanel once the panel opens.
        adapter.addListener((FlexibleAdapter.OnItemClickListener) (clicked, position) -> {
            final IFlexible item = adapter.getItem(position);
            if (item instanceof MakeupMenuItem) {
                ((MakeupMenuItem) item).performClick();
            }
            // Returning false tells FlexibleAdapter not to activate the tapped row itself, so only
            // selectPanel sets the selection.
            return false;
        });
        if (menuView != null) {
            // A horizontal LinearLayoutManager lays the rows out as one scrolling strip.
            menuView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
            menuView.setAdapter(adapter);
        }
    }

    /** The menu row that opens the panel of the beauty mode on its default sub item. */
    private IFlexible featureRow(int iconRes, int titleRes, BeautyMode beautyMode) {
        // The row's panel type comes from panelTypeOf, which selectPanel later matches. For
        // example, the BODY_TUNER row gets PanelType.BODY_TUNER and can be highlighted, while the
        // LIP_STICK row gets NONE and is never highlighted, since selectPanel skips NONE.
        return new veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.makeupmenu.SimpleMakeupItem(iconRes, titleRes,
                v -> enterPanelDefault(beautyMode.getMakeupMode(), beautyMode), beautyMode.getMakeupMode(), beautyMode, false, panelTypeOf(beautyMode));
    }

    /** Puts the rows of the menu in place of the ones shown. */
    public void setMenuItems(@NonNull List<? extends IFlexible> items) {
        // The kept list is cleared and refilled in place, so the adapter created with it earlier
        // sees the same rows.
        menuItems.clear();
        menuItems.addAll(items);
        // The adapter gets a copy, so later changes to menuItems do not reach the adapter unless
        // made through this method.
        adapter.updateDataSet(new ArrayList<>(menuItems));
        // Old indexes point into the replaced rows, so the selection index is dropped;
        // selectedPanel keeps its value.
        currentIndex = -1;
    }

    /** Opens the panel of the beauty mode on its default sub item. */
    public void enterPanelDefault(MakeupMode makeupMode, BeautyMode beautyMode) {
        // NONE lets the opened panel choose its own starting sub item.
        enterPanelWithSubType(makeupMode, beautyMode, ItemSubType.NONE);
    }

    /**
     * Switches the editor to the makeup and beauty mode (and sub item) and shows the mode's panel
     * over the menu. A mode without a photo panel only switches the modes.
     */
    public void enterPanelWithSubType(MakeupMode makeupMode, BeautyMode beautyMode, ItemSubType subType) {
        final FragmentActivity activity = getActivity();
        // Callers may run this from any FragmentActivity; the edit-activity steps below run only
        // for an EditViewActivity.
        final EditViewActivity editActivity = activity instanceof EditViewActivity ? (EditViewActivity) activity : null;
        if (editActivity != null) {
            // Paired with finishPanelSwitch at the end; both are skipped together when there is no
            // EditViewActivity.
            editActivity.prepareForPanelSwitch();
        }
        // The makeup mode is written first, then the beauty mode, then the sub type, so each later
        // value is set under the mode before it.
        StatusManager.getDefault().setMakeupMode(makeupMode, true);
        StatusManager.getDefault().setBeautyMode(beautyMode);
        StatusManager.getDefault().setItemSubType(subType);
        // The menu highlight follows the beauty mode even when no panel is added below, for
        // example for BODY_TUNER.
        selectPanel(panelTypeOf(beautyMode));
        final Fragment panel = createPanel(beautyMode);
        // A transaction committed after the activity saved its state would throw
        // IllegalStateException, so in that case the panel is not added and only the modes switch.
        if (panel != null && activity != null && !activity.getSupportFragmentManager().isStateSaved()) {
            // The menu is hidden, not removed, and the back stack entry is named by the mode, so
            // popping it brings the menu back as it was.
            activity.getSupportFragmentManager().beginTransaction()
                    .hide(this).add(R.id.bottomToolBar, panel)
                    .addToBackStack(beautyMode.name())
                    .commit();
            // Set only on the fragment path; the body tuner and mode-only paths leave the flag as
            // it was.
            editFlag = true;
        } else if (beautyMode == BeautyMode.BODY_TUNER && editActivity != null) {
            // The body tuner is a full-screen panel over the editor, not a bottom panel.
            editActivity.openBodyTuner();
        }
        // Runs on every path, so a busy indicator set before the switch closes whether or not a
        // panel opened.
        closeBusySession();
        if (editActivity != null) {
            editActivity.finishPanelSwitch();
        }
    }

    /** Keeps the session (a busy indicator) that the next opened panel or closeBusySession ends. */
    public void setBusySession(@Nullable Session session) {
        // The earlier session is closed first, so replacing it never leaves a busy indicator on
        // screen.
        closeBusySession();
        busySession = session;
    }

    private void closeBusySession() {
        final Session session = busySession;
        // The field is cleared before close runs, so a call that re-enters during close finds
        // nothing left to close.
        busySession = null;
        if (session != null) {
            session.close();
        }
    }

    /** Selects the menu row of the panel type (none when the menu has no such row). */
    private void selectPanel(PanelType panelType) {
        selectedPanel = panelType;
        // The previous row is cleared only if the adapter still shows it as selected; unselect
        // then redraws it.
        if (currentIndex >= 0 && adapter.isSelected(currentIndex)) {
            adapter.unselect(currentIndex);
        }
        currentIndex = -1;
        for (int i = 0; i < menuItems.size(); i++) {
            final IFlexible item = menuItems.get(i);
            // The first row whose panel type matches wins; NONE matches no row and leaves
            // currentIndex at -1.
            if (panelType != PanelType.NONE && item instanceof MakeupMenuItem && ((MakeupMenuItem) item).panelType == panelType) {
                currentIndex = i;
                adapter.addSelection(i);
                // addSelection only records the position, so the row is redrawn explicitly to show
                // it as selected.
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    public PanelType getSelectedPanel() {
        return selectedPanel;
    }

    /** The panel type of the menu row that opens the beauty mode. */
    public static PanelType panelTypeOf(BeautyMode mode) {
        // Several beauty modes share one row: LIP_PLUMPER and LIP_WRINKLE both give LIP_PLUMPER,
        // and the four wrinkle modes all give WRINKLE. Makeup colour modes such as LIP_STICK fall
        // to default and give NONE.
        switch (mode) {
            case FACE_RESHAPE: return PanelType.FACE_RESHAPER;
            case LIP_SIZE: return PanelType.LIP_RESHAPE;
            case LIP_PLUMPER:
            case LIP_WRINKLE: return PanelType.LIP_PLUMPER;
            case SMILE: return PanelType.SMILE;
            case TEETH_WHITENER: return PanelType.TEETH_WHITENER;
            case CONCEALER: return PanelType.CONCEALER;
            case DARK_CIRCLE_REMOVAL: return PanelType.DARK_CIRCLE_REMOVAL;
            case REDNESS_REMOVAL: return PanelType.REDNESS_REMOVAL;
            case UNEVEN_SKINTONE: return PanelType.UNEVEN_SKINTONE;
            case BLEMISH_REMOVAL: return PanelType.BLEMISH_REMOVAL;
            case EYE_BAG_REMOVAL: return PanelType.EYE_BAG_REMOVAL;
            case SHINE_REMOVAL: return PanelType.SHINE_REMOVAL;
            case PORE_REMOVAL: return PanelType.PORE_REMOVAL;
            case WRINKLE_REMOVAL:
            case FOREHEAD_LINES:
            case EYE_WRINKLES:
            case NASOLABIAL_FOLDS: return PanelType.WRINKLE;
            case OBJECT_REMOVAL: return PanelType.REMOVAL;
            case BODY_TUNER: return PanelType.BODY_TUNER;
            default: return PanelType.NONE;
        }
    }

    /** The photo panel that edits the beauty mode, or null when the editor has none for it. */
    @Nullable
    public static EditingSessionPanel createPanel(BeautyMode mode) {
        // Returns a new fragment on each call. BODY_TUNER, OBJECT_REMOVAL and any mode not listed
        // return null, which makes enterPanelWithSubType skip the fragment transaction.
        switch (mode) {
            case LIP_STICK: return new veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.lipstick.LipstickPanel();
            case EYE_SHADOW: return new EyeShadowPanel();
            case BLUSH: return new BlushPanel();
            case EYE_LINES: return new EyelinerPanel();
            case EYE_LASHES: return new EyelashesPanel();
            case EYE_BROW: return new EyebrowsPanel();
            case EYE_CONTACT: return new EyeColorPanel();
            case DOUBLE_EYELID: return new DoubleEyelidPanel();
            case FACE_ART: return new FacePaintPanel();
            case SKIN_TONER: return new CameraBasePanel();
            case EYE_WEAR: return new app.panel.accessory.EyewearPanel();
            case HAIR_BAND: return new app.panel.accessory.HeadbandPanel();
            case NECKLACE: return new app.panel.accessory.NecklacePanel();
            case EARRINGS: return new app.panel.accessory.EarringsPanel();
            case HAT: return new app.panel.accessory.HatPanel();
            case WIG: return new veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.wig.WigPanel();
            case EYE_BROW_SHAPE: return new BrowReshapePanel();
            case EYE_SIZE: return new EyeEnlargerPanel();
            case CONTOUR_NOSE: return new ContourNosePanel();
            case FACE_RESHAPE: return new FaceReshaperPanel();
            case LIP_SIZE: return new LipReshapePanel();
            case LIP_PLUMPER:
            // Both lip modes open the same plumper panel, matching their shared menu row in
            // panelTypeOf.
            case LIP_WRINKLE: return new LipPlumperPanel();
            case SMILE: return new SmilePanel();
            case TEETH_WHITENER: return new TeethWhitenerPanel();
            case CONCEALER: return new ConcealerPanel();
            case DARK_CIRCLE_REMOVAL: return new DarkCircleRemovalPanel();
            case REDNESS_REMOVAL: return new RednessRemovalPanel();
            case UNEVEN_SKINTONE: return new UnevenSkintonePanel();
            case BLEMISH_REMOVAL: return new BlemishRemovalPanel();
            case EYE_BAG_REMOVAL: return new EyeBagRemovalPanel();
            case SHINE_REMOVAL: return new ShineRemovalPanel();
            case PORE_REMOVAL: return new PoreRemovalPanel();
            case WRINKLE_REMOVAL:
            case FOREHEAD_LINES:
            case EYE_WRINKLES:
            case NASOLABIAL_FOLDS: return new WrinkleRemovalPanel();
            default: return null;
        }
    }

    // ---- accessors the toolbar's tasks and callbacks use ----

    public static int getCurrentIndex(MakeupMenuBottomToolbar toolbar) {
        // These static helpers take the toolbar as a parameter and give the nested static classes
        // below access to its private fields.
        return toolbar.currentIndex;
    }

    public static MenuAdapter getAdapterOf(MakeupMenuBottomToolbar toolbar) {
        return toolbar.adapter;
    }

    public static List<? extends IFlexible> getMenuItems(MakeupMenuBottomToolbar toolbar) {
        return toolbar.menuItems;
    }

    public static void setSelectedPanelOf(MakeupMenuBottomToolbar toolbar, PanelType panelType) {
        toolbar.selectPanel(panelType);
    }

    public static void scrollToPositionOf(MakeupMenuBottomToolbar toolbar, int position) {
        // A null view (before onViewCreated) and the -1 "no row" index are both ignored.
        if (toolbar.menuView != null && position >= 0) {
            toolbar.menuView.scrollToPosition(position);
        }
    }

    public static void setEditFlag(MakeupMenuBottomToolbar toolbar, boolean editFlag) {
        toolbar.editFlag = editFlag;
    }

    public static boolean isEditFlagSet(MakeupMenuBottomToolbar toolbar) {
        return toolbar.editFlag;
    }

    public static void closeBusySessionOf(MakeupMenuBottomToolbar toolbar) {
        toolbar.closeBusySession();
    }

    /** The looks panel is open (looks or NFT mode), so no feature panel may open over it. */
    public static boolean isLooksBlockingOf(MakeupMenuBottomToolbar toolbar, @Nullable EditViewActivity activity) {
        // Only the global makeup mode is read; the toolbar parameter plays no part in the result.
        final MakeupMode mode = StatusManager.getDefault().getMakeupMode();
        return activity != null && (mode == MakeupMode.LOOKS || mode == MakeupMode.NFT);
    }

    /** A feature panel is already open in the editor, so no default panel is opened. */
    public static boolean isFeatureUnlockedOf(MakeupMenuBottomToolbar toolbar, @Nullable EditViewActivity activity) {
        // Any main flow panel that is an EditingSessionPanel counts as an open feature panel.
        return activity != null && activity.getMainFlowPanel() instanceof EditingSessionPanel;
    }

    // ---- the menu's panel items and the object-removal task ----

    public static class ObjectRemovalTask extends DefaultFutureCallback<BeautifierTaskInfo> {
       /**
        * The handle decides whether the entry steps still run; the activity and toolbar are the
        * targets of those steps.
        */
       public final HangupListeners.ActivityHandle activityHandle;
       public final EditViewActivity editActivity;
       public final MakeupMenuBottomToolbar toolbar;

       public ObjectRemovalTask(MakeupMenuBottomToolbar toolbar, HangupListeners.ActivityHandle activityHandle, EditViewActivity activity) {
          this.toolbar = toolbar;
          this.activityHandle = activityHandle;
          this.editActivity = activity;
       }

       /**
        * The buffer goes into the shared ViewEngine before the pending id changes in
        * StatusManager, in that order.
        */
       public final void applyImageBuffer(ImageBufferWrapper wrapper) {
          ViewEngine.getInstance().setImageBuffer(wrapper);
          StatusManager.getDefault().setPendingId(-5L);
       }

       private void applyRemoval(EditViewActivity activity) {
          // Unlike enterPanelWithSubType, no fragment is added here: the modes are switched
          // between prepareForPanelSwitch and finishPanelSwitch.
          activity.prepareForPanelSwitch();
          StatusManager.getDefault().setMakeupMode(MakeupMode.OBJECT_REMOVAL, true);
          StatusManager.getDefault().setBeautyMode(BeautyMode.OBJECT_REMOVAL);
          // selectPanel leaves no row highlighted when the menu has no row of type REMOVAL.
          MakeupMenuBottomToolbar.setSelectedPanelOf(this.toolbar, MakeupMenuBottomToolbar.PanelType.REMOVAL);
          YMKFeatureRoomOperationEvent.setFeature(YMKFeatures.EventFeature.Removal.getFeatureName());
          // The feature name is set before the start time is marked for the feature-room event;
          // the saving-page event is sent separately just after.
          YMKFeatureRoomOperationEvent.markStartTime();
          (new YMKSavingPageEvent(YMKSavingPageEvent.Operation.REMOVAL)).send();
          // The flag is cleared because no panel is added over the menu on this path, so it would
          // otherwise still report a panel opened from the menu.
          if (MakeupMenuBottomToolbar.isEditFlagSet(this.toolbar)) {
             MakeupMenuBottomToolbar.setEditFlag(this.toolbar, false);
          }

          activity.finishPanelSwitch();
       }

       public final void enterRemovalPanel() {
          // If the activity is already gone, nothing changes: the row keeps its selection and the
          // modes stay as they were.
          if (this.activityHandle.isAlive()) {
             // The currently highlighted row is cleared before the switch; applyRemoval then
             // selects the REMOVAL row, if there is one.
             if (MakeupMenuBottomToolbar.getAdapterOf(this.toolbar).isSelected(MakeupMenuBottomToolbar.getCurrentIndex(this.toolbar))) {
                MakeupMenuBottomToolbar.getAdapterOf(this.toolbar).unselect(MakeupMenuBottomToolbar.getCurrentIndex(this.toolbar));
             }

             EditViewActivity activity = this.editActivity;
             ObjectRemovalTask task = this;
             // The mode switch is deferred until the activity is ready, and the runnable is passed
             // through HangupListeners.filterRunnable with the same activity handle.
             activity.runWhenReady(HangupListeners.filterRunnable(this.activityHandle, () -> task.applyRemoval(activity)));
          }

       }

       public final void loadCurrentImageAndEnter() {
          // Uses the buffer of the current image id as it stands, without rendering the current
          // effect setting onto it.
          long imageId = StatusManager.getDefault().getImageId();
          this.applyImageBuffer(ViewEngine.getInstance().getImageBuffer(imageId));
          this.enterRemovalPanel();
       }

       public final void prepareImageThenEnterPanel() {
          // The toolbar's activity is cast to EditViewActivity, so any other host activity throws
          // ClassCastException here; a dead activity returns early.
          BaseFragmentActivity activity = (EditViewActivity)this.toolbar.getActivity();
          if (!HangupListeners.isActivityAlive(activity)) {
             return;
          }

          BeautifierSetting setting = BeautifierEditCenter.getInstance().getCurrentSetting();
          // The full effect image is rendered first only when the current setting needs it
          if (!setting.effectSetting.hasEffect() && !setting.backgroundSetting.hasBackgroundInfo()) {
             this.loadCurrentImageAndEnter();
          } else {
             // The session covers the asynchronous render; ObjectRemovalTaskCallback closes it in
             // cleanup.
             Session session = activity.openSession();
             // The render result decides the buffer: success uses the rendered one, failure falls
             // back to the current image, so in both cases the removal panel opens.
             FutureCallbacks.addCallback(BeautifierManager.getInstance().applySettingAsync(setting, false), new ObjectRemovalTask.ObjectRemovalTaskCallback(this, session));
          }
       }

       /**
        * These static forwarders let the nested callback call the task's entry steps.
        */
       public static void applyWrapper(ObjectRemovalTask task, ImageBufferWrapper wrapper) {
          task.applyImageBuffer(wrapper);
       }

       public static void enterPanel(ObjectRemovalTask task) {
          task.enterRemovalPanel();
       }

       public static void loadCurrentImage(ObjectRemovalTask task) {
          task.loadCurrentImageAndEnter();
       }

       @Override
       public void cleanup() {
          // The whole entry flow starts from cleanup; onSuccess and onFailure below do nothing, so
          // the outcome of the future this task listens to does not change what happens.
          this.prepareImageThenEnterPanel();
       }

       @Override
       public void onSuccess(@Nullable BeautifierTaskInfo info) {
       }

       @Override
       public void onFailure(Throwable error) {
       }

        /**
         * Closes the busy session opened for the render and feeds the rendered buffer, or the
         * fallback one, back into the task.
         */
        public static class ObjectRemovalTaskCallback implements CleanupFutureCallback<BeautifierTaskInfo> {
           public final ObjectRemovalTask task;
           public final Session session;

           public ObjectRemovalTaskCallback(ObjectRemovalTask task, Session session) {
              this.task = task;
              this.session = session;
           }

           @Override
           public void cleanup() {
              // Closing the session here ends the busy indicator opened for the render.
              this.session.close();
           }

           @Override
           public void onFailure(@NonNull Throwable error) {
              Log.errorThrowable("MakeupMenuBottomToolbar", "[prepareCafImageThenEnterPanel] prepare full effect image buffer failed", error);
              // On failure the current image's buffer is used instead, so the user still reaches
              // the removal panel.
              ObjectRemovalTask.loadCurrentImage(this.task);
           }

           @Override
           public void onSuccess(BeautifierTaskInfo info) {
              // The rendered buffer from the task info replaces the view engine's buffer before
              // the panel is entered.
              ImageBufferWrapper wrapper = info.getImageBuffer();
              ObjectRemovalTask.applyWrapper(this.task, wrapper);
              ObjectRemovalTask.enterPanel(this.task);
           }
        }
    }

    /**
     * Each ToolbarPanel class is a static nested subclass of the inner PanelItem; the toolbar
     * passed in becomes both the enclosing instance and the toolbar field.
     */
    public static class ToolbarPanelEight extends MakeupMenuBottomToolbar.PanelItem {
       public final MakeupMenuBottomToolbar toolbar;

       public ToolbarPanelEight(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
          // The qualified form toolbar.super(type) supplies PanelItem's enclosing instance, which
          // a static nested subclass cannot supply implicitly; the one-argument constructor sets
          // the sub type to NONE.
          toolbar.super(type);
          // Set after the super call, so it holds the same object that getToolbar returns.
          this.toolbar = toolbar;
       }
    }

    public static class ToolbarPanelEighteen extends MakeupMenuBottomToolbar.PanelItem {
       public final MakeupMenuBottomToolbar toolbar;

       public ToolbarPanelEighteen(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
          toolbar.super(type);
          this.toolbar = toolbar;
       }
    }

    public static class ToolbarPanelEleven extends MakeupMenuBottomToolbar.PanelItem {
       public final MakeupMenuBottomToolbar toolbar;

       public ToolbarPanelEleven(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
          toolbar.super(type);
          this.toolbar = toolbar;
       }
    }

    public static class ToolbarPanelFifteen extends MakeupMenuBottomToolbar.PanelItem {
       public final MakeupMenuBottomToolbar toolbar;

       public ToolbarPanelFifteen(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
          toolbar.super(type);
          this.toolbar = toolbar;
       }
    }

    public static class ToolbarPanelFive extends MakeupMenuBottomToolbar.PanelItem {
       public final MakeupMenuBottomToolbar toolbar;

       /**
        * As with the other subclasses, the panel type comes entirely from the caller; nothing in
        * the class fixes it.
        */
       public ToolbarPanelFive(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
          toolbar.super(type);
          this.toolbar = toolbar;
       }
    }

    public static class ToolbarPanelFour extends MakeupMenuBottomToolbar.PanelItem {
       public final MakeupMenuBottomToolbar toolbar;

       public ToolbarPanelFour(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
          // A null toolbar fails at toolbar.super with NullPointerException before the field is set.
          toolbar.super(type);
          this.toolbar = toolbar;
       }
    }

    public static class ToolbarPanelFourteen extends MakeupMenuBottomToolbar.PanelItem {
       public final MakeupMenuBottomToolbar toolbar;

       public ToolbarPanelFourteen(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
          toolbar.super(type);
          this.toolbar = toolbar;
       }
    }

    public static class ToolbarPanelNine extends MakeupMenuBottomToolbar.PanelItem {
       public final MakeupMenuBottomToolbar toolbar;

       public ToolbarPanelNine(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
          toolbar.super(type);
          this.toolbar = toolbar;
       }
    }

    public static class ToolbarPanelNineteen extends MakeupMenuBottomToolbar.PanelItem {
       public final MakeupMenuBottomToolbar toolbar;

       public ToolbarPanelNineteen(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
          toolbar.super(type);
          this.toolbar = toolbar;
       }
    }

    public static class ToolbarPanelOne extends MakeupMenuBottomToolbar.PanelItem {
       public final MakeupMenuBottomToolbar toolbar;

       /**
        * The subclasses differ only in name; each passes its type straight to PanelItem.
        */
       public ToolbarPanelOne(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
          toolbar.super(type);
          this.toolbar = toolbar;
       }
    }

    public static class ToolbarPanelSeven extends MakeupMenuBottomToolbar.PanelItem {
       public final MakeupMenuBottomToolbar toolbar;

       public ToolbarPanelSeven(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
          toolbar.super(type);
          this.toolbar = toolbar;
       }
    }

    public static class ToolbarPanelSeventeen extends MakeupMenuBottomToolbar.PanelItem {
       public final MakeupMenuBottomToolbar toolbar;

       public ToolbarPanelSeventeen(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
          toolbar.super(type);
          this.toolbar = toolbar;
       }
    }

    public static class ToolbarPanelSix extends MakeupMenuBottomToolbar.PanelItem {
       public final MakeupMenuBottomToolbar toolbar;

       /**
        * The sub type is always ItemSubType.NONE here, because the one-argument PanelItem
        * constructor is used.
        */
       public ToolbarPanelSix(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
          toolbar.super(type);
          this.toolbar = toolbar;
       }
    }

    public static class ToolbarPanelSixteen extends MakeupMenuBottomToolbar.PanelItem {
       public final MakeupMenuBottomToolbar toolbar;

       public ToolbarPanelSixteen(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
          // A null toolbar fails at toolbar.super with NullPointerException before the field is set.
          toolbar.super(type);
          this.toolbar = toolbar;
       }
    }

    public static class ToolbarPanelTen extends MakeupMenuBottomToolbar.PanelItem {
       public final MakeupMenuBottomToolbar toolbar;

       public ToolbarPanelTen(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
          // A null toolbar fails at toolbar.super with NullPointerException before the field is set.
          toolbar.super(type);
          this.toolbar = toolbar;
       }
    }

    public static class ToolbarPanelThirteen extends MakeupMenuBottomToolbar.PanelItem {
       public final MakeupMenuBottomToolbar toolbar;

       public ToolbarPanelThirteen(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
          toolbar.super(type);
          this.toolbar = toolbar;
       }
    }

    public static class ToolbarPanelThree extends MakeupMenuBottomToolbar.PanelItem {
       public final MakeupMenuBottomToolbar toolbar;

       public ToolbarPanelThree(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
          toolbar.super(type);
          this.toolbar = toolbar;
       }
    }

    public static class ToolbarPanelTwelve extends MakeupMenuBottomToolbar.PanelItem {
       public final MakeupMenuBottomToolbar toolbar;

       public ToolbarPanelTwelve(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
          toolbar.super(type);
          this.toolbar = toolbar;
       }
    }

    public static class ToolbarPanelTwenty extends MakeupMenuBottomToolbar.PanelItem {
       public final MakeupMenuBottomToolbar toolbar;

       /**
        * Like its siblings, this adds no behaviour beyond keeping the toolbar in a public final
        * field.
        */
       public ToolbarPanelTwenty(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
          toolbar.super(type);
          this.toolbar = toolbar;
       }
    }

    public static class ToolbarPanelTwentyEight extends MakeupMenuBottomToolbar.PanelItem {
       public final MakeupMenuBottomToolbar toolbar;

       public ToolbarPanelTwentyEight(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
          // A null toolbar fails at toolbar.super with NullPointerException, before the field is set.
          toolbar.super(type);
          this.toolbar = toolbar;
       }
    }

    public static class ToolbarPanelTwentyFive extends MakeupMenuBottomToolbar.PanelItem {
       public final MakeupMenuBottomToolbar toolbar;

       public ToolbarPanelTwentyFive(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
          toolbar.super(type);
          this.toolbar = toolbar;
       }
    }

    public static class ToolbarPanelTwentyFour extends MakeupMenuBottomToolbar.PanelItem {
       public final MakeupMenuBottomToolbar toolbar;

       public ToolbarPanelTwentyFour(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
          toolbar.super(type);
          this.toolbar = toolbar;
       }
    }

    public static class ToolbarPanelTwentyNine extends MakeupMenuBottomToolbar.PanelItem {
       public final MakeupMenuBottomToolbar toolbar;

       public ToolbarPanelTwentyNine(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
          toolbar.super(type);
          this.toolbar = toolbar;
       }
    }

    public static class ToolbarPanelTwentyOne extends MakeupMenuBottomToolbar.PanelItem {
       public final MakeupMenuBottomToolbar toolbar;

       public ToolbarPanelTwentyOne(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
          toolbar.super(type);
          this.toolbar = toolbar;
       }
    }

    public static class ToolbarPanelTwentySeven extends MakeupMenuBottomToolbar.PanelItem {
       public final MakeupMenuBottomToolbar toolbar;

       /**
        * The only subclass that takes a sub type, so its item can open a panel on a given sub item
        * rather than the default one.
        */
       public ToolbarPanelTwentySeven(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type, ItemSubType subType) {
          // The two-argument PanelItem constructor stores both values; the sub type is kept as
          // given, including NONE.
          toolbar.super(type, subType);
          this.toolbar = toolbar;
       }
    }

    public static class ToolbarPanelTwentySix extends MakeupMenuBottomToolbar.PanelItem {
       public final MakeupMenuBottomToolbar toolbar;

       public ToolbarPanelTwentySix(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
          toolbar.super(type);
          this.toolbar = toolbar;
       }
    }

    public static class ToolbarPanelTwentyThree extends MakeupMenuBottomToolbar.PanelItem {
       public final MakeupMenuBottomToolbar toolbar;

       public ToolbarPanelTwentyThree(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
          toolbar.super(type);
          this.toolbar = toolbar;
       }
    }

    public static class ToolbarPanelTwentyTwo extends MakeupMenuBottomToolbar.PanelItem {
       public final MakeupMenuBottomToolbar toolbar;

       public ToolbarPanelTwentyTwo(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
          // A null toolbar fails at toolbar.super with NullPointerException, before the field is set.
          toolbar.super(type);
          this.toolbar = toolbar;
       }
    }

    public static class ToolbarPanelTwo extends MakeupMenuBottomToolbar.PanelItem {
       public final MakeupMenuBottomToolbar toolbar;

       /**
        * The type and toolbar are stored unchanged; getToolbar and the toolbar field both return
        * the toolbar passed in.
        */
       public ToolbarPanelTwo(MakeupMenuBottomToolbar toolbar, MakeupMenuBottomToolbar.PanelType type) {
          toolbar.super(type);
          this.toolbar = toolbar;
       }
    }
}
