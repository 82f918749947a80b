/*
 * Persists a named status per registrant in Realm, keyed on the registrant id stored as text.
 */
package com.telratix.loopdmodules.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ContactStatus(
    var name: String? = null,
    @PrimaryKey var registrantExternalId: String? = null
    ): RealmObject() {

    /**
     * A null id becomes the text "null".
     */
    constructor(name: String, registrantExternalId: Long?): this(name, registrantExternalId.toString())
}
