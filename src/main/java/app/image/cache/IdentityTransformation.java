package app.image.cache;

import android.content.Context;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

import storage.SkuCacheHelper;

import resource.BannerResponse;

/**
 * Util class implements SkuCacheHelper which does not apply any transformation on a {@link BannerResponse}
 *
 * @param <T> T indicates the resource type
 * @see SkuCacheHelper for transformation
 */
public final class IdentityTransformation<T> implements SkuCacheHelper<T>
{
    /**
     * One instance is shared by every resource type.
     */
    public static final SkuCacheHelper<?> instance = new IdentityTransformation<>();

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
    public void updateDigest(@NonNull MessageDigest messageDigest)
    {
        // no update
    }

    @Override
    @NonNull
    public BannerResponse<T> transform(@NonNull Context context, @NonNull BannerResponse<T> resource, int outWidth, int outHeight)
    {
        // Returns the very same resource; outWidth and outHeight are ignored.
        return resource;
    }
}
