/*
 * Runs a slide-up eyeshadow palette panel: it fills a two-span grid RecyclerView from a
 * PaletteBrowserAdapter, loads palette categories into it, and reports the chosen palette item to
 * a selection listener. Showing the panel hides the host's toolbar views and a save group, after
 * recording that group's visibilities so that hiding can restore them. While shown, an auto-hide
 * task is registered with the activity's guard, and hiding removes it. pendingLoad holds the
 * latest category load, so a selection can wait until the items exist. Builder gathers the host,
 * root view, product and gesture handler, and the constructor wires buttons, adapter and recycler,
 * then expands.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.eyeshadow;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import store.NewContentChecker;
import app.colorlist.SelectableAdapter;
import app.editflow.ScrollHelper;
import app.futures.DefaultFutureCallback;
import app.futures.FutureCallbacks;
import app.ui.AnimationDisabler;
import app.util.HangupListeners;
import app.util.Iterables2;
import app.util.ViewSet;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ViewAnimationUtils;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.ymk.model.BeautyMode;

import java.util.HashMap;
import java.util.Map;

import w.BarrierView;

import io.reactivex.Completable;

public final class PaletteBrowser {

  public final EditViewActivity.EditActivityHost fragment;

  @NonNull public final View root;
  @NonNull public final SkuUnit2 product;
  @NonNull public final SkuUnit gestureHandler;

  public PaletteBrowserAdapter adapter;

  @NonNull public final Drawable shineDrawable;
  @NonNull public final Drawable plainDrawable;

  public final View topSpace;
  public final View closeButton;
  public final View moreButton;
  public final View moreButtonContainer;

  public final View newIconView;
  public final RecyclerView browserRecycler;
  @Nullable public final ViewSet toolbarGroup;
  @Nullable public final ViewSet saveGroup;
  /**
   * Maps each saveGroup view to the visibility it had just before show(). saveVisibilities fills
   * it and restoreVisibilities empties it.
   */
  @NonNull public final Map<View, Integer> savedVisibilities = new HashMap<>();

  @Nullable public View.OnClickListener moreClickListener;
  @Nullable public OnVisibilityChangeListener visibilityListener;
  @Nullable public OnProductSelectedListener selectionListener;
  /**
   * Id returned by registerGuardTask for the auto-hide task, or null when none is registered.
   */
  @Nullable public Integer pendingRequestId;

  /**
   * Only expand() sets this, and only to true, so expand() succeeds once unless other code resets
   * it.
   */
  public boolean expanded;

  public interface OnVisibilityChangeListener {
    void onVisibilityChanged(boolean shown);

    void onTransitionChanged(boolean shown);
  }

  public interface OnProductSelectedListener {
    void onProductSelected(SkuUnit2.PaletteItem paletteItem , boolean selected);
  }

  /**
   * Scrolls only when the item is not already on screen, and puts it at the top with offset 0. The
   * cast holds for the GridLayoutManager that setupRecyclerView installs, since that class extends
   * LinearLayoutManager.
   */
  public static void scrollBrowserTo(
      @NonNull final RecyclerView browser, int index) {
    if (!ScrollHelper.isItemShown(browser, index)
        && browser.getLayoutManager() != null) {
      ((LinearLayoutManager) browser.getLayoutManager())
          .scrollToPositionWithOffset(index, 0);
    }
  }

  public final void notifySelected() {
    notifyProductSelected(/* addToRecentlyUsed */ true);
  }

  /**
   * Sends the adapter's selected BrowserItem when every selected entry is valid, and DEFAULT_ITEM
   * otherwise. The flag goes through as the listener's second argument: taps pass false and
   * notifySelected passes true.
   */
  public final void notifyProductSelected(boolean addToRecentlyUsed) {
    if (selectionListener != null) {
      if (adapter.allSelectedValid()) {
        PaletteBrowserAdapter.BrowserItem browserItem = (PaletteBrowserAdapter.BrowserItem) adapter.getSelectedItem();
        selectionListener.onProductSelected(browserItem.getPaletteItem(), addToRecentlyUsed);
      } else {
        selectionListener.onProductSelected(SkuUnit2.PaletteItem.DEFAULT_ITEM, addToRecentlyUsed);
      }
    }
  }

  /**
   * Starts out failed, so applyProductSelection called before any load goes to onFailure and
   * selects nothing.
   */
  @NonNull public ListenableFuture<Boolean> pendingLoad = Futures.immediateFailedFuture(new IllegalStateException("Not yet refresh"));

  /**
   * A null or UNDEFINED category resolves to false at once and touches nothing. For every other
   * current category, a fresh adapter and layout manager are built first, dropping the old
   * selection. FAVORITE keeps its adapter. The new load replaces pendingLoad.
   */
  public final ListenableFuture<Boolean> loadCategory(@Nullable EyeShadowPanel.PaletteCategory category) {
    if (category == null || category == EyeShadowPanel.PaletteCategory.UNDEFINED) {
      return Futures.immediateFuture(false);
    }

    if (adapter.getCurrentCategory() != EyeShadowPanel.PaletteCategory.FAVORITE) {
      setupAdapter();
      setupRecyclerView();
    }

    pendingLoad = adapter.selectCategory(category);
    return pendingLoad;
  }

  public final void clearPendingRequest() {
    final BaseFragmentActivity activity = fragment.getBaseActivity();
    if (activity != null && pendingRequestId != null) {
      activity.support.busyGuard.removeById(pendingRequestId);
    }
    // Cleared even when there is no activity, so a stale id is never removed later.
    pendingRequestId = null;
  }

  public final void restoreVisibilities() {
    for (Map.Entry<View, Integer> entry : savedVisibilities.entrySet()) {
      entry.getKey().setVisibility(entry.getValue());
    }
    // Clearing after restoring means a second restore, without a show in between, changes nothing.
    savedVisibilities.clear();
  }

  public final void notifyVisibility(boolean expanded) {
    if (visibilityListener != null) {
      visibilityListener.onVisibilityChanged(expanded);
    }
  }

  public final void notifyTransition(boolean expanded) {
    if (visibilityListener != null) {
      visibilityListener.onTransitionChanged(expanded);
    }
  }

  public final void selectPaletteByName(final String paletteName) {
    // A name the adapter doesn't hold gives a negative index and returns with no change. A found
    // position is passed to onItemRemoved and then the selection is cleared.
    int index = adapter.findPositionOf(paletteName);

    if (index < 0) {
      return;
    }

    adapter.onItemRemoved(index);
    adapter.clearSelection();
  }

  public Completable getProductPalette(final SkuUnit2.PaletteItem p) {
    // With no adapter, the result completes at once. Otherwise it is the adapter's Completable,
    // looked up by palette name.
    if (adapter == null) {
      return Completable.complete();
    }
    return adapter.observeItemById(p.getPaletteName());
  }

  public final void scheduleAutoHide() {
    final BaseFragmentActivity activity = fragment.getBaseActivity();
    if (activity != null) {
      // Replaces any earlier id. When the task runs, it hides the panel and reports the current
      // expanded value. With no activity, nothing is scheduled.
      pendingRequestId =
          activity.registerGuardTask(
              new Runnable() {
                @Override
                public void run() {
                  hide();
                  notifyTransition(expanded);
                }
              });
    }
  }

  public final boolean expand() {
    // Returns true only on the call that flips the flag. That call removes the top spacer, shows
    // the more-button container and resets the vertical translation to 0.
    if (expanded) {
      return false;
    }
    expanded = true;

    topSpace.setVisibility(View.GONE);
    moreButtonContainer.setVisibility(View.VISIBLE);
    getRoot().setTranslationY(0);
    return true;
  }

  public final void setupCloseButton() {
    closeButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Reports the transition as true whatever expanded holds, unlike the auto-hide task.
            hide();
            notifyTransition(true);
          }
        });
  }

  public final void setupMoreButton() {
    moreButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (moreClickListener != null) {
              moreClickListener.onClick(view);
            }
            // The new-content badge is hidden on every tap, whether or not a listener is set.
            newIconView.setVisibility(View.GONE);
          }
        });
  }

  public void setVisibilityListener(@Nullable OnVisibilityChangeListener listener) {
    this.visibilityListener = listener;
  }

  public void setMoreClickListener(@Nullable View.OnClickListener listener) {
    this.moreClickListener = listener;
  }

  public void setSelectionListener(@Nullable OnProductSelectedListener listener) {
    this.selectionListener = listener;
  }

  @Nullable
  public final <V extends View> V findView(@IdRes int id) {
    return getRoot().findViewById(id);
  }

  public void applyProductSelection(@NonNull SkuUnit2.PaletteItem paletteItem) {
    // The callback is attached to the load held at call time. On success it looks the palette up
    // by name in the loaded items and selects and scrolls to it, or clears the selection when the
    // name is absent.
    FutureCallbacks.addCallback(
        pendingLoad,
        new DefaultFutureCallback<Boolean>() {
          @Override
          public void onSuccess(Boolean result) {
            int index = adapter.findPositionOf(paletteItem.getPaletteName());
            if (index > -1) {
              adapter.setSelectedPosition(index);
              scrollToPosition(index);
            } else {
              adapter.clearSelection();
            }
          }

          @Override
          public void onFailure(Throwable t) {
            // Nothing to select when loading failed.
          }
        });
  }

  /** Reloads the shown category (after a favourite was removed from it) and reports the new selection. */
  public void refresh() {
    if (adapter == null) {
      return;
    }
    // Reloads the current category through loadCategory, then reports the selection with
    // addToRecentlyUsed true.
    FutureCallbacks.addCallback(loadCategory(adapter.getCurrentCategory()), new DefaultFutureCallback<Boolean>() {
      @Override
      public void onSuccess(Boolean result) {
        notifySelected();
      }
    });
  }

  public final void scrollToPosition(int position) {
    PaletteBrowser.scrollBrowserTo(browserRecycler, position);
  }

  /** Show this panel with animation. */
  public void show() {
    // expand() runs only when the panel is already shown. The constructor has already expanded, so
    // a shown panel normally skips the body and a hidden one always enters it.
    if (!isShown() || expand()) {
      if (!isShown()) {
        // Auto-hide is scheduled only on the move from hidden to shown, not on an expand of a
        // shown panel.
        scheduleAutoHide();
      }

      boolean showNew =
          NewContentChecker.hasNewContent(
              "MakeupCategory",
              CategoryType.fromBeautyMode(BeautyMode.EYE_SHADOW).categoryId);

      newIconView.setVisibility(showNew ? View.VISIBLE : View.GONE);
      getRoot().setVisibility(View.VISIBLE);
      toolbarGroup.setVisibility(View.INVISIBLE);

      // Must run before saveGroup is hidden, so the recorded values are the earlier ones that
      // hide() restores.
      saveVisibilities();
      saveGroup.setVisibility(View.INVISIBLE);

      Animation in = ViewAnimationUtils.createSlideAnimation(ViewAnimationUtils.SlideDirection.UP_IN);
      getRoot().clearAnimation();
      // Only the slide-in animation passes through AnimationDisabler, while hide() starts its
      // slide-out directly.
      getRoot().startAnimation(AnimationDisabler.disableAnimation(in));

      notifyVisibility(expanded);
    }
  }

  public final void saveVisibilities() {
    // Clearing first leaves only the current saveGroup views to be restored.
    savedVisibilities.clear();
    saveGroup.forEach(this::saveVisibility);
  }

  private void saveVisibility(View v) {
    savedVisibilities.put(v, v.getVisibility());
  }

  /** Hide this panel with animation. */
  public void hide() {
    // The early return keeps repeat calls from touching the guard or visibilities again.
    if (!isShown()) {
      return; // Already hide
    }

    // Removes the registered auto-hide so it can't run after this hide.
    clearPendingRequest();

    // isShown() reads this visibility, so after this line the panel counts as hidden even while it
    // animates out.
    getRoot().setVisibility(View.INVISIBLE);
    toolbarGroup.setVisibility(View.VISIBLE);
    restoreVisibilities();

    Animation out = ViewAnimationUtils.createSlideAnimation(ViewAnimationUtils.SlideDirection.DOWN_OUT);
    getRoot().clearAnimation();
    getRoot().startAnimation(out);
  }

  public boolean isShown() {
    // INVISIBLE and GONE both count as hidden.
    return getRoot().getVisibility() == View.VISIBLE;
  }

  public final View getRoot() {
    return root;
  }

  /**
   * The order matters: drawables are loaded before setupAdapter hands them to the adapter, and
   * views are looked up before the button setup and recycler setup use them. The builder's
   * fragment and root must be set, since both are dereferenced here.
   */
  public PaletteBrowser(Builder builder) {
    fragment = builder.fragment;

    root = builder.root;
    product = builder.product;
    gestureHandler = builder.gestureHandler;

    // Consume all touch events to make sure the layout under this is not clickable.
    getRoot()
        .setOnTouchListener(
            new View.OnTouchListener() {
              @Override
              public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
              }
            });

    final Resources resources = getRoot().getResources();
    shineDrawable = resources.getDrawable(R.drawable.colorbtn_eyeshadow_color_shine);
    plainDrawable = resources.getDrawable(R.drawable.colorbtn_eyeshadow_color);

    topSpace = findView(R.id.topSpace);
    closeButton = findView(R.id.browserCloseButton);
    moreButton = findView(R.id.moreButton);
    moreButtonContainer = findView(R.id.moreButtonContainer);
    newIconView = findView(R.id.panel_beautify_template_new_icon);

    browserRecycler = (RecyclerView) findView(R.id.browserRecyclerView);

    // Both view groups stay null when the activity is no longer alive.
    FragmentActivity fa = fragment.getActivity();
    toolbarGroup =
        HangupListeners.activityAlive(fa).isAlive()
            ? ViewSet.of(
                Iterables2.concatPair(
                    ViewSet.ofFragment(
                        this.fragment, R.id.helpToBcContainer, R.id.editingButtonArea),
                    ViewSet.ofActivity(fa, R.id.topToolBar, R.id.EditViewComparePanel)))
            : null;

    this.saveGroup =
        HangupListeners.activityAlive(fa).isAlive()
            ? ViewSet.ofActivity(fa, R.id.saveCustomLookButton, R.id.velleZoAIEntryContainer)
            : null;

    setupCloseButton();
    setupMoreButton();

    setupAdapter();
    setupRecyclerView();

    // Leaves expanded true from the start, which shapes the test in show().
    expand();
  }

  public final void setupAdapter() {
    final FragmentActivity fa = fragment.getActivity();
    // Returns without building when the activity is gone, leaving adapter as it was, which may be
    // null.
    if (!HangupListeners.activityAlive(fa).isAlive()) {
      return;
    }

    adapter = new PaletteBrowserAdapter(fa , plainDrawable , shineDrawable, product);

    SelectableAdapter.ClickPredicate clickPredicate =
        new SelectableAdapter.ClickPredicate() {
          // Shared by both palette view types. It selects the tapped position, reports it with
          // addToRecentlyUsed false, and returns true to accept the click.
          @Override
          public boolean accepts(SelectableAdapter.SelectableViewHolder holder) {

            adapter.setSelectedPosition(holder.getAdapterPosition());

            notifyProductSelected(false);
            return true;
          }
        };

    adapter.setClickAction(
        PaletteBrowserAdapter.ViewType.PALETTE_SINGLE_COLOR.ordinal(), clickPredicate);
    adapter.setClickAction(
        PaletteBrowserAdapter.ViewType.PALETTE_MULTI_COLOR.ordinal(), clickPredicate);
    // The gesture handler drives this adapter through a panel whose hide calls the host's
    // onPanelHidden, not this class's hide(). Keep-editing and the barrier listener also go to the
    // host.
    gestureHandler.bindPanel(
        adapter,
        new SkuUnit.ItemPanel() {
          @Override
          public boolean shouldKeepEditing() {
            return fragment.isPanelEnabled();
          }

          @Override
          public void hide() {
            fragment.onPanelHidden();
          }

          @Override
          public void setBarrierListener(BarrierView.OnBarrierTouchListener listener) {
            fragment.bindBarrierListener(browserRecycler, listener);
          }
        });
  }

  public final void setupRecyclerView() {
    // Two spans per row, and the adapter's span lookup sets how many each item takes. A null item
    // animator turns off change animations.
    GridLayoutManager glm = new GridLayoutManager(getRoot().getContext(), 2);
    glm.setSpanSizeLookup(adapter.getSpanSizeLookup());
    glm.setUsingSpansToEstimateScrollbarDimensions(true);
    browserRecycler.setLayoutManager(glm);
    browserRecycler.setAdapter(adapter);
    browserRecycler.setItemAnimator(null);
  }

  /**
   * Builder performs no checks: build() passes whatever fields are set straight to the
   * constructor.
   */
  public static final class Builder {
    public EditViewActivity.EditActivityHost fragment;
    public View root;
    public SkuUnit2 product;
    public SkuUnit gestureHandler;

    public Builder() {}

    @NonNull
    public PaletteBrowser build() {
      return new PaletteBrowser(this);
    }

    public Builder setFragment(@NonNull EditViewActivity.EditActivityHost val) {
      fragment = val;
      return this;
    }

    public Builder setGestureHandler(@NonNull SkuUnit val) {
      gestureHandler = val;
      return this;
    }

    public Builder setRoot(@NonNull View val) {
      root = val;
      return this;
    }

    public Builder setProduct(SkuUnit2 val) {
      product = val;
      return this;
    }
  }
}
