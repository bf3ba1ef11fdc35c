/*
 * Criteria keys for maintenance tickets: by room, or excluding one status.
 */
package com.obroro.todohotelmodel.model.criteria;

public abstract class AMaintenanceTicketCriteria {

    public static final Long ROOM_FK_EQ = 1L;
    public static final Long STATUS_NOT_EQ = 2L;
}
