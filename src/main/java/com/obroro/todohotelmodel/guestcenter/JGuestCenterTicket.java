/*
 * Captures the fields to send, copied out of a room, a status and a user at construction, with an
 * optional link back to the cleaning ticket.
 */
package com.obroro.todohotelmodel.guestcenter;

import com.obroro.todohotelcommons.model.JAppointedStatus;
import com.obroro.todohotelcommons.model.JCleaningTicket;
import com.obroro.todohotelcommons.model.JRoom;
import com.obroro.todohotelcommons.model.JUser;

/**
 * Status de um quarto a enviar para o Guest Center: numero do quarto, apontamento e matricula (4 digitos) de quem
 * apontou. O ticket de limpeza de origem nao vai no envio; serve para marca-lo como enviado.
 */
public class JGuestCenterTicket {

    private String roomNumber;
    private Long statusId;
    private String statusName;
    private String registration;
    /**
     * transient keeps Gson from serializing this field.
     */
    private transient JCleaningTicket cleaningTicket;

    public JGuestCenterTicket(JRoom room, JAppointedStatus status, JUser user) {
        // The room must not be null. The status and user may be, and then their fields stay null.
        this.roomNumber = room.getNumber();
        // A null status leaves statusId null, and the sending thread skips such tickets.
        this.statusId = status != null ? status.getId() : null;
        this.statusName = status != null ? status.getName() : null;
        this.registration = user != null ? user.getRegistration(4) : null;
    }

    public JGuestCenterTicket(JCleaningTicket cleaningTicket) {
        this(cleaningTicket.getRoom(), cleaningTicket.getAppointedStatus(), cleaningTicket.getUser());
        // Set only by this constructor, so a ticket built from parts has no cleaning ticket to
        // mark.
        this.cleaningTicket = cleaningTicket;
    }

    String getRoomNumber() {
        return roomNumber;
    }

    Long getStatusId() {
        return statusId;
    }

    JCleaningTicket getCleaningTicket() {
        return cleaningTicket;
    }
}
