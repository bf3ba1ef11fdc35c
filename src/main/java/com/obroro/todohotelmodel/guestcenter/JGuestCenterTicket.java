package com.obroro.todohotelmodel.guestcenter;

import com.obroro.todohotelcommons.model.JAppointedStatus;
import com.obroro.todohotelcommons.model.JCleaningTicket;
import com.obroro.todohotelcommons.model.JRoom;
import com.obroro.todohotelcommons.model.JUser;

/**
 * Status de um quarto a enviar para o Guest Center.
 */
public class JGuestCenterTicket {

    public JGuestCenterTicket(JRoom room, JAppointedStatus status, JUser user) {
        throw new UnsupportedOperationException("JGuestCenterTicket: issue 6");
    }

    public JGuestCenterTicket(JCleaningTicket cleaningTicket) {
        throw new UnsupportedOperationException("JGuestCenterTicket: issue 6");
    }
}
