/*
 * Tests the attendee-related models: loading attendee rows through `Parser` and `TcDbService`, the
 * full-name and full-title formatting shared by `Attendee`, `Contact`, `Requester`,
 * `DiscoveredAttendee` and `BaseUserItem`, and the parsing of external ids. Conversions from
 * `Attendee` to the other types are expected to keep the name, title and external id.
 */
package com.melvovio.app;

import com.melvovio.app.modules.telratix.api.model.converter.TcObjectConverter;
import com.melvovio.app.modules.telratix.base.viewmodel.BaseUserItem;
import com.melvovio.app.modules.telratix.service.TcDbService;
import com.melvovio.app.utils.*;
import com.telratix.loopdmodules.model.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest extends AppTestBase {

    @Test
    public void attendeeRowsBecomeModelsWithEventAndExternalId() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Lenient JSON with unquoted keys and values. Rows 7 and 9 share `ext_1001` but belong to
        // events 101 and 102, while row 8 has `ext_1002`.
        Parser.parseAndStore("attendees", new JSONArray("[{id:7,eventid:101,firstname:Ann,name:Peeters,company:Acme,function:CTO,external_id:ext_1001},"
                + "{id:8,eventid:101,name:Maes,external_id:ext_1002},{id:9,eventid:102,name:Wouters,external_id:ext_1001}]"));
        Event.getInstance().setId(app, "101");
        // Looking up the numeric id 1001 while event 101 is current must return only row 7: row 9
        // is filtered out by event, row 8 by external id.
        List<Attendee> found = new TcDbService(app).getAttendees(asList(1001L));
        assertEquals(1, found.size());
        Attendee a = found.get(0);
        // The external id "ext_1001" becomes 1001L, and the title is "function at company": "CTO
        // at Acme".
        assertEquals(asList(7L, "101", 1001L, "Ann Peeters", "CTO at Acme"), asList(a.getId(), a.getEventId(), a.getExternalId(), a.getFullName(), a.getFullTitle()));
        Contact c = a.toContact();
        Requester r = a.toRequester();
        DiscoveredAttendee d = a.toDiscoveredAttendee();
        assertEquals(asList("Ann Peeters", "Ann Peeters", "Ann Peeters"), asList(c.getFullName(), r.getFullName(), d.getFullName()));
        assertEquals(asList("CTO at Acme", "CTO at Acme", "CTO at Acme"), asList(c.getFullTitle(), r.getFullTitle(), d.getFullTitle()));
        // The requester also keeps the attendee's row id 7.
        assertEquals(asList(1001L, 1001L, 1001L, 7L), asList(c.getExternalId(), r.getExternalId(), d.getExternalId(), r.getId()));
    }

    @Test
    public void namesAndTitlesSkipMissingParts() {
        // The expected values show a null part leaving the separating space in " Smith", while the
        // title "Engineer" has no dangling " at ".
        Attendee a = new Attendee(1, null, "Smith", "", null, "Engineer", null, null, null, null);
        assertEquals(" Smith", a.getFullName());
        assertEquals("Engineer", a.getFullTitle());
        Contact c = new Contact();
        c.setCompany("Acme");
        assertEquals("", c.getFullName());
        assertEquals("at Acme", c.getFullTitle());
        // With nothing to show, the requester's title is null; once a company is set it becomes
        // "at Acme".
        Requester r = new Requester(2, null, null, "Ann", "", "", null, null, null, null, 5L);
        assertEquals("Ann", r.getFullName());
        assertNull(r.getFullTitle());
        r.setCompany("Acme");
        assertEquals("at Acme", r.getFullTitle());
        DiscoveredAttendee d = new DiscoveredAttendee();
        d.setTitle("");
        assertNull(d.getFullTitle());
        assertEquals("Ann", new BaseUserItem("Ann", null).getFullName());
        assertEquals("", new BaseUserItem().getFullName());
    }

    @Test
    public void externalIdsAreTheNumberAfterTheFirstUnderscore() throws Exception {
        // The number is read from the part after the first underscore: "ext_42_b" gives 42. "ext"
        // and a missing id give null, and a non-numeric part like "x" throws
        // `NumberFormatException`.
        assertEquals(Long.valueOf(42), new Interest("AI", "ext_42_b", "0").getRegistrantExternalIdInLong());
        assertNull(new Interest("AI", "ext", "0").getRegistrantExternalIdInLong());
        assertNull(new Interest().getRegistrantExternalIdInLong());
        try {
            new Interest("AI", "ext_x", "0").getRegistrantExternalIdInLong();
            fail();
        } catch (NumberFormatException expected) { }
        // A null `Long` external id turns into the literal string "null".
        assertEquals("null", new ContactStatus("met", (Long) null).getRegistrantExternalId());

        // Converting raw objects: a missing id becomes 0, the unprefixed external_id '1002' yields
        // a null external id, and the numeric eventid 102 is returned as the string "102".
        List<Attendee> list = TcObjectConverter.INSTANCE.toAttendeeList(asList(
                new TCObject(new JSONObject("{name:Maes,external_id:'1002'}")), new TCObject(new JSONObject("{id:3,eventid:102}"))));
        assertEquals(0, list.get(0).getId());
        assertNull(list.get(0).getExternalId());
        assertEquals("102", list.get(1).getEventId());
    }
}
