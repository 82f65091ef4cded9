package com.torletro.youperfect.domain

/**
 * Hears the animated effects the user adds to or removes from the favourites row of the effect
 * submenu (the submenu keeps the row itself), e.g. to store them.
 */
interface AnimatedEffectFavorite {
    fun addFavorite(guid: String)

    fun removeFavorite(guid: String)
}
