package app.image.cache;

import androidx.annotation.NonNull;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

/**
 * A simple Resource implementation that provides access to a single object of a given type.
 *
 * @param <T> The type of the actual resource.
 */
public class SimpleResource<T> implements Resource<T>
{

    public final T data;

    public SimpleResource(@NonNull T data)
    {
        // Null is rejected here, so get() and getResourceClass() never see a null value.
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    @NonNull
    public Class<T> getResourceClass()
    {
        // Unchecked cast of the runtime class, which may be a subclass of T.
        return (Class<T>) data.getClass();
    }

    @NonNull
    @Override
    public final T get()
    {
        return data;
    }

    @Override
    public final int getSize()
    {
        // Reported as 1 whatever the object holds.
        return 1;
    }

    @Override
    public void recycle()
    {
    }

}
