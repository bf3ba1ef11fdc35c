/*
 * Room events, stored through the base service in room_event with no criteria mappings.
 */
package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JRoomEvent;

public class JRoomEventService extends ABaseService<JRoomEvent> {

    public JRoomEventService() {
        super(JRoomEvent.class, "room_event");
    }
}
