/*
 * The attendee config returned after updateDiscoverable changes the discoverable flag.
 */
package com.melvovio.app.modules.telratix.api.model.resultdata

class UpdateAttendeeConfigData(val etouchesAttendeeId: String, val discoverable: Boolean)
