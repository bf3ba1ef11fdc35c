/*
 * Holds a maintenance request for a room, with its description, status and date.
 */
package com.obroro.todohotelcommons.model;

public class JMaintenanceTicket {

    private Long id;
    private JRoom room;
    private String description;
    private int status;
    private long date;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public JRoom getRoom() {
        return room;
    }

    public void setRoom(JRoom room) {
        this.room = room;
    }
}
