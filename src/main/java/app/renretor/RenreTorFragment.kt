/*
 * Shows a look's information panel (creator header, favorite heart and a list of action rows) and
 * carries out those actions for the camera and photo-edit screens. bindRenreTor stores a RenreTor
 * descriptor, fills the header, asks buildLookItems which rows to show and hands them to a new
 * RenreTorAdapter. Each row's ItemAction does its work and then submits a click event built by
 * panelEventBuilder. Copying a link chains createCopyLinkSource, createTryLinkSource and
 * buildTryLookLink into one Single that loads look data, checks purchase state and formats a deep
 * link. Sharing to the community passes through runWhenEditViewReady, an account check and an
 * image export before LookSharingActivity starts, and onActivityCreated and onCreateView must run
 * before any binding.
 */
package app.renretor

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.LookSharingActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.CircleLog
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKShareLooksEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.masteraccess.Exporter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.unit.CopyLinkUtil
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.NftUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.iap.IAPUtils
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.adapter.RenreTorAdapter
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.toolbar.TopToolBar
import com.torletro.beautycircle.Intents
import com.torletro.beautycircle.model.MeTabItem
import com.torletro.beautycircle.model.network.NetworkUser
import com.torletro.beautycircle.utility.AccountManager
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.renvivel.model.network.account.UserInfo
import com.pf.common.concurrent.CallingThread
import com.pf.common.utility.Log
import app.appinfo.PfCommons
import app.beauty.LookVersionRegistry
import app.content.ToastUtils
import app.editflow.WindowController as CustomBusySession
import app.response.MakeupItemListResponse
import app.ui.ToastHelper
import app.util.CollectionUtils
import app.util.HangupListeners
import app.util.ResourceUtils
import app.util.ViewThrottler
import analytics.ShareThisLookEvent
import makeup.state.BeautifierStateHelper
import zenlavia.ZenlaViaInfo
import com.pf.common.network.NetworkResponse
import rx.ErrorConsumers
import rx.ListenableFutures.fromListenableFuture
import executor.AppSchedulers
import w.PfImageView
import w.dialogs.AlertDialog
import io.reactivex.Single
import schedulers.SchedulerProvider

/**
 * Every dialog, intent and system-service call here uses the constructor's activity.
 * renreTorLayout is the outer container whose visibility shows or hides the whole panel; when it
 * is null, showing and hiding do nothing and isRenreTorVisible returns false.
 */
open class RenreTorFragment(
    val activity: Activity,
    val renreTorLayout: View?
) : Fragment() {
    private val logTag: String = "RenreTorFragment"

    /**
     * These views are assigned in onCreateView, and favoriteIcon is assigned in setupFavoriteIcon;
     * reading any of them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var rootView: View
    lateinit var creatorProfileView: View
    lateinit var creatorNameTextView: TextView
    lateinit var avatar: PfImageView
    lateinit var userTypeIcon: View
    lateinit var recyclerView: RecyclerView
    /**
     * Replaced on every bindRenreTor call, so rows never carry over from a previously bound look.
     */
    lateinit var renreTorAdapter: RenreTorAdapter
    lateinit var favoriteIcon: View
    lateinit var doneButton: View
    lateinit var blackGlassView: View
    /**
     * baseSupport is assigned in onActivityCreated and supplies the busy indicators and the
     * disposable container that every Rx chain in this class is added to.
     */
    lateinit var baseSupport: BaseFragmentActivity.Support
    lateinit var throttle: ViewThrottler
    /**
     * Created only in buildLookItems when showShareLook is set; otherwise it stays null and the ?.
     * calls on it are skipped.
     */
    var shareDialog: ShareLookFragment? = null
    /**
     * Starts as the all-default descriptor (empty guid, every flag false) until bindRenreTor
     * replaces it.
     */
    var renreTor: RenreTor = RenreTor()

    /**
     * Appended as the editMode parameter to every link built in buildTryLookLink; this class
     * returns an empty string, so the parameter is present but empty unless a subclass overrides
     * it.
     */
    open val editMode: String
        get() = ""

    /**
     * These hooks have empty bodies here; the row actions and onFavoriteClicked call them, so
     * subclasses supply the actual favorite, delete, rename and learn-more behaviour.
     */
    open fun onFavorite() {

    }

    open fun onFavoriteDone() {

    }

    open fun onUnfavorite() {

    }

    open fun onUnfavoriteDone() {

    }

    open fun onShareLookStart() {

    }

    /**
     * Called from buildTryLookText with the message before the try-this-look prefix is added; it
     * runs inside the Rx chain, not on a thread chosen by this method.
     */
    open fun onLookCopied(lookGuid: String, copyLink: String) {

    }

    open fun onDeleteLook() {

    }

    open fun onLearnMoreClicked() {

    }

    open fun onRenameLook() {

    }

    /**
     * Passed to each ShareLookFragment that buildLookItems creates; null sets no listener.
     */
    open fun getShareDialogListener(): ShareLookFragment.ShareLookListener? {
        return null
    }

    /**
     * When this returns non-null, createCopyLinkSource emits it at once and skips the network
     * load, the purchase check, link building and onLookCopied.
     */
    open fun getLookLinkOverride(lookGuid: String): String? {
        return null
    }


    /**
     * Read by createTryLinkSource and launchLookSharingActivity for the guid, collection, effect
     * pack and background settings; this class returns a new default settings object on each call.
     */
    open fun createMakeupState(): MakeupLookSettings {
        return MakeupLookSettings()
    }


    /**
     * Each row field pairs a label resource with an ItemAction. The fields exist from
     * construction, but their actions read renreTor and panelEventBuilder only when tapped, so
     * they see the most recently bound look.
     */
    val viewProfileItem = RenreTorAdapter.RenreTorItem(
        R.string.view_profile,
        object : ItemAction {
            override fun onClick() {
                Log.debug(
                    logTag,
                    "click view profile"
                )
                val userInfo = renreTor.userInfo
                // With no user on the descriptor the tap only logs, but the click event below is
                // still submitted.
                if (userInfo != null) {
                    Intents.openUserProfile(
                        activity,
                        userInfo.id,
                        MeTabItem.MeListMode.Look,
                        null,
                        null,
                        null,
                        true
                    )
                }
                else {
                    Log.debug(
                        logTag,
                        "userInfo is null"
                    )
                }
                // Each click builds a fresh event from panelEventBuilder, separate from the show
                // event that bindRenreTor submits.
                panelEventBuilder.click().viewProfile().submit()

            }
        }
    )
    val learnMoreItem =
        RenreTorAdapter.RenreTorItem(
            R.string.learn_more_about_look,
            object : ItemAction {
                override fun onClick() {
                    Log.debug(
                        logTag,
                        "click learn more about this look"
                    )
                    onLearnMoreClicked()
                    panelEventBuilder.click().learnMoreAboutThisLook().submit()

                }
            }
        )

    val copyLinkItem = RenreTorAdapter.RenreTorItem(
            R.string.copy_link,
            object : ItemAction {
                override fun onClick() {
                    Log.debug(
                        logTag,
                        "copy link"
                    )
                    // The busy indicator stays up until doFinally closes it, which happens on
                    // success, on error and on disposal alike.
                    val busySession = baseSupport.showBusyIndicator(0L, 0)
                    // Adding the subscription to baseSupport ties its lifetime to the host's
                    // disposables; on error only a toast is shown and nothing is copied.
                    baseSupport.addDisposable(createCopyLinkSource()
                        .doFinally { busySession.close() }
                        .subscribe(
                            { url -> copyLinkToClipboard(url) },
                            { throwable ->
                                Log.errorThrowable(
                                    logTag,
                                    "copy link error",
                                    throwable
                                )
                                ToastUtils.show(
                                    getString(
                                        R.string.copy_link_error
                                    )
                                )
                            })
                    )
                    // Submitted as soon as the tap is handled, before the link has been produced.
                    panelEventBuilder.click().copyLink().submit()

                }
            }
        )

    val shareLookItem = RenreTorAdapter.RenreTorItem(
        R.string.share_look,
        object : ItemAction {
            override fun onClick() {
                Log.debug(
                    logTag,
                    "share look"
                )
                // Shows the share screen only if buildLookItems created it; the panel is hidden in
                // either case.
                shareDialog?.show()

                onShareLookStart()
                hideRenreTorLayout()
                panelEventBuilder.click().shareLook().submit()
            }
        }
    )

    val seeMoreLooksItem = RenreTorAdapter.RenreTorItem(
        R.string.see_more_looks,
        object : ItemAction {
            override fun onClick() {

                Log.debug(
                    logTag,
                    "see more looks"
                )
                // Opens the look gallery with fixed arguments; nothing from the bound look is
                // passed.
                Intents.openLookGallery(
                    activity,
                    "makeup",
                    false,
                    true
                )
                panelEventBuilder.click().seeMoreLooks().submit()

            }
        }
    )


    val deleteLookItem =
        RenreTorAdapter.RenreTorItem(
            R.string.delete_look,
            object : ItemAction {
                override fun onClick() {
                    Log.debug(
                        logTag,
                        "delete look"
                    )
                    // The hook alone performs the deletion; this class removes no row and does not
                    // hide the panel.
                    onDeleteLook()
                    panelEventBuilder.click().deleteLooks().submit()
                }
            },
            true
        )

    val renameLookItem = RenreTorAdapter.RenreTorItem(
        R.string.rename_look,
        object : ItemAction {
            override fun onClick() {
                Log.debug(
                    logTag,
                    "rename look"
                )
                hideRenreTorLayout()
                onRenameLook()
                panelEventBuilder.click().renameLook().submit()

            }
        }
    )

    val shareToCommunityItem = RenreTorAdapter.RenreTorItem(
            R.string.details_share_look_to_youcam_community,
            object : ItemAction {
                override fun onClick() {
                    Log.debug(
                        logTag,
                        "share to youcam community"
                    )
                    // May do nothing at all: runWhenEditViewReady only acts inside a live
                    // EditViewActivity.
                    shareToYouCamCommunity()
                    panelEventBuilder.click().shareLookToCommunity().submit()

                }
            }
        )

    /**
     * Replaces the current primary clip with a plain-text clip that has a null label, then
     * confirms with a toast.
     */
    private fun copyLinkToClipboard(url: String) {
        Log.debug(
            logTag,
            "copyLink $url"
        )
        (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText(null, url))
        ToastUtils.show(
            getString(
                R.string.link_copy_to_clipboard
            )
        )
    }

    /**
     * Nothing runs until the Single is subscribed. Steps: the override link wins if present;
     * otherwise look info comes from the network or PanelDataCenter; createTryLinkSource adds the
     * deep link; CopyLinkUtil turns link and info into the message; buildTryLookText adds the
     * prefix. The subscribeOn(io) further down moves the subscription of all these upstream steps
     * onto the io scheduler.
     */
    fun createCopyLinkSource(): Single<String> {
        // The override text has the same shape as buildTryLookText output (the try-this-look
        // string, a newline, then the link), but onLookCopied is not called for it.
        val link = getLookLinkOverride(renreTor.lookGuid)
        if (link != null) {
            return Single.just(
                    getString(R.string.try_this_look) +
                            "\n" + link
                )

        }
        // Official looks fetch the item list from the network. Every other look is loaded from
        // PanelDataCenter. Both paths must yield a ZenlaViaInfo so that the shared steps below
        // can run.
        return   when {
            // Requests the item list for exactly one guid, the bound look, and reduces the
            // response with toZenlaViaInfo.
            renreTor.isOfficial -> {
                Factory.GetMakeupItemsBuilder(
                        listOf(renreTor.lookGuid),
                        NetworkTaskHelper.requestOption()
                    )
                    .buildObservable()
                    .map { resp ->
                        toZenlaViaInfo(
                            resp
                        )
                    }

            }
            else -> {
                PanelDataCenter.loadLook(
                        renreTor.lookGuid
                )
            }
        }
            .flatMap { info ->
                createTryLinkSource(
                    info
                )
            }
            .flatMap { pair ->
                CopyLinkUtil
                    .createLinkSource(pair.first, pair.second,
                        renreTor.isOfficial
                    )
            }
            .subscribeOn (
                SchedulerProvider.io()
            )
            .map { message ->
                buildTryLookText(
                    message
                )
            }


    }

    /**
     * Example: for message M it calls onLookCopied(lookGuid, M) and returns the try_this_look
     * string, a newline, then M.
     */
    private fun buildTryLookText(message: String): String {
        onLookCopied(renreTor.lookGuid, message)
        return getString(R.string.try_this_look) + "\n" + message
    }

    /**
     * The guid and versions come from a freshly created makeup state, not from
     * renreTor.lookGuid. They are captured before the availability future resolves.
     */
    fun createTryLinkSource(sharedUserCreatedLookInfo: ZenlaViaInfo):
            Single<Pair<String, ZenlaViaInfo>> {
        // One settings object is shared by the availability check and by link building, so both
        // see the same collection, effect and background data.
        val makeupState = createMakeupState()
        val lookGuid = makeupState.lookGuid
        val makeupVersion =
            LookVersionRegistry.formatLookVersion(
                lookGuid
            )
        val collectionVersion =
            LookVersionRegistry.formatCachedVersion(
                lookGuid
            )

        // CallingThread.ANY lets the maps below run on whichever thread completes the availability
        // future. buildNftAvail turns the result into (owned, purchased), and buildTryLookLink
        // picks the link from that pair.
        return  fromListenableFuture(
                    IAPUtils.checkAvailability(
                        makeupState
                    ),
                    CallingThread
                        .ANY
                )
                .map { result->
                    buildNftAvail (
                        makeupState,
                        result
                    )
                }
                .map { availablity ->
                    buildTryLookLink(
                        lookGuid,
                        makeupState,
                        makeupVersion,
                        collectionVersion,
                        sharedUserCreatedLookInfo,
                        availablity
                    )
                }

    }

    /**
     * Branch order decides the link. An applied NFT look wins, then a purchased result, then an
     * official look, and every other case gets the shared-look link. Example: owned=false,
     * purchased=true, collectionGuid C1, lookGuid L1, versions v1 and v2, no effect, background,
     * URL or author data, and editMode empty give the collection action with
     * guid=C1&LkGuid=L1&MkVer=v1&CoVer=v2&editMode=.
     */
    private fun buildTryLookLink(
        lookGuid: String,
        makeupState: MakeupLookSettings,
        makeupVersion: String,
        collectionVersion: String,
        sharedUserCreatedLookInfo: ZenlaViaInfo,
        nftAvailability: Pair<Boolean, Boolean>
    ): Pair<String, ZenlaViaInfo> {
        val ownByCurrentUser: Boolean = nftAvailability.first
        val availForPurchase: Boolean = nftAvailability.second

        val link: String = when {
            // The owned-look link carries only the guid and editMode; versions and download data
            // are left out.
            ownByCurrentUser -> {
                "ymk://action/trynftlook?guid=$lookGuid&editMode=${ editMode }"
            }
            availForPurchase -> {
                val mkShareLink = buildString {
                    // When collectionGuid is null or empty, the query starts directly with LkGuid
                    // after the question mark, so no guid parameter appears.
                    append(
                        if (!TextUtils.isEmpty(
                                makeupState.collectionGuid
                            )
                        ) {
                            "ymk://action/tryMKCollection?guid=${ makeupState.collectionGuid }&"
                        } else {
                            "ymk://action/tryMKCollection?"
                        }
                    )
                    append("LkGuid=").append(lookGuid)
                    append("&MkVer=").append(makeupVersion)
                    append("&CoVer=").append(collectionVersion)

                    // Only null is skipped here; an empty lookUrl still adds an empty DlUrl
                    // parameter.
                    if (sharedUserCreatedLookInfo.lookUrl != null) {
                        append("&DlUrl=").append(sharedUserCreatedLookInfo.lookUrl)
                    }

                    // Pack, item and background parameters appear only when those settings exist;
                    // the pack and background entries each add a fixed version literal after their
                    // guid.
                    makeupState.effectSetting?.effectPackInfo?.let {
                        append("&packGuid=").append(
                            it.guid
                        )
                        append("&packVer=")
                            .append("9.0")

                    }

                    makeupState.effectSetting?.effectPackItemInfo?.let {
                        append("&itemGuid=").append(
                            it.guid
                        )
                    }

                    makeupState.backgroundSetting?.backgroundInfo?.let {
                        append("&bgGuid=").append(
                            it.guid
                        )
                        append("&bgVer=")
                            .append("2.0")
                    }

                    // TextUtils.isEmpty skips both null and empty thumbnail URLs, unlike the
                    // null-only check on lookUrl above.
                    if (!TextUtils.isEmpty(
                            sharedUserCreatedLookInfo.lookThumbnailUrl
                        )
                    ) {
                        append("&lookThumbnailUrl=").append(sharedUserCreatedLookInfo.lookThumbnailUrl)
                    }

                    sharedUserCreatedLookInfo.authorUserId?.let {
                        append("&authorUserId=").append(
                            it
                        )
                    }

                    append("&editMode=").append(
                        editMode
                    )
                }


                mkShareLink
            }
            // Official looks get only the guid (under the key Guid) and editMode, whatever the
            // effect and background settings.
            renreTor.isOfficial -> {
                "ymk://action/tryofficiallooks?Guid=$lookGuid&editMode=${ editMode }"
            }
            else -> {
                val chatLook = buildString {
                    // Unlike the collection branch, version, guid and downloadurl are always
                    // written, and downloadurl is added even when lookUrl is null.
                    append("ymk://action_getShareLook/?version=").append(makeupVersion)
                        .append(
                            "&guid="
                        ).append(
                            lookGuid
                        )
                        .append(
                            "&downloadurl="
                        ).append(
                            sharedUserCreatedLookInfo.lookUrl
                        )

                    makeupState.effectSetting?.effectPackInfo?.let {
                        append("&packGuid=").append(
                            it.guid
                        )
                        append("&packVer=")
                            .append("9.0")
                    }

                    makeupState.effectSetting?.effectPackItemInfo?.let {
                        append("&itemGuid=").append(
                            it.guid
                        )
                    }

                    makeupState.backgroundSetting?.backgroundInfo?.let {
                        append("&bgGuid=").append(
                            it.guid
                        )
                        append("&bgVer=")
                            .append("2.0")
                    }

                    if (!TextUtils.isEmpty(
                            sharedUserCreatedLookInfo.lookThumbnailUrl
                        )
                    ) {
                        append("&lookThumbnailUrl=").append(sharedUserCreatedLookInfo.lookThumbnailUrl)
                    }

                    sharedUserCreatedLookInfo.authorUserId?.let {
                        append("&authorUserId=").append(
                            it
                        )
                    }

                    append("&editMode=").append(
                        editMode
                    )

                }


                chatLook
            }
        }
        // The look info passes through unchanged so that CopyLinkUtil receives both the link and
        // the info it was built from.
        return Pair(
            link,
            sharedUserCreatedLookInfo
        )
    }

    /**
     * The first flag comes from the makeup state through NftUtils, not from the availability
     * result; the second is the result's isPurchased value. Because buildTryLookLink tests the
     * first flag first, an applied NFT look wins even when isPurchased is true.
     */
    private fun buildNftAvail (
        makeupState: MakeupLookSettings,
        result: IAPUtils.AvailabilityResult
    ): Pair<Boolean, Boolean> {
        val ownByCurrentUser = NftUtils.isNftLookApplied(
            makeupState
        )
        val availForPurchase = result.isPurchased
        return Pair(
            ownByCurrentUser,
            availForPurchase
        )
    }

    /**
     * Only the first returned item's guid is used. An empty or null list gives a default
     * ZenlaViaInfo. A null first element throws at the !! below.
     */
    private fun toZenlaViaInfo(resp: NetworkResponse<MakeupItemListResponse>)
            : ZenlaViaInfo {
        val itemList = resp.body.items

        return if (!CollectionUtils.isEmpty(itemList)) {
            // Fills the look guid from the bound descriptor and the guid of the first returned
            // item; the other constructor slots stay null.
            ZenlaViaInfo(
                renreTor.lookGuid,
                null,
                itemList[
                        0
                ]!!.guid,
                null,
                null
            )
        } else ZenlaViaInfo()
    }


    /**
     * When favoriting is allowed, the old click listener is cleared first, and a new one is
     * attached only when getLookStatus emits and bindFavoriteIcon runs on the main thread. Taps
     * before that do nothing, and after an error (which is only logged) the icon keeps no
     * listener. event.heart() records the heart in the pending show event; otherwise the icon is
     * GONE.
     */
    fun setupFavoriteIcon(event: CircleLog.LookActionEvent) {
        favoriteIcon = rootView.findViewById<View>(R.id.favoriteIcon)
        if (renreTor.canAddFavorite) {
            favoriteIcon.visibility = View.VISIBLE
            favoriteIcon.setOnClickListener(null)
            favoriteIcon.isEnabled = true
            baseSupport.addDisposable(
                PanelDataCenter.getLookStatus(
                    renreTor.lookGuid
                )
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(SchedulerProvider.mainThread())
                    .subscribe(
                        { isFavorite -> bindFavoriteIcon(isFavorite) },
                        ErrorConsumers.errorLogger
                    )
            )
            event.heart()
        } else {
            favoriteIcon.visibility = View.GONE
        }
    }

    /**
     * Builds a new event chain on each access. Only LookCameraFragment and EditLookFragment
     * instances are accepted; any other instance throws AssertionError on the first access, from
     * bindRenreTor or from any row tap.
     */
    private val panelEventBuilder: CircleLog.LookActionEvent
        get() {
            return if (this is LookCameraFragment) {
                CircleLog.circlePanel().liveCam() as CircleLog.LookActionEvent
            } else if (this is EditLookFragment) {
                CircleLog.circlePanel().editPhoto() as CircleLog.LookActionEvent
            } else {
                throw AssertionError()
            }
        }

    /**
     * Row order is fixed by this method, not by the descriptor: profile, learn more, copy link,
     * share, see more, rename, community, delete. Each row added is also recorded on eventBuilder,
     * so the show event lists exactly the rows shown.
     */
    fun buildLookItems(eventBuilder: CircleLog.LookActionEvent): List<RenreTorAdapter.RenreTorItem> {
        val items: MutableList<RenreTorAdapter.RenreTorItem> = ArrayList()

        if (renreTor.showViewProfile) {
            items.add(viewProfileItem)
            eventBuilder.viewProfile()
        }
        if (renreTor.showLearnMoreLooks) {
            items.add(learnMoreItem)
            eventBuilder.learnMoreAboutThisLook()
        }
        if (renreTor.showCopyLink) {
            items.add(copyLinkItem)
            eventBuilder.copyLink()
        }
        if (renreTor.showShareLook) {
            // A new share fragment is created on every call with showShareLook set. It receives
            // this panel, the activity's shareLookLayout view and whether this is an
            // EditLookFragment.
            val fragment =
                ShareLookFragment(
                    activity,
                    this,
                    activity.findViewById<View>(R.id.shareLookLayout),
                    this is EditLookFragment
                )
            shareDialog =
                fragment
            fragment
                .setListener(
                    getShareDialogListener()
                )
            // The replace is only committed when the activity is a FragmentActivity; otherwise
            // shareDialog is set but never attached. commit() schedules the transaction and does
            // not run it immediately.
            if (activity is FragmentActivity) {
                val tx: FragmentTransaction =
                    (activity as FragmentActivity)
                        .supportFragmentManager
                        .beginTransaction()
                tx.replace(
                    R.id.shareLookLayout,
                    shareDialog!!
                )
                tx.commit()
            }
            items.add(shareLookItem)
            eventBuilder.shareLook()
        }
        if (renreTor.showSeeMoreLook) {
            items.add(seeMoreLooksItem)
            eventBuilder.seeMoreLooks()
        }
        if (renreTor.showRenameLook) {
            items.add(renameLookItem)
            eventBuilder.renameLook()
        }
        if (renreTor.showShareToYouCamCommunity) {
            items.add(shareToCommunityItem)
            eventBuilder.shareLookToCommunity()
        }
        if (renreTor.showDeleteLook) {
            items.add(deleteLookItem)
            eventBuilder.deleteLooks()
        }
        return items
    }

    open fun runWhenEditViewReady(runnable: Runnable?) {
        val editViewActivity = activity
        // Outside a live EditViewActivity the runnable is silently dropped.
        if (editViewActivity is EditViewActivity && HangupListeners.isActivityAlive(editViewActivity)) {
            // Rebinds the panel once the edit view has handled its pending state
            val actionAfterLater = Runnable { reloadRenreTor() }

            baseSupport
                .addDisposable(
                    editViewActivity.interceptAsync(
                        actionAfterLater
                    )
                    .subscribe(
                        { intercepted ->
                            if (!intercepted && !editViewActivity.intercept(actionAfterLater)) {
                                runnable?.run()
                            } else {
                                shareDialog?.hideLookLayout()
                                hideRenreTorLayout()
                            }
                        },
                        ErrorConsumers.errorLogger
                    )
                )

        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A BaseFragmentActivity host lends its own support and click throttler; any other host
        // gets a new Support wrapping the activity and a fresh ViewThrottler.
        if (activity is BaseFragmentActivity) {
            baseSupport =
                (activity as BaseFragmentActivity)
                    .support
            throttle =
                (activity as BaseFragmentActivity)
                    .clickThrottler
        } else {
            baseSupport =
                BaseFragmentActivity.Support(
                    activity
                )
            throttle =
                (ViewThrottler())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The views below are lateinit. bindRenreTor must not be called before this method
        // has run.
        rootView =
            inflater.inflate(
                R.layout.look_information_layout,
                container,
                false
            )
        creatorProfileView =
            rootView.findViewById(R.id.creatorProfileView)
        creatorNameTextView =
            rootView.findViewById(R.id.creatorName)
        avatar =
            rootView.findViewById(R.id.avatarIcon)
        userTypeIcon =
            rootView.findViewById(R.id.userTypeIcon)
        recyclerView =
            rootView.findViewById<RecyclerView>(R.id.informationRecyclerView)
        // With no item animator, swapping in a new adapter on rebind shows the rows without change
        // animations.
        recyclerView.itemAnimator = null
        doneButton =
            rootView.findViewById(R.id.doneButton)
        // The Done button and a tap on the dimmed backdrop both only hide the panel; nothing else
        // is reset.
        doneButton.setOnClickListener {
             onDoneClicked()
        }
        blackGlassView =
            rootView.findViewById(R.id.blackGlassView)
        blackGlassView.setOnClickListener {
            onBlackGlassClicked()
        }
        return rootView
    }

    /**
     * The community share runs as the runnable of runWhenEditViewReady, so it is skipped whenever
     * the edit view intercepts or the activity is not an EditViewActivity.
     */
    fun shareToYouCamCommunity() {
        runWhenEditViewReady(object : Runnable {
            override fun run() {
                shareLookWithAccountCheck()
            }

        })
    }

    /**
     * Without a signed-in user a token is requested, and startShareLook runs only from onSuccess;
     * failure or cancel shows a toast. setSignedIn receives true on the path that asks for
     * sign-in, before the callback fires, and false when a user already exists.
     */
    private fun shareLookWithAccountCheck() {
        val currentUser = AccountManager.getUserInfo()
        if (currentUser == null) {
            AccountManager.requestAccountToken(
                activity,
                ResourceUtils.getString(
                    R.string.bc_promote_register_title_upload_look
                ),
                object : AccountManager.LoginCallback {
                    override fun onFail() {
                        ToastHelper.show("Get AccountToken Fail")
                    }

                    override fun onCancel() {
                        ToastHelper.show("Get AccountToken Cancel")
                    }

                    override fun onSuccess(accountToken: String) {
                        startShareLook()
                    }
                })
            YMKShareLooksEvent.setSignedIn(true)
        } else {
            startShareLook()
            YMKShareLooksEvent.setSignedIn(false)
        }
    }

    /**
     * With a network and a live activity, the current image is exported on the worker scheduler,
     * its look type is read, and progress is shown on the main thread. Without a network, an
     * OK-only alert appears. When the activity is no longer alive, nothing happens.
     */
    private fun startShareLook() {
        if (YMKNetworkAPI.isNetworkAvailable()) {
            if (HangupListeners.isActivityAlive(
                    activity
                )
            ) {
                baseSupport
                    .addDisposable(
                        createExportSource()
                            .subscribeOn(AppSchedulers.worker)
                            .map { exportResult ->
                                resolveLookType(
                                    exportResult
                                )
                            }
                            .observeOn(SchedulerProvider.mainThread())
                            .subscribe(
                                { lookType ->
                                        showSharingProgress(
                                            lookType
                                        ) },
                                ErrorConsumers.errorLogger
                            )
                    )
            }
        } else if (HangupListeners.isActivityAlive(
                activity
            )
        ) {
            AlertDialog.StyledBuilder(
                activity
            )
                .setNoTitle()
                .setMessageRes(
                    R.string.network_not_available
                ).setPositiveButtonRes(R.string.dialog_Ok,
                    null
                )
                .show()
        }
    }

    /**
     * Runs only after the export succeeds; the type itself is looked up by the bound
     * renreTor.lookGuid.
     */
    private fun resolveLookType(exportResult: Exporter.ExportResult)
            = PanelDataCenter.getLookType(
        renreTor.lookGuid
    )


    /**
     * Requires onActivityCreated and onCreateView to have run. The name shows the by-you text when
     * the descriptor has no user or its user id matches the signed-in user, and otherwise shows
     * the display name. The avatar is hidden when there is no user or its avatarUrl equals
     * Uri.EMPTY.
     */
    fun bindRenreTor(
        renreTor: RenreTor
    ) {
        this.renreTor = renreTor
        creatorNameTextView
            .text =
            if (renreTor.userInfo != null) {
                if (AccountManager.getUserInfo() != null
                    &&
                    AccountManager.getUserInfo()!!.id == renreTor.userInfo.id) {
                    getString(
                        R.string.by_you
                    )
                } else {
                    renreTor.userInfo.displayName
                }
            } else {
                getString(
                    R.string.by_you
                )
            }
        if (renreTor.userInfo == null ||
            renreTor.userInfo.avatarUrl == Uri.EMPTY
        ) {
            avatar
                .visibility =
                View.GONE
        } else {
            avatar.visibility =
                View.VISIBLE
            avatar.setImageURI(
                renreTor.userInfo.avatarUrl
            )
        }
        // The badge needs both a user and a special user type; a missing user hides it.
        val visible = renreTor.userInfo != null
                && NetworkUser.isSpecialUserType(
            renreTor.userInfo.userType
        )
        userTypeIcon
            .visibility = if (visible) View.VISIBLE else View.GONE
        // This one event collects the heart from setupFavoriteIcon and each row from
        // buildLookItems, and is submitted only at the end of binding.
        val eventBuilder = panelEventBuilder.show().enableWrapping()
        setupFavoriteIcon(eventBuilder)
        renreTorAdapter = RenreTorAdapter(
            activity,
            buildLookItems(eventBuilder)
        )
        // A tap on a row runs that row's action.
        renreTorAdapter.setClickActionForAll { holder ->
            (renreTorAdapter.getItem(
                holder.adapterPosition
            ) as RenreTorAdapter.RenreTorItem).onItemClickListener.onClick()
            true
        }
        recyclerView.adapter = renreTorAdapter
        // The panel becomes visible only after the new adapter is in place.
        renreTorLayout?.visibility = View.VISIBLE
        eventBuilder.submit()
    }


    /**
     * Rebinds with the stored descriptor, which rebuilds the rows, the header, the favorite state
     * and, when enabled, a new share fragment.
     */
    private fun reloadRenreTor() {
        bindRenreTor(renreTor)
    }

    /**
     * The busy indicator is cast to WindowController so it can hold the inflated saved-image view;
     * a different implementation would throw ClassCastException. The activity launch runs 1000 ms
     * later, posted through PfCommons.
     */
    private fun showSharingProgress(lookType: PanelDataCenter.LookType) {
        hideRenreTorLayout()
        if (shareDialog != null) {
            shareDialog!!.hideLookLayout()
        }
        val view
                = View
            .inflate(
                activity,
                R.layout.image_share_photo_saved_dialog,
                null as ViewGroup?
            )
        val customSession
                = baseSupport.showBusyIndicator(0L, 0) as CustomBusySession
        customSession.setView(view)
        PfCommons.postDelayed({

            launchLookSharingActivity(
                customSession,
                lookType
            )},
            1000L)
        android.util.Log.d("I am here.. bd.z0","I am here.. bd.z0")

    }


    /**
     * Closing the session first removes the progress view before the next activity starts.
     */
    private fun launchLookSharingActivity(
        session: CustomBusySession,
        lookType: PanelDataCenter.LookType
    ) {
        session.close()
        val makeupState: MakeupLookSettings
                = createMakeupState()
        val intent
                = Intent(activity, LookSharingActivity::class.java)
        // All extras of the current activity's intent are copied first, so the puts that follow
        // override any same-named keys.
        intent.putExtras(activity.intent)
        intent.putExtra(
            "Guid",
            renreTor.lookGuid
        )
        // The user-made key is sent whenever the toolbar is in user-made mode, whatever type
        // PanelDataCenter reported.
        intent.putExtra(
            "LOOK_TYPE",
            if (TopToolBar.isUserMadeLookMode()) PanelDataCenter.LookType.USERMADE.key else lookType.key
        )
        // Missing pack, item or background settings are sent as empty strings, never as absent
        // extras.
        intent.putExtra(
            "packGuid",
            makeupState.effectSetting?.effectPackInfo?.guid ?: ""
        )
        intent.putExtra(
            "itemGuid",
            makeupState.effectSetting?.effectPackItemInfo?.guid ?: ""
        )
        intent.putExtra(
            "bgGuid",
            makeupState.backgroundSetting?.backgroundInfo?.guid ?: ""
        )
        intent.putExtra(
            "ExtraBundle",
            ShareThisLookEvent.bundleForEditPhoto()
        )
        activity.startActivity(intent)
    }

    private fun onDoneClicked() {
        hideRenreTorLayout()
    }

    private fun onBlackGlassClicked() {
        hideRenreTorLayout()
    }


    fun isRenreTorVisible(): Boolean {
        return renreTorLayout != null
                && renreTorLayout.visibility == View.VISIBLE
    }

    fun hideRenreTorLayout() {
        renreTorLayout?.visibility = View.GONE
    }

    /**
     * An immutable descriptor of one look. With every default, the result has an empty guid, no
     * user, no rows and no heart.
     */
    class RenreTor constructor(
         val lookGuid: String = "",
         val userInfo: UserInfo? = null,
         val isOfficial: Boolean =  false,
         val showViewProfile: Boolean =  false,
         val showLearnMoreLooks: Boolean =  false,
         val showCopyLink: Boolean =  false,
         val showShareLook: Boolean =  false,
         val showSeeMoreLook: Boolean =  false,
         val showDeleteLook: Boolean = false,
         val showRenameLook: Boolean = false,
         val showShareToYouCamCommunity: Boolean = false,
         val canAddFavorite: Boolean = false
    )

    /**
     * The single callback each panel row runs when tapped.
     */
    interface ItemAction {
        fun onClick()
    }

    /**
     * Chooses a direction from the icon's current activated state and calls the matching pair of
     * hooks back to back. This method never changes isActivated; that is left to the hooks or a
     * later bindFavoriteIcon.
     */
    fun onFavoriteClicked() {
        if (favoriteIcon.isActivated) {
            onUnfavorite()
            onUnfavoriteDone()
        } else {
            onFavorite()
            onFavoriteDone()
        }
        panelEventBuilder.click().heart().submit()
    }

    /**
     * Called on the main thread from the getLookStatus subscription; only from this point do taps
     * on the heart reach onFavoriteClicked.
     */
    fun bindFavoriteIcon(isFavorite: Boolean) {
        favoriteIcon.isActivated = isFavorite
        favoriteIcon.setOnClickListener {
            onFavoriteClicked()
        }
    }

    companion object {
        /**
         * Reads the current image id from StatusManager for both the EXIF lookup and the export.
         * No scheduler is set here; startShareLook applies the worker scheduler.
         */
        fun createExportSource(): Single<Exporter.ExportResult> {
            val exif = ViewEngine.getInstance().getExif(
                StatusManager.getInstance().getImageId()
            )
            return  fromListenableFuture(
                Exporter.exportImage(
                    StatusManager.getInstance().getImageId(),
                    null,
                    exif
                ),
                CallingThread.ANY
            )
        }
    }
}
