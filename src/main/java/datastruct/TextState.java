package datastruct;

import app.textbubble.TextBubbleModelInfo;

/** A text bubble layer's saved info: the layer's plus the bubble's text, style and template. */
public class TextState extends SavedObjectInfo {
    private TextBubbleModelInfo state;

    public TextBubbleModelInfo getState() {
        return state;
    }

    public void setState(TextBubbleModelInfo state) {
        this.state = state;
    }
}
