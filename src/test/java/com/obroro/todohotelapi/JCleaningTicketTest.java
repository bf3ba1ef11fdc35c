/*
 * Tests how cleaning tickets are created, filtered, updated, cancelled, transferred and
 * batch-updated over the API. The tests check the ticket rows, the room's cleaning status and next
 * cleaning types, and the push messages recorded in PUSHES. Inspection mode is kept as a stored
 * property, so the tests that change it always set it back to "0" in a finally block. Counting the
 * push messages sent after an action works by taking PUSHES.size() before the call and reading the
 * entries added from that index on.
 */
package com.obroro.todohotelapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obroro.todohotelcommons.model.JCleaningTicket;
import com.obroro.todohotelcommons.model.JExitRouteTicket;
import com.obroro.todohotelcommons.model.JRoom;
import com.obroro.todohotelcommons.model.JUser;
import com.obroro.todohotelcommons.model.enums.ECleaningStatus;
import com.obroro.todohotelcommons.model.enums.EPropertyKey;
import com.obroro.todohotelcommons.model.enums.ERoomCleaningStatus;
import com.obroro.todohotelmodel.model.JServiceLocator;

import java.util.Arrays;
import java.util.HashSet;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class JCleaningTicketTest extends ACleaningTest {

    /** PUT /cleaning-tickets/{id} as the maid: the ticket done with the appointed status. */
    private int appoint(long maid, long ticket, JRoom room, long status, String fields) throws Exception {
        // The body always sets cleaning_status COMPLETED and the given appointed status id. The
        // fields text goes in just before the closing brace, so it must be empty or begin with a
        // comma, as in ",\"cleaning_type\":[1,3]". Only the HTTP status is returned.
        return as(maid, "cleaning-tickets/" + ticket).put(json("{\"user\":{\"id\":" + maid + "},\"room\":{\"id\":" + room.getId()
                + ",\"number\":\"" + room.getNumber() + "\"},\"cleaning_status\":\"COMPLETED\",\"appointed_status\":{\"id\":"
                + status + "}" + fields + "}")).getStatus();
    }

    private String pushedSince(int pushes) {
        // The entries recorded after index pushes, joined into one string so the tests can search
        // it with contains. Pass the size taken before the call under test.
        return PUSHES.subList(pushes, PUSHES.size()).toString();
    }

    private String listed(Object... params) throws Exception {
        // Lists cleaning tickets as user 0 with alternating query name and value pairs, for
        // example ("id", 7, "cleaningStatus", "WAITING").
        return as(0, "cleaning-tickets", params).get(String.class);
    }

    @Test
    public void createListReadLastAnnotationAndDelete() throws Exception {
        long ana = maid(false);
        JRoom room = room(",\"next_cleaning_type\":[1]");
        assertEquals(201, as(ana, "cleaning-tickets").post(json("{\"user\":{\"id\":" + ana + ",\"name\":\"Ana\"},\"room\":{\"id\":"
                + room.getId() + "},\"cleaning_status\":\"WAITING\",\"cleaning_type\":[1]}")).getStatus());
        // The id is read from the database because the POST above returns only a status code.
        long id = sql("SELECT id FROM cleaning_ticket WHERE room_fk = ?", room.getId()).get(0);

        // The userFk plus today query answers with expanded entries and a has-distribution header
        // of "true".
        Response response = as(ana, "cleaning-tickets", "userFk", ana, "today", true).get();
        assertEquals("true", response.getHeaderString("has-distribution"));
        JSONArray mine = new JSONArray(response.readEntity(String.class));
        assertEquals(1, mine.length());
        JSONObject expanded = mine.getJSONObject(0);
        assertEquals(id, expanded.getJSONObject("cleaning_ticket").getLong("id"));
        assertEquals(0, expanded.getJSONArray("clothes_tickets").length());
        assertEquals(0, expanded.getJSONArray("minibar_tickets").length());
        // Two checklist items come from the single next cleaning type [1], while the clothes and
        // minibar lists start empty.
        assertEquals(2, expanded.getJSONArray("checklist_tickets").length());
        // Each filter that does not match this fresh WAITING ticket empties the list. dateLt 1000
        // asks for tickets created before 1000 ms after the epoch, so none match.
        assertEquals(1, new JSONArray(listed("id", id, "releasingStatus", 2, "cleaningStatus", "WAITING")).length());
        assertEquals("[]", listed("id", id, "cleaningStatus", "COMPLETED"));
        assertEquals("[]", listed("id", id, "appointedStatus", 5));
        assertEquals("[]", listed("id", id, "sendedPMS", true));
        assertEquals("[]", listed("id", id, "dateLt", 1000));

        assertEquals(id, new JSONObject(asAdmin("cleaning-tickets/" + id).get(String.class)).getLong("id"));
        // The room's only ticket has no appointed status yet, and the lookup by room number
        // answers 404.
        assertEquals(404, asAdmin("cleaning-tickets/" + room.getNumber() + "/last-annotation").get().getStatus());
        assertEquals(204, asAdmin("cleaning-tickets/" + id).delete().getStatus());
        assertEquals(404, asAdmin("cleaning-tickets/" + id).get().getStatus());
    }

    @Test
    public void updateFollowsTheInspectionModeAndOnlyTheTicketsMaid() throws Exception {
        long ana = maid(false);
        JRoom room = room("");
        long id = ticket(ana, room, ECleaningStatus.WAITING);
        // A maid who does not own the ticket still gets 204, but the check on the next line shows
        // the ticket stayed WAITING.
        assertEquals(204, appoint(maid(false), id, room, 1, ""));
        assertEquals(ECleaningStatus.WAITING, read(id).getCleaningStatus());

        // Expected inspection flag, indexed by mode and then by appointed status minus one. For
        // example, mode 2 with status 1 reads inspected[2][0] = true, so the room must be DIRTY;
        // mode 2 with status 2 reads false, so the room must be CLEAN.
        boolean[][] inspected = {{false, false}, {false, true}, {true, false}, {true, true}};
        try {
            for (int mode = 0; mode < 4; mode++) {
                setProperty(EPropertyKey.INSPECTION_MODULE, String.valueOf(mode));
                // A PUT with no appointed status puts the ticket back to WAITING, so each mode
                // starts from the same state.
                assertEquals("mode " + mode + ", no status", 204, as(ana, "cleaning-tickets/" + id).put(json("{\"user\":{\"id\":"
                        + ana + "},\"room\":{\"id\":" + room.getId() + "},\"cleaning_status\":\"WAITING\"}")).getStatus());
                for (int status = 1; status <= 2; status++) {
                    String what = "mode " + mode + ", status " + status;
                    assertEquals(what, 204, appoint(ana, id, room, status, ""));
                    assertEquals(what, inspected[mode][status - 1], read(id).isInspection());
                    assertEquals(what, inspected[mode][status - 1] ? ERoomCleaningStatus.DIRTY : ERoomCleaningStatus.CLEAN,
                            read(room).getCleaningStatus());
                }
            }
        } finally {
            // The property lives in the database, so it is reset here even when an assertion
            // fails; otherwise later tests would run in the last mode tried.
            setProperty(EPropertyKey.INSPECTION_MODULE, "0");
        }
        // The ticket's own maid ends up as responsible_release after the appointments.
        assertTrue(asAdmin("cleaning-tickets/" + id).get(String.class).contains("\"responsible_release\":{\"id\":" + ana + ","));
    }

    @Test
    public void cleanOnAnOccupiedRoomIsStoredAsOccupiedClean() throws Exception {
        long ana = maid(false);
        long now = System.currentTimeMillis();
        // The guest checked in a day ago and leaves in a day, so the room is occupied when the
        // status is appointed.
        JRoom room = room(",\"guest_name\":\"Carla\",\"check_in_date\":" + (now - 86400000) + ",\"check_out_date\":" + (now + 86400000));
        long id = ticket(ana, room, ECleaningStatus.WAITING);
        assertEquals(204, appoint(ana, id, room, 1, ""));
        // Appointed status 1 is stored as 3 when the room is occupied, while the room itself still
        // becomes CLEAN.
        assertEquals(3L, (long) read(id).getAppointedStatus().getId());
        assertEquals(ERoomCleaningStatus.CLEAN, read(room).getCleaningStatus());
    }

    @Test
    public void traineesCleaningWaitsForReleaseAndInspectionUpdatesTheRoom() throws Exception {
        long trainee = maid(true);
        JRoom room = room(",\"cleaning_status\":\"BLOCKED_DIRTY\"");
        long id = ticket(trainee, room, ECleaningStatus.WAITING);
        assertEquals(204, appoint(trainee, id, room, 1, ""));
        // A trainee's completed cleaning waits for release, so the ticket is WAITING_RELEASE, the
        // room keeps BLOCKED_DIRTY and the ticket lists under releasingStatus 2.
        assertEquals(ECleaningStatus.WAITING_RELEASE, read(id).getCleaningStatus());
        assertEquals(ERoomCleaningStatus.BLOCKED_DIRTY, read(room).getCleaningStatus());
        assertEquals(1, new JSONArray(listed("id", id, "releasingStatus", 2)).length());

        int pushes = PUSHES.size();
        // Releasing completes the ticket, moves it to releasingStatus 1, cleans the room and sends
        // a dashboard_ticket push carrying the COMPLETED status.
        String released = asAdmin("cleaning-tickets/" + id + "/release-room").put(json(""), String.class);
        assertTrue(released, released.contains("\"cleaning_status\":\"COMPLETED\""));
        assertEquals(ECleaningStatus.COMPLETED, read(id).getCleaningStatus());
        assertEquals(1, new JSONArray(listed("id", id, "releasingStatus", 1)).length());
        assertEquals(ERoomCleaningStatus.CLEAN, read(room).getCleaningStatus());
        assertTrue(pushedSince(pushes).contains("dashboard_ticket"));
        assertTrue(pushedSince(pushes).contains("\"cleaning_status\":\"COMPLETED\""));

        JRoom inspected = room(",\"cleaning_status\":\"BLOCKED_DIRTY\"");
        long second = ticket(trainee, inspected, ECleaningStatus.WAITING);
        // Under mode 2, status 1 goes to inspection even for a trainee, so the room becomes DIRTY
        // instead of waiting for release.
        setProperty(EPropertyKey.INSPECTION_MODULE, "2");
        try {
            assertEquals(204, appoint(trainee, second, inspected, 1, ""));
        } finally {
            setProperty(EPropertyKey.INSPECTION_MODULE, "0");
        }
        assertTrue(read(second).isInspection());
        assertEquals(ERoomCleaningStatus.DIRTY, read(inspected).getCleaningStatus());
    }

    @Test
    public void statusChangePushesTheDashboardAndDoNotDisturbTwiceRaisesAnAlert() throws Exception {
        long ana = maid(false);
        JRoom room = room("");
        long id = ticket(ana, room, ECleaningStatus.WAITING);
        int pushes = PUSHES.size();
        // Appointing status 5 on a room that has no earlier ticket carrying 5 pushes the dashboard
        // but raises no alert.
        assertEquals(204, appoint(ana, id, room, 5, ""));
        assertTrue(pushedSince(pushes).contains("{\"dashboard_ticket\":{\"id\":" + id + ","));
        String alerts = "SELECT id FROM alert WHERE type = 'DO_NOT_DISTURB' AND message LIKE ?";
        assertEquals(0, sql(alerts, "Quarto " + room.getNumber() + " %").size());

        long yesterday = ticket(ana, room, ECleaningStatus.COMPLETED);
        // Moves the COMPLETED ticket back by one day (86400000 ms) and gives it status 5, so
        // appointing 5 again today finds a status-5 ticket from the previous day.
        sql("UPDATE cleaning_ticket SET created_time = created_time - 86400000, appointed_status_fk = 5 WHERE id = ? RETURNING id", yesterday);
        assertEquals(204, appoint(ana, id, room, 5, ""));
        // Exactly one DO_NOT_DISTURB alert now exists whose message begins with "Quarto " and the
        // room number.
        assertEquals(1, sql(alerts, "Quarto " + room.getNumber() + " %").size());
        // The last-annotation lookup returns the backdated ticket's id, not the current ticket's
        // id.
        assertEquals(yesterday, new JSONObject(asAdmin("cleaning-tickets/" + room.getNumber() + "/last-annotation").get(String.class))
                .getLong("id"));
        // Removes the backdated row so it does not stay behind after the test.
        sql("DELETE FROM cleaning_ticket WHERE id = ? RETURNING id", yesterday);
    }

    @Test
    public void cancelClearsTheChildrenUndoesTheChecklistAndRestoresTheRoom() throws Exception {
        long ana = maid(false);
        JRoom room = room(",\"next_cleaning_type\":[1,3]");
        long id = ticket(ana, room, ECleaningStatus.WAITING);
        // Status 2 with cleaning types [1,3] cleans the room and leaves only 3 in its next
        // cleaning types.
        assertEquals(204, appoint(ana, id, room, 2, ",\"cleaning_type\":[1,3]"));
        assertEquals(ERoomCleaningStatus.CLEAN, read(room).getCleaningStatus());
        assertEquals(new HashSet<>(Arrays.asList(3L)), read(room).getNextCleaningType());
        assertEquals(201, asAdmin("cleaning-tickets/" + id + "/clothes-tickets").post(json("{\"item\":\"toalha\"}")).getStatus());
        // The result is ignored; this call creates the checklist items that the UPDATE below marks
        // done.
        asAdmin("cleaning-tickets/" + id + "/cleaning-checklist-tickets/by-cleaning-ticket").get(String.class);
        sql("INSERT INTO minibar_checklist_ticket (cleaning_ticket_fk, item) VALUES (?, 'agua') RETURNING id", id);
        sql("INSERT INTO lost_and_found (cleaning_ticket_fk, item) VALUES (?, 'anel') RETURNING id", id);
        sql("UPDATE cleaning_checklist_ticket SET done = true WHERE cleaning_ticket_fk = ? RETURNING id", id);

        int pushes = PUSHES.size();
        // Cancel answers 200, and the following checks show what it does: it pushes the dashboard,
        // puts the ticket back to WAITING with no appointed status, and deletes the clothes,
        // minibar and lost-and-found rows.
        assertEquals(200, asAdmin("cleaning-tickets/" + id + "/cancel").put(json("")).getStatus());
        assertTrue(pushedSince(pushes).contains("{\"dashboard_ticket\":{\"id\":" + id + ","));
        JCleaningTicket ticket = read(id);
        assertEquals(ECleaningStatus.WAITING, ticket.getCleaningStatus());
        assertNull(ticket.getAppointedStatus());
        assertEquals("[]", sql("SELECT id FROM clothes_checklist_ticket WHERE cleaning_ticket_fk = ? UNION ALL SELECT id FROM"
                + " minibar_checklist_ticket WHERE cleaning_ticket_fk = ? UNION ALL SELECT id FROM lost_and_found WHERE"
                + " cleaning_ticket_fk = ? UNION ALL SELECT id FROM cleaning_checklist_ticket WHERE cleaning_ticket_fk = ? AND done",
                id, id, id, id).toString());
        // The three checklist rows stay, but the query above shows that none of them is still
        // marked done.
        assertEquals(3, sql("SELECT id FROM cleaning_checklist_ticket WHERE cleaning_ticket_fk = ?", id).size());
        assertEquals(ERoomCleaningStatus.DIRTY, read(room).getCleaningStatus());
        // The room goes back to DIRTY, and its next cleaning types return to {1, 3} as they were
        // before the appointment.
        assertEquals(new HashSet<>(Arrays.asList(1L, 3L)), read(room).getNextCleaningType());
    }

    @Test
    public void transferMovesOnlyWaitingTicketsAndTheirExitRoute() throws Exception {
        long ana = maid(false);
        long bia = maid(false);
        JRoom waiting = room("");
        JRoom started = room("");
        long t1 = ticket(ana, waiting, ECleaningStatus.WAITING);
        long t2 = ticket(ana, started, ECleaningStatus.COMPLETED);
        // An exit route ticket for t1, so the test can check that it moves to the new maid along
        // with the ticket.
        long exit = JServiceLocator.getExitRouteTicketService().create(new JExitRouteTicket(new JUser(ana), waiting, read(t1)));
        // The room list holds a waiting room, a room whose ticket is COMPLETED, and a number no
        // room has.
        String rooms = waiting.getNumber() + "," + started.getNumber() + "," + unique("nenhum");
        int pushes = PUSHES.size();

        // Only t1 moves; the COMPLETED ticket and the unknown room number add nothing to the
        // returned id list.
        assertEquals("[" + t1 + "]", as(0, "cleaning-tickets/transfer", "rooms", rooms, "to", bia).put(json(""), String.class));
        assertEquals(bia, (long) read(t1).getUser().getId());
        assertEquals(ana, (long) read(t2).getUser().getId());
        assertEquals(bia, (long) sql("SELECT user_fk FROM exit_route_ticket WHERE id = ?", exit).get(0));
        String pushed = pushedSince(pushes);
        // The ticket_user_update push lists the old maid's device token first and the new maid's
        // token second.
        assertTrue(pushed, pushed.contains("ticket_user_update") && pushed.contains("\"tok-" + ana + "\",\"tok-" + bia + "\""));

        // With the day's tickets set aside, the same transfer back to ana answers 409 Conflict.
        withoutTodaysTickets(() -> assertEquals(409, as(0, "cleaning-tickets/transfer", "rooms", rooms, "to", ana)
                .put(json("")).getStatus()));
    }

    @Test
    public void multiUpdatesOnlyWaitingTickets() throws Exception {
        long ana = maid(false);
        long bia = maid(false);
        JRoom r1 = room("");
        JRoom r2 = room("");
        long t1 = ticket(ana, r1, ECleaningStatus.WAITING);
        long t2 = ticket(ana, r2, ECleaningStatus.COMPLETED);
        String body = "[{\"id\":" + t1 + ",\"user\":{\"id\":" + bia + "},\"room\":{\"id\":" + r1.getId() + "},\"cleaning_status\":\"WAITING\"},"
                + "{\"id\":" + t2 + ",\"user\":{\"id\":" + bia + "},\"room\":{\"id\":" + r2.getId() + "},\"cleaning_status\":\"WAITING\"}]";
        // Both entries ask to move to bia, but only the WAITING ticket's id comes back and only
        // that ticket changes maid.
        assertEquals("[" + t1 + "]", asAdmin("cleaning-tickets/multi").put(json(body), String.class));
        assertEquals(bia, (long) read(t1).getUser().getId());
        assertEquals(ana, (long) read(t2).getUser().getId());
    }
}
