package com.telratix.loopdmodules.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A contact request the user sent, by the recipient's external attendee id.
 */
open class SentRequest(
    @PrimaryKey var recipientId: Long = 0
) : RealmObject()
