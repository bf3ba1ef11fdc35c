/*
 * Merges a batch of incoming room records into the local room table one entry at a time, and sorts
 * the outcome into saved, check-in and check-out lists. The stored row is looked up by number
 * before anything is written, and that snapshot picks the branch. Entries with a guest go through
 * checkin. Unknown free rooms are created. Known free rooms are checked out if occupied, then get
 * their status and note. All writes share the connection c given by ABaseService.withConnection.
 */
package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JRoom;
import com.obroro.todohotelcommons.util.JRoomUtils;
import com.obroro.todohotelmodel.model.JServiceLocator;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sincronismo dos quartos com os quartos do Guest Center.
 */
public class JSyncRoomGuestCenterService {

    /**
     * Cada quarto do Guest Center e gravado: o que o to.do nao tem e criado; o que tem hospede fica ocupado por ele;
     * o que esta livre no Guest Center e ocupado no to.do tem checkout; o status de governanca e a anotacao vem
     * sempre do Guest Center.
     *
     * @return os quartos gravados ("saved"); em "checkin", os que receberam hospede (novo ou outro que o gravado);
     *         em "checkout", os que ficaram livres.
     */
    public Map<String, List<JRoom>> save(Connection conn, com.obroro.apphost.commons.entity.JRoom... rooms) throws Exception {
        JRoomService roomService = JServiceLocator.getRoomService();
        // The three lists are put in the map before the loop fills them, so an empty rooms array
        // still returns all three keys with empty lists.
        Map<String, List<JRoom>> result = new HashMap<>();
        List<JRoom> saved = new ArrayList<>();
        List<JRoom> checkin = new ArrayList<>();
        List<JRoom> checkout = new ArrayList<>();
        result.put("saved", saved);
        result.put("checkin", checkin);
        result.put("checkout", checkout);
        return ABaseService.withConnection(conn, c -> {
            for (com.obroro.apphost.commons.entity.JRoom guestCenterRoom : rooms) {
                String number = guestCenterRoom.getNumber();
                // Read before checkin runs, so sameGuest compares the previous state with the new
                // one.
                JRoom stored = roomService.first(c, "SELECT * FROM room WHERE number = ?", number);
                JRoom room;
                if (!guestCenterRoom.getGuest().isEmpty()) {
                    room = roomService.checkin(c, guestCenterRoom);
                    if (stored == null || !sameGuest(stored, room)) {
                        checkin.add(room);
                    }
                } else if (stored == null) {
                    room = roomService.createFromGuestCenterRoom(c, guestCenterRoom);
                } else {
                    // Example: a row stored as occupied whose entry arrives with no guest is added
                    // to checkout, then reread and added to saved.
                    if (JRoomUtils.isOccupied(stored)) {
                        checkout.add(roomService.checkout(c, number, true));
                    }
                    roomService.updateExtraInformationAndHouseKeeperStatus(number, guestCenterRoom.getHouseKeeperStatus(),
                            guestCenterRoom.getNote(), c);
                    room = roomService.first(c, "SELECT * FROM room WHERE number = ?", number);
                }
                saved.add(room);
            }
            return result;
        });
    }

    /**
     * True only when the stored row was occupied and both guest name and check-in date match; a
     * stored free row always counts as a new check-in.
     */
    private static boolean sameGuest(JRoom stored, JRoom room) {
        return JRoomUtils.isOccupied(stored) && stored.getGuestName().equals(room.getGuestName())
                && stored.getCheckInDate() == room.getCheckInDate();
    }
}
