package app.sticker;

import android.content.Context;
import android.widget.ImageView;

import app.db.Drawables;

/**
 * Binds the fixed setting icon; this binder never sets a pack.
 */
public class SettingPackIconBinder extends StickerPackIconBinder {
    public SettingPackIconBinder(Context context) {
        super(context);
    }

    @Override
    public void bindIcon(ImageView iconView) {
        iconView.setImageResource(Drawables.u_btn_sticker_setting);
    }
}
