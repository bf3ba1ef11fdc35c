/*
 * Holds a named room type.
 */
package com.obroro.todohotelcommons.model;

public class JRoomType {

    private Long id;
    private String name;
}
