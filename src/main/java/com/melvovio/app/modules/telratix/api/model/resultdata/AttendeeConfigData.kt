/*
 * An attendee's discoverable flag, parsed from one attendee_configs list item.
 */
package com.melvovio.app.modules.telratix.api.model.resultdata

class AttendeeConfigData(val etouchesAttendeeId: String, val discoverable: Boolean)
