/*
 * Holds an attendee's profile in a plain class that does not extend RealmObject, and copies its
 * ten fields into a Realm-stored Contact or DiscoveredAttendee, or into a Requester. A Contact
 * made this way keeps timeMet, timeZone and location at null. The name and title getters are
 * worked out again on each read.
 */
package com.telratix.loopdmodules.model

class Attendee (
    var id: Long = 0,
    var eventId: String? = null,
    var name: String? = null,
    var firstname: String? = null,
    var company: String? = null,
    var title: String? = null,
    var email: String? = null,
    var phonenr: String? = null,
    var imageurl: String? = null,
    var externalId: Long? = null
    ) {

    /**
     * Drops null parts but keeps empty ones: firstname "Ann" with name null gives "Ann", while
     * firstname "" with name "Lee" gives " Lee".
     */
    val fullName: String
        get() = arrayOf(firstname, name).filterNotNull().joinToString(" ")

    val fullTitle: String?
        get() {
            // Empty counts the same as null here, so title "" with company null yields null rather
            // than an empty string.
            if (title.isNullOrEmpty() && company.isNullOrEmpty()) return null
            if (!title.isNullOrEmpty() && !company.isNullOrEmpty()) return title + " at " + company
            // Reached only when exactly one part is present: title null with company "Org" gives
            // "at Org", and title "Chef" with company "" gives "Chef".
            return if (title.isNullOrEmpty()) "at " + company else title
        }

    fun toContact(): Contact {
        return Contact (
            id = this.id,
            eventId = this.eventId,
            name = this.name,
            firstname = this.firstname,
            company = this.company,
            title = this.title,
            email = this.email,
            phonenr = this.phonenr,
            imageurl = this.imageurl,
            externalId = this.externalId
        )
    }

    fun toRequester(): Requester {
        return Requester (
            id = this.id,
            eventId = this.eventId,
            name = this.name,
            firstname = this.firstname,
            company = this.company,
            title = this.title,
            email = this.email,
            phonenr = this.phonenr,
            imageurl = this.imageurl,
            externalId = this.externalId
        )
    }

    fun toDiscoveredAttendee(): DiscoveredAttendee {
        return DiscoveredAttendee (
            id = this.id,
            eventId = this.eventId,
            name = this.name,
            firstname = this.firstname,
            company = this.company,
            title = this.title,
            email = this.email,
            phonenr = this.phonenr,
            imageurl = this.imageurl,
            externalId = this.externalId
        )
    }


}
