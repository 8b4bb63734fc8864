/*
 * Configures Glide through its module hook: a 100 MiB disk cache in the app's internal cache
 * directory and ARGB_8888 as the preferred decode format. No components are registered.
 */
package id.paprika.paprika.configuration;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class PaprikaGlideModule implements GlideModule {
  /**
   * 100 * 1024 * 1024 = 104,857,600 bytes.
   */
  private final int diskCacheSize =  100 * 1024 * 1024;

  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
    builder.setDiskCache(new InternalCacheDiskCacheFactory(context, diskCacheSize));
    builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
  }

  @Override
  public void registerComponents(Context context, Glide glide) {

  }
}
