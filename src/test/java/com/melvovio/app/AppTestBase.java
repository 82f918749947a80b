package com.melvovio.app;

import com.melvovio.app.modules.pubnub.PubnubUtil;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.localization.LocalizationDatabase;

import com.pubnub.api.PubNub;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import server.BackendServer;

import static org.junit.Assert.fail;

/**
 * Shared by the Robolectric tests: a fresh stand-in server for each test, and the static
 * singletons (DB, LocalizationDatabase, Event, the PubNub client) reset after it.
 */
public abstract class AppTestBase {

    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(8089, 8090);
    }

    @After
    public void resetState() throws Exception {
        server.stop();
        Field pubnub = PubnubUtil.class.getDeclaredField("pubnub");
        pubnub.setAccessible(true);
        if (pubnub.get(null) != null) ((PubNub) pubnub.get(null)).destroy();
        pubnub.set(null, null);
        if (DB.getDatabase() != null) DB.getDatabase().close();
        clear(DB.class, "db");
        clear(DB.class, "sqlDb");
        clear(LocalizationDatabase.class, "db");
        clear(Event.class, "event");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("condition not reached");
    }
}
