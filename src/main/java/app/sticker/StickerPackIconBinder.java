/*
 * Base for objects that bind a sticker tab icon into an ImageView, holding a context and, for some
 * subclasses, a pack. Factory methods build one DownloadedPackIconBinder per given pack, in list
 * order, plus single used and setting binders. Those two carry no pack, so getPack returns null
 * for them.
 */
package app.sticker;

import android.content.Context;
import android.widget.ImageView;

import com.torletro.you.database.StickerPackObj;

import java.util.ArrayList;
import java.util.List;

public abstract class StickerPackIconBinder {
    public StickerPackObj pack;
    public Context context;

    public static List<StickerPackIconBinder> createBinders(List<StickerPackObj> packs, Context context) {
        List<StickerPackIconBinder> binders = new ArrayList<>();
        for (int i = 0; i < packs.size(); ++i) {
            binders.add(new DownloadedPackIconBinder(packs.get(i), context));
        }
        return binders;
    }

    public static StickerPackIconBinder createUsedBinder(Context context) {
        return new UsedPackIconBinder(context);
    }

    public static StickerPackIconBinder createSettingBinder(Context context) {
        return new SettingPackIconBinder(context);
    }

    public StickerPackIconBinder(Context context) {
        this.context = context;
    }

    public StickerPackObj getPack() {
        return pack;
    }

    public void setPack(StickerPackObj pack) {
        this.pack = pack;
    }

    public abstract void bindIcon(ImageView iconView);
}
