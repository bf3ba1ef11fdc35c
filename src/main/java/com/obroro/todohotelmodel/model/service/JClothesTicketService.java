package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JClothesChecklistTicket;
import com.obroro.todohotelmodel.model.criteria.AClothesTicketCriteria;

import java.util.List;

public class JClothesTicketService extends ABaseService<JClothesChecklistTicket> {

    public JClothesTicketService() {
        super(JClothesChecklistTicket.class, "clothes_checklist_ticket",
                AClothesTicketCriteria.CLEANING_TICKET_FK, "cleaning_ticket_fk = ?");
    }

    public void createMulti(List<JClothesChecklistTicket> tickets) throws Exception {
        withConnection(null, conn -> {
            for (JClothesChecklistTicket ticket : tickets) {
                create(ticket, conn);
            }
            return null;
        });
    }

    public JClothesChecklistTicket readById(long id, long cleaningTicketFk) throws Exception {
        return withConnection(null, conn -> first(conn,
                "SELECT * FROM clothes_checklist_ticket WHERE id = ? AND cleaning_ticket_fk = ?", id, cleaningTicketFk));
    }

    public void delete(long id, long cleaningTicketFk) throws Exception {
        withConnection(null, conn -> execute(conn,
                "DELETE FROM clothes_checklist_ticket WHERE id = ? AND cleaning_ticket_fk = ?", id, cleaningTicketFk));
    }

    /**
     * Apaga os itens do ticket de limpeza informado.
     */
    @Override
    public void delete(long cleaningTicketFk) throws Exception {
        withConnection(null, conn -> execute(conn, "DELETE FROM clothes_checklist_ticket WHERE cleaning_ticket_fk = ?", cleaningTicketFk));
    }
}
