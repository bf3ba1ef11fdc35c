/*
 * Holds one item of room linen and its quantity, tied to a cleaning ticket.
 */
package com.obroro.todohotelcommons.model;

/**
 * Roupa (enxoval) recolhida ou reposta numa limpeza.
 */
public class JClothesChecklistTicket {

    private Long id;
    private JCleaningTicket cleaningTicket;
    private String item;
    private int quantity;

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * This setter lets a saved item be attached to the ticket it belongs to.
     */
    public void setCleaningTicket(JCleaningTicket cleaningTicket) {
        this.cleaningTicket = cleaningTicket;
    }
}
