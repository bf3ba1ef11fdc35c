/*
 * Drives the cleaning-route and appointed-status endpoints end to end, and checks their effects
 * through services, plain SQL and captured pushes. The route test posts rooms per maid plus
 * excluded room numbers, then checks the busy flag, the once-a-day rule and the resulting tickets.
 * The second test marks two rooms at once and checks tickets, rooms, room events and the push.
 */
package com.obroro.todohotelapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obroro.todohotelcommons.model.JCleaningTicket;
import com.obroro.todohotelcommons.model.JRoom;
import com.obroro.todohotelcommons.model.enums.ECleaningStatus;
import com.obroro.todohotelcommons.model.enums.EDistributionType;
import com.obroro.todohotelcommons.model.enums.EPropertyKey;
import com.obroro.todohotelcommons.model.enums.ERoomCleaningStatus;
import com.obroro.todohotelmodel.model.JServiceLocator;

import java.util.Collections;
import java.util.List;

import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.junit.Test;

public class JCleaningRouteTest extends ACleaningTest {

    private static JCleaningTicket todays(JRoom room) throws Exception {
        // The tests use this to reach the ticket a request just made for the room.
        return JServiceLocator.getCleaningTicketService().getLastCleanFromRoom(room, true);
    }

    private Response route(String body) throws Exception {
        return asAdmin("cleaning-route").post(json(body));
    }

    @Test
    public void routeCreatesTheTicketsAndExclusionsOnceADayWhileNotBusy() throws Exception {
        long ana = maid(false);
        long bia = maid(false);
        JRoom r1 = room(",\"next_cleaning_type\":[1]");
        JRoom r2 = room("");
        JRoom r3 = room("");
        JRoom blocked = room("");
        // Body shape: distribution maps a maid id to room ids, and excluded maps a room number to
        // an appointed status object.
        String body = "{\"distribution\":{\"" + ana + "\":[" + r1.getId() + "," + r2.getId() + "],\"" + bia + "\":["
                + r3.getId() + "]},\"excluded\":{\"" + blocked.getNumber() + "\":{\"id\":8}}}";
        long before = ticket(ana, blocked, ECleaningStatus.COMPLETED);
        // Pushed a century back by hand, so withoutTodaysTickets leaves it alone and it stays the
        // blocked room's earlier completed cleaning.
        sql("UPDATE cleaning_ticket SET created_time = created_time - ? WHERE id = ? RETURNING id", CENTURY, before);
        withoutTodaysTickets(() -> {
            // With the busy flag set, the route must answer 409 and leave the flag set. The
            // finally block clears the flag whatever the outcome.
            setProperty(EPropertyKey.DOING_DISTRIBUTION, "true");
            try {
                assertEquals(409, route(body).getStatus());
                assertTrue(JServiceLocator.getPropertyService().readAllProperties().isDoingDistribution());
            } finally {
                setProperty(EPropertyKey.DOING_DISTRIBUTION, "false");
            }
            // Counting pushes first limits the check to bodies posted by this request.
            int pushes = PUSHES.size();
            assertEquals(204, route(body).getStatus());
            assertTrue(PUSHES.subList(pushes, PUSHES.size()).toString().contains("Sua rota de limpeza est"));
        });
        // Read after withoutTodaysTickets has returned, so only tickets made by the route count as
        // today's.
        JCleaningTicket t1 = todays(r1);
        assertEquals(ECleaningStatus.WAITING, t1.getCleaningStatus());
        assertEquals(ana, (long) t1.getUser().getId());
        assertEquals(Collections.singleton(1L), t1.getCleaningType());
        assertEquals(ana, (long) todays(r2).getUser().getId());
        assertEquals(bia, (long) todays(r3).getUser().getId());
        JCleaningTicket excluded = todays(blocked);
        assertEquals(ECleaningStatus.COMPLETED, excluded.getCleaningStatus());
        // The excluded room gets a completed ticket carrying appointed status 8, and the test
        // expects the room status BLOCKED_MAINTENANCE with it.
        assertEquals(8L, (long) excluded.getAppointedStatus().getId());
        assertEquals(ERoomCleaningStatus.BLOCKED_MAINTENANCE, read(blocked).getCleaningStatus());
        // Exactly one NORMAL ticket for r1 shows the route made a single ticket for that room.
        assertEquals(1, sql("SELECT id FROM cleaning_ticket WHERE room_fk = ? AND distribution_type = ?", r1.getId(),
                EDistributionType.NORMAL.name()).size());

        // A second run on the same day is refused with 409. Its body points to the
        // cleaning-tickets listing, and the busy flag stays cleared.
        Response again = route(body);
        assertEquals(409, again.getStatus());
        assertTrue(again.readEntity(String.class).contains("/cleaning-tickets?dateGt="));
        assertFalse(JServiceLocator.getPropertyService().readAllProperties().isDoingDistribution());

        // The listing must include the ticket made a century back.
        JSONArray lastOfBlocked = new JSONArray(as(0, "cleaning-tickets/last-clean-by-blocked-rooms", "user", 0).get(String.class));
        assertTrue(lastOfBlocked.toString().contains("\"id\":" + before + ","));
    }

    @Test
    public void appointedStatusByRoomNumbersCompletesTodaysTicketsAndUpdatesTheRooms() throws Exception {
        long ana = maid(false);
        JRoom r1 = room("");
        JRoom r2 = room("");
        long t1 = ticket(ana, r1, ECleaningStatus.WAITING);
        long t2 = ticket(ana, r2, ECleaningStatus.WAITING);
        // Push count taken before the request, as in the route test.
        int pushes = PUSHES.size();

        // Room numbers are joined by commas in the path; the message query parameter is stored on
        // each room event.
        assertEquals(200, as(0, "rooms/" + r1.getNumber() + "," + r2.getNumber() + "/appointed-status/7",
                "message", "sem hóspede").put(json("")).getStatus());

        for (long id : new long[]{t1, t2}) {
            JCleaningTicket ticket = read(id);
            assertEquals(ECleaningStatus.COMPLETED, ticket.getCleaningStatus());
            assertEquals(7L, (long) ticket.getAppointedStatus().getId());
        }
        assertEquals(ERoomCleaningStatus.BLOCKED_DIRTY, read(r1).getCleaningStatus());
        assertEquals(ERoomCleaningStatus.BLOCKED_DIRTY, read(r2).getCleaningStatus());
        List<Long> events = sql("SELECT id FROM room_event WHERE room_fk IN (?, ?) AND appointed_status_fk = 7"
                + " AND message = 'sem hóspede'", r1.getId(), r2.getId());
        assertEquals(2, events.size());
        String pushed = PUSHES.subList(pushes, PUSHES.size()).toString();
        // The new pushes must carry dashboard_ticket and the second ticket's id; the pushed text
        // doubles as the failure message.
        assertTrue(pushed, pushed.contains("dashboard_ticket") && pushed.contains("\"id\":" + t2 + ","));
    }
}
