package com.torletro.youperfect.widgetpool.panel.bodytunerpanel

/** State of the body tuner's undo and redo buttons; only EDITABLE enables a button. */
enum class EditStatus {
    EDIT,
    EDITABLE,
    UN_EDITABLE
}
