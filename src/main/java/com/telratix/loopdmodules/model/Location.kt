package com.telratix.loopdmodules.model

import io.realm.RealmObject

/**
 * A position in degrees: the user's last known one, or where a contact was met.
 */
open class Location(
    var lat: Double = 0.0,
    var lng: Double = 0.0
) : RealmObject()
