/*
 * Runs the Guest Center integration against a small HTTP server in the test. The server serves the
 * room list at /rooms, keeps /events open as a newline-separated event stream, and records every
 * other body it accepts in POSTED. link() starts the server and the integrator once for all tests
 * that need them. push() writes events into the open stream. await() polls the database or the
 * records until the asynchronously handled event shows its effect. The room sync, the room status
 * job and the minibar endpoints are then checked through stored rows and through what was posted.
 */
package com.obroro.todohotelapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obroro.todohotelapi.apphost.JAppHostIntegrator;
import com.obroro.todohotelapi.job.JSendRoomStatusJob;
import com.obroro.todohotelcommons.model.JAppointedStatus;
import com.obroro.todohotelcommons.model.JCleaningTicket;
import com.obroro.todohotelcommons.model.JExitRouteTicket;
import com.obroro.todohotelcommons.model.JRoom;
import com.obroro.todohotelcommons.model.JUser;
import com.obroro.todohotelcommons.model.enums.ECleaningStatus;
import com.obroro.todohotelcommons.model.enums.EPropertyKey;
import com.obroro.todohotelcommons.model.enums.ERoomCleaningStatus;
import com.obroro.todohotelcommons.model.property.JProperty;
import com.obroro.todohotelmodel.model.JServiceLocator;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ws.rs.core.Response;

import org.joda.time.LocalDate;
import org.junit.Test;

/**
 * The integrator, the room status sender and the minibar controller against a Guest Center on this machine that
 * serves the rooms and the event stream and keeps what the API posts. Guest Center rooms have a "G" number.
 */
public class JGuestCenterTest extends AApiTest {

    /**
     * Holds "path body" for each accepted post other than /rooms. The server's handler threads add
     * to it while the test thread reads it, so the list must be safe for concurrent use.
     */
    private static final List<String> POSTED = new CopyOnWriteArrayList<>();
    /**
     * Counts how many times /events was opened. A rise after the stream is closed shows that the
     * integrator reconnected.
     */
    private static final AtomicInteger CONNECTIONS = new AtomicInteger();
    /**
     * The body served at /rooms. It is volatile because the server threads read it after the test
     * thread sets it.
     */
    private static volatile String rooms = "[]";
    /**
     * The response stream of the latest /events request, replaced on each reconnection. push()
     * writes to it, so it is null until link() has run.
     */
    private static volatile OutputStream events;
    private static HttpServer guestCenter;

    /**
     * Local midnight today in milliseconds; the hosting dates are built as offsets from it.
     */
    private static final long TODAY = new LocalDate().toDateTimeAtStartOfDay().getMillis();
    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;

    /** Starts the Guest Center and the link once; the integration is switched off again so no other test links. */
    private static synchronized void link() throws Exception {
        // The server and the link are shared by every test in the class, so later calls return at
        // once.
        if (guestCenter != null) {
            return;
        }
        // Port 0 lets the system pick a free port; the port actually bound is read back when the
        // host property is written.
        guestCenter = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        guestCenter.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The \A delimiter reads the whole body as one token. An empty body has no token and
            // becomes "".
            Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            String body = scanner.hasNext() ? scanner.next() : "";
            if (path.equals("/events")) {
                // A length of 0 sends the response chunked with no fixed end, and the exchange is
                // never closed here, so the stream stays open for push().
                exchange.sendResponseHeaders(200, 0);
                events = exchange.getResponseBody();
                CONNECTIONS.incrementAndGet();
                return;
            }
            byte[] answer = (path.equals("/rooms") ? rooms : "{\"ok\":true}").getBytes(StandardCharsets.UTF_8);
            // Any body containing FALHA is answered with 500 and is not recorded, which lets a
            // test make one room's post fail.
            int code = body.contains("FALHA") ? 500 : 200;
            if (code == 200 && !path.equals("/rooms")) {
                POSTED.add(path + " " + body);
            }
            exchange.sendResponseHeaders(code, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        // A cached pool gives each request its own thread, so the /events exchange that stays open
        // does not block the other requests.
        guestCenter.setExecutor(Executors.newCachedThreadPool());
        guestCenter.start();
        property(EPropertyKey.GUEST_CENTER_HOST, "127.0.0.1:" + guestCenter.getAddress().getPort());
        // The integration flag is set only while start reads the properties, then set back in
        // finally, so a later reading of the properties does not open a second link.
        property(EPropertyKey.GUEST_CENTER_INTEGRATION, "true");
        try {
            JAppHostIntegrator.start(JServiceLocator.getPropertyService().readAllProperties());
        } finally {
            property(EPropertyKey.GUEST_CENTER_INTEGRATION, "false");
        }
        // Returns only once the integrator has opened /events, so events is set before any push.
        await(() -> CONNECTIONS.get() > 0);
    }

    private static void property(EPropertyKey key, String value) throws Exception {
        JServiceLocator.getPropertyService().save(JProperty.of(key, value));
    }

    private static synchronized void push(String type, String data) throws Exception {
        // Each event is one JSON object of type and data, ending with a newline. The method is
        // synchronized so that two writes cannot interleave on the shared stream.
        events.write(("{\"type\":\"" + type + "\",\"data\":" + data + "}\n").getBytes(StandardCharsets.UTF_8));
        events.flush();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Polls up to 150 times with 100 ms sleeps, about 15 seconds, and stops early once the
        // condition holds.
        for (int i = 0; i < 150 && !done.call(); i++) {
            Thread.sleep(100);
        }
        // Checks once more after the loop, so a condition that never came true fails with this
        // message.
        assertTrue("não aconteceu a tempo", done.call());
    }

    /** The first column of the first row, as text (null without a row). */
    private static String q(String query, Object... params) throws Exception {
        Object value = sql(query, params);
        return value == null ? null : value.toString();
    }

    private static JRoom room(String guest, long checkIn, long checkOut) throws Exception {
        // Every room from this helper starts CLEAN; the guest and dates are passed on as given.
        return newRoom(guest, checkIn, checkOut, ERoomCleaningStatus.CLEAN);
    }

    private static JRoom read(String number) throws Exception {
        // Returns null when no room has the number, which lets tests wait for a room to be created
        // or check that it was not.
        return JServiceLocator.getRoomService().readByNumber(number);
    }

    /** A room maid with registration 42 and the device token given. */
    private static JCleaningTicket ticket(JRoom room, String deviceToken, Long status, boolean inspection) throws Exception {
        // The maid is inserted directly with registration 42. The room status and minibar posts
        // show it as "0042".
        long maid = Long.parseLong(q("INSERT INTO \"user\" (name, login, registration, role_fk, device_token)"
                + " VALUES ('Camareira', ?, 42, 3, ?) RETURNING id", unique("maid"), deviceToken));
        JCleaningTicket ticket = new JCleaningTicket();
        ticket.setUser(new JUser(maid));
        ticket.setRoom(room);
        // A null status gives a WAITING ticket with no appointed status; any other value gives a
        // COMPLETED ticket carrying that status.
        ticket.setCleaningStatus(status == null ? ECleaningStatus.WAITING : ECleaningStatus.COMPLETED);
        ticket.setAppointedStatus(status == null ? null : new JAppointedStatus(status));
        ticket.setInspection(inspection);
        JServiceLocator.getCleaningTicketService().create(ticket);
        return ticket;
    }

    private static String gcRoom(String number, String guests) {
        // A Guest Center room that is always CLEAN, whose note is "nota " followed by the number,
        // so the note sync can be checked by number.
        return "{\"number\":\"" + number + "\",\"house_keeper_status\":\"CLEAN\",\"note\":\"nota " + number
                + "\",\"guest\":[" + guests + "]}";
    }

    private static String hosting(String name, String lastName, long checkIn, long checkOut) {
        return "{\"guest_name\":\"" + name + "\",\"guest_last_name\":\"" + lastName + "\",\"checkin_date\":" + checkIn
                + ",\"checkout_date\":" + checkOut + ",\"swap_flag\":false}";
    }

    private static String withHosting(String number, String hosting) {
        // The event data for a room number: the room with an empty guest list, plus the hosting as
        // a separate field.
        return "{\"room_number\":\"" + number + "\",\"room\":" + gcRoom(number, "") + ",\"hosting\":" + hosting + "}";
    }

    @Test
    public void aDroppedLinkIsReportedAndTheReconnectionSyncsTheRooms() throws Exception {
        link();
        JRoom leaving = room("Ana", TODAY - DAY, TODAY + DAY);
        JRoom free = room(null, 0, 0);
        String created = unique("G");
        long since = System.currentTimeMillis();
        // The room list is set before the link drops, so the sync that follows the reconnection
        // reads these three rooms.
        rooms = "[" + gcRoom(leaving.getNumber(), "") + "," + gcRoom(free.getNumber(), hosting("Bia", "Reis", TODAY, TODAY + DAY))
                + "," + gcRoom(created, hosting("Caio", "Lima", TODAY, TODAY + DAY)) + "]";
        int before = CONNECTIONS.get();
        // Closing the stream drops the link; the handler then records a new connection when the
        // integrator comes back.
        events.close();

        // Waiting for the room that exists only at the Guest Center is the sign that the sync
        // after the reconnection has run.
        await(() -> read(created) != null);
        assertTrue(CONNECTIONS.get() > before);
        // Exactly one ERROR event reports the dropped link.
        assertEquals("1", q("SELECT count(*) FROM event_tracker WHERE module = 'ERROR' AND date >= ?"
                + " AND description LIKE 'Falha de comunicação com GuestCenter%'", since));
        // The Guest Center lists no guest for this room, so the sync clears its guest and marks it
        // DIRTY.
        assertNull(read(leaving.getNumber()).getGuestName());
        assertEquals(ERoomCleaningStatus.DIRTY, read(leaving.getNumber()).getCleaningStatus());
        assertEquals("Bia", read(free.getNumber()).getGuestName());
        assertEquals("nota " + free.getNumber(), q("SELECT note FROM room WHERE number = ?", free.getNumber()));
        assertEquals("Caio", read(created).getGuestName());
    }

    @Test
    public void theSyncReportsUnderCheckinOnlyTheRoomsThatGotAnotherGuest() throws Exception {
        JRoom same = room("Ana", TODAY, TODAY + DAY);
        JRoom other = room("Ana", TODAY, TODAY + DAY);
        // The snake_case naming policy maps keys such as house_keeper_status and checkin_date onto
        // the Guest Center entity fields.
        com.obroro.apphost.commons.entity.JRoom[] fromGuestCenter = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create().fromJson("[" + gcRoom(same.getNumber(), hosting("Ana", "Souza", TODAY, TODAY + 2 * DAY)) + ","
                        + gcRoom(other.getNumber(), hosting("Bruno", "Lima", TODAY, TODAY + DAY)) + "]",
                        com.obroro.apphost.commons.entity.JRoom[].class);

        // The sync is called directly, without the link, and its "checkin" entry lists the rooms
        // reported as check-ins.
        List<JRoom> checkin = JServiceLocator.getSyncRoomGuestCenterService().save(null, fromGuestCenter).get("checkin");

        assertEquals(1, checkin.size());
        // Only the room whose guest changed, Ana to Bruno, counts as a check-in. The same guest
        // with a later checkout is not a check-in, but her checkout date is still updated, as the
        // next line shows.
        assertEquals(other.getNumber(), checkin.get(0).getNumber());
        assertEquals(TODAY + 2 * DAY, read(same.getNumber()).getCheckOutDate());
    }

    @Test
    public void checkinAndFullSharedAndUnknownCheckouts() throws Exception {
        link();
        JRoom full = room("Ana", TODAY - DAY, TODAY + DAY);
        JRoom shared = room("Bruno", TODAY - DAY, TODAY + DAY);
        JRoom checkin = room(null, 0, 0);
        String unknown = unique("G");
        // A null payload is pushed first; the events after it must still be handled.
        push("checkin", "null");
        push("checkin", withHosting(checkin.getNumber(), hosting("Eva", "Prado", TODAY, TODAY + DAY)));
        push("checkout", "{\"room_number\":\"" + full.getNumber() + "\",\"room\":" + gcRoom(full.getNumber(), "") + "}");
        push("checkout", "{\"room_number\":\"" + unknown + "\",\"room\":" + gcRoom(unknown, "") + "}");
        push("checkout", "{\"room_number\":\"" + shared.getNumber() + "\",\"room\":"
                + gcRoom(shared.getNumber(), hosting("Carla", "Dias", TODAY - DAY, TODAY + 3 * DAY)) + "}");

        // Only the last event pushed is awaited, and the earlier ones are checked afterwards, so
        // the test relies on events being handled in the order they were written.
        await(() -> "Carla".equals(read(shared.getNumber()).getGuestName()));
        // The checkout hosting still has a guest, so the room takes Carla and her later checkout
        // date instead of being emptied.
        assertEquals(TODAY + 3 * DAY, read(shared.getNumber()).getCheckOutDate());
        assertEquals("Eva", read(checkin.getNumber()).getGuestName());
        assertEquals(TODAY + DAY, read(checkin.getNumber()).getCheckOutDate());
        // A checkout with no hosting clears the guest, sets the checkout date to 0 and adds next
        // cleaning type 1.
        assertNull(read(full.getNumber()).getGuestName());
        assertEquals(0, read(full.getNumber()).getCheckOutDate());
        assertTrue(read(full.getNumber()).getNextCleaningType().contains(1L));
        // A checkout for a number no room has does not create the room; it writes one event whose
        // description contains "não foi encontrado".
        assertNull(read(unknown));
        assertEquals("1", q("SELECT count(*) FROM event_tracker WHERE room_number = ? AND description LIKE"
                + " '%não foi encontrado%'", unknown));
    }

    @Test
    public void roomChangeCreatesTheMissingRoomAndRoomUpdateSetsStatusAndNote() throws Exception {
        link();
        JRoom source = room("Davi", TODAY - DAY, TODAY + DAY);
        String destination = unique("G");
        // The destination room does not exist before this event, so the room change creates it
        // with the guest's hosting.
        push("room-change", "{\"source\":" + gcRoom(source.getNumber(), "") + ",\"destination\":"
                + gcRoom(destination, hosting("Davi", "Reis", TODAY - DAY, TODAY + DAY)) + ",\"reason\":\"Ar quebrado\"}");
        push("room-update", "{\"room\":{\"number\":\"" + source.getNumber() + "\",\"house_keeper_status\":\"INSPECTED\","
                + "\"note\":\"toalhas extras\"}}");

        // The room-update is pushed last, so waiting for its status means the room change has been
        // handled too.
        await(() -> "INSPECTED".equals(q("SELECT house_keeper_status FROM room WHERE number = ?", source.getNumber())));
        assertEquals("toalhas extras", q("SELECT note FROM room WHERE number = ?", source.getNumber()));
        assertEquals("Davi", read(destination).getGuestName());
        assertEquals(TODAY - DAY, read(destination).getCheckInDate());
        assertNull(read(source.getNumber()).getGuestName());
        // The source room of the change is left without a guest and marked DIRTY.
        assertEquals(ERoomCleaningStatus.DIRTY, read(source.getNumber()).getCleaningStatus());
    }

    @Test
    public void aLostPmsRaisesOneAlertWhateverTheRepeats() throws Exception {
        link();
        long since = System.currentTimeMillis();
        // Two disconnected reports in a row, between connected reports, must still raise only one
        // alert.
        for (String connected : new String[] {"true", "false", "false", "true", "true"}) {
            push("pms-status", "{\"connected\":" + connected + "}");
        }
        String marker = unique("G");
        // A checkout for an unknown room writes an event row, which serves as a marker that every
        // pms-status event before it was handled.
        push("checkout", "{\"room_number\":\"" + marker + "\",\"room\":" + gcRoom(marker, "") + "}");

        await(() -> q("SELECT id FROM event_tracker WHERE room_number = ?", marker) != null);
        assertEquals("1", q("SELECT count(*) FROM alert WHERE date >= ? AND message LIKE 'Guest Center perdeu%'", since));
    }

    @Test
    public void dataChangeMarksTheCheckoutAndMovesTheExitRoute() throws Exception {
        link();
        // The day-use stay starts today at 08:00 and ends tomorrow at 12:00; the change below
        // moves its end to today at 16:00.
        JRoom dayUse = room("Fabio", TODAY + 8 * HOUR, TODAY + DAY + 12 * HOUR);
        JRoom extended = room("Gil", TODAY - DAY, TODAY + 12 * HOUR);
        String token = unique("token");
        JCleaningTicket dayUseTicket = ticket(dayUse, token, null, false);
        JCleaningTicket extendedTicket = ticket(extended, null, null, false);
        JServiceLocator.getExitRouteTicketService().create(new JExitRouteTicket(extendedTicket.getUser(), extended, extendedTicket));
        // Ending the stay earlier marks the ticket EARLY_CHECKOUT with has_provided_checkout set,
        // makes the room DIRTY, creates an exit route on this ticket and pushes
        // cleaning_ticket_update to the maid's device token.
        push("data-change", withHosting(dayUse.getNumber(), hosting("Fabio", "Melo", TODAY + 8 * HOUR, TODAY + 16 * HOUR)));
        // The stay's end moves from today at 12:00 to tomorrow at 00:00, so the ticket becomes
        // CHECKOUT_EXTENDED and the exit route for the room is removed.
        push("data-change", withHosting(extended.getNumber(), hosting("Gil", "Neves", TODAY - DAY, TODAY + DAY)));

        // The exit route is removed last, after the room and the ticket are stored.
        await(() -> q("SELECT id FROM exit_route_ticket WHERE room_fk = ?", extended.getId()) == null);
        assertEquals("Neves", q("SELECT guest_last_name FROM room WHERE number = ?", extended.getNumber()));
        assertEquals("CHECKOUT_EXTENDED", q("SELECT checkout_status FROM cleaning_ticket WHERE id = ?", extendedTicket.getId()));
        assertEquals("EARLY_CHECKOUT", q("SELECT checkout_status FROM cleaning_ticket WHERE id = ?", dayUseTicket.getId()));
        assertEquals("true", q("SELECT has_provided_checkout FROM cleaning_ticket WHERE id = ?", dayUseTicket.getId()));
        assertEquals(ERoomCleaningStatus.DIRTY, read(dayUse.getNumber()).getCleaningStatus());
        assertEquals(String.valueOf(dayUseTicket.getId()), q("SELECT cleaning_ticket_fk FROM exit_route_ticket WHERE room_fk = ?", dayUse.getId()));
        await(() -> PUSHES.stream().anyMatch(p -> p.contains(token) && p.contains("cleaning_ticket_update")));
    }

    @Test
    public void theRoomStatusJobSendsTodaysUnsentTicketsAndMarksThemSent() throws Exception {
        link();
        // The room number contains FALHA, so the Guest Center answers its status post with 500.
        JRoom failingRoom = new JRoom(unique("FALHA"));
        JServiceLocator.getRoomService().create(failingRoom);
        JCleaningTicket failing = ticket(failingRoom, null, 2L, false);
        JCleaningTicket waiting = ticket(room(null, 0, 0), null, null, false);
        JCleaningTicket clean = ticket(room(null, 0, 0), null, 2L, false);
        JCleaningTicket inspection = ticket(room(null, 0, 0), null, 1L, true);
        JSendRoomStatusJob job = new JSendRoomStatusJob();
        // The job's private service field is replaced by an executor the test owns, and the
        // finally block shuts it down.
        Field service = JSendRoomStatusJob.class.getDeclaredField("service");
        service.setAccessible(true);
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
        service.set(job, executor);
        try {
            job.run();
            // The inspection ticket's sent flag is the condition waited on before the other
            // results are checked.
            await(() -> "true".equals(q("SELECT sended_pms FROM cleaning_ticket WHERE id = ?", inspection.getId())));
        } finally {
            executor.shutdownNow();
        }
        // A ticket with status 2 is posted with status_id 2, and an inspection ticket with status
        // 1 is posted with status_id 13. Both carry the maid's registration padded to "0042".
        assertTrue(POSTED.contains("/room-status {\"room_number\":\"" + clean.getRoom().getNumber()
                + "\",\"status_id\":2,\"status_name\":\"Limpo com checkout\",\"registration\":\"0042\"}"));
        assertTrue(POSTED.contains("/room-status {\"room_number\":\"" + inspection.getRoom().getNumber()
                + "\",\"status_id\":13,\"status_name\":\"Em inspeção\",\"registration\":\"0042\"}"));
        assertEquals("true", q("SELECT sended_pms FROM cleaning_ticket WHERE id = ?", clean.getId()));
        // The ticket whose post failed stays unsent, and the WAITING ticket, which has no
        // appointed status, stays unsent too.
        assertEquals("false", q("SELECT sended_pms FROM cleaning_ticket WHERE id = ?", failing.getId()));
        assertEquals("false", q("SELECT sended_pms FROM cleaning_ticket WHERE id = ?", waiting.getId()));
    }

    @Test
    public void minibarItemsAreStoredAndSentWithTheRoomAndTheMaidsRegistration() throws Exception {
        link();
        JCleaningTicket ticket = ticket(room(null, 0, 0), null, 2L, false);
        String items = "cleaning-tickets/" + ticket.getId() + "/minibar-tickets";
        String sent = "/minibar {\"room_number\":\"" + ticket.getRoom().getNumber() + "\",\"registration\":\"0042\",\"items\":[";

        // The two items created in one multi request are posted together in one minibar message,
        // and the single item created next is posted in a message of its own.
        assertEquals(200, asAdmin(items + "/multi").post(json("[{\"item\":\"Água\",\"quantity\":2},{\"item\":\"Suco\",\"quantity\":1}]")).getStatus());
        assertEquals(201, asAdmin(items).post(json("{\"item\":\"Chocolate\",\"quantity\":3}")).getStatus());
        String id = q("SELECT id FROM minibar_checklist_ticket WHERE cleaning_ticket_fk = ? AND item = 'Água'", ticket.getId());
        assertEquals(204, asAdmin(items + "/" + id).put(json("{\"item\":\"Água com gás\",\"quantity\":4}")).getStatus());
        Response read = asAdmin(items + "/" + id).get();
        assertTrue(read.readEntity(String.class).contains("\"item\":\"Água com gás\",\"quantity\":4"));
        // The renamed item is deleted, so "Água" no longer appears in the list below.
        assertEquals(204, asAdmin(items + "/" + id).delete().getStatus());

        String list = asAdmin(items).get(String.class);
        assertTrue(list, list.contains("Suco") && list.contains("Chocolate") && !list.contains("Água"));
        // The posts recorded at creation keep the first values, Água with quantity 2, even though
        // the item was renamed and deleted later.
        assertTrue(POSTED.stream().anyMatch(p -> p.startsWith(sent) && p.contains("\"item\":\"Água\",\"quantity\":2},{")
                && p.contains("\"item\":\"Suco\",\"quantity\":1}")));
        assertTrue(POSTED.stream().anyMatch(p -> p.startsWith(sent) && p.contains("\"item\":\"Chocolate\",\"quantity\":3}]}")));
    }
}
