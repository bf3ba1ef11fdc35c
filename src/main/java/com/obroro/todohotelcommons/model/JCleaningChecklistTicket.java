/*
 * Links one checklist item to one cleaning ticket, with a flag for whether it was done.
 */
package com.obroro.todohotelcommons.model;

public class JCleaningChecklistTicket {

    private Long id;
    private JCleaningTicket cleaningTicket;
    private JCleaningChecklist cleaningChecklist;
    private boolean done;

    public Long getId() {
        return id;
    }

    public JCleaningTicket getCleaningTicket() {
        return cleaningTicket;
    }

    public JCleaningChecklist getCleaningChecklist() {
        return cleaningChecklist;
    }

    public boolean isDone() {
        return done;
    }

    /**
     * This setter lets a saved item be attached to the ticket it belongs to.
     */
    public void setCleaningTicket(JCleaningTicket cleaningTicket) {
        this.cleaningTicket = cleaningTicket;
    }
}
