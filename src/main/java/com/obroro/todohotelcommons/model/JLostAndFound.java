/*
 * Holds an item found in a room, with the cleaning ticket during which it was found and the date.
 */
package com.obroro.todohotelcommons.model;

public class JLostAndFound {

    private Long id;
    private String item;
    private JRoom room;
    private JCleaningTicket cleaningTicket;
    private long date;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getItem() {
        return item;
    }

    public JRoom getRoom() {
        return room;
    }

    public JCleaningTicket getCleaningTicket() {
        return cleaningTicket;
    }
}
