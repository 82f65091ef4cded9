package app.database.bc

import app.launcher2.BannerImages
import app.launcher2.LauncherADUnitItem

/**
 * Maps each row to one LauncherADUnitItem in the same order; an empty list gives an empty list.
 */
fun List<DatabaseBCADUnitItem>.toDomainModels(): List<LauncherADUnitItem> =
    this.map {
        // Null bannerTitle and featureName become empty strings, so LauncherADUnitItem never receives
        // null for them; banner images are passed by name, so argument order need not match.
        LauncherADUnitItem(
            adUnitID = it.adUnitID,
            adUnitItemID = it.adUnitItemID,
            endDate = it.endDate,
            queen = it.queen,
            actionURL = it.actionURL,
            weight = it.weight,
            minAppVersion = it.minAppVersion,
            adImageURL = it.adImageURL,
            lastModified = it.lastModified,
            type = it.type,
            order = it.order,
            bannerTitle = it.bannerTitle ?: "",
            featureName = it.featureName ?: "",
            bannerImages = BannerImages(
                banner4to3 = it.bannerImageList.banner4to3,
                banner16to9 = it.bannerImageList.banner16to9,
                banner20to9 = it.bannerImageList.banner20to9,
                static4to3 = it.bannerImageList.static4to3,
                static16to9 = it.bannerImageList.static16to9,
                static20to9 = it.bannerImageList.static20to9,
                video4to3 = it.bannerImageList.video4to3,
                video16to9 = it.bannerImageList.video16to9,
                video20to9 = it.bannerImageList.video20to9
            ),
            isPremium = it.isPremium
        )
    }
