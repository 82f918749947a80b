/*
 * A Realm-stored interest name tied to a registrant's external id string, with a soft-delete flag
 * kept as text and a numeric id derived from the external id on each read.
 */
package com.telratix.loopdmodules.model

import io.realm.RealmObject

open class Interest : RealmObject {
    var name: String = ""
    var registrantExternalId: String? = null
    /**
     * Second "_"-separated part of registrantExternalId as a number, or null if there is none.
     */
    val registrantExternalIdInLong: Long?
        get() {
            val externalIdArr = registrantExternalId?.split("_") ?: return null
            if (externalIdArr.size < 2)
                return null
            // Parts after the second are ignored, so "u_42_x" yields 42, while a non-numeric
            // second part makes toLong throw rather than return null.
            return externalIdArr[1].toLong()
        }
    var isdeleted: String? = null

    constructor()
    constructor(name: String,
                registrantExternalId: String?,
                isdeleted: String?) {
        this.name = name
        this.registrantExternalId = registrantExternalId
        this.isdeleted = isdeleted
    }


}
