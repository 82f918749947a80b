package com.melvovio.app.modules.telratix.api.model.resultdata

import io.realm.RealmObject

/**
 * Open so Realm can subclass it for persistence. Defaults on every parameter give the
 * no-argument constructor Realm needs.
 */
open class StatusData(
        var name: String = "",
        var registrantExternalId: String = "") : RealmObject()
