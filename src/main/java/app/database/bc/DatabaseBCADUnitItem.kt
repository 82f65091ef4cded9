package app.database.bc

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class DatabaseBCADUnitItem(
    val adUnitID: String,
    val adUnitItemID: String,
    val endDate: Long,
    val queen: Boolean = false,
    val actionURL: String,
    val weight: Int,
    val minAppVersion: String,
    val adImageURL: String,
    val lastModified: Long,
    val type: String,
    val order: Int,
    val bannerTitle: String?,
    val featureName: String?,
    @Embedded
    val bannerImageList: DatabaseBCADUnitBannerImageList,
    val isPremium: Boolean = false,
    @PrimaryKey()
    var id: Long = 0,
)
