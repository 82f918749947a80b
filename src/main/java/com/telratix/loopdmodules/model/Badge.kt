package com.telratix.loopdmodules.model

import io.realm.RealmObject

/**
 * A badge linked to an attendee.
 */
open class Badge(
    var badgeId: String? = null,
    var etouchesAttendeeId: String? = null
) : RealmObject()
