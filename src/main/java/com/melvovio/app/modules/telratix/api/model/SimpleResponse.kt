package com.melvovio.app.modules.telratix.api.model

/**
 * The answer of a request that returns no data: {"status": "ok"} or an error message.
 */
class SimpleResponse(val status: String? = null, val message: String? = null)
