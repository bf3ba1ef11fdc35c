/*
 * Single criteria key: the cleaning ticket a clothes item belongs to.
 */
package com.obroro.todohotelmodel.model.criteria;

public abstract class AClothesTicketCriteria {

    public static final Long CLEANING_TICKET_FK = 1L;
}
