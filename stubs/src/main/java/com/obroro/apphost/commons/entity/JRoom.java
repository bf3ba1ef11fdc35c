// Stand-in replacement for the Guest Center client library (outside code), written from its callers.
package com.obroro.apphost.commons.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A room as the Guest Center knows it: its number, the housekeeper status and note, and the
 * guests staying in it (empty when the room is free).
 */
public class JRoom {

    private String number;
    private String houseKeeperStatus;
    private String note;
    private List<JHosting> guest = new ArrayList<>();

    public JRoom() {
    }

    /** The live list of guests, never null (a "guest": null on the wire reads as an empty list). */
    public List<JHosting> getGuest() {
        if (guest == null) {
            guest = new ArrayList<>();
        }
        return guest;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getHouseKeeperStatus() {
        return houseKeeperStatus;
    }

    public void setHouseKeeperStatus(String houseKeeperStatus) {
        this.houseKeeperStatus = houseKeeperStatus;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
