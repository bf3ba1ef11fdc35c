/*
 * Holds one check of a room due for checkout, tied to the user and the cleaning ticket involved.
 * It starts NOT_CHECKED and stamped with its creation time, and checkedTime is set later when the
 * check is done.
 */
package com.obroro.todohotelcommons.model;

import com.obroro.todohotelcommons.model.enums.EExitRouteTicketStatus;

/**
 * Conferencia de um quarto com checkout previsto (rota de saida).
 */
public class JExitRouteTicket {

    private Long id;
    private JUser user;
    private JRoom room;
    private JCleaningTicket cleaningTicket;
    private EExitRouteTicketStatus status;
    private long date;
    private long checkedTime;

    public JExitRouteTicket() {
    }

    public JExitRouteTicket(JUser user, JRoom room, JCleaningTicket cleaningTicket) {
        this.user = user;
        this.room = room;
        this.cleaningTicket = cleaningTicket;
        // A new ticket always starts unchecked, and checkedTime stays 0 until setCheckedTime is
        // called.
        this.status = EExitRouteTicketStatus.NOT_CHECKED;
        this.date = System.currentTimeMillis();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public JUser getUser() {
        return user;
    }

    public JRoom getRoom() {
        return room;
    }

    public EExitRouteTicketStatus getStatus() {
        return status;
    }

    public void setCheckedTime(long checkedTime) {
        this.checkedTime = checkedTime;
    }
}
