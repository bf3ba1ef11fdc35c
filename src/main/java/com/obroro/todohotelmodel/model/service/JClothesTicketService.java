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
        throw new UnsupportedOperationException("JClothesTicketService.createMulti: issue 3");
    }

    public JClothesChecklistTicket readById(long id, long cleaningTicketFk) throws Exception {
        throw new UnsupportedOperationException("JClothesTicketService.readById: issue 3");
    }

    public void delete(long id, long cleaningTicketFk) throws Exception {
        throw new UnsupportedOperationException("JClothesTicketService.delete: issue 3");
    }

    /**
     * Apaga os itens do ticket de limpeza informado.
     */
    @Override
    public void delete(long cleaningTicketFk) throws Exception {
        throw new UnsupportedOperationException("JClothesTicketService.delete: issue 3");
    }
}
