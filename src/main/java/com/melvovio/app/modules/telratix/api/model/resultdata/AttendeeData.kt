/*
 * One item of the attendees list, holding only the attendee id.
 */
package com.melvovio.app.modules.telratix.api.model.resultdata

class AttendeeData(val etouchesAttendeeId: String)
