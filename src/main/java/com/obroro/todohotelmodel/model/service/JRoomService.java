/*
 * Room persistence and the room-side effects of cleaning, check-in, checkout and room changes. The
 * constructor maps criteria to SQL, with ROOM_STATUS_EQ deriving OCCUPIED or VACANT from the guest
 * name and dates. Public methods that take a Connection hand it to withConnection, and
 * package-private overloads that take the connection first do the work, so one caller can chain
 * check-in, checkout or creation on the same connection. The bulk dirty update and checkout leave
 * blocked rooms blocked, and the daily block skips BLOCKED_MAINTENANCE rooms.
 */
package com.obroro.todohotelmodel.model.service;

import com.obroro.todohotelcommons.model.JArrangementType;
import com.obroro.todohotelcommons.model.JCleaningTicket;
import com.obroro.todohotelcommons.model.JRoom;
import com.obroro.todohotelcommons.model.enums.ECleaningStatus;
import com.obroro.todohotelcommons.model.enums.EModule;
import com.obroro.todohotelcommons.model.enums.ERoomCleaningStatus;
import com.obroro.todohotelcommons.model.enums.ESystem;
import com.obroro.todohotelcommons.util.JRoomUtils;
import com.obroro.todohotelmodel.model.JServiceLocator;
import com.obroro.todohotelmodel.model.criteria.ARoomCriteria;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

public class JRoomService extends ABaseService<JRoom> {

    public JRoomService() {
        // ROOM_NUMBER_IN casts its value to text[], so room numbers are compared as strings.
        // NEXT_CLEANING_CONTAINS_SOME_ELEMENT_EQ uses the array overlap operator &&, which is true
        // when next_cleaning_type shares at least one element with the value.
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
        // Matches the number exactly, as a string.
        return withConnection(null, conn -> first(conn, "SELECT * FROM room WHERE number = ?", number));
    }

    public void updateNextCleaningType(Set<Long> nextCleaningType, long id) throws Exception {
        // Replaces the whole stored value rather than adding to it.
        withConnection(null, conn -> execute(conn, "UPDATE room SET next_cleaning_type = ? WHERE id = ?", nextCleaningType, id));
    }

    /**
     * Grava o ticket como esta (a liberacao o entrega sem grava-lo) e atualiza o status de limpeza e a proxima
     * limpeza do seu quarto pelo apontamento:
     * <ul>
     * <li>ticket nao concluido (cancelado ou aguardando liberacao): DIRTY, e os tipos de arrumacao do ticket voltam
     * para a proxima limpeza do quarto (o cancelamento desfaz o que o apontamento tirou);</li>
     * <li>7 bloqueado sujo: BLOCKED_DIRTY; 8 bloqueado manutencao e 12 fora de ordem: BLOCKED_MAINTENANCE;</li>
     * <li>limpeza feita (1 limpo, 2 limpo com checkout, 3 ocupado limpo, 9 hospede nao dormiu, 10 bagagem leve):
     * CLEAN, e 2 tira o CHECKOUT da proxima limpeza; enquanto o ticket esta em inspecao o quarto fica DIRTY ate
     * a liberacao;</li>
     * <li>os demais (4 sujo, 5 nao perturbe, 6 hospede recusou, 11 vago sujo, 13 em inspecao): DIRTY.</li>
     * </ul>
     *
     * @return o quarto atualizado.
     */
    public JRoom updateRoomByCleaningTicket(JCleaningTicket ticket, Connection conn) throws Exception {
        return withConnection(conn, c -> {
            // The ticket is written first, on the same connection, so the ticket write and the
            // room write run on one connection.
            JServiceLocator.getCleaningTicketService().update(ticket, c);
            // The room is read again from the database rather than taken from the ticket, so the
            // changes to the next cleaning start from the stored value.
            JRoom room = first(c, "SELECT * FROM room WHERE id = ?", ticket.getRoom().getId());
            // A missing appointed status counts as 0. That matches none of the numbered branches,
            // so a done ticket with no status leaves the room DIRTY.
            long status = ticket.getAppointedStatus() != null ? ticket.getAppointedStatus().getId() : 0;
            // DIRTY is the result of every path that does not set another status.
            ERoomCleaningStatus cleaningStatus = ERoomCleaningStatus.DIRTY;
            if (!ticket.isDone()) {
                if (ticket.getCleaningType() != null) {
                    // The ticket's types are merged back with addAll, and the room keeps any types
                    // it already had.
                    room.getNextCleaningType().addAll(ticket.getCleaningType());
                }
            } else if (status == 7) {
                cleaningStatus = ERoomCleaningStatus.BLOCKED_DIRTY;
            } else if (status == 8 || status == 12) {
                cleaningStatus = ERoomCleaningStatus.BLOCKED_MAINTENANCE;
            } else if ((status == 1 || status == 2 || status == 3 || status == 9 || status == 10) && !ticket.isInspection()) {
                cleaningStatus = ERoomCleaningStatus.CLEAN;
                if (status == 2) {
                    room.getNextCleaningType().remove(JArrangementType.CHECKOUT);
                }
            }
            room.setCleaningStatus(cleaningStatus);
            // Both columns are written in one UPDATE, and the returned room carries the same
            // values.
            execute(c, "UPDATE room SET cleaning_status = ?, next_cleaning_type = ? WHERE id = ?",
                    cleaningStatus, room.getNextCleaningType(), room.getId());
            return room;
        });
    }

    /**
     * Os quartos ocupados passam a sujo; os bloqueados continuam bloqueados.
     */
    public void changeOccuppiedRoomsToDirty() throws Exception {
        // The occupancy test repeats the ROOM_STATUS_EQ expression. coalesce makes a null
        // cleaning_status count as not blocked; without it, NOT IN over NULL would leave the row
        // out.
        withConnection(null, conn -> execute(conn, "UPDATE room SET cleaning_status = ? WHERE coalesce(trim(guest_name), '') <> ''"
                + " AND check_in_date > 0 AND check_out_date > 0 AND coalesce(cleaning_status, '') NOT IN (?, ?)",
                ERoomCleaningStatus.DIRTY, ERoomCleaningStatus.BLOCKED_DIRTY, ERoomCleaningStatus.BLOCKED_MAINTENANCE));
    }

    /**
     * Bloqueia (sujo) os quartos que tiveram ticket de limpeza criado no dia e cujos tickets daquele dia ficaram
     * todos aguardando a camareira (WAITING). Os quartos bloqueados para manutencao ficam como estao.
     *
     * @return os quartos bloqueados, ja com o novo status.
     */
    public List<JRoom> blockRoomsWichWasNotCleanOnDay(LocalDate date) throws Exception {
        // The day is half-open, [midnight, next midnight), in the server zone.
        long start = date.toDateTimeAtStartOfDay().getMillis();
        long end = date.plusDays(1).toDateTimeAtStartOfDay().getMillis();
        return withConnection(null, conn -> {
            // bool_and is true only when every ticket of the day is WAITING, and coalesce counts a
            // null ticket status as WAITING. A room with one WAITING and one finished ticket that
            // day is not blocked, and a room with no ticket that day is not in the subquery at
            // all. Rooms already BLOCKED_DIRTY are selected again and rewritten.
            List<JRoom> rooms = list(conn, "SELECT * FROM room WHERE coalesce(cleaning_status, '') <> ? AND id IN"
                    + " (SELECT room_fk FROM cleaning_ticket WHERE created_time >= ? AND created_time < ? GROUP BY room_fk"
                    + " HAVING bool_and(coalesce(cleaning_status, ?) = ?)) ORDER BY id",
                    ERoomCleaningStatus.BLOCKED_MAINTENANCE, start, end, ECleaningStatus.WAITING, ECleaningStatus.WAITING);
            List<Long> ids = new ArrayList<>();
            for (JRoom room : rooms) {
                room.setCleaningStatus(ERoomCleaningStatus.BLOCKED_DIRTY);
                ids.add(room.getId());
            }
            // The UPDATE is skipped when nothing matched, so an empty array is never sent.
            if (!ids.isEmpty()) {
                execute(conn, "UPDATE room SET cleaning_status = ? WHERE id = ANY(?)", ERoomCleaningStatus.BLOCKED_DIRTY, ids);
            }
            return rooms;
        });
    }

    /**
     * Ocupa o quarto com o primeiro hospede do quarto do Guest Center e grava o status de governanca e a anotacao;
     * um numero que o to.do nao tem vira um quarto novo.
     */
    public void checkin(com.obroro.apphost.commons.entity.JRoom guestCenterRoom, Connection conn) throws Exception {
        // The overload returns the room; this public form discards it.
        withConnection(conn, c -> checkin(c, guestCenterRoom));
    }

    JRoom checkin(Connection conn, com.obroro.apphost.commons.entity.JRoom guestCenterRoom) throws Exception {
        // Rooms are matched by number, the key shared with the external room.
        JRoom room = first(conn, "SELECT * FROM room WHERE number = ?", guestCenterRoom.getNumber());
        if (room == null) {
            // An unknown number creates a new room as CLEAN, filled with the external data.
            return createFromGuestCenterRoom(conn, guestCenterRoom);
        }
        // The housekeeper status and the note are always overwritten; the guest fields only when
        // the external room lists a guest.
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
            // A partial checkout (full false) keeps the guest data and changes only the cleaning
            // side.
            clearGuest(room);
        }
        if (room.getCleaningStatus() != ERoomCleaningStatus.BLOCKED_DIRTY
                && room.getCleaningStatus() != ERoomCleaningStatus.BLOCKED_MAINTENANCE) {
            room.setCleaningStatus(ERoomCleaningStatus.DIRTY);
        }
        room.configureCheckoutCleaning();
        // Writes the whole room through the base update, on the given connection.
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
        // A room created from external data starts CLEAN, unlike a checked-out room, which becomes
        // DIRTY.
        room.setCleaningStatus(ERoomCleaningStatus.CLEAN);
        fromGuestCenterRoom(room, guestCenterRoom);
        create(room, conn);
        return room;
    }

    private static void fromGuestCenterRoom(JRoom room, com.obroro.apphost.commons.entity.JRoom guestCenterRoom) {
        room.setHouseKeeperStatus(guestCenterRoom.getHouseKeeperStatus());
        room.setNote(guestCenterRoom.getNote());
        // Only the first guest is copied. With an empty guest list, the guest fields are left as
        // they were.
        if (!guestCenterRoom.getGuest().isEmpty()) {
            com.obroro.apphost.commons.entity.JHosting guest = guestCenterRoom.getGuest().get(0);
            room.setGuestName(guest.getGuestName());
            room.setGuestLastName(guest.getGuestLastName());
            // The Joda date-times are stored as epoch millis.
            room.setCheckInDate(guest.getCheckinDate().getMillis());
            room.setCheckOutDate(guest.getCheckoutDate().getMillis());
        }
    }

    private static void clearGuest(JRoom room) {
        room.setGuestName(null);
        room.setGuestLastName(null);
        // Zero dates make the room read as vacant in the occupancy tests in this file, which need
        // both dates to be greater than 0.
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
            // isOccupied is checked before the source is cleared below, so the guest moves only if
            // the source had one; otherwise the destination keeps its own guest data.
            if (JRoomUtils.isOccupied(source)) {
                destination.setGuestName(source.getGuestName());
                destination.setGuestLastName(source.getGuestLastName());
                destination.setCheckInDate(source.getCheckInDate());
                destination.setCheckOutDate(source.getCheckOutDate());
            }
            // The array holds a name followed by an optional last name. {"X"}, for example, sets
            // the name X with no last name, and an empty array frees the room.
            if (remainingGuestNames.length > 0) {
                source.setGuestName(remainingGuestNames[0]);
                source.setGuestLastName(remainingGuestNames.length > 1 ? remainingGuestNames[1] : null);
            } else {
                clearGuest(source);
                source.configureCheckoutCleaning();
            }
            // sourceStatus is applied in both branches, after the guest fields have been set.
            source.setCleaningStatus(sourceStatus);
            // Both rooms are written on the same connection inside withConnection.
            update(destination, c);
            update(source, c);
            return null;
        });
        // The events are recorded after the room writes and outside withConnection.
        // createOnBackend only logs its own failures, so a tracking error neither fails nor undoes
        // the room change.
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
        // execute returns the number of affected rows; 0 means no room has this number.
        int count = withConnection(conn, c -> execute(c, "UPDATE room SET house_keeper_status = ?, note = ? WHERE number = ?",
                houseKeeperStatus, note, number));
        if (count == 0) {
            throw new IllegalArgumentException("Quarto " + number + " não existe no to.do.");
        }
    }
}
