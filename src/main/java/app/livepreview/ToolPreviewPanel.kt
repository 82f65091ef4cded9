/*
 * Shows one product on the tool page. After the activity is created, it reads a one-time category
 * name from the pending bundle and looks up the product whose id is LiveSettings' eyeId. It fills
 * the views bound in onViewCreated, wires the panel buttons and writes the product's ids back into
 * LiveSettings. Every load ends by sending a message through doServerMessage: NONE on success or
 * when the id is empty, TRY_TOOL_PRODUCT_IS_EMPTY when no product matches. New intents reload
 * while a view exists, and the buy button acts on the stored toolInfo.
 */
package app.livepreview

import android.annotation.SuppressLint
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.beauty.settings.LiveBaseFragment
import app.response.ProductResponse2
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.camera.FlingGestureListener
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMK1to1RecommendProductEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.VideoConsultationUtility
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.clrtc.VideoConsultationPanelButtonUnit
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.videoconsultation.doserver.msg.MessageHelper
import com.pf.common.utility.Log
import com.pf.makeupcam.camera.LiveSettings
import com.pf.ymk.model.BeautyMode

/** Panel used to show product info in Tool page.
 *  */
class ToolPreviewPanel : LiveBaseFragment() {

  private var productImage: ImageView? = null
  private var productBrandName: TextView? = null
  private var productItemName: TextView? = null
  private var productSellingPrice: TextView? = null
  private var productOriginalPrice: TextView? = null
  private var toolProductContainer: View? = null

  private val viewCache: MutableMap<Int, View> = mutableMapOf()

  private var categoryName: String? = null

  /**
   * Set only by a successful showTool; stays null until then, and BuyClickListener checks for
   * that.
   */
  private var toolInfo: ProductResponse2.ProductEntry? = null

  /**
   * Without a pending bundle categoryName stays null; with one, a missing key gives "". The key is
   * then removed, so a later read of the same bundle finds nothing.
   */
  private fun readArguments() {
    getPendingBundle()?.let {
      categoryName = it.getString("BUNDLE_KEY_TOOL_CATEGORY_NAME", "")
      it.remove("BUNDLE_KEY_TOOL_CATEGORY_NAME")
    }
  }

  private fun showError(error: MessageHelper.Error) {
    doServerMessage.sendError(error)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    Log.debug(TAG, "onActivityCreated")
    super.onActivityCreated(savedInstanceState)

    readArguments()

    // onActivityCreated follows onViewCreated, so the views that showTool dereferences with !! are
    // already bound here.
    loadToolProduct()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    Log.debug(TAG, "onCreateView")
    return inflater.inflate(R.layout.panel_tool_preview, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    Log.debug(TAG, "onViewCreated")
    productImage = view.findViewById(R.id.imgProduct)
    productBrandName = view.findViewById(R.id.productBrandName)
    productItemName = view.findViewById(R.id.productItemName)
    productSellingPrice = view.findViewById(R.id.productSellingPrice)
    productOriginalPrice = view.findViewById(R.id.productOriginalPrice)
    if (productOriginalPrice != null) {
      // Strikes through the original price so it reads as the pre-discount amount.
      productOriginalPrice!!.paintFlags = productOriginalPrice!!.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    toolProductContainer = view.findViewById(R.id.toolProductContainerView)
  }

  fun canSwipeDismiss(): Boolean {
    return false
  }

  override fun handleNewIntent() {
    super.handleNewIntent()
    Log.debug(TAG, "onNewIntent")
    // Reloads only when a view exists, because showTool would throw on the unbound !! views.
    if (view != null) {
      loadToolProduct()
    }
  }

  private fun loadToolProduct() {
    Log.debug(TAG, "initUI")
    val toolProductId = LiveSettings.getInstance().eyeId
    // An empty id sends NONE rather than an error and leaves the views as they were.
    if (TextUtils.isEmpty(toolProductId)) {
      Log.debug(TAG, "toolProductId is empty")
      showError(MessageHelper.Error.NONE)
      return
    }

    Log.debug(TAG, "toolProductId: $toolProductId")

    showTool(toolProductId)
  }

  @SuppressLint("SetTextI18n")
  private fun showTool(toolProductId: String) {
    // The lookup uses categoryName as read earlier, which may be null or "" when the bundle lacked
    // the key.
    val result: ProductResponse2.ProductEntry? = VideoConsultationUtility.getCurrentInstance().findFormProductByBrand(categoryName, toolProductId)
    if (result != null) {
      Log.debug(TAG, "result: $result")
      toolInfo = result

      // update tool product view
      if (TextUtils.isEmpty(result.payload.getImageUrl())) {
        // INVISIBLE keeps the image's layout space, so the text beside it does not shift.
        productImage!!.visibility = View.INVISIBLE
      } else {
        productImage!!.setImageURI(Uri.parse(result.payload.getImageUrl()))
        productImage!!.visibility = View.VISIBLE
      }
      productBrandName!!.text = result.payload.getBrandName()
      productItemName!!.text = result.payload.getItemName()
      val lookPrice = VideoConsultationUtility.getCurrentInstance().getLookPrice(result)
      // Without a non-empty price, both price views keep whatever text they had before.
      if (lookPrice != null && !TextUtils.isEmpty(lookPrice.price)) {
        // Code, symbol and amount are joined with no spaces, e.g. "USD", "$", "12.00" gives
        // "USD$12.00".
        productSellingPrice!!.text = lookPrice.currencyCode + lookPrice.currencySymbol + lookPrice.price
        productOriginalPrice!!.text = lookPrice.currencyCode + lookPrice.currencySymbol + lookPrice.originalPrice
        // With an empty originalPrice the text would hold only the currency prefix, so the view is
        // hidden.
        productOriginalPrice!!.visibility = if (TextUtils.isEmpty(lookPrice.originalPrice)) View.GONE else View.VISIBLE
      }

      panelButtons.setButtonCallback(result)

      // Stores the brand name, product guid and category so other code reading LiveSettings sees
      // this product.
      LiveSettings.getInstance().setFaceEyeLipIds(result.payload.getBrandName(), result.guid, categoryName)

      toolProductContainer!!.visibility = View.VISIBLE
      // Sending NONE after a successful load replaces any earlier error message.
      showError(MessageHelper.Error.NONE)
    } else {
      Log.error(TAG, "toolInfo is null")
      showError(MessageHelper.Error.TRY_TOOL_PRODUCT_IS_EMPTY)
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    clearViewCache()
  }

  fun clearViewCache() {
    viewCache.clear()
  }

  override fun getContentView(): View? {
    return null
  }

  override fun initPanelButtons() {
    // The button's clicks go to BuyClickListener, which depends on toolInfo being set by showTool.
    panelButtons.showButton(BuyClickListener())
  }

  override fun getPanelButtonType(): VideoConsultationPanelButtonUnit.Type {
    // The add-to-cart button appears only when meeting info is present; otherwise no button type
    // is used.
    return if (hasMeetingInfo) {
      VideoConsultationPanelButtonUnit.Type.ADD_TO_CART
    } else VideoConsultationPanelButtonUnit.Type.NONE
  }

  override fun getPageName(): String {
    return "tool"
  }

  override fun getBeautyMode(): BeautyMode {
    return BeautyMode.UNDEFINED // no beauty mode
  }

  override fun onFlingDirection(direction: FlingGestureListener.Direction) {

  }

  private inner class BuyClickListener : View.OnClickListener {

    override fun onClick(v: View) {
      // Does nothing if tapped before showTool has stored a product.
      val info = toolInfo ?: return

      // Both a product id and a base UI are required; if either is missing the tap is ignored
      // silently.
      if (!info.payload.productId.isNullOrEmpty() && doServerMessage.baseUi != null) {
        // Reports a buy-now pick for the product's guid, then opens its product info on the same
        // base UI.
        doServerMessage.baseUi!!.sendProductPicked(info.guid, false, YMK1to1RecommendProductEvent.Operation.BUY_NOW, "")
        doServerMessage.baseUi!!.showToolProductInfo(info)
      }
    }
  }

  companion object {
    private const val TAG = "ToolPreviewPanel"
  }
}
