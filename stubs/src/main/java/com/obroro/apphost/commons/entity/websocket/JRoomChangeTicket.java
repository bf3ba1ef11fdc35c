// Stand-in replacement for the Guest Center client library (outside code), written from its callers.
package com.obroro.apphost.commons.entity.websocket;

import com.obroro.apphost.commons.entity.JRoom;

/**
 * A guest moving between rooms (event "room-change"). Each room carries its guests after the
 * move: a source with guests left was shared.
 */
public class JRoomChangeTicket {

    private JRoom source;
    private JRoom destination;
    private String reason;

    public JRoomChangeTicket() {
    }

    public JRoom getSource() {
        return source;
    }

    public JRoom getDestination() {
        return destination;
    }

    public String getReason() {
        return reason;
    }
}
