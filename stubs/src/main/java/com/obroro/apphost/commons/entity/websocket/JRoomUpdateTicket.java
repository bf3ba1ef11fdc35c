// Stand-in replacement for the Guest Center client library (outside code), written from its callers.
package com.obroro.apphost.commons.entity.websocket;

import com.obroro.apphost.commons.entity.JRoom;

/** A new housekeeper status and note for a room (event "room-update"). */
public class JRoomUpdateTicket {

    private JRoom room;

    public JRoomUpdateTicket() {
    }

    public JRoom getRoom() {
        return room;
    }
}
