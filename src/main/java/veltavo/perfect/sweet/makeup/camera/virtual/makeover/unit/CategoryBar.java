/*
 * Base for a category picker drawn by a TextLoopView. Subclasses supply the categories, the
 * starting index, the visible span and a selection handler. The constructor shows the editing bar,
 * finds the loop view and asks the subclass for its categories. setup() must then be called: it
 * turns each category's string into an upper-case label, configures the view, and registers a
 * listener that maps each chosen index back to the same list.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKFeatureRoomOperationEvent;

import app.util.LocaleUtils2;

import java.util.ArrayList;
import java.util.List;

import w.TextLoopView;

public abstract class CategoryBar {
    public final List<CategoryItem> categories;
    public final TextLoopView loopView;
    public final View editingBar;

    public static class CategoryItem {
        public final int stringResId;

        public CategoryItem(int stringResId) {
            this.stringResId = stringResId;
        }
    }

    public CategoryBar(View parent) {
        editingBar = parent.findViewById(R.id.editingCategoryBar);
        editingBar.setVisibility(View.VISIBLE);
        loopView = (TextLoopView) parent.findViewById(R.id.categoryLoopView);
        // createCategories() runs inside this superclass constructor, before any subclass field
        // initializer or constructor body, so an override can only use static state or state that
        // is already set.
        categories = createCategories();
    }

    public CategoryBar setup() {
        List<String> categories = new ArrayList<>();
        Resources r = Globals.getInstance().getResources();
        for (CategoryItem category : this.categories) {
            // One label is added per item, in list order, so loop-view index n always refers to
            // this.categories.get(n). Upper-casing uses the app's effective locale.
            categories.add(r.getString(category.stringResId).toUpperCase(LocaleUtils2.getEffectiveLocale()));
        }

        loopView.setCategoryList(categories);
        float spanRatio = getVisibleSpan();
        // The subclass's visible span goes in as the display count, and the value from
        // getDisplayCount() becomes the starting index.
        loopView.setDisplayCount(spanRatio);
        int displayCount = getDisplayCount();
        loopView.setCurrentIndex(displayCount);
        loopView.setNormalColor(Color.BLACK);
        loopView.setHighlightColor(Color.parseColor("#F23B77"));
        loopView.setTypeface(Typeface.SANS_SERIF);

        loopView.setOnIndexChangeListener(new TextLoopView.OnIndexChangeListener() {
            @Override
            public void onIndexChanged(int index, boolean visible, boolean byInternal) {
                CategoryItem item = CategoryBar.this.categories.get(index);
                onCategorySelected(item, byInternal);
                // Only changes flagged byInternal send a CHANGE_TAB event. The tab comes from
                // getFeatureTab: for example, an item with general_category_color reports COLOR.
                if (byInternal)  {
                    new YMKFeatureRoomOperationEvent.FeatureRoomBuilder(YMKFeatureRoomOperationEvent.Operation.CHANGE_TAB)
                            .setTab(getFeatureTab(item.stringResId))
                            .send();
                }
            }
        });

        loopView.invalidate();
        return this;
    }

    public final String getFeatureTab(int stringResId) {
        // PATTERN is the fallback, so any resource id not listed below, such as a subclass's own
        // category string, is reported as PATTERN.
        String featureTab = FeatureTabUnit.FeatureTab.PATTERN.getValue();
        switch (stringResId) {
            case R.string.lipstick_category_texture:
                featureTab = FeatureTabUnit.FeatureTab.TEXTURE.getValue();
                break;
            case R.string.eyelashes_category_eyelashes:
                featureTab = FeatureTabUnit.FeatureTab.EYELASHES.getValue();
                break;
            case R.string.eyelashes_category_mascara:
                featureTab = FeatureTabUnit.FeatureTab.MASCARA.getValue();
                break;
            case R.string.eye_shadow_category_palette:
            case R.string.general_category_palette:
                featureTab = FeatureTabUnit.FeatureTab.PALETTE.getValue();
                break;
            case R.string.blush_category_color:
            case R.string.eye_color_category_color:
            case R.string.eyeliner_category_color:
            case R.string.general_category_color:
            case R.string.lipstick_category_color:
                featureTab = FeatureTabUnit.FeatureTab.COLOR.getValue();
                break;
            default:
                //not operated
                break;
        }

        return featureTab;
    }

    public abstract List<CategoryItem> createCategories();

    public abstract int getDisplayCount();

    public abstract float getVisibleSpan();

    public abstract void onCategorySelected(CategoryItem CategoryItem, boolean byUser);
}
