/*
 * Criteria keys for cleaning ticket queries, each a distinct Long within this class only. The same
 * numbers recur in the other A*Criteria classes, so a criteria map must hold keys of one class.
 */
package com.obroro.todohotelmodel.model.criteria;

public abstract class ACleaningTicketCriteria {

    public static final Long ID_EQ = 1L;
    public static final Long USER_FK_EQ = 2L;
    public static final Long CREATED_TIME_GT = 3L;
    public static final Long CREATED_TIME_LT = 4L;
    public static final Long CLEANING_STATUS_EQ = 5L;
    public static final Long APPOINTED_STATUS_FK_IN = 6L;
    public static final Long RELEASING_STATUS_EQ = 7L;
    public static final Long SENDED_PMS_EQ = 8L;
    public static final Long ROOM_CLEANING_STATUS_IN = 9L;
}
