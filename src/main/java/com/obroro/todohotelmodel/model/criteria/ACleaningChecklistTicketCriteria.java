/*
 * Criteria keys for the checklist items of a cleaning ticket: by ticket, by done flag, and by
 * checkout checklist.
 */
package com.obroro.todohotelmodel.model.criteria;

public abstract class ACleaningChecklistTicketCriteria {

    public static final Long CLEANING_TICKET_FK_EQ = 1L;
    public static final Long DONE_EQ = 2L;
    public static final Long PERIOD_CHECKOUT = 3L;
}
