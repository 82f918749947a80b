package com.telratix.loopdmodules.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A note the user wrote about an attendee; attendeeId is the attendee's internal id.
 */
open class Note(
    @PrimaryKey var guid: String? = null,
    var attendeeId: Long = 0,
    var title: String? = null,
    var message: String? = null
) : RealmObject()
