/*
 * Drives the room endpoints over HTTP and checks the results both in the JSON answers and directly
 * in the room table through sql. createRoom posts a room as admin and then looks up its id in the
 * database by number, since the id is not read from the response. numbers flattens a list answer
 * into one space-separated string, so a whole filtered list, order included, can be compared with
 * a single assertEquals. Each test first sets up rows with createRoom or the service locator and
 * then reads them back through the API.
 */
package com.obroro.todohotelapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obroro.todohotelcommons.model.JMaintenanceTicket;
import com.obroro.todohotelmodel.model.JServiceLocator;

import javax.ws.rs.client.WebTarget;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class JRoomTest extends AApiTest {

    private long createRoom(String number, String pin, String extra) throws Exception {
        // The body is built by concatenation, so extra must be empty or begin with a comma. For
        // example, extra ",\"guest_name\":\"\"" gives
        // {"number":"V…","pincode":"…","guest_name":""}.
        String body = "{\"number\":\"" + number + "\",\"pincode\":\"" + pin + "\"" + extra + "}";
        assertEquals(201, asAdmin("rooms").post(json(body)).getStatus());
        // The id is found by number after the 201 is asserted, so room numbers must be distinct
        // for this lookup to return one row.
        return (Long) sql("SELECT id FROM room WHERE number = ?", number);
    }

    /** The room numbers a list answers, in its order. */
    private String numbers(WebTarget target) {
        JSONArray rooms = new JSONArray(target.request().get(String.class));
        String numbers = "";
        for (int i = 0; i < rooms.length(); i++) {
            // Each number is prefixed with a space, and trim drops the leading one. An empty list
            // gives "" and two rooms give "A B".
            numbers += " " + rooms.getJSONObject(i).getString("number");
        }
        return numbers.trim();
    }

    @Test
    public void roomsAreListedByPinOccupationAndCleaningStatus() throws Exception {
        String pin = unique("pin");
        String occupied = unique("O");
        String vacant = unique("V");
        long now = System.currentTimeMillis();
        // The occupied room gets a guest and a stay of one day (86400000 ms), and the vacant one
        // an empty guest name. The filters below show the API classes these as OCCUPIED and
        // VACANT.
        createRoom(occupied, pin, ",\"cleaning_status\":\"DIRTY\",\"guest_name\":\"Ana\",\"check_in_date\":" + now
                + ",\"check_out_date\":" + (now + 86400000));
        createRoom(vacant, pin, ",\"cleaning_status\":\"CLEAN\",\"guest_name\":\"\"");

        WebTarget rooms = target("rooms").queryParam("pin", pin);
        // The shared unique pin limits the list to these two rooms, and they come back in creation
        // order.
        assertEquals(occupied + " " + vacant, numbers(rooms));
        assertEquals(occupied, numbers(rooms.queryParam("room-status", "OCCUPIED")));
        assertEquals(vacant, numbers(rooms.queryParam("room-status", "VACANT")));
        assertEquals(vacant, numbers(rooms.queryParam("cleaning-status", "CLEAN")));
    }

    @Test
    public void roomsAreCreatedReadUpdatedAndDeleted() throws Exception {
        long id = createRoom(unique("C"), "1234", "");
        // The read room is changed and sent back whole. The similar check below then requires the
        // update to persist every field sent and add none.
        JSONObject room = new JSONObject(get("rooms/" + id)).put("note", "Cama extra").put("cleaning_status", "DIRTY");
        assertEquals(204, asAdmin("rooms/" + id).put(json(room.toString())).getStatus());
        assertTrue(new JSONObject(get("rooms/" + id)).similar(room));
        assertEquals(204, asAdmin("rooms/" + id).delete().getStatus());
        assertEquals(404, asAdmin("rooms/" + id).get().getStatus());
    }

    @Test
    public void multiCreatesOneRoomPerNumberOfATypedList() throws Exception {
        String a = unique("M");
        String b = unique("M");
        String c = unique("M");
        // The rooms field is one comma-separated string. The count only matches if the space
        // before c is trimmed before storing.
        assertEquals(200, asAdmin("rooms/multi").post(json("{\"rooms\":\"" + a + "," + b + ", " + c + "\"}")).getStatus());
        assertEquals(3L, sql("SELECT count(*) FROM room WHERE number IN (?, ?, ?)", a, b, c));
    }

    @Test
    public void aRoomAnswersItsMaintenanceTicketsAndItsNextCleaningArrangementTypes() throws Exception {
        long id = createRoom(unique("T"), "", ",\"next_cleaning_type\":[2,3]");
        JMaintenanceTicket ticket = new JMaintenanceTicket();
        ticket.setRoom(JServiceLocator.getRoomService().readById(id));
        long ticketId = JServiceLocator.getMaintenanceTicketService().create(ticket);

        JSONObject tickets = new JSONObject(get("rooms/" + id + "/maintenance-tickets"));
        assertEquals(id, tickets.getJSONObject("room").getLong("id"));
        assertEquals(ticketId, tickets.getJSONArray("maintenance_tickets").getJSONObject(0).getLong("id"));
        // This prefix match depends on the ticket being serialized with its id first and its room
        // nested right after.
        assertTrue(get("maintenance-tickets").contains("{\"id\":" + ticketId + ",\"room\":{\"id\":" + id));
        String types = get("rooms/" + id + "/arrangement-types");
        // Ids 2 and 3 must appear in that order. The regex allows other fields after each id but
        // no closing bracket inside an element.
        assertTrue(types, types.matches("\\[\\{\"id\":2,[^\\]]*\\},\\{\"id\":3,[^\\]]*\\}\\]"));
        // A room created without next_cleaning_type answers an empty array, not 404.
        assertEquals("[]", get("rooms/" + createRoom(unique("T"), "", "") + "/arrangement-types"));
    }
}
