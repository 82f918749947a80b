/*
 * Persists in Realm, keyed on id, the ten attendee fields that Attendee.toDiscoveredAttendee
 * copies in, without Contact's meeting time, zone or location.
 */
package com.telratix.loopdmodules.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class DiscoveredAttendee(
    @PrimaryKey var id: Long = 0,
    var eventId: String? = null,
    var name: String? = null,
    var firstname: String? = null,
    var company: String? = null,
    var title: String? = null,
    var email: String? = null,
    var phonenr: String? = null,
    var imageurl: String? = null,
    var externalId: Long? = null
) : RealmObject() {

    /**
     * Joins only the non-null parts, so a name without a firstname gives just that name, with no
     * leading space.
     */
    val fullName: String
        get() = arrayOf(firstname, name).filterNotNull().joinToString(" ")

    val fullTitle: String?
        get() {
            if (title.isNullOrEmpty() && company.isNullOrEmpty()) return null
            if (!title.isNullOrEmpty() && !company.isNullOrEmpty()) return title + " at " + company
            return if (title.isNullOrEmpty()) "at " + company else title
        }

}
