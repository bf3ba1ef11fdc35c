package com.obroro.todohotelmodel.model.criteria;

/**
 * Single criteria key that filters users by their role.
 */
public abstract class AUserCriteria {

    public static final Long ROLE_FK_EQ = 1L;
}
