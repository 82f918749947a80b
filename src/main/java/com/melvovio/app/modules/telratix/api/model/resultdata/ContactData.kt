package com.melvovio.app.modules.telratix.api.model.resultdata

import com.telratix.loopdmodules.model.Location
import java.util.Date

/**
 * One contact of the user: when, where and in which time zone they met.
 */
class ContactData(
        val etouchesAttendeeId: String,
        val timeZone: String?,
        val location: Location?,
        val createdAt: Date?)
