/*
 * Builds a dialog whose only content is a full-size WebView that loads the quiz URL given to
 * newInstance. The URL travels in the fragment's arguments and is read back when the dialog is
 * created.
 */
package quiz;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/** A live show's quiz: its web page in a dialog over the show. */
public class QuizDialogFragment extends DialogFragment {
    private static final String ARG_URL = "quiz_url";

    /**
     * The URL is kept in the argument bundle under ARG_URL, where onCreateDialog looks for it.
     */
    public static QuizDialogFragment newInstance(String url) {
        QuizDialogFragment fragment = new QuizDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        WebView webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // JavaScript is on, and a plain WebViewClient makes links the page follows load inside
        // this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // With no arguments or no URL, the dialog opens on an empty WebView.
        String url = getArguments() != null ? getArguments().getString(ARG_URL) : null;
        if (url != null) {
            webView.loadUrl(url);
        }
        dialog.setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return dialog;
    }
}
