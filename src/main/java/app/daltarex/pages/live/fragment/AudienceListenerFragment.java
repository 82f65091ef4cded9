/*
 * Picks the action handler that audience fragments use. On attach it takes the host context if
 * that context implements AudienceFragment.ActionHandler, and otherwise the shared
 * DEFAULT_ACTION_HANDLER. It clears the handler on detach, so listener is non-null only from
 * attach until detach.
 */
package app.daltarex.pages.live.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

public class AudienceListenerFragment extends Fragment {
    public AudienceFragment.ActionHandler listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AudienceFragment.ActionHandler) {
            listener = (AudienceFragment.ActionHandler) context;
        } else {
            listener = AudienceFragment.DEFAULT_ACTION_HANDLER;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
