/*
 * Criteria keys for messages by sender, by recipient, by a set of users, or by status.
 */
package com.obroro.todohotelmodel.model.criteria;

public abstract class AMessageCriteria {

    public static final Long USER_FROM_EQ = 1L;
    public static final Long USER_TO_EQ = 2L;
    public static final Long USER_IN = 3L;
    public static final Long STATUS_EQ = 4L;
}
