/*
 * Wires a sign-up panel inside a given root view. It fills the welcome text with the terms and
 * privacy URLs, attaches click listeners that start registration or show more login options, and
 * hides the social login panels that don't apply to the build. The activity is held weakly, so
 * each listener first checks that it still exists and otherwise does nothing.
 */
package app.bridatix;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.utility.DialogUtils;
import com.torletro.beautycircle.view.widgetpool.common.PostContentTextView;
import com.pf.common.android.PackageUtils;

import app.appinfo.PfCommons;
import app.util.ResourceUtils;

import analytics.RegisterJoinUsageEvent;

import java.lang.ref.WeakReference;
import java.util.Locale;

public final class LoginPanelController {
    /**
     * Weak so that the panel's listeners don't keep a finished activity reachable.
     */
    public final WeakReference<Activity> activityRef;
    public final View rootView;

    /**
     * Each registration listener passes its own fixed arguments to Intents.startRegistration and
     * then creates a RegisterJoinUsageEvent labeled with the chosen channel.
     */
    public final View.OnClickListener emailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Activity activity = activityRef.get();
            if (null == activity) {
                return;
            }
            Intents.startRegistration(activity, 0, 0, 0, true);
            new RegisterJoinUsageEvent("email");
        }
    };

    public final View.OnClickListener weiboClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Activity activity = activityRef.get();
            if (null == activity) {
                return;
            }

            Intents.startRegistration(activity, 2, 2, 0, true);
            new RegisterJoinUsageEvent("weibo");
        }
    };

    public final View.OnClickListener wechatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final Activity activity = activityRef.get();
            if (null == activity) {
                return;
            }

            Intents.startRegistration(activity, 2, 5, 0, true);
            new RegisterJoinUsageEvent("wechat");
        }
    };

    public final View.OnClickListener facebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Activity activity = activityRef.get();
            if (null == activity) {
                return;
            }

            Intents.startRegistration(activity, 2, 1, 0, true);
            new RegisterJoinUsageEvent("facebook");
        }
    };

    /**
     * Shared by the three more buttons. It opens the extra login options instead of starting
     * registration and creates no usage event.
     */
    public final View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Activity activity = activityRef.get();
            if (null == activity) {
                return;
            }
            DialogUtils.showMoreLoginOptions(activity, true);
        }
    };

    /**
     * Labeled log_in_here, unlike the sign-up channel listeners.
     */
    public final View.OnClickListener haveAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Activity activity = activityRef.get();
            if (null == activity) {
                return;
            }
            Intents.startRegistration(activity, 1, 0, 0, true);
            new RegisterJoinUsageEvent("log_in_here");
        }
    };

    /**
     * Does nothing when the root view has no login panel. The sub-panels and the welcome text are
     * found under the root view, while the buttons are found under the panel.
     */
    public final void setupPanel() {
        final View panel = findView(R.id.bc_login_panel);
        if (null != panel) {
            final View weiboPanel = findView(R.id.bc_weibo_login_panel);
            final View fbPanel = findView(R.id.bc_fb_login_panel);
            final View wechatPanel = findView(R.id.bc_wechat_login_panel);

            final PostContentTextView welcomeDescription = (PostContentTextView) findView(R.id.welcome_description);
            // The sign-up description is a format string whose two placeholders take the terms of
            // service and privacy policy URLs. The filled text is then parsed as HTML.
            welcomeDescription.setText(
                    Html.fromHtml(
                            String.format(
                                    Locale.US,
                                    PfCommons.getAppContext().getResources().getString(R.string.call_history_desc_sign_up),
                                    String.format(ResourceUtils.getString(R.string.bc_url_terms_of_service), Locale.US),
                                    String.format(ResourceUtils.getString(R.string.bc_url_privacy_policy), Locale.US))));
            welcomeDescription.setLinkBcSession(false);

            // Each social row has a login button and a more button, and every more button shares
            // moreClickListener.
            panel.findViewById(R.id.bc_email_login).setOnClickListener(emailClickListener);
            panel.findViewById(R.id.bc_weibo_login).setOnClickListener(weiboClickListener);
            panel.findViewById(R.id.bc_weibo_more).setOnClickListener(moreClickListener);
            panel.findViewById(R.id.bc_wechat_login).setOnClickListener(wechatClickListener);
            panel.findViewById(R.id.bc_wechat_more).setOnClickListener(moreClickListener);
            panel.findViewById(R.id.bc_fb_login).setOnClickListener(facebookClickListener);
            panel.findViewById(R.id.bc_fb_more).setOnClickListener(moreClickListener);

            final TextView tvHaveAccount = (TextView) panel.findViewById(R.id.bc_have_an_account);
            // Forced visible here, whatever state the layout gave it.
            tvHaveAccount.setVisibility(View.VISIBLE);
            tvHaveAccount.setOnClickListener(haveAccountClickListener);

            // Only one social login panel stays visible, depending on the build
            if (PackageUtils.isAltStoreBuild()) {
                fbPanel.setVisibility(View.GONE);
                weiboPanel.setVisibility(View.GONE);
            }
            else {
                weiboPanel.setVisibility(View.GONE);
                wechatPanel.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Searches under the whole root view, not only under the login panel.
     */
    public final View findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden panel takes no layout space.
     */
    public void setVisible(boolean isVisible) {
        rootView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * setupPanel runs at once, so rootView must already contain the inflated panel. Both fields
     * are assigned before that call, and the listener fields are initialized before the
     * constructor body runs.
     */
    public LoginPanelController(Activity activity, View rootView) {
        this.activityRef = new WeakReference<>(activity);
        this.rootView = rootView;
        setupPanel();
    }
}
