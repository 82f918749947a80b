/*
 * Persists a met contact in Realm, keyed on id, with the attendee fields plus when, in which zone
 * and where the meeting happened. Every constructor parameter has a default, so Realm can build an
 * empty instance.
 */
package com.telratix.loopdmodules.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class Contact(
    @PrimaryKey var id: Long = 0,
    var eventId: String? = null,
    var name: String? = null,
    var firstname: String? = null,
    var company: String? = null,
    var title: String? = null,
    var email: String? = null,
    var phonenr: String? = null,
    var imageurl: String? = null,
    var externalId: Long? = null,
    var timeMet: Date? = null,
    var timeZone: String? = null,
    var location: Location? = null
) : RealmObject() {

    val fullName: String
        get() = arrayOf(firstname, name).filterNotNull().joinToString(" ")

    val fullTitle: String?
        get() {
            // Empty strings count as missing, and a single present part gives "at Org" or the bare
            // title.
            if (title.isNullOrEmpty() && company.isNullOrEmpty()) return null
            if (!title.isNullOrEmpty() && !company.isNullOrEmpty()) return title + " at " + company
            return if (title.isNullOrEmpty()) "at " + company else title
        }
}
