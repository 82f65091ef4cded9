/*
 * Adapts a Google Mobile Ads NativeAd into a UnifiedNativeAdMapper by copying its assets once at
 * construction, using empty strings, 0.0 or false for missing values. Images go through
 * NativeAdImage, which never hands back a null drawable or uri. The SDK records impressions and
 * clicks once trackViews binds the ad to a NativeAdView.
 */
package app.ads4

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import com.google.android.gms.ads.formats.NativeAd.Image
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class AdMobNativeAdMapper(private val nativeAd: NativeAd) : UnifiedNativeAdMapper() {
  init {
    headline = nativeAd.headline ?: ""
    body = nativeAd.body ?: ""
    callToAction = nativeAd.callToAction ?: ""
    starRating = nativeAd.starRating ?: 0.0
    store = nativeAd.store ?: ""
    images = convertImages(nativeAd.images)
    icon = NativeAdImage(
        nativeAd.icon?.drawable,
        nativeAd.icon?.uri,
        nativeAd.icon?.scale ?: 0.0
    )
    advertiser = nativeAd.advertiser ?: ""
    price = nativeAd.price ?: ""
    hasVideoContent = nativeAd.mediaContent?.hasVideoContent() ?: false
    // False on both means this mapper records no impressions or clicks itself; the SDK does that
    // once the ad is bound in trackViews.
    setOverrideImpressionRecording(false)
    setOverrideClickHandling(false)
  }

  /**
   * A null list yields an empty list; otherwise each image is wrapped in its original order.
   */
  fun convertImages(imageList: List<NativeAd.Image>?): List<Image> {
    val result: MutableList<Image> = ArrayList()
    if (imageList != null) {
      for (image in imageList) {
        result.add(NativeAdImage(image.drawable, image.uri, image.scale))
      }
    }
    return result
  }

  override fun trackViews(
      containerView: View,
      clickableAssetViews: Map<String?, View?>,
      nonClickableAssetViews: Map<String?, View?>
  ) {
    if (containerView is NativeAdView) {
      containerView.setNativeAd(nativeAd)
    }
  }

  class NativeAdImage(
      private var drawable: Drawable?,
      private var uri: Uri?,
      private var scale: Double
  ) : Image() {
    override fun getDrawable(): Drawable {
      // A missing drawable becomes a transparent ColorDrawable, so callers always receive a
      // non-null value.
      return drawable ?: ColorDrawable(Color.TRANSPARENT)
    }

    override fun getScale(): Double = scale

    override fun getUri(): Uri = uri ?: Uri.parse("")
  }
}
