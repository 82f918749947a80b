/*
 * Holds optional first and last names and joins the non-null ones with a space.
 */
package com.melvovio.app.modules.telratix.base.viewmodel

open class BaseUserItem(var firstName: String? = null, var lastName: String? = null) {
    /**
     * Both names null yields an empty string.
     */
    val fullName
        get() = arrayOf(firstName, lastName).filterNotNull().joinToString(" ")
}
