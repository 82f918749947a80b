// Part of the backend stand-in (see BackendServer): the contacts API that the app's UserApiService
// declares, with its state per event and attendee in data.json (contactlogins, relationships,
// relationshiprequests, attendeeconfigs, badges, statuses, interests, contactnotes).
package server;

import static server.BackendServer.md5;
import static server.BackendServer.now;
import static server.BackendServer.obj;
import static server.BackendServer.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.*;

import server.BackendServer.Handler;
import server.BackendServer.Reply;
import server.BackendServer.Req;


/**
 * Every request names its event (event_id) and proves its login: hash must be md5(passhash +
 * timestamp) of a contactlogins row of that event with that login. An etouches_attendee_id it
 * sends must be the login's own attendee. Errors answer {"status": code, "message": ...}.
 */
public class ContactsApi {

    private final BackendServer server;

    private ContactsApi(BackendServer server) {
        this.server = server;
    }

    public static void register(Map<String, Handler> routes, BackendServer server) {
        ContactsApi a = new ContactsApi(server);
        routes.put("GET relationships", a.auth(a::contacts));
        routes.put("DELETE relationships", a.auth(a::deleteContact));
        routes.put("GET relationship_requests", a.auth(a::requests));
        routes.put("POST relationship_requests", a.auth(a::sendRequest));
        routes.put("POST relationship_requests/{id}/accept", a.auth((r, u) -> a.answer(r, u, true)));
        routes.put("POST relationship_requests/{id}/reject", a.auth((r, u) -> a.answer(r, u, false)));
        routes.put("GET attendee_configs", a.auth(a::configs));
        routes.put("PUT attendee_configs/{id}", a.auth(a::updateConfig));
        routes.put("GET attendees", a.auth(a::attendeesByBadges));
        routes.put("GET attendees/{id}/status", a.auth(a::status));
        routes.put("GET interests", a.auth(a::interests));
        routes.put("GET notes", a.auth(a::notes));
        routes.put("POST notes", a.auth(a::addNote));
        routes.put("POST badges", a.auth(a::syncBadge));
        routes.put("GET badges", a.auth(a::linkedBadges));
        routes.put("POST contact_exchanges", a.auth(a::contactExchange));
    }

    /** The logged-in user: event, own external attendee id, user id. */
    private record User(String event, String me, String userid) {
    }

    private interface Call {
        Reply handle(Req r, User u) throws Fail;
    }

    private static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private Handler auth(Call call) {
        return r -> {
            try {
                for (JsonObject l : server.list("contactlogins")) {
                    if (s(l, "eventid").equals(r.get("event_id")) && s(l, "login").equals(r.get("login"))
                            && md5(s(l, "passhash") + r.get("timestamp")).equals(r.get("hash"))) {
                        User u = new User(r.get("event_id"), s(l, "etouchesAttendeeId"), s(l, "userid"));
                        if (r.p().containsKey("etouches_attendee_id")) self(u, r.get("etouches_attendee_id"));
                        return call.handle(r, u);
                    }
                }
                throw new Fail(401, "Invalid login");
            } catch (Fail f) {
                return Reply.json(f.code, obj("status", String.valueOf(f.code), "message", f.getMessage()));
            }
        };
    }

    // ---- relationships and requests ----

    private Reply contacts(Req r, User u) {
        JsonArray out = new JsonArray();
        for (JsonObject o : server.list("relationships")) {
            if (s(o, "eventid").equals(u.event) && (s(o, "a").equals(u.me) || s(o, "b").equals(u.me))) {
                JsonObject c = obj("etouchesAttendeeId", s(o, s(o, "a").equals(u.me) ? "b" : "a"),
                        "timeZone", s(o, "timeZone"), "createdAt", s(o, "createdAt"));
                c.add("location", o.get("location"));
                out.add(c);
            }
        }
        return results(page(out, r));
    }

    private Reply deleteContact(Req r, User u) throws Fail {
        JsonObject o = relationship(u.event, u.me, r.get("contact_id"));
        if (o == null) throw new Fail(404, "Not a contact");
        server.rows("relationships").remove(o);
        return ok();
    }

    /** Sent (etouches_attendee_id_from) or received (etouches_attendee_id_to) requests, not rejected. */
    private Reply requests(Req r, User u) throws Fail {
        String from = r.get("etouches_attendee_id_from"), to = r.get("etouches_attendee_id_to");
        self(u, from.isEmpty() ? to : from);
        JsonArray out = new JsonArray();
        for (JsonObject o : server.list("relationshiprequests")) {
            if (s(o, "eventid").equals(u.event) && !o.has("rejected")
                    && (from.isEmpty() || s(o, "from").equals(from)) && (to.isEmpty() || s(o, "to").equals(to))) {
                out.add(request(o));
            }
        }
        return results(page(out, r));
    }

    private Reply sendRequest(Req r, User u) throws Fail {
        String to = r.get("etouches_attendee_id_to");
        if (to.equals(u.me) || attendee(u.event, to) == null) throw new Fail(404, "Unknown attendee " + to);
        if (relationship(u.event, u.me, to) != null) throw new Fail(409, "Already a contact");
        long id = 0;
        for (JsonObject o : server.list("relationshiprequests")) {
            id = Math.max(id, Long.parseLong(s(o, "id")));
            if (s(o, "eventid").equals(u.event) && pending(o) && Set.of(u.me, to).equals(Set.of(s(o, "from"), s(o, "to")))) {
                throw new Fail(409, "A request is pending");
            }
        }
        JsonObject o = obj("id", String.valueOf(id + 1), "eventid", u.event, "from", u.me, "to", to,
                "lat", Double.parseDouble(r.get("lat")), "lng", Double.parseDouble(r.get("lng")), "createdAt", now());
        o.add("accepted", JsonNull.INSTANCE);
        server.rows("relationshiprequests").add(o);
        JsonArray out = new JsonArray();
        out.add(request(o));
        return results(out);
    }

    /** Accepting makes the two contacts, met where the request was sent. */
    private Reply answer(Req r, User u, boolean accept) throws Fail {
        JsonObject o = null;
        for (JsonObject q : server.list("relationshiprequests")) if (s(q, "eventid").equals(u.event) && s(q, "id").equals(r.get("id"))) o = q;
        if (o == null) throw new Fail(404, "Unknown request");
        if (!s(o, "to").equals(u.me)) throw new Fail(403, "Not your request");
        if (!pending(o)) throw new Fail(409, "Already answered");
        o.addProperty(accept ? "accepted" : "rejected", now());
        if (accept) addRelationship(u.event, s(o, "from"), u.me, obj("lat", o.get("lat"), "lng", o.get("lng")));
        return ok();
    }

    private static boolean pending(JsonObject request) {
        return s(request, "accepted").isEmpty() && !request.has("rejected");
    }

    private static JsonObject request(JsonObject o) {
        JsonObject out = obj("id", Long.parseLong(s(o, "id")), "etouchesAttendeeIdFrom", s(o, "from"),
                "etouchesAttendeeIdTo", Long.parseLong(s(o, "to")), "createdAt", s(o, "createdAt"));
        out.add("accepted", o.get("accepted"));
        return out;
    }

    private JsonObject relationship(String event, String x, String y) {
        for (JsonObject o : server.list("relationships")) {
            if (s(o, "eventid").equals(event) && Set.of(x, y).equals(Set.of(s(o, "a"), s(o, "b")))) return o;
        }
        return null;
    }

    private void addRelationship(String event, String a, String b, JsonElement location) {
        JsonObject e = server.first("events", "id", event);
        JsonObject o = obj("eventid", event, "a", a, "b", b, "timeZone", e == null ? "" : s(e, "timezone"), "createdAt", now());
        o.add("location", location);
        server.rows("relationships").add(o);
    }

    // ---- attendee configs, attendees, status, interests ----

    /** One attendee's config (etouches_attendee_id) or those with the discoverable flag; default discoverable. */
    private Reply configs(Req r, User u) {
        String who = r.get("etouches_attendee_id"), flag = r.get("discoverable");
        JsonArray out = new JsonArray();
        for (JsonObject a : server.list("attendees")) {
            String id = externalId(a);
            if (!s(a, "eventid").equals(u.event) || id.isEmpty() || !(who.isEmpty() || who.equals(id))) continue;
            JsonObject c = config(u.event, id);
            boolean discoverable = c == null || c.get("discoverable").getAsBoolean();
            if (flag.isEmpty() || Boolean.parseBoolean(flag) == discoverable) {
                out.add(obj("etouchesAttendeeId", id, "discoverable", discoverable));
            }
        }
        return results(page(out, r));
    }

    private Reply updateConfig(Req r, User u) throws Fail {
        self(u, r.get("id"));
        JsonObject c = config(u.event, u.me);
        if (c == null) server.rows("attendeeconfigs").add(c = obj("eventid", u.event, "etouchesAttendeeId", u.me));
        c.addProperty("discoverable", Boolean.parseBoolean(r.get("discoverable")));
        JsonArray out = new JsonArray();
        out.add(obj("etouchesAttendeeId", u.me, "discoverable", c.get("discoverable")));
        return results(out);
    }

    private JsonObject config(String event, String id) {
        for (JsonObject c : server.list("attendeeconfigs")) if (s(c, "eventid").equals(event) && s(c, "etouchesAttendeeId").equals(id)) return c;
        return null;
    }

    /** The attendees linked to any of the badge_ids. */
    private Reply attendeesByBadges(Req r, User u) {
        Set<String> wanted = new HashSet<>(List.of(r.get("badge_ids").split(","))), seen = new LinkedHashSet<>();
        for (JsonObject b : badges(u.event)) if (wanted.contains(s(b, "badgeId"))) seen.add(s(b, "etouchesAttendeeId"));
        JsonArray out = new JsonArray();
        for (String id : seen) out.add(obj("etouchesAttendeeId", id));
        return results(page(out, r));
    }

    private Reply status(Req r, User u) throws Fail {
        JsonObject a = attendee(u.event, r.get("id"));
        if (a == null) throw new Fail(404, "Unknown attendee");
        String name = "";
        for (JsonObject o : server.list("statuses")) {
            if (s(o, "eventid").equals(u.event) && s(o, "etouchesAttendeeId").equals(r.get("id"))) name = s(o, "name");
        }
        return Reply.json(obj("name", name, "registrantExternalId", s(a, "external_id")));
    }

    /** The event's interests as a bare array. */
    private Reply interests(Req r, User u) {
        JsonArray out = new JsonArray();
        for (JsonObject o : server.list("interests")) {
            if (s(o, "eventid").equals(u.event)) {
                JsonObject i = o.deepCopy();
                i.remove("eventid");
                out.add(i);
            }
        }
        return Reply.json(out);
    }

    // ---- notes ----

    private Reply notes(Req r, User u) throws Fail {
        JsonArray out = new JsonArray();
        for (JsonObject n : ownNotes(r, u)) {
            out.add(obj("guid", s(n, "guid"), "targetId", n.get("targetId"), "title", s(n, "title"), "message", s(n, "message")));
        }
        return Reply.json(obj("results", obj("notes", out)));
    }

    /** With a guid, updates that note of the user; without, creates one about an attendee of the event. */
    private Reply addNote(Req r, User u) throws Fail {
        if (!r.get("target_type").equals("attendees")) throw new Fail(400, "Unknown target type");
        JsonObject target = server.first("attendees", "id", r.get("target_id"));
        if (target == null || !s(target, "eventid").equals(u.event)) throw new Fail(404, "Unknown attendee");
        JsonObject note = null;
        for (JsonObject n : ownNotes(r, u)) if (s(n, "guid").equals(r.get("guid"))) note = n;
        if (note == null && !r.get("guid").isEmpty()) throw new Fail(404, "Unknown note");
        if (note == null) {
            note = obj("appid", r.get("app_id"), "userid", u.userid, "eventid", u.event, "guid", UUID.randomUUID().toString());
            server.rows("contactnotes").add(note);
        }
        note.addProperty("targetId", Long.parseLong(r.get("target_id")));
        note.addProperty("email", r.get("email"));
        note.addProperty("title", r.get("title"));
        note.addProperty("message", r.get("message"));
        return Reply.json(obj("guid", s(note, "guid"), "title", s(note, "title"), "message", s(note, "message")));
    }

    private List<JsonObject> ownNotes(Req r, User u) throws Fail {
        if (!r.get("user_id").equals(u.userid)) throw new Fail(403, "Not your user id");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : server.list("contactnotes")) {
            if (s(n, "appid").equals(r.get("app_id")) && s(n, "userid").equals(u.userid) && s(n, "eventid").equals(u.event)) out.add(n);
        }
        return out;
    }

    // ---- badges and contact exchange ----

    /** Links the badge to the user; a badge linked to someone else is refused. */
    private Reply syncBadge(Req r, User u) throws Fail {
        String id = r.get("badge_id");
        if (id.isEmpty()) throw new Fail(400, "No badge");
        JsonObject b = badge(u.event, id);
        if (b != null && !s(b, "etouchesAttendeeId").equals(u.me)) throw new Fail(409, "Badge linked to another attendee");
        if (b == null) server.rows("badges").add(obj("eventid", u.event, "badgeId", id, "etouchesAttendeeId", u.me));
        JsonArray out = new JsonArray();
        out.add(obj("badgeId", id, "etouchesAttendeeId", u.me));
        return results(out);
    }

    private Reply linkedBadges(Req r, User u) {
        JsonArray out = new JsonArray();
        for (JsonObject b : badges(u.event)) {
            if (s(b, "etouchesAttendeeId").equals(u.me)) out.add(obj("badgeId", s(b, "badgeId"), "etouchesAttendeeId", u.me));
        }
        return results(out);
    }

    /** The target badge's attendee becomes a contact of each linked badge's; answers those badge ids. */
    private Reply contactExchange(Req r, User u) throws Fail {
        JsonObject target = badge(u.event, r.get("target_badge"));
        if (target == null) throw new Fail(404, "Unknown badge " + r.get("target_badge"));
        String owner = s(target, "etouchesAttendeeId");
        JsonArray out = new JsonArray();
        for (String id : r.get("badges").split(",")) {
            JsonObject b = badge(u.event, id);
            if (b == null || s(b, "etouchesAttendeeId").equals(owner)) continue;
            if (relationship(u.event, owner, s(b, "etouchesAttendeeId")) == null) {
                addRelationship(u.event, owner, s(b, "etouchesAttendeeId"), JsonNull.INSTANCE);
            }
            out.add(id);
        }
        return results(out);
    }

    private List<JsonObject> badges(String event) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : server.list("badges")) if (s(b, "eventid").equals(event)) out.add(b);
        return out;
    }

    private JsonObject badge(String event, String id) {
        for (JsonObject b : badges(event)) if (s(b, "badgeId").equals(id)) return b;
        return null;
    }

    // ---- helpers ----

    private static void self(User u, String id) throws Fail {
        if (!id.equals(u.me)) throw new Fail(403, "Not your attendee id");
    }

    /** The event's attendee whose external_id ends in _<id>. */
    private JsonObject attendee(String event, String id) {
        for (JsonObject a : server.list("attendees")) if (s(a, "eventid").equals(event) && !id.isEmpty() && externalId(a).equals(id)) return a;
        return null;
    }

    private static String externalId(JsonObject attendee) {
        String ext = s(attendee, "external_id");
        return ext.contains("_") ? ext.substring(ext.lastIndexOf('_') + 1) : "";
    }

    /** At most limit items from offset. */
    private static JsonArray page(JsonArray items, Req r) {
        int offset = r.get("offset").isEmpty() ? 0 : Integer.parseInt(r.get("offset"));
        int limit = r.get("limit").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(r.get("limit"));
        JsonArray out = new JsonArray();
        for (int i = offset; i < items.size() && out.size() < limit; i++) out.add(items.get(i));
        return out;
    }

    private static Reply results(JsonArray data) {
        return Reply.json(obj("results", obj("data", data)));
    }

    private static Reply ok() {
        return Reply.json(obj("status", "ok"));
    }
}
