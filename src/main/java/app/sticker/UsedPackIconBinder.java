package app.sticker;

import android.content.Context;
import android.widget.ImageView;

import app.db.Drawables;

/**
 * Binds the fixed "used" sticker icon; this binder never sets a pack.
 */
public class UsedPackIconBinder extends StickerPackIconBinder {
    public UsedPackIconBinder(Context context) {
        super(context);
    }

    @Override
    public void bindIcon(ImageView iconView) {
        iconView.setImageResource(Drawables.u_btn_sticker_used);
    }
}
