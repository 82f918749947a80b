package com.melvovio.app.modules.telratix.api.model

import com.telratix.loopdmodules.model.Note

/**
 * The note as the server stored it.
 */
class AddNoteResponse(val guid: String?, val title: String?, val message: String?) {

    fun toNote(attendeeId: Long) = Note(guid, attendeeId, title, message)
}
