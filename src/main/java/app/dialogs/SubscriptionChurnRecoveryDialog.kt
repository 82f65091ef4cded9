/*
 * Offers a discounted subscription to a user who cancelled a subscription or a free trial, and
 * tries to win them back. The fragment's arguments carry the user data as a string. onCreate
 * parses that string and logs a show event. onActivityCreated then finds the views, creates
 * IAPUtils and the carousel, wires the continue, terms, privacy, restore and close actions, and
 * fills the texts through updateViews. A handler runnable keeps the carousel moving, but only
 * between onResume and onPause; a scroll listener jumps it back inside a tripled list so it
 * appears to loop. Continuing starts a purchase, and a successful purchase applies the web-store
 * state and dismisses the dialog.
 */
package app.dialogs

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.PopupSubscribeEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKChurnRecoveryEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPInfo
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPPrefHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPWebStoreHelper
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.SubscriptionChurnRecoveryData
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.common.CenterSmoothLinearLayout
import com.android.vending.billing.util.Purchase
import com.bumptech.glide.Glide
import com.torletro.beautycircle.Intents
import com.renvivel.model.Model
import com.pf.common.utility.Log
import com.pf.common.utility.ViewAnimationUtils
import com.bumptech.glide.request.RequestOptions
import app.ids.BaseDialogFragment
import app.makeup.upgrade.PremiumUpgradeHelper
import app.util.ClickThrottler
import app.util.HangupListeners
import app.util.LocaleUtils2
import app.util.ResourceUtils
import app.util.StringUtils2
import inapp.billing.PurchaseListener
import store.RestoreCallback
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.io.File

class SubscriptionChurnRecoveryDialog : BaseDialogFragment() {

    private val viewCache = mutableMapOf<Int, View>()
    private var recyclerView: RecyclerView? = null
    private var promoteInfoView: AppCompatTextView? = null
    private var contentView: AppCompatTextView? = null
    private var titleView: AppCompatTextView? = null
    private var continueButton: Button? = null
    private var cancelButton: ImageView? = null
    private var adapter: ChurnRecoveryAdapter? = null
    /**
     * Created the first time auto-scroll starts, then reused on every later resume and pause.
     */
    private var autoScrollRunnable: Runnable? = null
    private var iapUtils: IAPUtils? = null
    private var waitingCursor: View? = null

    /**
     * Starts as an empty instance. It is replaced by the parsed arguments in onCreate or by
     * setUserData.
     */
    private var userData: SubscriptionChurnRecoveryData = SubscriptionChurnRecoveryData()
    private val stateHolder = ClickThrottler()
    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the fragment. The auto-scroll runnable posts itself here.
     */
    private val handler = Handler()
    /**
     * Must equal the number of entries in titles (6). The adapter and the scroll listener both use
     * it as the length of one cycle of the carousel.
     */
    private var itemCount = 6

    /**
     * Saving the shown time and logging "continue" run on every click. They run even when the
     * activity is gone or there is no purchase id, and in those cases nothing else happens.
     */
    private val continueClickListener =
        stateHolder.throttleClick(View.OnClickListener { view ->
            saveRecoveryTime()
            trackOperation(YMKChurnRecoveryEvent.Operation.continue1)

            if (HangupListeners.isActivityAlive(activity)) {
                val purchaseId = userData.purchaseId
                if (purchaseId != null) {
                    // iapUtils is null until onActivityCreated has run, and the safe call then
                    // skips the purchase.
                    iapUtils?.purchase(
                        requireActivity(),
                        purchaseId,
                        true,
                        object : PurchaseListener {
                            override fun onFailure(reason: Int) {
                                Log.debug(TAG, "Churn recovery purchase error")
                                IAPUtils.showPurchaseError(reason)
                                reportResult("no")
                            }

                            override fun onPurchased(purchase: Purchase) {
                                Log.debug(TAG, "Churn recovery purchase success")
                                // Records the purchase through the web-store helper and refreshes
                                // the upgrade info. It then reports "yes" and closes the dialog.
                                purchaseViaWebStore(purchaseId, purchase.orderId, purchase.token)
                                reportResult("yes")
                                dismiss()
                            }

                            private fun reportResult(success: String) {
                                // The source is registered before the event is sent. It is
                                // "churn_recovery_subscriber" for cancel_subscribe users and
                                // "churn_recovery_trial" for every other status.
                                PopupSubscribeEvent.registerSource(
                                    if (this@SubscriptionChurnRecoveryDialog.userData.userStatus == YMKChurnRecoveryEvent.UserType.cancel_subscribe)
                                        "churn_recovery_subscriber"
                                    else
                                        "churn_recovery_trial"
                                )
                                PopupSubscribeEvent.Builder()
                                    .withPurchaseSuccess(success)
                                    .withPurchaseId(purchaseId)
                                    .send()
                            }
                        })
                }
            }
        })

    /**
     * Holds three back-to-back copies of itemCount entries. Position p shows image p % itemCount +
     * 1 and titles[p % itemCount]. With 6 items there are 18 positions, and position 13 gives
     * index 1: image "2.jpg" under assetBasePath and titles[1].
     */
    private class ChurnRecoveryAdapter(private val itemCount: Int) :
        RecyclerView.Adapter<ChurnRecoveryAdapter.ItemViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.item_subscription_churn_recovery,
                parent,
                false
            )
            return ItemViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val index = position % itemCount
            val imagePath = assetBasePath + (index + 1) + ".jpg"
            // Each bind loads the asset again with disk caching off and no fade, and shows the
            // placeholder until the image arrives.
            Glide.with(holder.itemView)
                .load(imagePath)
                .placeholder(R.drawable.img_preloading_default)
                .apply(RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(holder.imageView)
            holder.textView.text = titles[index]
        }

        override fun getItemCount(): Int = itemCount * 3

        class ItemViewHolder(val itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imageView: ImageView = itemView.findViewById(R.id.subscription_churn_recovery_item_image)
            var textView: AppCompatTextView = itemView.findViewById(R.id.subscription_churn_recovery_item_text)
        }
    }

    /**
     * Keeps the visible items inside the middle copy so the carousel seems endless in both
     * directions.
     */
    private class ScrollListener(
        private val list: RecyclerView,
        private val owner: SubscriptionChurnRecoveryDialog) :
        RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val firstVisibleItem =
                (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            val lastVisibleItem =
                (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            // Scrolling back (dx < 0) until the last visible position is 1 jumps to position
            // itemCount + 1 = 7, which is the same image in the second copy. Going forward, once
            // the first visible position is a multiple of itemCount such as 12, the list jumps to
            // 6, which is the same image. Positions 0 and itemCount itself are excluded, so the
            // jump does not fire at the start or at its own target.
            if (dx < 0 && lastVisibleItem == 1) {
                (recyclerView.layoutManager as LinearLayoutManager)
                    .scrollToPositionWithOffset(owner.itemCount + 1, 0)
            } else if (firstVisibleItem != 0 && firstVisibleItem != owner.itemCount && firstVisibleItem % owner.itemCount == 0) {

                recyclerView.layoutManager?.scrollToPosition(owner.itemCount)
            }
        }
    }

    /**
     * The close image has no click handler set here until its entry animation ends. At that point
     * the close handler is attached and the dialog is made cancelable.
     */
    private class CloseButtonAnimationListener(
        private val target: ImageView,
        private val owner: SubscriptionChurnRecoveryDialog
    ) : ViewAnimationUtils.AnimationEndListener() {

        override fun onAnimationEnd(animation: Animation?) {
            target.setOnClickListener {
                dismissOnClick(owner, it)
            }
            owner.isCancelable = true
        }

        /**
         * Dismisses the dialog first, then records the close time through onCloseClick.
         */
        private fun dismissOnClick(dialog: SubscriptionChurnRecoveryDialog, view: View) {
            dialog.dismiss()
            dialog.onCloseClick()

        }


    }


    companion object {

        private const val TAG = "SubscriptionChurnRecoveryDialog"

        /**
         * An asset URI prefix that Glide loads. The adapter appends "1.jpg" through "6.jpg".
         */
        private val assetBasePath =
            "file:///android_asset/SubscriptionChurnRecovery" + File.separator +
                "cancelled_subscriber" + File.separator

        /**
         * Resolved once, when the companion object is initialized. Index i is the caption for
         * image i + 1.
         */
        private val titles = arrayListOf<String>(
            ResourceUtils.getString(R.string.subscription_churn_recovery_for_cancel_free_trail_item1),
            ResourceUtils.getString(R.string.subscription_churn_recovery_for_cancel_free_trail_item15),
            ResourceUtils.getString(R.string.subscription_churn_recovery_for_cancel_free_trail_item11),
            ResourceUtils.getString(R.string.subscription_churn_recovery_for_cancel_free_trail_item2),
            ResourceUtils.getString(R.string.subscription_churn_recovery_for_cancel_free_trail_item3),
            ResourceUtils.getString(R.string.subscription_churn_recovery_for_cancel_free_trail_item16)
        )

        /**
         * Marked JvmStatic so Java callers can call it on the class; it simply delegates to
         * create.
         */
        @JvmStatic
        fun newInstance(data: SubscriptionChurnRecoveryData): SubscriptionChurnRecoveryDialog {
            return create(data)
        }

        fun create(data: SubscriptionChurnRecoveryData): SubscriptionChurnRecoveryDialog {
            val dialog = SubscriptionChurnRecoveryDialog()
            val args = Bundle()
            // Stored under "user_data", the key onCreate reads back and parses as JSON.
            args.putString("user_data", data.toString())
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * Any status other than cancel_subscribe is logged as cancel_free_trial.
     */
    private fun trackOperation(operation: YMKChurnRecoveryEvent.Operation) {
        if (userData.userStatus == YMKChurnRecoveryEvent.UserType.cancel_subscribe) {
            YMKChurnRecoveryEvent(operation, YMKChurnRecoveryEvent.UserType.cancel_subscribe)
        } else {
            YMKChurnRecoveryEvent(operation, YMKChurnRecoveryEvent.UserType.cancel_free_trial)
        }.send()
    }

    /**
     * Writes the current time to one of two preferences, chosen by user status. Both the continue
     * path and the close path call it.
     */
    private fun saveRecoveryTime() {
        if (userData.userStatus == YMKChurnRecoveryEvent.UserType.cancel_subscribe) {
            IAPPrefHelper.setLastShowCancelledSubscriberTime(System.currentTimeMillis())
        } else {
            IAPPrefHelper.setCancelFreeTrialShownTime(System.currentTimeMillis())
        }

    }

    /**
     * Views are null before onActivityCreated and after onDestroy, and the safe calls in
     * updateViews then leave them untouched.
     */
    fun setUserData(data: SubscriptionChurnRecoveryData) {
        userData = data
        updateViews()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // view is the layout that onCreateView inflated.
        recyclerView = view?.findViewById(R.id.churn_recovery_dialog_recyclerView)
        // Releases any earlier IAPUtils before replacing it, for the case where this method runs
        // again on the same instance.
        iapUtils?.release()
        iapUtils = IAPUtils()
        adapter = ChurnRecoveryAdapter(itemCount)
        recyclerView?.let {
            it.layoutManager =
                CenterSmoothLinearLayout(it.context, RecyclerView.HORIZONTAL, false)
            it.adapter = adapter
            // The listener gets this dialog so it can read itemCount.
            it.addOnScrollListener(ScrollListener(it, this))
        }
        promoteInfoView = view?.findViewById(R.id.churn_recovery_dialog_promote_info)
        contentView = view?.findViewById(R.id.churn_recovery_dialog_content)
        titleView = view?.findViewById(R.id.churn_recovery_dialog_title)
        continueButton = view?.findViewById(R.id.churn_recovery_dialog_continue_button)
        continueButton?.setOnClickListener(continueClickListener)
        cancelButton = view?.findViewById(R.id.churn_recovery_dialog_cancel_button)
        cancelButton?.also {
            // The close animation is set on the view first, so the listener can then be attached
            // to that same animation object.
            it.animation =
                AnimationUtils.loadAnimation(
                    activity, R.anim.dialog_close_button_churn_recovery)
            it.animation.setAnimationListener(CloseButtonAnimationListener(it, this))
        }
        waitingCursor = view?.findViewById(R.id.churn_recovery_dialog_waiting_cursor)


        // The label shows the decoded terms text. On tap, the default locale tag is filled into
        // the terms URL, and a web view opens only if both the text and the URL are non-empty. Any
        // exception is logged rather than thrown.
        view?.findViewById<AppCompatTextView>(R.id.churn_recovery_dialog_term_use)?.also {
            val content = StringUtils2.getHTMLDecodedString(
                ResourceUtils.getString(R.string.free_trial_user_profile_terms)
            )
            it.text = content
            it.setOnClickListener(stateHolder.throttleClick {
                try {
                    val termsOfUseUrl =
                        ResourceUtils.getString(R.string.bc_url_terms_of_service)
                    val termsUrlWithLang = String.format(
                        termsOfUseUrl, LocaleUtils2.getDefaultLocaleTag()
                    )

                    if (!content.isNullOrEmpty() && !termsUrlWithLang.isNullOrEmpty()) {
                        Intents.openWebView(
                            activity, termsUrlWithLang, 0, 0, content, false
                        )
                    }
                } catch (e: Throwable) {
                    Log.error(TAG, "Start terms of use failed:$e")
                }
            })

        }

        // Follows the same flow as the terms link, using the privacy text and the privacy URL.
        view?.findViewById<AppCompatTextView>(R.id.churn_recovery_dialog_privacy_policy)?.also {
            val content = StringUtils2.getHTMLDecodedString(
                ResourceUtils.getString(R.string.free_trial_user_profile_privacy)
            )
            it.text = content
            it.setOnClickListener(stateHolder.throttleClick {
                try {

                    val termsOfUseUrl =
                        ResourceUtils.getString(R.string.bc_url_privacy_policy)
                    val termsUrlWithLang = String.format(
                        termsOfUseUrl, LocaleUtils2.getDefaultLocaleTag()
                    )

                    if (!content.isNullOrEmpty() && !termsUrlWithLang.isNullOrEmpty()) {
                        Intents.openWebView(
                            activity, termsUrlWithLang, 0, 0, content, false
                        )
                    }
                } catch (e: Throwable) {
                    Log.error(TAG, "Start terms of use failed:$e")
                }
            })
        }

        view?.findViewById<AppCompatTextView>(R.id.churn_recovery_dialog_restore_purchase)
            ?.setOnClickListener(stateHolder.throttleClick {
                // The waiting cursor stays visible until the restore callback runs. If IAPInfo
                // then reports a purchase, a success message is shown and the dialog closes;
                // otherwise the purchase error for code 6 is shown.
                waitingCursor?.setVisibility(View.VISIBLE)
                IAPUtils.fetchAndRefresh(RestoreCallback {
                    waitingCursor?.setVisibility(View.GONE)
                    if (IAPInfo.getInstance().checkPurchaseState()) {
                        IAPUtils.showErrorAndRun(null, R.string.restored_successfully)
                        dismiss()
                    } else {
                        IAPUtils.showPurchaseError(6)
                    }
                }, iapUtils)
            })

        // Runs last, so the texts reflect the userData that onCreate already parsed.
        updateViews()
    }

    @SuppressLint("SetTextI18n")
    private fun updateViews() {
        // A percent sign is appended to the discount, so a discount of "30" is shown as "30%". The
        // price is inserted unchanged.
        promoteInfoView?.text = StringUtils2.fromHtml(String.format(
            getString(R.string.subscription_churn_recovery_discount_for_cancelled_subscriber),
            "${userData.discount}%", userData.price
        ))

        titleView?.text = StringUtils2.fromHtml("New")

        contentView?.text =
            StringUtils2.fromHtml(getString(R.string.subscription_churn_recovery_content_for_cancelled_subscriber))


        // The promote line is made visible only when both discount and price are non-empty.
        // Otherwise its visibility is left as the layout defines it.
        if (!userData.discount.isNullOrEmpty() && !userData.price.isNullOrEmpty()) promoteInfoView?.visibility =
            View.VISIBLE

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing key give "" and keep the default data. A parse result of
        // null also keeps the current userData.
        val json = arguments?.getString("user_data", "") ?: ""
        if (json.isNotEmpty()) {
            userData = Model.parseFromJSON(SubscriptionChurnRecoveryData::class.java, json) ?: userData
        }
        // Runs on every onCreate, including when the system recreates the fragment, so the show
        // event can be logged more than once.
        trackOperation(YMKChurnRecoveryEvent.Operation.show)
    }

    /**
     * Drops the view references and releases IAPUtils.
     */
    override fun onDestroy() {
        super.onDestroy()
        recyclerView = null
        promoteInfoView = null
        contentView = null
        titleView = null
        continueButton = null
        cancelButton = null
        iapUtils?.release()
    }

    /**
     * Auto-scroll runs only while the fragment is resumed.
     */
    override fun onPause() {
        super.onPause()
        stopAutoScroll()
    }

    override fun onResume() {
        super.onResume()
        startAutoScroll()
    }

    /**
     * The runnable scrolls 2 px and then reposts itself with no delay, so it moves the list on
     * every pass of the handler until stopAutoScroll removes it.
     */
    private fun startAutoScroll() {
        if (autoScrollRunnable == null)
            autoScrollRunnable = object : Runnable {
                override fun run() {
                    recyclerView?.scrollBy(2, 0)

                    handler.postDelayed(this, 0L)
                }
            }

        handler.postDelayed(autoScrollRunnable!!, 0L)
    }

    /**
     * Applies the purchased state from the order id and token, then refetches the upgrade info.
     */
    private fun purchaseViaWebStore(purchaseId: String, orderId: String, purchaseToken: String) {
        IAPWebStoreHelper.applyPurchasedState(purchaseId, orderId, purchaseToken)
        PremiumUpgradeHelper.fetchUpgradeInfo()
    }

    /**
     * Removing the pending post breaks the runnable's repost chain.
     */
    private fun stopAutoScroll() {
        autoScrollRunnable?.let { handler.removeCallbacks(it) }
    }

    /**
     * Closing counts as having shown the offer, so the shown time is saved.
     */
    private fun onCloseClick() {
        saveRecoveryTime()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.dialog_subscription_churn_recovery,
            container,
            false
        )
    }

    /**
     * The cache is cleared together with the view hierarchy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private fun clearViewCache() {
        viewCache.clear()
    }
}
