/*
 * Builds before/after makeup collages from two image buffers held by the view engine, both as
 * pager pages and as JPEG files saved under the app cache's collage folder. The templates list
 * sets the pages and their order; page bitmaps are cached per template in a map, and saved files
 * are kept in a separate collages list that addCollages fills. Rendering runs on RxJava io or
 * computation threads and its results are applied on the main thread, where the released flag is
 * checked first. Once release runs, the flag stays set, so later add calls and late results do
 * nothing.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.editview.savemylook.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.viewpager.widget.PagerAdapter;

import com.pf.common.utility.Log;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CollageLayoutType;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.collageBasicView.CollageTemplateSource;

/**
 * The collage pages of the share screens. Each page is one collage template filled with the photo
 * before (image id -10) and after (image id -11) the makeup. As a pager adapter it shows the
 * templates given to addTemplates; addCollages renders templates into JPEG files the web share pages
 * hand on (getImagePath, getCollage(i).sourceUrl) and tells the ready listener when they are done.
 */
public class CollagePagerAdapter extends PagerAdapter {
    private static final String TAG = "CollagePagerAdapter";
    private static final long BEFORE_IMAGE_ID = -10L;
    private static final long AFTER_IMAGE_ID = -11L;
    private static final int MAX_SIDE = 2048;

    /** Where added templates go: before the pages there are or after them. */
    public enum AddDirection {
        Front,
        Back
    }

    /** Told on the main thread after pages were added. */
    public interface OnContentsChangedListener {
        void onContentsChanged(AddDirection direction);
    }

    /** Told on the main thread when the collages of an addCollages call are rendered and saved. */
    public interface OnReadyListener {
        void onReady();
    }

    /** One rendered collage: its template, the saved image and its address. */
    public static final class Collage {
        public final CollageTemplateSource.CollageTemplate template;
        public final String imagePath;
        public final String sourceUrl;

        Collage(CollageTemplateSource.CollageTemplate template, File file) {
            this.template = template;
            this.imagePath = file.getAbsolutePath();
            this.sourceUrl = "file://" + imagePath;
        }
    }

    /**
     * The application context when there is one; it is used for the cache folder and the app name
     * string.
     */
    private final Context context;
    /**
     * Page order for getCount and every position lookup; addTemplates keeps it free of null,
     * UNKNOWN and duplicate templates.
     */
    private final List<CollageTemplateSource.CollageTemplate> templates = new ArrayList<>();
    /**
     * The page bitmap of each template, filled by getBitmap or by the page load in
     * instantiateItem; a recycled entry is rendered again on the next request.
     */
    private final Map<CollageTemplateSource.CollageTemplate, Bitmap> bitmaps = new HashMap<>();
    /**
     * Saved collages in the order getImagePath and getCollage index them; this list is independent
     * of the pager's templates.
     */
    private final List<Collage> collages = new ArrayList<>();
    /**
     * Every background render is added here so that release can dispose of them all together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    @Nullable
    private OnContentsChangedListener contentsChangedListener;
    @Nullable
    private OnReadyListener readyListener;
    /**
     * Set only by release and never cleared.
     */
    private boolean released;

    public CollagePagerAdapter(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setOnContentsChangedListener(@Nullable OnContentsChangedListener listener) {
        contentsChangedListener = listener;
    }

    /**
     * Sets the same field as setOnReadyListener, so the listener from the later of the two calls
     * is the one that gets told.
     */
    public void setOnCollageReadyListener(@Nullable OnReadyListener listener) {
        readyListener = listener;
    }

    public void setOnReadyListener(@Nullable OnReadyListener listener) {
        readyListener = listener;
    }

    /** Adds pages for the templates not shown yet, in their order, at the front or the back. */
    public void addTemplates(AddDirection direction, Collection<? extends CollageTemplateSource.CollageTemplate> added) {
        if (released || added == null) return;
        List<CollageTemplateSource.CollageTemplate> fresh = new ArrayList<>();
        for (CollageTemplateSource.CollageTemplate template : added) {
            // The contains checks use equals, so duplicates are dropped both against existing
            // pages and within the batch; adding [A, B, A] while A is already shown adds only B.
            if (template != null && template != CollageTemplateSource.CollageTemplate.UNKNOWN
                    && !templates.contains(template) && !fresh.contains(template)) {
                fresh.add(template);
            }
        }
        if (fresh.isEmpty()) return;
        if (direction == AddDirection.Front) {
            // The batch keeps its own order at the front: pages [C] plus [A, B] become [A, B, C].
            templates.addAll(0, fresh);
        } else {
            templates.addAll(fresh);
        }
        // The pager is told before the listener, so a listener that reads getCount or moves to a
        // page already sees the new pages.
        notifyDataSetChanged();
        if (contentsChangedListener != null) contentsChangedListener.onContentsChanged(direction);
    }

    /** Renders the templates into saved collages (app name strip when useAppAd), then tells the ready listener. */
    public void addCollages(AddDirection direction, List<CollageTemplateSource.CollageTemplate> added, boolean useAppAd) {
        addCollages(direction, added, useAppAd, 1f);
    }

    /** As above, the images scaled by scale (0-1] before they are saved. */
    public void addCollages(final AddDirection direction, final List<CollageTemplateSource.CollageTemplate> added,
                            final boolean useAppAd, final float scale) {
        if (released) return;
        // The list is copied on the calling thread, so later changes to the caller's list don't
        // reach the background render; a null list renders nothing and still leads to onReady.
        final List<CollageTemplateSource.CollageTemplate> todo = new ArrayList<>(added != null ? added : new ArrayList<>());
        disposables.add(Single.fromCallable(() -> renderAndSave(todo, useAppAd, scale))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(made -> {
                    if (released) return;
                    if (direction == AddDirection.Front) {
                        // Like the pages, a Front batch goes before the older collages, which
                        // shifts the index of every older one by the batch size.
                        collages.addAll(0, made);
                    } else {
                        collages.addAll(made);
                    }
                    if (readyListener != null) readyListener.onReady();
                }, e -> {
                    // On failure nothing from this call is added, even files it had already saved,
                    // and the listener is still told that the call has ended.
                    Log.errorThrowable(TAG, "addCollages", e);
                    if (!released && readyListener != null) readyListener.onReady();
                }));
    }

    public int getCollageCount() {
        return collages.size();
    }

    public Collage getCollage(int index) {
        // A bad index throws here, whereas getImagePath returns "" for the same index.
        return collages.get(index);
    }

    /** The saved image of collage index, "" when there is none. */
    public String getImagePath(int index) {
        return index >= 0 && index < collages.size() ? collages.get(index).imagePath : "";
    }

    /** The template of page position, null when there is no such page. */
    @Nullable
    public CollageTemplateSource.CollageTemplate getTemplate(int position) {
        return position >= 0 && position < templates.size() ? templates.get(position) : null;
    }

    /** The collage of page position (rendered now if its page has not shown yet); null when it can't be made. */
    @Nullable
    public Bitmap getBitmap(int position) {
        CollageTemplateSource.CollageTemplate template = getTemplate(position);
        if (template == null) return null;
        Bitmap bitmap = bitmaps.get(template);
        if (bitmap == null || bitmap.isRecycled()) {
            // Renders on the calling thread when no page load has cached a bitmap yet, then caches
            // the result for the pages.
            bitmap = render(template, false, 1f);
            if (bitmap != null) bitmaps.put(template, bitmap);
        }
        return bitmap;
    }

    /** Stops rendering, drops the pages and bitmaps, and deletes the saved collages. */
    public void release() {
        // The flag is set first, so results already queued on the main thread return early when
        // they run.
        released = true;
        disposables.dispose();
        for (Bitmap bitmap : bitmaps.values()) {
            if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        }
        bitmaps.clear();
        // Only files in collages are deleted; if a delete fails, it is only logged.
        for (Collage collage : collages) {
            File file = new File(collage.imagePath);
            if (file.exists() && !file.delete()) Log.warn(TAG, "can't delete " + file);
        }
        collages.clear();
        templates.clear();
        contentsChangedListener = null;
        readyListener = null;
        // After the clears the pager sees zero pages, and getItemPosition gives POSITION_NONE for
        // any page still shown.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return templates.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final ImageView view = new ImageView(container.getContext());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        final CollageTemplateSource.CollageTemplate template = templates.get(position);
        // The template in the tag lets the async load and getItemPosition find this view's
        // template; destroyItem clears it again.
        view.setTag(template);
        Bitmap bitmap = bitmaps.get(template);
        if (bitmap != null && !bitmap.isRecycled()) {
            view.setImageBitmap(bitmap);
        } else {
            disposables.add(Single.fromCallable(() -> {
                        Bitmap made = render(template, false, 1f);
                        // A null render becomes an error, so it is logged rather than shown as an
                        // empty page.
                        if (made == null) throw new IOException("no photos for " + template);
                        return made;
                    })
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(made -> {
                        if (released) return;
                        Bitmap old = bitmaps.get(template);
                        // If another load cached a live bitmap first, that cached bitmap is kept
                        // and shown, and the newly rendered one is not stored.
                        if (old == null || old.isRecycled()) bitmaps.put(template, old = made);
                        // A view whose page was destroyed has a null tag, so a late result never
                        // sets an image on a view that was removed.
                        if (view.getTag() == template) view.setImageBitmap(old);
                    }, e -> Log.errorThrowable(TAG, "render " + template, e)));
        }
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        // Clearing the tag stops a pending render of this page from touching the removed view.
        view.setTag(null);
        container.removeView(view);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages added at the front move the others: let the pager rebind every page.
        Object tag = ((View) object).getTag();
        // For example, with pages [A, B], adding C at the Front makes A's view report 1 instead of
        // 0, and a template no longer present reports POSITION_NONE.
        int index = tag instanceof CollageTemplateSource.CollageTemplate ? templates.indexOf(tag) : -1;
        return index >= 0 ? index : POSITION_NONE;
    }

    @WorkerThread
    private List<Collage> renderAndSave(List<CollageTemplateSource.CollageTemplate> todo, boolean useAppAd, float scale) throws IOException {
        List<Collage> made = new ArrayList<>();
        File folder = new File(context.getCacheDir(), "collage");
        // If the folder can't be made, the IOException fails the whole addCollages call through
        // its error path.
        if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("can't make " + folder);
        for (CollageTemplateSource.CollageTemplate template : todo) {
            Bitmap bitmap = render(template, useAppAd, scale);
            if (bitmap == null) continue;
            // The nanoTime suffix gives two renders of the same template different file names.
            File file = new File(folder, "collage_" + Math.abs(template.guid.hashCode()) + "_" + System.nanoTime() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                // The render is recycled even when the write fails; the IOException then ends the
                // whole batch, and the files saved before it are not returned.
                bitmap.recycle();
            }
            made.add(new Collage(template, file));
        }
        return made;
    }

    /** The template's collage of the before/after photos; null when there is no photo. */
    @Nullable
    private Bitmap render(CollageTemplateSource.CollageTemplate template, boolean useAppAd, float scale) {
        Bitmap after = photo(AFTER_IMAGE_ID);
        // The before photo is fetched only for templates with at least two sources; with
        // sourceAmount 1 the collage has one panel.
        Bitmap before = template.sourceAmount >= 2 ? photo(BEFORE_IMAGE_ID) : null;
        if (after == null) {
            // With no after photo, the before photo becomes the single panel; with neither, the
            // result is null.
            after = before;
            before = null;
        }
        if (after == null) return null;
        try {
            return CollageRenderer.draw(template, before, after, useAppAd ? context.getString(R.string.app_name) : null,
                    scale > 0f && scale <= 1f ? scale : 1f);
        } finally {
            // Both photo bitmaps are recycled once draw returns or throws; by then draw has
            // painted them into its own output bitmap.
            after.recycle();
            if (before != null) before.recycle();
        }
    }

    @Nullable
    private static Bitmap photo(long imageId) {
        ImageBufferWrapper buffer = ViewEngine.getInstance().getImageBuffer(imageId);
        if (buffer == null) return null;
        try {
            return buffer.toBitmap();
        } finally {
            // The buffer is released even if toBitmap throws.
            buffer.release();
        }
    }

    /** Lays the photos out as the template's kind and layout say. */
    static final class CollageRenderer {
        private CollageRenderer() {
        }

        static Bitmap draw(CollageTemplateSource.CollageTemplate template, @Nullable Bitmap before, Bitmap after,
                           @Nullable String adText, float scale) {
            boolean magazine = template.itemType == CollageTemplateSource.ItemType.MAGAZINE;
            boolean stacked = template.layout == CollageLayoutType.PORTRAIT;
            int w = after.getWidth();
            int h = after.getHeight();
            // The gap is 1/40 of the shorter side, at least 4: a 1080x1440 photo gives 27.
            int gap = Math.max(4, Math.min(w, h) / 40);
            int width;
            int height;
            // A magazine template, like a lone photo, has one panel the size of the photo; the
            // before photo goes in as an inset instead.
            if (before == null || magazine) {
                width = w + 2 * gap;
                height = h + 2 * gap;
            } else if (stacked) {
                width = w + 2 * gap;
                height = 2 * h + 3 * gap;
            } else {
                // Side by side with 1080x1440 and gap 27: width 2*1080+81 = 2241, height 1440+54 =
                // 1494.
                width = 2 * w + 3 * gap;
                height = h + 2 * gap;
            }
            // The strip is 1/12 of the layout height, at least 24: 1494 gives 124.
            int strip = adText != null ? Math.max(24, height / 12) : 0;
            // The longest side, strip included, is capped at MAX_SIDE and small layouts are never
            // enlarged; 2048/2241 gives fit 0.9139, before any scale.
            float fit = Math.min(1f, (float) MAX_SIDE / Math.max(width, height + strip)) * scale;
            int outW = Math.max(1, Math.round(width * fit));
            // With fit 0.9139 the example gives 2048 by round(1618*0.9139) = 1479 pixels.
            int outH = Math.max(1, Math.round((height + strip) * fit));

            Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            canvas.drawColor(Color.WHITE);
            // After this scale, every coordinate below is in unscaled layout units.
            canvas.scale(fit, fit);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            if (before == null) {
                drawFitted(canvas, after, new RectF(gap, gap, gap + w, gap + h), paint);
            } else if (magazine) {
                drawFitted(canvas, after, new RectF(gap, gap, gap + w, gap + h), paint);
                // The before photo as an inset in the lower right corner, framed in white.
                float insetW = w / 3f;
                // Dividing by at least 1 avoids a zero width.
                float insetH = insetW * before.getHeight() / Math.max(1, before.getWidth());
                RectF inset = new RectF(gap + w - insetW - gap, gap + h - insetH - gap, gap + w - gap, gap + h - gap);
                Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
                frame.setColor(Color.WHITE);
                // The white frame reaches half a gap past the inset on each side.
                canvas.drawRect(inset.left - gap / 2f, inset.top - gap / 2f, inset.right + gap / 2f, inset.bottom + gap / 2f, frame);
                drawFitted(canvas, before, inset, paint);
                if (!TextUtils.isEmpty(template.name)) {
                    drawText(canvas, template.name, gap * 2f, gap + h / 10f, h / 14f, Paint.Align.LEFT);
                }
            } else if (stacked) {
                // The before photo always takes the first panel, top or left, and the after photo
                // the second.
                drawFitted(canvas, before, new RectF(gap, gap, gap + w, gap + h), paint);
                drawFitted(canvas, after, new RectF(gap, 2 * gap + h, gap + w, 2 * gap + 2 * h), paint);
            } else {
                drawFitted(canvas, before, new RectF(gap, gap, gap + w, gap + h), paint);
                drawFitted(canvas, after, new RectF(2 * gap + w, gap, 2 * gap + 2 * w, gap + h), paint);
            }
            if (adText != null) {
                Paint band = new Paint();
                band.setColor(Color.rgb(0xE9, 0x1E, 0x63));
                // The strip runs across the full width below the layout, inside the extra height
                // added for it.
                canvas.drawRect(0, height, width, height + strip, band);
                // The text is half the strip height, with its baseline at 0.68 of the strip,
                // centred horizontally.
                drawText(canvas, adText, width / 2f, height + strip * 0.68f, strip * 0.5f, Paint.Align.CENTER);
            }
            return out;
        }

        /** Draws the bitmap centre-cropped into the box. */
        private static void drawFitted(Canvas canvas, Bitmap bitmap, RectF box, Paint paint) {
            float boxRatio = box.width() / box.height();
            float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
            Rect src;
            // A photo wider than the box loses equal amounts from its left and right: 1440x1080
            // into a 0.75 box keeps width round(1080*0.75) = 810 from x = 315.
            if (ratio > boxRatio) {
                int cw = Math.round(bitmap.getHeight() * boxRatio);
                int x = (bitmap.getWidth() - cw) / 2;
                src = new Rect(x, 0, x + cw, bitmap.getHeight());
            } else {
                // A photo that is taller, or has the same aspect, is cropped top and bottom
                // instead; a 0.75 photo in a 0.75 box keeps all of it.
                int ch = Math.round(bitmap.getWidth() / boxRatio);
                int y = (bitmap.getHeight() - ch) / 2;
                src = new Rect(0, y, bitmap.getWidth(), y + ch);
            }
            canvas.drawBitmap(bitmap, src, box, paint);
        }

        private static void drawText(Canvas canvas, String text, float x, float y, float size, Paint.Align align) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Text is never drawn smaller than 10, whatever the layout asks for.
            paint.setTextSize(Math.max(10f, size));
            paint.setTextAlign(align);
            paint.setColor(Color.WHITE);
            // A semi-transparent black shadow, offset by one unit, sits behind the white text.
            paint.setShadowLayer(2f, 1f, 1f, Color.argb(0x99, 0, 0, 0));
            canvas.drawText(text, x, y, paint);
        }
    }
}
