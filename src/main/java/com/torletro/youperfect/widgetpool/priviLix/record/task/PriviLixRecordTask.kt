package com.torletro.youperfect.widgetpool.priviLix.record.task

import body.tuner.PriviLixRecord

/** One entry of the body tuner's undo history. */
class PriviLixRecordTask {
    var record: PriviLixRecord? = null
}
