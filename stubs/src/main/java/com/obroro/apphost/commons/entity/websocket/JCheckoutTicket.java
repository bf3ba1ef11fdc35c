// Stand-in replacement for the Guest Center client library (outside code), written from its callers.
package com.obroro.apphost.commons.entity.websocket;

import com.obroro.apphost.commons.entity.JRoom;

/**
 * A check-out (event "checkout"). The room carries the guests still in it after the check-out:
 * an empty list means the room is free, otherwise it was shared.
 */
public class JCheckoutTicket {

    private String roomNumber;
    private JRoom room;

    public JCheckoutTicket() {
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public JRoom getRoom() {
        return room;
    }
}
