package app.image.cache;

import android.content.Context;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.Resource;

/**
 * Util class implements Transformation which does not apply any transformation on a {@link Resource}
 *
 * @param <T> T indicates the resource type
 * @see Transformation for transformation
 */
public final class IdentityTransformation<T> implements Transformation<T>
{
    /**
     * One instance is shared by every resource type.
     */
    public static final Transformation<?> instance = new IdentityTransformation<>();

    /**
     * Returns a pass-through transformation.
     *
     * @param <T> T indicates the resource type
     */
    @NonNull
    public static <T> IdentityTransformation<T> getInstance()
    {
        // The unchecked cast holds for any T because the shared instance keeps no state and never
        // touches T.
        return (IdentityTransformation<T>) instance;
    }

    /**
     * Adds no bytes to the digest.
     */
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest)
    {
        // no update
    }

    @Override
    @NonNull
    public Resource<T> transform(@NonNull Context context, @NonNull Resource<T> resource, int outWidth, int outHeight)
    {
        // Returns the very same resource; outWidth and outHeight are ignored.
        return resource;
    }
}
