/*
 * Holds one audit event: the module, the systems the data passed between, the room, the user and
 * the device, stamped with the time it was created.
 */
package com.obroro.todohotelcommons.model;

import com.obroro.todohotelcommons.model.enums.EModule;
import com.obroro.todohotelcommons.model.enums.ESystem;

/**
 * Evento rastreado: o que aconteceu, entre quais sistemas, em qual quarto e por quem.
 */
public class JEventTracker {

    private Long id;
    private JRoom room;
    private String roomNumber;
    private EModule module;
    private JUser user;
    private String description;
    private ESystem systemFrom;
    private ESystem systemTo;
    private String imei;
    private long date;

    public JEventTracker() {
    }

    public JEventTracker(JRoom room, EModule module, JUser user, String description, ESystem from, ESystem to, String imei) {
        // The room object is kept only when it has an id. An unsaved JRoom("101") leaves room
        // null, yet roomNumber still records "101".
        this.room = room != null && room.getId() != null ? room : null;
        // The number is stored separately so the event still names the room when the room itself
        // cannot be referenced.
        this.roomNumber = room != null ? room.getNumber() : null;
        this.module = module;
        this.user = user;
        this.description = description;
        this.systemFrom = from;
        this.systemTo = to;
        this.imei = imei;
        this.date = System.currentTimeMillis();
    }
}
