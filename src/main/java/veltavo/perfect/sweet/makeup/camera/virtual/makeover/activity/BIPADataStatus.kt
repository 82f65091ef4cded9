/*
 * Three states of BIPA data preparation: initialized, succeeded or failed.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity

enum class BIPADataStatus {
    INITIALIZED,
    SUCCESS,
    FAIL,
}
