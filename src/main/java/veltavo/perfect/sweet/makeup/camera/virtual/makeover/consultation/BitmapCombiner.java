/*
 * Combines a required main bitmap and optional side and bottom bitmaps into one image with a white
 * border. The Builder collects the inputs, the constructor fills in default sizes from the
 * Orientation, and buildAsync runs the orientation's layout on the io scheduler followed by
 * composeWithPadding. Portrait stacks every present bitmap in one column scaled to the width;
 * landscape stacks main and bottom in a left column and fits the side bitmap into a right area.
 * Bitmaps passed through stackBitmaps and the intermediate results are recycled along the way, so
 * inputs must not be used afterwards.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.consultation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.pf.common.utility.Log;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.Collection;

/**
 * <p>Utility to combine bitmaps, now there are two functions</p>
 * <ul>
 *     <li>portrait</li>
 *     <li>landscape</li>
 * </ul>
 */
public final class BitmapCombiner
{
    /**
     * Left column area in the 1920x1080 landscape layout: x 50 to 740 and y 36 to 1044, so 690
     * wide and 1008 tall; buildLandscape scales it by the ratio of the real size to this default.
     */
    public static final RectF leftRect = new RectF(50f, 36f, 50f + 690f, 1080f - 36f);
    /**
     * Right area for the side bitmap, x 790 to 1870 and y 36 to 1044, so 1080 by 1008, leaving a
     * 50 pixel gap after the left column and a 50 pixel right margin.
     */
    public static final RectF rightRect = new RectF(790f, 36f, 790f + 1080f, 1080f - 36f);
    /**
     * Bitmap filtering smooths every scaled draw made with this shared paint.
     */
    public static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public final Bitmap mainBitmap;
    public final Bitmap sideBitmap;
    public final Bitmap bottomBitmap;
    public final Rect padding;
    public final int width;
    public final int height;
    public final Orientation orientation;

    /**
     * combine the supplied bitmaps in vertical direction
     * @param bs a collection of bitmaps in the direction of the height
     * @param width the combined bitmap(except padding) should have this width
     * @return A new composited bitmap; the supplied bitmaps are recycled.
     */
    public static Bitmap stackBitmaps(@NonNull Iterable<Bitmap> bs, int width)
    {
        Collection<Bitmap> bitmaps = new ArrayList<>();
        for (Bitmap b : bs) {
            if (b != null) {
                // Scales to the target width while keeping the aspect ratio: a 540x960 bitmap with
                // width 1080 maps to 1080x1920; null entries are skipped.
                Matrix sideM = createRectMatrix(
                        new RectF(0, 0, b.getWidth(), b.getHeight()),
                        new RectF(0, 0, width, b.getHeight() * ((float) width / (float) b.getWidth())),
                        Matrix.ScaleToFit.CENTER
                );
                Bitmap scaled = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), sideM, true);
                bitmaps.add(scaled);

                // Bitmap.createBitmap may hand back the source itself when the matrix changes
                // nothing, so the original is recycled here only when a new copy was made.
                if (scaled != b) {
                    b.recycle();
                }
            }
        }

        // The height is the sum of the scaled heights; with no bitmaps it is 0, and createBitmap
        // throws IllegalArgumentException for a zero size.
        Bitmap result = Bitmap.createBitmap(width, totalHeight(bitmaps), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        int combinedHeight = 0;
        for (Bitmap b : bitmaps) {
            Rect src = new Rect(0, 0, b.getWidth(), b.getHeight());
            Rect dst = new Rect(0, combinedHeight, b.getWidth(), combinedHeight + b.getHeight());
            canvas.drawBitmap(b, src, dst, paint);
            combinedHeight += b.getHeight();
            // Each scaled bitmap is recycled once drawn, so only the result outlives this call.
            b.recycle();
        }

        return result;
    }

    /**
     * filter out the nullable bitmaps
     */
    public static Iterable<Bitmap> nonNullBitmaps(Bitmap... bs)
    {
        Collection<Bitmap> r = new ArrayList<>();

        for (Bitmap b : bs) {
            if (b != null) {
                r.add(b);
            }
        }

        return r;
    }

    /**
     * total the height of bitmaps
     */
    public static int totalHeight(@NonNull Iterable<Bitmap> bs)
    {
        int height = 0;
        for (Bitmap b : bs) {
            height += b.getHeight();
        }

        return height;
    }

    public static Matrix createRectMatrix(RectF src, RectF dst, Matrix.ScaleToFit stf)
    {
        Matrix m = new Matrix();
        m.setRectToRect(src, dst, stf);
        return m;
    }

    /**
     * add a white padding around the bitmap
     */
    public final Bitmap composeWithPadding(@NonNull Bitmap source)
    {
        // Landscape fills exactly width by height and stretches the source with FILL; portrait
        // keeps the source's own size, where CENTER between equal-size rects only shifts it by the
        // padding. Example: a 1080x3000 portrait source with 20 pixels of padding on every side
        // gives a 1120x3040 result.
        int w = orientation == Orientation.LANDSCAPE ? width : source.getWidth();
        int h = orientation == Orientation.LANDSCAPE ? height : source.getHeight();
        Bitmap r = Bitmap.createBitmap(padding.left + w + padding.right, padding.top + h + padding.bottom, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(r);
        canvas.drawColor(Color.WHITE);
        Matrix m = createRectMatrix(
                new RectF(0, 0, source.getWidth(), source.getHeight()),
                new RectF(padding.left, padding.top, padding.left + w, padding.top + h),
                orientation == Orientation.LANDSCAPE ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER
        );
        canvas.drawBitmap(source, m, paint);
        // The source is recycled here, so callers must use only the returned bitmap.
        source.recycle();

        return r;
    }

    public BitmapCombiner(Builder builder)
    {
        this.mainBitmap = builder.getMainBitmap(builder);
        this.sideBitmap = builder.getSideBitmap(builder);
        this.bottomBitmap = builder.getBottomBitmap(builder);
        this.padding = builder.getPadding(builder);

        this.orientation = builder.getOrientation(builder);
        // A width or height of zero or less falls back to the orientation default; the
        // one-argument Builder leaves both at 0, so a landscape build becomes 1920x1080.
        this.width = builder.getWidth(builder) > 0 ? builder.getWidth(builder) : orientation.getDefaultWidth();
        this.height = builder.getHeight(builder) > 0 ? builder.getHeight(builder) : orientation.getDefaultHeight();
    }

    /**
     * combine bitmap asynchronously
     */
    public Single<Bitmap> buildAsync()
    {
        // Nothing runs until subscription; layout and padding then run on the io scheduler, and
        // any throwable is logged and passed on as the error.
        return Single.create(new SingleOnSubscribe<Bitmap>()
                {
                    @Override
                    public void subscribe(@NonNull SingleEmitter<Bitmap> emitter)
                            throws Exception
                    {
                        try {
                            Bitmap r = orientation.build(BitmapCombiner.this);
                            r = composeWithPadding(r);
                            emitter.onSuccess(r);
                        } catch (Throwable e) {
                            Log.errorThrowable("BitmapCombiner", "build bitmap error", e);
                            emitter.onError(e);
                        }
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Multiplies each edge by its ratio: leftRect at ratios 0.5 and 0.5 becomes (25, 18, 370,
     * 522).
     */
    public static RectF scaleRect(RectF rect, float ratioX, float ratioY)
    {
        return new RectF(
                rect.left * ratioX,
                rect.top * ratioY,
                rect.right * ratioX,
                rect.bottom * ratioY
        );
    }

    /**
     * Draws sideBitmap centered and aspect-fitted into a new bitmap of the given size, leaving
     * uncovered margins transparent; sideBitmap must be non-null and is not recycled here.
     */
    public final Bitmap renderSide(int width, int height)
    {
        Bitmap r = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(r);
        Matrix m = createRectMatrix(
                new RectF(0, 0, sideBitmap.getWidth(), sideBitmap.getHeight()),
                new RectF(0, 0, width, height),
                Matrix.ScaleToFit.CENTER
        );
        canvas.drawBitmap(sideBitmap, m, paint);

        return r;
    }

    /**
     * Only the width field matters here; the result is as tall as the scaled bitmaps together.
     */
    public final Bitmap buildPortrait()
    {
        return stackBitmaps(
                nonNullBitmaps(mainBitmap, sideBitmap, bottomBitmap),
                width
        );
    }

    public final Bitmap buildLandscape()
    {
        // The ratios map the 1920x1080 layout to the requested size: width 960 and height 540 give
        // 0.5 each, so the left column is stacked 345 wide.
        float ratioX = (float)width / (float)Orientation.LANDSCAPE.getDefaultWidth();
        float ratioY = (float)height / (float)Orientation.LANDSCAPE.getDefaultHeight();
        Bitmap r = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(r);

        Iterable<Bitmap> leftBitmaps = nonNullBitmaps(mainBitmap, bottomBitmap);
        // The Builder takes mainBitmap as non-null, so this stack has at least one bitmap.
        Bitmap left = stackBitmaps(leftBitmaps, (int) (leftRect.width() * ratioX));

        // CENTER keeps the stack's aspect ratio, so a column taller than the scaled leftRect is
        // shrunk and centered horizontally inside it.
        Matrix m = createRectMatrix(
                new RectF(0, 0, left.getWidth(), left.getHeight()),
                scaleRect(leftRect, ratioX, ratioY),
                Matrix.ScaleToFit.CENTER
        );
        canvas.drawBitmap(left, m, paint);
        left.recycle();

        if (sideBitmap != null) {
            Bitmap right = renderSide(
                    (int) (rightRect.width() * ratioX),
                    (int) (rightRect.height() * ratioY)
            );

            // right already has the scaled rightRect's size, so this matrix is at most a slight
            // scale from integer truncation plus a shift into the right area.
            m = createRectMatrix(
                    new RectF(0, 0, right.getWidth(), right.getHeight()),
                    scaleRect(rightRect, ratioX, ratioY),
                    Matrix.ScaleToFit.CENTER
            );

            canvas.drawBitmap(right, m, paint);
            right.recycle();
        }

        return r;
    }

    public static class Builder
    {
        public final Bitmap mainBitmap;
        public Bitmap sideBitmap;
        public Bitmap bottomBitmap;
        public Orientation orientation;
        public Rect padding;
        public int width;
        public int height;

        /**
         * @param orientation portrait / landscape
         * @return the builder for building
         */
        public Builder setOrientation(@NonNull Orientation orientation)
        {
            this.orientation = orientation;
            return this;
        }

        public Builder setBottomBitmap(Bitmap bottomBitmap)
        {
            this.bottomBitmap = bottomBitmap;
            return this;
        }

        public Builder setSideBitmap(Bitmap sideBitmap)
        {
            this.sideBitmap = sideBitmap;
            return this;
        }

        public Builder setPadding(@NonNull Rect padding)
        {
            this.padding = padding;
            return this;
        }

        public Builder(@NonNull Bitmap mainBitmap, int width, int height)
        {
            this.orientation = Orientation.PORTRAIT;
            this.padding = new Rect();
            this.mainBitmap = mainBitmap;
            this.width = width;
            this.height = height;
        }

        public Builder(@NonNull Bitmap mainBitmap)
        {
            this.orientation = Orientation.PORTRAIT;
            this.padding = new Rect();
            this.mainBitmap = mainBitmap;
        }

        public BitmapCombiner build()
        {
            return new BitmapCombiner(this);
        }

        public static Rect getPadding(Builder builder)
        {
            return builder.padding;
        }

        public static Bitmap getBottomBitmap(Builder builder)
        {
            return builder.bottomBitmap;
        }

        public static Bitmap getSideBitmap(Builder builder)
        {
            return builder.sideBitmap;
        }

        public static Orientation getOrientation(Builder builder)
        {
            return builder.orientation;
        }

        public static int getWidth(Builder builder)
        {
            return builder.width;
        }

        public static int getHeight(Builder builder)
        {
            return builder.height;
        }

        public static Bitmap getMainBitmap(Builder builder)
        {
            return builder.mainBitmap;
        }
    }

    /**
     * Each constant carries its default canvas size and dispatches build to the matching layout
     * method of the combiner.
     */
    public enum Orientation
    {
        PORTRAIT(1080, 1920)
        {
            @Override
            public Bitmap build(BitmapCombiner combiner)
            {
                return combiner.buildPortrait();
            }
        },
        LANDSCAPE(1920, 1080)
        {
            @Override
            public Bitmap build(BitmapCombiner combiner)
            {
                return combiner.buildLandscape();
            }
        };

        private final int defaultWidth;
        private final int defaultHeight;

        Orientation(int width, int height)
        {
            defaultWidth = width;
            defaultHeight = height;
        }

        public abstract Bitmap build(BitmapCombiner combiner);

        public int getDefaultHeight()
        {
            return defaultHeight;
        }

        public int getDefaultWidth()
        {
            return defaultWidth;
        }
    }
}
