/*
 * Binds ACleaningTicketItemService to JClothesChecklistTicket, the clothes_checklist_ticket table
 * and the AClothesTicketCriteria.CLEANING_TICKET_FK criterion.
 */
package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JClothesChecklistTicket;
import com.obroro.todohotelmodel.model.criteria.AClothesTicketCriteria;

public class JClothesTicketService extends ACleaningTicketItemService<JClothesChecklistTicket> {

    public JClothesTicketService() {
        super(JClothesChecklistTicket.class, "clothes_checklist_ticket", AClothesTicketCriteria.CLEANING_TICKET_FK);
    }
}
