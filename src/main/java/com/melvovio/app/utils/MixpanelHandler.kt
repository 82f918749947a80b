package com.melvovio.app.utils

import android.content.Context

import com.melvovio.app.utils.usermodule.UserModule
import com.melvovio.initialsetupalcatellucent5265.R
import com.mixpanel.android.mpmetrics.MixpanelAPI

import org.json.JSONObject

/**
 * Mixpanel analytics for the current app and event; init must run before the other calls, which
 * do nothing until then.
 */
object MixpanelHandler {

    private var context: Context? = null
    private var mixpanel: MixpanelAPI? = null

    fun init(context: Context) {
        this.context = context.applicationContext
        mixpanel = MixpanelAPI.getInstance(context.applicationContext, context.getString(R.string.mixpanel_token))
    }

    /**
     * Every tracked event then carries the app and event ids.
     */
    fun registerSuperProperties() {
        val properties = JSONObject()
        properties.put("appId", App.id)
        properties.put("eventId", Event.getInstance().id)
        mixpanel?.registerSuperProperties(properties)
    }

    /**
     * A logged-in user is identified by the user id; otherwise the identity is left as it is.
     */
    fun registerUserIdentities() {
        val context = context ?: return
        if (!UserModule.isLoggedIn(context)) return
        val userId = UserModule.getUserId(context) ?: return
        mixpanel?.let {
            it.identify(userId)
            it.people.identify(userId)
        }
    }
}
