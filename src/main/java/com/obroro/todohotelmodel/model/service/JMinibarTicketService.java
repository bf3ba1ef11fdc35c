package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JMinibarChecklistTicket;
import com.obroro.todohotelmodel.model.criteria.AMinibarTicketCriteria;

import java.util.List;

public class JMinibarTicketService extends ABaseService<JMinibarChecklistTicket> {

    public JMinibarTicketService() {
        super(JMinibarChecklistTicket.class, "minibar_checklist_ticket",
                AMinibarTicketCriteria.CLEANING_TICKET_FK_EQ, "cleaning_ticket_fk = ?");
    }

    public void createMulti(List<JMinibarChecklistTicket> tickets) throws Exception {
        withConnection(null, conn -> {
            for (JMinibarChecklistTicket ticket : tickets) {
                create(ticket, conn);
            }
            return null;
        });
    }

    public JMinibarChecklistTicket readById(long id, long cleaningTicketFk) throws Exception {
        return withConnection(null, conn -> first(conn,
                "SELECT * FROM minibar_checklist_ticket WHERE id = ? AND cleaning_ticket_fk = ?", id, cleaningTicketFk));
    }

    public void delete(long id, long cleaningTicketFk) throws Exception {
        withConnection(null, conn -> execute(conn,
                "DELETE FROM minibar_checklist_ticket WHERE id = ? AND cleaning_ticket_fk = ?", id, cleaningTicketFk));
    }

    /**
     * Apaga os itens do ticket de limpeza informado.
     */
    @Override
    public void delete(long cleaningTicketFk) throws Exception {
        withConnection(null, conn -> execute(conn, "DELETE FROM minibar_checklist_ticket WHERE cleaning_ticket_fk = ?", cleaningTicketFk));
    }
}
