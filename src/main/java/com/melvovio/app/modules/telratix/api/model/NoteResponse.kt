package com.melvovio.app.modules.telratix.api.model

import com.telratix.loopdmodules.model.Note

class NoteResponse(val notes: List<NoteData>) {

    /**
     * targetId is the internal id of the attendee the note is about.
     */
    class NoteData(val guid: String?, val targetId: Long, val title: String?, val message: String?) {
        fun toNote() = Note(guid, targetId, title, message)
    }

    /**
     * The body of the notes request: {"results": {"notes": [...]}}.
     */
    class Envelope(val results: NoteResponse)
}
