package com.obroro.todohotelmodel.guestcenter;

import com.obroro.apphost.commons.entity.JRoom;
import com.obroro.todohotelcommons.model.JMinibarChecklistTicket;

import java.util.List;

/**
 * Chamadas HTTP ao Guest Center (endereco nas configuracoes).
 */
public class JGuestCenter {

    public List<JRoom> getRooms() throws Exception {
        throw new UnsupportedOperationException("JGuestCenter.getRooms: issue 6");
    }

    public void sendMinibarTickets(String roomNumber, String registration, JMinibarChecklistTicket... tickets) throws Exception {
        throw new UnsupportedOperationException("JGuestCenter.sendMinibarTickets: issue 6");
    }
}
