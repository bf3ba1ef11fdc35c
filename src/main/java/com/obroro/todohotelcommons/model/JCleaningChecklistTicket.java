package com.obroro.todohotelcommons.model;

public class JCleaningChecklistTicket {

    private Long id;
    private JCleaningTicket cleaningTicket;
    private JCleaningChecklist cleaningChecklist;
    private boolean done;

    public void setCleaningTicket(JCleaningTicket cleaningTicket) {
        this.cleaningTicket = cleaningTicket;
    }
}
