package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JCleaningTicket;
import com.obroro.todohotelcommons.model.JRoom;
import com.obroro.todohotelcommons.model.enums.ERoomCleaningStatus;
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

    public void checkin(com.obroro.apphost.commons.entity.JRoom guestCenterRoom, Connection conn) throws Exception {
        throw new UnsupportedOperationException("JRoomService.checkin: issue 6");
    }

    /**
     * @return o quarto depois do checkout, ou null quando o numero nao existe.
     */
    public JRoom checkout(String number, boolean full) throws Exception {
        throw new UnsupportedOperationException("JRoomService.checkout: issue 6");
    }

    public JRoom createFromGuestCenterRoom(com.obroro.apphost.commons.entity.JRoom guestCenterRoom) throws Exception {
        throw new UnsupportedOperationException("JRoomService.createFromGuestCenterRoom: issue 6");
    }

    public void changeRoom(JRoom source, JRoom destination, ERoomCleaningStatus sourceStatus, Connection conn,
            String reason, String[] remainingGuestNames) throws Exception {
        throw new UnsupportedOperationException("JRoomService.changeRoom: issue 6");
    }

    public void updateExtraInformationAndHouseKeeperStatus(String number, String houseKeeperStatus, String note,
            Connection conn) throws Exception {
        throw new UnsupportedOperationException("JRoomService.updateExtraInformationAndHouseKeeperStatus: issue 6");
    }
}
