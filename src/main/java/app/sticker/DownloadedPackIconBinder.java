/*
 * Binds a pack's icon by first filling in its thumbnail path if needed, then passing the pack and
 * view to the shared pack image loader.
 */
package app.sticker;

import android.content.Context;
import android.widget.ImageView;

import com.torletro.you.database.StickerPackObj;
import com.torletro.you.utility.LoadImageUtils;

import java.io.File;

import app.db.DatabaseHolder;

public class DownloadedPackIconBinder extends StickerPackIconBinder {
    public DownloadedPackIconBinder(StickerPackObj pack, Context context) {
        super(context);
        this.pack = pack;
    }

    @Override
    public void bindIcon(ImageView iconView) {
        ensureThumbnailPath(pack);
        LoadImageUtils.loadPackImage(context, pack, iconView, true, false);
    }

    public final void ensureThumbnailPath(StickerPackObj pack) {
        // A path equal to "_" is treated as unset. It is rebuilt as the pack folder plus
        // "thumbnail" and saved to the database, or left as "_" when no folder is found, so later
        // binds try again.
        if (pack.getMetadata().thumbnailPath.equals("_")) {
            String thumbnailPath = com.torletro.you.utility.StickerFileUtils.getPackFolder(pack.getPackId());
            if (thumbnailPath != null) {
                pack.getMetadata().thumbnailPath = thumbnailPath + File.separator + "thumbnail";
                DatabaseHolder.getInstance().updatePack(pack.getPackId(), pack);
            }
        }
    }
}
