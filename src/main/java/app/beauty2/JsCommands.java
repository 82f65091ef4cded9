package app.beauty2;

import androidx.annotation.NonNull;

import com.torletro.beautycircle.utility.js.JSEventHandler;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

public final class JsCommands {

    /**
     * Each constant is the exact JS function name emitted into the script, so changing a value
     * changes which page function gets called.
     */
    private static final String setGenericData = "setGenericData";
    private static final String setLookDetail = "setLookDetail";
    private static final String setProductInfo = "setProductInfo";
    private static final String setAllCollage = "setAllCollage";
    private static final String closeDialog = "closeDialog";
    private static final String setImage = "setImage";
    private static final String setLookDetailOnline = "setLookDetailOnline";
    private static final String setLookDetailOnlineFailure = "setLookDetailOnlineFailure";
    private static final String setAllCollageOnline = "setAllCollageOnline";
    private static final String setAllCollageOnlineFailure = "setAllCollageOnlineFailure";
    private static final String setEnv = "setEnv";
    private static final String setEventPrefix = "setEventPrefix";
    private static final String isEU = "isEU";
    private static final String getCapabilities = "getCapabilities";
    private static final String showFreeDialog = "showFreeDialog";
    private static final String setVirtualTryOnType = "setVirtualTryOnType";
    private static final String showQRCode = "showQRCode";
    private static final String showWebPageQRCode = "showWebPageQRCode";
    private static final String stopGenerateQRCode = "stopGenerateQRCode";
    private static final String returnToQRCode = "returnToQRCode";
    private static final String showPRpageBtn = "showPRpageBtn";
    private static final String setAIRecommendSetting = "setAIRecommendSetting";
    private static final String setSomeThing = "setSomeThing";
    private static final String setIbonQRCode = "setIbonQRCode";
    private static final String setConsultant = "setConsultant";
    private static final String onFailed = "onFailed";

    /**
     * With no arguments the script is javascript:closeDialog().
     */
    public static JSEventHandler.JsEvent closeDialog() {
        return new JsCall(closeDialog, new JsArgs());
    }

    public static JSEventHandler.JsEvent setSomeThing(@NonNull String newValue, @NonNull String oldValue){
        return new JsCall(setSomeThing, new JsArgs(newValue, oldValue));
    }

    public static JSEventHandler.JsEvent setIbonQRCode(@NonNull String id, @NonNull String token){
        return new JsCall(setIbonQRCode, new JsArgs(id, token));
    }

    /**
     * The boolean is written bare, so isEU("DE", true) renders as javascript:isEU('DE',true).
     */
    public static JSEventHandler.JsEvent isEU(@NonNull String countryCode, boolean isShown) {
        return new JsCall(isEU, new JsArgs(countryCode, isShown));
    }

    /** Tells the page which consultant serves the customer. */
    public static JSEventHandler.JsEvent setConsultant(@NonNull String targetId, @NonNull String consultantName) {
        return new JsCall(setConsultant, new JsArgs(targetId, consultantName));
    }

    /** Tells the page that the request of the target failed. */
    public static JSEventHandler.JsEvent onFailed(@NonNull String targetId) {
        return new JsCall(onFailed, new JsArgs(targetId));
    }

    public static JSEventHandler.JsEvent showQRCode(@NonNull String eventId, @NonNull String token) {
        return new JsCall(showQRCode, new JsArgs(eventId, token));
    }

    public static JSEventHandler.JsEvent setAllCollage(@NonNull String guid, @NonNull String metadata) {
        return new JsCall(setAllCollage, new JsArgs(guid, metadata));
    }

    public static JSEventHandler.JsEvent setAllCollageOnlineFailure() {
        return new JsCall(setAllCollageOnlineFailure, new JsArgs());
    }

    public static JSEventHandler.JsEvent setAllCollageOnline(@NonNull String guid, @NonNull String metadata) {
        return new JsCall(setAllCollageOnline, new JsArgs(guid, metadata));
    }

    public static JSEventHandler.JsEvent setImage(@NonNull String base64, @NonNull String effect) {
        return new JsCall(setImage, new JsArgs(base64, effect));
    }

    public static JSEventHandler.JsEvent showFreeDialog(@NonNull String eventId) {
        return new JsCall(showFreeDialog, new JsArgs(eventId));
    }

    /**
     * Uses the same showQRCode function name as the showQRCode factory above, but passes a URL and
     * a mode instead of an event id and a token. Both reach one JS function and differ only in the
     * strings passed.
     */
    public static JSEventHandler.JsEvent showQRCodePage(@NonNull String qrcodeUrl, @NonNull String mode) {
        return new JsCall(showQRCode, new JsArgs(qrcodeUrl, mode));
    }

    public static JSEventHandler.JsEvent stopGenerateQRCode(@NonNull String qrcodeUrl) {
        return new JsCall(stopGenerateQRCode, new JsArgs(qrcodeUrl));
    }

    public static JSEventHandler.JsEvent returnToQRCode() {
        return new JsCall(returnToQRCode, new JsArgs());
    }

    /**
     * enableTest is boxed to Integer and so is rendered unquoted, while the five strings are
     * quoted; for example, the script ends in ,'b1',1).
     */
    public static JSEventHandler.JsEvent setAIRecommendSetting(@NonNull String recommendUrl, @NonNull String authToken, @NonNull String guid, @NonNull String channelToken, @NonNull String brandId, int enableTest) {
        return new JsCall(setAIRecommendSetting, new JsArgs(recommendUrl, authToken, guid, channelToken, brandId, enableTest));
    }

    /**
     * Immutable pair of a function name and its arguments; the constructor fails fast with
     * NullPointerException on a null name or argument list.
     */
    public static final class JsCall implements JSEventHandler.JsEvent {
        public final String name;
        public final JsArgs args;

        public JsCall(@NonNull String name, @NonNull JsArgs args) {
            this.name = Objects.requireNonNull(name);
            this.args = Objects.requireNonNull(args);
        }

        @Override
        public String toScript() {
            // Builds the full script text on every call, with nothing cached. With name setImage
            // and args ("abc","x") the result is javascript:setImage('abc','x').
            return "javascript:" + name + "(" + JsArgs.stringOf(args) + ")";
        }
    }

    /**
     * Holds call arguments in order. Only Integer and Boolean values become JS literals; long,
     * double and any other type fall to the quoted-string branch.
     */
    public static class JsArgs {
        public final List<Object> values;

        public JsArgs(@NonNull Object... values) {
            // ImmutableList.copyOf copies the array and throws NullPointerException on any null
            // element, so a null argument fails here rather than when the script is rendered.
            this.values = ImmutableList.copyOf(values);
        }

        // Booleans and integers are passed as JS literals, everything else as quoted strings.
        public final String join2() {
            // Lists.transform gives a lazy view, so each value is converted while Joiner walks it.
            // An empty list yields an empty string, which gives a script of the form name().
            return Joiner.on(",").join(Lists.transform(values, new Function<Object, String>() {
                @Override
                public String apply(@Nullable Object input) {
                    if (input instanceof Boolean) {
                        return String.valueOf((Boolean) input);
                    }
                    if (input instanceof Integer) {
                        return String.valueOf((Integer) input);
                    }
                    // String.valueOf turns any other object into text before escaping, so a Long 5
                    // is sent as the string '5', not as a number.
                    return "'" + escapeJsString(String.valueOf(input)) + "'";
                }
            }));
        }

        private static String escapeJsString(String s) {
            StringBuilder sb = new StringBuilder(s.length());
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '%' || c == '<' || c == '>'
                        || c == '&' || c == '\u2028' || c == '\u2029' || c == 0x7f) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }

        /**
         * Static entry point used by JsCall.toScript; it only delegates to join2.
         */
        public static String stringOf(JsArgs args) {
            return args.join2();
        }
    }

    public static JSEventHandler.JsEvent getCapabilities(@NonNull String list) {
        return new JsCall(getCapabilities, new JsArgs(list));
    }

    public static JSEventHandler.JsEvent setEnv(@NonNull String apiServer) {
        return new JsCall(setEnv, new JsArgs(apiServer));
    }

    public static JSEventHandler.JsEvent setEventPrefix(@NonNull String apiServer) {
        return new JsCall(setEventPrefix, new JsArgs(apiServer));
    }

    public static JSEventHandler.JsEvent setGenericData(@NonNull String data) {
        return new JsCall(setGenericData, new JsArgs(data));
    }

    public static JSEventHandler.JsEvent setLookDetail(@NonNull String data) {
        return new JsCall(setLookDetail, new JsArgs(data));
    }

    public static JSEventHandler.JsEvent setLookDetailOnline(@NonNull String data) {
        return new JsCall(setLookDetailOnline, new JsArgs(data));
    }

    public static JSEventHandler.JsEvent setLookDetailOnlineFailure() {
        return new JsCall(setLookDetailOnlineFailure, new JsArgs());
    }

    public static JSEventHandler.JsEvent showPRpageBtn(@NonNull String status) {
        return new JsCall(showPRpageBtn, new JsArgs(status));
    }

    /**
     * position is an int, so it is rendered unquoted after the quoted data string.
     */
    public static JSEventHandler.JsEvent setProductInfo(@NonNull String data, int position) {
        return new JsCall(setProductInfo, new JsArgs(data, position));
    }

    public static JSEventHandler.JsEvent setVirtualTryOnType(@NonNull String value) {
        return new JsCall(setVirtualTryOnType, new JsArgs(value));
    }

    /**
     * source is rendered as a bare number, while the three strings are quoted.
     */
    public static JSEventHandler.JsEvent showWebPageQRCode(@NonNull String eventId, @NonNull String token, @NonNull String mode, int source){
        return new JsCall(showWebPageQRCode, new JsArgs(eventId, token, mode, source));
    }
}
