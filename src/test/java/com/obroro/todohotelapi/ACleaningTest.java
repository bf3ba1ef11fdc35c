/*
 * Helpers for cleaning tests. They create maids through the users endpoint, rooms through the
 * rooms endpoint and tickets through the ticket service, read them back through the services, and
 * change settings. Its own sql hides the one in AApiTest and reads the first column of every row
 * as a long, so an update passed to it must end in RETURNING. withoutTodaysTickets shifts today's
 * existing tickets a century back while a piece of work runs, then restores them.
 */
package com.obroro.todohotelapi;

import static org.junit.Assert.assertEquals;

import com.obroro.todohotelcommons.model.JCleaningTicket;
import com.obroro.todohotelcommons.model.JRoom;
import com.obroro.todohotelcommons.model.JUser;
import com.obroro.todohotelcommons.model.enums.ECleaningStatus;
import com.obroro.todohotelcommons.model.enums.EPropertyKey;
import com.obroro.todohotelcommons.model.property.JProperty;
import com.obroro.todohotelmodel.model.JServiceLocator;
import com.obroro.todohotelmodel.model.service.ABaseService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Room maids, rooms and cleaning tickets made for one test, and plain SQL for what the API does not show.
 */
public abstract class ACleaningTest extends AApiTest {

    /**
     * The 100L keeps the product in long: 3,153,600,000,000 ms, far beyond int range.
     */
    protected static final long CENTURY = 100L * 365 * 24 * 3600 * 1000;

    protected interface Work {
        void run() throws Exception;
    }

    /** A new room maid (role 3) with the device token "tok-&lt;id&gt;". */
    protected long maid(boolean inTraining) throws Exception {
        String login = unique("maid");
        assertEquals(201, asAdmin("users").post(json("{\"name\":\"" + login + "\",\"login\":\"" + login
                + "\",\"password\":\"x\",\"role\":{\"id\":3},\"in_training\":" + inTraining + "}")).getStatus());
        // The id is read back through login with the same password x, which also shows that the
        // stored hash matches.
        long id = JServiceLocator.getUserService().login(login, "x").getId();
        JServiceLocator.getUserService().updateDeviceToken(id, "tok-" + id);
        return id;
    }

    /** A new room with a numeric number; fields is more of its JSON, starting with a comma. */
    protected JRoom room(String fields) throws Exception {
        // unique with prefix 9 gives digits only, such as 912345678.
        String number = unique("9");
        assertEquals(201, asAdmin("rooms").post(json("{\"number\":\"" + number + "\"" + fields + "}")).getStatus());
        // Read back by number, so the caller gets the stored row with its id.
        return JServiceLocator.getRoomService().readByNumber(number);
    }

    /** A ticket created now for the maid and room, with the room's next cleaning as its cleaning type. */
    protected long ticket(long maid, JRoom room, ECleaningStatus status) throws Exception {
        JCleaningTicket ticket = new JCleaningTicket();
        ticket.setUser(new JUser(maid));
        ticket.setRoom(room);
        ticket.setCleaningStatus(status);
        ticket.setCleaningType(room.getCleaningType());
        return JServiceLocator.getCleaningTicketService().create(ticket);
    }

    protected static JCleaningTicket read(long ticket) throws Exception {
        return JServiceLocator.getCleaningTicketService().readById(ticket);
    }

    protected static JRoom read(JRoom room) throws Exception {
        return JServiceLocator.getRoomService().readById(room.getId());
    }

    protected static void setProperty(EPropertyKey key, String value) throws Exception {
        JServiceLocator.getPropertyService().save(JProperty.of(key, value));
    }

    /** The first column of each row the statement returns. */
    protected static List<Long> sql(String sql, Object... params) throws Exception {
        try (Connection conn = ABaseService.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i] instanceof Long[] ? conn.createArrayOf("bigint", (Long[]) params[i]) : params[i]);
            }
            List<Long> ids = new ArrayList<>();
            // executeQuery needs a result set, so a plain UPDATE without RETURNING fails here.
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ids.add(rs.getLong(1));
                }
            }
            return ids;
        }
    }

    /** Runs the work while the tickets made today by other tests sit a century back, so today has no distribution. */
    protected static void withoutTodaysTickets(Work work) throws Exception {
        // Moves every ticket created from local midnight today onward, and keeps their ids.
        // Tickets the work creates keep today's date, and those are what the caller then checks.
        List<Long> moved = sql("UPDATE cleaning_ticket SET created_time = created_time - ? WHERE created_time >= ? RETURNING id",
                CENTURY, new LocalDate().toDateTimeAtStartOfDay().getMillis());
        try {
            work.run();
        } finally {
            // Runs in finally, so the shift is undone even when the work fails. Only the moved ids
            // are shifted forward again.
            sql("UPDATE cleaning_ticket SET created_time = created_time + ? WHERE id = ANY(?) RETURNING id",
                    CENTURY, moved.toArray(new Long[0]));
        }
    }
}
