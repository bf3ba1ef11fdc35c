package com.obroro.todohotelmodel.guestcenter;

import java.util.List;

/**
 * Fila de envio dos status de quarto para o Guest Center, fora da thread de quem chama.
 */
public class JSendRoomStatusThread {

    public static JSendRoomStatusThread getInstance(List<JGuestCenterTicket> tickets) {
        throw new UnsupportedOperationException("JSendRoomStatusThread.getInstance: issue 6");
    }

    public static void sendTicketsAsync() {
        throw new UnsupportedOperationException("JSendRoomStatusThread.sendTicketsAsync: issue 6");
    }
}
