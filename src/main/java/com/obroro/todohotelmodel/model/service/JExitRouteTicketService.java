/*
 * Exit-route tickets. The constructor maps criteria to SQL with strict date bounds (> and <), and
 * one query fetches a room's route for a local day.
 */
package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JExitRouteTicket;
import com.obroro.todohotelmodel.model.criteria.AExitRouteTicketCriteria;

import org.joda.time.LocalDate;

public class JExitRouteTicketService extends ABaseService<JExitRouteTicket> {

    public JExitRouteTicketService() {
        super(JExitRouteTicket.class, "exit_route_ticket",
                AExitRouteTicketCriteria.ROOM_FK_EQ, "room_fk = ?",
                AExitRouteTicketCriteria.USER_FK_EQ, "user_fk = ?",
                AExitRouteTicketCriteria.DATE_GT, "date > ?",
                AExitRouteTicketCriteria.DATE_LT, "date < ?",
                AExitRouteTicketCriteria.CLEANING_TICKET_FK_EQ, "cleaning_ticket_fk = ?");
    }

    /**
     * @return a rota de saida do quarto no dia do instante informado, ou null.
     */
    public JExitRouteTicket getExitRouteFromDayAndRoom(long roomFk, long millis) throws Exception {
        // Any instant within the day gives the same [midnight, next midnight) window. This differs
        // from the strict DATE_GT criterion, which would leave out a route stamped exactly at
        // midnight.
        LocalDate day = new LocalDate(millis);
        long start = day.toDateTimeAtStartOfDay().getMillis();
        long end = day.plusDays(1).toDateTimeAtStartOfDay().getMillis();
        // When several routes fall in the window, ORDER BY id together with first(...) returns the
        // one with the lowest id.
        return withConnection(null, conn -> first(conn,
                "SELECT * FROM exit_route_ticket WHERE room_fk = ? AND date >= ? AND date < ? ORDER BY id", roomFk, start, end));
    }
}
