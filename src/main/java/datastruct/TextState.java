package datastruct;

import app.common.FloatSize;
import app.textbubble.TextBubbleModelInfo;
import com.torletro.youperfect.textbubble.utility.TextBubbleTemplate;

/** A text bubble layer's saved info: the layer's plus the bubble's text, style and template. */
public class TextState extends SavedObjectInfo {
    private TextBubbleModelInfo state;

    public TextBubbleModelInfo getState() {
        return state;
    }

    public void setState(TextBubbleModelInfo state) {
        this.state = state;
    }

    private TextBubbleTemplate template;

    /** The bubble style the text was drawn with. */
    public TextBubbleTemplate getTemplate() {
        return template;
    }

    public void setTemplate(TextBubbleTemplate template) {
        this.template = template;
    }

    private FloatSize frameSize;
    private FloatSize originalSize;

    /** The layer's frame size and its size when it was made. */
    public void setFrameSize(FloatSize frameSize) {
        this.frameSize = frameSize;
    }

    public void setOriginalSize(FloatSize originalSize) {
        this.originalSize = originalSize;
    }
}
