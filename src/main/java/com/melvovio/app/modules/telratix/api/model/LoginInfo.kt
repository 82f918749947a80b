package com.melvovio.app.modules.telratix.api.model

/**
 * The credentials every contacts request carries; hash is made from this timestamp.
 */
class LoginInfo(
        val timestamp: Long,
        val etouchesAttendeeId: Long,
        val userId: Long,
        val login: String,
        val hash: String,
        val eventId: Long)
