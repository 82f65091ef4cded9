/*
 * Icon binder that shows the fixed u_btn_sticker_used drawable; it takes no pack.
 */
package app.sticker;

import android.content.Context;
import android.widget.ImageView;

import app.resources.DrawableIds;

public class UsedPackIconBinder extends StickerPackIconBinder {
    public UsedPackIconBinder(Context context) {
        super(context);
    }

    @Override
    public void bindIcon(ImageView iconView) {
        iconView.setImageResource(DrawableIds.u_btn_sticker_used);
    }
}
