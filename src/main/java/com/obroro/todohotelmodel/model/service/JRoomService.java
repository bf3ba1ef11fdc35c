package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JCleaningTicket;
import com.obroro.todohotelcommons.model.JRoom;
import com.obroro.todohotelcommons.model.enums.EModule;
import com.obroro.todohotelcommons.model.enums.ERoomCleaningStatus;
import com.obroro.todohotelcommons.model.enums.ESystem;
import com.obroro.todohotelcommons.util.JRoomUtils;
import com.obroro.todohotelmodel.model.JServiceLocator;
import com.obroro.todohotelmodel.model.criteria.ARoomCriteria;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

public class JRoomService extends ABaseService<JRoom> {

    public JRoomService() {
        super(JRoom.class, "room",
                ARoomCriteria.HOTEL_SECTION_FK_EQ, "hotel_section_fk = ?",
                ARoomCriteria.ROOM_TYPE_FK_EQ, "room_type_fk = ?",
                ARoomCriteria.PINCODE_EQ, "pincode = ?",
                ARoomCriteria.CLEANING_STATUS_EQ, "cleaning_status = ?",
                ARoomCriteria.ROOM_STATUS_EQ, "(CASE WHEN coalesce(trim(guest_name), '') <> '' AND check_in_date > 0"
                        + " AND check_out_date > 0 THEN 'OCCUPIED' ELSE 'VACANT' END) = ?",
                ARoomCriteria.ROOM_NUMBER_EQ, "number = ?",
                ARoomCriteria.ROOM_NUMBER_IN, "number = ANY(CAST(? AS text[]))",
                ARoomCriteria.CHECKOUT_DATE_GE, "check_out_date >= ?",
                ARoomCriteria.CHECKOUT_DATE_LE, "check_out_date <= ?",
                ARoomCriteria.NEXT_CLEANING_CONTAINS_SOME_ELEMENT_EQ, "next_cleaning_type && ?");
    }

    /**
     * @return o quarto de numero informado, ou null.
     */
    public JRoom readByNumber(String number) throws Exception {
        return withConnection(null, conn -> first(conn, "SELECT * FROM room WHERE number = ?", number));
    }

    public void updateNextCleaningType(Set<Long> nextCleaningType, long id) throws Exception {
        withConnection(null, conn -> execute(conn, "UPDATE room SET next_cleaning_type = ? WHERE id = ?", nextCleaningType, id));
    }

    public JRoom updateRoomByCleaningTicket(JCleaningTicket ticket, Connection conn) throws Exception {
        throw new UnsupportedOperationException("JRoomService.updateRoomByCleaningTicket: issue 3");
    }

    public void changeOccuppiedRoomsToDirty() throws Exception {
        throw new UnsupportedOperationException("JRoomService.changeOccuppiedRoomsToDirty: issue 4");
    }

    public List<JRoom> blockRoomsWichWasNotCleanOnDay(LocalDate date) throws Exception {
        throw new UnsupportedOperationException("JRoomService.blockRoomsWichWasNotCleanOnDay: issue 4");
    }

    /**
     * Ocupa o quarto com o primeiro hospede do quarto do Guest Center e grava o status de governanca e a anotacao;
     * um numero que o to.do nao tem vira um quarto novo.
     */
    public void checkin(com.obroro.apphost.commons.entity.JRoom guestCenterRoom, Connection conn) throws Exception {
        withConnection(conn, c -> checkin(c, guestCenterRoom));
    }

    JRoom checkin(Connection conn, com.obroro.apphost.commons.entity.JRoom guestCenterRoom) throws Exception {
        JRoom room = first(conn, "SELECT * FROM room WHERE number = ?", guestCenterRoom.getNumber());
        if (room == null) {
            return createFromGuestCenterRoom(conn, guestCenterRoom);
        }
        fromGuestCenterRoom(room, guestCenterRoom);
        update(room, conn);
        return room;
    }

    /**
     * O quarto fica sujo (os bloqueados continuam bloqueados) com a arrumacao de checkout na proxima limpeza; no
     * checkout completo, fica tambem sem hospede.
     *
     * @return o quarto depois do checkout, ou null quando o numero nao existe.
     */
    public JRoom checkout(String number, boolean full) throws Exception {
        return withConnection(null, conn -> checkout(conn, number, full));
    }

    JRoom checkout(Connection conn, String number, boolean full) throws Exception {
        JRoom room = first(conn, "SELECT * FROM room WHERE number = ?", number);
        if (room == null) {
            return null;
        }
        if (full) {
            clearGuest(room);
        }
        if (room.getCleaningStatus() != ERoomCleaningStatus.BLOCKED_DIRTY
                && room.getCleaningStatus() != ERoomCleaningStatus.BLOCKED_MAINTENANCE) {
            room.setCleaningStatus(ERoomCleaningStatus.DIRTY);
        }
        room.configureCheckoutCleaning();
        update(room, conn);
        return room;
    }

    /**
     * Cria o quarto com o numero, o status de governanca, a anotacao e o primeiro hospede do quarto do Guest Center.
     */
    public JRoom createFromGuestCenterRoom(com.obroro.apphost.commons.entity.JRoom guestCenterRoom) throws Exception {
        return withConnection(null, conn -> createFromGuestCenterRoom(conn, guestCenterRoom));
    }

    JRoom createFromGuestCenterRoom(Connection conn, com.obroro.apphost.commons.entity.JRoom guestCenterRoom) throws Exception {
        JRoom room = new JRoom(guestCenterRoom.getNumber());
        room.setCleaningStatus(ERoomCleaningStatus.CLEAN);
        fromGuestCenterRoom(room, guestCenterRoom);
        create(room, conn);
        return room;
    }

    private static void fromGuestCenterRoom(JRoom room, com.obroro.apphost.commons.entity.JRoom guestCenterRoom) {
        room.setHouseKeeperStatus(guestCenterRoom.getHouseKeeperStatus());
        room.setNote(guestCenterRoom.getNote());
        if (!guestCenterRoom.getGuest().isEmpty()) {
            com.obroro.apphost.commons.entity.JHosting guest = guestCenterRoom.getGuest().get(0);
            room.setGuestName(guest.getGuestName());
            room.setGuestLastName(guest.getGuestLastName());
            room.setCheckInDate(guest.getCheckinDate().getMillis());
            room.setCheckOutDate(guest.getCheckoutDate().getMillis());
        }
    }

    private static void clearGuest(JRoom room) {
        room.setGuestName(null);
        room.setGuestLastName(null);
        room.setCheckInDate(0);
        room.setCheckOutDate(0);
    }

    /**
     * O hospede do quarto de origem (quando ha um) passa para o destino. A origem fica com o status informado e com
     * os hospedes restantes (nome e sobrenome; as datas ficam) ou, sem eles, vazia e com a arrumacao de checkout na
     * proxima limpeza. O motivo fica no rastreio de eventos dos dois quartos.
     */
    public void changeRoom(JRoom source, JRoom destination, ERoomCleaningStatus sourceStatus, Connection conn,
            String reason, String[] remainingGuestNames) throws Exception {
        withConnection(conn, c -> {
            if (JRoomUtils.isOccupied(source)) {
                destination.setGuestName(source.getGuestName());
                destination.setGuestLastName(source.getGuestLastName());
                destination.setCheckInDate(source.getCheckInDate());
                destination.setCheckOutDate(source.getCheckOutDate());
            }
            if (remainingGuestNames.length > 0) {
                source.setGuestName(remainingGuestNames[0]);
                source.setGuestLastName(remainingGuestNames.length > 1 ? remainingGuestNames[1] : null);
            } else {
                clearGuest(source);
                source.configureCheckoutCleaning();
            }
            source.setCleaningStatus(sourceStatus);
            update(destination, c);
            update(source, c);
            return null;
        });
        String description = "Mudança do quarto " + source.getNumber() + " para o quarto " + destination.getNumber()
                + ". Motivo: " + reason;
        JEventTrackerService eventTracker = JServiceLocator.getEventTrackerService();
        eventTracker.createOnBackendBySystem(source, EModule.ROOM_EVENT, description, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
        eventTracker.createOnBackendBySystem(destination, EModule.ROOM_EVENT, description, ESystem.GUEST_CENTER, ESystem.BACKEND, null);
    }

    /**
     * Grava o status de governanca e a anotacao do quarto; um numero que nao existe e um erro.
     */
    public void updateExtraInformationAndHouseKeeperStatus(String number, String houseKeeperStatus, String note,
            Connection conn) throws Exception {
        int count = withConnection(conn, c -> execute(c, "UPDATE room SET house_keeper_status = ?, note = ? WHERE number = ?",
                houseKeeperStatus, note, number));
        if (count == 0) {
            throw new IllegalArgumentException("Quarto " + number + " não existe no to.do.");
        }
    }
}
