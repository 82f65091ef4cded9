/*
 * Builds and sends analytics events for the circle panel, all under one event name and version
 * "1". Callers take a builder from one of the static factories, chain setters that fill in source,
 * operation or function, then call submit, which wraps the builder in a CircleLog and logs it
 * synchronously. The GenericEvent base gives both builders the same two source values.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class CircleLog extends FlurryEvent
{
    /**
     * Returns the builder for the panel's info icon events; it shares the event name and version
     * with circlePanel, so the two differ only in the parameters they set.
     */
    public static CirclePanelEvent circlePanelBuilder()
    {
        return new CirclePanelEvent("YMK_YouCam_Circle_panel", "1");
    }

    public static LookActionEvent circlePanel()
    {
        return new LookActionEvent("YMK_YouCam_Circle_panel", "1");
    }

    public CircleLog(Builder<?> builder)
    {
        super(builder);
    }

    /**
     * The self-bounded type parameter V makes editPhoto and liveCam return the concrete builder,
     * so circlePanel().liveCam().heart() still compiles.
     */
    public static class GenericEvent<V extends GenericEvent<V>> extends Builder<V>
    {
        public GenericEvent(@NonNull String name, @NonNull String version)
        {
            super(name, version);
        }

        public V editPhoto()
        {
            return source("edit_photo");
        }

        public V liveCam()
        {
            return source("livecam");
        }
    }

    public static final class CirclePanelEvent extends GenericEvent<CirclePanelEvent>
    {
        public CirclePanelEvent(@NonNull String name, @NonNull String version)
        {
            super(name, version);
        }

        public CirclePanelEvent iIconShow()
        {
            return operation("i_icon_show");
        }

        public CirclePanelEvent iIconClick()
        {
            return operation("i_icon_click");
        }

        public void submit()
        {
            new CircleLog(this).logSync();
        }
    }

    public static final class LookActionEvent extends GenericEvent<LookActionEvent>
    {
        /**
         * When true, function merges its value through joinFunction instead of putting it
         * directly; only enableWrapping sets it.
         */
        public boolean shouldWrap = false;

        /**
         * Ignores oldValue and joins onto newValue with a caret: func "heart" with newValue
         * "share_look" gives "share_look^heart", while a null or empty newValue gives just
         * "heart".
         */
        public static String joinFunction(@NonNull String func, @Nullable String oldValue, @Nullable String newValue)
        {
            return TextUtils.isEmpty(newValue) ? func : newValue + "^" + func;
        }

        public LookActionEvent(@NonNull String name, @NonNull String version)
        {
            super(name, version);
        }

        public LookActionEvent enableWrapping()
        {
            shouldWrap = true;
            return this;
        }

        public LookActionEvent copyLink()
        {
            return function("copy_link");
        }
        public LookActionEvent shareLook()
        {
            return function("share_look");
        }
        public LookActionEvent deleteLooks()
        {
            return function("delete_looks");
        }
        public LookActionEvent learnMoreAboutThisLook()
        {
            return function("learn_more_about_this_look");
        }
        public LookActionEvent renameLook()
        {
            return function("rename_look");
        }
        public LookActionEvent seeMoreLooks()
        {
            return function("see_more_looks");
        }
        public LookActionEvent heart()
        {
            return function("heart");
        }
        public LookActionEvent viewProfile()
        {
            return function("view_profile");
        }
        public LookActionEvent shareLookToCommunity()
        {
            return function("share_look_to_youcam_community");
        }

        public LookActionEvent click()
        {
            return operation("click");
        }

        public LookActionEvent show()
        {
            return operation("show");
        }

        public void submit()
        {
            new CircleLog(this).logSync();
        }

        /**
         * Without wrapping the value goes in through put; with wrapping it is computed from the
         * lambda's two arguments via joinFunction.
         */
        public LookActionEvent function(@NonNull String f)
        {
            if (shouldWrap) {
                return compute("function", (oldV, newV) -> joinFunction(f, oldV, newV));
            }

            return put("function", f);
        }
    }
}
