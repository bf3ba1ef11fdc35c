/*
 * Holds an appointment made for a room from the panel, stamped with its creation time.
 */
package com.obroro.todohotelcommons.model;

/**
 * Registro de um apontamento feito para um quarto pelo painel.
 */
public class JRoomEvent {

    private Long id;
    private JRoom room;
    private JUser user;
    private String message;
    private JAppointedStatus appointedStatus;
    private long date;

    public JRoomEvent() {
    }

    public JRoomEvent(JRoom room, JUser user, String message, JAppointedStatus appointedStatus) {
        this.room = room;
        this.user = user;
        this.message = message;
        this.appointedStatus = appointedStatus;
        // The time is taken when the object is built, and the no-arg constructor leaves it 0.
        this.date = System.currentTimeMillis();
    }
}
