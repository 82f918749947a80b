package com.melvovio.app.modules.telratix.api.model.resultdata

import io.realm.RealmObject

/**
 * Open so Realm can subclass it for persistence.
 */
open class StatusData(
        var name: String,
        var registrantExternalId: String) : RealmObject()
