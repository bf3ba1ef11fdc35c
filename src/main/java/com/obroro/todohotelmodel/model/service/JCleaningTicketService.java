/*
 * Reads and writes cleaning tickets through ABaseService. The constructor maps each
 * ACleaningTicketCriteria key to its SQL condition for criteria queries, and the methods add
 * day-bounded queries and a bulk creation done in one transaction. Day bounds always run from
 * midnight to the next midnight in the server's default zone via Joda LocalDate, with the end
 * excluded. getLastCleanFromRoom with onlyToday and setCheckoutAs pick the same ticket: the newest
 * of today for the room, with ties on created_time going to the highest id. The bulk creation
 * reads each room through the room service and writes all tickets on one connection, committing
 * once at the end.
 */
package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JCleaningTicket;
import com.obroro.todohotelcommons.model.JRoom;
import com.obroro.todohotelcommons.model.JUser;
import com.obroro.todohotelcommons.model.enums.ECheckoutStatus;
import com.obroro.todohotelcommons.model.enums.ECleaningStatus;
import com.obroro.todohotelcommons.model.enums.EDistributionType;
import com.obroro.todohotelmodel.model.JServiceLocator;
import com.obroro.todohotelmodel.model.criteria.ACleaningTicketCriteria;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class JCleaningTicketService extends ABaseService<JCleaningTicket> {

    public JCleaningTicketService() {
        // Each criteria constant is paired with the SQL fragment that stands for it, and the '?'
        // takes the criterion's value. RELEASING_STATUS_EQ compares a derived label, so its value
        // must be 'RELEASED' or 'NOT_RELEASED'. The IN criteria use PostgreSQL ANY(?), which needs
        // an array value. ROOM_CLEANING_STATUS_IN filters on the cleaning status of the ticket's
        // room, not of the ticket.
        super(JCleaningTicket.class, "cleaning_ticket",
                ACleaningTicketCriteria.ID_EQ, "id = ?",
                ACleaningTicketCriteria.USER_FK_EQ, "user_fk = ?",
                ACleaningTicketCriteria.CREATED_TIME_GT, "created_time > ?",
                ACleaningTicketCriteria.CREATED_TIME_LT, "created_time < ?",
                ACleaningTicketCriteria.CLEANING_STATUS_EQ, "cleaning_status = ?",
                ACleaningTicketCriteria.APPOINTED_STATUS_FK_IN, "appointed_status_fk = ANY(?)",
                ACleaningTicketCriteria.RELEASING_STATUS_EQ,
                "(CASE WHEN responsible_release_fk IS NULL THEN 'NOT_RELEASED' ELSE 'RELEASED' END) = ?",
                ACleaningTicketCriteria.SENDED_PMS_EQ, "sended_pms = ?",
                ACleaningTicketCriteria.ROOM_CLEANING_STATUS_IN, "room_fk IN (SELECT id FROM room WHERE cleaning_status = ANY(?))");
    }

    public boolean hasCleaningTicketToday() throws Exception {
        return hasCleaningTicketForDay(System.currentTimeMillis());
    }

    /**
     * @param day um instante do dia; vale o dia inteiro (fuso do servidor).
     */
    public boolean hasCleaningTicketForDay(long day) throws Exception {
        // The instant is cut down to its local date, so any millis within the same day give the
        // same bounds; a morning instant and an evening instant both query [that midnight, next
        // midnight).
        LocalDate date = new LocalDate(day);
        // The end is the start of the next date rather than start plus 86,400,000 ms, so the
        // window stays one calendar day long on days with a daylight-saving shift.
        return hasCleaningTicketForPeriod(date.toDateTimeAtStartOfDay().getMillis(),
                date.plusDays(1).toDateTimeAtStartOfDay().getMillis());
    }

    /**
     * @return true quando ha ticket criado a partir de start e antes de end.
     */
    public boolean hasCleaningTicketForPeriod(long start, long end) throws Exception {
        // This only checks that a row exists: LIMIT 1 plus first(...), and the row itself is
        // thrown away.
        return withConnection(null, conn -> first(conn,
                "SELECT * FROM cleaning_ticket WHERE created_time >= ? AND created_time < ? LIMIT 1", start, end) != null);
    }

    /**
     * @return o ticket mais recente do quarto criado hoje quando onlyToday; senao o mais recente criado antes de
     *         hoje (a limpeza anterior). Null quando nao ha.
     */
    public JCleaningTicket getLastCleanFromRoom(JRoom room, boolean onlyToday) throws Exception {
        if (room == null) {
            return null;
        }
        // Midnight today splits the two cases. onlyToday takes created_time >= midnight, and the
        // other case takes created_time strictly < midnight, so a ticket never falls in both.
        long today = new LocalDate().toDateTimeAtStartOfDay().getMillis();
        // Ordering by id after created_time makes the pick fixed when two tickets share a creation
        // time.
        return withConnection(null, conn -> first(conn, "SELECT * FROM cleaning_ticket WHERE room_fk = ? AND "
                + (onlyToday ? "created_time >= ?" : "created_time < ?")
                + " ORDER BY created_time DESC, id DESC LIMIT 1", room.getId(), today));
    }

    /**
     * Grava o status de checkout no ultimo ticket de limpeza de hoje do quarto.
     *
     * @return esse ticket, ja com o status, ou null quando o quarto nao tem ticket hoje.
     */
    public JCleaningTicket setCheckoutAs(ECheckoutStatus status, JRoom room, Connection conn) throws Exception {
        long today = new LocalDate().toDateTimeAtStartOfDay().getMillis();
        // The caller's connection is handed to withConnection, so the read and the update below
        // run on it.
        return withConnection(conn, c -> {
            JCleaningTicket ticket = first(c, "SELECT * FROM cleaning_ticket WHERE room_fk = ? AND created_time >= ?"
                    + " ORDER BY created_time DESC, id DESC LIMIT 1", room.getId(), today);
            // When the room has no ticket today, nothing is written and null is returned.
            if (ticket != null) {
                ticket.setCheckoutStatus(status);
                // Only checkout_status is written, so other columns keep their stored values even
                // if the in-memory ticket holds different ones.
                execute(c, "UPDATE cleaning_ticket SET checkout_status = ? WHERE id = ?", status, ticket.getId());
            }
            return ticket;
        });
    }

    /**
     * Cria a distribuicao: para cada camareira (id -> ids dos quartos) um ticket WAITING por quarto, com os tipos de
     * arrumacao da proxima limpeza do quarto. Nao confere se o dia ja tem distribuicao (quem chama confere). Grava
     * tudo ou nada.
     */
    public void createCleaningRouteWithoutDuplicatePrevetion(Map<Long, List<Long>> distribution, JUser user,
            EDistributionType type) throws Exception {
        JRoomService roomService = JServiceLocator.getRoomService();
        // try-with-resources closes the connection after the commit or the rollback.
        try (Connection conn = getConnection()) {
            // With auto-commit off, every create below joins one transaction, so a failure on any
            // room leaves none of the distribution's tickets stored.
            conn.setAutoCommit(false);
            try {
                for (Map.Entry<Long, List<Long>> entry : distribution.entrySet()) {
                    for (Long roomId : entry.getValue()) {
                        JCleaningTicket ticket = new JCleaningTicket();
                        // The user is a bare reference built from the map key; only its id is set.
                        ticket.setUser(new JUser(entry.getKey()));
                        ticket.setRoom(roomService.readById(roomId));
                        ticket.setCleaningStatus(ECleaningStatus.WAITING);
                        // The ticket's cleaning type is taken from the room read just above, at
                        // the moment the distribution is made.
                        ticket.setCleaningType(ticket.getRoom().getCleaningType());
                        ticket.setDistributionType(type);
                        create(ticket, conn);
                    }
                }
                conn.commit();
            } catch (Exception e) {
                // The rollback comes before the rethrow, so the caller gets the original exception
                // and nothing is kept.
                conn.rollback();
                throw e;
            }
        }
    }
}
