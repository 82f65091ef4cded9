/*
 * Holds the views of the face contour tool and fills them from SKU data. The constructor finds the
 * views and builds four ColorChooser palettes: two inside the tool flipper, with one and two color
 * slots, and two standalone ones with two slots each. loadSku shows flipper child 0, resolves a
 * title and image key on YmkDatabase.queryScheduler, then loads the image and sets tag and brand
 * number on the main thread. bindItems picks the flipper child that matches the number of colors.
 * Subclasses decide what a click on the perfect-brand palette does.
 */
package contour;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.SkuTemplateUtils;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuPanel;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.sku.SkuUnit2;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.panel.ng.facecontour.FaceContourPanel;

import app.beautifier.EditingSessionPanel;
import checks.Preconditions2;
import chooser.ColorChooser;
import app.ids.YmkDatabase;
import app.imagecache.ActivityImageLoader;
import app.util.HangupListeners;

import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.google.common.collect.ImmutableList;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;

public abstract class FaceContourToolHolder {
    /**
     * These values are passed as height ratios. brandPalettes[i] uses entry i, and both
     * perfect-brand palettes use entry 1 (0.4).
     */
    public static final List<Float> OPACITIES = ImmutableList.of(0.4f, 0.4f, 0.6f, 0.7f, 0.8f);
    /**
     * The panel is held weakly. startShimmer returns without doing anything once the panel has
     * been collected.
     */
    public final WeakReference<EditingSessionPanel> panelRef;
    public final ActivityImageLoader skuManager;
    public final ViewFlipper toolFlipper;
    public final ImageView paletteImage;
    public final TextView paletteText;
    public final View brandNumberIndicator;
    public final TextView brandNumberText;
    public final ColorChooser perfectBrandPalette;
    public final View perfectBrandPaletteWithSkuView;
    public final ColorChooser perfectBrandPaletteWithSku;
    public final View toolViewImage;
    public final View shimmerAnimation;
    public final String featureType = BeautyMode.FACE_CONTOUR.getFeatureType().toString();

    /**
     * brandPalettes[k] lives in flipper child k+1 and has k+1 color slots.
     */
    public final List<ColorChooser> brandPalettes;

    public FaceContourToolHolder(FaceContourPanel panel) {
        panelRef = new WeakReference<>(panel);
        skuManager = ActivityImageLoader.getForActivity(Preconditions2.checkNotNull(panel.getActivity()));
        toolFlipper = (ViewFlipper) panel.findView(R.id.customToolView);
        Drawable selectedDrawable = panel.getResources().getDrawable(R.drawable.colorbtn_eyeshadow_color_shine);
        paletteImage = (ImageView) toolFlipper.findViewById(R.id.palette_image);
        paletteText = (TextView) toolFlipper.findViewById(R.id.palette_text);
        brandNumberIndicator = toolFlipper.findViewById(R.id.brandNumberIndicator);
        brandNumberText = (TextView) toolFlipper.findViewById(R.id.brandNumberIndicatorText);
        ImmutableList.Builder<ColorChooser> brandPalettesBuilder = ImmutableList.builder();
        // skip the first child which displays the image/text of selected SKU item
        for (int i = 0; i < 2; ++i) {
            // For i = 0 this uses child 1 with colorViewIds[0..1), one slot, ratio 0.4. For i = 1
            // it uses child 2 with two slots, ratio 0.4. colorViewIds therefore needs at least two
            // entries.
            int viewIndex = i + 1;
            View rootView = toolFlipper.getChildAt(viewIndex);
            ColorChooser.Builder builder = new ColorChooser.Builder(rootView)
                    .setColorIds(ColorChooser.colorViewIds.subList(0, viewIndex))
                    .setArrowIds(Collections.<Integer>emptyList())
                    .enableLabels()
                    .setHeightRatio(OPACITIES.get(i))
                    .setSelectedDrawable(selectedDrawable);
            brandPalettesBuilder.add(builder.build());
        }
        brandPalettes = brandPalettesBuilder.build();

        View perfectBrandPaletteView = panel.findView(R.id.perfectBrandPalette);
        perfectBrandPalette = new ColorChooser.Builder(perfectBrandPaletteView)
                .setColorIds(ColorChooser.colorViewIds.subList(0, 2))
                .setArrowIds(Collections.<Integer>emptyList())
                .enableLabels()
                .setHeightRatio(OPACITIES.get(1))
                .setSelectedDrawable(selectedDrawable)
                .build();
        // Clicks on the plain perfect-brand palette go to the subclass's onPaletteClicked. The
        // with-SKU variant gets no click listener here.
        perfectBrandPaletteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPaletteClicked();
            }
        });

        perfectBrandPaletteWithSkuView = panel.findView(R.id.perfectBrandPaletteWithSku);
        perfectBrandPaletteWithSku = new ColorChooser.Builder(perfectBrandPaletteWithSkuView)
                .setColorIds(ColorChooser.colorViewIds.subList(0, 2))
                .setArrowIds(Collections.<Integer>emptyList())
                .enableLabels()
                .setHeightRatio(OPACITIES.get(1))
                .setSelectedDrawable(selectedDrawable)
                .build();

        toolViewImage = panel.findView(R.id.toolViewImage);

        shimmerAnimation = perfectBrandPaletteView.findViewById(R.id.shimmer_animation);
        // The shimmer stays hidden until startShimmer makes it visible.
        shimmerAnimation.setVisibility(View.INVISIBLE);
    }

    public abstract void onPaletteClicked();

    /**
     * The template palette takes its title from the SKU's template data.
     */
    public static String resolveTitle(SkuUnit2 skuUnit, SkuInfo skuInfo) throws Exception {
        // A template palette takes its title from the SKU metadata and gives an empty string when
        // there is no template. Any other palette supplies its own title.
        if (SkuUnit2.PaletteItem.TEMPLATE == skuUnit.getCurrentPalette()) {
            return SkuTemplateUtils.getTemplate(skuInfo.getMetadata()) != null
                    ? Preconditions2.checkNotNull(SkuTemplateUtils.getTemplate(skuInfo.getMetadata())).getTitle() : "";

        } else {
            return skuUnit.getCurrentPalette().getTitle();
        }
    }

    /**
     * Falls back to the sub item name when the collage path is empty.
     */
    public static String resolveSkuText(SkuInfo skuInfo, String title) throws Exception {
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to getSubItemName.
        String resName = skuInfo.getSubItemCollagePath(title);
        return TextUtils.isEmpty(resName) ? skuInfo.getSubItemName(title) : resName;
    }

    private void showSkuContent(final SkuInfo skuInfo, final SkuUnit2 skuUnit, String text) throws Exception {
        // The resolved text is used as the image key for loadImage. The tag label is hidden when
        // the tag is empty.
        skuManager.loadImage(text, paletteImage);
        paletteImage.setVisibility(View.VISIBLE);
        setTextOrHide(paletteText, skuInfo.getTag());
        updateBrandNumber(skuUnit);
    }

    public static void setTextOrHide(TextView textView, CharSequence text) {
        // INVISIBLE keeps the view's layout space, unlike GONE. The text is still set, so an empty
        // value clears the old text.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
        textView.setText(text);

    }

    public final void updateBrandNumber(SkuUnit2 skuUnit) {
        // The label and its indicator are always shown or hidden together.
        if (skuUnit.isBrandNumberVisible()) {
            brandNumberText.setVisibility(View.VISIBLE);
            brandNumberIndicator.setVisibility(View.VISIBLE);
            brandNumberText.setText(String.valueOf(skuUnit.getBrandNumber()));
        } else {
            brandNumberText.setVisibility(View.INVISIBLE);
            brandNumberIndicator.setVisibility(View.INVISIBLE);
        }
    }

    public final void startShimmer() {
        EditingSessionPanel panel = panelRef.get();
        if (panel == null) {
            return;
        }
        shimmerAnimation.setVisibility(View.VISIBLE);
        // The animator is tied to HangupListeners.fragmentAlive for this panel.
        new SkuPanel.ShimmerAnimator(shimmerAnimation, HangupListeners.fragmentAlive(panel)).start();
    }

    /**
     * @param shouldPaletteVisible Set to true to show perfectBrandPaletteWithSkuView
     */
    public final void setPaletteVisible(boolean shouldPaletteVisible) {
        // Exactly one of the two views is visible: the palette when true, the tool image when
        // false.
        perfectBrandPaletteWithSkuView.setVisibility(shouldPaletteVisible ? View.VISIBLE : View.INVISIBLE);
        toolViewImage.setVisibility(shouldPaletteVisible ? View.INVISIBLE : View.VISIBLE);
    }

    public final io.reactivex.Completable loadSku(final SkuUnit2 skuUnit) {
        // This switch to child 0 happens when loadSku is called, not when the result is
        // subscribed. The rest only runs once the Completable is subscribed.
        toolFlipper.setDisplayedChild(0);
        final SkuInfo skuInfo = skuUnit.getSkuInfo();
        // Title and text are resolved on queryScheduler, and the views are updated on the main
        // thread. An exception from either resolver ends the Completable with an error, and
        // showSkuContent is skipped.
        return Single.fromCallable(() -> resolveTitle(skuUnit, skuInfo))
                .map(pathName -> resolveSkuText(skuInfo, pathName))
                .subscribeOn(YmkDatabase.queryScheduler)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(text -> showSkuContent(skuInfo, skuUnit, text))
                .ignoreElement();
    }

    public final void bindItems(List<YMKPrimitiveData.ColorData> colors) {
        int numOfColor = colors.size();
        // No colors, or more than two, shows child 0 with the image gone and the text hidden. For
        // example, three colors fall here.
        if (colors.isEmpty() || numOfColor > 2) {
            paletteImage.setVisibility(View.GONE);
            toolFlipper.setDisplayedChild(0);
            setTextOrHide(paletteText, "");
        } else {
            // One color shows child 1 and fills brandPalettes[0]. Two colors show child 2 and fill
            // brandPalettes[1]. Both perfect-brand palettes get the same list.
            toolFlipper.setDisplayedChild(numOfColor);
            brandPalettes.get(numOfColor - 1).setColors(colors);
            perfectBrandPalette.setColors(colors);
            perfectBrandPaletteWithSku.setColors(colors);
        }
    }
}
