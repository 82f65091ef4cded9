/*
 * Drives the (i) look-info overlay shared by the camera and edit units. loadLookInfo filters the
 * look, then resolves its author from the network for official looks, or from local look data plus
 * a user-info request for others, and stores the result in lookInfo. The result callbacks set the
 * creator label, record a share-source event and call updateVisibility, which either shows the
 * icon or plays a hint that fades out after four seconds. Subclasses must override the six open
 * checks, because the base versions throw. hideLookInfo cancels any pending fade and resets the
 * hint state.
 */
package app.editflow

import android.text.TextUtils
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.ids.YmkDatabase
import app.renretor.RenreTorFragment
import app.ui.AnimationDisabler
import app.util.ResourceUtils
import app.appinfo.PfCommons
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.BaseFragmentActivity
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry.YMKShareLooksEvent
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.template.PanelDataCenter
import com.torletro.beautycircle.model.network.NetworkUser
import com.torletro.beautycircle.utility.AccountManager
import com.renvivel.model.network.account.UserInfo
import com.pf.common.utility.Log
import com.pf.common.utility.NetworkUtils
import com.pf.common.utility.PromisedTask
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.ViewAnimationUtils
import rx.ErrorConsumers
import zenlavia.ZenlaViaInfo
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Collections

/**
 * Behavior for both edit and cam scenarios
 * Clicking the (i) icon shows the look info
 */
open class RenreTorUnit(val activity: FragmentActivity, val rootView : View?) {
    /**
     * All three views are looked up once from rootView and stay null when rootView is null or
     * lacks the id, so every later access is null-safe.
     */
    private val infoButton : View? = rootView?.findViewById(R.id.infoButton)
    private val animationView : View? = rootView?.findViewById(R.id.animationView)
    private val creatorName : TextView? = rootView?.findViewById(R.id.creatorName)
    /**
     * Holds the info for the last look handled. Subclasses pass it to their fragment on click, and
     * loadLookInfo compares its lookGuid to decide whether to replay the hint.
     */
    var lookInfo : RenreTorFragment.RenreTor = RenreTorFragment.RenreTor()
    /**
     * The pending fade-out posted through PfCommons, kept so that cancelHideTimer can remove it.
     */
    private var hideTask : Runnable? = null
    /**
     * True from the start of a hint until its fade ends or hideLookInfo runs; while it is set, the
     * plain show paths leave the views alone.
     */
    private var animationRunning : Boolean = false

    /**
     * The base checks throw NullPointerException, so a subclass must override each one before
     * loadLookInfo or buildLookInfo reaches it.
     */
    open fun isValidLook(lookGuid: String) : Boolean {
        throw NullPointerException()
    }
    open fun isLookSelected(lookGuid: String) : Boolean {
        throw NullPointerException()
    }
    open fun isLookMakeupEnabled() : Boolean {
        throw NullPointerException()
    }
    open fun isShareEnabled() : Boolean {
        throw NullPointerException()
    }
    open fun canEditLook(lookGuid: String) : Boolean {
        throw NullPointerException()
    }
    open fun refreshLookState() {
        throw NullPointerException()
    }

    fun hideLookInfo() {
        cancelHideTimer()
        // Resetting the flag keeps a later updateVisibility from being blocked by a hint that was
        // cut short.
        animationRunning = false
        rootView?.visibility = View.GONE
    }

    /**
     * Shows the info views. When not [visible] but [scheduleHide], the hint animation is shown
     * and faded out after a delay.
     */
    private fun updateVisibility(scheduleHide: Boolean, visible: Boolean, refresh: Boolean) {
        // Branch order matters: visible wins over scheduleHide, and when neither is set while a
        // hint runs, nothing changes. For example, visible false with scheduleHide true starts the
        // hint, and a repeat call with both false during that hint is ignored.
        when {
            visible -> {
                if (!animationRunning) {
                    infoButton?.visibility = View.VISIBLE
                    animationView?.visibility = View.GONE
                    rootView?.visibility = View.VISIBLE
                }
                // In this branch refreshLookState, which logs an impression in the subclasses,
                // runs only when refresh is requested, but it always runs when a hint starts.
                if (refresh) refreshLookState()
            }
            scheduleHide -> {
                refreshLookState()
                animationRunning = true

                // Cancelling first keeps an earlier fade task from firing against the new hint.
                cancelHideTimer()
                infoButton?.visibility = View.VISIBLE
                animationView?.visibility = View.VISIBLE

                rootView?.visibility = View.VISIBLE
                // The 200 ms fade starts only after the 4000 ms delay. When it ends, the view is
                // hidden and its alpha reset to 1, so the next hint starts fully opaque.
                val animation = AlphaAnimation(1.0f, 0.0f).apply {
                    duration = 200
                    setAnimationListener(object : ViewAnimationUtils.AnimationListenerAdapter() {
                        override fun onAnimationEnd(animation: Animation?) {
                            animationView?.visibility = View.GONE
                            animationView?.alpha = 1.0f
                            animationRunning = false
                        }
                    })
                }
                hideTask = Runnable { startFadeOut(animation) }.also {
                    PfCommons.postDelayed(it, 4000)
                }
            }
            !animationRunning -> {
                cancelHideTimer()
                infoButton?.visibility = View.VISIBLE
                animationView?.visibility = View.GONE
                rootView?.visibility = View.VISIBLE
            }
        }
    }

    private fun startFadeOut(animation: AlphaAnimation) {
        animationView?.startAnimation(animation)
    }

    private fun buildLookInfo(lookGuid: String, userInfo: UserInfo?, isUserMadeLook : Boolean, isOfficialLook : Boolean, isUserMadeButNotUploaded : Boolean) : RenreTorFragment.RenreTor {
        // The meaning of each argument belongs to RenreTor. Here the fourth is true only for a
        // known, uploaded author. Three of them are the negation of isUserMadeButNotUploaded. One
        // is true only for an unuploaded user-made look in the edit unit. The last is true only
        // for non-user-made looks when sharing is enabled.
        return RenreTorFragment.RenreTor(lookGuid, userInfo, isOfficialLook, userInfo != null && !isUserMadeButNotUploaded, canEditLook(lookGuid),
            !isUserMadeButNotUploaded, !isUserMadeButNotUploaded, !isUserMadeButNotUploaded, isLookMakeupEnabled(), isUserMadeLook,
            isUserMadeButNotUploaded && this is MakeupLooksInformationUnit, !isUserMadeLook && isShareEnabled())
    }

    private fun cancelHideTimer() {
        hideTask?.also {
            PfCommons.removeCallbacks(it)
            hideTask = null
        }
        // Also stops any fade that is already running on the animation view.
        animationView?.clearAnimation()
    }

    private fun loadLookData(lookGuid: String) : Pair<PanelDataCenter.LookType, ZenlaViaInfo> {
        // loadLookInfo calls this off the main thread, on YmkDatabase.queryScheduler.
        return Pair(PanelDataCenter.getLookType2(lookGuid), PanelDataCenter.getZenlaVia(lookGuid))
    }

    private fun onLookDataLoaded(lookGuid: String, scheduleHide: Boolean, visible: Boolean, refresh: Boolean, look: Pair<PanelDataCenter.LookType, ZenlaViaInfo>) {
        val isUserMadeLook: Boolean = look.first == PanelDataCenter.LookType.USERMADE
        val lookInfo = look.second
        // A user-made look with no author id has never been uploaded. For example, USERMADE with a
        // null authorUserId gives true, while any other look type always gives false.
        val isUserMadeButNotUploaded = isUserMadeLook && lookInfo.authorUserId == null
        fetchAuthorAndApply(lookInfo.authorUserId, lookGuid, isUserMadeLook,
            scheduleHide, visible = visible, refresh = refresh, isUserMadeButNotUploaded = isUserMadeButNotUploaded)
    }

    fun loadLookInfo(lookGuid: String, officialLook: Boolean, visible: Boolean, refresh: Boolean) {
        // If any gate fails (invalid guid, look already selected, or no network), lookInfo is
        // cleared and the overlay is hidden.
        if (isValidLook(lookGuid) && !isLookSelected(lookGuid) && NetworkUtils.isNetworkAvailable()) {
            // The hint plays only when animations are enabled and the guid differs from the last
            // one: loading look A and then A again gives true, then false.
            val scheduleVisibility = !AnimationDisabler.isAnimationsDisabled() && !TextUtils.equals(lookGuid, lookInfo.lookGuid)
            // Official looks take the network path. Every other look first reads its type and
            // author on the database scheduler, through a subscription registered on the host,
            // which must be a BaseFragmentActivity; load errors are only logged.
            if (officialLook) {
                // Official looks need no author id, since the request's official entry supplies
                // the author. A null result leaves the views as they were.
                NetworkUser.listUserInfos(Collections.emptyList(), true).chainTo(object : PromisedTask.ResultTask<NetworkUser.UsrInfosResult>() {
                    override fun onResult(result: NetworkUser.UsrInfosResult?) {
                        result?.also {
                            creatorName?.text = ResourceUtils.getString(R.string.by_author, it.official?.displayName)
                            lookInfo = buildLookInfo(lookGuid, it.official, false, true, false)
                            updateVisibility(scheduleVisibility, visible, refresh)
                            YMKShareLooksEvent.setSource(YMKShareLooksEvent.Source.I_ICON_EXISTING_LOOK)
                        }
                    }

                    override fun onError(error: PromisedTask.TaskError?) {
                        super.onError(error)
                        hideLookInfo()
                    }
                })
            } else {
                (activity as BaseFragmentActivity).addDisposable(
                    Single.fromCallable { loadLookData(lookGuid) }
                        .subscribeOn(YmkDatabase.queryScheduler)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ onLookDataLoaded(lookGuid, scheduleVisibility, visible, refresh, it) }, ErrorConsumers.logger))
            }
        } else {
            // Resetting lookInfo also makes the next valid look count as new, so its hint will
            // play.
            lookInfo = RenreTorFragment.RenreTor()
            hideLookInfo()
        }
    }

    fun isLookInfoVisible(): Boolean {
        // Returns false when rootView is null.
        return rootView?.visibility == View.VISIBLE
    }

    private fun applyLookInfo(userInfo: UserInfo?, lookGuid: String, isUserMadeLook : Boolean, scheduleHide: Boolean, visible : Boolean, refresh : Boolean, isUserMadeButNotUploaded : Boolean) {
        if (userInfo != null) {
            val source : YMKShareLooksEvent.Source
            val name : String
            val userId = AccountManager.getUserId()
            // A null signed-in id never matches, so a logged-out user sees the author's name
            // instead.
            if (userId != null && userInfo.id == userId) {
                name = ResourceUtils.getString(R.string.by_you)
                source = YMKShareLooksEvent.Source.I_ICON_OWN_CREATED_LOOK
            } else {
                name = ResourceUtils.getString(R.string.by_author, userInfo.displayName)
                source = YMKShareLooksEvent.Source.I_ICON_EXISTING_LOOK
            }
            YMKShareLooksEvent.setSource(source)
            creatorName?.text = name
            lookInfo = buildLookInfo(lookGuid, userInfo, isUserMadeLook, false, isUserMadeButNotUploaded)
            updateVisibility(scheduleHide, visible, refresh)
        } else if (isUserMadeLook) {
            creatorName?.text = ResourceUtils.getString(R.string.by_you)
            lookInfo = buildLookInfo(lookGuid, AccountManager.getUserInfo(), true, false, isUserMadeButNotUploaded)
            updateVisibility(scheduleHide, visible, refresh)
            YMKShareLooksEvent.setSource(YMKShareLooksEvent.Source.I_ICON_OWN_CREATED_LOOK)
        } else {
            // A look that is not user-made and has no resolvable author hides the overlay.
            hideLookInfo()
        }
    }

    private fun fetchAuthorAndApply(authorId: Long?, lookGuid: String, isUserMadeLook: Boolean, scheduleHide: Boolean, visible : Boolean, refresh : Boolean, isUserMadeButNotUploaded : Boolean) {
        // A null id, which onLookDataLoaded yields for unuploaded user-made looks, skips the
        // request entirely.
        if (authorId != null) {
            NetworkUser.listUserInfos(listOf(authorId), false).chainTo(object : PromisedTask.ResultTask<NetworkUser.UsrInfosResult>() {
                override fun onResult(result: NetworkUser.UsrInfosResult?) {
                    // Only one id was requested, so the first entry is the author; a null or empty
                    // result takes the no-author path.
                    applyLookInfo(result?.results?.firstOrNull(), lookGuid, isUserMadeLook,
                        scheduleHide, visible, refresh, isUserMadeButNotUploaded)
                }

                override fun onErrorCode(errorCode: Int) {
                    Log.error("RenreTorUnit", "get userInfo error. code:$errorCode")
                    // Offline failures hide the overlay; other failures fall back to the no-author
                    // path, which still shows user-made looks.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        hideLookInfo()
                    } else {
                        applyLookInfo(null, lookGuid, isUserMadeLook,
                            scheduleHide, visible, refresh, isUserMadeButNotUploaded)
                    }
                }
            })
        } else {
            applyLookInfo(null, lookGuid, isUserMadeLook,
                scheduleHide, visible, refresh, isUserMadeButNotUploaded)
        }
    }
}
