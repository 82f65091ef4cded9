/*
 * Holds typed references to the views of a launcher screen layout plus its LauncherViewModel, so
 * fragment code reaches views through fields instead of lookups. A concrete subclass passes every
 * view through the single constructor and implements setViewModel. This class only stores what it
 * is given and performs no binding of its own. The fields cover the template, effect, sticker and
 * filter lists, a header, a banner and pager, a footer, a card row, a refresh list, a grid with
 * labels and captions, and three guidelines.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LiveViewPager;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.customview.NestedScrollableHost;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.ui.launcher.LauncherViewModel;

import com.torletro.beautycircle.view.widgetpool.common.BiDirectionSwipeRefreshLayout;
import com.torletro.beautycircle.view.widgetpool.common.ObservableRelativeLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import w.AutoResizeTextView;
import w.HorizontalScrollView;
import w.IndicatorView;

public abstract class LauncherFragmentBinding extends ViewDataBinding {
   @NonNull
   public final RelativeLayout templateContainer;
   @NonNull
   public final RelativeLayout menuContainer;
   @NonNull
   public final View divider;
   @NonNull
   public final RecyclerView templateList;
   /**
    * templateList, effectList, filterList, headerList and refreshList each come with a separate
    * NestedScrollableHost field. Each list and its host are supplied independently, so this class
    * does not link them.
    */
   @NonNull
   public final NestedScrollableHost templateListHost;
   @NonNull
   public final RecyclerView effectList;
   @NonNull
   public final NestedScrollableHost effectListHost;
   /**
    * Unlike the lists above, stickerList, footerList and gridList have no matching host field.
    */
   @NonNull
   public final RecyclerView stickerList;
   @NonNull
   public final ConstraintLayout stickerBar;
   @NonNull
   public final RecyclerView filterList;
   @NonNull
   public final NestedScrollableHost filterListHost;
   @NonNull
   public final RelativeLayout bottomBar;
   @NonNull
   public final TextView titleText;
   @NonNull
   public final ImageView iconBack;
   @NonNull
   public final ImageView iconSearch;
   @NonNull
   public final ImageView iconMenu;
   @NonNull
   public final ImageView iconAction;
   @NonNull
   public final RoundedImageView avatarImage;
   @NonNull
   public final ImageView iconPlay;
   @NonNull
   public final RoundedImageView bannerImage;
   @NonNull
   public final ObservableRelativeLayout bannerLayout;
   @NonNull
   public final RoundedImageView thumbnailImage;
   @NonNull
   public final ViewPager pager;
   /**
    * pageIndicator and pager are stored side by side, but nothing here connects the indicator to
    * the pager.
    */
   @NonNull
   public final IndicatorView pageIndicator;
   @NonNull
   public final ObservableRelativeLayout pagerLayout;
   @NonNull
   public final AppCompatTextView headerAction;
   @NonNull
   public final RelativeLayout headerContainer;
   @NonNull
   public final AppCompatTextView headerTitle;
   @NonNull
   public final ImageView headerIcon;
   @NonNull
   public final RecyclerView headerList;
   @NonNull
   public final NestedScrollableHost headerListHost;
   @NonNull
   public final AppCompatTextView headerSubtitle;
   @NonNull
   public final ConstraintLayout headerBar;
   @NonNull
   public final ObservableRelativeLayout observableLayoutOne;
   @NonNull
   public final ObservableRelativeLayout observableLayoutTwo;
   @NonNull
   public final ObservableRelativeLayout observableLayoutThree;
   @NonNull
   public final ObservableRelativeLayout footerLayout;
   @NonNull
   public final LinearLayout footerRow;
   @NonNull
   public final HorizontalScrollView footerScroll;
   @NonNull
   public final LinearLayout footerActions;
   /**
    * footerPager is a LiveViewPager, a different type from the plain ViewPager in pager.
    */
   @NonNull
   public final LiveViewPager footerPager;
   @NonNull
   public final RecyclerView footerList;
   /**
    * The footer include is exposed as its BannerListBuilder binding object, not as a view, so its
    * inner views are reached through that binding.
    */
   @NonNull
   public final BannerListBuilder footerInclude;
   @NonNull
   public final View footerDivider;
   @NonNull
   public final NestedScrollView scrollContent;
   @NonNull
   public final ObservableRelativeLayout cardLeft;
   @NonNull
   public final ObservableRelativeLayout cardRight;
   @NonNull
   public final ImageView cardIconLeft;
   @NonNull
   public final ImageView cardIconCenter;
   @NonNull
   public final ImageView cardIconRight;
   @NonNull
   public final AutoResizeTextView cardLabel;
   /**
    * cardInclude, secondaryInclude and tertiaryInclude are three separate ItemBinding objects, one
    * per inclusion. Changing one does not touch the others.
    */
   @NonNull
   public final ItemBinding cardInclude;
   @NonNull
   public final BiDirectionSwipeRefreshLayout refreshLayout;
   @NonNull
   public final RecyclerView refreshList;
   @NonNull
   public final NestedScrollableHost refreshListHost;
   @NonNull
   public final ItemBinding secondaryInclude;
   @NonNull
   public final ItemBinding tertiaryInclude;
   @NonNull
   public final RecyclerView gridList;
   @NonNull
   public final AppCompatTextView gridLabelOne;
   @NonNull
   public final AppCompatTextView gridLabelTwo;
   @NonNull
   public final AppCompatTextView gridLabelThree;
   @NonNull
   public final AppCompatTextView gridLabelFour;
   @NonNull
   public final AppCompatTextView caption1;
   @NonNull
   public final AppCompatTextView caption2;
   @NonNull
   public final AppCompatTextView caption3;
   @NonNull
   public final AppCompatTextView caption4;
   @NonNull
   public final AppCompatTextView caption5;
   /**
    * Guidelines are invisible ConstraintLayout positioning helpers, kept as references so their
    * positions can be read or moved.
    */
   @NonNull
   public final Guideline guideMiddle;
   @NonNull
   public final Guideline guideTop;
   @NonNull
   public final Guideline guideBottom;

   @Bindable
   public LauncherViewModel viewModel;

   /**
    * Takes the binding component, the root view and the count of locally observed fields for
    * ViewDataBinding, then every view in declaration order. Many parameters share a type, so
    * swapping two arguments of the same type still compiles and wires the wrong view to a field.
    */
   public LauncherFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
         RelativeLayout templateContainer, RelativeLayout menuContainer, View divider,
         RecyclerView templateList, NestedScrollableHost templateListHost,
         RecyclerView effectList, NestedScrollableHost effectListHost,
         RecyclerView stickerList, ConstraintLayout stickerBar, RecyclerView filterList,
         NestedScrollableHost filterListHost, RelativeLayout bottomBar, TextView titleText,
         ImageView iconBack, ImageView iconSearch, ImageView iconMenu, ImageView iconAction,
         RoundedImageView avatarImage, ImageView iconPlay, RoundedImageView bannerImage,
         ObservableRelativeLayout bannerLayout, RoundedImageView thumbnailImage,
         ViewPager pager, IndicatorView pageIndicator, ObservableRelativeLayout pagerLayout,
         AppCompatTextView headerAction, RelativeLayout headerContainer,
         AppCompatTextView headerTitle, ImageView headerIcon,
         RecyclerView headerList, NestedScrollableHost headerListHost,
         AppCompatTextView headerSubtitle, ConstraintLayout headerBar,
         ObservableRelativeLayout observableLayoutOne, ObservableRelativeLayout observableLayoutTwo,
         ObservableRelativeLayout observableLayoutThree,
         ObservableRelativeLayout footerLayout, LinearLayout footerRow,
         HorizontalScrollView footerScroll, LinearLayout footerActions,
         LiveViewPager footerPager, RecyclerView footerList, BannerListBuilder footerInclude,
         View footerDivider, NestedScrollView scrollContent,
         ObservableRelativeLayout cardLeft, ObservableRelativeLayout cardRight,
         ImageView cardIconLeft, ImageView cardIconCenter, ImageView cardIconRight,
         AutoResizeTextView cardLabel, ItemBinding cardInclude,
         BiDirectionSwipeRefreshLayout refreshLayout, RecyclerView refreshList,
         NestedScrollableHost refreshListHost, ItemBinding secondaryInclude,
         ItemBinding tertiaryInclude, RecyclerView gridList, AppCompatTextView gridLabelOne,
         AppCompatTextView gridLabelTwo, AppCompatTextView gridLabelThree,
         AppCompatTextView gridLabelFour, AppCompatTextView caption1,
         AppCompatTextView caption2, AppCompatTextView caption3,
         AppCompatTextView caption4, AppCompatTextView caption5,
         Guideline guideMiddle, Guideline guideTop, Guideline guideBottom) {
      // ViewDataBinding is initialized first. The assignments below only store references and
      // change no view.
      super(_bindingComponent, _root, _localFieldCount);
      this.templateContainer = templateContainer;
      this.menuContainer = menuContainer;
      this.divider = divider;
      this.templateList = templateList;
      this.templateListHost = templateListHost;
      this.effectList = effectList;
      this.effectListHost = effectListHost;
      this.stickerList = stickerList;
      this.stickerBar = stickerBar;
      this.filterList = filterList;
      this.filterListHost = filterListHost;
      this.bottomBar = bottomBar;
      this.titleText = titleText;
      this.iconBack = iconBack;
      this.iconSearch = iconSearch;
      this.iconMenu = iconMenu;
      this.iconAction = iconAction;
      this.avatarImage = avatarImage;
      this.iconPlay = iconPlay;
      this.bannerImage = bannerImage;
      this.bannerLayout = bannerLayout;
      this.thumbnailImage = thumbnailImage;
      this.pager = pager;
      this.pageIndicator = pageIndicator;
      this.pagerLayout = pagerLayout;
      this.headerAction = headerAction;
      this.headerContainer = headerContainer;
      this.headerTitle = headerTitle;
      this.headerIcon = headerIcon;
      this.headerList = headerList;
      this.headerListHost = headerListHost;
      this.headerSubtitle = headerSubtitle;
      this.headerBar = headerBar;
      this.observableLayoutOne = observableLayoutOne;
      this.observableLayoutTwo = observableLayoutTwo;
      this.observableLayoutThree = observableLayoutThree;
      this.footerLayout = footerLayout;
      this.footerRow = footerRow;
      this.footerScroll = footerScroll;
      this.footerActions = footerActions;
      this.footerPager = footerPager;
      this.footerList = footerList;
      this.footerInclude = footerInclude;
      this.footerDivider = footerDivider;
      this.scrollContent = scrollContent;
      this.cardLeft = cardLeft;
      this.cardRight = cardRight;
      this.cardIconLeft = cardIconLeft;
      this.cardIconCenter = cardIconCenter;
      this.cardIconRight = cardIconRight;
      this.cardLabel = cardLabel;
      this.cardInclude = cardInclude;
      this.refreshLayout = refreshLayout;
      this.refreshList = refreshList;
      this.refreshListHost = refreshListHost;
      this.secondaryInclude = secondaryInclude;
      this.tertiaryInclude = tertiaryInclude;
      this.gridList = gridList;
      this.gridLabelOne = gridLabelOne;
      this.gridLabelTwo = gridLabelTwo;
      this.gridLabelThree = gridLabelThree;
      this.gridLabelFour = gridLabelFour;
      this.caption1 = caption1;
      this.caption2 = caption2;
      this.caption3 = caption3;
      this.caption4 = caption4;
      this.caption5 = caption5;
      this.guideMiddle = guideMiddle;
      this.guideTop = guideTop;
      this.guideBottom = guideBottom;
   }

   public abstract void setViewModel(@Nullable LauncherViewModel viewmodel);
}
