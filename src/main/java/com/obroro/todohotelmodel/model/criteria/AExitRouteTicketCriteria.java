/*
 * Criteria keys for exit route tickets by room, user or cleaning ticket, and a date window given
 * by a lower and an upper bound.
 */
package com.obroro.todohotelmodel.model.criteria;

public abstract class AExitRouteTicketCriteria {

    public static final Long ROOM_FK_EQ = 1L;
    public static final Long USER_FK_EQ = 2L;
    public static final Long DATE_GT = 3L;
    public static final Long DATE_LT = 4L;
    public static final Long CLEANING_TICKET_FK_EQ = 5L;
}
