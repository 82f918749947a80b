package com.melvovio.app.modules.telratix.api.model.resultdata

/**
 * A contact request sent to the user; accepted holds the time it was accepted, null while pending.
 */
class RequesterData(val id: Long, val etouchesAttendeeIdFrom: String, val accepted: String?)
