/*
 * Maps this module's fifteen layouts to their generated binding classes for the data-binding
 * runtime. A layout resource id becomes a small index through LAYOUT_INDICES. getDataBinder then
 * checks the root view's tag against the exact "layout/<name>_0" string and builds the matching
 * binding. getLayoutId goes the other way, from tag to layout id, through LAYOUT_TAGS.
 * collectDependencies hands the runtime the base adapters mapper, and convertBrIdToString names
 * the variable ids the bindings use.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.binding.ItemLauncherBcPortraitBindingImpl;
import app.ui.binding.EditorChoiceVideoBindingImpl;
import app.ui.binding.EditorChoiceBindingImpl;
import app.ui.binding.PriviLixPanelBindingImpl;
import app.ui.binding.FeaturedBindingImpl;
import app.ui.binding.LiveShowBindingImpl;
import app.ui.binding.LookBindingImpl;
import app.ui.binding.CardImageBindingImpl;
import app.ui.binding.LauncherSocialKitItemBindingImpl;
import app.ui.binding.ItemBindingImpl;
import app.ui.binding.ToolbarToolItemBindingImpl;
import app.ui.binding.LauncherFragmentBindingImpl;
import app.ui.binding.MakeupLauncherBindingImpl;
import app.ui.binding.PanelLayoutBindingImpl;
import app.ui.binding.EditPanelBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  // Maps each layout resource to the index used when picking its binding.
  public static final SparseIntArray LAYOUT_INDICES = new SparseIntArray(15);

  static {
    // Indices 1 to 15 are the case labels in getDataBinder. Adding a layout needs a new index
    // here, a new case there and a LAYOUT_TAGS entry with the same tag string.
    LAYOUT_INDICES.put(R.layout.item_launcher_bc_portrait, 1);
    LAYOUT_INDICES.put(R.layout.item_launcher_bc_square, 2);
    LAYOUT_INDICES.put(R.layout.item_launcher_editor_choice, 3);
    LAYOUT_INDICES.put(R.layout.item_launcher_featured, 4);
    LAYOUT_INDICES.put(R.layout.item_launcher_live_show, 5);
    LAYOUT_INDICES.put(R.layout.item_launcher_look, 6);
    LAYOUT_INDICES.put(R.layout.item_launcher_retouch, 7);
    LAYOUT_INDICES.put(R.layout.item_launcher_social_kit, 8);
    LAYOUT_INDICES.put(R.layout.item_launcher_top_button, 9);
    LAYOUT_INDICES.put(R.layout.item_toolar_tool, 10);
    LAYOUT_INDICES.put(R.layout.launcher_camera_new_layout2, 11);
    LAYOUT_INDICES.put(R.layout.launcher_fragment2, 12);
    LAYOUT_INDICES.put(R.layout.panel_single_layer, 13);
    LAYOUT_INDICES.put(R.layout.panel_single_layer_body_tuner, 14);
    LAYOUT_INDICES.put(R.layout.toolbar_bottom_option, 15);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Sized for its single entry.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: a layout id absent from the table yields 0, which skips the switch and ends in the
    // final return null.
    int index = LAYOUT_INDICES.get(layoutId);
    if (index > 0) {
      // Once the layout id is known here, a null tag is treated as an error instead of falling
      // through to null.
      Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch (index) {
        case 1:
          // equals compares the whole string, so a tag naming any other layout throws here instead
          // of building the wrong binding.
          if (!"layout/item_launcher_bc_portrait_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for item_launcher_bc_portrait is invalid. Received: " + tag);
          }
          return new ItemLauncherBcPortraitBindingImpl(component, view);
        case 2:
          if (!"layout/item_launcher_bc_square_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for item_launcher_bc_square is invalid. Received: " + tag);
          }
          // Binding class names here do not always echo the layout names; this switch is the only
          // place each layout is paired with its binding.
          return new EditorChoiceVideoBindingImpl(component, view);
        case 3:
          if (!"layout/item_launcher_editor_choice_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for item_launcher_editor_choice is invalid. Received: " + tag);
          }
          return new EditorChoiceBindingImpl(component, view);
        case 4:
          if (!"layout/item_launcher_featured_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for item_launcher_featured is invalid. Received: " + tag);
          }
          return new FeaturedBindingImpl(component, view);
        case 5:
          if (!"layout/item_launcher_live_show_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for item_launcher_live_show is invalid. Received: " + tag);
          }
          return new LiveShowBindingImpl(component, view);
        case 6:
          if (!"layout/item_launcher_look_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for item_launcher_look is invalid. Received: " + tag);
          }
          return new LookBindingImpl(component, view);
        case 7:
          if (!"layout/item_launcher_retouch_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for item_launcher_retouch is invalid. Received: " + tag);
          }
          return new CardImageBindingImpl(component, view);
        case 8:
          if (!"layout/item_launcher_social_kit_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for item_launcher_social_kit is invalid. Received: " + tag);
          }
          return new LauncherSocialKitItemBindingImpl(component, view);
        case 9:
          if (!"layout/item_launcher_top_button_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for item_launcher_top_button is invalid. Received: " + tag);
          }
          return new ItemBindingImpl(component, view);
        case 10:
          if (!"layout/item_toolar_tool_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for item_toolar_tool is invalid. Received: " + tag);
          }
          return new ToolbarToolItemBindingImpl(component, view);
        case 11:
          if (!"layout/launcher_camera_new_layout2_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for launcher_camera_new_layout2 is invalid. Received: " + tag);
          }
          return new MakeupLauncherBindingImpl(component, view);
        case 12:
          if (!"layout/launcher_fragment2_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for launcher_fragment2 is invalid. Received: " + tag);
          }
          return new LauncherFragmentBindingImpl(component, view);
        case 13:
          if (!"layout/panel_single_layer_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for panel_single_layer is invalid. Received: " + tag);
          }
          return new PanelLayoutBindingImpl(component, view);
        case 14:
          if (!"layout/panel_single_layer_body_tuner_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for panel_single_layer_body_tuner is invalid. Received: " + tag);
          }
          return new PriviLixPanelBindingImpl(component, view);
        case 15:
          if (!"layout/toolbar_bottom_option_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for toolbar_bottom_option is invalid. Received: " + tag);
          }
          // This binding's constructor takes an array of roots, so the single view is wrapped in a
          // one-element array, the same shape the array overload passes.
          return new EditPanelBindingImpl(component, new View[]{view});
        default:
          break;
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read.
    if (views != null && views.length != 0) {
      int index = LAYOUT_INDICES.get(layoutId);
      if (index > 0) {
        // Only the first root's tag is checked; the other roots are passed to the binding
        // unchecked.
        Object tag = views[0].getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        // Index 15 is the only layout built from several roots here; any other known layout falls
        // through to null.
        if (index == 15) {
          if (!"layout/toolbar_bottom_option_0".equals(tag)) {
            throw new IllegalArgumentException("The tag for toolbar_bottom_option is invalid. Received: " + tag);
          }
          return new EditPanelBindingImpl(component, views);
        }
      }
    }
    return null;
  }

  /** The layouts above by the tag their root carries ("layout/<name>_0"). */
  public static final java.util.Map<String, Integer> LAYOUT_TAGS = new java.util.HashMap<>();

  static {
    LAYOUT_TAGS.put("layout/item_launcher_bc_portrait_0", R.layout.item_launcher_bc_portrait);
    LAYOUT_TAGS.put("layout/item_launcher_bc_square_0", R.layout.item_launcher_bc_square);
    LAYOUT_TAGS.put("layout/item_launcher_editor_choice_0", R.layout.item_launcher_editor_choice);
    LAYOUT_TAGS.put("layout/item_launcher_featured_0", R.layout.item_launcher_featured);
    LAYOUT_TAGS.put("layout/item_launcher_live_show_0", R.layout.item_launcher_live_show);
    LAYOUT_TAGS.put("layout/item_launcher_look_0", R.layout.item_launcher_look);
    LAYOUT_TAGS.put("layout/item_launcher_retouch_0", R.layout.item_launcher_retouch);
    LAYOUT_TAGS.put("layout/item_launcher_social_kit_0", R.layout.item_launcher_social_kit);
    LAYOUT_TAGS.put("layout/item_launcher_top_button_0", R.layout.item_launcher_top_button);
    LAYOUT_TAGS.put("layout/item_toolar_tool_0", R.layout.item_toolar_tool);
    LAYOUT_TAGS.put("layout/launcher_camera_new_layout2_0", R.layout.launcher_camera_new_layout2);
    LAYOUT_TAGS.put("layout/launcher_fragment2_0", R.layout.launcher_fragment2);
    LAYOUT_TAGS.put("layout/panel_single_layer_0", R.layout.panel_single_layer);
    LAYOUT_TAGS.put("layout/panel_single_layer_body_tuner_0", R.layout.panel_single_layer_body_tuner);
    LAYOUT_TAGS.put("layout/toolbar_bottom_option_0", R.layout.toolbar_bottom_option);
  }

  @Override
  public int getLayoutId(String tag) {
    // 0 for a tag that names none of these layouts.
    Integer layoutId = tag == null ? null : LAYOUT_TAGS.get(tag);
    // Unboxes the found Integer; the null check keeps an unknown tag from throwing during
    // unboxing.
    return layoutId == null ? 0 : layoutId;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // The variable ids the bindings notify and take in setVariable; 0 stands for every property.
    switch (localId) {
      case 0:
        return "_all";
      case 1:
        return "presenter";
      case 2:
        return "item";
      case 4:
        return "model";
      case 5:
        return "viewModel";
      default:
        return null;
    }
  }
}
