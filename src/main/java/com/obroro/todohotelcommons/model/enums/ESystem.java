/*
 * Seven constants, one per system or app, with no data or behaviour of their own.
 */
package com.obroro.todohotelcommons.model.enums;

public enum ESystem {
    BACKEND, GUEST_CENTER, FIREBASE, ROOM_MAID, WEB, HOUSE_KEEPER, APP
}
