/*
 * Holds one consumed minibar item and its quantity, tied to a cleaning ticket.
 */
package com.obroro.todohotelcommons.model;

/**
 * Item do frigobar consumido, lancado numa limpeza.
 */
public class JMinibarChecklistTicket {

    private Long id;
    private JCleaningTicket cleaningTicket;
    private String item;
    private int quantity;

    public Long getId() {
        return id;
    }

    public String getItem() {
        return item;
    }

    public int getQuantity() {
        return quantity;
    }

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
