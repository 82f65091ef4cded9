package veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility

import app.util.PreferencesWrapper
import com.pf.common.android.PackageUtils
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupLookSettings
import io.reactivex.Completable
import io.reactivex.Single
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.setting.StoreProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.utility.networkcache.Factory
import java.util.concurrent.TimeUnit
import com.pf.common.utility.Log
import io.reactivex.schedulers.Schedulers

/**
 * NFT looks: which the user owns (unlocked by the looks bought with their wallet, synced through
 * an access code), which they have tried once, and whether the NFT entry (tab) is offered. A
 * look the user does not own can be tried once, then it stays locked until it is bought.
 */
object NftUtils {
    @JvmField
    val instance: NftUtils = this

    private const val KEY_UNLOCKED = "NFT_UNLOCKED_LOOKS"
    private const val KEY_KNOWN = "NFT_KNOWN_LOOKS"
    private const val KEY_PREVIEWED = "NFT_PREVIEWED_LOOKS"
    private const val KEY_TRIED = "NFT_TRIED_LOOKS"
    private const val KEY_ACCESS_CODE = "NFT_ACCESS_CODE"
    private const val KEY_PURCHASE_CHECK_TIME = "NFT_PURCHASE_CHECK_TIME"
    private const val KEY_ENTRY_SYNC_TIME = "NFT_ENTRY_SYNC_TIME"
    private const val KEY_ENTRY_ENABLED = "NFT_ENTRY_ENABLED"
    private val ONE_DAY = TimeUnit.DAYS.toMillis(1)

    private val prefs: PreferencesWrapper by lazy { PreferencesWrapper("YMK_NFT_LOOKS") }

    private fun read(key: String): Set<String> = prefs.getStringSet(key, null)?.toSet() ?: emptySet()

    private fun write(key: String, value: Set<String>) {
        prefs.edit().putStringSet(key, HashSet(value)).apply()
    }

    /** NFT looks are offered in this build's store (the app's own store, outside China). */
    @JvmStatic
    fun isNftEnabled(): Boolean = PackageUtils.isYmkPlatform() && !StoreProvider.CURRENT.isChina()

    /** The NFT tab is shown once the user has linked a wallet (an access code) or owns a look. */
    @JvmStatic
    fun canShowNftEntry(): Boolean = isNftEnabled() && prefs.getBoolean(KEY_ENTRY_ENABLED, false)

    /** Decides again, at most once a day, whether the NFT tab is shown. */
    @JvmStatic
    fun syncNftEntryStatusPerOneDay() {
        val last = prefs.getLong(KEY_ENTRY_SYNC_TIME, 0L)
        val now = System.currentTimeMillis()
        if (last > 0L && now - last < ONE_DAY) {
            return
        }
        val entry = prefs.getString(KEY_ACCESS_CODE, null)?.isNotEmpty() == true || read(KEY_UNLOCKED).isNotEmpty()
        prefs.edit().putBoolean(KEY_ENTRY_ENABLED, entry).putLong(KEY_ENTRY_SYNC_TIME, now).apply()
    }

    @JvmStatic
    fun checkAndSyncNftEntry(): Completable = Completable.fromAction { syncNftEntryStatusPerOneDay() }

    @JvmStatic
    fun saveAccessCodeAsync(accessCode: String): Completable = Completable.fromAction {
        // A new wallet link is synced at once, not on the next day's check.
        prefs.edit().putString(KEY_ACCESS_CODE, accessCode).putLong(KEY_ENTRY_SYNC_TIME, 0L).apply()
    }

    @JvmStatic
    fun savePurchaseCheckTimeAsync(): Completable = Completable.fromAction {
        prefs.edit().putLong(KEY_PURCHASE_CHECK_TIME, System.currentTimeMillis()).apply()
    }

    @JvmStatic
    fun isLookUnlocked(guid: String?): Boolean = guid != null && read(KEY_UNLOCKED).contains(guid)

    /** Marks the looks bought with the user's wallet as owned. */
    @JvmStatic
    fun unlockLooks(guids: Collection<String>) {
        write(KEY_UNLOCKED, read(KEY_UNLOCKED) + guids)
        write(KEY_KNOWN, read(KEY_KNOWN) + guids)
        prefs.edit().putLong(KEY_ENTRY_SYNC_TIME, 0L).apply()
    }

    @JvmStatic
    fun saveUnlockLooksAsync(guids: Collection<String>): Completable = Completable.fromAction { unlockLooks(guids) }

    /** Only the looks the wallet still holds stay owned (a sold look locks again). */
    @JvmStatic
    fun removeUnpurchasedLooksAsync(purchased: Collection<String>): Completable = Completable.fromAction {
        write(KEY_UNLOCKED, read(KEY_UNLOCKED).intersect(purchased.toSet()))
    }

    @JvmStatic
    fun checkLookPurchased(guid: String?): Single<Boolean> = Single.fromCallable { isLookUnlocked(guid) }

    /**
     * Checks again, at most once a day, which NFT looks the linked wallet still holds (as the
     * wallet link page does): a sold look locks again, a bought one unlocks. Without a linked
     * wallet nothing is asked.
     */
    @JvmStatic
    fun startPurchaseStatusSync() {
        val accessCode = prefs.getString(KEY_ACCESS_CODE, null)
        val last = prefs.getLong(KEY_PURCHASE_CHECK_TIME, 0L)
        if (accessCode.isNullOrEmpty() || (last > 0L && System.currentTimeMillis() - last < ONE_DAY)) {
            return
        }
        Factory.queryNftLooks(accessCode)
            .flatMapCompletable { response ->
                val looks = response.result?.nftInfo?.map { it.guid }
                if (looks == null) Completable.complete()
                else removeUnpurchasedLooksAsync(looks).andThen(saveUnlockLooksAsync(looks)).andThen(savePurchaseCheckTimeAsync())
            }
            .subscribeOn(Schedulers.io())
            .subscribe({}, { e -> Log.errorThrowable("NftUtils", "startPurchaseStatusSync failed", e) })
    }

    @JvmStatic
    fun isPreviewedLook(guid: String?): Boolean = guid != null && read(KEY_PREVIEWED).contains(guid)

    @JvmStatic
    fun hasPreviewedLook(guid: String?): Boolean = isPreviewedLook(guid)

    /** Records that the user opened the locked look (tried: its one free try was used). */
    @JvmStatic
    fun savePreviewedLookAsync(guid: String, tried: Boolean): Completable = Completable.fromAction {
        write(KEY_PREVIEWED, read(KEY_PREVIEWED) + guid)
        write(KEY_KNOWN, read(KEY_KNOWN) + guid)
        if (tried) {
            write(KEY_TRIED, read(KEY_TRIED) + guid)
        }
    }

    @JvmStatic
    fun addPreviewedLook(guid: String, tried: Boolean): Completable = savePreviewedLookAsync(guid, tried)

    /** An owned look, or a locked one whose free try is not used yet. */
    @JvmStatic
    fun canApplyLook(guid: String?): Boolean = guid != null && (isLookUnlocked(guid) || !read(KEY_TRIED).contains(guid))

    /** The look on the photo is an NFT look the user owns. */
    @JvmStatic
    fun isNftLookApplied(look: MakeupLookSettings?): Boolean {
        val guid = look?.lookGuid ?: return false
        return read(KEY_KNOWN).contains(guid) && isLookUnlocked(guid)
    }

    /** The look on the photo is an NFT look the user has not bought (it cannot be saved as is). */
    @JvmStatic
    fun hasUnpurchasedNftEffects(look: MakeupLookSettings?): Boolean {
        val guid = look?.lookGuid ?: return false
        return read(KEY_KNOWN).contains(guid) && !isLookUnlocked(guid)
    }

    @JvmStatic
    fun getLearnMoreUrl(): String = YMKNetworkAPI.getApiDomain() + "/nft/learn_more.html"

    @JvmStatic
    fun getWalletUrl(): String = YMKNetworkAPI.getApiDomain() + "/nft/wallet.html"
}
