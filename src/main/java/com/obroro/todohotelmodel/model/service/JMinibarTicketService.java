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
        throw new UnsupportedOperationException("JMinibarTicketService.createMulti: issue 6");
    }

    public JMinibarChecklistTicket readById(long id, long cleaningTicketFk) throws Exception {
        throw new UnsupportedOperationException("JMinibarTicketService.readById: issue 6");
    }

    public void delete(long id, long cleaningTicketFk) throws Exception {
        throw new UnsupportedOperationException("JMinibarTicketService.delete: issue 6");
    }

    /**
     * Apaga os itens do ticket de limpeza informado.
     */
    @Override
    public void delete(long cleaningTicketFk) throws Exception {
        throw new UnsupportedOperationException("JMinibarTicketService.delete: issue 6");
    }
}
