package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry

// The event name is taken from the "event_name" entry, which is then removed from the parameters.
class GenericEvent private constructor(builder: Builder):
    FlurryEvent(builder.eventMap["event_name"] as String) {
    /**
     * eventMap must hold an "event_name" entry or the cast throws. The map passed in loses that
     * entry when sent.
     */
    class Builder constructor(val eventMap: MutableMap<String, String>){
        fun send() = GenericEvent(this@Builder).logSync()
    }

    companion object;

    init {
        builder.eventMap.remove("event_name")
        addExtraParams(builder.eventMap)
    }
}
