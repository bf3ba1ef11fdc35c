// Stand-in replacement for the Guest Center client library (outside code), written from its callers.
package com.obroro.apphost.commons.entity.websocket;

import com.obroro.apphost.commons.entity.JRoom;
import com.obroro.apphost.commons.entity.dto.JHostingDto;

/** A check-in (event "checkin"), and also a guest data change (event "data-change"). */
public class JCheckinTicket {

    private String roomNumber;
    private JRoom room;
    private JHostingDto hosting;

    public JCheckinTicket() {
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public JRoom getRoom() {
        return room;
    }

    public JHostingDto getHosting() {
        return hosting;
    }
}
