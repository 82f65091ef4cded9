/*
 * Shows a radio list of caption languages, built from a JSON speech-caption argument, and reports
 * the user's choice to a CaptionListener. Once the activity is created it parses the argument into
 * lang and adds one button per language after a leading "no captions" entry keyed by
 * defaultCaption. It then checks the default button, reports that default at once, and from then
 * on maps each checked button id back to its language code. The defaultCaption key triggers
 * onCaptionDisabled and any other key triggers onCaptionSelected. selectCaption calls listener
 * directly, so setListener must run before the view is bound.
 */
package app.daltarex.pages.live.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvivel.model.Model;

import java.util.Collections;
import java.util.List;

import app.daltarex.LayoutIds;
import app.daltarex.StringResources;
import app.daltarex.ViewIds;
import app.ui.ToastHelper;
import app.util.CollectionUtils;
import app.util.LocaleNames;
import app.util.ResourceUtils;

import ycl.daltarex.model.Live;

@SuppressWarnings("WeakerAccess")
public class CaptionFragment extends Fragment {
    public CaptionListener listener;
    public Live.SpeechCaption.Lang lang;
    public final String defaultCaption = "NO_CAPTION";

    /**
     * If the JSON argument is empty, lang keeps its current value, and if parsing yields null,
     * lang becomes null. With no languages the method returns before adding any button or change
     * listener.
     */
    private void bindCaptionList(@NonNull final Bundle args, @NonNull final View root) {
        final String json = args.getString(ARG_SPEECH_CAPTION);
        if (!TextUtils.isEmpty(json)) {
            final Live.SpeechCaption caption = Model.parseFromJSON(Live.SpeechCaption.class, json);
            lang = caption == null ? null : caption.lang;
        }
        @Nullable final RadioGroup captionList = root.findViewById(ViewIds.caption_list);
        if (null != captionList) {
            // A missing language list falls back to an empty list, and a missing default falls
            // back to the "no captions" key.
            final List<String> langs = null == lang || null == lang.langs ? Collections.<String>emptyList() : lang.langs;
            final String def = null == lang || null == lang.def ? defaultCaption : lang.def;

            // Returning here also means the immutable empty-list fallback never reaches the insert
            // below.
            if (CollectionUtils.isEmpty(langs)) {
                return;
            }
            // Index 0 becomes the "no captions" entry, so list indexes line up with the buttons
            // array. For example, ["en","ja"] becomes ["NO_CAPTION","en","ja"] and gives three
            // buttons.
            langs.add(0, defaultCaption);
            final RadioButton[] buttons = new RadioButton[langs.size()];
            for (int i = 0; i < langs.size(); i++) {
                final String lang = langs.get(i);
                final RadioButton button = (RadioButton) getLayoutInflater().inflate(LayoutIds.daltarex_radio_btn_pink, null);
                buttons[i] = button;
                if (0 == i) {
                    button.setText(ResourceUtils.getString(StringResources.daltarex_no_captions));
                } else {
                    button.setText(LocaleNames.getDisplayNameForCurrent(lang));
                }
                captionList.addView(buttons[i]);
                // The local lang shadows the field. A default that names no listed language leaves
                // no button checked, except the defaultCaption key itself, which matches index 0.
                if (lang.equals(def)) {
                    captionList.check(buttons[i].getId());
                }
            }
            final List<String> langList = langs;
            final String fallbackKey = def;
            // The change listener is attached only after the default is checked, so check() above
            // does not fire it. That is why the default is reported explicitly at the end.
            captionList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                    // If the checked id matches no button, for example -1 when the group is
                    // cleared, the default key is reported instead.
                    String key = fallbackKey;
                    for (int i = 0; i < langList.size(); i++) {
                        if (checkedId == buttons[i].getId()) {
                            key = langList.get(i);
                            ToastHelper.show5("click lang: " + key);
                            break;
                        }
                    }
                    selectCaption(key);
                }
            });
            // Tells the listener the starting state. With default "ja" this calls
            // onCaptionSelected("ja"), and with no default it calls onCaptionDisabled().
            selectCaption(def);
        }
    }

    /**
     * Argument key under which the caption JSON is passed in.
     */
    private static final String ARG_SPEECH_CAPTION = "ARG_SPEECH_CAPTION";

    /**
     * A null code is ignored, so neither callback fires.
     */
    private void selectCaption(final String code) {
        if (null != code) {
            if (defaultCaption.equals(code)) {
                listener.onCaptionDisabled();
            } else {
                listener.onCaptionSelected(code);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.daltarex_fragment_caption, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View root = getView();
        if (null == root) {
            return;
        }
        if (null != getArguments()) {
            bindCaptionList(getArguments(), root);
        }
        root.findViewById(ViewIds.caption_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (null != listener) {
                    listener.onClose();
                }
            }
        });
    }

    public void setListener(final CaptionListener listener) {
        this.listener = listener;
    }

    /**
     * For each reported selection, either onCaptionSelected or onCaptionDisabled is called, never
     * both.
     */
    public interface CaptionListener {
        /**
         * @param langCode never null
         */
        void onCaptionSelected(final String langCode);

        void onCaptionDisabled();

        void onClose();
    }
}
