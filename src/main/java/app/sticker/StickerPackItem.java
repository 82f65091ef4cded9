/*
 * Holds one pager page: a string id, its page view, its pack and an optional AsyncTask that loads
 * its stickers. Numeric ids are stored as decimal strings, and isSameAs compares ids only, so two
 * items with the same id match even when their views or packs differ.
 */
package app.sticker;

import android.os.AsyncTask;
import android.view.View;

import com.torletro.you.database.StickerPackObj;
import com.torletro.you.sticker.StickerObj;

import java.util.List;

public class StickerPackItem {
    public String id;
    public View view;
    public AsyncTask<Long, Void, List<StickerObj>> loadTask = null;
    public StickerPackObj pack;

    public StickerPackItem(long id, View view) {
        this(String.valueOf(id), view);
    }

    public StickerPackItem(String id, View view) {
        this.id = id;
        this.view = view;
    }

    public String getId() {
        return id;
    }

    public AsyncTask<Long, Void, List<StickerObj>> getLoadTask() {
        return loadTask;
    }

    public View getView() {
        return view;
    }

    public StickerPackObj getPack() {
        return pack;
    }

    public boolean isSameAs(StickerPackItem other) {
        return other.getId().equals(id);
    }

    public void setLoadTask(AsyncTask<Long, Void, List<StickerObj>> loadTask) {
        this.loadTask = loadTask;
    }

    public void setPack(StickerPackObj pack) {
        this.pack = pack;
    }
}
