/*
 * Tests `Localization` string lookup, storage and the view helpers, all reading rows that `save`
 * writes into `LocalizationDatabase`. The current event (set via `Event.setId`) and the per-event
 * language preference decide which rows a lookup sees. Lookup order, as asserted: a row for the
 * current event, then a generic row, then a resource fallback, then the key itself.
 */
package com.melvovio.app;

import android.app.Application;
import android.view.*;
import android.widget.*;

import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.localization.*;
import com.melvovio.app.views.loopdcontainer.TelratixContainerButton;
import com.melvovio.initialsetupalcatellucent5265.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.melvovio.app.utils.localization.Localization.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LocalizationTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    private void save(String event, String lang, String key, String value, String time) throws Exception {
        // A null event is stored as `JSONObject.NULL`, which makes the row generic (not tied to
        // any event).
        new Localization(new JSONObject().put("event_id", event == null ? JSONObject.NULL : event).put("language_id", lang)
                .put("key", key).put("value", value).put("timestampupdated", time)).save(LocalizationDatabase.getInstance(app));
    }

    @Test
    public void stringsComeFromEventRowThenGenericThenFallbackThenKey() throws Exception {
        // With no saved row, the string bundled in resources is returned.
        assertEquals("Submit", getStringByName(app, "rating_button_submit"));
        save("101", "en", "rating_button_submit", "Send rating", "2024-05-02 10:00:00");
        Event.getInstance().setId(app, "101");
        assertEquals("Send rating", getStringByName(app, "rating_button_submit"));
        // Switching to event 102 hides 101's row, so lookup falls back to the resource again.
        Event.getInstance().setId(app, "102");
        assertEquals("Submit", getStringByName(app, "rating_button_submit"));
        save("101", "en", "rating_title", "Rate the talk", "2024-05-02 10:00:00");
        save(null, "en", "rating_title", "Rate", "2024-05-02 10:00:00");
        // The current event is still 102 here, so the generic "Rate" wins over 101's "Rate the
        // talk".
        assertEquals("Rate", getStringByName(app, "rating_title"));
        // Without any row, the given resource id is used; without that too, the key itself comes
        // back.
        assertEquals("OK", getStringByName(app, "no_such_key", R.string.ok));
        assertEquals("no_such_key", getStringByName(app, "no_such_key"));
    }

    @Test
    public void saveUpdatesItsRowAndLanguageAndTimestampFollowTheUser() throws Exception {
        // Rows are counted first because the database already holds seeded rows, including one
        // that gives the 2024-01-01 timestamp for event 101.
        int rows = getAll(app).size();
        assertEquals("2024-01-01 00:00:00", getLastTimestamp(app, "101"));
        save(null, "en", "general_button_cancel", "Close", "2024-03-01 10:00:00");
        save("101", "nl", "general_button_cancel", "Annuleren", "2024-06-01 10:00:00");
        // Two saves add only one row, so one of them replaced an existing row instead of
        // inserting.
        assertEquals(rows + 1, getAll(app).size());
        assertEquals("Close", getStringByName(app, "general_button_cancel"));
        // The later "nl" row does not count toward the timestamp while the user's language is
        // English.
        assertEquals("2024-03-01 10:00:00", getLastTimestamp(app, "101"));
        // A `language_101` value of "nl_BE" switches event 101 to Dutch rows; `setId` is called
        // again afterwards so the change applies.
        app.getSharedPreferences("language", 0).edit().putString("language_101", "nl_BE").commit();
        Event.getInstance().setId(app, "101");
        assertEquals("Annuleren", getStringByName(app, "general_button_cancel"));
        assertEquals("2024-06-01 10:00:00", getLastTimestamp(app, "101"));
    }

    @Test
    public void setTextAndHintParseOnlyTranslatedValuesOnViews() throws Exception {
        save(null, "en", "accesscode_hint_code", "<b>Code</b>", "2024-01-02 00:00:00");
        View v = LayoutInflater.from(app).inflate(R.layout.activity_access_code, null);
        TelratixContainerButton button = v.findViewById(R.id.accesscode_submit);
        setText(button, "accesscode_hint_code");
        assertEquals("<b>Code</b>", button.getText().toString());
        setText(v, R.id.accesscode_submit, "accesscode_hint_code");
        assertEquals("Code", button.getText().toString());
        setText(button, "unknown_label");
        assertEquals("unknown_label", button.getText().toString());
        TextView tv = new TextView(app);
        setText(tv, "unknown_label", R.string.ok);
        assertEquals("OK", tv.getText().toString());
        EditText input = v.findViewById(R.id.accesscode_input);
        setHint(input, "accesscode_hint_code");
        assertEquals("<b>Code</b>", input.getHint().toString());
        // Hints follow the same rules: raw stored value, else the fallback resource.
        setHint(v, R.id.accesscode_input, "unknown_hint", R.string.cancel);
        assertEquals("Cancel", input.getHint().toString());
    }
}
