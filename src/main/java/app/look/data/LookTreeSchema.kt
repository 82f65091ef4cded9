/*
 * A single shared LookTreeDao built with the LookTreeCategory, LookTreeLook and LookTreeMapping
 * names.
 */
package app.look.data

object LookTreeSchema : LookTreeDao("LookTreeCategory", "LookTreeLook", "LookTreeMapping")
