/*
 * Criteria keys for room queries by section, room type, pincode, cleaning or room status, one or
 * several room numbers, and a checkout date window. The values are distinct only within this
 * class, so a criteria map for rooms must use these constants alone.
 */
package com.obroro.todohotelmodel.model.criteria;

public abstract class ARoomCriteria {

    public static final Long HOTEL_SECTION_FK_EQ = 1L;
    public static final Long ROOM_TYPE_FK_EQ = 2L;
    public static final Long PINCODE_EQ = 3L;
    public static final Long CLEANING_STATUS_EQ = 4L;
    public static final Long ROOM_STATUS_EQ = 5L;
    public static final Long ROOM_NUMBER_EQ = 6L;
    public static final Long ROOM_NUMBER_IN = 7L;
    public static final Long CHECKOUT_DATE_GE = 8L;
    public static final Long CHECKOUT_DATE_LE = 9L;
    public static final Long NEXT_CLEANING_CONTAINS_SOME_ELEMENT_EQ = 10L;
}
