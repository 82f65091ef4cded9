/*
 * A single shared LookTreeDao like LookTreeSchema, but built with the Nft-prefixed names.
 */
package app.look.data

object NftLookTreeSchema
    : LookTreeDao("NftLookTreeCategory", "NftLookTreeLook", "NftLookTreeMapping")
