/*
 * One relationship request item, holding only the attendee id it targets.
 */
package com.melvovio.app.modules.telratix.api.model.resultdata

class SentRequestData(val etouchesAttendeeIdTo: Long)
