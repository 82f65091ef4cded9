/*
 * Shows a tip bubble positioned from a point given in window coordinates, with its pointer shifted
 * toward that point; tapping the background closes it.
 */
package app.acne;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import ad.dialog.BaseDialog;

import app.util.ResourceUtils;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

public class GradeTipDialog extends BaseDialog {
    /**
     * Both dimensions are resolved to pixels once, when the dialog is created.
     */
    public final int bubbleWidth = ResourceUtils.getDimensionPixelSize(R.dimen.t128dp);
    public final int indicatorOffset = ResourceUtils.getDimensionPixelSize(R.dimen.t39dp);

    public View tipBubble, tipBubbleIndicator, tipBubbleBackground;

    public final int indicatorX;
    public final int bubbleY;

    public GradeTipDialog(Activity activity, int indicatorX, int bubbleY) {
        super(activity, R.layout.dialog_acne_gea_tip_bubble);
        this.indicatorX = indicatorX;
        this.bubbleY = bubbleY;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tipBubble = findViewById(R.id.tipBubble);
        // The bubble's height is taken to be bubbleWidth, so it is lifted by that much above
        // bubbleY: a bubbleY of 600 px and a size of 300 px give a translation of 300.
        tipBubble.setTranslationY(bubbleY - bubbleWidth);

        tipBubbleIndicator = findViewById(R.id.tipBubbleIndicator);
        // If indicatorOffset resolves to 100 px, an indicatorX of 120 moves the pointer 20 px to
        // the right.
        tipBubbleIndicator.setTranslationX(indicatorX - indicatorOffset);

        tipBubbleBackground = findViewById(R.id.tipBubbleBackground);
        tipBubbleBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
