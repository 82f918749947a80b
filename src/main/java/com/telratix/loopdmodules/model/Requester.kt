/*
 * A Realm-stored person record keyed by a numeric id, with optional request, event and contact
 * fields. It also builds display strings from the nullable name, title and company fields.
 */
package com.telratix.loopdmodules.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Requester : RealmObject {
    /**
     * Realm keeps id unique per Requester, and a new object left at 0 takes that value.
     */
    @PrimaryKey
    var id: Long = 0
    var requestId: Long? = null
    var eventId: String? = null
    var name: String? = null
    var firstname: String? = null
    var company: String? = null
    var title: String? = null
    var email: String? = null
    var phonenr: String? = null
    var imageurl: String? = null
    var externalId: Long? = null

    constructor()
    /**
     * requestId comes last with a null default so that callers can leave it out.
     */
    constructor(id: Long,
                eventId: String?,
                name: String?,
                firstname: String?,
                company: String?,
                title: String?,
                email: String?,
                phonenr: String?,
                imageurl: String?,
                externalId: Long?,
                requestId: Long? = null) {
        this.id = id
        this.eventId = eventId
        this.name = name
        this.firstname = firstname
        this.company = company
        this.title = title
        this.email = email
        this.phonenr = phonenr
        this.imageurl = imageurl
        this.externalId = externalId
        this.requestId = requestId
    }

    fun getFullName(): String {
        // Null parts are dropped before joining, so firstname "Ana" with a null name gives "Ana"
        // and both null gives an empty string.
        return listOfNotNull(firstname, name).joinToString(" ")
    }

    fun getFullTitle() : String? {
        // Null and empty count the same: title "Engineer" with an empty company gives "Engineer",
        // a null title with company "Co" gives "at Co", and both blank give null.
        if (title.isNullOrEmpty() && company.isNullOrEmpty())
            return null
        if (title.isNullOrEmpty())
            return "at $company"
        if (company.isNullOrEmpty())
            return title
        return "$title at $company"
    }
}
