package com.melvovio.app.modules.telratix.api.model.converter

import com.telratix.loopdmodules.model.Attendee
import com.melvovio.app.utils.TCObject

object TcObjectConverter {

    /**
     * A missing id falls back to 0, and a non-numeric id or external_id part throws
     * NumberFormatException. externalId stays null when external_id is absent or has no "_".
     */
    fun toAttendee(tcObject: TCObject) = Attendee(
            id = tcObject.get("id", "0").toLong(),
            eventId = tcObject.get("eventid"),
            name = tcObject.get("name"),
            firstname = tcObject.get("firstname"),
            company = tcObject.get("company"),
            title = tcObject.get("function"),
            email = tcObject.get("email"),
            phonenr = tcObject.get("phonenr"),
            imageurl = tcObject.get("imageurl"),
            // the external id carries the numeric id as its second "_"-separated part
            externalId = tcObject
                    .get("external_id")
                    ?.split("_")
                    ?.let { if (it.size >= 2) it[1].toLong() else null })

    /**
     * Keeps input order; an empty input gives an empty list.
     */
    fun toAttendeeList(tcObjects: List<TCObject>) = mutableListOf<Attendee>().apply {
        tcObjects.forEach {
            add(toAttendee(it))
        }
    }

}
