/*
 * Criteria keys for discrepancies: an exact type, and a date-time bound on either side.
 */
package com.obroro.todohotelmodel.model.criteria;

public abstract class ADiscrepancyCriteria {

    public static final Long TYPE_EQ = 1L;
    public static final Long DATE_TIME_GE = 2L;
    public static final Long DATE_TIME_LE = 3L;
}
