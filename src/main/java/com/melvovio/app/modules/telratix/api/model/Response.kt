package com.melvovio.app.modules.telratix.api.model

/**
 * The list envelope of the contacts API: {"results": {"data": [...]}}.
 */
class Response<T>(val results: Results<T>) {

    class Results<T>(val data: List<T>)
}
