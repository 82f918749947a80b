/*
 * Realm-stored local setting: whether discovery is by event, false by default.
 */
package com.telratix.loopdmodules.model

import io.realm.RealmObject

open class UserLocalSettings(
    var isDiscoverByEvent: Boolean = false
) : RealmObject()
