package com.torletro.beautycircle.controller.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * The bar over a community page: a back button that presses back on the activity, and the page
 * title. The title and its mode may be set before the view exists; they are applied when it is
 * made.
 */
public class TopBarFragment extends Fragment {
    /** The title centred in the bar. */
    public static final int TITLE_MODE_CENTER = 0;
    /** The title next to the back button, as on the settings pages. */
    public static final int TITLE_MODE_START = 2;

    /** What a side of the bar shows. */
    public enum ButtonType {
        NONE, BACK, RIGHT
    }

    /** The bar's look: DEFAULT the app's bar (the colour is given apart). */
    public enum BarType {
        DEFAULT
    }

    /** Styles of the bar's side buttons for setButtonStyles: none, the default (back on the left), search. */
    public static final class ButtonStyle {
        public static final int NONE = 0;
        public static final int DEFAULT = 1;
        public static final int SEARCH = 2;

        private ButtonStyle() {
        }
    }

    /** What the page hears from its bar: title taps and edits, the right buttons. */
    public interface TopBarListener {
        default void onTitleClick() {
        }

        default void onEditCancel() {
        }

        default void onEditDone() {
        }

        default void onTitleEdited(String newTitle) {
        }

        /** The title shown when the user has given none. */
        default String getDefaultTitle(String userDefaultName) {
            return userDefaultName;
        }

        default void onTitleFocusChange(View view, boolean hasFocus) {
        }

        default void onRightBtnClick(View right) {
        }

        default void onRightSubBtnClick(View v) {
        }

        /** The left (back) button was tapped; the page still goes back afterwards. */
        default void onLeftBtnClick() {
        }

        default void onSearchCancel() {
        }

        default void onSearchFocusChange(View v, boolean hasFocus) {
        }

        default void onSearchSubmit(String query) {
        }

        /** The search text changed; a non-null answer replaces the text shown. */
        default String onSearchTextChange(String text) {
            return null;
        }
    }

    private final java.util.List<TopBarListener> topBarListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    public TextView titleText;
    @Nullable
    public View barView;
    public int barColor;
    public ButtonType leftButton = ButtonType.BACK;
    public View actionButton;
    public CharSequence title;
    public int titleMode = TITLE_MODE_CENTER;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bc_topbar, container, false);
        barView = view;
        titleText = view.findViewById(R.id.top_bar_title);
        actionButton = view.findViewById(R.id.top_bar_right_text_btn);
        view.findViewById(R.id.top_bar_btn_back).setOnClickListener(v -> {
            for (TopBarListener l : topBarListeners) {
                l.onLeftBtnClick();
            }
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        titleText.setOnClickListener(v -> {
            for (TopBarListener l : topBarListeners) {
                l.onTitleClick();
            }
        });
        if (actionButton != null) {
            actionButton.setOnClickListener(v -> {
                for (TopBarListener l : topBarListeners) {
                    l.onRightBtnClick(v);
                }
            });
        }
        applyTitle();
        applyButtons();
        return view;
    }

    @Override
    public void onDestroyView() {
        searchField = null;
        titleText = null;
        barView = null;
        super.onDestroyView();
    }

    /** Shows or hides the whole bar. */
    public void setBarVisible(boolean visible) {
        if (barView != null) {
            barView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The page's only listener from now on. */
    public void setTopBarListener(TopBarListener listener) {
        topBarListeners.clear();
        addTopBarListener(listener);
    }

    public void addTopBarListener(TopBarListener listener) {
        if (listener != null && !topBarListeners.contains(listener)) {
            topBarListeners.add(listener);
        }
    }

    public void removeTopBarListener(TopBarListener listener) {
        topBarListeners.remove(listener);
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        applyTitle();
    }

    public void setTitleMode(int titleMode) {
        this.titleMode = titleMode;
        applyTitle();
    }

    /**
     * The bar's colour (0 keeps the layout's), what its left side shows and, unless 0, its title.
     * The bar has no right-side button, so right changes nothing.
     */
    public void setButtons(int backgroundColor, ButtonType left, ButtonType right, @StringRes int titleRes) {
        barColor = backgroundColor;
        leftButton = left;
        if (titleRes != 0) {
            title = getString(titleRes);
            applyTitle();
        }
        applyButtons();
    }

    /**
     * The bar's colour (Integer.MIN_VALUE keeps it), its left and right buttons (ButtonStyle) and,
     * unless 0, its title. A right button other than NONE shows the action button.
     */
    public void setButtonStyles(int backgroundColor, int left, int right, @StringRes int titleRes) {
        setButtons(backgroundColor == Integer.MIN_VALUE ? barColor : backgroundColor,
                left == ButtonStyle.NONE ? ButtonType.NONE : ButtonType.BACK,
                right == ButtonStyle.NONE ? ButtonType.NONE : ButtonType.RIGHT, titleRes);
        if (actionButton != null) {
            actionButton.setVisibility(right == ButtonStyle.NONE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The bar's colour, look, title (unless 0) and right side; the left side stays. A right side
     * other than NONE shows the action button.
     */
    public void setBarStyle(int backgroundColor, BarType barType, @StringRes int titleRes, ButtonType right) {
        setButtons(backgroundColor, leftButton, right, titleRes);
        if (actionButton != null) {
            actionButton.setVisibility(right == ButtonType.NONE ? View.GONE : View.VISIBLE);
        }
    }

    public final void applyButtons() {
        if (barView == null) {
            return;
        }
        if (barColor != 0) {
            barView.setBackgroundColor(barColor);
        }
        barView.findViewById(R.id.top_bar_btn_back).setVisibility(leftButton == ButtonType.BACK ? View.VISIBLE : View.GONE);
    }

    public final void applyTitle() {
        if (titleText == null) {
            return;
        }
        titleText.setText(title);
        titleText.setGravity((titleMode == TITLE_MODE_START ? Gravity.START : Gravity.CENTER_HORIZONTAL) | Gravity.CENTER_VERTICAL);
    }

    /** The bar's style (0 the default); the shopping cart uses its own. Kept for the page to read. */
    public int topBarStyle;
    @Nullable
    public android.widget.EditText searchField;

    public void setTopBarStyle(int style) {
        topBarStyle = style;
    }

    /** Back to the default bar: back button on the left, no action button on the right. */
    public void resetButtons() {
        setButtons(barColor, ButtonType.BACK, ButtonType.NONE, 0);
        if (actionButton != null) {
            actionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the search field, which takes the title's place (made on first show). Returns
     * the field, or null before the bar's view exists.
     */
    @Nullable
    public View setSearchBarVisible(boolean visible) {
        if (barView == null) {
            return null;
        }
        if (searchField == null && visible) {
            searchField = new android.widget.EditText(barView.getContext());
            searchField.setId(View.generateViewId());
            searchField.setSingleLine(true);
            searchField.setImeOptions(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            searchField.setOnFocusChangeListener((v, hasFocus) -> {
                for (TopBarListener l : topBarListeners) {
                    l.onSearchFocusChange(v, hasFocus);
                }
            });
            searchField.setOnEditorActionListener((v, actionId, event) -> {
                for (TopBarListener l : topBarListeners) {
                    l.onSearchSubmit(v.getText().toString());
                }
                return true;
            });
            searchField.addTextChangedListener(new android.text.TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(android.text.Editable s) {
                    for (TopBarListener l : topBarListeners) {
                        String replaced = l.onSearchTextChange(s.toString());
                        if (replaced != null && !replaced.contentEquals(s)) {
                            s.replace(0, s.length(), replaced);
                        }
                    }
                }
            });
            if (titleText != null && titleText.getLayoutParams() instanceof ViewGroup.MarginLayoutParams && barView instanceof ViewGroup) {
                ((ViewGroup) barView).addView(searchField, new android.widget.RelativeLayout.LayoutParams(titleText.getLayoutParams().width, titleText.getLayoutParams().height));
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) searchField.getLayoutParams();
                ViewGroup.MarginLayoutParams tp = (ViewGroup.MarginLayoutParams) titleText.getLayoutParams();
                lp.setMargins(tp.leftMargin, tp.topMargin, tp.rightMargin, tp.bottomMargin);
            } else if (barView instanceof ViewGroup) {
                ((ViewGroup) barView).addView(searchField);
            }
        }
        if (searchField != null) {
            searchField.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (!visible) {
                for (TopBarListener l : topBarListeners) {
                    l.onSearchCancel();
                }
            }
        }
        if (titleText != null) {
            titleText.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        return searchField;
    }

    public void setSearchText(String text) {
        if (searchField != null) {
            searchField.setText(text);
        }
    }

    /** The button on the right of the bar; a page shows it when it has an action there. */
    @Nullable
    public View getActionButton() {
        return actionButton;
    }
}
