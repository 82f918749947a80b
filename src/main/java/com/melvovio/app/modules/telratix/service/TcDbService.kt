package com.melvovio.app.modules.telratix.service

import android.content.Context

import com.melvovio.app.modules.telratix.api.model.converter.TcObjectConverter
import com.melvovio.app.utils.Event
import com.melvovio.app.utils.database.DB
import com.melvovio.app.utils.usermodule.UserModule
import com.telratix.loopdmodules.model.Attendee

/**
 * Reads the current event's attendees from the SQLite attendees table.
 */
class TcDbService(private val context: Context) {

    /**
     * The attendees whose external id is in the list; ids without a stored attendee are skipped.
     */
    fun getAttendees(externalIds: List<Long>): List<Attendee> {
        val ids = externalIds.toSet()
        return getEventAttendees().filter { it.externalId in ids }
    }

    fun getAttendeesExcludeCurrentUser(): List<Attendee> {
        val currentId = UserModule.getExternalUserIdInLong(context)
        return getEventAttendees().filter { currentId == null || it.externalId != currentId }
    }

    /**
     * Without a current event there are no attendees.
     */
    private fun getEventAttendees(): List<Attendee> {
        val eventId = Event.getInstance().id ?: return emptyList()
        return TcObjectConverter.toAttendeeList(DB.getListFromDb("attendees", "eventid = ?", arrayOf(eventId)))
    }
}
