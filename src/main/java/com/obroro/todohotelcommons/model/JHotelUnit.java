/*
 * Holds a named hotel unit.
 */
package com.obroro.todohotelcommons.model;

public class JHotelUnit {

    private Long id;
    private String name;

    public Long getId() {
        return id;
    }
}
