/*
 * Single criteria key: the cleaning ticket a minibar item belongs to.
 */
package com.obroro.todohotelmodel.model.criteria;

public abstract class AMinibarTicketCriteria {

    public static final Long CLEANING_TICKET_FK_EQ = 1L;
}
