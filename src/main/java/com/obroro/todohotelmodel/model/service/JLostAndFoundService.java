/*
 * Lost-and-found items, looked up and removed by the id of the cleaning ticket they belong to.
 */
package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JCleaningTicket;
import com.obroro.todohotelcommons.model.JLostAndFound;

public class JLostAndFoundService extends ABaseService<JLostAndFound> {

    public JLostAndFoundService() {
        super(JLostAndFound.class, "lost_and_found");
    }

    public JLostAndFound readByCleaningTicket(long cleaningTicketFk) throws Exception {
        // If several rows share the ticket, only the one with the lowest id is returned.
        return withConnection(null, conn -> first(conn,
                "SELECT * FROM lost_and_found WHERE cleaning_ticket_fk = ? ORDER BY id", cleaningTicketFk));
    }

    public void deleteByCleaningTicket(JCleaningTicket ticket) throws Exception {
        // Deletes every row of that ticket, not only the one readByCleaningTicket returns.
        withConnection(null, conn -> execute(conn, "DELETE FROM lost_and_found WHERE cleaning_ticket_fk = ?", ticket.getId()));
    }
}
