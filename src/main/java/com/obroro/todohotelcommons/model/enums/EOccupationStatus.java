/*
 * Lists whether a room is vacant or occupied.
 */
package com.obroro.todohotelcommons.model.enums;

/**
 * Ocupacao do quarto, derivada do hospede e das datas (ver JRoomUtils.isOccupied).
 */
public enum EOccupationStatus {
    VACANT, OCCUPIED
}
