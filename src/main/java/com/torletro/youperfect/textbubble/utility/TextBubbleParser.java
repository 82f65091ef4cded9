package com.torletro.youperfect.textbubble.utility;

/** Builds text bubble templates. */
public class TextBubbleParser {

    /** The plain text style a new text layer starts with: white text, no frame and no bubble. */
    public static TextBubbleTemplate getDefaultTemplate() {
        TextBubbleTemplate template = new TextBubbleTemplate();
        template.guid = "default";
        template.ratio = 2.0;
        return template;
    }
}
