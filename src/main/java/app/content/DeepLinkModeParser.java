/*
 * Maps a deep-link type to a makeup mode: "Look" in any letter case gives LOOKS, and any other
 * type goes through BeautyMode's deep-link lookup.
 */
package app.content;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.MakeupMode;

public class DeepLinkModeParser {
    public static MakeupMode toMakeupMode(String deepLinkType) {
        if (deepLinkType.equalsIgnoreCase("Look")) {
            return MakeupMode.LOOKS;
        } else {
            return BeautyMode.valueOfDeepLinkType(deepLinkType).getMakeupMode();
        }
    }
}
