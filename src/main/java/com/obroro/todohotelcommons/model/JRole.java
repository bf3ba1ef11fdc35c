/*
 * Holds a user role, with a constant for the maid role's seeded id.
 */
package com.obroro.todohotelcommons.model;

public class JRole {

    /** Id do papel de camareira (ver o seed do banco). */
    public static final Long ROOM_MAID = 3L;

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }
}
