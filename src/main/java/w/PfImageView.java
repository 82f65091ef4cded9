/*
 * Extends ImageView to load a Uri through Glide and to size itself from the loaded image.
 * loadWithOptions builds RequestOptions from the XML attributes that readAttributes stores and
 * from per-call override sizes. It then starts either an animated GIF request or a bitmap request.
 * The request callbacks record the outcome in the bitmap, bitmapWidth, bitmapHeight, finishLoaded
 * and loadFailed fields, and onMeasure reads these, or the stored override size, to choose
 * dimensions and sometimes an image matrix by resizeMode. A repeat load of the same Uri is skipped
 * unless notIgnoreSameUri is set or the last load failed.
 */
package w;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.appinfo.PfCommons;
import app.util.ResourceUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.pf.common.utility.Log;

import java.io.File;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import transformation.ProportionCropTransformation;
import transformation.RectCropTransformation;

public class PfImageView extends ImageView {

  /**
   * Placeholder resource used when the bc_default_image attribute is absent; createPlaceholder
   * resolves it through ResourceUtils.
   */
  public static final int DEFAULT_IMAGE_RES = R.color.transparent_background;

  public interface ImageChangeListener {
    void onImageChanged(ImageView imageView);
  }

  public interface BitmapSetListener {
    void onBitmapSet(Bitmap bitmap);
  }

  public interface SizeSetListener {
    void onSizeSet(int width, int height);
  }

  public interface BitmapLoadListener extends RequestListener<Bitmap> {}

  /**
   * Read by measureByResizeMode: 0 leaves measuring to ImageView, 1 fits width, 2 fits height, 3
   * fills the spec and scales by width, 4 uses the portrait frame logic, 5 and 6 make a square
   * from the width or height, and 7 follows the image aspect until loading finishes; any other
   * value falls back to ImageView. Modes 1 and 2 also pick the Glide override size in
   * buildRequestOptions.
   */
  public int resizeMode;
  public int defaultImageRes = DEFAULT_IMAGE_RES;
  public int fadeInDuration = 300;
  public boolean circleBitmap;
  public boolean squircleBitmap;
  public int squircleRadius;
  public boolean animationEnabled;
  public boolean cacheOnDisk = true;
  public boolean autoPlay;

  /**
   * Sizes from the last loadWithOptions call, 0 when the argument was null; measureByResizeMode
   * prefers them over the bitmap size only when both are nonzero.
   */
  public int overrideWidth;
  public int overrideHeight;

  /**
   * When false and a bitmap is already held, createPlaceholder returns null, so the old image
   * stays visible until the new one arrives.
   */
  public boolean drawDefaultWhenChanging = true;
  public boolean adjudgePortraitCenterCrop;
  /**
   * Multiplies the vertical offset in adjustPortraitCenterCrop and in resizeMode 4, so 1.0 centers
   * the overflow and 0 aligns the image to the top.
   */
  public float portraitCenterCropScale = 1.0f;
  public ImageChangeListener imageChangeListener;

  /**
   * Pixel size of the current image, reset to 0 when a load starts and filled in by the success
   * callbacks.
   */
  public int bitmapWidth;
  public int bitmapHeight;
  /**
   * True only after the current request has delivered a resource; resizeMode 7 switches to the raw
   * measure spec once it is set.
   */
  public boolean finishLoaded;
  public Bitmap bitmap;
  /**
   * Set on failure and cleared on success; while true, the next loadWithOptions call reloads even
   * for the same Uri.
   */
  public boolean loadFailed;

  public BitmapSetListener bitmapSetListener;
  public BitmapLoadListener imageLoadingListener;
  public SizeSetListener sizeSetListener;

  /**
   * readAttributes leaves both crops null unless a side is positive; if both are set,
   * buildRequestOptions applies only cropRect.
   */
  public Rect cropRect;
  public RectF cropProportion;

  public boolean notIgnoreSameUri;
  /**
   * Uri of the last started request, compared with equals to skip repeat loads.
   */
  public Uri uri;
  public PfImageView(Context context) {
    this(context, null, 0);
  }

  public PfImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PfImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Edit mode returns before attributes are read, so layout previews keep the field defaults.
    if (isInEditMode()) {
      return;
    }

    readAttributes(context, attrs, defStyle);

    // The listener returns false, so it consumes no touch and normal click handling still runs.
    setOnTouchListener(
        new OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            return false;
          }
        });
  }

  /**
   * Only the bitmap path uses this; with animation on, Glide cross-fades over fadeInDuration ms
   * (300 by default), otherwise the bitmap appears at once.
   */
  private TransitionOptions<?, Bitmap> getTransitionOptions() {
    if (animationEnabled) {
      return BitmapTransitionOptions.withCrossFade(fadeInDuration);
    } else {
      return new BitmapTransitionOptions().dontTransition();
    }
  }

  /**
   * Builds a center-crop matrix by hand: it compares aspect ratios by cross-multiplying, scales
   * the image so it covers the padded area, and centers the overflow. Example: a 1000x2000 bitmap
   * in a 500x500 area gives 1000*500 < 500*2000, so the scale is 0.5, the drawn height is 1000,
   * and plusY is (500-1000)*0.5 = -250, multiplied by portraitCenterCropScale.
   */
  public final void adjustPortraitCenterCrop(Bitmap bitmap) {
    if (bitmap != null && adjudgePortraitCenterCrop) {
      int bitmapWidth = bitmap.getWidth();
      int bitmapHeight = bitmap.getHeight();
      Matrix matrix = getImageMatrix();
      int bitmapShowWidth = getWidth() - getPaddingLeft() - getPaddingRight();
      int bitmapShowHeight = getHeight() - getPaddingTop() - getPaddingBottom();
      float plusX = 0.0f;
      float plusY = 0.0f;

      float scale;
      // Relatively wider image: fit the height and center it horizontally.
      if (bitmapWidth * bitmapShowHeight > bitmapShowWidth * bitmapHeight) {
        scale = bitmapShowHeight / (float) bitmapHeight;
        plusX = (bitmapShowWidth - bitmapWidth * scale) * 0.5f;
      } else {
        scale = bitmapShowWidth / (float) bitmapWidth;
        plusY = (bitmapShowHeight - bitmapHeight * scale) * 0.5f * portraitCenterCropScale;
      }

      matrix.setScale(scale, scale);
      // Adds 0.5 and truncates to move by whole pixels.
      matrix.postTranslate((int) (plusX + 0.5f), (int) (plusY + 0.5f));

      setImageMatrix(matrix);
    }
  }

  /**
   * Placeholder shown while loading: a ColorDrawable parsed from placeholderColor if one is given,
   * else the defaultImageRes drawable. Color.parseColor throws IllegalArgumentException for a
   * string it cannot parse.
   */
  @Nullable
  public final Drawable createPlaceholder(@Nullable String placeholderColor) {
    if (drawDefaultWhenChanging || bitmap == null) {
      if (placeholderColor == null) {
        return ResourceUtils.getDrawable(defaultImageRes);
      } else {
        return new ColorDrawable(Color.parseColor(placeholderColor));
      }
    }
    return null;
  }

  /**
   * Override size precedence: explicit arguments first (a missing axis becomes 1), then resizeMode
   * 1 or 2 with the screen width or height, then the view's laid-out size, then its layout params.
   * If none of these applies, no override is set. Example: resizeMode 1 on a 1080-px-wide screen
   * gives override(1080, 1). None of these checks run when resizeMode is 0 and no override is
   * passed.
   */
  public final RequestOptions buildRequestOptions(String placeholderColor, Integer overrideWidth, Integer overrideHeight) {
    RequestOptions options = new RequestOptions().placeholder(createPlaceholder(placeholderColor)).diskCacheStrategy(cacheOnDisk ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE);
    if (resizeMode != 0 || overrideWidth != null || overrideHeight != null) {
      if (overrideWidth != null || overrideHeight != null) {
        options = options.override(overrideWidth != null ? overrideWidth : 1, overrideHeight != null ? overrideHeight : 1);
      } else if (resizeMode == 1) {  // FIT_WIDTH
        options = options.override(getContext().getResources().getDisplayMetrics().widthPixels, 1);
      } else if (resizeMode == 2) {  // FIT_HEIGHT
        options = options.override(1, getContext().getResources().getDisplayMetrics().heightPixels);
      } else if (getWidth() > 0 || getHeight() > 0) {
        options = options.override(getWidth() > 0 ? getWidth() : getContext().getResources().getDisplayMetrics().widthPixels,
            getHeight() > 0 ? getHeight() : getContext().getResources().getDisplayMetrics().heightPixels);
      } else if (getLayoutParams().width > 0 || getLayoutParams().height > 0) {
         // Before layout, positive layout-param sizes are used; MATCH_PARENT and WRAP_CONTENT are
         // negative, so those axes fall back to the screen size. This branch expects the view to
         // have layout params.
         options = options.override(getLayoutParams().width > 0 ? getLayoutParams().width : getContext().getResources().getDisplayMetrics().widthPixels,
             getLayoutParams().height > 0 ? getLayoutParams().height : getContext().getResources().getDisplayMetrics().heightPixels);
      }
    }
    
    if (this.cropRect != null) {
      options = options.transform(new RectCropTransformation(this.cropRect));
    } else if (this.cropProportion != null) {
      options = options.transform(new ProportionCropTransformation(this.cropProportion));
    }

    // A circle crop takes precedence over rounded corners when both flags are set.
    if (this.circleBitmap) {
      options = options.circleCrop();
    } else if (this.squircleBitmap) {
      options = options.transform(new RoundedCorners(this.squircleRadius));
    }
    return options;
  }

  /**
   * Detects a GIF by extension. For content URIs the extension comes from the MIME type reported
   * by the ContentResolver; for other URIs it comes from the path's file name. The comparison
   * ignores case, so a path ending in .GIF counts.
   */
  public final boolean isGifUri(@NonNull Uri uri) {
    String extension;
    if ("content".equals(uri.getScheme())) {
      final ContentResolver cr = PfCommons.getAppContext().getContentResolver();
      extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(cr.getType(uri));
    } else {
      extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
    }
    return "gif".equalsIgnoreCase(extension);
  }
 
  /**
   * Returns true when it has set the measured size itself, and false to make onMeasure use
   * ImageView measuring. Modes 5 and 6 need no image size. The other modes need a nonzero image
   * size from the overrides, the held bitmap or a BitmapDrawable, and return false without one.
   */
  public final boolean measureByResizeMode(int widthMeasureSpec, int heightMeasureSpec) {
    if (resizeMode == 5) {
      int width = MeasureSpec.getSize(widthMeasureSpec);
      setMeasuredDimension(width, width);
      return true;
    } else if (resizeMode == 6) {
      int height = MeasureSpec.getSize(heightMeasureSpec);
      setMeasuredDimension(height, height);
      return true;
    }

    int bitmapWidth = 0;
    int bitmapHeight = 0;
    // The override size counts only when both axes are nonzero.
    if (overrideWidth != 0 && overrideHeight != 0) {
      bitmapWidth = overrideWidth;
      bitmapHeight = overrideHeight;
    } else if (bitmap != null) {
      bitmapWidth = bitmap.getWidth();
      bitmapHeight = bitmap.getHeight();
    } else {
      Drawable drawable = getDrawable();
      if (drawable instanceof BitmapDrawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        bitmapWidth = (bitmap != null) ? bitmap.getWidth() : 0;
        bitmapHeight = (bitmap != null) ? bitmap.getHeight() : 0;
      }
    }
    if (bitmapWidth == 0 || bitmapHeight == 0) {
      return false;
    }

    // Fit width: the height follows the image aspect, rounded up; width 1080 with a 400x300 image
    // gives ceil(1080*300/400) = 810.
    if (resizeMode == 1) {
      int width = MeasureSpec.getSize(widthMeasureSpec);
      int height = (int) Math.ceil(width * (float) bitmapHeight / (float) bitmapWidth);
      setMeasuredDimension(width, height);
    } else if (resizeMode == 2) {
      int height = MeasureSpec.getSize(heightMeasureSpec);
      int width = (int) Math.ceil(height * (float) bitmapWidth / (float) bitmapHeight);
      setMeasuredDimension(width, height);
    } else if (resizeMode == 3) {
      int width = MeasureSpec.getSize(widthMeasureSpec);
      int height = MeasureSpec.getSize(heightMeasureSpec);
      setMeasuredDimension(width, height);
      setScaleType(ScaleType.MATRIX);
      Matrix matrix = getImageMatrix();
      float scale = (float) width / bitmapWidth;
      matrix.setScale(scale, scale, 0, 0);
      setImageMatrix(matrix);
    } else if (resizeMode == 4) {
      float bitmapScale = bitmapWidth / ((float) bitmapHeight);
      // Images at least as wide as 3:4 (width/height >= 0.75) are center-cropped at their own
      // aspect; narrower ones go into a fixed 3:4 frame.
      if (bitmapScale >= 0.75f) {
        setScaleType(ScaleType.CENTER_CROP);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) Math.ceil(width * (float) bitmapHeight / (float) bitmapWidth);
        setMeasuredDimension(width, height);
      } else {
        // Narrow images get a 3:4 frame
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) Math.ceil(width * 4.0f / 3.0f);
        setMeasuredDimension(width, height);

        setScaleType(ScaleType.MATRIX);
        Matrix matrix = getImageMatrix();

        // The target width is 0.5625 of the frame height, and newBitmapShowHeight is the width the
        // image would have if drawn frame-high. Example: width 300 gives frame height 400, target
        // width 225, and for a 500x1000 image (bitmapScale 0.5) newBitmapShowHeight is 200.
        int newBitmapShowWidth = (int) ((0.5625f * height));
        int newBitmapShowHeight = (int) Math.ceil(bitmapScale * height);

        float scale = ((float) newBitmapShowHeight) / bitmapWidth;
        // The first scale draws the image exactly frame-high and newBitmapShowHeight wide. It is
        // kept, centered horizontally, when that width reaches the target, roughly for aspects
        // from 0.5625 up to 0.75.
        if ((scale * bitmapWidth) >= newBitmapShowWidth) {
          matrix.setScale(scale, scale);
          matrix.postTranslate((width - newBitmapShowHeight) / 2.0f, 0.0f);
        } else {
          // Narrower images are scaled to the target width and centered, and their vertical
          // overflow is centered and multiplied by portraitCenterCropScale. In the example, scale
          // 0.4 gives 200 < 225, so the scale becomes 0.45, the drawn height is 450, the x offset
          // is 37.5 and the y offset is -25 at scale 1.0.
          scale = ((float) newBitmapShowWidth) / bitmapWidth;
          float plusX = 0.0f;
          float plusY = -(bitmapHeight * scale - height) / 2.0f;
          matrix.setScale(scale, scale);
          matrix.postTranslate(plusX + (width - newBitmapShowWidth) / 2.0f, plusY * portraitCenterCropScale);
        }

        setImageMatrix(matrix);
      }
    } else if (resizeMode == 7) {
      // Until the load finishes, one axis comes from the spec and the other from the image aspect
      // (height in landscape, width in portrait); after that, the spec sizes are used as given.
      if (finishLoaded) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
      } else {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
          int height = MeasureSpec.getSize(heightMeasureSpec);
          int width = (int) Math.ceil(height * (float) bitmapWidth / (float) bitmapHeight);
          setMeasuredDimension(width, height);
        } else {
          int width = MeasureSpec.getSize(widthMeasureSpec);
          int height = (int) Math.ceil(width * (float) bitmapHeight / (float) bitmapWidth);
          setMeasuredDimension(width, height);
        }
      }
    } else {
      return false;
    }

    return true;
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Mode 0, and any case measureByResizeMode declines, use the normal ImageView measurement.
    if (resizeMode == 0 || !measureByResizeMode(widthMeasureSpec, heightMeasureSpec)) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  public final void readAttributes(Context context, AttributeSet attrs, int defStyle) {
    // Each attribute keeps its default when absent; for example, the squircle radius defaults to 5
    // dp converted to pixels.
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PfImageView, defStyle, 0);
    resizeMode = ta.getInteger(R.styleable.PfImageView_bc_resize_mode, 0);
    defaultImageRes = ta.getResourceId(R.styleable.PfImageView_bc_default_image, DEFAULT_IMAGE_RES);
    circleBitmap = ta.getBoolean(R.styleable.PfImageView_bc_circle_bitmap, false);
    squircleBitmap = ta.getBoolean(R.styleable.PfImageView_bc_squircle_bitmap, false);
    squircleRadius = ta.getDimensionPixelOffset(R.styleable.PfImageView_bc_squircle_radius, ResourceUtils.dpToPx(5));
    animationEnabled = ta.getBoolean(R.styleable.PfImageView_bc_fade_In_displayer, false);
    fadeInDuration = ta.getInteger(R.styleable.PfImageView_bc_fade_In_duration, 300);
    notIgnoreSameUri = ta.getBoolean(R.styleable.PfImageView_bc_not_ignore_same_uri, false);
    adjudgePortraitCenterCrop = ta.getBoolean(R.styleable.PfImageView_bc_adjudge_portrait_center_crop, false);
    portraitCenterCropScale = ta.getFloat(R.styleable.PfImageView_bc_adjudge_portrait_center_crop_scale, 1.0f);

    // The crop insets are stored only if at least one side is positive, so all-zero attributes add
    // no crop transform.
    Rect cropRect = new Rect();
    cropRect.top = ta.getDimensionPixelSize(R.styleable.PfImageView_bc_crop_top, 0);
    cropRect.bottom = ta.getDimensionPixelSize(R.styleable.PfImageView_bc_crop_bottom, 0);
    cropRect.left = ta.getDimensionPixelSize(R.styleable.PfImageView_bc_crop_left, 0);
    cropRect.right = ta.getDimensionPixelSize(R.styleable.PfImageView_bc_crop_right, 0);
    if (cropRect.top > 0 || cropRect.bottom > 0 || cropRect.left > 0 || cropRect.right > 0) {
      this.cropRect = cropRect;
    }

    RectF cropProportion = new RectF();
    cropProportion.top = ta.getFloat(R.styleable.PfImageView_bc_crop_proportion_top, 0.0f);
    cropProportion.bottom = ta.getFloat(R.styleable.PfImageView_bc_crop_proportion_bottom, 0.0f);
    cropProportion.left = ta.getFloat(R.styleable.PfImageView_bc_crop_proportion_left, 0.0f);
    cropProportion.right = ta.getFloat(R.styleable.PfImageView_bc_crop_proportion_right, 0.0f);
    if (cropProportion.top > 0.0f || cropProportion.bottom > 0.0f || cropProportion.left > 0.0f || cropProportion.right > 0.0f) {
      this.cropProportion = cropProportion;
    }
    cacheOnDisk = ta.getBoolean(R.styleable.PfImageView_bc_cache_on_disk, true);

    autoPlay = ta.getBoolean(R.styleable.PfImageView_bc_auto_play, false);
    // Recycling ends use of the TypedArray, so every attribute read must come before this line.
    ta.recycle();
  }

  public void loadUri(final Uri uri, Integer overrideWidth, Integer overrideHeight) {
    // Passes no placeholder color, so defaultImageRes serves as the placeholder.
    loadWithOptions(uri, overrideWidth, overrideHeight, null);
  }

  public void loadWithOptions(final Uri uri, Integer overrideWidth, Integer overrideHeight, String placeholderColor) {
    // Skips the load only when the Uri equals the last one, the last load did not fail and
    // notIgnoreSameUri is off. If Glide.with throws, the error is logged and the call returns
    // before any state changes.
    if (notIgnoreSameUri || loadFailed || this.uri == null || !this.uri.equals(uri)) {
      RequestManager requestManager;
      try {
        requestManager = Glide.with(this);
      } catch (Throwable throwable) {
        Log.wtfThrowable("PfImageView", throwable);
        return;
      }
      this.uri = uri;
      // Options are built before bitmap is cleared, so createPlaceholder still sees the previous
      // bitmap and can keep it on screen. The reset then makes measurement and the getters report
      // no image until a callback fills them in.
      RequestOptions options = buildRequestOptions(placeholderColor, overrideWidth, overrideHeight);
      bitmapWidth = bitmapHeight = 0;
      bitmap = null;
      finishLoaded = false;
      // GIFs animate only when autoPlay is set; otherwise a GIF Uri takes the bitmap path and
      // loads as a still bitmap.
      if (this.autoPlay && uri != null && isGifUri(uri)) {
        requestManager.asGif().load(uri)
        .apply(options).listener(new RequestListener<GifDrawable>() {
          @Override
          public boolean onResourceReady(GifDrawable bitmapDrawable, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
            loadFailed = false;
            finishLoaded = true;
            // The first frame serves as the bitmap for size and listeners; if it is null, the
            // drawable's intrinsic size is used instead.
            bitmap = bitmapDrawable.getFirstFrame();
            if (bitmap != null) {
              bitmapWidth = bitmap.getWidth();
              bitmapHeight = bitmap.getHeight();
            } else {
              bitmapWidth = bitmapDrawable.getIntrinsicWidth();
              bitmapHeight = bitmapDrawable.getIntrinsicHeight();
            }
            if (sizeSetListener != null) {
              sizeSetListener.onSizeSet(bitmapWidth, bitmapHeight);
            }
            if (bitmapSetListener != null) {
              bitmapSetListener.onBitmapSet(bitmap);
            }
            // The outer listener gets null for the bitmap and target because it is typed for
            // bitmaps; its return value tells Glide whether to skip setting the resource.
            return imageLoadingListener != null && imageLoadingListener.onResourceReady(null, model, null, dataSource, isFirstResource);
          }

          @Override
          public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<GifDrawable> target,
              boolean isFirstResource) {
            // Marking the failure makes the next call with the same Uri retry.
            loadFailed = true;
            return imageLoadingListener != null && imageLoadingListener.onLoadFailed(exception, model, null, isFirstResource);
          }
        }).into(PfImageView.this);
      } else {
        // BitmapImageViewTarget sets the result through setImageBitmap, so the override below
        // applies the portrait matrix and notifies imageChangeListener.
        requestManager.asBitmap().load(uri)
        .transition(getTransitionOptions())
        .apply(options)
        .listener(new BitmapLoadListener() {
          @Override
          public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            loadFailed = false;
            finishLoaded = true;
            // The qualifier is needed because the parameter shadows the field.
            PfImageView.this.bitmap = bitmap;
            if (PfImageView.this.bitmap != null) {
              bitmapWidth = PfImageView.this.bitmap.getWidth();
              bitmapHeight = PfImageView.this.bitmap.getHeight();
            }
            if (sizeSetListener != null) {
              sizeSetListener.onSizeSet(bitmapWidth, bitmapHeight);
            }
            if (bitmapSetListener != null) {
              bitmapSetListener.onBitmapSet(bitmap);
            }
            return imageLoadingListener != null && imageLoadingListener.onResourceReady(bitmap, model, target, dataSource, isFirstResource);
          }

          @Override
          public boolean onLoadFailed(@Nullable GlideException exception, Object model, Target<Bitmap> target,
              boolean isFirstResource) {
            loadFailed = true;
            return imageLoadingListener != null && imageLoadingListener.onLoadFailed(exception, model, target, isFirstResource);
          }
        }).into(new BitmapImageViewTarget(this));
      }

      // The override size is stored after the request starts, and a relayout is requested only
      // when it changed, so measureByResizeMode sees the new size.
      int oldOverrideWidth = this.overrideWidth;
      int oldOverrideHeight = this.overrideHeight;
      this.overrideWidth = (overrideWidth != null) ? overrideWidth : 0;
      this.overrideHeight = (overrideHeight != null) ? overrideHeight : 0;
      if (oldOverrideWidth != this.overrideWidth || oldOverrideHeight != this.overrideHeight) {
        requestLayout();
      }
    }
  }

  public void setAnimationEnabled(boolean enabled) {
    animationEnabled = enabled;
  }

  public void setOnBitmapSetListener(BitmapSetListener listener) {
    bitmapSetListener = listener;
  }

  public void setOnSizeSetListener(SizeSetListener listener) {
    sizeSetListener = listener;
  }

  public void setDrawDefaultWhenChangingImage(boolean drawDefaultWhenChangingImage) {
    this.drawDefaultWhenChanging = drawDefaultWhenChangingImage;
  }

  public void setImageChangeListener(ImageChangeListener listener) {
    imageChangeListener = listener;
  }

  public void setImageLoadingListener(BitmapLoadListener listener) {
    this.imageLoadingListener = listener;
  }

  @Override
  public void setBackgroundDrawable(Drawable background) {
    super.setBackgroundDrawable(background);
    // Background changes also count as image changes for the listener.
    if (imageChangeListener != null) {
      imageChangeListener.onImageChanged(this);
    }
  }

  @Override
  public void setBackgroundResource(int resId) {
    super.setBackgroundResource(resId);
    if (imageChangeListener != null) {
      imageChangeListener.onImageChanged(this);
    }
  }

  @Override
  public void setImageBitmap(Bitmap bitmap) {
    // The portrait matrix is set before ImageView receives the bitmap; the bitmap field itself is
    // left unchanged.
    adjustPortraitCenterCrop(bitmap);
    super.setImageBitmap(bitmap);
    if (imageChangeListener != null) {
      imageChangeListener.onImageChanged(this);
    }
  }

  @Override
  public void setImageURI(Uri uri) {
    // Routes setImageURI through Glide instead of ImageView's own decoding, so it gets the same
    // caching, placeholders and repeat-skip check.
    loadWithOptions(uri, null, null, null);
  }

  public boolean getFinishLoaded() {
    return finishLoaded;
  }

  public int getBitmapHeight() {
    return bitmapHeight;
  }

  public int getBitmapWidth() {
    return bitmapWidth;
  }

  /**
   * Reflects only bitmaps stored by the load callbacks, not ones passed directly to
   * setImageBitmap.
   */
  public boolean hasBitmap() {
    return bitmap != null;
  }

  public void setNotIgnoreSameUri(boolean notIgnoreSameUri) {
    this.notIgnoreSameUri = notIgnoreSameUri;
  }
}
