/*
 * Decides whether a room counts as occupied, using its guest name and its check-in and check-out
 * times.
 */
package com.obroro.todohotelcommons.util;

import com.obroro.todohotelcommons.model.JRoom;

public class JRoomUtils {

    public static boolean isOccupied(JRoom room) {
        // A null room is never occupied.
        return room != null && isOccupied(room.getGuestName(), room.getCheckOutDate(), room.getCheckInDate());
    }

    /**
     * Um quarto esta ocupado quando tem hospede com datas de entrada e saida.
     */
    public static boolean isOccupied(String guestName, long checkOutDate, long checkInDate) {
        // A blank name counts as no guest, and zero or negative times count as unset.
        return !JStringUtils.isEmpty(guestName) && checkInDate > 0 && checkOutDate > 0;
    }
}
