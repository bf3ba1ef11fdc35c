/*
 * Sends a data-only push about a changed cleaning ticket to the room maid app.
 */
package com.obroro.todohotelmodel.firebase;

import com.obroro.todohotelcommons.model.JCleaningTicket;

import java.io.IOException;
import java.util.Collections;
import java.util.function.Consumer;

public class JFirebaseUtil {

    /**
     * Avisa o tablet da camareira do ticket que ele mudou (dado "cleaning_ticket_update").
     */
    public static void sendUpdateMessage(JCleaningTicket ticket, Consumer<String> onResponse) throws IOException {
        // With no user or no device token the token is null, so JFirebase sends nothing rather
        // than broadcasting.
        String token = ticket.getUser() != null ? ticket.getUser().getDeviceToken() : null;
        new JFirebase.RoomMaid().send(Collections.singletonMap("cleaning_ticket_update", ticket), onResponse, token);
    }
}
