/*
 * Exercises the lost-and-found, discrepancy and exit-route endpoints, each tied to a room and, for
 * lost-and-found and exit routes, to a cleaning ticket. Every test starts from a fresh room from
 * newRoom and makes cleaning tickets in the service layer. It then drives create, filtered list,
 * read, update and delete over HTTP as admin, and ends with a 404 read to prove the delete took
 * effect.
 */
package com.obroro.todohotelapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obroro.todohotelcommons.model.JCleaningTicket;
import com.obroro.todohotelcommons.model.JRoom;
import com.obroro.todohotelcommons.model.JUser;
import com.obroro.todohotelmodel.model.JServiceLocator;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Lost and found, discrepancies and exit routes: what a room maid records about a room. */
public class JRoomTicketsTest extends AApiTest {

    /**
     * Creates the ticket in the service layer for user id 0 and returns its new id. Each call
     * makes a separate ticket.
     */
    private static long cleaningTicket(JRoom room) throws Exception {
        JCleaningTicket ticket = new JCleaningTicket();
        ticket.setRoom(room);
        ticket.setUser(new JUser(0L));
        return JServiceLocator.getCleaningTicketService().create(ticket);
    }

    @Test
    public void lostAndFoundIsOnePerCleaningTicketReadDeletedAndCreatedInBulk() throws Exception {
        JRoom room = newRoom();
        long ticket = cleaningTicket(room);
        // The body stops after "item": so each post can append its own item and closing brace.
        String body = "{\"room\":{\"id\":" + room.getId() + "},\"cleaning_ticket\":{\"id\":" + ticket + "},\"item\":";
        Response first = asAdmin("lost-and-found").post(json(body + "\"Relogio\"}"));
        assertEquals(201, first.getStatus());
        String id = first.getHeaderString("object-id");
        // A second post for the same cleaning ticket returns the same object-id. The record is
        // replaced, not duplicated, and the later read of "Anel" confirms this.
        assertEquals(id, asAdmin("lost-and-found").post(json(body + "\"Anel\"}")).getHeaderString("object-id"));

        JSONObject found = new JSONObject(get("lost-and-found/" + id));
        assertEquals("Anel", found.getString("item"));
        assertEquals(room.getNumber(), found.getJSONObject("room").getString("number"));
        assertTrue(get("lost-and-found").contains("{\"id\":" + id + ",\"item\":\"Anel\""));
        assertEquals(204, asAdmin("lost-and-found/" + id).delete().getStatus());
        assertEquals(404, asAdmin("lost-and-found/" + id).get().getStatus());

        long other = cleaningTicket(room);
        // The first entry reuses ticket, whose record was deleted above, so both entries create
        // rows and the count is 2. The second entry carries no room at all.
        String multi = "[" + body + "\"Oculos\"}, {\"cleaning_ticket\":{\"id\":" + other + "},\"item\":\"Chave\"}]";
        assertEquals(201, asAdmin("lost-and-found/multi").post(json(multi)).getStatus());
        assertEquals(2L, sql("SELECT count(*) FROM lost_and_found WHERE cleaning_ticket_fk IN (?, ?)", ticket, other));
    }

    @Test
    public void discrepanciesAreCreatedListedByTypeAndDayUpdatedAndDeleted() throws Exception {
        JRoom room = newRoom();
        long now = System.currentTimeMillis();
        String body = "{\"room\":{\"id\":" + room.getId() + ",\"number\":\"" + room.getNumber() + "\"},\"type\":\"SKIP\",\"date_time\":" + now;
        // The created id comes back in the body as server_id, not in an object-id header as with
        // lost-and-found.
        long id = new JSONObject(asAdmin("discrepancies").post(json(body + "}"), String.class)).getLong("server_id");

        String item = "{\"id\":" + id + ",";
        assertTrue(get(target("discrepancies").queryParam("today", true).queryParam("type", "SKIP")).contains(item));
        assertFalse(get(target("discrepancies").queryParam("type", "SLEEP")).contains(item));
        // With dateGt and dateLt both equal to the record's own date_time the record is still
        // listed, so both bounds include an exact match.
        assertTrue(get(target("discrepancies").queryParam("dateGt", now).queryParam("dateLt", now)).contains(item));

        assertEquals(204, asAdmin("discrepancies/" + id).put(json(body + ",\"description\":\"Hospede\"}")).getStatus());
        assertEquals("Hospede", new JSONObject(get("discrepancies/" + id)).getString("description"));
        assertEquals(204, asAdmin("discrepancies/" + id).delete().getStatus());
        assertEquals(404, asAdmin("discrepancies/" + id).get().getStatus());
    }

    @Test
    public void exitRoutesAreListedByTheirFiltersAndTheCheckIsStamped() throws Exception {
        JRoom room = newRoom();
        long now = System.currentTimeMillis();
        String body = "{\"user\":{\"id\":0,\"name\":\"Administrador\"},\"room\":{\"id\":" + room.getId() + ",\"number\":\""
                + room.getNumber() + "\"},\"cleaning_ticket\":{\"id\":" + cleaningTicket(room) + "},\"date\":" + now + ",\"status\":";
        assertEquals(201, asAdmin("exit-route-tickets").post(json(body + "\"NOT_CHECKED\"}")).getStatus());

        // The room is new, so today, roomFk and userFk 0 together must match only the ticket just
        // posted.
        JSONArray list = new JSONArray(get(target("exit-route-tickets").queryParam("today", true)
                .queryParam("roomFk", room.getId()).queryParam("userFk", 0)));
        assertEquals(1, list.length());
        long id = list.getJSONObject(0).getLong("id");
        // dateGt equal to the ticket's own date gives an empty list. This bound is therefore
        // strict, unlike the discrepancy date filters.
        assertEquals("[]", get(target("exit-route-tickets").queryParam("roomFk", room.getId()).queryParam("dateGt", now)));

        assertEquals(204, asAdmin("exit-route-tickets/" + id).put(json(body + "\"CHECKED\"}")).getStatus());
        JSONObject checked = new JSONObject(get("exit-route-tickets/" + id));
        assertEquals("CHECKED", checked.getString("status"));
        // Moving to CHECKED stamps checked_time on the server, and the test only requires it to be
        // no earlier than its own start time.
        assertTrue(checked.getLong("checked_time") >= now);
        assertEquals(204, asAdmin("exit-route-tickets/" + id).delete().getStatus());
        assertEquals(404, asAdmin("exit-route-tickets/" + id).get().getStatus());
    }
}
