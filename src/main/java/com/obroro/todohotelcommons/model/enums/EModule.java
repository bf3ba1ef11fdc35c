/*
 * Lists the modules an event is filed under.
 */
package com.obroro.todohotelcommons.model.enums;

public enum EModule {
    AUTO_CHANGE, ERROR, TRANSMISSION, SYNC, ROOM_EVENT, CONNECTION, DISTRIBUTION
}
