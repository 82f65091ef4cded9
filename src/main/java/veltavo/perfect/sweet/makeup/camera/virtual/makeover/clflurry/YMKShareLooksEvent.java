/*
 * Reports the "YMK_Sharing_Looks" event, version 4, from screen state held in static fields. The
 * setters fill source, signedIn, facePhoto, chosenPhoto and changeTitle, and these fields are read
 * when an event is built. logShow sends "show" through a ShareLooksBuilder. The three-argument
 * constructor adds chosen photo, category, title flag and tag count for other operations, and the
 * one-string constructor sends just the operation. reset() and the static initializer return the
 * photo fields to the user photo.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class YMKShareLooksEvent extends FlurryEvent {
    public enum Operation {
        SHOW("show"),
        SHARE("share"),
        POST_TITLE("post_title"),
        CATEGORY("category"),
        ADD_TAGS("add_tags"),
        ;

        private final String name;

        Operation(@NonNull final String name) {
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    public enum Face_Photo {
        User_Photo("user_photo"),
        Built_In_Photo("built_in_photo"),
        ;

        private final String name;

        Face_Photo(@NonNull final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    // Event "YMK_Sharing_Looks"
    public static volatile Source source;

    /**
     * Whether the user has signed in; reported as "popup_signin" for the i-icon sources.
     */
    public static volatile boolean signedIn;

    /**
     * Unlike source and signedIn these three fields are not volatile. They are read directly by
     * logShow and by the three-argument constructor.
     */
    public static Face_Photo facePhoto;
    public static String chosenPhoto;
    public static boolean changeTitle;

    public YMKShareLooksEvent(final String pOperation) {
        super("YMK_Sharing_Looks");
        Map<String, String> map = new HashMap<>();
        map.put("operation", pOperation);
        map.put("ver", "4");
        mergeSessionParams(map);
    }

    public static void logShow() {
        // source is volatile, so it is read once into a local that the null check, the "source"
        // value and the lambda all share. With no source set, no show event is sent.
        final Source currentSource = source;
        if (currentSource == null) {
            return;
        }

        // The lambda hands the captured source to popupSignInValue, which ignores key and value.
        new YMKShareLooksEvent(new ShareLooksBuilder().operation(Operation.SHOW.getName())
                               .put("face_photo", facePhoto.getName())
                               .put("source", currentSource.eventValue)
                               .compute("popup_signin", (key, value) -> popupSignInValue(currentSource, key, value))).logSync();

    }

    /**
     * Gives yesNo(signedIn) for the two I_ICON sources and null for any other. For example,
     * SHARE_TO_COMMUNITY_PANEL gives null.
     */
    public static String popupSignInValue(final Source source, final String key, final String value) {
        if (source == Source.I_ICON_EXISTING_LOOK || source == Source.I_ICON_OWN_CREATED_LOOK) {
            return yesNo(signedIn);
        }
        return null;
    }

    public YMKShareLooksEvent(
            final String operation, final String category,
            final int tagsNum) {
        super("YMK_Sharing_Looks");
        Map<String, String> map = new HashMap<>();
        map.put("operation", operation);
        map.put("chosen_photo", chosenPhoto);
        map.put("category", category);
        // Written as a literal "yes" or "no" here instead of through yesNo.
        map.put("change_title", changeTitle ? "yes" : "no");
        map.put("ver", "4");
        // Example: a tagsNum of 3 is stored as the string "3".
        map.put("tags_num", tagsNum + "");
        mergeSessionParams(map);
    }

    public YMKShareLooksEvent(Builder<?> builder) {
        super(builder);
    }

    public static void setSignedIn(final boolean signedIn) {
        YMKShareLooksEvent.signedIn = signedIn;
    }

    public static void setSource(final Source newValue) {
        source = newValue;
    }

    public static void setChosenPhoto(final String newPhoto) {
        chosenPhoto = newPhoto;
    }

    public static void setChangeTitle(final boolean changeTitle) {
        YMKShareLooksEvent.changeTitle = changeTitle;
    }

    /**
     * Another entry point to setChangeTitle; both write the same flag.
     */
    public static void setTitleEdited(final boolean edited) {
        setChangeTitle(edited);
    }

    /** Back to a new share screen's values: the user's own photo, title not changed. */
    public static void reset() {
        facePhoto = Face_Photo.User_Photo;
        // chosenPhoto takes the user photo's name "user_photo", the same defaults the static
        // initializer sets at class load.
        chosenPhoto = facePhoto.getName();
        changeTitle = false;
    }

    public static void setFacePhoto(final Face_Photo newValue) {
        facePhoto = newValue;
    }

    public static final class ShareLooksBuilder extends Builder<ShareLooksBuilder> {
        public ShareLooksBuilder() {
            super("YMK_Sharing_Looks", "4");
        }
    }

    static {
        // Runs once at class load with the same photo defaults as reset(). changeTitle keeps the
        // boolean default false.
        facePhoto = Face_Photo.User_Photo;
        chosenPhoto = facePhoto.getName();
    }

    /**
     * eventValue is the string sent as "source". The two I_ICON values also make popupSignInValue
     * return a sign-in answer.
     */
    public enum Source {
        I_ICON_EXISTING_LOOK("i_icon_existing_look"),
        I_ICON_OWN_CREATED_LOOK("i_icon_own_created_look"),
        SHARE_TO_COMMUNITY_PANEL("share_to_community_panel"),
        RESULT_PAGE_SCROLL_DOWN("result_page_scroll_down"),
        ;
        public final String eventValue;
        Source(@NonNull String eventValue) {
            this.eventValue = eventValue;
        }
    }
}
