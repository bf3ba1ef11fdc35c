/*
 * Keys for arrangement type criteria: a set of ids, or an exact duration.
 */
package com.obroro.todohotelmodel.model.criteria;

public abstract class AArrangementCriteria {

    public static final Long ID_IN = 1L;
    public static final Long DURATION_EQ = 2L;
}
