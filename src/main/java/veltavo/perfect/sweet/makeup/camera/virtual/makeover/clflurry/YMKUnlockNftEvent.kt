/*
 * Builds an NFT unlock event through a Builder that gathers lookguid and type. send stamps the
 * operation name and constructs the event, whose init copies that map over newBaseParams and
 * merges it.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

class YMKUnlockNftEvent private constructor(builder:Builder) :FlurryEvent("YMK_Unlock_NFT","1") {

    enum class Operation(val operationName: String) {
        SHOW("show"),
        PURCHASE_TO_TRY("purchase_to_try"),
        LEARN_MORE("learn_more"),
        LATER("later"),
        UNLOCK("unlock");
    }

    enum class Type(val type: String) {
        PANEL("panel"),
        DIALOG("dialog");
    }

    class Builder(var operation: Operation){
        /**
         * A null lookGuid adds nothing and leaves any earlier lookguid entry in place.
         */
        fun setLookGuid(lookGuid: String?) = apply {
            lookGuid?.run {  params["lookguid"] = lookGuid }
        }

        fun setType(type: Type) = apply {  params["type"] = type.type }

        private val params = mutableMapOf<String, String>()

        fun getParams(): MutableMap<String, String> = params

        /**
         * operation is a var, so reassigning it before send changes the name written here.
         */
        fun send() {
            params["operation"] = operation.operationName
            YMKUnlockNftEvent(this).logSync()
        }
    }

    companion object;

    init {
        val params: MutableMap<String, String> = newBaseParams()
        params.putAll(builder.getParams())
        mergeSessionParams(params)
    }


}
