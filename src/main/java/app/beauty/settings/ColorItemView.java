/*
 * Builds one swatch view from an inflated layout and fills it with a plain colour, a tinted mask,
 * a gloss overlay, a Glide-loaded texture or a two-tone drawable. For the two-tone case,
 * loadColorsAsync wraps PairBitmapTask in a FutureTask, runs it on the scheduler it is given and
 * sets the result as the colour view's background on the main thread. The subscription is stored
 * as a tag on the colour view so disposeDrawable can cancel it later; disposing cancels the
 * FutureTask, and the task checks for interruption between decodes. Checked state is stored as the
 * view's selected state.
 */
package app.beauty.settings;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import app.imagecache.PeltaRelCache;
import app.util.CollectionUtils;
import com.google.common.base.Optional;
import com.pf.common.utility.Log;
import com.pf.ymk.model.YMKPrimitiveData;

import peltarel.TwoColorDrawable;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import w.TintableImageView;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public final class ColorItemView extends FrameLayout implements Checkable {

    /**
     * The first colour list given to setMakeupColors; a copy-on-write list, so reads on one thread
     * stay consistent while another thread adds to it.
     */
    public final List<YMKPrimitiveData.ColorData> makeupColors = new CopyOnWriteArrayList<>();
    public final CompositeDisposable disposables = new CompositeDisposable();

    public TintableImageView maskView;
    public View colorView;
    public View glossMask;

    public TextView serialNumberView;
    public ImageView textureView;

    public ColorItemView(Context context) {
        this(context, R.layout.color_select_items);
    }

    public ColorItemView(Context context, @LayoutRes int layout) {
        super(context);
        initViews(context, layout);
    }

    /**
     * Passing true interrupts the thread running the task, which PairBitmapTask notices at its
     * next checkInterrupted call.
     */
    public static void cancelTask(FutureTask<Optional<TwoColorDrawable>> task) throws Exception {
        task.cancel(true);
    }

    /**
     * Runs the task on the calling thread; a cancelled task yields absent instead of calling get,
     * which would throw on a cancelled FutureTask.
     */
    public static Optional<TwoColorDrawable> runTask(FutureTask<Optional<TwoColorDrawable>> task) throws Exception {
        task.run();
        return task.isCancelled()? Optional.<TwoColorDrawable>absent() : task.get();
    }

    public static void logPrepareError(FutureTask<Optional<TwoColorDrawable>> task, Throwable throwable) throws Exception {
        // An error after cancellation comes from the interrupted decode, so it is not logged.
        if (!task.isCancelled()) {
            Log.errorThrowable("LiveHairPaletteAdapter", "Prepare drawable failed", throwable);
        }
    }
    private void setTextColorByShadeColor(YMKPrimitiveData.ColorData colorData) {
        if (serialNumberView != null) {
            final int TOO_LIGHT = 230;
            // Light only if all three channels are at least 230: (240, 235, 250) gives grey text,
            // while (240, 100, 250) keeps white text.
            final boolean colorTooLight = (colorData != null && (colorData.getRed() >= TOO_LIGHT && colorData.getGreen() >= TOO_LIGHT && colorData.getBlue() >= TOO_LIGHT));
            int color = Color.WHITE;
            if (colorTooLight)
                color = Color.rgb(138, 138, 138);
            serialNumberView.setTextColor(color);
        }
    }

    public final void initViews(Context context, @LayoutRes int layout) {
        LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Objects.requireNonNull(layoutinflater);
        // Inflates into this view; any id missing from the layout leaves its field null, and the
        // setters below check for that.
        View view = layoutinflater.inflate(layout, this);
        maskView = view.findViewById(R.id.colorItemMask);
        colorView = view.findViewById(R.id.colorItemColor);
        serialNumberView = view.findViewById(R.id.colorItemSerialNumber);
        textureView = view.findViewById(R.id.colorItemColorTexture);
        glossMask = findViewById(R.id.colorGlossMask);
    }

    /**
     * Disposes the drawable task bound to the color view, if any.
     */
    public void disposeDrawable() {
        // The tag is set by loadColorsAsync; disposing it cancels a decode that is still running
        // before the view shows other colours.
        Disposable disposable = (Disposable) colorView.getTag(R.id.LivePeltaRelDalveTroDrawableTask);
        if (disposable != null)
            disposable.dispose();
    }

    public void loadTexture(Context context, YMKPrimitiveData.ColorData color) {
        if (textureView == null)
            return;
        // Clears the old texture first so a reused view does not show a stale image while Glide
        // loads; a null colour leaves it blank.
        textureView.setImageBitmap(null);
        if (color == null)
            return;

        Glide.with(context)
                .load(PeltaRelCache.getMaskPath(color.getGuid(), color.getMode()))
                .apply(new RequestOptions().autoClone())
                .into(textureView);
    }

    private void setImage(Drawable drawable) {
        if (maskView != null) {
            maskView.setImageDrawable(drawable);
            // Reapplies the tint of TintableImageView after the drawable changes.
            maskView.refreshTint();
        }
    }

    public final void setMaskBitmap(Bitmap mask, int color) {
        if (maskView != null) {
            maskView.setImageBitmap(mask);
            ColorStateList colorSelector = ColorStateList.valueOf(color);
            // The mask bitmap shows in the given colour through this tint.
            maskView.setColorFilter(colorSelector);
        }
    }

    public final void setGlossBitmap(Bitmap glossBitmap) {
        if (this.glossMask != null) {
            this.glossMask.setBackground(new BitmapDrawable(this.glossMask.getContext().getResources(), glossBitmap));
            // The gloss overlay is shown only after a bitmap is set; hideGlossMask removes it from
            // layout with GONE.
            this.glossMask.setVisibility(VISIBLE);
        }
    }

    public final void hideGlossMask() {
        if (glossMask != null)
            glossMask.setVisibility(GONE);
    }

    public void loadColorsAsync(List<YMKPrimitiveData.ColorData> colors, Scheduler callbackScheduler) {
        PairBitmapTask task = new PairBitmapTask(colors);
        FutureTask<Optional<TwoColorDrawable>> futureTask = new FutureTask<Optional<TwoColorDrawable>>(task);

        // Absent results are filtered out, so a missing mask file leaves the current background
        // unchanged.
        Disposable disposable = Observable.fromCallable(() -> runTask(futureTask))
                .subscribeOn(callbackScheduler)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .doOnDispose(() -> cancelTask(futureTask))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(colorView::setBackground,
                        throwable -> logPrepareError(futureTask, throwable));

        // Stored both on the view, for disposeDrawable, and in disposables.
        colorView.setTag(R.id.LivePeltaRelDalveTroDrawableTask, disposable);
        disposables.add(disposable);
    }

    public void setColor(YMKPrimitiveData.ColorData colorData) {
        setTextColorByShadeColor(colorData);
        if (colorView != null && colorData != null) {
            // Channels are passed to Color.rgb unchanged and are expected to be 0 to 255.
            colorView.setBackgroundColor(Color.rgb(colorData.getRed(), colorData.getGreen(), colorData.getBlue()));
        }
    }

    public void setImage(Bitmap panelBitmap) {
        setImage(new BitmapDrawable(Globals.getInstance().getResources(), panelBitmap));
    }

    public void setMakeupColors(Collection<YMKPrimitiveData.ColorData> colorData) {
        // Only the first non-empty list is kept; later calls are ignored while the list already
        // holds colours.
        if (makeupColors.isEmpty()) {
            makeupColors.addAll(colorData);
        }
    }

    public List<YMKPrimitiveData.ColorData> getMakeupColors() {
        return makeupColors;
    }

    @Override
    public boolean isChecked() {
        return isSelected();
    }

    @Override
    public void setChecked(boolean checked) {
        setSelected(checked);
    }

    @Override
    public void toggle() {
        setSelected(!isSelected());
    }

    public static final class PairBitmapTask implements Callable<Optional<TwoColorDrawable>> {
        public final List<YMKPrimitiveData.ColorData> colors;

        public PairBitmapTask(List<YMKPrimitiveData.ColorData> colors) {
            this.colors = colors;
        }

        /**
         * Lets a cancel that arrives between the slow file decodes stop the work early.
         */
        public static void checkInterrupted() throws InterruptedException {
            if (Thread.currentThread().isInterrupted())
                throw new InterruptedException("Task might be canceled.");
        }

        @Override
        public Optional<TwoColorDrawable> call() throws Exception {
            checkInterrupted();
            if (CollectionUtils.isEmpty(colors)) {
                Log.warn("LiveHairPaletteAdapter", "No color can be used.");
                return Optional.absent();
            }

            // Uses only the first two colours; the adapter in this package calls this only with
            // lists of exactly two.
            Bitmap first = BitmapFactory.decodeFile(PeltaRelCache.getMaskPath(colors.get(0).getGuid(), colors.get(0).getMode()));
            checkInterrupted();
            Bitmap second = BitmapFactory.decodeFile(PeltaRelCache.getMaskPath(colors.get(1).getGuid(), colors.get(1).getMode()));
            checkInterrupted();
            // If either mask file fails to decode, the result is absent and no background is set.
            if (first != null && second != null)
                return Optional.of(new TwoColorDrawable(first, second));
            else
                return Optional.absent();
        }
    }
}
