/*
 * Binds ACleaningTicketItemService to JMinibarChecklistTicket, the minibar_checklist_ticket table
 * and the AMinibarTicketCriteria.CLEANING_TICKET_FK_EQ criterion.
 */
package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JMinibarChecklistTicket;
import com.obroro.todohotelmodel.model.criteria.AMinibarTicketCriteria;

public class JMinibarTicketService extends ACleaningTicketItemService<JMinibarChecklistTicket> {

    public JMinibarTicketService() {
        super(JMinibarChecklistTicket.class, "minibar_checklist_ticket", AMinibarTicketCriteria.CLEANING_TICKET_FK_EQ);
    }
}
