/*
 * Holds a named section of the hotel.
 */
package com.obroro.todohotelcommons.model;

/**
 * Setor (andar, ala) ao qual um quarto pertence.
 */
public class JHotelSection {

    private Long id;
    private String name;
}
