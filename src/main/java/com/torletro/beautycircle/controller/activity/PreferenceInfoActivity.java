/*
 * Shows and edits the entries of one named preferences store, whose name arrives in the intent
 * extra "PrefTagName" and is wrapped in prefs. The top-bar button opens a popup for adding a
 * String, Integer, Long, Float or Boolean key. Tapping a row offers copy, edit or delete.
 * populateFilteredList rebuilds the rows from a fresh sorted snapshot made by refreshValues, and
 * tags each row with its key so the click handler knows which entry to act on. The type picked in
 * the popup is kept in newKeyType until the key-name dialog returns, and every write ends with
 * applyFilter(appliedFilter, true) so the list shows the new state.
 */
package com.torletro.beautycircle.controller.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.torletro.beautycircle.controller.fragment.TopBarFragment;
import com.torletro.beautycircle.utility.ToastHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.resources.StringResources;
import app.resources.ViewIds;
import app.util.PreferencesWrapper;

import org.apache.commons.lang3.StringUtils;

import w.dialogs.AlertDialog.InputTextOnClickListener;
import w.dialogs.AlertDialog.StyledBuilder;

/** View the content of a specific SharedPreferences with the given name */
public class PreferenceInfoActivity extends BaseInfoActivity {
    /**
     * Wrapper over the preferences store named by the intent extra; every read and write in this
     * activity goes through it.
     */
    public PreferencesWrapper prefs;
    /**
     * Key to display-string snapshot in sorted key order, rebuilt by refreshValues on each list
     * population.
     */
    public Map<String, String> displayValues;
    /**
     * Class name of the type chosen in the add popup, read later by addKey; null means no type has
     * been chosen since the popup opened.
     */
    public String newKeyType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extra serves both as the store name and as the top-bar title.
        final String prefName = getIntent().getStringExtra("PrefTagName");
        // prefs is assigned before super.onCreate, so any list population started during the base
        // set-up can already read the store.
        prefs = new PreferencesWrapper(prefName);
        super.onCreate(savedInstanceState);
        setTopBarTitle(prefName);

        getTopBarFragment().setButtonStyles(-469762048, TopBarFragment.ButtonStyle.DEFAULT, TopBarFragment.ButtonStyle.DEFAULT, 0);
    }

    @Override
    public void onRightBtnClick(View rightBtn) {
        showMoreOption(rightBtn);
    }

    /**
     * Clears newKeyType first, so a key-name dialog can only add a key after a type item has been
     * picked from this popup.
     */
    public void showMoreOption(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        Menu menu = popup.getMenu();
        newKeyType = null;
        addTypeMenuItem(menu, "Add String", String.class.getName());
        addTypeMenuItem(menu, "Add Integer", Integer.class.getName());
        addTypeMenuItem(menu, "Add Long", Long.class.getName());
        addTypeMenuItem(menu, "Add Float", Float.class.getName());
        addTypeMenuItem(menu, "Add Boolean", Boolean.class.getName());
        popup.show();
    }

    /**
     * Each item records its class name only when clicked, then asks for the key name; OK passes
     * the typed text to addKey, and Cancel adds nothing.
     */
    public final void addTypeMenuItem(Menu menu, final String name, final String className) {
        menu.add(name).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                newKeyType = className;
                new StyledBuilder(PreferenceInfoActivity.this)
                        .enableInput()
                        .setFullScreenInput()
                        .setTitle("Key Name:")
                        .setCanceledOnTouchOutside2(true)
                        .setNegativeButtonRes(StringResources.bc_dialog_button_cancel, null)
                        .setPositiveButtonRes(StringResources.bc_dialog_button_ok, new InputTextOnClickListener() {
                            @Override
                            public void onInput(DialogInterface dialog, int which, String text) {
                                addKey(text);
                            }
                        })
                        .show10();
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    /**
     * Stores a default value of the chosen type under the new key; for example "Add Long" followed
     * by the name "count" stores 0L under "count".
     */
    public final void addKey(String key) {
        // Guards against a name arriving without a type chosen through the popup.
        if (newKeyType == null) {
            return;
        }
        // A key that already holds a non-null value is rejected with a toast rather than being
        // reset to a default.
        if (prefs.getAll().get(key) != null) {
            ToastHelper.showText("Key already exist: " + key);
            return;
        }

        if (newKeyType.equals(String.class.getName())) {
            prefs.setString(key, "");
        } else if (newKeyType.equals(Integer.class.getName())) {
            prefs.setInt(key, 0);
        } else if (newKeyType.equals(Long.class.getName())) {
            prefs.setLong(key, 0L);
        } else if (newKeyType.equals(Float.class.getName())) {
            prefs.setFloat(key, 0f);
        } else if (newKeyType.equals(Boolean.class.getName())) {
            prefs.setBoolean(key, false);
        }
        // Reapplies the current filter so the new key appears if it matches.
        applyFilter(appliedFilter, true);
    }

    /**
     * Sorts keys through a TreeMap and copies them into a LinkedHashMap, so the list shows keys
     * alphabetically; for example {b=1, a=true} becomes a="true", then b="1".
     */
    public void refreshValues() {
        displayValues = new LinkedHashMap<String, String>();
        Map<String, ?> allContent = prefs.getAll();
        TreeMap<String, Object> sortedContent = new TreeMap<String, Object>(allContent);
        for (Map.Entry<String, Object> entry : sortedContent.entrySet()) {
            Object obj = entry.getValue();
            // Null values are shown as the literal "[null]" so the row still has right-hand text.
            String value = obj == null ? "[null]" : String.valueOf(obj);
            displayValues.put(entry.getKey(), value);
        }
    }

    @Override
    public void populateFilteredList(String keyword) {
        // Each population reads the store again, so edits made through any dialog show up without
        // separate bookkeeping.
        refreshValues();
        filteredList.removeAllViews();
        int entryCount = 0;
        for (final Map.Entry<String, String> entry : displayValues.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            // A row matches when the keyword occurs in either the key or the value text, ignoring
            // case; for example "tru" matches every Boolean entry whose value is true.
            if (StringUtils.containsIgnoreCase(entry.getKey(), keyword)
                    || StringUtils.containsIgnoreCase(entry.getValue(), keyword)) {
                View item = new SystemInfoActivity.InfoItemBuilder(this)
                        .setLeftText(highlight(entry.getKey(), keyword))
                        .setOnClickListener2(itemClickListener)
                        .setRightText(highlight(entry.getValue(), keyword))
                        .build();
                // The tag carries the raw key, which itemClickListener reads to find the entry.
                item.setTag(entry.getKey());
                filteredList.addView(item);
                entryCount++;
            }
        }

        TextView title = (TextView) findViewById(ViewIds.filtered_title);
        // The title counts only rows that passed the filter, not every key in the store.
        title.setText("RESULT [" + entryCount + "]");
    }

    /**
     * Only the filtered list is used here, so nothing is added to the fixed section.
     */
    @Override
    public void populateFixedList() {
    }

    /**
     * Picks the dialog from the runtime type of the stored value, so a key keeps its type when
     * edited. Each dialog is pre-filled with the current value, and after a write a toast shows
     * the value read back from the store.
     */
    public final void editValue(final String key) {
        final Object obj = prefs.getAll().get(key);
        // A key removed since the list was drawn ends here with a toast instead of opening an
        // editor.
        if (obj == null) {
            ToastHelper.showText("Key not exist: " + key);
            return;
        }

        if (obj instanceof String) {
            new StyledBuilder(this)
                    .enableInput()
                    .setFullScreenInput()
                    .setTitle("[String] " + key)
                    .setInputText(prefs.getString(key, ""))
                    .setCanceledOnTouchOutside2(true)
                    .setNegativeButtonRes(StringResources.bc_dialog_button_cancel, null)
                    .setPositiveButtonRes(StringResources.bc_dialog_button_ok, new InputTextOnClickListener() {
                        @Override
                        public void onInput(DialogInterface dialog, int which, String text) {
                            prefs.setString(key, text);
                            ToastHelper.showText(key + ":\n" + prefs.getString(key, ""));
                            applyFilter(appliedFilter, true);
                        }
                    })
                    .show10();
        } else if (obj instanceof Integer) {
            new StyledBuilder(this)
                    .enableInput()
                    .setFullScreenInput()
                    .setTitle("[Integer] " + key)
                    .setInputText(String.valueOf(prefs.getInt(key, 0)))
                    .setCanceledOnTouchOutside2(true)
                    .setNegativeButtonRes(StringResources.bc_dialog_button_cancel, null)
                    .setPositiveButtonRes(StringResources.bc_dialog_button_ok, new InputTextOnClickListener() {
                        @Override
                        public void onInput(DialogInterface dialog, int which, String text) {
                            // Text that doesn't parse, such as "12a" or a value outside the int
                            // range, leaves the stored value unchanged and skips the refresh.
                            try {
                                prefs.setInt(key, Integer.parseInt(text));
                            } catch (NumberFormatException e) {
                                ToastHelper.showText("Invalid number: " + text);
                                return;
                            }
                            ToastHelper.showText(key + ":\n" + prefs.getInt(key, 0));
                            applyFilter(appliedFilter, true);
                        }
                    })
                    .show10();
        } else if (obj instanceof Long) {
            new StyledBuilder(this)
                    .enableInput()
                    .setFullScreenInput()
                    .setTitle("[Long] " + key)
                    .setInputText(String.valueOf(prefs.getLong(key, 0L)))
                    .setCanceledOnTouchOutside2(true)
                    .setNegativeButtonRes(StringResources.bc_dialog_button_cancel, null)
                    .setPositiveButtonRes(StringResources.bc_dialog_button_ok, new InputTextOnClickListener() {
                        @Override
                        public void onInput(DialogInterface dialog, int which, String text) {
                            try {
                                prefs.setLong(key, Long.parseLong(text));
                            } catch (NumberFormatException e) {
                                ToastHelper.showText("Invalid number: " + text);
                                return;
                            }
                            ToastHelper.showText(key + ":\n" + prefs.getLong(key, 0L));
                            applyFilter(appliedFilter, true);
                        }
                    })
                    .show10();
        } else if (obj instanceof Float) {
            // Float.parseFloat also accepts forms such as "1e3" and "NaN", which are stored as
            // they parse.
            new StyledBuilder(this)
                    .enableInput()
                    .setFullScreenInput()
                    .setTitle("[Float] " + key)
                    .setInputText(String.valueOf(prefs.getFloat(key, 0)))
                    .setCanceledOnTouchOutside2(true)
                    .setNegativeButtonRes(StringResources.bc_dialog_button_cancel, null)
                    .setPositiveButtonRes(StringResources.bc_dialog_button_ok, new InputTextOnClickListener() {
                        @Override
                        public void onInput(DialogInterface dialog, int which, String text) {
                            try {
                                prefs.setFloat(key, Float.parseFloat(text));
                            } catch (NumberFormatException e) {
                                ToastHelper.showText("Invalid number: " + text);
                                return;
                            }
                            ToastHelper.showText(key + ":\n" + prefs.getFloat(key, 0F));
                            applyFilter(appliedFilter, true);
                        }
                    })
                    .show10();
        } else if (obj instanceof Boolean) {
            // The choices are ordered false, then true, so the radio index maps directly to the
            // boolean: 0 is false and 1 is true.
            List<String> choices = new ArrayList<String>();
            choices.add(getString(StringResources.bc_expert_preference_false));
            choices.add(getString(StringResources.bc_expert_preference_true));
            new StyledBuilder(this)
                    .setRadioGroup(choices, prefs.getBoolean(key, false) ? 1 : 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Writes as soon as a radio option is tapped; no OK button is
                            // involved.
                            prefs.setBoolean(key, which == 1);
                            ToastHelper.showText(key + ":\n" + prefs.getBoolean(key, false));
                            applyFilter(appliedFilter, true);
                        }
                    })
                    .setCanceledOnTouchOutside2(true)
                    .setTitle("[Boolean] " + key)
                    .show10();
        } else {
            ToastHelper.showText("Object type not support");
        }
    }


    /**
     * Offers copy, edit and delete for the tapped row, whose tag holds the key. Because actions
     * are matched by comparing label text, the three labels must differ from one another.
     */
    public final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String tag = (String) v.getTag();
            AlertDialog.Builder builderSingle = new AlertDialog.Builder(PreferenceInfoActivity.this);
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(PreferenceInfoActivity.this, android.R.layout.select_dialog_item);
            arrayAdapter.add(getString(StringResources.bc_expert_preference_copy));
            arrayAdapter.add(getString(StringResources.bc_expert_preference_edit));
            arrayAdapter.add(getString(StringResources.bc_expert_preference_delete));
            builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getString(StringResources.bc_expert_preference_copy).equals(arrayAdapter.getItem(which))) {
                        // Reads the value again rather than using the display string, so a null or
                        // removed entry copies nothing.
                        Object value = prefs.getAll().get(tag);
                        if (value != null) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText(null, String.valueOf(value));
                            clipboard.setPrimaryClip(clip);
                            ToastHelper.showText("Copy Value to Clipboard: " + value);
                        }

                    } else if (getString(StringResources.bc_expert_preference_edit).equals(arrayAdapter.getItem(which))) {
                        // Closes the action list before editValue opens its own dialog.
                        dialog.dismiss();
                        editValue(tag);

                    } else if (getString(StringResources.bc_expert_preference_delete).equals(arrayAdapter.getItem(which))) {
                        // Deletes without asking for confirmation, then refreshes the list so the
                        // row disappears.
                        prefs.removeKey(tag);
                        ToastHelper.showText("Key Removed: " + tag);
                        applyFilter(appliedFilter, true);
                    }
                }
            });
            builderSingle.show();
        }
    };
}
