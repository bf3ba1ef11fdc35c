package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JArrangementType;
import com.obroro.todohotelcommons.model.JCleaningChecklistTicket;
import com.obroro.todohotelcommons.model.JCleaningTicket;
import com.obroro.todohotelmodel.model.criteria.ACleaningChecklistTicketCriteria;

import java.util.List;

public class JCleaningTicketChecklistService extends ABaseService<JCleaningChecklistTicket> {

    public JCleaningTicketChecklistService() {
        super(JCleaningChecklistTicket.class, "cleaning_checklist_ticket",
                ACleaningChecklistTicketCriteria.CLEANING_TICKET_FK_EQ, "cleaning_ticket_fk = ?",
                ACleaningChecklistTicketCriteria.DONE_EQ, "done = ?",
                ACleaningChecklistTicketCriteria.PERIOD_CHECKOUT, "(cleaning_checklist_fk IN (SELECT id FROM cleaning_checklist"
                        + " WHERE arrangement_type_fk = " + JArrangementType.CHECKOUT + ")) = ?");
    }

    public void createFromCleaningTicket(JCleaningTicket ticket) throws Exception {
        throw new UnsupportedOperationException("JCleaningTicketChecklistService.createFromCleaningTicket: issue 3");
    }

    public void createMulti(List<JCleaningChecklistTicket> tickets) throws Exception {
        throw new UnsupportedOperationException("JCleaningTicketChecklistService.createMulti: issue 3");
    }

    public JCleaningChecklistTicket readById(long id, long cleaningTicketFk) throws Exception {
        throw new UnsupportedOperationException("JCleaningTicketChecklistService.readById: issue 3");
    }

    public void setDoneByCleaningTicket(long cleaningTicketFk, boolean done) throws Exception {
        throw new UnsupportedOperationException("JCleaningTicketChecklistService.setDoneByCleaningTicket: issue 3");
    }
}
