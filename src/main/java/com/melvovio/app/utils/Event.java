/*
 * Holds the currently selected event id in one lazily created shared instance. Setting an id also
 * starts push registration for it and sets up analytics. clear drops the id so that name lookups
 * fall back to the app name.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telratix.loopdmodules.R;
import com.melvovio.app.utils.database.DB;

public class Event {

    private static Event event;
    @Nullable
    private String id;

    private Event() { }

    public static Event getInstance() {
        if (event == null) {
            event = new Event();
        }
        return event;
    }

    @Nullable
    public String getId() {
        return id;
    }

    /**
     * The background thread uses the id parameter, not the field, so a later setId or clear
     * doesn't change which event it registers. The analytics calls run on the caller's thread
     * after the id is stored.
     */
    public void setId(@NonNull final Context context, final String id) {
        this.id = id;
		new Thread(new Runnable() {
			@Override
			public void run() {
				PushUtil.registerEventForPush(context, App.id, id);
			}
		}).start();

		MixpanelHandler.INSTANCE.init(context);
		MixpanelHandler.INSTANCE.registerSuperProperties();
		MixpanelHandler.INSTANCE.registerUserIdentities();
    }

    public String getName(Context context) {
        // A null or empty id gives the app name. Otherwise the name is looked up by the "id"
        // column, falling back to the app name.
        return StringUtil.isNullOREmpty(getId()) ? context.getString(R.string.app_name) : DB.getFirstObject("events", "id", getInstance().getId()).get("name", context.getString(R.string.app_name));
    }
    
    /**
     * After this, getId returns null and getName returns the app name.
     */
    public void clear() {
    	id = null;
    }
}
