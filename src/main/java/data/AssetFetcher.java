package data;

import android.content.res.AssetManager;

import androidx.annotation.NonNull;
import com.bumptech.glide.load.data.AssetPathFetcher;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens an input stream to an asset.
 */
public class AssetFetcher extends AssetPathFetcher<InputStream> {
  /**
   * @param assetManager The AssetManager to use to read assets.
   * @param assetPath The path to the asset.
   */
  public AssetFetcher(AssetManager assetManager, String assetPath) {
    super(assetManager, assetPath);
  }

  @Override
  @NonNull
  public Class<InputStream> getDataClass() {
    return InputStream.class;
  }

  @Override
  public void close(InputStream data) throws IOException {
    data.close();
  }

  @Override
  public InputStream loadResource(AssetManager assetManager, String path) throws IOException {
    // The path is relative to the assets folder; throws IOException when no asset exists there.
    return assetManager.open(path);
  }
}
