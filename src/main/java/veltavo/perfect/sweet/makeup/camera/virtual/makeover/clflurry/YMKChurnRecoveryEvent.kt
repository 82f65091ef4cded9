/*
 * Builds the churn-recovery event directly from an operation and a user type, sending them with
 * version "1" as session params without base params.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

class YMKChurnRecoveryEvent(operation: Operation, type: UserType) :
    FlurryEvent("YMK_Churn_Recovery") {
  enum class Operation {
    show, continue1
  }

  enum class UserType {
    cancel_free_trial, cancel_subscribe
  }

  init {
    val params = HashMap<String, String>()
    // The continue1 constant is logged as "continue"; other constants log their own names.
    params["operation"] = if (operation == Operation.continue1) "continue" else operation.toString()
    params["type"] = type.toString()
    params["ver"] = "1"
    mergeSessionParams(params)
  }
}
